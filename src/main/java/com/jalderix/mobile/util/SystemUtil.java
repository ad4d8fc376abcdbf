package com.jalderix.mobile.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.yic.R;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class SystemUtil {

	/** The name of the process with this pid, or null. */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos != null) {
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	private static File accountFile() {
		return new File(AppConfigure.getDir("backup"), "account");
	}

	/** Restores the account backed up by backupAccount(), if any. */
	public static void restoreAccount() {
		File file = accountFile();
		if (!file.exists()) {
			return;
		}
		try {
			byte[] buf = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(buf);
			in.close();
			JSONObject json = new JSONObject(new String(buf, StandardCharsets.UTF_8));
			String uid = json.optString("uid");
			if (!TextUtils.isEmpty(uid)) {
				UserConfApp.saveAccount(AppConfigure.getAppContext(), uid,
						json.optString("phone"), json.optString("pwd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Backs up the stored account to a file, for restoreAccount(). */
	public static void backupAccount() {
		Context context = AppConfigure.getAppContext();
		try {
			JSONObject json = new JSONObject();
			json.put("uid", UserConfApp.getUid(context));
			json.put("phone", UserConfApp.getPhone(context));
			json.put("pwd", UserConfApp.getPwd(context));
			OutputStream out = new FileOutputStream(accountFile());
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** SHA1 of the signing certificate in hex (its text when SHA1 fails); "" when unreadable. */
	@SuppressWarnings("deprecation")
	public static String getSign(Context context) {
		try {
			Signature[] signs = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signs == null || signs.length == 0) {
				return "";
			}
			try {
				byte[] sha1 = MessageDigest.getInstance("SHA1").digest(signs[0].toByteArray());
				StringBuilder sb = new StringBuilder();
				for (byte b : sha1) {
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			} catch (Exception e) {
				return signs[0].toCharsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog_loading);
		((TextView) dialog.findViewById(R.id.tv_loading_msg)).setText(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork(AppConfigure.getAppContext());
		return info != null && info.isConnected();
	}

	/** The active network is Wi-Fi. */
	@SuppressWarnings("deprecation")
	public static boolean isWifi() {
		NetworkInfo info = activeNetwork(AppConfigure.getAppContext());
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** "wifi", "2g", "3g", "4g", "5g", "mobile" or "none". */
	@SuppressWarnings("deprecation")
	public static String getNetworkName(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		default:
			return "mobile";
		}
	}

	/** By extension; the any-type pattern when unknown. */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
