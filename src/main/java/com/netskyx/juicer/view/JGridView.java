/*
 * Shows the same JSON rows as JListView in a grid, using its Adapter class, so rows, child clicks
 * and the loading row behave the same way.
 */
package com.netskyx.juicer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.alibaba.fastjson2.JSONObject;

/**
 * The grid form of JListView.
 */
public class JGridView extends GridView {

    private final JListView.Adapter adapter = new JListView.Adapter();

    public JGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    @Override
    public JListView.Adapter getAdapter() {
        return adapter;
    }

    public void addItem(JSONObject data, int layout, boolean notify) {
        adapter.add(data, layout, notify);
    }

    public void setOnGridClickListener(OnGridClickListener listener) {
        adapter.listener = listener;
        // Setting the listener on the adapter turns on onChildClick for child views. A row tap is
        // looked up in the adapter's item list by its position.
        setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(view, adapter.getItems().get(position).data, position));
    }

    public static class OnGridClickListener extends JListView.OnListClickListener {
    }
}
