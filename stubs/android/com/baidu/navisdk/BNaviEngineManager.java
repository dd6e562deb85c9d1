// Stand-in for the Baidu navigation SDK (com.baidu.navisdk): holds the listener of the engine's
// start-up, which BaiduNaviManager.initEngine calls.
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {

		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
