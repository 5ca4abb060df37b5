/*
 * Declares read access to media metadata as string key/value pairs, with four predefined key names
 * as constants.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control
{
	public static final String DATE_KEY = "date";
	public static final String TITLE_KEY = "title";
	public static final String AUTHOR_KEY = "author";
	public static final String COPYRIGHT_KEY = "copyright";

	public abstract String[] getKeys();
	public abstract String getKeyValue(String key);
}
