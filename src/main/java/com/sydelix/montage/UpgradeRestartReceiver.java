/*
 * Relaunches the app once the system reports that this app's own package was replaced. onReceive
 * filters for ACTION_MY_PACKAGE_REPLACED, and restartApp starts the package's launch activity in a
 * fresh task.
 */
package com.sydelix.montage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydelix.nativeplayer.Alog;

public class UpgradeRestartReceiver extends BroadcastReceiver {
    private static final String TAG = "UpgradeRestartReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context, intent or action is ignored.
        if (context == null || intent == null || intent.getAction() == null) return;
        Alog.i(TAG, "onReceive action: " + intent.getAction());
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            restartApp(context);
        }
    }

    private void restartApp(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK
                // drops the app's existing task, so the launch activity starts alone.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
                Alog.i(TAG, "restartApp: relaunch success");
            } else {
                Alog.e(TAG, "restartApp: launch intent is null");
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown, so the receiver returns normally.
            Alog.e(TAG, "restartApp error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
