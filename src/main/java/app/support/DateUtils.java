/*
 * Converts dates to and from yyyy-MM-dd text and decides whether a request date is at least ten
 * days old. A new SimpleDateFormat is built on every call.
 */
package app.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

  public static Date parseDate(String str) throws ParseException {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.parse(str);
  }

  public static String formatDate(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(date);
  }

  /**
   * Adds 10 calendar days to requestDate. The result is expired once currentDate reaches that
   * instant, so a request made at midnight of day 1 is expired from midnight of day 11 on,
   * inclusive.
   */
  public static boolean isExpired(Date requestDate, Date currentDate) {

    Calendar expiry = new GregorianCalendar();
    expiry.setTime(requestDate);
    Calendar current = new GregorianCalendar();
    current.setTime(currentDate);
    expiry.add(Calendar.DAY_OF_MONTH, 10);

    return current.compareTo(expiry) >= 0;
  }
}
