package com.soldetra.jiaojiao.activity.chat.audio_manager;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays one voice clip at a time (a local file path or a URL) with a single shared MediaPlayer.
 * Starting a clip stops the one before it.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    /** True while a clip is being prepared, before it actually starts playing. */
    private static boolean isPreparing = false;
    /** Set by pause() when it paused a clip; callers also set and clear it themselves. */
    public static boolean isPause = false;

    /**
     * Plays filePath (local path or http(s) URL). onCompletionListener is called when the clip
     * ends, and also when it cannot be played.
     */
    public static void playSound(String filePath, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        isPreparing = false;
        // Returning false makes MediaPlayer call the completion listener, so the caller's
        // playing animation is reset also when the clip fails.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPreparing = false;
                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPreparing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isPreparing) {
                    isPreparing = false;
                    mp.start();
                }
            }
        });
        try {
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mMediaPlayer.setDataSource(filePath);
            isPreparing = true;
            // Prepared off the main thread, since a URL has to be fetched first.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            isPreparing = false;
            mMediaPlayer.reset();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    /** Pauses the clip being played (or drops the one being prepared). */
    public static void pause() {
        if (mMediaPlayer == null) {
            return;
        }
        if (isPreparing) {
            isPreparing = false;
            mMediaPlayer.reset();
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /** True while a clip is playing or about to start. */
    public static boolean playStatus() {
        return mMediaPlayer != null && (isPreparing || mMediaPlayer.isPlaying());
    }
}
