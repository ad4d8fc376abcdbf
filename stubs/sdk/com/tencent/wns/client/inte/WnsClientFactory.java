// Stand-in for the Tencent WNS SDK's com.tencent.wns.client.inte.WnsClientFactory (outside SDK, not shipped here).
package com.tencent.wns.client.inte;

public class WnsClientFactory {
	private static final WnsService SERVICE = new WnsService();

	/** One service for the whole process; never null. */
	public static WnsService getThirdPartyWnsService() {
		return SERVICE;
	}
}
