// Stand-in for the Baidu LBS key check (com.baidu.lbsapi.auth): the listener the navigation
// engine is given. There is no key to check, so it is never called.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

	void onAuthResult(int status, String msg);
}
