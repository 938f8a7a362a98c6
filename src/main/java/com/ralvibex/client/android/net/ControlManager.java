/*
 * Tracks whether the server's "control" record points at the current poll. performUpdateControl
 * PUTs the poll id on a background thread and keeps the "modified" time from the response.
 * updateCurrentStatus marks the status STALE once that time is over five minutes old and
 * UP_TO_DATE otherwise, and a timer repeats that check. Status changes go out as local broadcasts
 * with action "control_update_broadcast_filter"; receivers then read currentStatus() and
 * currentPollId(). One shared instance holds all of this state.
 */
package com.ralvibex.client.android.net;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.utils.RalvibexDateUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ControlManager {

	private static ControlManager sharedInstance;
	/**
	 * 1000 × 60 × 5 = 300000 ms, which is five minutes.
	 */
	private static final long STALE_TIME = 1000 * 60 * 5;

	private ControlStatus currentStatus;
	private String currentPollId;
	private Date lastUpdateTime = null;
	private Timer updateTimer;
	private Context applicationContext;

	public enum ControlStatus {
		UPDATING,
		UP_TO_DATE,
		FAILED,
		STALE,
		UNKNOWN
	}

	/**
	 * Only the context from the first call is stored; contexts passed to later calls are ignored.
	 */
	public static ControlManager sharedInstance(Context applicationContext) {
		if (sharedInstance == null) {
			sharedInstance = new ControlManager();
			sharedInstance.applicationContext = applicationContext;
			sharedInstance.currentStatus = ControlStatus.UNKNOWN;
		}
		return sharedInstance;
	}

	public ControlStatus currentStatus() {
		return this.currentStatus;
	}

	public String currentPollId() {
		return currentPollId;
	}

	public void performUpdateControl(final Context applicationContext, final String pollId) {
		currentPollId = pollId;
		// A null or empty poll id sets FAILED with no request. The broadcast at the end still
		// announces it.
		if (pollId == null || pollId.isEmpty()) {
			currentStatus = ControlStatus.FAILED;
		} else {
			currentStatus = ControlStatus.UPDATING;

			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject controlJSONObject = new JSONObject();
					JSONUtils.putInJSONObjectGuarded(controlJSONObject, "currentPoll", pollId);
					Ralvibex.RequestResult result = SyncService.makeMixpaneledNetworkRequest(Ralvibex.RequestType.PUT, "control", controlJSONObject.toString(), applicationContext);
					// Code 0 counts as no response at all, and codes of 400 or more count as
					// server errors; both mark the update FAILED.
					if (result.code == 0 || result.code >= 400) {
						currentStatus = ControlStatus.FAILED;
						sendUpdateNotification();
					} else {
						JSONObject controlObject = JSONUtils.getJSONObjectFromStringGuarded(result.responseBody);
						lastUpdateTime = RalvibexDateUtils.parseDate(JSONUtils.getStringFromJSONGuarded(controlObject, "modified"));
						updateCurrentStatus();
						// A one-shot timer re-checks after STALE_TIME, turning UP_TO_DATE into
						// STALE unless a newer update has arrived; it replaces the previous one.
						startUpdateTimer();
					}
				}
			}).start();
		}
		// This broadcast fires at once with UPDATING or FAILED, before the background request
		// ends. The thread broadcasts again with its own outcome.
		sendUpdateNotification();
	}

	private void startUpdateTimer() {
		// Cancelling the previous timer leaves only the latest update's staleness check pending.
		if (updateTimer != null) updateTimer.cancel();
		updateTimer = new Timer();
		updateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				updateCurrentStatus();
			}
		}, STALE_TIME);
	}

	private void sendUpdateNotification() {
		Intent controlUpdateBroadcastIntent = new Intent("control_update_broadcast_filter");
		LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(controlUpdateBroadcastIntent);
	}

	private void updateCurrentStatus() {
		// With no successful update there is no time to compare, and FAILED is never overwritten
		// by a pending timer. Example: modified 6 minutes ago gives 360000 > 300000, so STALE; 2
		// minutes ago gives UP_TO_DATE.
		if (lastUpdateTime == null || currentStatus == ControlStatus.FAILED) return;
		ControlStatus oldStatus = currentStatus;
		if ((System.currentTimeMillis() - lastUpdateTime.getTime()) > STALE_TIME)
			currentStatus = ControlStatus.STALE;
		else currentStatus = ControlStatus.UP_TO_DATE;
		// A broadcast is sent only when the status actually changes.
		if (currentStatus != oldStatus)
			sendUpdateNotification();
	}
}
