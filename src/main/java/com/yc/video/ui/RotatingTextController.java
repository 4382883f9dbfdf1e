/*
 * Cycles a TextView through an array of strings, one per second, on the thread whose Looper the
 * Handler is bound to. start() posts a Runnable that writes texts[currentIndex], advances the
 * index and posts itself again. The isRunning flag is shared by all three methods. stop() clears
 * it and drops the pending post. The Runnable also clears it and stops posting once the view is
 * not VISIBLE or its Activity is gone, so a later start() can begin again.
 */
package com.yc.video.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class RotatingTextController {
    private TextView textView;
    private Handler handler;
    private Runnable updateTextRunnable;
    private String[] texts;
    /**
     * stop() never resets this, so a restart continues from the next string rather than the first.
     */
    private int currentIndex = 0;
    private static final long UPDATE_INTERVAL = 1000; // 每秒更新一次
    /**
     * Keeps start() from queuing a second self-posting loop while one is already active.
     */
    private boolean isRunning = false; // 运行状态标志

    public RotatingTextController(TextView textView, String[] texts) {
        this.textView = textView;
        this.texts = texts;
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // it must be built on a thread that has one, normally the main thread.
        this.handler = new Handler();
        this.updateTextRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("RotatingTextController","run");
                // Returning here does not repost, so the cycle ends, and start() can begin it again.
                // The index wraps: with 3 texts it goes 0, 1, 2, 0.
                if (!isRunning || textView.getVisibility() != View.VISIBLE||!isActivityAlive()) {
                    isRunning = false;
                    return;
                }
                // 更新 TextView 文本
                textView.setText(texts[currentIndex]);
                // 更新索引
                currentIndex = (currentIndex + 1) % texts.length;
                // 再次安排下一次更新
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
    }

    // 检查 Activity 是否存活
    private boolean isActivityAlive() {
        // Returns true only when the view's context is an Activity that is not destroyed; a null
        // view, null context or non-Activity context all return false, which ends the rotation.
        if (textView != null) {
            //获取context
            Context context = textView.getContext();
            Log.d("RotatingTextController","isActivityAlive context:"+context);
            //判断context是否是Activity的实例，并且activity已经不存在，那么就不执行了，否则会程序crahs
            if (context != null) {
                if (context instanceof Activity) {
                    if (((Activity) context).isDestroyed()) {
                        Log.w("RotatingTextController","isActivityAlive isDestroyed" );
                        return false;
                    } else {
                        Log.i("RotatingTextController","isActivityAlive true" );
                        // activity存在时可以安全操作
                        return true;
                    }
                }
            }
        }
        Log.e("RotatingTextController","isActivityAlive end reutrn false" );
        return false;
    }


    // 启动定时更新
    public void start() {
        // 检查资源有效性
        if (!isRunning && texts != null && texts.length > 0) {
            isRunning = true;
            handler.post(updateTextRunnable);
        }
    }

    // 停止定时更新
    public void stop() {
        // Removing the queued callback ends the loop at once; clearing the flag lets start() post
        // again.
        isRunning = false;
        handler.removeCallbacks(updateTextRunnable);
    }

    // 控制更新的启动与停止
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            start();
        } else {
            stop();
        }
    }
}
