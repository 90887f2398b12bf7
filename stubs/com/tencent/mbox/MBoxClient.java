// Stand-in for the QQ MBox score service client, which no registry serves. There is no score
// server here, so every request is answered as an unreachable service answers: a failure code
// through InfoListener.notify, never a made-up success or ranking.
package com.tencent.mbox;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

public class MBoxClient {
	public static final int UNREACHABLE = -1;

	private final InfoListener listener;

	public MBoxClient(MIDlet midlet, Display display, Displayable back, InfoListener listener, int width, int height,
			int keySoftLeft, int keySoftRight, int gameId, int channelId, String extra) {
		this.listener = listener;
	}

	public void uploadUserData(int score, String name, int a, int b, String c, String d, String contribution) {
		unreachable("upload");
	}

	public void startMBox(int page, int gameId) {
		unreachable("ranking");
	}

	private void unreachable(String what) {
		listener.notify(0, new ResponseInfo(UNREACHABLE, "No connection: " + what + " failed"));
	}
}
