/*
 * Declares a message connection that creates messages of the binary or text type, with or without
 * an address, sends them, receives them directly or through a listener, and reports segment
 * counts.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
	public static final String BINARY_MESSAGE = "binary";
	public static final String TEXT_MESSAGE = "text";

	public abstract void setMessageListener(MessageListener listener) throws IOException;
	public abstract void send(Message message) throws IOException;
	public abstract int numberOfSegments(Message message);
	public abstract Message receive() throws IOException;
	public abstract Message newMessage(String messageType);
	public abstract Message newMessage(String messageType, String address);
}
