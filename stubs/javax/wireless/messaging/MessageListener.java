// Stand-in for WMA (JSR 120), which no registry serves: told when a message comes in.
package javax.wireless.messaging;

public interface MessageListener {
	void notifyIncomingMessage(MessageConnection connection);
}
