/*
 * Reads the device's audio library from the media store on a background task, turns each row into
 * an AudioDTO, and hands the finished list to the caller's callback. The query first fills in and
 * tidies the text fields of each track. A second pass then caches each track's embedded cover art
 * as a JPEG under the app cache directory, keyed by a hash of the track's content URI. Cover art
 * is extracted only once per track, because a later load finds the cached file and skips
 * extraction.
 */
package app.library;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.netskyx.tplayer.dto.AudioDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import app.util.DateFormatter;
import app.util.Delayer;
import app.util.FormatUtil;
import app.util.IntentUtil;

public class AudioLoader {

    /**
     * The sort field and the sort order are joined into the query's order clause. By default
     * tracks are sorted by display name, ascending.
     */
    public static class AudioQuery {
        public String sortField = MediaStore.Audio.Media.DISPLAY_NAME;
        public String sortOrder = "asc";
        public boolean showLoading = false;
    }

    /**
     * The results reach the callback through the task's onResult, after both the query and the
     * cover caching have finished.
     */
    public static void loadAudios(Activity context, AudioLoader.AudioQuery audioQuery, Consumer<List<AudioDTO>> callback){
        Delayer.TagEditOptions options = new Delayer.TagEditOptions();
        // A loading indicator is shown only when the query asks for one.
        options.showLoading = audioQuery.showLoading;
        Delayer.execute(context, options, new Delayer.Task() {
            @Override
            public Object doInBackground(Delayer.Job job) {
                List<AudioDTO> data = new LinkedList<>();
                List<String> fields = new LinkedList<>();
                fields.add(MediaStore.Audio.Media._ID);
                fields.add(MediaStore.MediaColumns.DISPLAY_NAME);
                fields.add(MediaStore.Audio.Media.TITLE);
                fields.add(MediaStore.Audio.Media.ARTIST);
                fields.add(MediaStore.Audio.Media.ALBUM);
                fields.add(MediaStore.Audio.Media.DATE_ADDED);

                if (IntentUtil.sdkVersion() >= 29) {
                    fields.add(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                } else {
                    fields.add(MediaStore.Video.Media.DATA);
                }
                // Both parts are joined unchanged, so sortField must be a real column of the audio
                // table and sortOrder must be asc or desc.
                String orderBy = audioQuery.sortField + " " + audioQuery.sortOrder;
                try (Cursor cursor = context.getApplicationContext().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        fields.toArray(new String[fields.size()]),
                        null,
                        null,
                        orderBy
                )) {
                    while (cursor.moveToNext()) {
                        AudioDTO audio = new AudioDTO();
                        audio.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        audio.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        audio.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        audio.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        audio.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                        // DATE_ADDED is in seconds since the epoch, so it is multiplied by 1000 to
                        // get the milliseconds that the formatter receives.
                        audio.addDate = DateFormatter.format(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000L, "yyyy-MM-dd");
                        if (audio.displayName.toLowerCase().endsWith(".wma")) {//忽略wma格式
                            continue;
                        } else if (IntentUtil.sdkVersion() >= 29) {
                            audio.folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        } else {
                            String[] arr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).split("/");
                            if (arr.length > 1) audio.folder = arr[arr.length - 2];
                        }
                        audio.uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.id).toString();
                        // "0" marks a track with no known folder. VideoLoader uses the same value
                        // to mean no bucket.
                        if (StringUtils.isEmpty(audio.folder)) audio.folder = "0";
                        // Only the .mp3 extension is stripped, so "song.mp3" becomes "song" while
                        // "song.flac" keeps its name.
                        if (audio.displayName.toLowerCase().endsWith(".mp3")){
                            audio.displayName = audio.displayName.substring(0, audio.displayName.lastIndexOf("."));
                        }
                        // This runs after the extension is stripped, so a track with no title gets
                        // "song" rather than "song.mp3".
                        if (StringUtils.isEmpty(audio.title)) audio.title = audio.displayName;
                        if (StringUtils.isEmpty(audio.artist)) audio.artist = "unknown";
                        data.add(audio);
                    }
                }

                // One retriever is reused for every track and is released once after the loop.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                String thumbnailPath = context.getCacheDir().getAbsolutePath() + "/thumbnail/";
                File dir = new File(thumbnailPath);
                if (!dir.exists()) dir.mkdirs();

                for (AudioDTO audio : data){
                    // Every track gets an image path, whether or not it has cover art. The name
                    // comes from hashing the URI, so the same track maps to the same cache file on
                    // each load.
                    audio.image = thumbnailPath + FormatUtil.hashName(audio.uri);
                    File file = new File(audio.image);
                    if (!file.exists()){
                        try {
                            retriever.setDataSource(context, Uri.parse(audio.uri));
                            byte[] bytes = retriever.getEmbeddedPicture();
                            if (bytes != null){
                                // 将byte数组转换为Bitmap
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                // 保存位图到文件
                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    // The decoded picture is re-encoded as JPEG at quality 80,
                                    // whatever format it was embedded in.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                    fos.flush();
                                }
                            }else {
                                // A zero-byte file records that the track has no embedded picture,
                                // so later loads skip it. Readers of audio.image must treat an
                                // empty file as no image.
                                FileUtils.writeByteArrayToFile(file, new byte[]{});
                            }
                        }catch (Exception ex){
                            // One failing track does not stop the rest. Its image path is still
                            // set, and a partly written file is removed so a later load tries again.
                            file.delete();
                            ex.printStackTrace();
                        }
                    }
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // onResult casts this object back to List<AudioDTO>, so the returned type must
                // stay a list of AudioDTO.
                return data;
            }

            @Override
            public void onResult(Object result) {
                callback.accept((List<AudioDTO>) result);
            }
        });
    }
}
