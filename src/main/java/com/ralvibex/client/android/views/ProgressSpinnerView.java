/*
 * Vertical, centred layout holding a spinner and a status message that starts hidden and swaps
 * places with a form view by cross-fading. show acts only when the visibility must change.
 * showProgress fades the spinner and the form in opposite directions and sets the spinner's final
 * visibility when its fade ends.
 */
package com.ralvibex.client.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvibex.client.android.R;

public class ProgressSpinnerView extends LinearLayout {

  private TextView statusMessage;

  /**
   * Inflates nothing and leaves visibility as is, so statusMessage stays null and the view starts
   * visible; show(true) then has no effect.
   */
  public ProgressSpinnerView(Context context) {
    super(context);
  }

  public ProgressSpinnerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Load defaults
    TypedArray attributes = context.obtainStyledAttributes(attrs,
        R.styleable.ProgressSpinnerView, 0, 0);
    // The status message attribute; null if unset.
    CharSequence defaultMessage = attributes.getString(R.styleable.ProgressSpinnerView_statusMessageText);
    // After recycle the TypedArray must not be used; the message was read first.
    attributes.recycle();

    // Render the view
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER);
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_progress_spinner, this, true);

    // Find the status text
    statusMessage = (TextView) getChildAt(1);
    statusMessage.setText(defaultMessage);

    // Hide initially
    setVisibility(GONE);
  }

  /**
   * Takes a string resource id, not text.
   */
  public void setMessage(int message) {
    statusMessage.setText(message);
  }

  public Boolean isShowing() {
    return getVisibility() == View.VISIBLE;
  }

  /**
   * Only GONE with show, or VISIBLE with hide, starts the swap; INVISIBLE is never changed here.
   */
  public void show(boolean show, View form) {
    // No animators if the view is already in the correct visibility state
    if ((getVisibility() == GONE && show) || (getVisibility() == VISIBLE && !show)) {
      showProgress(show, form, this);
    }
  }

  /**
   * Shows the spinner and hides the given form, or the reverse.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private static void showProgress(final boolean show, final View form, final View spinner) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      int shortAnimTime =
          spinner.getResources().getInteger(android.R.integer.config_shortAnimTime);

      // Made visible before the fade so a fade-in can be seen; when hiding, it stays visible until
      // the listener sets GONE at the end of the fade.
      spinner.setVisibility(View.VISIBLE);
      spinner.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              spinner.setVisibility(show ? View.VISIBLE : View.GONE);
            }
          });

      // The form stays VISIBLE and only fades, so while the spinner shows, the form sits at alpha
      // 0 and still takes up layout space.
      form.setVisibility(View.VISIBLE);
      form.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1);
    } else {
      // The older-platform path switches visibility at once, with no animation.
      spinner.setVisibility(show ? View.VISIBLE : View.GONE);
      form.setVisibility(show ? View.GONE : View.VISIBLE);
    }
  }

}
