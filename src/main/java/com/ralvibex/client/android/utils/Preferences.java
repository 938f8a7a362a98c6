/*
 * Keeps session and flag values in one private SharedPreferences file, reached through one
 * instance per process. Callers get it from sharedInstance and then read and write by key with the
 * typed setValue and getValue overloads. Each write opens its own editor and commits at once.
 * saveUser and clearUser write the token and both ids together, clear resets the listed keys, and
 * toString reads them back as a one-line dump.
 */
package com.ralvibex.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

  /**
   * Name of the backing preferences file; changing it starts from an empty store.
   */
  private final static String FILE_NAME = "SessionPreferences";
  public final static String SIGNIN_EMAIL = "SIGNIN_EMAIL";
  public final static String USER_MONGO_ID = "USER_MONGO_ID";
  public final static String TOKEN = "TOKEN";
  public final static String UPDATE_REQUIRED = "UPDATE_REQUIRED";
  public final static String SESSION_MONGO_ID = "SESSION_MONGO_ID";
  public final static String CAMERA_ROLL_USER = "CAMERA_ROLL_USER";
  /**
   * Not reset by clear, so a value stored under this key survives it.
   */
  public final static String MIGRATED_SQLITE_TO_REALM = "MIGRATED_SQLITE_TO_REALM";
  public static final String SHOWN_ROTATE_ANSWERS_TOOLTIP = "ROTATE_ANSWERS_TOOL_TIP_SHOWN";
  public static final String MIGRATION_POSTING = "MIGRATION_POSTING";

  private static Preferences sharedInstance = null;

  private SharedPreferences sharedPreferences = null;

  private Preferences(Context applicationContext) {
    sharedPreferences = applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The first call's context is kept for the life of the process. Later calls only pass theirs to
   * Ralvibex.checkContext.
   */
  public static Preferences sharedInstance(Context applicationContext) {
    Ralvibex.checkContext(applicationContext);
    if(sharedInstance == null) {
      sharedInstance = new Preferences(applicationContext);
    }
    return sharedInstance;
  }

  public void clear() {
    // Every key is reset through the String overload: putString with null acts as remove on the
    // Editor, so this also clears the boolean keys. Each call commits on its own, so the reset is
    // not atomic.
    setValue(UPDATE_REQUIRED, null);
    setValue(SIGNIN_EMAIL, null);
    setValue(TOKEN, null);
    setValue(USER_MONGO_ID, null);
    setValue(SESSION_MONGO_ID, null);
    setValue(CAMERA_ROLL_USER, null);
    setValue(SHOWN_ROTATE_ANSWERS_TOOLTIP, null);
    setValue(MIGRATION_POSTING, null);
  }

  @Override
  public String toString() {
    // Boolean and float keys are read with defaults, so missing values print as false or -1.0, and
    // missing strings print as empty.
    return "preferences: token=" + getValue(TOKEN)
        + " update-required=" + getValue(UPDATE_REQUIRED, false)
        + " email=" + getValue(SIGNIN_EMAIL)
        + " user-mongo-id=" + getValue(USER_MONGO_ID)
        + " session-mongo-id=" + getValue(SESSION_MONGO_ID)
        + " camera-roll-user=" + getValue(CAMERA_ROLL_USER, -1.0f)
        + " rotate-answers-tooltip-shown=" + getValue(SHOWN_ROTATE_ANSWERS_TOOLTIP, false)
        + " migration-posting=" + getValue(MIGRATION_POSTING, false);
  }

  public void clearUser() {
    setValue(TOKEN, null);
    setValue(SESSION_MONGO_ID, null);
    setValue(USER_MONGO_ID, null);
  }

  /**
   * These are three separate commits, so a reader running between them can see the new token with
   * the old ids.
   */
  public void saveUser(String token, String userMongoId, String sessionMongoId) {
    setValue(TOKEN, token);
    setValue(SESSION_MONGO_ID, sessionMongoId);
    setValue(USER_MONGO_ID, userMongoId);
  }

  /**
   * commit writes to disk on the calling thread, and its boolean result is dropped.
   */
  public void setValue(String key, String value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(key, value);
    editor.commit();
  }

  public void setValue(String key, boolean value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public void setValue(String key, float value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putFloat(key, value);
    editor.commit();
  }

  /**
   * A missing key gives "" rather than null, so callers cannot tell an unset value from an empty
   * one. getString throws ClassCastException if the key holds a boolean or float.
   */
  public String getValue(String key) {
    return sharedPreferences.getString(key, "");
  }

  public boolean getValue(String key, boolean defaultVal) {
    return sharedPreferences.getBoolean(key, defaultVal);
  }

  public float getValue(String key, float defaultVal) {
    return sharedPreferences.getFloat(key, defaultVal);
  }

}
