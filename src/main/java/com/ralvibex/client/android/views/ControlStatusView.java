/*
 * Compound view that shows a status line, a coloured circle or a spinner, and a tappable update
 * text, all driven by ControlManager's status. While attached it listens on LocalBroadcastManager
 * and re-reads the current status on each broadcast. forceViewToStatus paints a given status
 * without asking the manager. A tap on the update text is passed to the registered listener.
 */
package com.ralvibex.client.android.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvibex.client.android.R;
import com.ralvibex.client.android.net.ControlManager;

public class ControlStatusView extends LinearLayout {
  private TextView statusTextView;
  private TextView updateTextView;
  private ProgressBar activityIndicator;
  private View statusCircle;

  /**
   * Null until set; taps made before then do nothing.
   */
  private ControlStatusViewListener myListener = null;

  /**
   * Ignores the intent's contents; the broadcast only signals that the status should be re-read.
   */
  private BroadcastReceiver controlStatusUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateView();
    }
  };

  public ControlStatusView(Context context) {
    super(context);
    init(context);
  }

  public ControlStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ControlStatusView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setControlStatusViewListener(ControlStatusViewListener listener) {
    myListener = listener;
  }

  public void forceViewToStatus(ControlManager.ControlStatus status) {
    updateViewToStatus(status);
  }

  /**
   * inflate attaches the layout to this view, so the lookups search inside it; they must run
   * before setupUpdateRequest, which uses updateTextView.
   */
  private void init(Context context) {
    View.inflate(context, R.layout.control_status_view, this);
    statusTextView = (TextView) findViewById(R.id.control_status_view_status_text_view);
    activityIndicator = (ProgressBar) findViewById(R.id.control_status_view_progress_bar);
    updateTextView = (TextView) findViewById(R.id.control_status_view_update_text_view);
    statusCircle = findViewById(R.id.control_status_circle_view);

    setupUpdateRequest();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered while the view is attached, on the view's own context; it first catches up on
    // any broadcast sent while it was not.
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(
        controlStatusUpdateReceiver,
        new IntentFilter("control_update_broadcast_filter"));
    // Refreshing right after registering makes the view match the current status even if no
    // broadcast arrives.
    updateView();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Balances the registration made on attach; without it the broadcast manager would keep this
    // receiver, and the view with it, after detach.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(controlStatusUpdateReceiver);
    super.onDetachedFromWindow();
  }

  private void setupUpdateRequest() {
    updateTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (myListener != null) {
          myListener.requestUpdateControl();
        }
      }
    });
  }

  private void updateView() {
    updateViewToStatus(ControlManager.sharedInstance(getContext()).currentStatus());
  }

  /**
   * Visibilities are reset first so each case only turns on what it needs; otherwise the spinner
   * or update text from one status would stay visible under the next.
   */
  private void updateViewToStatus(ControlManager.ControlStatus status) {
    statusCircle.setVisibility(View.VISIBLE);
    activityIndicator.setVisibility(View.INVISIBLE);
    updateTextView.setVisibility(View.INVISIBLE);
    switch (status) {
      // The circle's background must be a GradientDrawable, or these casts throw
      // ClassCastException.
      case UNKNOWN:
        statusTextView.setText(R.string.control_endpoint_unknown);
        ((GradientDrawable)statusCircle.getBackground()).setColor(
            getResources().getColor(R.color.control_status_failed));
        break;
      case UP_TO_DATE:
        statusTextView.setText(R.string.control_endpoint_up_to_date);
        ((GradientDrawable)statusCircle.getBackground()).setColor(
            getResources().getColor(R.color.control_status_updated));
        break;
      case UPDATING:
        statusTextView.setText(R.string.control_endpoint_updating);
        // The spinner replaces the circle; the circle's colour is left as it was.
        statusCircle.setVisibility(View.INVISIBLE);
        activityIndicator.setVisibility(View.VISIBLE);
        break;
      case FAILED:
        statusTextView.setText(R.string.control_endpoint_failed);
        ((GradientDrawable)statusCircle.getBackground()).setColor(
            getResources().getColor(R.color.control_status_failed));
        updateTextView.setText(R.string.control_update_button_failed_text);
        // Only FAILED and STALE show the update text, so only these states let a tap reach
        // requestUpdateControl.
        updateTextView.setVisibility(VISIBLE);
        break;
      case STALE:
        statusTextView.setText(R.string.control_endpoint_stale);
        ((GradientDrawable)statusCircle.getBackground()).setColor(
            getResources().getColor(R.color.control_status_stale));
        updateTextView.setText(R.string.control_update_button_stale_text);
        updateTextView.setVisibility(VISIBLE);
        break;
      // Any other status keeps the reset state: the circle visible with its previous colour, and
      // the previous text.
      default:
        break;
    }
  }

}
