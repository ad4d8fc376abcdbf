// Stand-in for the Tencent WNS SDK's QMF_SERVICE.WnsReportTestIpInfo (outside SDK, not shipped here):
// one server-supplied address to speed-test.
package QMF_SERVICE;

public class WnsReportTestIpInfo {
	public String ip;
	public int port;

	public WnsReportTestIpInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
}
