/*
 * Music player screen. It shows a square image banner for the current audio item, fills
 * MusicPlayerView with its title, times, like and download state, and acts on that view's like,
 * previous, next and document clicks. Items come from the server by the type and id in the start
 * intent. When neither is given, they come from the shared current music or the first row stored
 * through DataUtil. Each item shown becomes the application's current music, and saveData keeps
 * the local table in step so previous and next can walk it by musicId. Leaving through back
 * returns the shown id, and whether it is still playing, to the caller.
 */
package com.telratra.culturemap.mvc.controller.music;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import banner.PageHolder;
import banner.PageHolderCreator;

import response.MusicResponse;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.culturemap.bean.RetDataBean;
import com.telratra.culturemap.culturemap.dialog.DocumentDialog;
import com.telratra.culturemap.culturemap.tools.DataUtil;
import com.telratra.culturemap.culturemap.tools.FileUtils;
import com.telratra.culturemap.culturemap.tools.JsonUtil;
import com.telratra.culturemap.culturemap.tools.ScreenUtil;
import com.telratra.culturemap.http.ApiClient;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.BaseActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.view.MusicPlayer;
import com.telratra.culturemap.mvc.view.MusicPlayerView;
import com.telratra.culturemap.util.ApiConstants;
import com.telratra.culturemap.util.DisplayUtil;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MusicActivity extends BaseActivity implements MusicPlayerView.PlayerActionListener {

    /**
     * When both extras are empty, the screen opens on whatever is playing or stored; see
     * loadAudio.
     */
    private static final String EXTRA_AUDIO_TYPE = "audio_type";
    private static final String EXTRA_AUDIO_ID = "audio_id";
    /**
     * Read from the list screen's result to decide whether the chosen item starts as playing.
     */
    public static final String EXTRA_HAS_ITEM_CLICK = "has_item_click";
    /**
     * The caller's onActivityResult gets this code along with the intent built in prepareResult.
     */
    public static final int REQUEST_CODE_MUSIC = 710;

    private Context context;
    private ConvenientBanner banner;
    private MusicPlayerView playerView;
    private String audioId;
    /**
     * Becomes the play status in setPlayerInfo: true gives 1, false gives 0.
     */
    private boolean hasItemClick;//item是否已经点击播放过

    public static void start(Activity activity, String audioType, String audioId) {
        Intent intent = new Intent(activity, MusicActivity.class);
        intent.putExtra(EXTRA_AUDIO_TYPE, audioType);
        intent.putExtra(EXTRA_AUDIO_ID, audioId);
        activity.startActivityForResult(intent, REQUEST_CODE_MUSIC);
    }

    public RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /**
     * 点赞音频作品
     */
    private void likeMusic(String id){
        // On success, the server's new like count replaces both the view's count and the stored
        // bean's, and isLike is set to 1. If retData is absent, the exception is caught, but the
        // success toast still shows.
        Map<String,String> params = new HashMap<>();
        params.put("type","0");//音频
        params.put("ct","1");//like
        params.put("id",id);
        ApiClient.getInstance().post(ApiConstants.LIKE_URL, params, new ApiClient.HttpCallback() {
            @Override
            public void onError(JSONObject error) {
                showError(error.optString("error_result"));
            }

            @Override
            public void onSuccess(JSONObject response) {
                try{
                    JSONObject object = response.optJSONObject("retData");
                    int likes = object.optInt("likes");
                    playerView.setLikeCount(likes);
                    RetDataBean bean = CultureMapApplication.getInstance().getCurrentMusic();
                    if(bean != null){
                        bean.setLikes(String.valueOf(likes));
                        bean.setIsLike(1);
                        DataUtil.save(bean);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                showToast(getString(R.string.txt_join_like_success));
            }
        });
    }

    /**
     * 取消点赞音频作品
     */
    private void cancelLike(String id){
        // Mirrors likeMusic but sends no type field; on success isLike is stored as 0.
        Map<String,String> params = new HashMap<>();
        params.put("ct","1");//like
        params.put("id",id);
        ApiClient.getInstance().delete(ApiConstants.CANCEL_LIKE_URL, params, new ApiClient.HttpCallback() {
            @Override
            public void onError(JSONObject error) {
                showError(error.optString("error_result"));
            }

            @Override
            public void onSuccess(JSONObject response) {
                //更新点赞数据
                try{
                    JSONObject object = response.optJSONObject("retData");
                    int likes = object.optInt("likes");
                    playerView.setLikeCount(likes);
                    RetDataBean bean = CultureMapApplication.getInstance().getCurrentMusic();
                    if(bean != null){
                        bean.setLikes(String.valueOf(likes));
                        bean.setIsLike(0);
                        DataUtil.save(bean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                showToast(getString(R.string.txt_cancel_like_success));
            }
        });
    }

    /**
     * The network is skipped only when both extras are empty. In that case a playing player keeps
     * the current music; otherwise the first stored item is shown as not playing. If either extra
     * is present, playback stops and the item is fetched. A non-zero response code shows a toast
     * and leaves through the superclass's onBackPressed, which skips prepareResult, so no result
     * is set.
     */
    private void loadAudio() {
        Intent intent = getIntent();
        String audioType = intent.getStringExtra(EXTRA_AUDIO_TYPE);
        String audioId = intent.getStringExtra(EXTRA_AUDIO_ID);
        if (TextUtils.isEmpty(audioType) && TextUtils.isEmpty(audioId)) {
            MediaPlayer player = MusicPlayer.getPlayer();
            if(player.isPlaying()){
                hasItemClick = true;
                RetDataBean dataBean = CultureMapApplication.getInstance().getCurrentMusic();
                if(dataBean != null){
                    initBanner(dataBean);
                    setPlayerInfo(dataBean);
                }
            }else{
                hasItemClick = false;
                List<RetDataBean> retDataBeans = DataUtil.findAll(RetDataBean.class);
                // An empty table leaves the player view as the layout set it.
                if (retDataBeans.size() <= 0)
                    return;
                /**
                 * 必须保证集合是非空的。
                 */
                initBanner(retDataBeans.get(0));
                setPlayerInfo(retDataBeans.get(0));
            }
            return;
        }
        MediaPlayer player = MusicPlayer.getPlayer();
        if(player.isPlaying()){
            player.stop();
        }
        hasItemClick = true;
        this.audioId = audioId;
        Map<String, String> params = new HashMap<>();
        params.put("type", audioType);
        params.put("id", audioId);
        ApiClient.getInstance().get(ApiConstants.AUDIO_INFO_URL, params, new ApiClient.HttpCallback() {
            @Override
            public void onError(JSONObject error) {
                showError(error.optString("error_result"));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The screen may have been left before the answer came: its views are gone.
                if (playerView == null) return;
                String result = response.toString();
                MusicResponse musicResponse = JsonUtil.fromJson(result, MusicResponse.class);
                if (musicResponse.getCode() != 0) {
                    Toast.makeText(context, "服务器没有找到该音频资料", Toast.LENGTH_SHORT).show();
                    MusicActivity.super.onBackPressed();
                    return;
                }
                // Must run before setPlayerInfo: it copies id into musicId, which the player
                // reads as the audio id.
                saveData(musicResponse);
                initBanner(musicResponse.getData());
                setPlayerInfo(musicResponse.getData());
                Log.d(TAG, "onResponse: result = " + result);
            }
        });
    }

    private void loadData() {
        loadAudio();
    }

    /**
     * autoPlay is true only when audioId names the current music and playback is running. Example:
     * audioId "12", current musicId 12 and the player playing give true; an empty audioId gives
     * false at once.
     */
    private void prepareResult() {
        Intent data = new Intent();
        data.putExtra("id", audioId);
        boolean isPlayingNow;
        if(TextUtils.isEmpty(audioId) || CultureMapApplication.getInstance().getCurrentMusic() == null){
            isPlayingNow = false;
        }else{
            isPlayingNow = CultureMapApplication.getInstance().getCurrentMusic().getMusicId() == Integer.valueOf(audioId) && MusicPlayer.getPlayer().isPlaying();
        }
        data.putExtra("autoPlay", isPlayingNow);
        setResult(RESULT_OK, data);
    }

    /**
     * Expects a non-null image list. The banner is sized w by w from the screen width, so it stays
     * square. With a single image, manual paging and looping are off and no indicator is set; with
     * two or more images, all three are on.
     */
    private void initBanner(RetDataBean bean) {
        List<String> urlList = bean.getImages();
        int w = ScreenUtil.getScreenWidth(this);
        banner.setLayoutParams(createLayoutParams(w, w));

        banner.p(new PageHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createHolder() {
                return new BannerViewHolder();
            }
        }, urlList);
        banner.q(true);
        banner.r(5 * 1000);
        banner.setManualPageable(urlList.size() > 1);
        banner.setCanLoop(urlList.size() > 1);
        if (urlList.size() > 1)
            banner.m(new int[]{R.drawable.gray_circle, R.drawable.white_circle});
        Log.d(TAG, "initBanner: size = " + urlList.size());
    }

    /**
     * The left button first resumes playback if it is paused, then goes back. The right button
     * opens the list screen with request code 101, the same number the permission request uses.
     * The two come back through different callbacks, so they do not clash.
     */
    private void initTitleView() {
        final CustomTitileView customTitileView = findViewById(R.id.custom_title_view);
        customTitileView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //要判断当前音频是否在播放
                MusicPlayer player = MusicPlayer.getPlayer();
                if(!player.isPlaying()){
                    player.play(true);
                }
                MusicActivity.this.onBackPressed();
            }
        });
        customTitileView.setRightButtonImage(context, R.drawable.list_icon, 45, false);
        customTitileView.showRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MusicActivity.this, MusicListActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    /**
     * Also makes bean the application's current music. Duration is whole seconds as text: for
     * "185", the total time is formatted from 185000 ms and the duration is 185. The download
     * state is 2 when a file exists at the bean's url and 0 otherwise. Any non-zero isLike shows
     * as liked.
     */
    private void setPlayerInfo(RetDataBean bean) {
        playerView.setVisibility(View.VISIBLE);

        CultureMapApplication.getInstance().setCurrentMusic(bean);
        MusicPlayer.PlayerInfo info = new MusicPlayer.PlayerInfo();
        info.setTitle(bean.getTitle());
        info.setSubtitle(bean.getTags());
        info.setProgressTime("00:00");
        info.setProgress(0);
        info.setMusicId(bean.getMusicId() + "");
        info.setTotalTime(DisplayUtil.formatTime(Integer.valueOf(bean.getDuration()) * 1000));
        info.setDuration(Integer.parseInt(bean.getDuration()));
        info.setLoveState(bean.getIsLike() == 0 ? 0 : 1);
        info.setDownState(FileUtils.exists(bean.getUrl()) ? 2 : 0);//首先获取是否有下载
        info.setUrl(bean.getUrl());
        info.setPlayStatus(hasItemClick ? 1 : 0);
        info.setDocUrl(bean.getContent());
        info.setLikeCount(bean.getLikes());
        playerView.setPlayerInfo(info);
    }

    /**
     * Needs a response whose data is set. A stored row with the same musicId only has its isLike
     * refreshed and saved, so its other fields keep their old values; with no such row, the new
     * bean is saved.
     */
    private void saveData(MusicResponse musicResponse) {
        RetDataBean dataBean = musicResponse.getData();
        dataBean.setMusicId(dataBean.getId());
        CultureMapApplication.getInstance().setCurrentMusic(dataBean);
        List<RetDataBean> retDataBeans = DataUtil.findAll(RetDataBean.class);
        for (RetDataBean bean : retDataBeans) {
            if (bean.getMusicId() == dataBean.getMusicId()) {
                Log.d(TAG, "saveData: 数据RetDataBean已经存在数据库中");
                //更新isLike的状态
                bean.setIsLike(dataBean.getIsLike());
                DataUtil.save(bean);
                return;
            }
        }
        DataUtil.save(dataBean);
    }

    /**
     * The layout listener removes itself on its first call, so the offset is worked out once, from
     * real heights. offset is the banner height (the screen width) plus the player height, 45dp
     * and the status bar, minus the screen height. Example: 1080 + 900 + 135 + 72 - 2160 = 27,
     * which is positive, so the system bars hide. With a height of 2340 it is -153, and the title
     * margin becomes 76.
     */
    @Override
    public void initView() {
        context = this;
        setContentView(R.layout.activity_music);
        banner = findViewById(R.id.convenientBanner);
        playerView = findViewById(R.id.music_playerView);
        playerView.listener = this;
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screenWidth = ScreenUtil.getScreenWidth(MusicActivity.this);
                int screenHeight = ScreenUtil.getScreenHeight(MusicActivity.this);
                int offset = screenWidth + playerView.getHeight() + Util.convertDipToPx(MusicActivity.this, 45) + DisplayUtil.getStatusBarHeight(MusicActivity.this) - screenHeight;
                if(offset > 0){
                    hideSystemUi();
                }else{
                    offset = (int) (Math.abs(offset) * 0.5);
                    playerView.setTitleTopMargin(offset);
                }
                Log.d(TAG, "onGlobalLayout: offset = " + offset);
            }
        });
        initTitleView();

        // Loading starts here when write access is already granted; otherwise it starts from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else
            loadData();

    }

    /**
     * Handles only the list screen's result. With no bean in the result, the first stored item is
     * shown and played, or the content is hidden when the table is empty. A bean with a different
     * musicId replaces the current one. The same musicId is left alone while it plays and is
     * redrawn when paused.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            RetDataBean bean = (RetDataBean) data.getSerializableExtra("retDataBean");
            playerView.bindPlayer();
            ApiClient.getInstance().removeListener(playerView.downloadListener);
            if (bean == null) {
                List<RetDataBean> retDataBeans = DataUtil.findAll(RetDataBean.class);
                if (retDataBeans.size() <= 0) {
                    findViewById(R.id.relative_music_content).setVisibility(View.GONE);
                    return;
                }
                MediaPlayer player = MusicPlayer.getPlayer();
                if (player.isPlaying()) {
                    player.stop();
                }
                hasItemClick = false;
                initBanner(retDataBeans.get(0));
                setPlayerInfo(retDataBeans.get(0));

                MusicPlayer.getPlayer().play(true);
                return;
            }
            try {
                if (playerView.getMusicId() != bean.getMusicId()) {
                    MediaPlayer player = MusicPlayer.getPlayer();
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    hasItemClick = data.getBooleanExtra(EXTRA_HAS_ITEM_CLICK, false);
                    initBanner(bean);
                    setPlayerInfo(bean);
                } else {
                    if (MusicPlayer.getPlayer().isPlaying()) {
                        return;
                    }
                    hasItemClick = data.getBooleanExtra(EXTRA_HAS_ITEM_CLICK, false);
                    initBanner(bean);
                    setPlayerInfo(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The result must be set before super finishes the screen, or the caller receives none.
     */
    @Override
    public void onBackPressed() {
        prepareResult();
        super.onBackPressed();
    }

    /**
     * With the views nulled, a late audio-info response sees playerView as null and stops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView = null;
        banner = null;
    }

    /**
     * Loads data whether or not the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadData();
    }

    /**
     * like is the state before the click: false sends a like, true sends a cancel. Without a
     * login, the login screen opens and nothing is sent.
     */
    @Override
    public void onLoveClick(String id, boolean like) {
        //判断当前用户是否已经登陆
        if(User.isLogin()){
            if(!like){
                likeMusic(id);
            }else{
                cancelLike(id);
            }
        }else {
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Searches the stored rows in the order DataUtil returns them. Example: with rows for musicIds
     * 4, 7 and 9, musicId 7 moves to 4, and musicId 4 gets the first-track toast; an id that is
     * not stored does nothing.
     */
    @Override
    public void onPrevClick(int musicId) {
        final List<RetDataBean> dataBeans = DataUtil.findAll(RetDataBean.class);
        int dataSize = dataBeans.size();
        for(int i = 0; i < dataSize; i++){
            if(dataBeans.get(i).getMusicId() == musicId){
                if(i - 1 >= 0){
                    RetDataBean bean = dataBeans.get(i - 1);
                    setPlayerInfo(bean);
                    initBanner(bean);
                    return;
                }else showToast("已经是第一首。");
            }
        }
    }

    /**
     * Same search as onPrevClick in the other direction: musicId 7 moves to 9, and 9 gets the
     * last-track toast.
     */
    @Override
    public void onNextClick(int musicId) {
        final List<RetDataBean> dataBeans = DataUtil.findAll(RetDataBean.class);
        int dataSize = dataBeans.size();
        for(int i = 0; i < dataSize; i++){
            if(dataBeans.get(i).getMusicId() == musicId){
                if(i + 1 < dataSize){
                    RetDataBean bean = dataBeans.get(i + 1);
                    setPlayerInfo(bean);
                    initBanner(bean);
                    return;
                }else showToast("已经是最后一首。");
            }
        }
    }

    /**
     * Empty or null content shows a fixed placeholder message instead.
     */
    @Override
    public void onDocClick(String content) {
        DocumentDialog.newInstance(TextUtils.isEmpty(content) ? "没有内容" : content)
                .show(getFragmentManager(), "doc dialog");
    }

    /**
     * 隐藏底部虚拟导航栏(粘性沉浸模式)
     */
    protected void hideSystemUi() {
        // Sticky immersive mode hides the navigation bar; a swipe shows it briefly, and it hides
        // again on its own.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    /**
     * One ImageView per page holder, created by createView before updateView loads into it; FIT_XY
     * stretches each image to fill the square banner.
     */
    private static class BannerViewHolder implements PageHolder<String> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void updateView(Context context, int position, String data) {
            Glide.with(context).load(data).into(imageView);
        }
    }

}
