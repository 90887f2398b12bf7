// Stand-in for MMAPI (JSR 135), which no registry serves as a jar: a media error.
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException(String message) {
		super(message);
	}
}
