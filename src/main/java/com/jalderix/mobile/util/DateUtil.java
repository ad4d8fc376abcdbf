/*
 * Formats times and durations for display. dfCallLog turns an epoch-millisecond timestamp into a
 * short label relative to today, using the default calendar. formatMiss and formatMiss2 turn a
 * count of seconds into a padded clock string or a unit string.
 */
package com.jalderix.mobile.util;

import android.text.TextUtils;

import java.util.Calendar;

public class DateUtil
{

    /**
     * @Title: dfCallLog
     * @Description: 时间显示
     * @param imillis
     */
    public static String dfCallLog(final long imillis)
    {
        String str = "";
        int cyear;
        int cmonth;
        int cday;
        int month;
        int day;
        int year;

        // 传入时间
        final Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(imillis);
        cyear = lastCalendar.get(Calendar.YEAR);
        cmonth = lastCalendar.get(Calendar.MONTH) + 1;
        cday = lastCalendar.get(Calendar.DATE);

        // 当前时间
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);

        // 昨天时间
        calendar.add(Calendar.DATE, -1);
        final int yyear = calendar.get(Calendar.YEAR);
        final int ymonth = calendar.get(Calendar.MONTH) + 1;
        final int yday = calendar.get(Calendar.DATE);

        if ((cday == day) && (cmonth == month) && (cyear == year))
        {

            String minute;
            final int iminute = lastCalendar.get(Calendar.MINUTE);
            if (iminute < 10)
            {
                minute = "0" + iminute;
            }
            else
            {
                minute = iminute + "";
            }
            // The hour is not padded but the minute is, e.g. 9:05 or 14:30.
            str = String.format("%s:%s", lastCalendar.get(Calendar.HOUR_OF_DAY), minute);
        }
        else if ((cday == yday) && (cmonth == ymonth) && (cyear == yyear))
        {
            str = "昨天";
        }
        else
        {
            // Any other day, past or future, shows month-day without year or padding, e.g. 3-7, so
            // the same date in different years looks alike.
            str = String.format("%s-%s", cmonth, cday);
        }
        return str;
    }

    public static String formatMiss(final long s)
    {
        // Splits seconds into parts. 3725 gives hours 1, minutes 62 - 60 = 2 and seconds 3725 -
        // 120 - 3600 = 5, printed as 01:02:05; hours of 100 or more print in full.
        int hours = (int) (s / 3600);
        int minutes = (int) (s / 60 - hours * 60);
        int seconds = (int) (s - minutes * 60 - hours * 60 * 60);

        String time = "";
        if (hours >= 10)
        {
            time += hours + ":";
        }
        else
        {
            time += "0" + hours + ":";
        }

        if (minutes >= 10)
        {
            time += minutes + ":";
        }
        else
        {
            time += "0" + minutes + ":";
        }

        if (seconds >= 10)
        {
            time += seconds;
        }
        else
        {
            time += "0" + seconds;
        }

        return time;
    }

    public static String formatMiss2(final long s)
    {
        int hours = (int) (s / 3600);
        int minutes = (int) (s / 60 - hours * 60);
        int seconds = (int) (s - minutes * 60 - hours * 60 * 60);

        String time = "";
        // Zero parts are left out, so 3605 gives 1小时5秒 and 60 gives 1分; only when every part is
        // zero, as for 0, is 未接通 returned.
        if (hours > 0)
        {
            time += hours + "小时";
        }

        if (minutes > 0)
        {
            time += minutes + "分";
        }

        if (seconds > 0)
        {
            time += seconds + "秒";
        }

        if (TextUtils.isEmpty(time))
        {
            time = "未接通";
        }

        return time;
    }
}
