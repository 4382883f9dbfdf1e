/*
 * Foreground service that keeps a music playback notification posted for the shared
 * MusicPlaybackManager instance. onCreate fetches the manager and creates the notification
 * channel. Each start command then does one of three things. TOGGLE forwards to the manager and
 * refreshes the notification. STOP halts playback and the service. Any other action, including a
 * null intent, is treated as a sync. After posting, the service reads the manager's state map and
 * stops itself when nothing is loaded or active.
 */
package com.sydelix.montage.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Map;

public class MusicPlaybackService extends Service {
    public static final String ACTION_SYNC =
            "com.sydelix.montage.music.SYNC";
    public static final String ACTION_TOGGLE =
            "com.sydelix.montage.music.TOGGLE";
    public static final String ACTION_STOP =
            "com.sydelix.montage.music.STOP";

    public static final String CHANNEL_ID = "music_playback_channel";
    public static final int NOTIFICATION_ID = 20031;

    private MusicPlaybackManager playbackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        playbackManager = MusicPlaybackManager.getInstance(getApplicationContext());
        ensureChannel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates a sticky service. A null action also
        // fails both equals checks below, so both cases follow the sync path.
        String action = intent == null ? ACTION_SYNC : intent.getAction();
        // There is no return here, so control falls through and the notification is rebuilt to
        // show the toggled state.
        if (ACTION_TOGGLE.equals(action)) {
            playbackManager.toggleFromNotification();
        } else if (ACTION_STOP.equals(action)) {
            playbackManager.stopFromService();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // The same notification id is used each time, so every call replaces the one notification
        // instead of adding another. If the service was launched with startForegroundService,
        // calling this before the state check meets the platform's requirement even when the
        // service is about to stop.
        startForeground(
                NOTIFICATION_ID,
                playbackManager.buildNotification(this).build()
        );

        // Nothing loaded or playing: no reason to keep the service in the foreground.
        MapState state = MapState.from(playbackManager.getState());
        if (!state.initialized && !state.preparing && !state.playing && !state.buffering) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // When killed, the system may restart the service with a null intent, which then resyncs
        // as described above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    private void ensureChannel() {
        // Channels exist only from API 26 (O). On older versions the notification is posted
        // without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Music Playback",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Montage music background playback");
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    private static final class MapState {
        final boolean initialized;
        final boolean preparing;
        final boolean buffering;
        final boolean playing;

        private MapState(boolean initialized, boolean preparing, boolean buffering, boolean playing) {
            this.initialized = initialized;
            this.preparing = preparing;
            this.buffering = buffering;
            this.playing = playing;
        }

        /**
         * The map must be non-null. Keys are read by their exact names.
         */
        static MapState from(Map<String, Object> map) {
            return new MapState(
                    asBoolean(map.get("initialized")),
                    asBoolean(map.get("preparing")),
                    asBoolean(map.get("buffering")),
                    asBoolean(map.get("playing"))
            );
        }

        private static boolean asBoolean(Object value) {
            // Only a real Boolean TRUE gives true. null, the string "true" or numbers all give
            // false.
            return value instanceof Boolean && (Boolean) value;
        }
    }
}
