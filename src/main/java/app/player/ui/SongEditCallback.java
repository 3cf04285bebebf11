package app.player.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.netskyx.tplayer.dto.AudioDTO;

import app.util.Delayer;

/**
 * Writes a song's new title, artist and album to the media store, then shows them in its row.
 */
class SongEditCallback implements Delayer.Task {

    private final AudioListClickListener listener;
    private final Uri audioUri;
    private final String title;
    private final String artist;
    private final String album;
    private final JSONObject item;

    SongEditCallback(AudioListClickListener listener, Uri audioUri, EditText titleText, EditText artistText, EditText albumText, JSONObject item) {
        this.listener = listener;
        this.audioUri = audioUri;
        this.title = titleText.getText().toString();
        this.artist = artistText.getText().toString();
        this.album = albumText.getText().toString();
        this.item = item;
    }

    @Override
    public Object doInBackground(Delayer.Job job) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        try {
            return listener.fragment.getActivity().getContentResolver().update(audioUri, values, null, null);
        } catch (RuntimeException e) {
            return e;
        }
    }

    /**
     * The row's DTO, shared with the music tab's lists, takes the new values and the page reloads.
     */
    @Override
    public void onResult(Object result) {
        if (result instanceof RuntimeException) {
            Toast.makeText(listener.fragment.getActivity(), "edit failed: " + ((RuntimeException) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        AudioDTO audio = (AudioDTO) item.get("tag");
        audio.title = title;
        audio.artist = artist;
        audio.album = album;
        listener.fragment.loadItems();
    }
}
