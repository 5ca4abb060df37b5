package javax.wireless.messaging;

import java.util.Date;

/**
 * A message sent or received through a MessageConnection.
 */
public interface Message
{
	/**
	 * The address of the message, whether sent or received.
	 */
	public abstract String getAddress();
	public abstract void setAddress(String address);
	public abstract Date getTimestamp();
}
