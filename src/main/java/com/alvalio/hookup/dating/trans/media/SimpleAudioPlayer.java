/*
 * A process-wide audio player, created lazily by getInstance, that plays either a server voice
 * clip through the proxy cache server or the local recording file when no URL is given. Each play
 * prepares asynchronously, starts in the prepared callback and reports start, stop and error to an
 * OnAudioPlayListener. An unknown playback error triggers one reset-and-retry of the same source,
 * tracked by the retried flag. stopVoicePlaying and release free the MediaPlayer and null the
 * field, so the next play creates a new one.
 */
package com.alvalio.hookup.dating.trans.media;

import android.media.MediaPlayer;
import android.util.Log;

import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class SimpleAudioPlayer {
	private final String TAG = "MediaPlayer";

	private MediaPlayer mMediaPlayer = null;

	private File audioRecFile;

	/** Set while the one retry after an unknown error runs. */
	private boolean retried;

	private static SimpleAudioPlayer instance = null;

	private SimpleAudioPlayer() {
		this.mMediaPlayer = new MediaPlayer();
		// Asks FileUtils.getLocalFile for the same file name and context that SimpleAudioRecorder
		// records to, so playVoice without a URL replays that recording.
		audioRecFile = FileUtils.getLocalFile(AudioHelper.AUDIO_FILE_NAME, MyApp.getContext());
	}

	public static SimpleAudioPlayer getInstance() {
		if (instance == null) {
			instance = new SimpleAudioPlayer();
		}

		return instance;
	}

	public void playVoice(OnAudioPlayListener listener) {
		playVoice(null, listener);
	}

	public void playVoice(String audioUrl, String uid, int voiceType, OnAudioPlayListener listener) {
		// voiceType is a MediaUtils code. VOICE_INTRO maps to /voice/ and IM_VOICE to /im/, both
		// with .amr.
		String url = MediaUtils.getMediaUrl(audioUrl, voiceType, uid);
		playVoice(url, listener);
	}

	private void playVoice(final String audioUrl, final OnAudioPlayListener listener) {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			if (audioUrl != null) {
				String url = MyApp.getProxyCacheServer().getProxyUrl(audioUrl);
				Log.i(TAG, "play " + audioUrl);
				mMediaPlayer.reset();//把各项参数恢复到初始状态
				mMediaPlayer.setDataSource(url);
			} else {
				if (audioRecFile == null)
					return;

				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(audioRecFile.getPath());
			}
			//准备监听器（准备完毕后自动播放）
			mMediaPlayer.setOnPreparedListener(mp -> {
				// Clearing the flag on a successful prepare lets a later, separate failure get its
				// own retry.
				retried = false;
				mp.start();
				if (null != listener)
					listener.onStart();
			});
			//播放完毕监听器
			mMediaPlayer.setOnCompletionListener(mp -> stopVoicePlaying(listener));

			mMediaPlayer.setOnErrorListener((mp, what, extra) -> {

				// An unknown error resets the player and retries the same source once. A second
				// unknown error in a row, like any other error, goes to the listener.
				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && !retried) {
					retried = true;
					mMediaPlayer.reset();
					playVoice(audioUrl, listener);
				} else {
					retried = false;
					if (null != listener)
						listener.onError();
				}

				return true;// 不会调用onCompletion
			});

			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// An IOException from setDataSource is only logged, and the listener receives no
			// callback.
			Log.e(TAG, "Play voice failed, url: " + audioUrl, e);
		}
	}

	public boolean isAudioPlaying() {
		if (mMediaPlayer == null)
			return false;

		return mMediaPlayer.isPlaying();
	}

	public int getCurrentPlayPosition() {
		if (mMediaPlayer == null)
			return 0;

		return mMediaPlayer.getCurrentPosition();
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
			Log.e(TAG, "Stop play voice failed", e);
		} finally {
			// Released even when stop() throws, since stop() is not valid in every player state.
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

	public void release() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
			} finally {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
}
