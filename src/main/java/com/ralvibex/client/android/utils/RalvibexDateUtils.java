package com.ralvibex.client.android.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server dates on Date values. The wire format is ISO-8601 in UTC with milliseconds, e.g.
 * "2016-03-01T09:30:00.125Z". A null date counts as the earliest time in every comparison.
 */
public final class RalvibexDateUtils {

  public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  private RalvibexDateUtils() {
  }

  /**
   * Where the first date stands relative to the second one.
   */
  public enum TimestampComparison {
    NEWER,
    EQUAL,
    OLDER
  }

  public static TimestampComparison compare(Date date, Date otherDate) {
    long time = (date == null) ? Long.MIN_VALUE : date.getTime();
    long otherTime = (otherDate == null) ? Long.MIN_VALUE : otherDate.getTime();
    return (time > otherTime) ? TimestampComparison.NEWER
        : (time == otherTime) ? TimestampComparison.EQUAL : TimestampComparison.OLDER;
  }

  public static boolean isOlder(Date date, Date otherDate) {
    return compare(date, otherDate) == TimestampComparison.OLDER;
  }

  public static boolean isNewer(Date date, Date otherDate) {
    return compare(date, otherDate) == TimestampComparison.NEWER;
  }

  /**
   * A new formatter per call, because SimpleDateFormat is not thread-safe and the sync services
   * run on their own threads.
   */
  private static DateFormat serverDateFormat() {
    SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }

  public static String formatDate(Date date) {
    return serverDateFormat().format(date);
  }

  /**
   * Null for a null or unparseable string.
   */
  public static Date parseDate(String dateString) {
    if (dateString == null) {
      return null;
    }
    try {
      return serverDateFormat().parse(dateString);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Null when the key is missing, holds JSON null or is no server date.
   */
  public static Date getDateFromJSONObjectGuarded(JSONObject jsonObject, String key) {
    return jsonObject.isNull(key) ? null : parseDate(jsonObject.optString(key, null));
  }

  public static void putDateInJSONIfNotNull(JSONObject jsonObject, String key, Date date) throws JSONException {
    if (date != null) {
      jsonObject.put(key, formatDate(date));
    }
  }
}
