/*
 * Robolectric tests for MusicActivity, the playlist screen MusicListActivity and the shared
 * MusicPlayer. setUp clears MusicPlayer's static player, installs a User without a token and
 * grants storage permission. It also registers ShadowMediaPlayer lengths for tracks 1 to 3, under
 * both the network address and the downloaded file path, so playback prepares from either source.
 * Tests open tracks through MusicActivity.start, which keeps each opened track as a RetDataBean
 * row read back by kept(). They then press buttons, drag the seek bar and confirm dialogs, and
 * check texts, icons, player state and the kept rows. Main-looper time is advanced by hand, and
 * asynchronous answers and toasts are awaited.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Await.awaitToast;
import static com.telratra.culturemap.Screens.tap;
import static com.telratra.culturemap.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.culturemap.bean.RetDataBean;
import com.telratra.culturemap.culturemap.tools.DataUtil;
import com.telratra.culturemap.culturemap.tools.FileUtils;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.music.MusicActivity;
import com.telratra.culturemap.mvc.controller.music.MusicListActivity;
import com.telratra.culturemap.mvc.view.MusicPlayer;
import com.telratra.culturemap.mvc.view.MusicPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Issue 13: the music player and its playlist, started as MusicActivity.start(activity, type, id). */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

	/**
	 * Track lengths in seconds for ids 1, 2 and 3, indexed by id minus 1. Track 1 lasts 8 s and
	 * shows as 00:08.
	 */
	static final int[] SECONDS = {8, 6, 7};

	@Before
	public void setUp() throws Exception {
		// Clearing the private static player keeps an earlier test's playback state out of this
		// one.
		Field player = MusicPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		player.set(null, null);
		// A user with no token counts as signed out, which the like test relies on before it sets
		// one.
		User.setCurrentUser(new User());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// what the stand-in's tone files hold, over the network and once downloaded
		for (int id = 1; id <= 3; id++) {
			String url = "https://app.example/music/track-" + id + ".wav";
			// MediaInfo takes a duration in milliseconds and a preparation delay of 0, so track 3
			// gets 7 * 1000 = 7000.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SECONDS[id - 1] * 1000, 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
			// The same info under the local file path, so a kept download also prepares and plays.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getFile(url).getPath()), info);
		}
	}

	/** The player for a track, as MusicActivity.start opens it, once the stand-in has answered. */
	static MusicActivity open(String id) {
		// A throwaway caller receives the start request, and the intent it was sent is then used
		// to build MusicActivity.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MusicActivity.start(caller, "0", id);
		MusicActivity a = Robolectric.buildActivity(MusicActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		// Waits until the player view is VISIBLE (0), which happens only after the track's answer
		// has been shown.
		Await.until(() -> a.findViewById(R.id.music_playerView).getVisibility() == 0);
		return a;
	}

	/**
	 * Gives the resource id an ImageView's drawable was created from, for comparison with
	 * R.drawable constants.
	 */
	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** A drag of the seek bar to ms, as the bar reports it to the player view. */
	static void drag(Activity a, int ms) {
		// The listener methods are called directly, in the order a touch produces them, because
		// setProgress alone raises no start or stop tracking event. Idling then runs whatever the
		// view posted.
		MusicPlayerView view = a.findViewById(R.id.music_playerView);
		SeekBar bar = a.findViewById(R.id.bar_progress);
		view.onStartTrackingTouch(bar);
		bar.setProgress(ms);
		view.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		// Presses the positive button of the newest dialog. A NullPointerException here means no
		// dialog was shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void play(Duration d) {
		// Moves the main looper's clock by d and runs every task that falls due within it, such as
		// progress updates.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static List<RetDataBean> kept() {
		// Reads every kept track from the local store. The tests treat index 0 as the first track
		// opened.
		return DataUtil.findAll(RetDataBean.class);
	}

	@Test
	public void openTrackShowsItKeepsItAndReturnsItsId() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MusicActivity.start(caller, "0", "1");
		// The start is a start-for-result, which the result set on back below answers.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		MusicActivity a = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
		Await.until(() -> text(a, R.id.txt_music_title).equals("春江花月夜"));
		assertEquals("古典 民乐", text(a, R.id.txt_music_subtitle));
		assertEquals("00:00", text(a, R.id.txt_progress_time));
		// 00:08 is SECONDS[0] from the registered media info.
		assertEquals("00:08", text(a, R.id.txt_total_time));
		assertEquals("12", text(a, R.id.txt_love_text));
		assertEquals("下载", text(a, R.id.txt_download_text));
		assertEquals(R.drawable.music_love_unselected, icon(a, R.id.img_love));
		// While playing, the button shows the pause icon.
		assertEquals(R.drawable.music_pause, icon(a, R.id.img_play));
		assertTrue(MusicPlayer.getPlayer().isPlaying());
		ConvenientBanner<?> banner = a.findViewById(R.id.convenientBanner);
		// The banner's inner ViewPager holds the track's two images.
		assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		assertEquals(1, kept().size());
		assertEquals(1, kept().get(0).getMusicId());

		// Back returns RESULT_OK with the track's id to the caller.
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("id"));

		// opened again with no track named: the kept track is found again
		MusicActivity again = Robolectric.buildActivity(MusicActivity.class).setup().get();
		assertEquals("春江花月夜", text(again, R.id.txt_music_title));
	}

	@Test
	public void backBeforeTheTrackCameReturnsItsIdAndItsLateAnswerFindsTheScreenGone() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MusicActivity.start(caller, "0", "1");
		// Storage is denied first so the activity has to ask, and the answer is then delivered by
		// hand below.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MusicActivity> c = Robolectric.buildActivity(MusicActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
		MusicActivity a = c.get();
		// the storage question answered, then back at once, before the stand-in has answered: no track is current yet
		a.onRequestPermissionsResult(101, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("id"));
		// With no track current yet, autoPlay comes back false.
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("autoPlay", true));
		// The screen is destroyed before its pending answer arrives. That late answer must not
		// break opening track 2 next.
		c.pause().stop().destroy();
		// the answer for the screen left lands while the next track opens
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("茉莉花", text(open("2"), R.id.txt_music_title));
	}

	@Test
	public void playPauseSeekRewindFastForwardToTheEnd() {
		MusicActivity a = open("1");
		MusicPlayer player = MusicPlayer.getPlayer();
		assertTrue(player.isPlaying());
		// Two seconds of looper time move the progress text to 00:02.
		play(Duration.ofSeconds(2));
		assertEquals("00:02", text(a, R.id.txt_progress_time));

		click(a, R.id.img_play);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.music_play, icon(a, R.id.img_play));
		// While paused, time passes but the text stays at 00:02.
		play(Duration.ofSeconds(2));
		assertEquals("00:02", text(a, R.id.txt_progress_time));

		// a drag while paused moves the place and stays paused
		drag(a, 6000);
		assertFalse(player.isPlaying());
		assertEquals("00:06", text(a, R.id.txt_progress_time));

		click(a, R.id.img_play);
		assertTrue(player.isPlaying());
		assertEquals("00:06", text(a, R.id.txt_progress_time));
		// Rewinding 15 s from 6 s stops at 00:00.
		click(a, R.id.img_prev15);
		assertEquals("00:00", text(a, R.id.txt_progress_time));
		play(Duration.ofSeconds(1));
		// Forward 15 s from 1 s passes the 8 s end. The track completes and stops, showing 00:08
		// and the play icon.
		click(a, R.id.img_next15);
		// A short idle lets the completion callback run.
		play(Duration.ofMillis(100));
		assertFalse(player.isPlaying());
		assertEquals("00:08", text(a, R.id.txt_progress_time));
		assertEquals(R.drawable.music_play, icon(a, R.id.img_play));
	}

	@Test
	public void playTappedWhileTheFirstKeptTrackPlaysOnAfterTheCurrentWasDeletedKeepsIconAndPlayerAlike() {
		open("1");
		MusicActivity a = open("2");
		click(a, R.id.rightimageview_layout);
		Intent toList = shadowOf(a).getNextStartedActivityForResult().intent;
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, toList).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.music_listview)).getRefreshableView();
		// The pull-to-refresh header shifts positions by one, so position 2 is track 2, the one
		// playing. Deleting it makes the player fall back to track 1.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
		list.onBackPressed();
		// Hands the list's result back to the player screen, as the system would after the list
		// finishes.
		shadowOf(a).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// the first kept track plays while the panel shows the play icon
		MusicPlayer player = MusicPlayer.getPlayer();
		assertEquals("春江花月夜", text(a, R.id.txt_music_title));
		assertTrue(player.isPlaying());
		// Pausing and playing again must keep the icon and the player in step.
		click(a, R.id.img_play);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.music_play, icon(a, R.id.img_play));
		click(a, R.id.img_play);
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.music_pause, icon(a, R.id.img_play));
	}

	@Test
	public void seekBeforePlaybackStartsPlaysFromThere() {
		open("2");
		MusicActivity a = open("3");
		// a change of track stops the player
		click(a, R.id.img_prev);
		assertFalse(MusicPlayer.getPlayer().isPlaying());
		// Dragging to 4 s before playback starts plays from there, using the kept track's network
		// address.
		drag(a, 4000);
		assertTrue(MusicPlayer.getPlayer().isPlaying());
		assertEquals(DataSource.toDataSource(kept().get(0).getUrl()), shadowOf(MusicPlayer.getPlayer()).getDataSource());
		assertEquals("00:04", text(a, R.id.txt_progress_time));
		assertEquals(R.drawable.music_pause, icon(a, R.id.img_play));
	}

	@Test
	public void likeNeedsSignInThenLikesAndUnlikesTheKeptTrack() {
		open("2");
		// Opening the same track twice must still leave a single kept row for it.
		MusicActivity a = open("2");
		// Signed out, a like opens LoginActivity and the count stays at 30.
		click(a, R.id.line_love);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("30", text(a, R.id.txt_love_text));

		User user = new User();
		user.setToken("t");
		User.setCurrentUser(user);
		// Signed in, a like raises the count by one and stores the likes and isLike values on the
		// kept row.
		click(a, R.id.line_love);
		awaitToast("点赞成功");
		assertEquals("31", text(a, R.id.txt_love_text));
		assertEquals(R.drawable.music_love_selected, icon(a, R.id.img_love));
		// the track opened twice is kept once, with the new count
		assertEquals(1, kept().size());
		assertEquals("31", kept().get(0).getLikes());
		assertEquals(1, kept().get(0).getIsLike());

		click(a, R.id.line_love);
		awaitToast("已取消点赞");
		assertEquals("30", text(a, R.id.txt_love_text));
		assertEquals(R.drawable.music_love_unselected, icon(a, R.id.img_love));
		assertEquals(0, kept().get(0).getIsLike());
	}

	@Test
	public void documentShowsTheTrackText() {
		MusicActivity a = open("2");
		click(a, R.id.line_doc);
		assertEquals("江南民歌。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void downloadGoesFromNoneToRunningToDoneAndIsKept() throws InterruptedException {
		MusicActivity a = open("3");
		String url = kept().get(0).getUrl();
		// downState runs 0 for not downloaded, 1 for running and 2 for done, as the asserts here
		// and below show.
		a.findViewById(R.id.line_download).performClick();
		assertEquals("正在下载，请稍候", ShadowToast.getTextOfLatestToast());
		assertEquals("下载中", text(a, R.id.txt_download_text));
		assertEquals(1, kept().get(0).getDownState());
		// the progress listener shows the end before the download callback has saved the file
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time for up to 15 s, sleeping while it is idle so the
		// background download can post work. The loop stops as soon as the done text shows.
		long end = System.currentTimeMillis() + 15000;
		while (!text(a, R.id.txt_download_text).equals("已下载") && System.currentTimeMillis() < end) {
			if (main.isIdle()) {
				Thread.sleep(10);
			} else {
				main.runOneTask();
			}
		}
		// The download toast is still the latest, so the done text came from progress before the
		// success callback ran.
		assertEquals("正在下载，请稍候", ShadowToast.getTextOfLatestToast());
		awaitToast("下载成功");
		assertTrue(FileUtils.exists(url));
		assertEquals(2, kept().get(0).getDownState());

		// Reopening track 3 reads the kept downState 2. Another tap only reports that the file is
		// already there, and playback uses the local file.
		MusicActivity again = open("3");
		assertEquals("已下载", text(again, R.id.txt_download_text));
		click(again, R.id.line_download);
		assertEquals("该音频已下载", ShadowToast.getTextOfLatestToast());
		// the downloaded file is what plays
		assertEquals(DataSource.toDataSource(FileUtils.getFile(url).getPath()), shadowOf(MusicPlayer.getPlayer()).getDataSource());
		assertTrue(MusicPlayer.getPlayer().isPlaying());
	}

	@Test
	public void aFailedDownloadIsKeptAsNotDownloaded() {
		// a kept track whose file the stand-in no longer has
		RetDataBean gone = new RetDataBean();
		gone.setMusicId(9);
		gone.setTitle("旧曲");
		gone.setDuration("5");
		gone.setLikes("0");
		gone.setImages(Collections.singletonList("https://app.example/images/track-9-1.png"));
		gone.setUrl("https://app.example/music/track-9.wav");
		DataUtil.save(gone);
		MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
		a.findViewById(R.id.line_download).performClick();
		// The download is marked running at once and set back to 0 when it fails.
		assertEquals(1, kept().get(0).getDownState());
		awaitToast("下载失败");
		assertEquals("下载", text(a, R.id.txt_download_text));
		assertEquals(0, kept().get(0).getDownState());
	}

	@Test
	public void previousAndNextStopAtTheFirstAndLastTrack() {
		open("1");
		open("2");
		MusicActivity a = open("3");
		// At the last track, next only shows a toast and keeps the title.
		click(a, R.id.img_next);
		assertEquals("已经是最后一首。", ShadowToast.getTextOfLatestToast());
		assertEquals("高山流水", text(a, R.id.txt_music_title));
		click(a, R.id.img_prev);
		assertEquals("茉莉花", text(a, R.id.txt_music_title));
		click(a, R.id.img_prev);
		assertEquals("春江花月夜", text(a, R.id.txt_music_title));
		// The total time follows the current track, 8 s for track 1.
		assertEquals("00:08", text(a, R.id.txt_total_time));
		click(a, R.id.img_prev);
		assertEquals("已经是第一首。", ShadowToast.getTextOfLatestToast());
		assertEquals("春江花月夜", text(a, R.id.txt_music_title));
	}

	@Test
	public void playlistPicksDeletesOneWithItsFileAndDeletesAll() {
		open("1");
		open("2");
		MusicActivity a = open("3");
		// Track 3 is downloaded so that deleting it can be checked to remove its file as well.
		click(a, R.id.line_download);
		awaitToast("下载成功");
		String url = kept().get(2).getUrl();

		click(a, R.id.rightimageview_layout);
		Intent toList = shadowOf(a).getNextStartedActivityForResult().intent;
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, toList).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.music_listview)).getRefreshableView();
		// The row count minus header and footer views equals the three kept tracks.
		assertEquals(3, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// Position 3 is track 3, the current one, so deleting it also clears the application's
		// current music.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
		assertEquals(2, kept().size());
		assertFalse(FileUtils.exists(url));
		assertNull(CultureMapApplication.getInstance().getCurrentMusic());

		// Picking the first row finishes the list with that track as its result.
		rows.performItemClick(null, 1, 0);
		assertTrue(list.isFinishing());
		shadowOf(a).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("春江花月夜", text(a, R.id.txt_music_title));
		assertTrue(MusicPlayer.getPlayer().isPlaying());

		// A list opened on its own. Its right button deletes every kept track after confirmation,
		// shows the empty image, stops playback, and opens HomeActivity on back.
		MusicListActivity again = Robolectric.buildActivity(MusicListActivity.class).setup().get();
		click(again, R.id.rightimageview_layout);
		confirm();
		assertEquals("已删除2条音频", ShadowToast.getTextOfLatestToast());
		assertEquals(0, again.findViewById(R.id.img_no_audio).getVisibility());
		assertFalse(MusicPlayer.getPlayer().isPlaying());
		again.onBackPressed();
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
