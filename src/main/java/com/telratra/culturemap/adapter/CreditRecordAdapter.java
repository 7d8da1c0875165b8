package com.telratra.culturemap.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.CreditRecord;

import java.util.ArrayList;

/**
 * Mixed list where each CreditRecord becomes a header, month divider, footer or plain record row.
 * The type is chosen by which fields are set, checked in that order.
 */
public class CreditRecordAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CreditRecord> mData;
    private LayoutInflater mInflater;

    /**
     * These are fields, not locals: initHeaderViewHolder and its click listeners read
     * headerViewHolder after getView has assigned it.
     */
    private HeaderViewHolder headerViewHolder = null;
    private TimeViewHolder timeViewHolder = null;
    private CreditRecordViewHolder creditRecordViewHolder = null;
    private FooterViewHolder footerViewHolder = null;

    public CreditRecordAdapter(Context mContext, ArrayList<CreditRecord> mData) {
        this.mContext = mContext;
        this.mData = mData;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return (mData == null) ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With null or empty data, the incoming view is returned unchanged, which may be null.
        if (mData == null || mData.size() == 0) {
            return convertView;
        }
        // A non-empty total score marks the header row, and it wins over month and title.
        if (mData.get(position).getTotalScore() != null && !"".equals(mData.get(position).getTotalScore())) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.totalcredit_header_item, null);
                headerViewHolder = new HeaderViewHolder();

                headerViewHolder.totalCredit = (TextView) convertView.findViewById(R.id.totalcredit_textview);
                headerViewHolder.getCreditExpandLayout = (LinearLayout) convertView.findViewById(R.id.getcredit_expand_layout);
                headerViewHolder.getCreditFoldLayout = (LinearLayout) convertView.findViewById(R.id.getcredit_fold_layout);
                headerViewHolder.commentScoreTextView = (TextView) convertView.findViewById(R.id.commentscore_textview);
                headerViewHolder.goodCommentScoreTextView = (TextView) convertView.findViewById(R.id.goodcommentscore_textview);
                convertView.setTag(headerViewHolder);
            } else {
                // A recycled view is kept only if its tag is this row type's holder. A view from
                // another row type is replaced by a fresh inflation.
                Object viewHolderObject = convertView.getTag();
                if (viewHolderObject instanceof HeaderViewHolder) {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.totalcredit_header_item, null);
                    headerViewHolder = new HeaderViewHolder();

                    headerViewHolder.totalCredit = (TextView) convertView.findViewById(R.id.totalcredit_textview);
                    headerViewHolder.getCreditExpandLayout = (LinearLayout) convertView.findViewById(R.id.getcredit_expand_layout);
                    headerViewHolder.getCreditFoldLayout = (LinearLayout) convertView.findViewById(R.id.getcredit_fold_layout);
                    headerViewHolder.commentScoreTextView = (TextView) convertView.findViewById(R.id.commentscore_textview);
                    headerViewHolder.goodCommentScoreTextView = (TextView) convertView.findViewById(R.id.goodcommentscore_textview);
                    convertView.setTag(headerViewHolder);
                }
            }
            initHeaderViewHolder(position);
        } else if (mData.get(position).getMonth() != null && !"".equals(mData.get(position).getMonth())) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_credittime_item, null);
                timeViewHolder = new TimeViewHolder();

                timeViewHolder.creditTimeTextView = (TextView) convertView.findViewById(R.id.credittime_textview);
                convertView.setTag(timeViewHolder);
            } else {
                Object viewHolderObject = convertView.getTag();
                if (viewHolderObject instanceof TimeViewHolder) {
                    timeViewHolder = (TimeViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.list_credittime_item, null);
                    timeViewHolder = new TimeViewHolder();

                    timeViewHolder.creditTimeTextView = (TextView) convertView.findViewById(R.id.credittime_textview);
                    convertView.setTag(timeViewHolder);
                }
            }
            timeViewHolder.creditTimeTextView.setText("" + mData.get(position).getMonth());
        } else if (mData.get(position).getTitle() != null && "我是有底线的".equals(mData.get(position).getTitle())) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.credit_footer_item, null);
                convertView.setTag(footerViewHolder);
            } else {
                Object viewHolderObject = convertView.getTag();
                if (viewHolderObject instanceof FooterViewHolder) {
                    footerViewHolder = (FooterViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.credit_footer_item, null);
                    footerViewHolder = new FooterViewHolder();
                    convertView.setTag(footerViewHolder);
                }
            }
        } else {
            // Record rows are always inflated anew and never recycled, because the line height
            // below depends on this row's measured title.
            convertView = mInflater.inflate(R.layout.list_creditrecord_item, null);
            creditRecordViewHolder = new CreditRecordViewHolder();

            creditRecordViewHolder.scoreTextView = (TextView) convertView.findViewById(R.id.score_textview);
            creditRecordViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_textview);
            creditRecordViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            creditRecordViewHolder.scoreLineView = convertView.findViewById(R.id.scoreline_view);
            creditRecordViewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
            convertView.setTag(creditRecordViewHolder);

            creditRecordViewHolder.scoreTextView.setText("" + mData.get(position).getScore());
            creditRecordViewHolder.timeTextView.setText("" + mData.get(position).getDatetime());
            creditRecordViewHolder.titleTextView.setText("" + mData.get(position).getTitle());
            // measure(0, 0) asks for the natural size before the row is attached. The line height
            // is that plus 58 px, so a 40 px title gives a 98 px line.
            creditRecordViewHolder.titleLayout.measure(0, 0);
            // The cast assumes scoreline_view sits directly inside a LinearLayout; otherwise it
            // throws ClassCastException.
            ViewGroup.LayoutParams layoutParams = creditRecordViewHolder.scoreLineView.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).height = creditRecordViewHolder.titleLayout.getMeasuredHeight() + 58;
            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
            // 设置顶边距
            ((LinearLayout.LayoutParams) layoutParams).topMargin = 10;
            creditRecordViewHolder.scoreLineView.setLayoutParams(layoutParams);
            // The line is hidden on the item at size - 2, so with 10 items position 8 hides it. It
            // is also hidden for positions 2 to size - 3 when the next item has a non-null month,
            // even an empty one.
            if (position == mData.size() - 2) {
                creditRecordViewHolder.scoreLineView.setVisibility(View.INVISIBLE);
            } else if (position > 1 && position < mData.size() - 2 && mData.get(position + 1).getMonth() != null) {
                creditRecordViewHolder.scoreLineView.setVisibility(View.INVISIBLE);
            } else {
                creditRecordViewHolder.scoreLineView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Fills the header from the item at position. getCreditRecordInfo() is dereferenced, so header
     * items must carry it.
     */
    private void initHeaderViewHolder(int position) {
        headerViewHolder.totalCredit.setText("" + mData.get(position).getTotalScore());
        headerViewHolder.commentScoreTextView.setText("(+" + mData.get(position).getCreditRecordInfo().getCommentScore() + ")");
        headerViewHolder.goodCommentScoreTextView.setText("(+" + mData.get(position).getCreditRecordInfo().getRecommendCommentScore() + ")");

        // Tapping the expanded layout hides it and shows the folded one; the listener below does
        // the reverse. Each bind replaces both listeners.
        headerViewHolder.getCreditExpandLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (headerViewHolder.getCreditExpandLayout.getVisibility() == View.VISIBLE) {
                    headerViewHolder.getCreditExpandLayout.setVisibility(View.GONE);
                }
                headerViewHolder.getCreditFoldLayout.setVisibility(View.VISIBLE);
            }
        });
        headerViewHolder.getCreditFoldLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (headerViewHolder.getCreditFoldLayout.getVisibility() == View.VISIBLE) {
                    headerViewHolder.getCreditFoldLayout.setVisibility(View.GONE);
                }
                headerViewHolder.getCreditExpandLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public static class HeaderViewHolder {
        private TextView totalCredit;
        private LinearLayout getCreditExpandLayout;
        private LinearLayout getCreditFoldLayout;
        private TextView commentScoreTextView, goodCommentScoreTextView;
    }

    public static class TimeViewHolder {
        private TextView creditTimeTextView;
    }

    public static class CreditRecordViewHolder {
        private TextView scoreTextView;
        private TextView timeTextView;
        private TextView titleTextView;
        private View scoreLineView;
        private LinearLayout titleLayout;
    }

    /**
     * Holds nothing; it exists only so a recycled footer can be recognized by its tag.
     */
    public static class FooterViewHolder {
    }

}
