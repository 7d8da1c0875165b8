/*
 * A multi-select gallery. loadPictures reads every image path from the media store, newest first,
 * into per-folder lists plus an all-pictures list. The grid shows one folder at a time through the
 * shared pictures list, and taps toggle paths in selectedPicture up to maxNum. OK returns the
 * selection with result code 101, and a camera shot returns its single file with code 100, so
 * callers tell the two apart by code.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telratra.culturemap.R;
import com.telratra.culturemap.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册多选：按文件夹列出本机图片，最多选intent_max_num张，以resultCode 101返回所选图片路径；
 * 拍照后以resultCode 100返回所拍图片路径
 */
public class SelectPictureActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Taken from the intent_max_num extra, or 9 when it is missing.
	 */
	private int maxNum;
	private GridView gridView;
	private ListView dirListView;
	private Button selectDirButton;
	private Button okButton;
	/** 文件夹名 → 其中的图片路径，第一项为全部图片 */
	private LinkedHashMap<String, ArrayList<String>> dirPictures = new LinkedHashMap<>();
	/**
	 * Folder keys in insertion order, so row index equals key order and row 0 is always the
	 * all-pictures entry.
	 */
	private ArrayList<String> dirNames = new ArrayList<>();
	/**
	 * Backing list of the grid adapter, which holds this same object. It is only ever cleared and
	 * refilled, because assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<String> pictures = new ArrayList<>();
	/**
	 * Selected paths in tap order. Switching folders does not clear it, so a selection can span
	 * folders.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<>();
	private PictureAdapter pictureAdapter;
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Set when the camera is launched and read back in onActivityResult.
	 */
	private File cameraFile;

	@Override
	public void initIntentParam(Intent intent) {
		maxNum = intent.getIntExtra("intent_max_num", 9);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_picture);
		mContext = this;
		gridView = (GridView) findViewById(R.id.gridview);
		dirListView = (ListView) findViewById(R.id.listview);
		selectDirButton = (Button) findViewById(R.id.btn_select);
		okButton = (Button) findViewById(R.id.btn_ok);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The list is returned even when empty, still with code 101.
				data.putExtra("intent_selected_picture", selectedPicture);
				setResult(101, data);
				finish();
			}
		});
		selectDirButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showOrDismissView(dirListView, true);
			}
		});
		findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A unique file in the app's own pictures directory, named by the current time in
				// milliseconds.
				cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", cameraFile));
				// Lets the camera app write into the file behind the content URI.
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot leaves this page open with the current selection intact.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			ArrayList<String> taken = new ArrayList<>();
			taken.add(cameraFile.getPath());
			Intent result = new Intent();
			result.putExtra("intent_selected_picture", taken);
			// Code 100 separates a camera result from the gallery's 101. Both use the same
			// intent_selected_picture key.
			setResult(100, result);
			finish();
		}
	}

	@Override
	public void setViewStatus() {
		// Must run before the lookup below. The all-pictures key is always added, so with no
		// images the grid is simply empty rather than failing.
		loadPictures();
		pictures.addAll(dirPictures.get(getString(R.string.dir_all_pictures)));
		pictureAdapter = new PictureAdapter();
		gridView.setAdapter(pictureAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position);
				// Example with maxNum 9: with 9 selected, tapping a new picture shows the limit
				// toast and returns without changing anything, while tapping a selected one drops
				// the count to 8.
				if (selectedPicture.contains(path)) {
					selectedPicture.remove(path);
				} else if (selectedPicture.size() >= maxNum) {
					showToast(getString(R.string.chose_at_most, maxNum));
					return;
				} else {
					selectedPicture.add(path);
				}
				// The button shows the complete label followed by the count, for example (3/9).
				okButton.setText(getString(R.string.complete) + "(" + selectedPicture.size() + "/" + maxNum + ")");
				// Redraws the check marks, which getView derives from selectedPicture.
				pictureAdapter.notifyDataSetChanged();
			}
		});
		dirListView.setAdapter(new DirAdapter());
		dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String dirName = dirNames.get(position);
				pictures.clear();
				// Refills the shared list in place so the grid adapter sees the chosen folder.
				pictures.addAll(dirPictures.get(dirName));
				pictureAdapter.notifyDataSetChanged();
				// Row 0 shows the all_picture label instead of its key, which comes from a
				// different string, dir_all_pictures.
				selectDirButton.setText(position == 0 ? getString(R.string.all_picture) : dirName);
				Util.dismissView(dirListView, true);
			}
		});
	}

	/**
	 * 从媒体库读取图片，新的在前，按所在文件夹分组
	 */
	private void loadPictures() {
		String all = getString(R.string.dir_all_pictures);
		// Put first so it stays at index 0 in the insertion-ordered map.
		dirPictures.put(all, new ArrayList<String>());
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Keyed by the folder's own name only, so folders with the same name under
				// different parents share one entry.
				String dirName = new File(path).getParentFile().getName();
				if (!dirPictures.containsKey(dirName)) {
					dirPictures.put(dirName, new ArrayList<String>());
				}
				dirPictures.get(dirName).add(path);
				// Every path also goes into the all-pictures list, so its size is the total image
				// count.
				dirPictures.get(all).add(path);
			}
			cursor.close();
		}
		// Copied once after loading, in the map's insertion order.
		dirNames.addAll(dirPictures.keySet());
	}

	private class PictureAdapter extends ArrayAdapter<String> {
		PictureAdapter() {
			// Wraps the shared pictures list by reference, so changes made by the folder switch
			// show after notifyDataSetChanged.
			super(mContext, 0, pictures);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused, and both the image and the check mark are set again on
				// every call.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_picture, parent, false);
			}
			String path = pictures.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv));
			((ImageView) convertView.findViewById(R.id.check)).setImageResource(selectedPicture.contains(path)
					? R.drawable.useragreement_checked : R.drawable.useragreement_unchecked);
			return convertView;
		}
	}

	private class DirAdapter extends ArrayAdapter<String> {
		DirAdapter() {
			super(mContext, 0, dirNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_dir_item, parent, false);
			}
			// Looks up the folder's paths by the same name shown in the row.
			ArrayList<String> dir = dirPictures.get(dirNames.get(position));
			((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(dirNames.get(position));
			((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(dir.size() + "张");
			ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			if (!dir.isEmpty()) {
				// The cover is the folder's newest picture, because lists are filled newest first.
				ImageLoader.getInstance().displayImage("file://" + dir.get(0), image);
			}
			return convertView;
		}
	}
}
