/*
 * Shows the stored RetDataBean tracks in a pull-to-refresh list and lets the user pick one, delete
 * one or delete all of them. Picking a row stores it as the application's current music and leaves
 * through onBackPressed. With rows left, onBackPressed returns the current music and the
 * itemClicked flag as the result; with none, it opens HomeActivity and stops playback. Deleting
 * removes database rows and downloaded files; deleting all also stops playback, and deleting one
 * clears the current music when it was that track. While open, the screen holds the shared
 * MusicPlayer's callback so a finished track redraws the list, and it hands the callback back on
 * destroy.
 */
package com.telratra.culturemap.mvc.controller.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.culturemap.bean.RetDataBean;
import com.telratra.culturemap.culturemap.dialog.ConfirmDialog;
import com.telratra.culturemap.culturemap.tools.DataUtil;
import com.telratra.culturemap.culturemap.tools.FileUtils;
import com.telratra.culturemap.http.ApiClient;
import com.telratra.culturemap.mvc.controller.BaseActivity;
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.view.MusicPlayer;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;

import java.text.MessageFormat;
import java.util.List;

public class MusicListActivity extends BaseActivity implements View.OnClickListener, MusicPlayer.PlayerCallback {
    private Context context;
    private CustomTitileView titleView;
    private PullToRefreshListView listView;
    private MusicListAdapter adapter;
    /**
     * Set only by a row click; sent back in onBackPressed so the caller can tell a pick from a
     * plain back press.
     */
    private boolean itemClicked = false;

    private void showDeleteAllDialog() {
        final ConfirmDialog dialog = ConfirmDialog.newInstance("确定要删除这些音乐吗？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // deleteAll reports how many rows went; zero or less is shown as a failure and
                // leaves files and playback untouched.
                int delCount = DataUtil.deleteAll(RetDataBean.class);
                if (delCount > 0) {
                    findViewById(R.id.img_no_audio).setVisibility(View.VISIBLE);
                    // MessageFormat fills argument 0 of the txt_del_affect_row pattern with the
                    // count, e.g. 3 deleted rows gives 3.
                    showMessage(MessageFormat.format(getString(R.string.txt_del_affect_row), delCount));
                    adapter.setData(DataUtil.findAll(RetDataBean.class));

                    // 停止播放
                    MediaPlayer player = MusicPlayer.getInstance();
                    if (player.isPlaying()) {
                        player.stop();
                    }

                    // 删除所有已下载的文件
                    FileUtils.deleteAllFiles();
                } else {
                    showMessage("删除失败");
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    private void initTitleBar() {
        titleView = findViewById(R.id.custom_title_view);
        titleView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.showRightButton(this);
        titleView.setRightButtonImage(context, R.drawable.cash, 45, false);
    }

    /**
     * Loads all stored rows once, both for the first adapter and to decide the delete-all button,
     * which is hidden when there are none. Must run after initTitleBar, since it uses titleView.
     */
    private void initListView() {
        listView = getContentView().findViewById(R.id.music_listview);
        List<RetDataBean> dataList = DataUtil.findAll(RetDataBean.class);

        if(dataList.size() <=0) {
            titleView.hideRightButton();
        }else{
            titleView.showRightButton(this);
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads every row from the database; the spinner closes a second later
                // whether or not anything changed.
                adapter.setData(DataUtil.findAll(RetDataBean.class));
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        adapter = new MusicListAdapter(context, dataList);
        listView.setAdapter(adapter);

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list count its header row, so one is
                // subtracted to get the adapter index.
                RetDataBean retDataBean = adapter.getItem(position - 1);
                CultureMapApplication.getInstance().setCurrentMusic(retDataBean);
                itemClicked = true;
                // The flag is set before onBackPressed so that the result it builds reports that a
                // row was picked.
                onBackPressed();
                Log.d(TAG, "onItemClick: item = " + retDataBean.toString());
            }
        });

        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ConfirmDialog dialog = ConfirmDialog.newInstance("确定要删除这条音频吗?", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Deletes the row, reloads the list, then removes the downloaded file
                        // named by the row's url.
                        RetDataBean retDataBean = adapter.getItem(position - 1);
                        DataUtil.deleteById(RetDataBean.class, retDataBean.getId());
                        adapter.setData(DataUtil.findAll(RetDataBean.class));
                        FileUtils.deleteFile(retDataBean.getUrl());
                        // When this was the last row, the empty image is shown and the delete-all
                        // button is hidden.
                        if (!DataUtil.hasData(RetDataBean.class)) {
                            findViewById(R.id.img_no_audio).setVisibility(View.VISIBLE);
                            titleView.hideRightButton();
                        }

                        RetDataBean mRetDataBean = CultureMapApplication.getInstance().getCurrentMusic();
                        if (mRetDataBean == null) return;
                        // Tracks are matched by musicId, not row id, so the current music is
                        // cleared only when it is the deleted track.
                        if (mRetDataBean.getMusicId() == retDataBean.getMusicId()) {
                            CultureMapApplication.getInstance().setCurrentMusic(null);
                        }
                    }
                });
                dialog.show(getFragmentManager(), "");
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }

    @Override
    public void onDurationChanged(int duration) {

    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onPlaybackComplete() {
        // The shared player reports the end of a track here while this screen holds its callback;
        // the adapter redraws its rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // Must be assigned before initTitleBar, which passes context to setRightButtonImage.
        context = this;
        setContentView(R.layout.activity_music_list);
        initTitleBar();
        // The loading dialog covers only initListView, which runs on the calling thread, and is
        // dismissed right after it.
        Dialog dialog = Util.createLoadingDialog(context, "加载中...");
        if (context != null && dialog != null) {
            dialog.show();
        }
        initListView();
        if (context != null && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (!DataUtil.hasData(RetDataBean.class)) {
            findViewById(R.id.img_no_audio).setVisibility(View.VISIBLE);
        }

        // Replaces whatever callback the shared player had, such as a MusicPlayerView's, for as
        // long as this screen is open.
        MusicPlayer.getInstance().callback = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of the shared player unless the player screen has taken its callback back.
        if (MusicPlayer.getInstance().callback == this) {
            MusicPlayer.getInstance().callback = null;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // With rows left, the caller gets the current music (null if it was deleted) and the click
        // flag as an OK result; with none, HomeActivity is opened and playback stops.
        if (DataUtil.hasData(RetDataBean.class)) {
            intent.putExtra("retDataBean", CultureMapApplication.getInstance().getCurrentMusic());
            intent.putExtra(MusicActivity.EXTRA_HAS_ITEM_CLICK, itemClicked);
            setResult(RESULT_OK, intent);
        } else {
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);

            MediaPlayer player = MusicPlayer.getInstance();
            if (player.isPlaying()) {
                player.stop();
            }
        }

        // Drops the download progress listener kept by ApiClient before the screen closes.
        ApiClient.getInstance().setProgressListener(null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // 删除
        showDeleteAllDialog();
    }
}
