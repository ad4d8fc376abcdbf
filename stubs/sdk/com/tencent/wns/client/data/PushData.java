// Stand-in for the Tencent WNS SDK's com.tencent.wns.client.data.PushData (outside SDK, not shipped here).
package com.tencent.wns.client.data;

public class PushData {
	private final long time;
	private final byte[] data;

	public PushData(long time, byte[] data) {
		this.time = time;
		this.data = data;
	}

	public long getTime() {
		return time;
	}

	public byte[] getData() {
		return data;
	}
}
