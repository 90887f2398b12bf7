// Stand-in for WMA (JSR 120), which no registry serves: the connection SmsSender sends on and closes.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection {
	void send(Message message) throws IOException;

	void close() throws IOException;
}
