/*
 * Records microphone audio to a single AMR file and plays remote voice clips through a
 * MediaPlayer. startRecord configures and starts the MediaRecorder, then begins a 100 ms polling
 * loop (updateMicStatus) that reports loudness to the status listener until the recorder field
 * becomes null. stopRecord and cancelRecord end a recording by releasing the recorder and clearing
 * that field, and every recording overwrites the same file chosen in the constructor. Playback
 * builds a server URL, routes it through the app's proxy cache server and prepares asynchronously.
 * The prepared, completion and error callbacks drive the OnAudioPlayListener, and stopVoicePlaying
 * releases the player so the next playVoice creates a new one.
 */
package com.alvalio.hookup.dating.trans.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class AudioHelper {
	private final String TAG = "MediaRecord";

	private Context mContext;

	private MediaRecorder mMediaRecorder;

	private OnAudioStatusUpdateListener audioStatusUpdateListener;

	private long startTime;

	private long endTime;

	private MediaPlayer mMediaPlayer;

	private File audioRecFile;

	public static final String AUDIO_FILE_NAME = "audio_rec.amr";

	public static String AUDIO_FILE = System.currentTimeMillis() + "";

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

	public AudioHelper(Context context) {
		super();
		this.mContext = context;
		this.mMediaRecorder = new MediaRecorder();
		this.mMediaPlayer = new MediaPlayer();
		audioRecFile = FileUtils.getFile(AUDIO_FILE_NAME, mContext);
	}

	/**
	 * MediaRecorder needs this order: audio source, output format, encoder, output file, prepare,
	 * start. A call out of order throws, and the catch below then releases the recorder and sets
	 * it to null, so a later stopRecord returns 0.
	 */
	public void startRecord() {
		try {
			if (mMediaRecorder == null) {
				mMediaRecorder = new MediaRecorder();
			}
            /*
             * ①Initial：实例化MediaRecorder对象。
             */
			// 设置麦克风
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			/*
             * ②setOutputFormat：设置输出文件的格式：THREE_GPP/MPEG-4/RAW_AMR/Default THREE_GPP(3gp格式
             * ，H263视频/ARM音频编码)、MPEG-4、RAW_AMR(只支持音频且音频编码要求为AMR_NB)
             */
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioChannels(1); // 设置录制的音频通道数
			mMediaRecorder.setAudioSamplingRate(8000); // 设置录制的音频采样率
			/*
             * ③setAudioEncoder：设置音频的编码格式：AMR_NB/AMR_MB/Default
             * AMR_NB、AMR_MB(更高的音频编码格式)
             */
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			Log.i(TAG, "Start record audio to " + audioRecFile.getPath());
			// A leftover recording is removed here, and an empty file is created only when none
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
			// startTime is taken only after start() succeeds, and both stopRecord and the mic
			// updates measure elapsed time from it.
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
		// Returns elapsed milliseconds since startRecord; for example, a start at 10 000 and a
		// stop at 13 500 give 3 500. It returns 0 when no recorder is live.
		if (mMediaRecorder == null) {
			return 0L;
		}
		endTime = System.currentTimeMillis();
		try {
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (null != audioStatusUpdateListener)
				audioStatusUpdateListener.onStop();
		} catch (RuntimeException e) {
			// stop() throws when no valid audio was captured, such as a stop right after start.
			// The recorder is still freed and the unusable file deleted, onStop is skipped, and
			// the duration is still returned.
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
		// Unlike stopRecord, this reports no duration and never calls onStop, and the file is
		// deleted whether or not stopping succeeded.
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;

			} catch (RuntimeException e) {
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
		if (audioRecFile.exists()) {
			audioRecFile.delete();
		}

	}

	public void playVoice(String audioUrl, String uid, final OnAudioPlayListener listener) {
		String url = PhotoUtils.getImageUrl(audioUrl, PhotoUtils.AUDIO, uid);
		Log.e("MediaRecord", url);
		String proxyUrl = MyApp.getProxyCacheServer().getProxyUrl(url);
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			// reset() returns a reused player to the Idle state, the only state in which
			// setDataSource is allowed.
			mMediaPlayer.reset();//把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(proxyUrl);
			//准备监听器（准备完毕后自动播放）
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
					if (null != listener)
						listener.onStart();
				}
			});
			//播放完毕监听器
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoicePlaying(listener);
				}
			});
			// 播放出错监听器
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					if (null != listener)
						listener.onError();
					// Returning false makes MediaPlayer also call the completion listener, so an
					// error reaches the listener as onError followed by onStop.
					return false;
				}
			});
			// Preparation runs in the background and playback begins only in onPrepared, so this
			// method returns before any sound plays.
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("MediaRecord", "Play voice failed, url: " + url, e);
			if (null != listener)
				listener.onError();
		}
	}

	public boolean isAudioPlaying() {
		if (mMediaPlayer == null)
			return false;

		return mMediaPlayer.isPlaying();
	}

	public void stopVoicePlaying(OnAudioPlayListener listener) {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			mMediaPlayer.stop();
			mMediaPlayer.reset();

			if (null != listener)
				listener.onStop();

		} catch (Exception e) {
			Log.e("MediaRecord", "Stop play voice failed", e);
		} finally {
			// The player is released and cleared even if stop() throws, so the next play builds a
			// fresh MediaPlayer.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 录制或者播放
	 *
	 */
	public interface OnAudioPlayListener {

		public void onStart();

		public void onError();

		public void onStop();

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
			// getMaxAmplitude returns the peak since its previous call, so each tick measures the
			// last 100 ms. With BASE 1, an amplitude of 1000 gives 20*log10(1000) = 60 dB, while
			// amplitudes of 0 or 1 send no update.
			double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
			double db = 0;// 分贝
			if (ratio > 1) {
				db = 20 * Math.log10(ratio);
				if (null != audioStatusUpdateListener) {
					audioStatusUpdateListener.onUpdate(db,System.currentTimeMillis() - startTime);
				}
			}
			// Removing before posting keeps a single pending tick, and the loop ends on the first
			// tick after the recorder becomes null.
			mHandler.removeCallbacks(mUpdateMicStatusTimer);
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

}
