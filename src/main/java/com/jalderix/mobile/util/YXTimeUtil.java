package com.jalderix.mobile.util;

import android.content.Context;

import com.jalderix.yic.R;

import java.util.Calendar;
import java.util.Locale;

public class YXTimeUtil {

	/** Call-log time: "H:mm" today, "昨天 H:mm" yesterday, "M-d" this year, else "yyyy-M-d". */
	public static String getChatTime2(Context context, long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		String hm = String.format(Locale.US, "%d:%02d",
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		if (sameDay(time, today)) {
			return hm;
		}
		today.add(Calendar.DATE, -1);
		if (sameDay(time, today)) {
			return context.getString(R.string.time_yesterday) + " " + hm;
		}
		int month = time.get(Calendar.MONTH) + 1;
		int day = time.get(Calendar.DATE);
		if (time.get(Calendar.YEAR) == year) {
			return month + "-" + day;
		}
		return time.get(Calendar.YEAR) + "-" + month + "-" + day;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
