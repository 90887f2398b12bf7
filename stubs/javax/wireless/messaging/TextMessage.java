// Stand-in for WMA (JSR 120), which no registry serves: a text message.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String text);
}
