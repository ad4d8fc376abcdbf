// Stand-in for an obfuscated log helper of the Tencent WNS SDK (ralraro.l.a; outside SDK, not shipped here).
package ralraro.l;

import android.util.Log;

public class a {
	public static void b(String tag, String msg) {
		Log.w(tag, msg);
	}
}
