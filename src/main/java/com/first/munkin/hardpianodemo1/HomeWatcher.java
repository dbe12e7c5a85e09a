/*
 * Turns the system's close-dialogs broadcast into listener calls. A "reason" extra of "homekey"
 * calls onHomePressed, "recentapps" calls onHomeLongPressed, and any other reason, or none, is
 * ignored. startWatch builds and registers a new receiver, and stopWatch unregisters the last one
 * built, so each stopWatch must follow a startWatch.
 */
package com.first.munkin.hardpianodemo1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home key or the recent-apps key is pressed, from the reason that
 * Android gives when it closes the system dialogs.
 */
public class HomeWatcher {
    private final Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Comparing from the literal keeps a missing extra, which reads as null, from
                // throwing here. The listener must still be set before a matching broadcast
                // arrives.
                if ("homekey".equals(reason)) {
                    mListener.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }
}
