/*
 * Immutable holder of one content type string, stored as given and returned unchanged, null
 * included.
 */
package javax.microedition.media.protocol;

public class ContentDescriptor
{
	private final String contentType;

	public ContentDescriptor(String contentType)
	{
		this.contentType = contentType;
	}

	public String getContentType()
	{
		return contentType;
	}
}
