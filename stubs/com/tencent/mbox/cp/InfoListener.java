// Stand-in for the QQ MBox client's InfoListener, which no registry serves: told the result of a request.
package com.tencent.mbox.cp;

public interface InfoListener {
	void notify(int state, ResponseInfo info);
}
