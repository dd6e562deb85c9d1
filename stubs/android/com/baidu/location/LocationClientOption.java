// Stand-in for the Baidu location SDK (com.baidu.location): the client's options. The stand-in
// client gives the set place whatever they are, so nothing is kept.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
