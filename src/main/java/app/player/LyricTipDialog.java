package app.player;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells where lyric files go and how they are named.
 */
public final class LyricTipDialog {

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Lyrics")
                .setMessage("Put .lrc lyric files in the lyrics folder chosen in Settings. "
                        + "Name each one after its song file without \".mp3\": the lyrics of \"Song.mp3\" go in \"Song.lrc\".")
                .setPositiveButton("OK", null)
                .show();
    }
}
