package app.player;

import android.app.Activity;

import com.netskyx.player.dto.VideoPlayListItem;
import com.netskyx.tplayer.dto.VideoDTO;

import java.util.ArrayList;
import java.util.List;

import app.library.VideoLoader;

/**
 * Plays an album's videos, from the first.
 */
public final class AlbumOpener {

    /**
     * album is a bucket name, or "0" for the videos with none.
     */
    public static void open(Activity activity, String album) {
        VideoLoader.VideoQuery query = new VideoLoader.VideoQuery();
        query.folder = album;
        VideoLoader.loadVideos(activity, query, videos -> {
            List<VideoPlayListItem> items = new ArrayList<>();
            for (VideoDTO video : videos) {
                VideoPlayListItem item = new VideoPlayListItem();
                item.title = video.name;
                item.videoUri = video.uri;
                items.add(item);
            }
            if (!items.isEmpty()) VideoLoader.playVideos(activity, items, 0);
        });
    }
}
