/*
 * Sends one text message repeatedly over a messaging connection on its own thread, counting
 * remaining down to zero. status starts at 0; run sets it to 1 after the last send and to -1 if a
 * send throws. When run ends either way, the static sending flag is cleared and the connection
 * closed.
 */
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements MessageListener, Runnable {
	private MessageConnection connection;
	private TextMessage message;
	private Thread sendThread;
	public byte status;
	public static boolean sending;
	public int remaining;

	public SmsSender() {
		sending = false;
		this.sendThread = null;
		this.status = 0;
	}

	public synchronized void notifyIncomingMessage(MessageConnection msg) {
		this.notify();
	}

	public void close() {
		if (this.connection != null) {
			try {
				this.connection.close();
				sending = false;
			} catch (Exception e) {
			}
		}
	}

	public void run() {
		try {
			while (this.remaining > 0) {
				this.connection.send(this.message);
				--this.remaining;
				if (this.remaining == 0) {
					this.status = 1;
				}
			}
		} catch (Exception e) {
			this.status = -1;
		} finally {
			sending = false;
			this.close();
		}
	}
}
