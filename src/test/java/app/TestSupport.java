package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.MediaStoreStub;

/**
 * Shared steps of the tests and the start: media rows, clicks and waiting for background work.
 */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds; work on Delayer's threads runs meanwhile.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks the view of the activity whose tag is given.
     */
    public static void click(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    public static Uri addVideo(String name, String bucket, long size) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("bucket_display_name", bucket);
        values.put("_size", size);
        values.put("duration", 61000);
        values.put("mime_type", "video/mp4");
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri addAudio(String name, String title, String artist, String folder) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", "Album");
        values.put("bucket_display_name", folder);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The media store stand-in with two Camera videos, one without a bucket and three songs.
     */
    public static void installMedia() {
        MediaStoreStub.install();
        addVideo("a.mp4", "Camera", 20L << 20);
        addVideo("b.mp4", "Camera", 5L << 20);
        addVideo("c.mp4", null, 1L << 20);
        addAudio("One.mp3", "One", "Ann", "Music");
        addAudio("Two.mp3", "", null, "Music");
        addAudio("Three.flac", "Three", "Bob", "Download");
    }
}
