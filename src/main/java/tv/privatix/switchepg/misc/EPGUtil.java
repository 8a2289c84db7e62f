package tv.privatix.switchepg.misc;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels, day bounds and image loading for the EPG view, all in the device's time zone.
 */
public class EPGUtil {

    public static String getShortTime(long timeMillis) {
        return new SimpleDateFormat("h.mm a", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String getWeekdayName(long dateMillis) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(dateMillis));
    }

    /**
     * The picture is scaled to fit inside width x height and handed to target.
     */
    public static void loadImageInto(Context context, String url, int width, int height, Target target) {
        Picasso.with(context).load(url).resize(width, height).centerInside().into(target);
    }

    /**
     * The first millisecond of date's day.
     */
    public static Date getStartOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The last millisecond of date's day.
     */
    public static Date getEndOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfDate(date));
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
}
