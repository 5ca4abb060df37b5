package malik.emulator.io.jar;

import java.io.IOException;

/**
 * Thrown when a resource is not found in the application's archive.
 */
public class ResourceNotFoundException extends IOException
{
	private static final long serialVersionUID = 1L;

	/**
	 * As an IOException, handlers for any I/O failure also catch a missing resource.
	 */
	public ResourceNotFoundException(String message)
	{
		super(message);
	}
}
