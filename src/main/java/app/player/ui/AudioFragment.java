/*
 * Shows the device's audio as folder tabs plus a favorites tab, with a mini player card that
 * mirrors and controls a separate music service. onCreateView wires the card buttons to service
 * actions, registers a broadcast receiver and an EventBus subscriber, and schedules the first
 * audio query. The query result fills audioList and foldersMap, which the nested AudioListFragment
 * pages read back through this fragment to build their lists. The current song, play state,
 * duration and position are kept here from broadcasts and passed to the full player when the card
 * is tapped. The receiver and the EventBus registration are both undone in onDestroyView.
 */
package app.player.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import binding.LayoutHolder;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.juicer.view.JListView;
import com.netskyx.juicer.view.JViewPager;
import com.netskyx.player.R;
import com.netskyx.player.component.MusicService;
import com.netskyx.player.dto.MusicPlayListItem;
import com.netskyx.tplayer.dto.AudioDTO;
import com.netskyx.tplayer.enums.MediaType;

import app.library.AudioLoader;
import app.library.FavoriteManager;
import app.player.MusicPlayerFragment;
import app.player.SettingsFragment;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.Delayer;
import app.util.DialogHelper;

public class AudioFragment extends Fragment {

    private LayoutHolder layout;

    private TabLayout tabLayout;

    private JViewPager viewPager;

    private CardView controlCard;

    private ImageView playButton;

    private BroadcastReceiver statusReceiver;

    /**
     * audioList holds every loaded track in query order. foldersMap maps each folder to its tracks
     * in that same order, with folders sorted by name. Both are cleared and refilled on each load,
     * and the pages receive these same list objects through the getters.
     */
    private List<AudioDTO> audioList = new LinkedList<>();
    private Map<String, List<AudioDTO>> foldersMap = new TreeMap<>();

    /**
     * Set from song-change broadcasts or a list tap, and read when the card is tapped to open the
     * full player.
     */
    private MusicPlayListItem currentSong;
    private boolean playing;
    /**
     * Duration and position come only from progress broadcasts and stay 0 until one arrives.
     */
    private int duration = 0;
    private int position = 0;

    public static AudioFragment newInstance() {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * showLoading is handed to the query. A stored sort value outside the four known cases leaves
     * the query's own sort defaults in place.
     */
    private void queryAudio(boolean showLoading) {
        AudioLoader.AudioQuery query = new AudioLoader.AudioQuery();
        query.showLoading = showLoading;

        // Falls back to "NameAsc" when no sort order has been saved.
        String sortMode = KeyValueUtil.getString("MusicSort", "NameAsc");
        switch (sortMode) {
            case "NameAsc":
                query.sortField = "_display_name";
                query.sortOrder = "asc";
                break;
            case "NameDesc":
                query.sortField = "_display_name";
                query.sortOrder = "desc";
                break;
            case "DateAsc":
                query.sortField = "date_added";
                query.sortOrder = "asc";
                break;
            case "DateDesc":
                query.sortField = "date_added";
                query.sortOrder = "desc";
                break;
        }

        AudioLoader.loadAudios(getActivity(), query, this::onAudiosLoaded);
    }

    private void onAudiosLoaded(List<AudioDTO> audios) {
        // Tracks are regrouped into the folder lists before the pager is touched, so the pages see
        // the new data when they reload.
        foldersMap.clear();
        audioList.clear();
        for (AudioDTO item : audios) {
            List<AudioDTO> list = foldersMap.get(item.folder);
            if (list == null) {
                list = new LinkedList<>();
                foldersMap.put(item.folder, list);
            }
            list.add(item);
        }
        audioList.addAll(audios);

        // No tabs means the pager has not been built yet. It then gets a favorites page at index 0
        // and one page per folder, and opens on index 1, the first folder. After that, the page
        // set is fixed by the first load, and later loads only make each existing page reload from
        // the refilled lists.
        if (tabLayout.getTabCount() == 0) {
            tabLayout.setupWithViewPager(viewPager);
            // The offscreen limit covers every folder page plus the favorites page. For example, 3
            // folders give a limit of 4, which keeps all four pages created while swiping.
            viewPager.setOffscreenPageLimit(foldersMap.keySet().size() + 1);
            viewPager.getAdapter().clear(true);

            viewPager.addPage(AudioListFragment.newInstance(this, "Favorites", true), false);
            for (String folder : foldersMap.keySet()) {
                viewPager.addPage(AudioListFragment.newInstance(this, folder, false), false);
            }
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(1, false);
        } else {
            // Every page, favorites included, rebuilds its rows from the refilled audioList and
            // foldersMap.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i ++) {
                AudioListFragment item = (AudioListFragment) viewPager.getAdapter().getItem(i);
                item.loadItems();
            }
        }
    }

    public List<AudioDTO> getAudioList() {
        return audioList;
    }

    public List<AudioDTO> getFolderAudios(String folder) {
        // An unknown folder yields a new empty list rather than null.
        return foldersMap.getOrDefault(folder, new LinkedList<>());
    }

    private void playPrevious(View view) {
        MusicService.sendAction(getActivity(), "Previous");
    }

    private void togglePlay(View view) {
        // The action sent depends on the last known play state, so "Pause" is sent only while
        // playing is true.
        MusicService.sendAction(getActivity(), playing ? "Pause" : "Play");
    }

    private void playNext(View view) {
        MusicService.sendAction(getActivity(), "Next");
    }

    @Subscribe
    public void onEvent(String event) {
        // Favorite add and remove post this string, and only the favorites page at index 0 is
        // reloaded.
        if ("RefreshFavoriteMusic".equals(event)) refreshFirstTab();
    }

    public void refreshFirstTab() {
        AudioListFragment item = (AudioListFragment) viewPager.getAdapter().getItem(0);
        item.loadItems();
    }

    /**
     * Called right after a list tap starts playback, before any broadcast arrives. It marks the
     * state as playing, so the button shows the pause icon.
     */
    public void showNowPlaying(MusicPlayListItem song) {
        this.currentSong = song;
        this.playing = true;
        layout.setData((JSONObject) JSON.toJSON(song));
        playButton.setImageResource(playing ? R.drawable.video_player_notify_pause : R.drawable.video_player_notify_play);
        controlCard.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutHolder layoutHolder = new LayoutHolder(inflater.getContext(), R.layout.main_audio);
        layoutHolder.bind(this);
        // layout binds only the control card, which setData fills with the song's fields, while
        // layoutHolder covers the whole screen.
        layout = new LayoutHolder(layoutHolder.getView(R.id.controlCard));
        playButton = layoutHolder.findView(R.id.play, ImageView.class);
        controlCard = layoutHolder.findView(R.id.controlCard, CardView.class);
        tabLayout = layoutHolder.findView(R.id.folderTab, TabLayout.class);
        viewPager = layoutHolder.findView(R.id.folderViewPager, JViewPager.class);

        layoutHolder.getView(R.id.previous).setOnClickListener(this::playPrevious);
        layoutHolder.getView(R.id.play).setOnClickListener(this::togglePlay);
        layoutHolder.getView(R.id.next).setOnClickListener(this::playNext);

        controlCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The full player opens on finger lift, and returning true consumes every touch
                // event on the card.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    MusicPlayerFragment.launch(getActivity(), layoutHolder, currentSong, playing, duration, position);
                }
                return true;
            }
        });

        //region registerReceiver
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("Music.Action");

            statusReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String type = intent.getStringExtra("type");
                    // Close hides the card and stops. Any other type first makes the card visible,
                    // then updates whichever part of the state it carries.
                    if ("Music.Type.Close".equals(type)) {
                        controlCard.setVisibility(View.GONE);
                        return;
                    }

                    controlCard.setVisibility(View.VISIBLE);

                    if ("Music.Type.SongChange".equals(type)) {
                        String jsonString = intent.getStringExtra("data");
                        currentSong = JSON.parseObject(jsonString, MusicPlayListItem.class);

                        layout.setData((JSONObject) JSON.toJSON(currentSong));
                    } else if ("Music.Type.StatusChange".equals(type)) {
                        playing = intent.getBooleanExtra("isPlaying", false);
                        playButton.setImageResource(playing ? R.drawable.video_player_notify_pause : R.drawable.video_player_notify_play);
                    } else if ("Music.Type.Progress".equals(type)) {
                        duration = intent.getIntExtra("duration", 0);
                        position = intent.getIntExtra("position", 0);
                    }
                }
            };
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            getContext().registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        //endregion

        controlCard.setVisibility(View.GONE);

        {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A running process whose name contains ":music" is taken as the live service. It
                // is sent an "Info" action, the card is shown at once, and the loop stops at the
                // first match.
                if (process.processName.contains(":music")) {
                    MusicService.sendAction(getActivity(), "Info");
                    controlCard.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        // This registration pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // The first scan waits 500 ms and runs with no loading indicator.
        Delayer.postDelayed(getActivity(), 500, this::reloadSilently);
        return layoutHolder.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        getContext().unregisterReceiver(statusReceiver);
    }

    private void reloadSilently() {
        queryAudio(false);
    }

    /**
     * The chosen order is saved under "MusicSort", read by every later queryAudio call, and
     * applied right away with a loading indicator.
     */
    public void sort(View view) {
        DialogHelper.PopupMenuBuilder menu = DialogHelper.popupMenu(getActivity(), view);
        menu.addItem("Name Asc", this::sortByNameAsc);
        menu.addItem("Name Desc", this::sortByNameDesc);
        menu.addItem("Date Asc", this::sortByDateAsc);
        menu.addItem("Date Desc", this::sortByDateDesc);
        menu.show();
    }

    private void sortByNameAsc() {
        KeyValueUtil.put("MusicSort", "NameAsc");
        queryAudio(true);
    }

    private void sortByNameDesc() {
        KeyValueUtil.put("MusicSort", "NameDesc");
        queryAudio(true);
    }

    private void sortByDateAsc() {
        KeyValueUtil.put("MusicSort", "DateAsc");
        queryAudio(true);
    }

    private void sortByDateDesc() {
        KeyValueUtil.put("MusicSort", "DateDesc");
        queryAudio(true);
    }

    /**
     * "Reload PlayList" reruns the query with a loading indicator, and the other two items open
     * the system sound settings or the app's settings screen.
     */
    public void more(View view) {
        DialogHelper.PopupMenuBuilder menu = DialogHelper.popupMenu(getActivity(), view);
        menu.addItem("Reload PlayList", this::reloadPlaylist);
        menu.addItem("Sound Quality", this::openSoundSettings);
        menu.addItem("Setting", this::openSettings);
        menu.show();
    }

    private void reloadPlaylist() {
        queryAudio(true);
    }

    private void openSoundSettings() {
        // Opened by its action string, which is the platform's sound settings action.
        Intent intent = new Intent("android.settings.SOUND_SETTINGS");
        startActivity(intent);
    }

    private void openSettings() {
        SettingsFragment.launch(getActivity());
    }

    /**
     * One page of the pager, showing either the favorites or one folder's tracks. Its data comes
     * from the AudioFragment held in a static field, which every newInstance call overwrites, so
     * all pages read from the most recently passed parent. The static accessors let the click
     * listener reach the page's list, its favorite flag and that parent.
     */
    public static class AudioListFragment extends Fragment {

        private static volatile AudioFragment audioFragment;

        private JListView list;

        private String folder;

        private boolean favorite;

        static boolean isFavorite(AudioListFragment fragment) {
            return fragment.favorite;
        }

        static JListView getList(AudioListFragment fragment) {
            return fragment.list;
        }

        static AudioFragment getAudioFragment() {
            return audioFragment;
        }

        /**
         * The folder and favorite flag travel in the arguments bundle and are read back in
         * onCreateView, while the parent is stored only in the static field.
         */
        public static AudioListFragment newInstance(AudioFragment audios, String folder, boolean favorite) {
            audioFragment = audios;

            AudioListFragment fragment = new AudioListFragment();
            Bundle args = new Bundle();
            args.putString("folder", folder);
            args.putBoolean("isFavorite", favorite);
            fragment.setArguments(args);
            return fragment;
        }

        public void loadItems() {
            List<AudioDTO> list;
            // Favorites are filtered from all tracks in load order, matched by uri against the
            // favorite store. Folder pages use their folder's list directly.
            if (favorite) {
                FavoriteManager fm = new FavoriteManager(MediaType.Audio);
                list = audioFragment.getAudioList().stream()
                        .filter(v -> isFavoriteItem(fm, v))
                        .collect(Collectors.toList());
            } else {
                list = audioFragment.getFolderAudios(folder);
            }

            this.list.getAdapter().clear(false);
            for (AudioDTO item : list) {
                // Each track becomes a JSONObject for the row layout. A track with no image gets
                // the default music icon's resource id, and "tag" keeps the track object itself.
                JSONObject data = JSON.parseObject(JSON.toJSONString(item));
                if (StringUtils.isEmpty(item.image)) {
                    data.put("image", R.drawable.icon_music);
                }
                data.put("tag", item);
                this.list.addItem(data, R.layout.main_audio_list_item, false);
            }
            this.list.getAdapter().notifyDataSetChanged();
        }

        private static boolean isFavoriteItem(FavoriteManager fm, AudioDTO item) {
            return fm.contains(item.uri);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.folder = getArguments().getString("folder");
            this.favorite = getArguments().getBoolean("isFavorite");

            LayoutHolder lh = new LayoutHolder(inflater.getContext(), R.layout.main_audio_list);
            list = lh.findView(R.id.list, JListView.class);
            list.setOnListClickListener(new AudioListClickListener(this));
            // Rows load at once from whatever the parent already holds, so an empty parent gives
            // an empty list until the next reload.
            loadItems();
            return lh.getRoot();
        }
    }
}
