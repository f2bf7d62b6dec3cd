/* Stand-in for the Baidu Location SDK's LocationClientOption: the options the app sets; only the scan span changes behaviour. */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	/** Below 1000 ms one fix per start(); 1000 ms or more, a fix every span while started. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
