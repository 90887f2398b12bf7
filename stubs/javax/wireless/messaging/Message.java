// Stand-in for WMA (JSR 120), which no registry serves: the message type SmsSender sends.
package javax.wireless.messaging;

public interface Message {
	String getAddress();
}
