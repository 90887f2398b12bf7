// Stand-in for MMAPI (JSR 135), which no registry serves as a jar: a player's volume, 0 to 100.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	int setLevel(int level);

	int getLevel();
}
