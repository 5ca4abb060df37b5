package javax.wireless.messaging;

/**
 * Told when a MessageConnection receives a message.
 */
public interface MessageListener
{
	/**
	 * Called with the connection that received the message.
	 */
	public abstract void notifyIncomingMessage(MessageConnection conn);
}
