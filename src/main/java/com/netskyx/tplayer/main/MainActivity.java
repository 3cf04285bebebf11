/*
 * Builds the main screen, a view pager whose three fragment pages are each given a title under
 * "folder" in their arguments and linked to the tab strip. It then fetches the remote config and
 * asks for media read permissions. The album page is held in a static field so that
 * refreshMediaList can reload it from anywhere. onDestroy clears that field so a destroyed
 * screen's fragment is not reloaded.
 */
package com.netskyx.tplayer.main;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.netskyx.juicer.view.JViewPager;
import com.netskyx.player.R;

import app.base.ActivityBase;
import app.library.ConfigSync;
import app.player.MultiPlayerFragment;
import app.player.ui.AlbumFragment;
import app.player.ui.AudioFragment;
import app.player.ui.NetworkFragment;
import binding.LayoutHolder;

/**
 * The main screen: Video, Music and Network tabs, and a button that opens the multi-player.
 */
public class MainActivity extends ActivityBase {

    /** The grid of the live main screen, reloaded by refreshMediaList. */
    private static AlbumFragment albumFragment;

    /**
     * Makes the live album grid load again, e.g. after the size filter changes.
     */
    public static void refreshMediaList() {
        // isAdded rules out a fragment that is not attached to the activity, so a call before
        // onCreate or after onDestroy does nothing.
        if (albumFragment != null && albumFragment.isAdded()) {
            albumFragment.loadAlbums();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutHolder layout = new LayoutHolder(this, R.layout.main);
        layout.bind(this);
        setContentView(layout.getRoot());

        JViewPager pager = layout.findView(R.id.mainViewPager, JViewPager.class);
        albumFragment = AlbumFragment.newInstance();
        pager.addPage(titled(albumFragment, "Video"), false);
        pager.addPage(titled(AudioFragment.newInstance(), "Music"), false);
        pager.addPage(titled(NetworkFragment.newInstance(), "Network"), false);
        // With only three pages, a limit of 2 keeps every page alive from any tab, so switching
        // tabs does not recreate them.
        pager.setOffscreenPageLimit(2);
        pager.getAdapter().notifyDataSetChanged();
        layout.findView(R.id.mainTab, TabLayout.class).setupWithViewPager(pager);

        ConfigSync.fetchConfig(this);
        // From API 33, storage reads are split into per-type media permissions, so video and audio
        // are requested separately. Older versions need only the single storage permission. The
        // request code is 1.
        requestPermissions(Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    private static Fragment titled(Fragment page, String title) {
        // The page must already carry an arguments Bundle. getArguments returns null for a
        // fragment created without one, and this line would then throw.
        page.getArguments().putString("folder", title);
        return page;
    }

    public void multiPlayer(View view) {
        MultiPlayerFragment.launch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albumFragment = null;
    }
}
