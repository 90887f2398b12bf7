// Stand-in for MMAPI (JSR 135), which no registry serves as a jar: told of a player's events.
package javax.microedition.media;

public interface PlayerListener {
	String END_OF_MEDIA = "endOfMedia";

	void playerUpdate(Player player, String event, Object data);
}
