// Stand-in for the HayDay portal client, which no registry serves: it is started with the
// MIDlet and does nothing.
package mobi.hayday;

import javax.microedition.midlet.MIDlet;

public class HayDayMobiClient {
	public HayDayMobiClient(MIDlet midlet) {
	}
}
