/*
 * RecyclerView that, whichever constructor builds it, lays its items out in a vertical list with a
 * divider line between rows.
 */
package com.telratra.culturemap.culturemap.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView base
 * Use this for customized RecyclerView.
 */

public class BaseRecyclerView extends RecyclerView {

    /**
     * Runs from every constructor, so views made in code and from XML end up alike. Setting
     * another layout manager later replaces this one, while adding a decoration stacks with the
     * divider.
     */
    private void initLayout(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        addItemDecoration(decoration);
    }

    public BaseRecyclerView(Context context) {
        super(context);
        initLayout(context);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }
}
