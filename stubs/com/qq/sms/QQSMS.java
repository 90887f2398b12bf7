// Stand-in for the QQ SMS fee client, which no registry serves. It holds no channel data and
// sends nothing; it hands back empty fields so that the purchase screen can be laid out.
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {
	public QQSMS(MIDlet midlet) {
	}

	public int getFeeMode() {
		return 0;
	}

	public String getChannelFirst() {
		return "";
	}

	public String getChannelSecond() {
		return "";
	}

	public String getInterChannel() {
		return "";
	}

	public String getTerm() {
		return "";
	}

	public String getQQ() {
		return "";
	}

	public String[] requestSMS(int item) {
		return new String[] { "", "" };
	}

	public String[] getDoFeeCode(int item, int channel) {
		return new String[] { "", "" };
	}
}
