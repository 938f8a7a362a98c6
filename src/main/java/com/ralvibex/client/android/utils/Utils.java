/*
 * Checks sign-in input: email against a pattern, password against a minimum length; both reject
 * null or empty input.
 */
package com.ralvibex.client.android.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

  private final static int MIN_PASSWORD_LENGTH = 6;

  public final static boolean isValidEmail(CharSequence target) {
    Pattern emainRegEx = Pattern.compile("[^@]+@[^.@ ]+(\\.[^.@ ]+)+");
    if (TextUtils.isEmpty(target)) {
      return false;
    } else {
      Matcher m = emainRegEx.matcher(target);
      return m.matches();
    }
  }

  public final static boolean isPasswordValid(CharSequence target) {
    // The length must be at least 6: "abcdef" passes, "abcde" fails.
    if (!TextUtils.isEmpty(target) && target.toString().length() >= MIN_PASSWORD_LENGTH) {
      return true;
    }
    return false;
  }

}
