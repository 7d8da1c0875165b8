/*
 * A single MediaPlayer subclass instance, created by the first getInstance, plays the current
 * track and reports to whichever PlayerCallback was set last. play(String) resets the player and
 * prepares it asynchronously, and onPrepared then reports the duration, applies any seek stored
 * while unprepared and starts. start posts a once-a-second task on the main looper that reports
 * the position while playing and stops itself on pause. The prepared, changingTrack, status and
 * seekProgress flags decide together whether play(true) resumes in place, whether seeks apply now
 * or wait, and whether progress is reported.
 */
package com.telratra.culturemap.mvc.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.culturemap.bean.RetDataBean;
import com.telratra.culturemap.culturemap.tools.FileUtils;

import java.io.IOException;

/**
 * 全应用唯一的音频播放器：已下载的音频播放本地文件，否则播放url；
 * 进度、时长和播放结束报告给 callback(最后设置者)。status：0 停止，1 暂停
 */
public class MusicPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static final String TAG = "MusicPlayer";
	/**
	 * Skip size in milliseconds for rewind and fastForward: 15 × 1000 = 15000.
	 */
	private static final int STEP = 15 * 1000;

	/**
	 * Created by the first getInstance call and then shared by every caller.
	 */
	private static MusicPlayer player;

	/**
	 * Public and single-valued: setting it replaces the previous listener, and every report checks
	 * it for null first.
	 */
	public PlayerCallback callback;
	/**
	 * Bound to the main looper, so progress reports run on the UI thread wherever play was called
	 * from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True only from onPrepared until the next play(String) or stop. seekTo and getPosition branch
	 * on it.
	 */
	private boolean prepared;
	/**
	 * While true, refreshProgress stays silent and play(true) will not resume. onPrepared clears
	 * it.
	 */
	private boolean changingTrack;
	private int status;
	/**
	 * Start position in milliseconds, stored while unprepared. onPrepared applies it only when it
	 * lies strictly between 0 and the duration.
	 */
	private int seekProgress;

	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// The task ends itself once playback pauses or stops. start reposts it, and start
			// clears any pending copy first, so only one chain ever runs.
			if (isPlaying()) {
				refreshProgress();
				handler.postDelayed(this, 1000);
			}
		}
	};

	private MusicPlayer() {
		// The player listens to itself, so preparation and completion always reach the overrides
		// below.
		setOnPreparedListener(this);
		setOnCompletionListener(this);
	}

	public static MusicPlayer getInstance() {
		if (player == null) {
			player = new MusicPlayer();
		}
		return player;
	}

	public static MusicPlayer getPlayer() {
		return getInstance();
	}

	/**
	 * 播放url的音频，已下载时播放本地文件；准备好后从 seekProgress 处开始
	 */
	public void play(String url, Context context) {
		// Stops the old track's progress ticks before the player is reset.
		handler.removeCallbacks(progressTask);
		prepared = false;
		status = 0;
		// reset returns MediaPlayer to the idle state that setDataSource requires. Without it, a
		// second play would throw IllegalStateException.
		reset();
		try {
			// A downloaded copy that FileUtils finds for the url is played from its local path.
			// Otherwise the url itself is used.
			setDataSource(FileUtils.exists(url) ? FileUtils.getFile(url).getPath() : url);
			// Asynchronous: playback starts later in onPrepared, so until then prepared stays
			// false and seeks are stored. Only IOException is caught, and it is logged while the
			// player stays unprepared.
			prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "play: " + url, e);
		}
	}

	/**
	 * 播放当前音频：resume 为 true 且暂停在同一首时从暂停处继续
	 */
	public void play(boolean resume) {
		// Resumes in place only when status is 1, the player is still prepared and no track change
		// is pending. Every other case restarts the current track from its url.
		if (resume && status == 1 && prepared && !changingTrack) {
			start();
			return;
		}
		RetDataBean bean = CultureMapApplication.getInstance().getCurrentMusic();
		// Nothing happens when there is no current track.
		if (bean != null) {
			play(bean.getUrl(), CultureMapApplication.getInstance());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		changingTrack = false;
		if (callback != null) {
			callback.onDurationChanged(getDuration());
		}
		// Example: a 30000 ms seek stored before preparing a 180000 ms track starts at 30000. A
		// stored value of 0, or one at or past the end, starts from the beginning.
		if (seekProgress > 0 && seekProgress < getDuration()) {
			// super skips the override, so no progress report is sent before start.
			super.seekTo(seekProgress);
		}
		start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends the tick chain and sets status to 0, so play(true) restarts rather than resuming.
		handler.removeCallbacks(progressTask);
		status = 0;
		if (callback != null) {
			// Reports the full duration first so a progress bar ends full before the completion
			// callback.
			callback.onProgressUpdate(getDuration());
			callback.onPlaybackComplete();
		}
	}

	@Override
	public void start() {
		super.start();
		// Clearing before posting keeps a single tick chain even if start is called while already
		// playing.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	/**
	 * 停止并回到开头
	 */
	@Override
	public void stop() {
		super.stop();
		handler.removeCallbacks(progressTask);
		// After MediaPlayer.stop the player must be prepared again, so prepared is cleared and
		// play(true) takes the restart path.
		prepared = false;
		status = 0;
		if (callback != null) {
			callback.onProgressUpdate(0);
		}
	}

	/**
	 * 未准备好时记下位置，开始播放时从那里开始
	 */
	@Override
	public void seekTo(int msec) {
		// While unprepared, the target is stored for onPrepared and nothing is reported.
		if (!prepared) {
			seekProgress = msec;
			return;
		}
		super.seekTo(msec);
		if (callback != null) {
			callback.onProgressUpdate(msec);
		}
	}

	/**
	 * 后退15秒
	 */
	public void rewind() {
		// Example: at 10000 ms it goes to max(-5000, 0) = 0, and at 40000 ms it goes to 25000.
		seekTo(Math.max(getPosition() - STEP, 0));
	}

	/**
	 * 快进15秒
	 */
	public void fastForward() {
		// When prepared, the result is clamped at the duration: 190000 + 15000 on a 200000 ms
		// track gives 200000. When unprepared, the stored seek grows unclamped, for example from
		// 10000 to 25000, and onPrepared drops it if it reaches the end.
		seekTo(prepared ? Math.min(getPosition() + STEP, getDuration()) : getPosition() + STEP);
	}

	private int getPosition() {
		// While unprepared, the stored seek stands in for the position, so repeated skips before
		// preparing add up.
		return prepared ? getCurrentPosition() : seekProgress;
	}

	/**
	 * 换曲：新的一首从头播放，开始前不再报告旧的进度
	 */
	public void setChangingTrack(boolean changingTrack) {
		this.changingTrack = changingTrack;
		if (changingTrack) {
			// Dropping the stored seek makes the new track start at 0.
			seekProgress = 0;
		}
	}

	public void setStatus(int status) {
		// Nothing in this class sets 1, and play(true) resumes only after a caller has set it.
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setSeekProgress(int seekProgress) {
		this.seekProgress = seekProgress;
	}

	/**
	 * 把当前进度报告给 callback
	 */
	public void refreshProgress() {
		if (callback != null && !changingTrack) {
			// Reports the position in milliseconds, and only when a callback is set and no track
			// change is pending.
			callback.onProgressUpdate(getCurrentPosition());
		}
	}

	public interface PlayerCallback {
		void onDurationChanged(int duration);

		void onProgressUpdate(int progress);

		void onPlaybackComplete();
	}

	/**
	 * 播放界面显示的内容
	 */
	public static class PlayerInfo {
		private String musicId;
		private String title;
		private String subtitle;
		private String progressTime;
		private int progress;
		private String totalTime;
		private int duration;
		private int loveState;
		private int downState;
		private String url;
		private String docUrl;
		private String likeCount;
		private int playStatus;

		public String getMusicId() {
			return musicId;
		}

		public void setMusicId(String musicId) {
			this.musicId = musicId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public String getProgressTime() {
			return progressTime;
		}

		public void setProgressTime(String progressTime) {
			this.progressTime = progressTime;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public String getTotalTime() {
			return totalTime;
		}

		public void setTotalTime(String totalTime) {
			this.totalTime = totalTime;
		}

		/**
		 * 秒
		 */
		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getLoveState() {
			return loveState;
		}

		public void setLoveState(int loveState) {
			this.loveState = loveState;
		}

		/**
		 * 0 未下载，1 下载中，2 已下载
		 */
		public int getDownState() {
			return downState;
		}

		public void setDownState(int downState) {
			this.downState = downState;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * 文稿内容
		 */
		public String getDocUrl() {
			return docUrl;
		}

		public void setDocUrl(String docUrl) {
			this.docUrl = docUrl;
		}

		public String getLikeCount() {
			return likeCount;
		}

		public void setLikeCount(String likeCount) {
			this.likeCount = likeCount;
		}

		/**
		 * 0 停止或暂停，1 播放；设为1时 setPlayerInfo 即开始播放
		 */
		public int getPlayStatus() {
			return playStatus;
		}

		public void setPlayStatus(int playStatus) {
			this.playStatus = playStatus;
		}
	}
}
