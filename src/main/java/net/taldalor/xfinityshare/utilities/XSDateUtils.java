/*
 * Turns dates, timestamps and durations into display text, and text back into milliseconds. The
 * relative-age method reads two moments through Calendar in the default time zone and picks the
 * coarsest unit (years, months, weeks, days) whose millisecond threshold is met and whose calendar
 * field differs, taking its words from string resources through the passed Context. The parsers
 * accept UTC timestamps or clock-style durations, and the formatters turn milliseconds or seconds
 * into clock text. All methods are static and keep no mutable state.
 */
package net.taldalor.xfinityshare.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.taldalor.xfinityshare.R;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Every SimpleDateFormat here is built without a Locale, so it follows the device default locale;
 * the annotation silences the lint warning about that.
 */
@SuppressLint("SimpleDateFormat")
public class XSDateUtils {

    public static final String CRYP_KEY = "CHANGE_ME";
    private static final String TAG = XSDateUtils.class.getSimpleName();

    /**
     * @param currentDate
     * @param previousCurrentDate
     * @return the diff in day, month and year as string
     */
    public static String getDateDiffAsText(Context cxt, Date currentDate, Date previousCurrentDate) {
        // The difference is previousCurrentDate minus currentDate, so previousCurrentDate is
        // expected to be the later moment; if it is earlier, the result is currentDate as
        // yyyy/MM/dd. If no branch below assigns a value, the empty string is returned.
        String dateDiff = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);

        int current_day = cal.get(Calendar.DAY_OF_YEAR);
        int current_week = cal.get(Calendar.WEEK_OF_YEAR);
        int current_month = cal.get(Calendar.MONTH);
        int current_year = cal.get(Calendar.YEAR);
        long current_millis = cal.getTimeInMillis();
        // The text is lowercased before the AM and PM resources are replaced, so those
        // replacements match only when the resource text equals the lowercased marker. The result
        // is used only in the today string.
        String current_time = new SimpleDateFormat("h:mma").format(cal
                .getTime()).toLowerCase();
        current_time = current_time.replace(cxt.getString(R.string.AM), "a")
                .toLowerCase();
        current_time = current_time.replace(cxt.getString(R.string.PM), "p");
        Calendar previous_cal = Calendar.getInstance();
        previous_cal.setTime(previousCurrentDate);

        int previous_day = previous_cal.get(Calendar.DAY_OF_YEAR);
        int previous_week = previous_cal.get(Calendar.WEEK_OF_YEAR);
        int previous_month = previous_cal.get(Calendar.MONTH);
        int previous_year = previous_cal.get(Calendar.YEAR);
        long previous_millis = previous_cal.getTimeInMillis();

        long millis_diff = previous_millis - current_millis;

        if (millis_diff < 0) {
            dateDiff = new SimpleDateFormat("yyyy/MM/dd").format(currentDate);
        }
        // MILISECOND + SECOND + MINUTE + HOUR + DAY
        else if (millis_diff >= 365l * 24 * 60 * 60 * 1000 && current_year != previous_year) {
            dateDiff = "" + (previous_year - current_year);

            if ((previous_year - current_year) == 1)
                dateDiff = cxt.getString(R.string.last_year);
            else
                dateDiff += cxt.getString(R.string.years)
                        + cxt.getString(R.string.ago);
        } else if (millis_diff >= 30l * 24 * 60 * 60 * 1000 && previous_month != current_month) {
            // A later month number below the earlier one means the year rolled over: current
            // November (10) and previous February (1) becomes 13, giving 3 months ago.
            if (previous_month < current_month) {
                previous_month += 12;
            }

            dateDiff = (previous_month - current_month) + "";

            if ((previous_month - current_month) == 1)
                dateDiff = cxt.getString(R.string.last_month);
            else
                dateDiff += cxt.getString(R.string.months)
                        + cxt.getString(R.string.ago);
        } else if (millis_diff >= 7l * 24 * 60 * 60 * 1000 && previous_week != current_week) {
            if (previous_week < current_week) {
                previous_week += 52;
            }

            dateDiff = (previous_week - current_week) + "";

            if ((previous_week - current_week) == 1)
                dateDiff = cxt.getString(R.string.last_week);
            else
                dateDiff += cxt.getString(R.string.weeks)
                        + cxt.getString(R.string.ago);
        } else {
            // Day-of-year wraps across a year boundary by adding 366 when current_year is
            // divisible by 4 and 365 otherwise, so Dec 31 to Jan 1 still gives a difference of 1.
            if (previous_day < current_day) {
                if (current_year % 4 == 0) {
                    previous_day += 366;
                } else {
                    previous_day += 365;
                }
            }
            if (millis_diff >= 24 * 60 * 60 * 1000) {
                // From 48 hours up, the count comes from elapsed milliseconds. Between 24 and 48
                // hours it comes from calendar days, so 10:00 on one day to 09:00 two days later
                // (47 hours) yields 2 days ago rather than yesterday.
                if (millis_diff >= 48 * 60 * 60 * 1000) {
                    dateDiff = (int) (millis_diff / (24 * 60 * 60 * 1000))
                            + cxt.getString(R.string.days)
                            + cxt.getString(R.string.ago);
                } else {
                    if (previous_day - current_day > 1)
                        dateDiff = (previous_day - current_day)
                                + cxt.getString(R.string.days)
                                + cxt.getString(R.string.ago);
                    else
                        dateDiff = cxt.getString(R.string.yesterday);
                }
            } else {
                // Under 24 hours: the same day gives the today string with the formatted time, and
                // the next day gives yesterday.
                if (current_day == previous_day)
                    dateDiff = cxt.getString(R.string.today, current_time);
                else if ((previous_day - current_day) == 1)
                    dateDiff = cxt.getString(R.string.yesterday);
            }
        }

        return dateDiff;
    }

    public static boolean isTimeDiffGreaterThan(long diff, long thresholdMes) {
        long current = System.currentTimeMillis();
        // diff is a timestamp compared with now. Absolute values make its direction and the
        // threshold's sign irrelevant, and equality returns false.
        return Math.abs(current - diff) > Math.abs(thresholdMes);
    }

    public static long getTimeInMilliSeconds(String duration)
            throws ParseException {
        // DateUtils.parseDate tries the patterns in order and throws ParseException if none match.
        // Only time-of-day fields are summed, so 01:02:03 gives 3,723,000 and 12.50s gives 12,050.
        String[] dateFormats = new String[]{"HH:mm:ss", "ss.SS's'"};
        Date d = DateUtils.parseDate(duration, dateFormats);
        Calendar date = Calendar.getInstance();
        date.setTime(d);

        return date.get(Calendar.SECOND) * 1000
                + date.get(Calendar.MINUTE) * 60
                * 1000 + date.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                + date.get(Calendar.MILLISECOND);
    }

    public static long getDateInLong(String time) {
        long parsedUTCDateinMillis = 0;

        if (!TextUtils.isEmpty(time)) {

            // The pattern with milliseconds goes first because parse reads only a matching prefix,
            // so the shorter pattern would accept fractional seconds and drop them.
            String patternStrings[] = new String[]{
                    "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"
            };
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            // Strict parsing rejects out-of-range fields such as month 13, and UTC keeps the
            // result independent of the device time zone.
            simpleDateFormat.setLenient(false);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (String pattern : patternStrings) {
                simpleDateFormat.applyPattern(pattern);
                Date parsedUTC = null;
                try {
                    parsedUTC = simpleDateFormat.parse(time);
                } catch (ParseException e) {

                }

                if (parsedUTC != null) {
                    parsedUTCDateinMillis = parsedUTC.getTime();
                    break;
                }
            }

            if (parsedUTCDateinMillis == 0) {
                Log.w(TAG, " Unable to parse date: " + time);
            }
        } else {
            Log.w(TAG, "Date passed was empty or null");
        }

        return parsedUTCDateinMillis;
    }

    public static String getFormattedDuration(long duration) {
        // duration is in milliseconds, and any remainder under a second is dropped. Hours are
        // unpadded while minutes and seconds get two digits, so 3,725,000 gives 1:02:05 and 5,000
        // gives 0:00:05.
        int hours = (int) ((duration / 1000) / (60 * 60));
        int minutes;
        int seconds;
        String timeString = "";

        minutes = (int) (((duration / 1000) % (60 * 60)) / 60);
        seconds = (int) ((duration / 1000) % 60);
        if (hours != 0) {
            timeString = hours + ":" + (minutes < 10 ? "0" : "") + minutes
                    + ":" + (seconds < 10 ? "0" : "") + seconds;
        } else if (minutes != 0) {
            timeString = "0:" + (minutes < 10 ? "0" : "") + minutes + ":"
                    + (seconds < 10 ? "0" : "") + seconds;
        } else {
            timeString = "0:" + "00:" + (seconds < 10 ? "0" : "") + seconds;
        }
        return timeString;
    }

    public static String formatTimeForTimer(int time) {
        // time is in seconds. Hours are padded and shown only when nonzero, so 3725 gives 01:02:05
        // and 125 gives 02:05.
        int totalHrs = time / 3600;
        int totalmins = (time % 3600) / 60;
        int totalsecs = (time % 3600) % 60;
        if (totalHrs != 0) {
            return (totalHrs < 10 ? "0" : "") + totalHrs + ":"
                    + (totalmins < 10 ? "0" : "") + totalmins + ":"
                    + (totalsecs < 10 ? "0" : "") + totalsecs;
        } else {
            return (totalmins < 10 ? "0" : "") + totalmins + ":"
                    + (totalsecs < 10 ? "0" : "") + totalsecs;
        }
    }

    public static boolean checkAppValidOnDate(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String startTime = context.getString(R.string.app_valid_date);
        Date startDate = null;
        try {
            startDate = sdf.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // True only while now is at or before local midnight at the start of the dd/MM/yyyy day
        // held in the resource.
        return System.currentTimeMillis() <= startDate.getTime();
    }
}
