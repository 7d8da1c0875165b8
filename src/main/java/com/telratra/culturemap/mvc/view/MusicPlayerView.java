/*
 * Compound player panel that inflates player_content and turns taps on its download, document,
 * love, skip and play controls into calls on the shared MusicPlayer and on a host-supplied
 * PlayerActionListener. setPlayerInfo must run before the download, love, track-skip or play
 * controls are used, since their handlers read the stored PlayerInfo, whose codes drive the icons:
 * download 0 none, 1 running, 2 done; play 0 paused, 1 playing. The view registers itself as the
 * player's callback, so duration, progress and completion reports update the seek bar, time text
 * and play icon; bindPlayer reclaims that callback after another object has taken it. Downloads
 * keep their state on both the PlayerInfo and the current RetDataBean.
 */
package com.telratra.culturemap.mvc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.culturemap.bean.RetDataBean;
import com.telratra.culturemap.culturemap.tools.DataUtil;
import com.telratra.culturemap.culturemap.tools.FileUtils;
import com.telratra.culturemap.culturemap.tools.NetworkUtils;
import com.telratra.culturemap.http.ApiClient;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.DisplayUtil;

import java.io.File;

import okhttp3.Response;

public class MusicPlayerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MusicPlayer.PlayerCallback {
    private static final String TAG = "MusicPlayerView";
    /**
     * Host callbacks for document, love, previous and next; each use checks for null, so the view
     * works without a host.
     */
    public PlayerActionListener listener;
    private Context context;
    private MusicPlayer.PlayerInfo playerInfo;
    private TextView titleText, subtitleText, progressTimeText, totalTimeText, downloadText, loveText;
    private AppCompatSeekBar progressBar;
    private ImageView downloadIcon, loveIcon, prev15Icon, prevIcon, playIcon, nextIcon, next15Icon;
    private LinearLayout downloadLine, docLine, loveLine;
    /**
     * The one shared player instance; other screens can replace its callback, see bindPlayer.
     */
    private MusicPlayer player = MusicPlayer.getInstance();

    public MusicPlayerView(Context context) {
        super(context);
        init(context);
    }

    public MusicPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void findViews() {
        titleText = findViewById(R.id.txt_music_title);
        subtitleText = findViewById(R.id.txt_music_subtitle);
        progressBar = findViewById(R.id.bar_progress);
        progressTimeText = findViewById(R.id.txt_progress_time);
        totalTimeText = findViewById(R.id.txt_total_time);
        downloadIcon = findViewById(R.id.img_download);
        downloadLine = findViewById(R.id.line_download);
        downloadText = findViewById(R.id.txt_download_text);
        docLine = findViewById(R.id.line_doc);
        loveIcon = findViewById(R.id.img_love);
        loveLine = findViewById(R.id.line_love);
        loveText = findViewById(R.id.txt_love_text);
        prev15Icon = findViewById(R.id.img_prev15);
        prevIcon = findViewById(R.id.img_prev);
        playIcon = findViewById(R.id.img_play);
        nextIcon = findViewById(R.id.img_next);
        next15Icon = findViewById(R.id.img_next15);
    }

    /**
     * Prepares for a track change after prev or next has been reported to the host. A playing
     * track is stopped and the icon reset, except when only one track is stored, where it keeps
     * playing and the changing-track flag is not set; in every other case the player is flagged as
     * changing track.
     */
    private void resetPlayback() {
        if (player.isPlaying()) {
            if (DataUtil.findAll(RetDataBean.class).size() == 1) {
                return;
            }

            player.stop();
            playIcon.setImageResource(R.drawable.music_play);
            playerInfo.setPlayStatus(0);
        }
        player.setChangingTrack(true);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.player_content, this);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        progressBar.setOnSeekBarChangeListener(this);
        downloadLine.setOnClickListener(this);
        docLine.setOnClickListener(this);
        loveLine.setOnClickListener(this);
        prev15Icon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        next15Icon.setOnClickListener(this);

        // Makes this view the receiver of the shared player's duration, progress and completion
        // reports from construction on.
        player.callback = this;
    }

    private void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新下载状态显示
     */
    public ApiClient.ProgressListener downloadListener = new ApiClient.ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            // Returns early while the download views are not yet bound.
            if (downloadIcon == null || downloadText == null) return;
            // The update is posted to the icon so the widgets change on the UI thread whichever
            // thread reports progress.
            downloadIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        // A finished report with a content length of -1 (unknown length) keeps the
                        // running look; only a known length shows complete.
                        if (contentLength != -1) {
                            Log.d(TAG, "run: download_finish");
                            downloadIcon.setImageResource(R.drawable.download_finish);
                            downloadText.setText(context.getString(R.string.txt_download_complete));
                        } else {
                            downloadIcon.setImageResource(R.drawable.download_orange);
                            downloadText.setText(context.getString(R.string.txt_download_now));
                        }
                    } else {
                        downloadIcon.setImageResource(R.drawable.download_orange);
                        downloadText.setText(context.getString(R.string.txt_download_now));
                    }
                }
            });
        }
    };

    /**
     * Marks the current track as downloading (state 1) in memory and in the database before the
     * request; failure puts both back to 0, a saved file moves both to 2.
     */
    private void startDownload() {
        final RetDataBean retDataBean = CultureMapApplication.getInstance().getCurrentMusic();
        retDataBean.setDownState(1);
        playerInfo.setDownState(1);
        DataUtil.update(retDataBean);
        ApiClient.getInstance().download(playerInfo.getUrl(), new ApiClient.DownloadCallback() {
            @Override
            public void onFailed(String data) {
                showToast(context.getString(R.string.txt_download_fail));
                downloadIcon.setImageResource(R.drawable.download_gray);
                downloadText.setText(context.getString(R.string.txt_download));
                playerInfo.setDownState(0);
                retDataBean.setDownState(0);
                DataUtil.update(retDataBean);
                Log.d(TAG, "onFailed: body = " + data);
            }

            @Override
            public void onSuccess(Response response) {
                // The file is saved under the last path segment of the url, e.g.
                // .../audio/track.mp3 becomes track.mp3; a false result is handled like a failed
                // request.
                if (FileUtils.saveFile(response, new File(playerInfo.getUrl()).getName())) {
                    showToast(context.getString(R.string.txt_download_success));
                    downloadIcon.setImageResource(R.drawable.download_finish);
                    downloadText.setText(context.getString(R.string.txt_download_complete));
                    retDataBean.setDownState(2);
                    playerInfo.setDownState(2);
                    DataUtil.update(retDataBean);
                } else {
                    showToast(context.getString(R.string.txt_download_fail));
                    downloadIcon.setImageResource(R.drawable.download_gray);
                    downloadText.setText(context.getString(R.string.txt_download));
                    playerInfo.setDownState(0);
                    retDataBean.setDownState(0);
                    DataUtil.update(retDataBean);
                }
            }
        }, downloadListener);
    }

    @Override
    public void onDurationChanged(int duration) {
        // The player's reported duration replaces the seek bar maximum that setPlayerInfo derived
        // from the info's seconds.
        progressBar.setMax(duration);
    }

    @Override
    public void onProgressUpdate(final int progress) {
        // Posted to the text view so the bar and elapsed time change together on the UI thread
        // whichever thread reports progress.
        progressTimeText.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressTimeText.setText(DisplayUtil.formatTime(progress));
            }
        });
    }

    @Override
    public void onPlaybackComplete() {
        playerInfo.setPlayStatus(0);
        playIcon.setImageResource(R.drawable.music_play);
    }

    public int getMusicId() {
        // The stored id is a string; Integer.valueOf throws NumberFormatException if it is not
        // numeric.
        return Integer.valueOf(playerInfo.getMusicId());
    }

    public void bindPlayer() {
        // Takes the shared player's callback back after another object, such as MusicListActivity,
        // has replaced it.
        player.callback = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_download:
                // Only state 0 starts a download; while one runs (1) a tap just repeats the
                // hold-on toast, and when done (2) it shows the downloaded tip.
                if (playerInfo.getDownState() == 0) {
                    showToast(context.getString(R.string.txt_hold_on_download));
                    downloadIcon.setImageResource(R.drawable.download_orange);
                    downloadText.setText(context.getString(R.string.txt_download_now));
                    startDownload();
                } else if (playerInfo.getDownState() == 2) {
                    downloadIcon.setImageResource(R.drawable.download_finish);
                    downloadText.setText(context.getString(R.string.txt_download_complete));
                    showToast(context.getString(R.string.txt_download_tip));
                } else if (playerInfo.getDownState() == 1) {
                    showToast(context.getString(R.string.txt_hold_on_download));
                    downloadText.setText(context.getString(R.string.txt_download_now));
                }
                break;

            case R.id.line_doc:
                if (listener != null) {
                    listener.onDocClick(playerInfo.getDocUrl());
                }
                break;

            case R.id.line_love:
                if (listener != null) {
                    // The host gets the love state from before the toggle, so isLike true means
                    // the track was loved when tapped; the icon flips locally only for a logged-in
                    // user.
                    listener.onLoveClick(playerInfo.getMusicId(), playerInfo.getLoveState() == 1);
                    // 更新显示
                    if (User.isLogin()) {
                        if (playerInfo.getLoveState() == 0) {
                            playerInfo.setLoveState(1);
                            loveIcon.setImageResource(R.drawable.music_love_selected);
                        } else {
                            playerInfo.setLoveState(0);
                            loveIcon.setImageResource(R.drawable.music_love_unselected);
                        }
                    }
                }
                break;

            case R.id.img_prev15:
                player.rewind();
                Log.d(TAG, "onClick: 后退15s");
                break;

            case R.id.img_prev:
                if (listener != null) {
                    // The host receives the current id as an int; resetPlayback then stops or
                    // keeps the current track.
                    listener.onPrevClick(Integer.parseInt(playerInfo.getMusicId()));
                }
                resetPlayback();
                break;

            case R.id.img_play:
                switch (playerInfo.getPlayStatus()) {
                    case 0: // 暂停状态
                        // Icon and status are set to playing up front; the branches below revert
                        // them when the player is already playing (the tap then pauses it) or when
                        // there is no network.
                        playIcon.setImageResource(R.drawable.music_pause);
                        playerInfo.setPlayStatus(1);

                        if (player.isPlaying()) { // 正在播放
                            playIcon.setImageResource(R.drawable.music_play);
                            playerInfo.setPlayStatus(0);
                            player.pause();
                            player.setStatus(1);
                            return;
                        }

                        // At position 0 or at the end (progress equal to max) the track is opened
                        // from its url; anywhere in between, playback resumes with start().
                        if (progressBar.getProgress() == 0 || progressBar.getProgress() == progressBar.getMax()) {
                            // Both branches play the same url; the check only lets a url with an
                            // existing file play without a network test.
                            if (FileUtils.exists(playerInfo.getUrl())) {
                                player.play(playerInfo.getUrl(), context);
                            } else {
                                // 先判断是否有网络
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    player.play(playerInfo.getUrl(), context);
                                } else {
                                    // 无网络
                                    playIcon.setImageResource(R.drawable.music_play);
                                    playerInfo.setPlayStatus(0);
                                    showToast(context.getString(R.string.txt_no_network));
                                }
                            }
                        } else {
                            player.start();
                        }
                        break;

                    case 1: // 播放状态
                        playIcon.setImageResource(R.drawable.music_play);
                        playerInfo.setPlayStatus(0);
                        if (player.isPlaying()) {
                            player.pause();
                            // Player status 1 marks a pause, which onStopTrackingTouch uses to
                            // seek without restarting.
                            player.setStatus(1);
                        }
                        break;
                }
                break;

            case R.id.img_next:
                if (listener != null) {
                    listener.onNextClick(Integer.parseInt(playerInfo.getMusicId()));
                }
                resetPlayback();
                break;

            case R.id.img_next15:
                player.fastForward();
                Log.d(TAG, "onClick: 快进15s");
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged: progress = " + progress + " fromUser = " + fromUser);
        // Every change is forwarded, including the ones onProgressUpdate makes through
        // setProgress, not just user drags.
        player.setSeekProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch: ");
        // With player status 0 the max is rebuilt from the info's duration in seconds, e.g. 180
        // gives 180000, so the drag position is in milliseconds.
        if (player.getStatus() == 0) {
            // 设置最大值
            seekBar.setMax(playerInfo.getDuration() * 1000);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch: ");
        int progress = seekBar.getProgress();
        // While playing, the drop point becomes a seek; otherwise it is stored with
        // setSeekProgress, then status 0 seeks and starts playback with the pause icon shown, and
        // status 1 (paused) only seeks.
        if (player.isPlaying()) {
            // 设置播放进度
            player.seekTo(progress);
        } else {
            // 未播放
            player.setSeekProgress(progress);
            int status = player.getStatus();
            if (status == 0) {
                player.seekTo(progress);
                player.play(playerInfo.getUrl(), context);
                playIcon.setImageResource(R.drawable.music_pause);
                playerInfo.setPlayStatus(1);
            } else if (status == 1) {
                player.seekTo(progress);
            }
        }
    }

    public void setLikeCount(int count) {
        // The count is stored as text and the label update is posted, so this also works when
        // called off the UI thread.
        playerInfo.setLikeCount(String.valueOf(count));
        loveText.post(new Runnable() {
            @Override
            public void run() {
                loveText.setText(playerInfo.getLikeCount());
            }
        });
    }

    /**
     * Copies every field of info onto the widgets; the seek bar max is duration seconds times
     * 1000, so progress is in milliseconds. The play icon follows the real player when it is
     * playing; otherwise play status 1 starts playback of info's url right away.
     */
    public void setPlayerInfo(MusicPlayer.PlayerInfo info) {
        this.playerInfo = info;

        // 更新显示
        // 标题
        titleText.setText(info.getTitle());
        // 子标题
        subtitleText.setText(info.getSubtitle());
        // 总进度
        progressBar.setMax(info.getDuration() * 1000);
        // 播放进度
        progressBar.setProgress(info.getProgress());
        // 播放时间
        progressTimeText.setText(info.getProgressTime());
        // 播放总时长
        totalTimeText.setText(info.getTotalTime());

        // 点赞次数
        loveText.setText(info.getLikeCount());

        // 下载状态
        switch (info.getDownState()) {
            case 0:
                downloadIcon.setImageResource(R.drawable.download_gray);
                downloadText.setText(context.getString(R.string.txt_download));
                break;

            case 2:
                downloadIcon.setImageResource(R.drawable.download_finish);
                downloadText.setText(context.getString(R.string.txt_download_complete));
                break;

            case 1:
                downloadIcon.setImageResource(R.drawable.download_orange);
                downloadText.setText(context.getString(R.string.txt_download_now));
                break;
        }

        // 点赞状态
        switch (info.getLoveState()) {
            case 0:
                loveIcon.setImageResource(R.drawable.music_love_unselected);
                break;

            case 1:
                loveIcon.setImageResource(R.drawable.music_love_selected);
                break;
        }

        // 播放状态
        if (player.isPlaying()) {
            player.refreshProgress();
            playIcon.setImageResource(R.drawable.music_pause);
        } else {

            switch (info.getPlayStatus()) {
                case 0:
                    playIcon.setImageResource(R.drawable.music_play);
                    break;

                case 1:
                    playIcon.setImageResource(R.drawable.music_pause);
                    player.play(info.getUrl(), context);
                    break;
            }
        }
    }

    public void setTitleTopMargin(int pixel) {
        // Requires the seek bar's parent to be a RelativeLayout placed directly in a LinearLayout,
        // since its params are cast to LinearLayout.LayoutParams.
        final RelativeLayout relativeLayout = (RelativeLayout) progressBar.getParent();
        LayoutParams params = (LayoutParams) relativeLayout.getLayoutParams();
        params.topMargin = pixel;
        relativeLayout.setLayoutParams(params);
    }

    /**
     * Implemented by the host; prev and next receive the current music id parsed to int, love
     * receives the string id and whether it was loved before the tap.
     */
    public interface PlayerActionListener {
        void onDocClick(String documentUrl);

        void onNextClick(int playingId);

        void onPrevClick(int playingId);

        void onLoveClick(String musicId, boolean isLike);
    }
}
