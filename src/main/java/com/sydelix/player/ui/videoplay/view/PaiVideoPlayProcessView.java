/*
 * Shows a seek overlay for video playback: a hidden layout with current and total time labels, a
 * progress bar and a play button, added to this RelativeLayout at construction. Seek bar and play
 * button events are passed on to the listeners the host sets through setSeekBarChangeListener and
 * setPlayButtonListener. Callers pass times in milliseconds to setTotalTime and setProgress, which
 * store them as whole seconds. showPauseMenu makes the layout visible and posts a handler message
 * that hides it after four seconds. hideMenu, or the window becoming hidden, clears it, and a
 * nonzero seekKeyUpTime freezes label and bar updates until hideMenu resets it.
 */
package com.sydelix.player.ui.videoplay.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydelix.montage.R;

import me.goldze.mvvmhabit.utils.KLog;

public class PaiVideoPlayProcessView extends RelativeLayout  {
    /*媒体中心*/
    private final String TAG = "PaiVideoPlayProcessView";

    /**
     * Message code for the delayed hide that calls hideMenu; delayHideMenu removes any pending one
     * before posting a new one.
     */
    private static final int DELAY_TO_HIDE = 2;
    private static final int START_MARGENT = -28;
    private static final int TEM_NUM = 10;
    /**
     * Initial seek bar maximum, which setTotalTime later replaces with the total length in
     * seconds.
     */
    private static final int DEFAULT_MAX = 1000;
    private static final int SECONDS = 1000;
    private static final int DELAY_HIDE_TIME = 10 * SECONDS;
    /**
     * How long the overlay stays up after showMenu or delayHideMenu before the handler hides it: 4
     * × 1000 = 4000 ms.
     */
    private static final int DEFAULT_PROGRESS_BAR_SHOW_TIME= 4 * SECONDS;
    private Animation showAnimation;
    /**
     * Tracks whether the overlay counts as shown, and setProgress only refreshes the labels while
     * it is true. showMenu sets it and hideMenu clears it, as do the animation listeners when
     * those animations run.
     */
    private boolean isDialogShow = false;


    /**
     * Both are held in whole seconds, the same unit as the progress bar's max and progress after
     * setTotalTime.
     */
    private int totalTime = 0;
    private int currentTime = 0;
    /**
     * Zero allows time updates. Any other value, set through setSeekKeyUpTime, makes
     * updateCurrentTimeView skip refreshing until hideMenu resets it to 0.
     */
    protected long seekKeyUpTime = 0;

    private TextView tvMediaTotalTime;
    private TextView tvMediaCurrentTime;
    private RelativeLayout menuLayout;
    private SeekBar progressBar;
    private View mTimeTipsLayout;
    private Button mBtnPlay;

    private Animation hideAnimation;

    private SeekBar.OnSeekBarChangeListener mListener;
    private View.OnClickListener mPlayBtnListener;
    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
        mListener = listener;
    }

    public void setPlayButtonListener(View.OnClickListener listener){
        mPlayBtnListener = listener;
    }

    public PaiVideoPlayProcessView(Context context) {
        super(context);
        // mContext must be set before initMenuLayout, which inflates the layout and reads
        // resources through it.
        this.mContext = context;
        initMenuLayout();
        // initAnimation can attach the listener fields because field initializers have already run
        // by the time the constructor body executes.
        initAnimation();
    }

    public PaiVideoPlayProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initMenuLayout();
        initAnimation();
    }

    public PaiVideoPlayProcessView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initMenuLayout();
        initAnimation();
    }

    private void initMenuLayout(){

        // Inflated with a null root, so the layout's own root params are dropped. menuLayoutParams
        // supplies full width and a fixed height.
        menuLayout = (RelativeLayout) inflate(mContext, R.layout.pai_video_play_seek_view, null);
        tvMediaTotalTime = menuLayout.findViewById(R.id.tv_media_total_time);
        tvMediaCurrentTime = menuLayout.findViewById(R.id.tv_media_curent_time);
        mTimeTipsLayout = menuLayout.findViewById(R.id.time_tips_space);
        progressBar = menuLayout.findViewById(R.id.media_progress);
        progressBar.setMax(DEFAULT_MAX);
        progressBar.setProgress(0);

        // Wraps the bar's events so each is logged, then passed to whatever listener is set when
        // the event happens; with none set they are only logged.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                KLog.d(TAG, "onProgressChanged progress:" + progress + " fromUser:" + fromUser);
                if(mListener != null){
                    mListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                KLog.d(TAG, "onStartTrackingTouch");
                if(mListener != null){
                    mListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                KLog.d(TAG, "onStopTrackingTouch seekBar.getProgress():" + seekBar.getProgress());
                if(mListener != null){
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        LayoutParams menuLayoutParams = new LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.lazydimen_430));

        mBtnPlay = menuLayout.findViewById(R.id.btn_video_play);
        mBtnPlay.setOnClickListener(view -> {
           if(mPlayBtnListener != null){
               mPlayBtnListener.onClick(view);
           }
        });
        // Starts hidden; only showMenu or the show animation make it visible.
        menuLayout.setVisibility(View.GONE);
        addView(menuLayout, menuLayoutParams);
    }

    private void initAnimation(){
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_expand);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_collapse);
        showAnimation.setAnimationListener(showAnimationListener);
        hideAnimation.setAnimationListener(hideAnimationListener);
    }

    /**
     * Marks the overlay shown and visible as soon as the show animation starts, so setProgress
     * updates apply while it plays.
     */
    Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isDialogShow = true;
            menuLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Clears the shown flag when the hide animation starts but keeps the layout visible until it
     * ends, so the collapse can play out before the layout becomes GONE.
     */
    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isDialogShow = false;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            menuLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * A playing state gets the pause drawable and a paused state the play drawable, so the button
     * shows the action a click would take.
     */
    public void updatePlayButtonState(boolean isPlaying){
        if(isPlaying){
            mBtnPlay.setBackground(getResources().getDrawable(R.drawable.btn_video_pause_selector));
        }else{
            mBtnPlay.setBackground(getResources().getDrawable(R.drawable.btn_video_play_selector));
        }
    }

    /**
     * Example: 65400 ms becomes 65 s by integer division. The label and bar only change while the
     * overlay is shown; otherwise the stored value is applied by the next showMenu.
     */
    public void setProgress(int currentTime) {
        //将毫秒转化成秒
        this.currentTime = currentTime / SECONDS;
        //更新当前时间标识
        if (isDialogShow) {
            updateCurrentTimeView(this.currentTime);
        }
    }

    /**
     * Example: 5400000 ms gives 5400 s, shown as 01:30:00, and the bar's max becomes 5400 so that
     * setProgress values in seconds line up with it. A zero total sets max to 0.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime / SECONDS;
        //设置总长度与标识
        tvMediaTotalTime.setText(getTimeByInt(this.totalTime,true));
        //设置进度条的最大值
        progressBar.setMax(this.totalTime);
    }

    /**
     * Besides showing the overlay, makes the time tips area and the bar visible. showMenu only
     * logs the hint flag.
     */
    public void showPauseMenu(boolean ifShowOperateHint) {
        showMenu(ifShowOperateHint);
        mTimeTipsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Whether the seek layout is shown (showMenu shows it, hideMenu hides it).
     */
    public boolean isShow(){
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    private void showMenu(boolean ifShowOperateHint) {
        KLog.i(TAG, "showMenu, isDialogShow:" + isDialogShow + " ifShowOperateHint:" + ifShowOperateHint);
        // State flips only when the overlay is hidden, but the time refresh and the hide timer
        // restart on every call, so repeated calls keep the overlay up.
        if (!isDialogShow) {
            isDialogShow = true;
            menuLayout.setVisibility(View.VISIBLE);
        }
        updateCurrentTimeView(currentTime);
        delayHideMenu();

    }

    public void hideMenu() {
        if (isDialogShow) {
            isDialogShow = false;
            menuLayout.setVisibility(View.GONE);
        }
        //移除延迟隐藏事件
        mHandler.removeMessages(DELAY_TO_HIDE);
        // Resetting the seek time here lets time updates run again the next time the overlay is
        // shown.
        seekKeyUpTime = 0;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * delayed hide runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_TO_HIDE:
                    hideMenu();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removing the pending message first restarts the countdown: calls at 0 s and 3 s hide the
     * overlay at 7 s rather than at 4 s.
     */
    public void delayHideMenu() {
        if (mHandler != null) {
            //先移除之前的延迟事件
            mHandler.removeMessages(DELAY_TO_HIDE);
            Message msg = mHandler.obtainMessage(DELAY_TO_HIDE);
            //发送延迟隐藏事件
            mHandler.sendMessageDelayed(msg, DEFAULT_PROGRESS_BAR_SHOW_TIME);
        }
    }

    /**
     * Returns early while seekKeyUpTime is nonzero, so playback updates do not move the label or
     * bar during that time. A nonpositive total is only logged, and the bar still gets the value.
     */
    private void updateCurrentTimeView(int currentTime) {
        if (!seekUpdateTimeAble()) {
            KLog.i(TAG, "setSeekUpdateTimeAble false");
            return;
        }

        tvMediaCurrentTime.setText(getTimeByInt(currentTime,true));
        progressBar.setProgress(currentTime);
        if (totalTime <= 0){
            KLog.i(TAG, "updateCurrentTimeView, totalTime:" + totalTime + " currentTime:" + currentTime);
        }
    }

    /**
     * Formats seconds as HH:MM:SS, or as HH:MM when onlySeconds is false, with negative values
     * clamped to 0. Example: 3725 gives hour 1, minute (3725 − 3600) / 60 = 2 and second 3725 % 60
     * = 5, so 01:02:05. Hours of 100 or more print all their digits.
     */
    private String getTimeByInt(int time,boolean onlySeconds){
        if (time < 0){
            time = 0;
        }

        int hour = time / HOUR_TIME;
        int minute = (time - hour * HOUR_TIME) / MINUTE_TIME;
        int second = time % MINUTE_TIME;

        String timeString = "";
        if (hour >= 10){
            timeString = timeString + hour;
        } else {
            timeString = timeString + "0" + hour;
        }
        if (minute >= 10){
            timeString = timeString + ":" + minute;
        } else {
            timeString = timeString + ":" + "0" + minute;
        }
        if (onlySeconds){
            if (second >= 10) {
                timeString = timeString + ":" + second ;
            } else {
                timeString = timeString + ":" + "0" + second;
            }
        }
        return timeString;
    }
    /**
     * These are static constants, so declaring them after getTimeByInt has no effect on it; both
     * values are in seconds.
     */
    private static final int HOUR_TIME = 60 * 60 ;
    private static final int MINUTE_TIME = 60;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the window becomes hidden, the overlay is hidden too and any pending hide message
        // is dropped; an exception is only printed.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            try {
                hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSeekKeyUpTime(long seekKeyUpTime) {
        this.seekKeyUpTime = seekKeyUpTime;
    }

    public boolean seekUpdateTimeAble(){
        return (0 == seekKeyUpTime);
    }

    private Context mContext;
}
