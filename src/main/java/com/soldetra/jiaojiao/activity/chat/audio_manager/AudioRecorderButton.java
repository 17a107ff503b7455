/*
 * Drives voice recording from touch events through a three-state machine (normal, recording and
 * want-to-cancel), and changeState gives each state its own text and background. A press calls
 * startRecording, which also posts a timer. Moves switch between recording and cancel by finger
 * position. A release or the timer calls finishRecording, while a release in the cancel state, a
 * gesture cancel or a detach calls cancelRecording. Both end paths go through stopRecorder, which
 * drops the timer and releases the recorder, and then return to normal, so later events of the
 * same gesture are ignored.
 */
package com.soldetra.jiaojiao.activity.chat.audio_manager;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.util.LogJJ;

import java.io.File;

/**
 * Press-and-hold voice button of the chat room. Pressing starts a MediaRecorder (AMR) into a new
 * file; releasing stops it and hands the length in seconds and the file path to the
 * AudioFinishRecorderListener. Sliding the finger up out of the button and releasing cancels;
 * a press shorter than MIN_SECONDS is dropped, and a recording stops itself at MAX_SECONDS.
 */
public class AudioRecorderButton extends Button {

    private static final String TAG = "AudioRecorderButton";
    private static final float MIN_SECONDS = 1f;
    private static final int MAX_SECONDS = 60;

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    private AudioFinishRecorderListener mListener;
    private int mState = STATE_NORMAL;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private final int mCancelDistance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires MAX_SECONDS after a start; the state check makes it do nothing if the recording has
     * already ended.
     */
    private final Runnable mMaxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_NORMAL) {
                finishRecording();
            }
        }
    };

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels, e.g. 100 px at density 2: the slack above and below the button before a
        // slide counts as cancel.
        mCancelDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
        changeState(STATE_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the recorder can't start, the state stays normal, so the rest of this gesture
                // changes nothing.
                if (startRecording()) {
                    changeState(STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_NORMAL) {
                    changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mState == STATE_RECORDING) {
                    finishRecording();
                } else if (mState == STATE_WANT_TO_CANCEL) {
                    cancelRecording();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mState != STATE_NORMAL) {
                    cancelRecording();
                }
                break;
            default:
                break;
        }
        // Returning true in every case claims the whole gesture, so MOVE and UP keep arriving
        // here; the super call still updates the button's pressed look.
        super.onTouchEvent(event);
        return true;
    }

    private boolean wantToCancel(int x, int y) {
        // Cancels when the finger leaves the button sideways or goes farther than mCancelDistance
        // above or below it; with 100 px, y = -120 cancels while y = -80 keeps recording.
        return x < 0 || x > getWidth() || y < -mCancelDistance || y > getHeight() + mCancelDistance;
    }

    private boolean startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each recording gets a new millisecond-stamped file in the cache voice folder.
        mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // No microphone or no RECORD_AUDIO permission.
            LogJJ.d(TAG, "录音启动失败: " + e);
            // Clears the half-built recorder and its empty file so the next press starts fresh.
            releaseRecorder();
            new File(mFilePath).delete();
            Toast.makeText(getContext(), "录音失败, 请检查录音权限", Toast.LENGTH_SHORT).show();
            return false;
        }
        // elapsedRealtime is monotonic, so changes to the wall clock don't affect the measured
        // length.
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mMaxTimeReached, MAX_SECONDS * 1000L);
        return true;
    }

    private void finishRecording() {
        // Measured before stopping; e.g. a press held 850 ms gives 0.85, below MIN_SECONDS, so the
        // file is deleted and no listener is called.
        float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
        stopRecorder();
        changeState(STATE_NORMAL);
        if (seconds < MIN_SECONDS) {
            new File(mFilePath).delete();
            Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
            return;
        }
        LogJJ.d(TAG, "录音完成 " + seconds + "s: " + mFilePath);
        if (mListener != null) {
            mListener.onFinish(seconds, mFilePath);
        }
    }

    private void cancelRecording() {
        stopRecorder();
        changeState(STATE_NORMAL);
        if (mFilePath != null) {
            new File(mFilePath).delete();
        }
    }

    private void stopRecorder() {
        // Removing the timer first keeps it from finishing a recording that is already being
        // stopped or cancelled.
        mHandler.removeCallbacks(mMaxTimeReached);
        try {
            if (mRecorder != null) {
                mRecorder.stop();
            }
        } catch (Exception e) {
            // stop() throws when nothing was recorded.
            LogJJ.d(TAG, "录音停止失败: " + e);
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            // Nulling the field makes a second stop or release do nothing.
            mRecorder = null;
        }
    }

    private void changeState(int state) {
        mState = state;
        switch (state) {
            case STATE_RECORDING:
                setText("松开 结束");
                setBackgroundResource(R.drawable.chat_recorder_button_recording);
                break;
            case STATE_WANT_TO_CANCEL:
                setText("松开手指, 取消发送");
                setBackgroundResource(R.drawable.chat_recorder_button_cancel);
                break;
            default:
                setText("按住 说话");
                setBackgroundResource(R.drawable.chat_recorder_button_normal);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view removed mid-recording would otherwise leave the microphone held and a partial
        // file behind.
        if (mState != STATE_NORMAL) {
            cancelRecording();
        }
    }
}
