/*
 * Shows toasts with custom layouts in two placements. The showToast overloads turn a resource id
 * into a string and go through showGlobalToast. That method keeps one static currentToast and
 * cancels the previous toast before showing a new one near the bottom centre, and cancelToast
 * dismisses it and forgets it. The showToastLeftTop overloads build a separate toast anchored at
 * the top left on each call and do not store it, so cancelToast does not reach those.
 */
package com.sydelix.player.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.montage.R;

public class SkyToast {
    /**
     * Holds only the toast from showGlobalToast. Replacing it on each call means rapid calls do
     * not queue several bottom toasts.
     */
    private static Toast currentToast = null;
    private final static int OFFSET_Y = 50;
    /**
     * With a resource id the default duration is LENGTH_LONG, while the String overload defaults
     * to LENGTH_SHORT.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message,
                                 int duration) {
        showGlobalToast(context, message, duration);
    }

    public static void showToast(Context context, int resId,
                                 int duration) {
        showToast(context, context.getString(resId), duration);
    }


    private static void showGlobalToast(Context context, String message,
                                        int duration) {
        try {
            // Cancelling first keeps toasts from queuing up, so rapid calls show only the latest
            // message.
            if (currentToast != null){
                currentToast.cancel();
            }
            currentToast = new Toast(context);

            currentToast.setDuration(duration);
            // 加载Toast布局
            View toastRoot = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.toast_layout, null);
            TextView toastText = toastRoot
                    .findViewById(R.id.toast_msg);
            toastText.setText(message);
            toastText.setBackgroundColor(Color.TRANSPARENT);
            // Anchored at the bottom and centred horizontally, raised OFFSET_Y pixels from the
            // bottom edge.
            currentToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, OFFSET_Y);
            currentToast.setView(toastRoot);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }


    /**
     * Returns the width in pixels the text would take when drawn with the TextView's current
     * paint.
     */
    private static float getTextLength(TextView tv, String text) {
        TextPaint tp = tv.getPaint();
        return tp.measureText(text);
    }


    public static void showToastLeftTop(Context context, int resId) {
        showToastLeftTop(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastLeftTop(Context context, String message) {
        showToastLeftTop(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastLeftTop(Context context, String message, int duration) {
        showCustomToast(context, message, duration);
    }

    public static void showToastLeftTop(Context context, int resId,
                                        int duration) {
        showCustomToast(context, context.getString(resId), duration);
    }

    /**
     * Unlike showGlobalToast, this builds a new toast each time without cancelling earlier ones
     * and without catching exceptions.
     */
    private static void showCustomToast(Context context, String message, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // 加载Toast布局
        View toastRoot = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_custom_layout, null);
        TextView toastText = toastRoot
                .findViewById(R.id.toast_msg);
        toastText.setText(message);
        toastText.setBackgroundColor(Color.TRANSPARENT);
        // X offset comes from the lazydimen_70 dimension; Y offset is OFFSET_Y pixels from the top.
        toast.setGravity(Gravity.LEFT| Gravity.TOP, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_70), OFFSET_Y);
        toast.setView(toastRoot);
        toast.show();
    }

}
