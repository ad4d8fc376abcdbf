// Stand-in for the obfuscated speed-test owner of the Tencent WNS SDK (ralraro.w.a; outside SDK, not
// shipped here). It runs the app's b on a thread; testSpeed opens no connection.
package ralraro.w;

import QMF_SERVICE.WnsReportTestIpInfo;

import java.util.ArrayList;

public class a {
	final String tag = "WnsSpeedTest";
	private final ArrayList<WnsReportTestIpInfo> tested = new ArrayList<>();

	/** Starts the speed test of infos on its own thread, as the server asked with reportId. */
	public Thread startSpeedTest(ArrayList<WnsReportTestIpInfo> infos, long reportId) {
		Thread t = new Thread(new b(this, infos, reportId), "wns-speed-test");
		t.start();
		return t;
	}

	/** Notes the address as tested; an address without host or port fails. */
	void testSpeed(WnsReportTestIpInfo info) throws Exception {
		if (info.ip == null || info.ip.isEmpty() || info.port <= 0) {
			throw new IllegalArgumentException("no address to test");
		}
		synchronized (tested) {
			tested.add(info);
		}
	}

	public ArrayList<WnsReportTestIpInfo> getTested() {
		synchronized (tested) {
			return new ArrayList<>(tested);
		}
	}
}
