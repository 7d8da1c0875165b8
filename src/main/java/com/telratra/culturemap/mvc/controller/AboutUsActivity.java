/*
 * Shows the installed app version next to the newest version saved in shared preferences, and
 * offers a download when the two differ. initView inflates the layout, tints the status bar, reads
 * both version strings, wires the click handlers and sets the update badge. onPageResume repeats
 * the badge check against the stored value. Tapping the update row builds an optional VersionInfo
 * from the stored download URL and description and passes it to DownLoadManager. The agreement
 * link opens UserAgreementActivity.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.model.VersionInfo;
import com.telratra.culturemap.util.DownLoadManager;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

public class AboutUsActivity extends BaseActivity {
	
	
	private CustomTitileView customTitileView;
	private Context mContext;
	private SystemBarTintManager manager;
	
	private RelativeLayout versionUpdateLayout;
	
	private TextView userAgreementTextView;
	
	private TextView newVersionTextView;
	private TextView versionTextView;
	/**
	 * Starts empty and is replaced in initView by Util.getVersion(). The badge checks and the
	 * update click handler compare the stored newest version against this value.
	 */
	private String appVersion="";
	private String newVersion = "";
	private ImageView versionUpdateImageView;
	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.activity_aboutus);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		
		versionTextView =(TextView)findViewById(R.id.version_textview);
		
		versionUpdateLayout = (RelativeLayout)findViewById(R.id.versionupdate_layout);
		
		newVersionTextView = (TextView)findViewById(R.id.newversion_textview);
		
		versionUpdateImageView = (ImageView) findViewById(R.id.versionupdate_imageview);
		
		userAgreementTextView = (TextView)findViewById(R.id.userargeement_textview);
		
		appVersion = Util.getVersion();
		// Read once for display. A missing key reads as an empty string. The badge check and click
		// handler read the preference again instead of using this field.
		newVersion = CultureMapApplication.getInstance().sharedPreferencesSave.getString("newVersion","");
		
		// For example, an installed version 2.1.0 shows as "V2.1.0".
		versionTextView.setText("V"+appVersion);
		newVersionTextView.setText(""+newVersion);
		
		versionUpdateLayout.setOnClickListener(versionUpdateClickListener);
		userAgreementTextView.setOnClickListener(userAgreementClickListener);
		
		initCustomTitleView();
		
		// The badge is hidden only on an exact string match. A missing newVersion key reads as "",
		// which differs from any non-empty installed version, so the badge shows.
		if(appVersion.equals(CultureMapApplication.getInstance().sharedPreferencesSave.getString("newVersion",""))){
			versionUpdateImageView.setVisibility(View.INVISIBLE);
		}else{
			versionUpdateImageView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPageResume(){
		super.onPageResume();
		if(appVersion.equals(CultureMapApplication.getInstance().sharedPreferencesSave.getString("newVersion",""))){
			versionUpdateImageView.setVisibility(View.INVISIBLE);
		}else{
			versionUpdateImageView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}
	
	
	View.OnClickListener backIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AboutUsActivity.this.finish();
		}
	};
	
	View.OnClickListener versionUpdateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the preference fresh rather than the newVersion field, so a value saved after
			// the page opened is the one offered.
			String newVersion = CultureMapApplication.getInstance().sharedPreferencesSave.getString("newVersion","");
			if(newVersion!=null&&!newVersion.equals(appVersion)){
				VersionInfo versioninfo = new VersionInfo();
				versioninfo.downUrl = CultureMapApplication.getInstance().sharedPreferencesSave.getString("downLoadUrl", "");
				// The update is marked optional and new. The URL and description come from the
				// downLoadUrl and downLoadDesc preferences, each empty when the key is absent.
				versioninfo.isforce = false;
				versioninfo.isnew = true;
				versioninfo.desc = CultureMapApplication.getInstance().sharedPreferencesSave.getString("downLoadDesc", "");
				versioninfo.version = newVersion;
				// When the versions match, nothing runs and the tap has no visible effect.
				new DownLoadManager(AboutUsActivity.this, versioninfo).startUpdata();
			}
			
		}
	};
	
	View.OnClickListener userAgreementClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AboutUsActivity.this, UserAgreementActivity.class);
			startActivity(intent);
		}
	};
	

	
	

}
