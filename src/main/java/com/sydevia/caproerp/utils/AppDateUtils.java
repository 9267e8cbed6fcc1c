/*
 * Date and time helpers that parse and format strings with caller-supplied SimpleDateFormat
 * patterns, shift dates by days, months or years, and open Android date and time pickers. The
 * single lazily created instance holds no state, so its methods can be called in any order.
 * Several parsing and formatting methods print a failure and return null rather than throw. The
 * picker dialogs return the chosen value as text through DataPorter.successData, together with the
 * caller's id and a tag naming the picker.
 */
package com.sydevia.caproerp.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sydevia.caproerp.services.base.DataPorter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppDateUtils {

    /**
     * Created on the first getInstance call; the class has no other fields, so every caller shares
     * an object that carries no state.
     */
    private static AppDateUtils _self;

    private AppDateUtils() {
    }

    /***
     * Singleton getter
     */
    public static AppDateUtils getInstance() {
        if (_self == null) {
            _self = new AppDateUtils();
        }

        return _self;
    }

    /**
     * Convert string date to  ist
     */
    public Date convertStringToDateIst(String dateString, String format) {
        Date date = null;
        SimpleDateFormat sdf;

        try {
            // Parsing uses the device's default time zone and locale; a bad pattern or unparsable
            // text is caught below and the method returns null.
            sdf = new SimpleDateFormat(format);
            date = sdf.parse(dateString);

            Calendar calendar = Calendar.getInstance(); // creates calendar
            // The GMT zone does not change the arithmetic below, because hours and minutes are
            // added to the instant itself: text parsed as 10:00 comes back as a Date that reads
            // 15:30 in the device zone.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar.setTime(date);
            // add +5:30 hours to match India
            calendar.add(Calendar.HOUR, 5);
            calendar.add(Calendar.MINUTE, 30);

            date = calendar.getTime();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /***
     * @param formate dd:MM:yyyy HH:mm:ss
     * @return Get current date and time
     */
    public String getCurrentDateAndTime(String formate) {
        String time;
        Date date;
        SimpleDateFormat sdf;
        Calendar c;

        // The clock is read in the device's default zone; this method does not catch a bad
        // pattern, so that error reaches the caller.
        c = Calendar.getInstance();
        date = c.getTime();
        sdf = new SimpleDateFormat(formate);
        time = sdf.format(date);

        return time;
    }

    /***
     * @param dateString
     * @param format
     * @return parsed date, or null if parsing fails
     */
    public Date convertStringToDate(String dateString, String format) {
        Date date = null;
        SimpleDateFormat sdf;

        try {
            sdf = new SimpleDateFormat(format);
            // By default the parse is lenient and reads from the start of the text, so characters
            // after a matching prefix are ignored; any failure leaves date null.
            date = sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }


    /***
     * @param date
     * @param formate
     * @return String date
     */
    public String convertDateToStr(Date date, String formate) {
        String retVal = null;
        SimpleDateFormat sdf;

        try {
            sdf = new SimpleDateFormat(formate);
            // A null date or a bad pattern is caught here, so the caller gets null instead of an
            // exception.
            retVal = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }


    /***
     * @param dayDiff    : minus current date minus days / plus current date plus days
     * @param monthityDiff : minus current date minus month / plus current date plus month
     * @param yearDiff  : minus current date minus year / plus current date plus year
     * @return Date
     */
    public Date getDateFromCurrent(int dayDiff, int monthityDiff, int yearDiff) {
        Date date;
        Calendar cd;

        cd = Calendar.getInstance(); // creates calendar
        // The field arithmetic runs in GMT, so the day and month boundaries used for the shifts
        // are GMT's, not the device's.
        cd.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The shifts are applied day first, then month, then year; a month shift clamps to the
        // target month's last day, so the 31st moved into February lands on the 28th or 29th.
        if (dayDiff != 0) {
            cd.add(Calendar.DAY_OF_MONTH, dayDiff);
        }

        if (monthityDiff != 0) {
            cd.add(Calendar.MONTH, monthityDiff);
        }

        if (yearDiff != 0) {
            cd.add(Calendar.YEAR, yearDiff);
        }

        date = cd.getTime();

        return date;
    }


    /***
     * @desc: Convert 24-hour time string to 12-hour format
     */
    public String convert24hrTimeTo12hr(String time) {
        SimpleDateFormat fromUser;
        SimpleDateFormat myFormat;
        String reformattedStr = null;

        try {
            fromUser = new SimpleDateFormat("HH:mm");
            myFormat = new SimpleDateFormat("hh:mm a");
            // The text is parsed as 24-hour time and reformatted, so 13:05 becomes 01:05 PM, with
            // the AM/PM marker taken from the default locale; unparsable text returns null.
            reformattedStr = myFormat.format(fromUser.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reformattedStr;
    }


    /***
     * @param dateStr
     * @param fromPattern - intput date
     * @param toPattern   out pat like MMM dd, yyyy: hh:mm:ss a
     * @return
     */
    public String convertDateToOtherFormat(String dateStr, String fromPattern, String toPattern) {
        String resultingDate = null;

        // Both formatters are built outside the try, which catches only ParseException, so an
        // invalid pattern throws IllegalArgumentException to the caller, while bad input text
        // returns null.
        SimpleDateFormat formatter = new SimpleDateFormat(fromPattern);
        SimpleDateFormat toDate = new SimpleDateFormat(toPattern);

        try {
            Date date = formatter.parse(dateStr);
            resultingDate = toDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultingDate;
    }


    /***
     * @desc: Open time picker
     */
    public void showTimePicker(Context context, final int viewid, final DataPorter porter) {
        TimePickerDialog tp = null;
        // The picker opens at 10:10 in 24-hour mode, not at the current time.
        tp = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String sPart1, sPart2, setVal;

                // Both parts are zero-padded, so hour 9 and minute 5 give 09:05; the view id and
                // the timePicker tag let the porter tell which field asked.
                sPart1 = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "") + ":";
                sPart2 = (minute < 10 ? "0" + minute : minute + "");
                setVal = sPart1 + sPart2;
                porter.successData(setVal, viewid, "timePicker");

            }
        }, 10, 10, true);
        tp.show();
    }


    /***
     * @desc: Show date picker with min and max date
     */
    public void showDatePickerBy(Context context, Date minDate, Date maxDate, final int outPutId, final DataPorter proter) {
        DatePickerDialog dp = null;
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH);
        int day = cd.get(Calendar.DAY_OF_MONTH);

        dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at zero, so month 0 with day 5 gives -01-05 after the
                // year; the picker starts on today's date.
                String mnt = (month + 1) > 9 ? String.valueOf(month + 1) : "0" + (month + 1);
                String dy = dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;

                proter.successData(year + "-" + mnt + "-" + dy, outPutId, "datePicker");
            }
        }, year, month, day);

        // Both bounds are optional; a null date leaves that side of the picker open.
        if (minDate != null) {
            dp.getDatePicker().setMinDate(minDate.getTime());
        }

        if (maxDate != null) {
            dp.getDatePicker().setMaxDate(maxDate.getTime());
        }

        dp.show();
    }


    public long getDayDifferenceBetweenTwoDates(String dt1, String dt2) {
        long diff = 0;
        Date date1;
        Date date2;
        long difference;

        // Both strings are parsed with the same fixed pattern; text that fails to parse gives
        // null, and the getTime calls below then throw NullPointerException.
        date1 = AppDateUtils.getInstance().convertStringToDate(dt1, "yyyy-MM-ddd");
        date2 = AppDateUtils.getInstance().convertStringToDate(dt2, "yyyy-MM-ddd");

        difference = date1.getTime() - date2.getTime();
        // Adding the difference in zone offsets cancels daylight-saving shifts. Two midnights a
        // 23-hour day apart differ by 23 hours plus a 1-hour offset change, which makes 24 hours
        // and so 1 day. toDays truncates toward zero, and the result is positive when dt1 is
        // later.
        difference += TimeZone.getDefault().getOffset(date1.getTime()) - TimeZone.getDefault().getOffset(date2.getTime());
        diff = TimeUnit.MILLISECONDS.toDays(difference);

        return diff;
    }

    public String getCalculatedDate(Date date, String dateFormat, int days) {
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        String newDate = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding to DAY_OF_YEAR rolls over into other months and years, and a negative days value
        // moves backward; the result is formatted with the caller's pattern.
        cal.add(Calendar.DAY_OF_YEAR, days);
        newDate = s.format(cal.getTime());
        return newDate;
    }

}
