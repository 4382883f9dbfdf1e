/*
 * Periodically saves the playback position while a video plays and reports progress events for
 * Emby items. startSaving must run first: it stores the controller and schedules a self-reposting
 * main-thread task, and stopSaving cancels that task and makes a final end-of-play save. The
 * positions cached here are shared by the timer, the pause and unpause reports and the start
 * report. The duration pushed through updateDuration is used only when onCompletion runs. Scraper
 * media goes to savePlayHistory every 60 s, and Emby items get TimeUpdate reports every 10 s.
 */
package com.sydelix.player.ui.videoplay;

import android.os.Handler;
import android.os.Looper;

import com.sydelix.montage.MtgApplication;
import com.sydelix.nativeplayer.Alog;
import com.sydelix.player.ui.videoplay.listener.IPlayStateController;

public class PlayHistorySaver {
    private static final long SAVE_INTERVAL_EMBY = 10 * 1000; // 10秒
    private static final long SAVE_INTERVAL = 60 * 1000; // 60秒
    /**
     * A periodic save needs the position to have moved more than this since the last save.
     */
    private static final long MIN_PROGRESS_CHANGE = 5 * 1000; // 5秒

    private Handler handler;
    /**
     * Runs on the main looper and always reposts itself, re-reading the interval each time; only
     * removeCallbacks in stopSaving ends the chain.
     */
    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            if (shouldSave()) {
                Alog.i("PlayHistorySaver","saveTask----run-----------savePlaybackHistory true");
                savePlaybackHistory(false,false);
            }
            handler.postDelayed(this, getIntervalTime());
        }
    };
    private long lastSavedPosition = 0;
    private long currentPosition = 0;
    private long mDurationMs = 0;
    private IPlayStateController mPlayStateController;

    public void startSaving(IPlayStateController controller) {
        this.mPlayStateController = controller;
        this.handler = new Handler(Looper.getMainLooper());
        // The first check fires one interval after start, not immediately.
        handler.postDelayed(saveTask, getIntervalTime());
    }

    /**
     * Requires saving to be enabled and playback active, then refreshes currentPosition: with
     * 30000 ms last saved, 34000 ms gives a 4000 ms move and no save, while 36000 ms gives 6000 ms
     * and a save.
     */
    private boolean shouldSave() {
        if(this.mPlayStateController != null){
            if(!this.mPlayStateController.isNeedSaveHistory() || !this.mPlayStateController.isPlaying()){
                return false;
            }
        }
        currentPosition = mPlayStateController.getCurrentPosition();
        return Math.abs(currentPosition - lastSavedPosition) > MIN_PROGRESS_CHANGE;
    }

    /**
     * With isCompletion set, the second branch uses the stored mDurationMs; otherwise the live
     * position and duration are read. Scraper media takes precedence over Emby info.
     */
    private void savePlaybackHistory(boolean isEndPlay,boolean isCompletion) {
        Alog.i("PlayHistorySaver","savePlaybackHistory isEndPlay:"+isEndPlay+" isCompletion:"+isCompletion);
        if(!isCompletion){
            currentPosition = mPlayStateController.getCurrentPosition();
            //保存或上报
            try {
                long duration = mPlayStateController.getDuration();
                if (isEndPlay) {
                    Alog.e("PlayHistorySaver", "isEndPlay currentPosition(ms):" + currentPosition + " duration(ms):" + duration);
                } else {
                    Alog.d("PlayHistorySaver", "currentPosition(ms):" + currentPosition + " duration(ms):" + duration);
                }
                // A zero position or unknown duration skips the save, but lastSavedPosition is
                // still updated below.
                if (currentPosition > 0 && duration > 0) {
                    if (mPlayStateController.getScraperMedia() != null) {
                        MtgApplication.getInstance().savePlayHistory(mPlayStateController.getScraperMedia(), currentPosition, duration);
                    } else if (mPlayStateController.getEmbyInfo() != null) {
                        if (!isEndPlay) {
                            MtgApplication.getInstance().reportEmbyPlayProcess(mPlayStateController.getEmbyInfo(), (int) (currentPosition), (int) (duration), EVENT_NAME_UPDATE);
                        } else {
                            MtgApplication.getInstance().reportEmbyPlayProcess(mPlayStateController.getEmbyInfo(), (int) (currentPosition), (int) (duration), EVENT_NAME_UPDATE);
                            MtgApplication.getInstance().reportStopEmbyPlay(mPlayStateController.getEmbyInfo(), (int) (currentPosition), (int) (duration));
                        }
                    }
                }
                lastSavedPosition = currentPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a duration from updateDuration, completion saves nothing.
            if(mDurationMs > 0){
                // E.g. a duration of 7200000 ms stores 7190000 ms, and durations under 10 s clamp
                // to 0 below.
                currentPosition = mDurationMs - 10000;//播放结束，少10秒
                if(currentPosition < 0){
                    currentPosition = 0;
                }
                try {
                    if (mPlayStateController.getScraperMedia() != null) {
                        MtgApplication.getInstance().savePlayHistory(mPlayStateController.getScraperMedia(), currentPosition, mDurationMs);
                    } else if (mPlayStateController.getEmbyInfo() != null) {
                        MtgApplication.getInstance().reportEmbyPlayProcess(mPlayStateController.getEmbyInfo(), (int) (currentPosition), (int) (mDurationMs), EVENT_NAME_UPDATE);
                    }
                    lastSavedPosition = currentPosition;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateDuration(long duration) {
        this.mDurationMs = duration;
    }

    public void onCompletion() {
        savePlaybackHistory(false,true);
    }

    /**
     * Scraper media is checked first, so an item with both kinds of info uses 60 s; with neither,
     * or no controller, 60 s is the default.
     */
    private long getIntervalTime() {
        if(mPlayStateController != null){
            if(mPlayStateController.getScraperMedia() != null){
                return SAVE_INTERVAL;
            }else if(mPlayStateController.getEmbyInfo() != null){
                return SAVE_INTERVAL_EMBY;
            }
        }
        return SAVE_INTERVAL;
    }

   /**
    *  开始或继续emby-- Event Name: Start
    * */
    public void startEmbyPlay(){
        // Reports the cached currentPosition, which is 0 until some save or pause has read the
        // player.
        if(mPlayStateController == null || !mPlayStateController.isNeedSaveHistory()){
           return;
        }
       if(mPlayStateController.getEmbyInfo() != null){
           MtgApplication.getInstance().reportStartEmbyPlay(mPlayStateController.getEmbyInfo(), (int) (currentPosition));
       }
    }
   /**
    * 暂停emby-- Event Name: Pause
    * */
   public void sendEmbyPausedEvent(){
        if(mPlayStateController == null || !mPlayStateController.isNeedSaveHistory()){
            return;
        }
        if(mPlayStateController.getEmbyInfo() != null){
            long duration = mPlayStateController.getDuration();
            if(duration > 0){
                // Refreshes the cache so the following unpause report can reuse this position.
                currentPosition = mPlayStateController.getCurrentPosition();
                try {
                    MtgApplication.getInstance().reportEmbyPlayProcess(mPlayStateController.getEmbyInfo(), (int) (currentPosition), (int)duration, EVENT_NAME_PAUSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 取消暂停emby-- Event Name: Unpause
     * */
    public void sendEmbyUnPausedEvent(){
        if(mPlayStateController == null || !mPlayStateController.isNeedSaveHistory()){
            return;
        }
        if(mPlayStateController.getEmbyInfo() != null){
            long duration = mPlayStateController.getDuration();
            if(duration > 0){
                // Reuses the position cached at pause and asks the player only when nothing is
                // cached yet.
                if(currentPosition <= 0){
                    currentPosition = mPlayStateController.getCurrentPosition();
                }
                try {
                    MtgApplication.getInstance().reportEmbyPlayProcess(mPlayStateController.getEmbyInfo(), (int) (currentPosition), (int)duration, EVENT_NAME_UNPAUSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopSaving() {
        Alog.w("PlayHistorySaver","stopSaving");
        // A null handler means startSaving never ran, so no final save is made either.
        if (handler != null) {
            handler.removeCallbacks(saveTask);
            Alog.i("PlayHistorySaver","stopSaving-----------savePlaybackHistory true");
            if(mPlayStateController != null && mPlayStateController.isNeedSaveHistory()){
                savePlaybackHistory(true,false);
            }
        }
    }

    /**
     * Event names passed to reportEmbyPlayProcess for periodic, pause and unpause reports.
     */
    private final String EVENT_NAME_UPDATE = "TimeUpdate";
    private final String EVENT_NAME_PAUSE = "Pause";
    private final String EVENT_NAME_UNPAUSE = "Unpause";
}
