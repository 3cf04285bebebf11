/*
 * Keeps an ordered list of JSON rows, each paired with a layout resource, and hands them to the
 * list through one Adapter. getView inflates the row's layout with LayoutHolder, fills it from the
 * row's JSON and wires handlers on its clickable children that have an id, while the list's own
 * item click reports row taps. Both click paths go to the single OnListClickListener stored on the
 * adapter. Each call lets the caller choose whether the list is notified, so a batch can be added
 * with one refresh at the end.
 */
package com.netskyx.juicer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.List;

import binding.LayoutHolder;

/**
 * A list of JSON rows, each shown with its own layout and filled by the views' tags.
 */
public class JListView extends ListView {

    private final Adapter adapter = new Adapter();

    public JListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    public void addItem(JSONObject data, int layout, boolean notify) {
        adapter.add(data, layout, notify);
    }

    public void setData(JSONArray array, int layout, boolean notify) {
        // Clearing and adding without notifying, then notifying once, makes the list redraw a
        // single time for the whole array. With notify false the caller must notify later.
        adapter.clear(false);
        for (int i = 0; i < array.size(); i++) {
            adapter.add(array.getJSONObject(i), layout, false);
        }
        if (notify) adapter.notifyDataSetChanged();
    }

    public void setOnListClickListener(OnListClickListener listener) {
        adapter.listener = listener;
        setOnItemClickListener((parent, view, position, id) -> {
            // With loading on, the last position is the progress row, which has no item, so a tap
            // there is ignored.
            if (position < adapter.items.size()) {
                listener.onItemClick(view, adapter.items.get(position).data, position);
            }
        });
    }

    public static class Item {
        public JSONObject data;
        public int layout;
    }

    /**
     * A row tapped calls onItemClick; a clickable child with an id calls onChildClick.
     */
    public static class OnListClickListener {
        public void onItemClick(View view, JSONObject data, int position) {
        }

        public void onChildClick(View view, JSONObject data, int position) {
        }
    }

    /**
     * Rows of JListView and JGridView; a progress row follows them while loading.
     */
    public static class Adapter extends BaseAdapter {
        private final List<Item> items = new ArrayList<>();
        private boolean loading;
        OnListClickListener listener;

        void add(JSONObject data, int layout, boolean notify) {
            Item item = new Item();
            item.data = data;
            item.layout = layout;
            items.add(item);
            if (notify) notifyDataSetChanged();
        }

        public void clear(boolean notify) {
            items.clear();
            if (notify) notifyDataSetChanged();
        }

        public List<Item> getItems() {
            return items;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Three items with loading on give a count of 4. Position 3 is the progress row, for
            // which getItem returns null.
            return items.size() + (loading ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= items.size()) {
                return new ProgressBar(parent.getContext());
            }
            Item item = items.get(position);
            // convertView is not reused: each call inflates the item's own layout and fills it
            // from its JSON.
            LayoutHolder holder = new LayoutHolder(parent.getContext(), item.layout);
            holder.setData(item.data);
            bindChildClicks(holder.getRoot(), holder.getRoot(), item.data, position);
            return holder.getRoot();
        }

        private void bindChildClicks(View row, View view, JSONObject data, int position) {
            // The row itself is skipped so its taps stay with the list's item click, and only
            // clickable children with an id get a handler. Making them non-focusable stops a
            // focusable child from taking row clicks away from the ListView.
            if (view != row && view.isClickable() && view.getId() != View.NO_ID) {
                view.setFocusable(false);
                view.setOnClickListener(v -> {
                    // The listener is read at click time, not at bind time, so a listener set
                    // after the rows were built still receives child clicks.
                    if (listener != null) listener.onChildClick(v, data, position);
                });
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    bindChildClicks(row, group.getChildAt(i), data, position);
                }
            }
        }
    }
}
