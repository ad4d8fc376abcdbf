// Stand-in for the obfuscated speed-test reporter of the Tencent WNS SDK (ralraro.v.l; outside SDK,
// not shipped here). It uploads nothing; it keeps the last report so a test can read it.
package ralraro.v;

import java.util.ArrayList;

public class l {
	private static final l INSTANCE = new l();

	private long lastReportId = -1;
	private ArrayList lastInfos;

	public static l a() {
		return INSTANCE;
	}

	public synchronized void a(long reportId, ArrayList infos) {
		lastReportId = reportId;
		// Copied, because the caller clears its list after reporting.
		lastInfos = new ArrayList(infos);
	}

	public synchronized long getLastReportId() {
		return lastReportId;
	}

	public synchronized ArrayList getLastInfos() {
		return lastInfos;
	}
}
