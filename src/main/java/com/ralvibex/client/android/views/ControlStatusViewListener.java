/*
 * Callback fired when the update text of a ControlStatusView is tapped.
 */
package com.ralvibex.client.android.views;

public interface ControlStatusViewListener {
  void requestUpdateControl();
}
