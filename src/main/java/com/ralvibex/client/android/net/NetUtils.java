/*
 * Client-side gateway to the app's HTTP API. The shared instance is created on first use and holds
 * the application context, one OkHttp client and the app version. Its endpoint methods build a URL
 * from getApiBaseUrl and a JSON body, then hand both to NetRequestAsyncTask. makeNetworkRequest
 * makes the blocking call: it checks connectivity, adds auth and client-info headers, fills a
 * RequestResult, and reports failures through local broadcasts, with sync errors on one action and
 * 426 or 401 codes on another. Session state (token, user id and session id) lives in Preferences;
 * saveUser writes it and clearUser removes it.
 */
package com.ralvibex.client.android.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.utils.Preferences;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

    private static final String TAG = NetUtils.class.getSimpleName();

    private static NetUtils sharedInstance;
    /**
     * Creates the instance on the first call and keeps that call's context. Later calls only pass
     * their context to the check and get the same instance back.
     */
    public static NetUtils sharedInstance(Context applicationContext) {
        Ralvibex.checkContext(applicationContext);
        if (sharedInstance == null) {
            sharedInstance = new NetUtils(applicationContext);
        }
        return sharedInstance;
    }

    private Context applicationContext;
    /**
     * One client, reused for every call made by makeNetworkRequest.
     */
    private OkHttpClient okHttpClient;
    /**
     * Content type for every request body, including PUT and PATCH bodies.
     */
    private static final MediaType mediaType = MediaType.parse("application/json");
    private String versionName;

    /**
     * The 2.5 s connect timeout and 4 s read timeout apply to every request. versionName is read
     * once here and reused in each client-info header.
     */
    private NetUtils(Context applicationContext) {
        this.applicationContext = applicationContext;
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(4000, TimeUnit.MILLISECONDS);
        versionName = getVersionName(applicationContext);
    }

    public void clearUser(){
        Preferences.sharedInstance(applicationContext).clearUser();
    }

    /**
     * Besides storing the credentials, this sets the user id on the analytics instance so that
     * later events carry it.
     */
    public void saveUser(String token, String userMongoId, String sessionMongoId) {
        Preferences.sharedInstance(applicationContext).saveUser(token, userMongoId, sessionMongoId);
        Amplitude.getInstance().setUserId(userMongoId);
    }

    /**
     * True whenever the stored token is non-empty; the token is not checked with the server.
     */
    public boolean isAuthorized() {
        return !Preferences.sharedInstance(applicationContext).getValue(Preferences.TOKEN).equals("");
    }

    public String getUserMongoId() {
        return Preferences.sharedInstance(applicationContext).getValue(Preferences.USER_MONGO_ID);
    }

    /**
     * The session id is read from Preferences, so a stored id s1 yields base + "sessions/s1"; the
     * body is empty.
     */
    public void sendDeleteSessionRequest(ResponseListener responseListener) {
        String sessionId = Preferences.sharedInstance(applicationContext).getValue(Preferences.SESSION_MONGO_ID);
        new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.DELETE, getApiBaseUrl() + "sessions/" + sessionId, "", applicationContext, true, true).execute();
    }

    public void postToLinkLogin(JSONObject jsonObject, ResponseListener responseListener) {
        new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.POST, getApiBaseUrl() + "sessions/link-login", jsonObject.toString(), applicationContext, false , true).execute();
    }

    public void putToRequestLinkLogin(String userEmail, ResponseListener responseListener) {
        // The address goes into a query string, so characters like '+' or '&' must be escaped
        String encodedEmail = String.valueOf(userEmail);
        try {
            // UTF-8 is supported on every Java platform, so the catch is not expected to run. A
            // value such as a+b becomes a%2Bb.
            encodedEmail = URLEncoder.encode(encodedEmail, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // No body is passed; makeNetworkRequest turns the null into an empty PUT body.
        new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.PUT, getApiBaseUrl() + "users/request-link-login?email=" + encodedEmail, null, applicationContext, false, true).execute();
    }

    public void postToSignin(String emailAddress, String password, ResponseListener responseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", emailAddress);
            jsonObject.put("password", password);
        } catch (JSONException e) {
        }
        new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.POST, getApiBaseUrl() + "sessions", jsonObject.toString(), applicationContext, false, true).execute();
    }

    public void connectAccountWithGoogle(String userId, String idToken, String password, ResponseListener responseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idToken", idToken);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.PUT, getApiBaseUrl() + "users/" + userId + "/add-google-id", jsonObject.toString(), applicationContext, true, true).execute();
    }

    public void postToGoogleSignin(String idToken, ResponseListener responseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idToken", idToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.POST, getApiBaseUrl() + "sessions/google-signin", jsonObject.toString(), applicationContext, false, true).execute();
    }

    public void postToSignup(String emailAddress, String password, String firstName, String lastName, ResponseListener responseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName", firstName);
            jsonObject.put("lastName", lastName);
            jsonObject.put("email", emailAddress);
            jsonObject.put("password", password);
        } catch (JSONException e) {
        }
        new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.POST, getApiBaseUrl() + "users", jsonObject.toString(), applicationContext, false, true).execute();
    }

    public void getConfiguration(ResponseListener responseListener) {
        new NetRequestAsyncTask(responseListener, Ralvibex.RequestType.GET, getApiBaseUrl() + "configuration", null, applicationContext, false, true).execute();
    }

    /**
     * Only mobile and Wi-Fi networks count. Mobile is tried first, and Wi-Fi only when mobile is
     * absent or not CONNECTED. Any exception, such as a missing connectivity service, yields
     * false.
     */
    public static boolean isNetworkOnline(Context context) {
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status= true;
            }else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status= true;
            }
        }catch(Exception e){
            status = false;
        }
        return status;
    }

    /**
     * Runs the request synchronously on the calling thread and always returns a result. SUCCESS
     * means a response arrived, whatever its status code; EXCEPTION carries code 0 and an empty
     * body.
     */
    public Ralvibex.RequestResult makeNetworkRequest(Ralvibex.RequestType type, String endpoint, String urlParams, String token, Boolean sendToken, Boolean ignore401s) {
        Ralvibex.RequestResult result = new Ralvibex.RequestResult();
        if (isNetworkOnline(applicationContext)) {
            // A token passed by the caller is used as is. The stored token is fetched only when
            // none is passed and sendToken is set.
            if(token == null && sendToken) {
                token = Preferences.sharedInstance(applicationContext).getValue(Preferences.TOKEN);
            }
            try {
                Request.Builder builder = new Request.Builder().url(endpoint);
                // PATCH goes out as a POST marked by the x-http-method-override header.
                switch(type) {
                    case POST:
                        builder = builder.post(RequestBody.create(mediaType, urlParams));
                        break;
                    case PUT:
                        // A null body becomes an empty one, because callers such as
                        // putToRequestLinkLogin pass null.
                        builder = builder.put(RequestBody.create(mediaType,urlParams == null ? "" : urlParams));
                        break;
                    case GET:
                        builder = builder.get();
                        break;
                    case PATCH:
                        builder.addHeader("x-http-method-override", "PATCH");
                        builder = builder.post(RequestBody.create(mediaType,urlParams));
                        break;
                    case DELETE:
                        builder = builder.delete();
                        break;
                    default:
                        // This exception is caught below, so an unknown type ends as an EXCEPTION
                        // result instead of escaping the method.
                        throw new RuntimeException(type.toString());
                }
                // Sent with every request as a JSON header, for example
                // {"platform":"Android","appVersion":"err",...} when the version lookup failed.
                JSONObject clientInfoJSON = new JSONObject();
                clientInfoJSON.put("platform", "Android");
                clientInfoJSON.put("appVersion", versionName);
                clientInfoJSON.put("deviceModel", Build.MODEL);
                // Without sendToken no auth header is added, even when a token was passed.
                if (sendToken) {
                    builder.addHeader("x-auth-token", token);
                }
                Request request = builder.addHeader("accept", "application/json")
                        .addHeader("x-api-version", "1.1.0")
                        .addHeader("x-client-info", clientInfoJSON.toString())
                        .build();
                // Request and type are stored before execute, so they stay in the result when the
                // call throws.
                result.request = request;
                result.requestType = type;
                Response response = okHttpClient.newCall(request).execute();
                result.code = response.code();
                result.headers = response.headers();
                // Reads the whole body into memory as a string.
                result.responseBody = response.body().string();
                result.type = Ralvibex.RequestResultType.SUCCESS;
            } catch (Exception e) {
                result.responseBody = "";
                result.code = 0;
                result.type = Ralvibex.RequestResultType.EXCEPTION;
                broadcastSyncError(applicationContext, result, "Can't connect to cardpoll.example");
            }
        } else {
            result.responseBody = "";
            result.code = 0;
            result.type = Ralvibex.RequestResultType.EXCEPTION;
            broadcastSyncError(applicationContext, result, "Network offline");
        }
        // 426 is always reported; 401s only for requests that don't ignore them
        if (result.code == 426) {
            // Offline and exception results carry code 0, so they never reach either broadcast;
            // only received responses do.
            broadcastNetworkError(applicationContext, result);
        } else if (!ignore401s && (result.code == 401)) {
            broadcastNetworkError(applicationContext, result);
        }
        return result;
    }

    public static void sendMixpanel(Ralvibex.RequestResult result, String calledFrom, Context applicationContext) {
    }

    /**
     * Base URL of the API, ending in '/': the system property "ralvibex.api.base", else the app's
     * host. Every request URL starts with it.
     */
    public static String getApiBaseUrl() {
        return System.getProperty("ralvibex.api.base", "https://api.cardpoll.example/");
    }

    /**
     * Falls back to "err" when the package lookup fails. The value appears as appVersion in the
     * client info.
     */
    public static String getVersionName(Context applicationContext) {
        String versionName = "err";
        try {
            versionName = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * A local broadcast, delivered only inside this app, that carries just the status code under
     * network_error_status_code_key.
     */
    public static void broadcastNetworkError(Context context, Ralvibex.RequestResult requestResult) {
        Intent intent = new Intent("network_error_broadcast_filter");
        intent.putExtra("network_error_status_code_key", requestResult.code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Uses the same action and keys as SyncService.buildBroadcastIntent but adds no entity type,
     * so receivers see that extra absent.
     */
    private void broadcastSyncError(Context context, Ralvibex.RequestResult requestResult, String message) {
        Intent intent = new Intent("sync_broadcast_filter");
        intent.putExtra("sync_broadcast_result_type_key", requestResult.type);
        intent.putExtra("message_key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
