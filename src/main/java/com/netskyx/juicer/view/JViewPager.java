/*
 * Holds a list of Fragment pages for a ViewPager, backed by a FragmentPagerAdapter on the host
 * activity's support fragment manager.
 */
package com.netskyx.juicer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of fragment pages; a page's title is its "folder" argument.
 */
public class JViewPager extends ViewPager {

    private final Adapter adapter;

    public JViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be created with a FragmentActivity as its context; any other context makes
        // this cast throw ClassCastException.
        adapter = new Adapter((FragmentActivity) context);
        setAdapter(adapter);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    public void addPage(Fragment page, boolean notify) {
        adapter.pages.add(page);
        // With notify false the caller must call notifyDataSetChanged itself so the pager picks up
        // the new page.
        if (notify) adapter.notifyDataSetChanged();
    }

    public static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> pages = new ArrayList<>();

        Adapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
        }

        public void clear(boolean notify) {
            pages.clear();
            if (notify) notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        /**
         * Each page instance gets its own id, so a page added after clear is never mistaken for
         * an old one.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page needs arguments that hold a "folder" string. For a page without arguments
            // getArguments returns null and this line throws.
            return pages.get(position).getArguments().getString("folder");
        }
    }
}
