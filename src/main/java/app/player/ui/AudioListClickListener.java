/*
 * Handles taps on the rows of an audio list page. A row tap turns every row currently in that page
 * into a playlist item, starts the music service at the tapped index and shows the parent's mini
 * player. A tap on a child view opens a menu to edit the song's tags, or to add or remove it as a
 * favorite depending on whether the page is the favorites page. Favorite changes post
 * "RefreshFavoriteMusic" over EventBus so the parent reloads its favorites page.
 */
package app.player.ui;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.netskyx.juicer.view.JListView;
import com.netskyx.player.R;
import com.netskyx.player.component.MusicService;
import com.netskyx.player.dto.MusicPlayListItem;
import com.netskyx.tplayer.enums.MediaType;

import app.library.FavoriteManager;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.util.Delayer;
import app.util.DialogHelper;

class AudioListClickListener extends JListView.OnListClickListener {

    final AudioFragment.AudioListFragment fragment;

    AudioListClickListener(AudioFragment.AudioListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildClick(View v, JSONObject item, int pos) {
        Uri audioUri = Uri.parse(item.getString("uri"));
        DialogHelper.PopupMenuBuilder menu = DialogHelper.popupMenu(fragment.getActivity(), v);
        menu.addItem("Edit Song Info", () -> showEditDialog(item, audioUri));
        // Rows on the favorites page offer removal, and rows on folder pages offer adding.
        if (AudioFragment.AudioListFragment.isFavorite(fragment)) {
            menu.addItem("Remove from Favorites", () -> removeFavorite(audioUri));
        } else {
            menu.addItem("Add to Favorites", () -> addFavorite(audioUri));
        }
        menu.show();
    }

    @Override
    public void onItemClick(View v, JSONObject item, int pos) {
        List<MusicPlayListItem> items = new LinkedList<>();
        // The playlist is built from the adapter's rows, so it follows the page's current order
        // and pos indexes straight into it. For example, a tap on the third row of a folder page
        // plays that folder starting at index 2.
        List<JListView.Item> list = AudioFragment.AudioListFragment.getList(fragment).getAdapter().getItems();
        for (JListView.Item i : list) {
            MusicPlayListItem musicItem = new MusicPlayListItem();

            // "image" may hold the default icon's resource id set by loadItems rather than a uri.
            musicItem.imageUri = i.data.getString("image");
            musicItem.displayName = i.data.getString("displayName");
            musicItem.title = i.data.getString("title");
            musicItem.artist = i.data.getString("artist");
            musicItem.musicUri = i.data.getString("uri");

            items.add(musicItem);
        }

        MusicService.play(fragment.getActivity(), items, pos);
        AudioFragment.AudioListFragment.getAudioFragment().showNowPlaying(items.get(pos));
    }

    private void showEditDialog(JSONObject item, Uri audioUri) {
        Dialog dialog = DialogHelper.createDialog(fragment.getActivity(), R.layout.dialog_edit_song);
        View root = dialog.getWindow().getDecorView().getRootView();

        EditText titleText = root.findViewById(R.id.title);
        EditText artistText = root.findViewById(R.id.artist);
        EditText albumText = root.findViewById(R.id.album);

        titleText.setText(item.getString("title"));
        artistText.setText(item.getString("artist"));
        albumText.setText(item.getString("album"));

        root.findViewById(R.id.save).setOnClickListener(v -> saveSongInfo(dialog, audioUri, titleText, artistText, albumText, item, v));
        DialogHelper.show(dialog);
    }

    private void saveSongInfo(Dialog dialog, Uri audioUri, EditText titleText, EditText artistText, EditText albumText, JSONObject item, View view) {
        // The dialog closes first. The tag edit then runs through Delayer with a loading
        // indicator, and the field views and row data are handed to the callback.
        DialogHelper.dismiss(dialog);
        Delayer.TagEditOptions options = new Delayer.TagEditOptions();
        options.showLoading = true;
        Delayer.execute(fragment.getActivity(), options, new SongEditCallback(this, audioUri, titleText, artistText, albumText, item));
    }

    private void addFavorite(Uri audioUri) {
        FavoriteManager fm = new FavoriteManager(MediaType.Audio);
        // Adding a uri that is already present does nothing: no event is posted and no toast is
        // shown.
        if (! fm.contains(audioUri.toString())) {
            fm.addAudio(audioUri.toString());
            EventBus.getDefault().post("RefreshFavoriteMusic");
            Toast.makeText(fragment.getActivity(), "add to favorites", Toast.LENGTH_SHORT).show();
        }
    }

    private static void removeFavorite(Uri audioUri) {
        FavoriteManager fm = new FavoriteManager(MediaType.Audio);
        // Removing an absent uri does nothing, and unlike adding, no toast is shown on success.
        if (fm.contains(audioUri.toString())) {
            fm.removeItem(audioUri.toString());
            EventBus.getDefault().post("RefreshFavoriteMusic");
        }
    }
}
