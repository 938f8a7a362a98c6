/*
 * Runs a scanning session for one poll. It loads the poll by id, runs camera frame processing
 * while the activity is resumed and camera permission is granted, and stores the decodes from each
 * processed frame as poll responses. After any frame that changes responses, and after clearing,
 * it redraws the graph, the name grid and the response total. A popup menu offers clearing
 * responses and rotating the camera roll through dialogs whose callbacks this class implements.
 * Leaving through the done button, back navigation or a denied permission syncs the poll and logs
 * an analytics summary of responses gained and time spent since the session started or was last
 * cleared.
 */
package com.ralvibex.client.android;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.ralvibex.client.android.fragments.ClearResponsesDialogFragment;
import com.ralvibex.client.android.fragments.RotateCameraRollDialogFragment;
import com.ralvibex.client.android.graph.GraphView;
import com.ralvibex.client.android.graph.NameGridAdapter;
import com.ralvibex.client.android.graph.NameGridView;
import com.ralvibex.client.android.graph.ScanNameGridAdapter;
import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.net.ControlManager;
import com.ralvibex.client.android.scanning.Decode;
import com.ralvibex.client.android.scanning.ProcessingOutput;
import com.ralvibex.client.android.scanning.ProcessingWrapper;
import com.ralvibex.client.android.utils.ColorUtils;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.utils.Preferences;
import com.ralvibex.client.android.views.DecodeLabelsView;

import io.realm.RealmChangeListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class ScanActivity extends LifecycleActivity implements PopupMenu.OnMenuItemClickListener,
    ClearResponsesDialogFragment.ClearResponsesDialogListener,
        RotateCameraRollDialogFragment.RotateCameraRollDialogListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ScanActivity";

    public final Handler handler = new Handler();

    //unique identifier of the poll for which we are taking responses, passed in via the previous activity's intent
    private String pollId;
    private Poll poll;

    //ProcessingWrapper that runs the camera frame processing
    private ProcessingWrapper processingWrapper;

    //various views
    private GraphView graphView;
    private NameGridView nameGridView;
    private DecodeLabelsView decodeLabelsView;
    private TextView totalView;

    //menu displayed onscreen in top right corner
    private PopupMenu popupMenu;

    //tracks number of responses when scanning starts so we can calculate delta to send to analytics
    private int oldResponseCount;

    //tracks when scanning started so we can calculate duration to send to analytics
    private Date scanStartTime;

    /**
     * Running sum of response updates from frameDone, which is the only place that adds to it.
     */
    private int responsesUpdatedTotal = 0;

    static {
        // Loads OpenCV's native libraries once, when the class is first loaded, before any frame
        // processing can run.
        if(!OpenCVLoader.initDebug()) {
        }
    }

    /**
     * Answer letters in choice order, one for each of the four choice slots.
     */
    public static final String[] ANSWERS = new String[] { "A", "B", "C", "D" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch carries the poll id in the intent extras; without extras the id comes
        // from the bundle written by onSaveInstanceState.
        pollId = (getIntent().getExtras() == null) ?
                savedInstanceState.getString("poll_id_key") :
                getIntent().getExtras().getString("poll_id_key");

        poll = (Poll) SyncableWrapper.buildForUuid(RealmPoll.class, pollId, realm);
        poll.sync(getApplicationContext());

        setContentView(R.layout.activity_scan);

        //initialize variables for views
        graphView = (GraphView)findViewById(R.id.graphView);

        nameGridView = (NameGridView)findViewById(R.id.nameGridView);
        NameGridAdapter nameGridAdapter = new ScanNameGridAdapter(getApplicationContext(), R.layout.scan_name_grid_item, "-", realm);
        nameGridView.setAdapter(nameGridAdapter);
        // Name grid rows get a cutoff ten seconds before now; for example, at 1,000,000 ms the
        // cutoff is 990,000 ms.
        nameGridAdapter.updateSyncIfNotSyncedSince(new Date().getTime() - (10 * 1000));

        totalView = (TextView)findViewById(R.id.totalView);

        //done image button
        findViewById(R.id.scan_activity_done_image_button).setOnClickListener(checkMarkOnClickListener);

        //popup menu
        View menu = findViewById(R.id.scan_activity_menu_button);
        menu.setOnClickListener(popupMenuOnClickListener);
        popupMenu = new PopupMenu(this, menu);
        popupMenu.inflate(R.menu.popup_scan_activity);
        popupMenu.setOnMenuItemClickListener(this);
        // Reflection reaches the popup's private helper field and calls its setForceShowIcon(true)
        // so that menu items show their icons; any failure is swallowed, and the menu still opens
        // without forced icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {

        }

        decodeLabelsView = (DecodeLabelsView)findViewById(R.id.decode_labels_view);

        processingWrapper = new ProcessingWrapper(this);

        //tool tip
        if (!Preferences.sharedInstance(getApplicationContext()).getValue(Preferences.SHOWN_ROTATE_ANSWERS_TOOLTIP, false)) {
            addRotateAnswersToolTip();
            Preferences.sharedInstance(getApplicationContext()).setValue(Preferences.SHOWN_ROTATE_ANSWERS_TOOLTIP, true);
        }

        updateViews();
        resetAnalyticsMeasures();

        // Each realm change redraws the graph, the name grid and the total.
        realmListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                updateViews();
            }
        };
    }

    /**
     * Records the baseline that sendAnalyticsSummary measures from: the response count and start
     * time of the current session.
     */
    private void resetAnalyticsMeasures() {
        oldResponseCount = poll.getResponseCount();
        scanStartTime = new Date();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Processing stops when the activity leaves the foreground, and onResume starts it again.
        setRunState(false);

    }

    /**
     * Does nothing without a processing wrapper or camera permission; the permission check also
     * asks for the permission when it is not yet granted and no request is pending.
     */
    private void setRunState(boolean state) {
        if (processingWrapper != null && checkCameraPermission()) {
            if (state) {
                processingWrapper.startRunning();
            } else {
                processingWrapper.stopRunning();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.popup_scan_activity_action_clear) {
            ClearResponsesDialogFragment dialog = new ClearResponsesDialogFragment();
            dialog.show(getFragmentManager(), "ClearResponsesDialogFragment");
            return true;
        } else if (id == R.id.popup_scan_activity_action_rotate) {
            RotateCameraRollDialogFragment dialog = new RotateCameraRollDialogFragment();
            dialog.show(getFragmentManager(), "RotateCamerRollDialogFragment");
            return true;
        }

        // Menu items other than clear and rotate fall back to the default options handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ControlManager is given this poll's id before processing restarts.
        ControlManager.sharedInstance(getApplicationContext()).performUpdateControl(getApplicationContext(),poll.getMongoId());
        setRunState(true);
    }

    /**
     * Done button: syncs the poll and logs the summary, then closes the activity.
     */
    View.OnClickListener checkMarkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prepareToFinish();
            finish();
        }
    };

    View.OnClickListener popupMenuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the menu dismisses the rotate tooltip, which points at the menu button.
            if (toolTipView != null) {
                toolTipView.remove();
            }

            popupMenu.show();
        }
    };

    private ToolTipView toolTipView;

    private void addRotateAnswersToolTip() {
        ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout)findViewById(R.id.activity_main_tooltipRelativeLayout);
        toolTipView = toolTipRelativeLayout.showToolTipForView(new ToolTip()
                        .withText(R.string.scan_activity_rotate_answers_tooltip)
                        .withColor(getResources().getColor(R.color.Tooltip))
                        .withoutShadow()
                        .withAnimationType(ToolTip.AnimationType.FROM_TOP),
                findViewById(R.id.scan_activity_menu_button));
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved so that onCreate can read the poll id back when the activity is recreated without
        // intent extras.
        savedInstanceState.putString("poll_id_key", pollId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Whatever the new configuration is, the activity is forced back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static final String EXTRA_APP_VERSION = "EXTRA_APP_VERSION";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_VIEW_URL = "EXTRA_VIEW_URL";

    /**
     * Takes each processed frame's decodes. Responses are written in a transaction stamped with
     * the frame's capture time; the graph, grid and total are redrawn only when at least one
     * response changed, while the decode labels update on every frame.
     */
    public void frameDone(ProcessingOutput output, Decode[] results) {
        int updatesCount = poll.updateResponsesFromDecodesInTransaction(results, output.captured.getTime(), realm, getApplicationContext());
        if (updatesCount > 0) {
            responsesUpdatedTotal = responsesUpdatedTotal + updatesCount;
            updateViews();
        }

        decodeLabelsView.updateData(results, output, poll, realm);
    }

    public void captureStopped() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware menu key so that nothing opens; the popup menu opens only from its
        // button.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        prepareToFinish();
        super.onBackPressed();
    }

    /**
     * Shared exit step for the done button, back navigation and a denied camera permission.
     */
    private void prepareToFinish() {
        poll.sync(getApplicationContext());
        sendAnalyticsSummary();
    }

    private void sendAnalyticsSummary() {
        JSONObject eventProperties = new JSONObject();
        Date now = new Date();
        // Duration counts whole seconds since the baseline; for example, 95,400 ms elapsed gives
        // 95.
        long secondDuration = (now.getTime() - this.scanStartTime.getTime()) / 1000;
        int responseCount = poll.getResponseCount() - oldResponseCount;

        // Floating-point division keeps the fraction: 95 seconds over 38 new responses gives 2.5.
        double secondsPerResponse = (float)secondDuration / responseCount;

        try {
            eventProperties.put("responseCount", responseCount);
            eventProperties.put("duration", secondDuration);
            eventProperties.put("secondsPerResponse", secondsPerResponse);
        } catch (JSONException e) {
        }

        Amplitude.getInstance().logEvent("Scanned Responses", eventProperties);
    }

    /**
     * The total shows the poll's response count against the number of filtered students in the
     * poll's section.
     */
    private void updateViews() {
        //graph
        graphView.setPoll(poll);

        //name grid
        nameGridView.setPoll(poll);

        //total
        ColorUtils.fillTotalTextView(totalView, poll.getResponseCount(), poll.getSection().getFilteredStudents(realm).size(), false, getResources().getColor(android.R.color.primary_text_dark));
    }

    /**
     * Logs the count before clearing so the event records what was removed. It then clears, syncs,
     * sends the summary for the session so far and resets the baseline, so the next summary counts
     * from the clear.
     */
    @Override
    public void onClearResponsesClick(DialogFragment dialog) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Response count", poll.getResponseCount());
            eventProperties.put("Poll id", (poll.getMongoId() == null) ? "null" : poll.getMongoId());
        } catch (JSONException e) {
        }
        Amplitude.getInstance().logEvent("Cleared Responses", eventProperties);

        poll.clearResponsesInTransaction(realm);

        poll.sync(getApplicationContext());
        sendAnalyticsSummary();
        resetAnalyticsMeasures();

        updateViews();
    }

    @Override
    public void onRotateCameraRollClick(DialogFragment dialog) {
        processingWrapper.rotateCameraRoll90Degrees();
    }

    @Override
    public void onCancelClick(DialogFragment dialog) {
    }

    /**
     * True while a camera permission request is outstanding, so repeated checks do not stack up
     * requests; it is cleared when the result arrives.
     */
    private boolean checkingForPermission = false;

    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!checkingForPermission) {
                checkingForPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String [] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 1001 is the request code that checkCameraPermission uses.
            case 1001: {
                checkingForPermission = false;
                // On a grant, processing starts only if the activity is still resumed, because the
                // earlier onResume call could not start it without permission. On a denial or an
                // empty result, the session ends as if done had been pressed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if (resumed) {
                        setRunState(true);
                    }
                } else {
                    prepareToFinish();
                    finish();
                }
                return;
            }
        }
    }
}
