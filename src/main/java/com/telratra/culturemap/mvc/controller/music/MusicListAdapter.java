/*
 * Shows a list of RetDataBean tracks. getView compares each row's musicId with the app-wide
 * current track to choose its colour. The adapter keeps the caller's list as given, and setData
 * swaps in another list and redraws.
 */
package com.telratra.culturemap.mvc.controller.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.culturemap.bean.RetDataBean;

import java.util.List;

/**
 * The stored tracks by title; the current track's row is shown in the highlight colour.
 */
public class MusicListAdapter extends BaseAdapter {
    private Context context;
    private List<RetDataBean> dataList;

    public MusicListAdapter(Context context, List<RetDataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setData(List<RetDataBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows whichever list was last given and is read fresh on each call.
        return dataList.size();
    }

    @Override
    public RetDataBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row starts in
        // the layout's default colour and only a match needs colouring.
        View view = LayoutInflater.from(context).inflate(R.layout.list_music_item, null);
        TextView nameView = view.findViewById(R.id.music_name_textview);
        RetDataBean bean = dataList.get(position);
        nameView.setText(bean.getTitle());
        // Read for each row, so calling notifyDataSetChanged after the track changes moves the
        // highlight.
        RetDataBean current = CultureMapApplication.getInstance().getCurrentMusic();
        // No row is highlighted when there is no current track.
        if (current != null && current.getMusicId() == bean.getMusicId()) {
            nameView.setTextColor(context.getResources().getColor(R.color.navi_yellow));
        }
        return view;
    }
}
