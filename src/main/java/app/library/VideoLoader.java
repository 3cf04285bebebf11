/*
 * Loads and plays device videos. playVideos starts the player with subtitle and background
 * settings read from PlayerPrefs. loadVideos queries the media store's video table on a background
 * task, filtered by a minimum file size and an optional folder, and builds a VideoDTO per row with
 * formatted duration, size and date. The finished list is handed to the callback through onResult.
 */
package app.library;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import com.netskyx.player.VideoPlayerActivity;
import com.netskyx.player.VideoPlayerSetting;
import com.netskyx.player.dto.VideoPlayListItem;
import com.netskyx.tplayer.dto.VideoDTO;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import app.util.Delayer;
import app.util.FormatUtil;
import app.util.DateFormatter;

public class VideoLoader {
    /**
     * The setting starts from the player defaults, and three values are replaced with the user's
     * current preferences on every launch.
     */
    public static void playVideos(Activity context, List<VideoPlayListItem> items, int startIndex) {
        VideoPlayerSetting setting = VideoPlayerSetting.getDefault();
        setting.subtitleFontSize = PlayerPrefs.getSubtitleFontSize();
        setting.subtitleBackgroundTransparency = PlayerPrefs.getSubtitleTransparency();
        setting.backgroundPlay = PlayerPrefs.isBackgroundPlay(context);
        VideoPlayerActivity.launch(context, items, startIndex, setting);
    }

    /**
     * folder works in three ways. Null or empty lists every folder. "0" selects videos with no
     * bucket. Any other value must match a bucket name exactly. By default the newest modified
     * videos come first.
     */
    public static class VideoQuery {
        public String folder;
        public String sortField = MediaStore.Video.Media.DATE_MODIFIED;
        public String sortOrder = "desc";
    }

    public static void loadVideos(Activity context, VideoQuery videoQuery, Consumer<List<VideoDTO>> callback){
        Delayer.TagEditOptions options = new Delayer.TagEditOptions();
        // Unlike AudioLoader, no loading indicator is ever requested here.
        options.showLoading = false;
        Delayer.execute(context, options, new Delayer.Task() {
            @Override
            public Object doInBackground(Delayer.Job job) {
                List<VideoDTO> data = new ArrayList<>();
                List<String> fields = new LinkedList<>();
                fields.add(MediaStore.Video.Media._ID);
                fields.add(MediaStore.MediaColumns.DISPLAY_NAME);
                fields.add(MediaStore.Video.Media.DURATION);
                fields.add(MediaStore.Video.Media.SIZE);
                fields.add(MediaStore.Video.Media.DATE_MODIFIED);
                fields.add(MediaStore.Video.Media.WIDTH);
                fields.add(MediaStore.Video.Media.HEIGHT);
                fields.add(MediaStore.Video.Media.MIME_TYPE);
                fields.add(MediaStore.Video.Media.RESOLUTION);
                fields.add(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                // SIZE is in bytes. With the default filter of 0 the clause is size>=0, which
                // passes every row. A filter of 1048576 keeps only files of at least 1 MiB.
                StringBuilder where = new StringBuilder(MediaStore.Video.Media.SIZE +">=" + PlayerPrefs.getFilterFileSize());
                List<String> args = new LinkedList<>();
                if (StringUtils.isNotEmpty(videoQuery.folder)){
                    if ("0".equals(videoQuery.folder)){
                        where.append(" and bucket_display_name is null");
                    }else {
                        where.append(" and bucket_display_name=?");
                        // The folder name is bound as a selection argument rather than pasted into
                        // the clause.
                        args.add(videoQuery.folder);
                    }
                }
                String selection = where.toString();
                String[] selectionArgs = args.toArray(new String[args.size()]);
                // As in AudioLoader, the sort field and sort order are joined unchanged, so they
                // must be a valid column and direction.
                String orderBy = videoQuery.sortField + " " + videoQuery.sortOrder;
                try (Cursor cursor = context.getApplicationContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        fields.toArray(new String[fields.size()]),
                        selection,
                        selectionArgs,
                        orderBy
                )) {
                    while (cursor.moveToNext()) {
                        VideoDTO dto = new VideoDTO();
                        dto.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        dto.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        dto.duration = FormatUtil.formatDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                        dto.size = FormatUtil.formatSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                        // DATE_MODIFIED is in seconds, so it is scaled to milliseconds before
                        // being formatted.
                        dto.addDate = DateFormatter.format(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L, "yyyy-MM-dd");
                        dto.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                        dto.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                        dto.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                        dto.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        // Both fields read the bucket name. albumValue keeps the raw value, which
                        // may be null, while album is replaced with "0" below when that raw value
                        // is empty.
                        dto.albumValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        dto.resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                        dto.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dto.id).toString();
                        if (StringUtils.isEmpty(dto.albumValue)) dto.album = "0";
                        data.add(dto);
                    }
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                callback.accept((List<VideoDTO>) result);
            }
        });
    }

}
