/*
 * A process-wide recorder, created lazily by getInstance, that captures voice to one local AMR
 * file, which later recordings overwrite and callers can fetch or delete. startRecord sets the
 * MediaRecorder to the voice-communication source, mono 8 kHz AMR-NB capped at ten minutes. It
 * then starts recording and begins a 100 ms loop that reports loudness and elapsed time to the
 * status listener. stopRecord keeps the file and returns the duration, while cancelRecord discards
 * it. Both release the recorder and null the field, which ends the update loop and makes the next
 * startRecord build a new recorder.
 */
package com.alvalio.hookup.dating.trans.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.FileUtils;

import java.io.File;

public class SimpleAudioRecorder {
    private final String TAG = "MediaRecord";

    private MediaRecorder mMediaRecorder;

    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    private long startTime;

    private long endTime;

    private File audioRecFile;

    public static final String AUDIO_FILE_NAME = "audio_rec.amr";

    /**
     * 录制最大时长 单位毫秒 10分钟
     */
    public static final int MAX_LENGTH = 10 * 60 * 1000;

    private final Handler mHandler = new Handler();

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    private static SimpleAudioRecorder instance = null;

    private SimpleAudioRecorder() {
        this.mMediaRecorder = new MediaRecorder();
        audioRecFile = FileUtils.getLocalFile(AUDIO_FILE_NAME, MyApp.getContext());
    }

    public static SimpleAudioRecorder getInstance() {
        if (instance == null) {
            instance = new SimpleAudioRecorder();
        }

        return instance;
    }

    public File getAudioRecFile() {
        // Returns null when nothing has been recorded or the file was removed by cancelRecord, a
        // failed stopRecord or deleteAudioRecFile.
        if (audioRecFile != null && audioRecFile.exists()) {
            return audioRecFile;
        }

        return null;
    }

    public void deleteAudioRecFile() {
        if (audioRecFile != null && audioRecFile.exists()) {
            audioRecFile.delete();
        }
    }

    public void startRecord() {
        try {
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            // 设置麦克风
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            /*
             * ②setOutputFormat：设置输出文件的格式：THREE_GPP/MPEG-4/RAW_AMR/Default THREE_GPP(3gp格式
             * ，H263视频/ARM音频编码)、MPEG-4、RAW_AMR(只支持音频且音频编码要求为AMR_NB)
             */
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // Mono at 8000 Hz matches AMR-NB, a narrowband codec that encodes 8 kHz audio.
            mMediaRecorder.setAudioChannels(1); // 设置录制的音频通道数
            mMediaRecorder.setAudioSamplingRate(8000); // 设置录制的音频采样率
            /*
             * ③setAudioEncoder：设置音频的编码格式：AMR_NB/AMR_MB/Default
             * AMR_NB、AMR_MB(更高的音频编码格式)
             */
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            Log.i(TAG, "Start record audio to " + audioRecFile.getPath());
            // An old recording is deleted first, and an empty file is created only when none
            // existed.
            if (audioRecFile.exists()) {
                audioRecFile.delete();
            } else {
                audioRecFile.createNewFile();
            }

            // audioRecFile目标文件
            mMediaRecorder.setOutputFile(audioRecFile.getPath());
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start() succeeds. If an earlier step throws, the recorder is released
            // and set to null, so stopRecord returns 0.
            startTime = System.currentTimeMillis();
            updateMicStatus();
            Log.i(TAG, "Start record audio at " + startTime);
        } catch (Exception e) {
            Log.e(TAG, "Start record audio failed!" + e.getMessage(), e);
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    /**
     * 停止录制
     *
     * @return 返回录制时长
     */
    public long stopRecord() {
        // Returns elapsed milliseconds; for example, a start at 5 000 and a stop at 12 250 give 7
        // 250. It returns 0 if startRecord failed or recording already ended.
        if (mMediaRecorder == null) {
            return 0L;
        }
        endTime = System.currentTimeMillis();
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (null != audioStatusUpdateListener) {
                audioStatusUpdateListener.onStop();
            }
        } catch (RuntimeException e) {
            // stop() throws when no valid data was captured. The recorder is still freed and the
            // file removed and onStop is skipped, yet the elapsed time is returned, so a null from
            // getAudioRecFile is what shows the recording failed.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (audioRecFile.exists()) {
                audioRecFile.delete();
            }
        }
        return (endTime - startTime);
    }

    /**
     * 取消录制，并删除录制的文件
     */
    public void cancelRecord() {
        // With no live recorder, stop() throws NullPointerException. The catch then skips reset
        // and release because the field is null, so the call reduces to deleting the file.
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

        } catch (RuntimeException e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
        }
        if (audioRecFile.exists()) {
            audioRecFile.delete();
        }
    }

    /**
     * 录制监听器
     *
     */
    public interface OnAudioStatusUpdateListener {
        public void onUpdate(double db, long time);

        public void onStop();
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * 更新麦克状态
     */
    private int BASE = 1;
    private int SPACE = 100;// 间隔取样时间

    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude gives the peak since the previous tick. With BASE 1, an amplitude of
            // 3162 gives about 20*log10(3162) = 70 dB, while 0 or 1 sends no update.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                if (null != audioStatusUpdateListener) {
                    audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
                }
            }
            // Removing before posting keeps one pending tick, and the first tick after stopRecord
            // or cancelRecord sees the null recorder and does not repost.
            mHandler.removeCallbacks(mUpdateMicStatusTimer);
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

}
