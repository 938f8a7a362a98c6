package com.ralvibex.client.android.models.util;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server dates on epoch-millisecond longs, for the Realm wrappers. The wire format is the one of
 * utils.RalvibexDateUtils. A stored 0 stands for "no date".
 */
public final class RalvibexDateUtils {

  private RalvibexDateUtils() {
  }

  /**
   * Leaves the key out when the value is 0, the "no date" value of
   * getLongDateFromJSONObjectGuardedZeroIfNull.
   */
  public static void putLongDateInJSONIfNotNull(JSONObject jsonObject, String key, long date) throws JSONException {
    if (date != 0) {
      com.ralvibex.client.android.utils.RalvibexDateUtils.putDateInJSONIfNotNull(jsonObject, key, new Date(date));
    }
  }

  /**
   * 0 when the key is missing, holds JSON null or is no server date.
   */
  public static long getLongDateFromJSONObjectGuardedZeroIfNull(JSONObject jsonObject, String key) {
    Date date = com.ralvibex.client.android.utils.RalvibexDateUtils.getDateFromJSONObjectGuarded(jsonObject, key);
    return (date == null) ? 0 : date.getTime();
  }

  /**
   * -1 when the key is missing, holds JSON null or is no server date, so it still compares above
   * the -2 clientModified of a never-synced entity (SyncableWrapper.init).
   */
  public static long getLongDateFromJSONObjectGuarded(JSONObject jsonObject, String key) {
    Date date = com.ralvibex.client.android.utils.RalvibexDateUtils.getDateFromJSONObjectGuarded(jsonObject, key);
    return (date == null) ? -1 : date.getTime();
  }

  /**
   * Medium date in the device's locale, e.g. "Mar 1, 2016".
   */
  public static String prettyDate(Date date) {
    return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
  }
}
