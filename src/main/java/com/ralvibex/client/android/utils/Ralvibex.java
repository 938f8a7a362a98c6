package com.ralvibex.client.android.utils;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App-wide types shared by the network, sync and list code, plus two process-wide checks.
 */
public final class Ralvibex {

  private static final String TAG = Ralvibex.class.getSimpleName();

  private static boolean exceptionHandlerInstalled = false;

  private Ralvibex() {
  }

  /**
   * HTTP verb of a request. PATCH goes out as a POST with an override header (NetUtils).
   */
  public enum RequestType {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE
  }

  /**
   * SUCCESS: a response arrived, whatever its status. EXCEPTION: no response (code 0).
   * FAILURE: nothing was sent.
   */
  public enum RequestResultType {
    SUCCESS,
    FAILURE,
    EXCEPTION
  }

  /**
   * QUEUE: polls without responses. HISTORY: polls with at least one.
   */
  public enum PollFilterType {
    QUEUE,
    HISTORY
  }

  /**
   * Outcome of one request. code is the HTTP status, or 0 when no response arrived.
   * responseObject and responseArray are filled only by NetRequestAsyncTask.
   */
  public static class RequestResult {
    public RequestResultType type;
    public int code;
    public String responseBody = "";
    public JSONObject responseObject;
    public JSONArray responseArray;
    public Request request;
    public RequestType requestType;
    public Headers headers;

    public RequestResult() {
    }

    public RequestResult(RequestResultType type) {
      this.type = type;
    }
  }

  /**
   * Singletons keep the first context they get for the life of the process, so it must be the
   * application context, never an activity.
   */
  public static void checkContext(Context applicationContext) {
    if (applicationContext == null || applicationContext != applicationContext.getApplicationContext()) {
      throw new IllegalArgumentException("an application context is required, got " + applicationContext);
    }
  }

  /**
   * Logs every uncaught exception, then hands it to the handler that was installed before. Called
   * on every activity create, so it installs itself only once.
   */
  public static synchronized void setDefaultUncaughtExceptionHandler() {
    if (!exceptionHandlerInstalled) {
      exceptionHandlerInstalled = true;
      Thread.setDefaultUncaughtExceptionHandler(
          new LoggingExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }
  }

  private static class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    LoggingExceptionHandler(Thread.UncaughtExceptionHandler previous) {
      this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
      Log.e(TAG, "uncaught exception in thread " + thread.getName(), throwable);
      if (previous != null) {
        previous.uncaughtException(thread, throwable);
      }
    }
  }
}
