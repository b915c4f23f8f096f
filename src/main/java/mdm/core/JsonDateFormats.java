/*
 * Reads and writes timestamps with the pattern yyyy-MM-dd'T'HH:mm:ssZ. createDateFormat returns a
 * SimpleDateFormat subclass that puts a colon into the zone offset on output and removes it again
 * before parsing. createGson uses the bare pattern, so it has no colon handling.
 */
package mdm.core;

import com.google.gson.GsonBuilder;

import com.google.gson.Gson;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonDateFormats {
  private static String datePattern = "yyyy-MM-dd'T'HH:mm:ssZ";

  @SuppressWarnings("ALL")
  public static SimpleDateFormat createDateFormat() {
    return new SimpleDateFormat(datePattern) {
      @Override
      public StringBuffer format(
          Date date, StringBuffer toAppendTo, FieldPosition pos) {
        StringBuffer r = super.format(date, toAppendTo, pos);
        // Z prints the offset as four digits with a sign, so inserting at length minus 2 turns a
        // trailing "-0300" into "-03:00".
        r.insert(r.length() - 2, ':');
        return r;
      }

      @Override
      public Date parse(String text) throws ParseException {
        // Drops the character three from the end, turning "-03:00" back into "-0300" for Z. The
        // input must end with a colon-separated offset, or a digit is lost instead.
        int offset = text.length() - 2;
        String tz = text.substring(0, offset - 1) + text.substring(offset);
        return super.parse(tz);
      }
    };
  }

  public static Gson createGson() {
    var builder = new GsonBuilder();
    // Gson gets only the pattern string, so it writes and expects offsets without the colon.
    builder.setDateFormat(datePattern);
    return builder.create();
  }
}
