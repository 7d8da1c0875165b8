/*
 * Builds the settings screen: initView adds up the sizes of the cache, files, database and
 * external cache folders, shows that total, and wires the rows for clearing data, about us,
 * account dismissal and privacy. A clear click shows cleaningDialog and runs four DataCleanManager
 * clears on a worker thread. The worker reports back through messageHandler, which dismisses the
 * dialog, shows a toast and, on success, blanks the size text. cacheSize is shared by initView and
 * the clear listener. It is zero when nothing was measured or a clear has already started, and
 * then a click does nothing.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.privacy.PrivacyActivity;
import com.telratra.culturemap.util.DataCleanManager;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.io.File;

public class SettingActivity extends BaseActivity {
    /**
     * Set to this in initView; the handler checks it before dismissing the dialog.
     */
    private Context context = null;

    private TextView cacheTextView = null;

    private ImageView aboutUsImageView = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Dialog loadingDialog = null;
    private Dialog cleaningDialog = null;

    /**
     * Sum of the four folder sizes from initView. Zero makes the clear row do nothing.
     */
    private long cacheSize = 0;

    /**
     * Formatted form of cacheSize, shown only when cacheSize is non-zero.
     */
    private String cacheSizeText = "";

    private String appChannel = null;

    private void initTitleView() {
        CustomTitileView customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
        customTitileView.showLeftButton(backClickListener);
    }

    /**
     * Created while the activity is being constructed, so it uses the main thread's looper.
     * Messages sent by the cleaning thread are therefore handled where dialogs and views may be
     * touched.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CLEAR_SUCCESS:
                    try {
                        if (context != null && cleaningDialog != null) {
                            cleaningDialog.dismiss();
                        }
                        Toast.makeText(context, R.string.msg_clear_success, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex) {
                    }
                    // Outside the try, so the size text is blanked even if the dismiss or the
                    // toast throws.
                    cacheTextView.setText("");
                    break;
                case MSG_CLEAR_FAILED:
                    try {
                        if (context != null && cleaningDialog != null) {
                            cleaningDialog.dismiss();
                        }
                        Toast.makeText(context, R.string.msg_clear_failed, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex) {
                    }
                    // The size text is left as it was. cacheSize was already set to zero by the
                    // click, so further clicks still return early.
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending messages, such as the 2 s delayed success, so handleMessage does not run
        // after the screen is gone.
        messageHandler.removeCallbacksAndMessages(null);
        cleaningDialog.dismiss();
        super.onDestroy();
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener clearCacheClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Zero when measuring failed, when the folders were empty, or when a clear has already
            // been started.
            if (cacheSize == 0)
                return;

            try {
                cleaningDialog.show();

                // The clears run off the UI thread, so the dialog shows while they work.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            DataCleanManager.cleanInternalCache(context);
                            DataCleanManager.cleanFiles(context);
                            DataCleanManager.cleanDatabases(context);
                            DataCleanManager.cleanExternalCache(context);

                            // The clears above have finished. The delay keeps the cleaning dialog
                            // on screen for 2 s more before the success toast.
                            messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SUCCESS, 2000L);
                        }
                        catch (Exception ex) {
                            // Any exception from the four clears becomes one failure message, sent
                            // without delay.
                            messageHandler.sendEmptyMessage(MSG_CLEAR_FAILED);
                        }
                    }
                }.start();

                // Reset once the clear has started, so a second click before leaving the screen
                // does nothing.
                cacheSize = 0;
            }
            catch (Exception ex) {
                // Reached if show or thread start throws. The cacheSize reset is skipped, so the
                // user can click again.
                messageHandler.sendEmptyMessage(MSG_CLEAR_FAILED);
            }
        }
    };

    View.OnClickListener aboutUsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(SettingActivity.this, AboutUsActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Takes a View so it can be passed as a click listener by method reference below.
     */
    private void openDismissAccount(View view) {
        Intent intent = new Intent(this, DismissAccountActivity.class);
        startActivity(intent);
    }

    private void openPrivacy(View view) {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    private static final int MSG_CLEAR_SUCCESS = 1;
    private static final int MSG_CLEAR_FAILED = 2;

    @Override
    public void initView() {
        context = this;

        // Must come before any findViewById call, which needs this layout.
        setContentView(R.layout.activity_setting);

        Util.systemBarTint(new SystemBarTintManager(this), R.color.navi_yellow);

        // 弹出加载等待进度条
        cleaningDialog = Util.createLoadingDialog(context, "清理中...");

        try {
            // the total is only stored once every folder has been measured
            File file = context.getCacheDir();
            long size = DataCleanManager.getFolderSize(file);
            file = context.getFilesDir();
            size += DataCleanManager.getFolderSize(file);
            // The parent of the "culturemap" database path is measured, so every file in that
            // folder counts.
            file = context.getDatabasePath("culturemap").getParentFile();
            size += DataCleanManager.getFolderSize(file);
            file = context.getExternalCacheDir();
            size += DataCleanManager.getFolderSize(file);
            cacheSize = size;
            cacheSizeText = DataCleanManager.getFormatSize(cacheSize);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "无法获取应用缓存信息", Toast.LENGTH_SHORT).show();
        }

        initTitleView();

        RelativeLayout wipeLayout = (RelativeLayout) findViewById(R.id.wipecathe_layout);
        wipeLayout.setOnClickListener(clearCacheClickListener);

        cacheTextView = (TextView) findViewById(R.id.wipecathe_textview);
        if (cacheSize == 0)
            cacheTextView.setText("");
        else
            cacheTextView.setText("" + cacheSizeText);

        // 关于我们
        RelativeLayout aboutUsLayout = (RelativeLayout) findViewById(R.id.aboutus_layout);
        aboutUsLayout.setOnClickListener(aboutUsClickListener);

        aboutUsImageView = (ImageView) findViewById(R.id.aboutus_imageview);

        // The image is hidden when the app version equals the stored "newVersion" preference, and
        // shown otherwise, for example when a different version has been recorded.
        if (Util.getVersion().equals(CultureMapApplication.getInstance().sharedPreferencesSave.getString("newVersion", ""))) {
            aboutUsImageView.setVisibility(View.INVISIBLE);
        } else {
            aboutUsImageView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.dismiss_layout).setOnClickListener(this::openDismissAccount);
        findViewById(R.id.privacy_layout).setOnClickListener(this::openPrivacy);

    }
}
