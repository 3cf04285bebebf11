/*
 * Remembers the user's chosen lyrics folder as a storage-access tree URI in the key-value store.
 * pickLyricsDir opens a directory chooser. On a pick, onDirPicked takes persistable read and write
 * permission so the URI keeps working after a restart, stores it, and hands a DocumentFile to the
 * callback. getLyricsDir rebuilds that DocumentFile from the stored string.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.netskyx.common.util.KeyValueUtil;

import java.util.function.Consumer;

import app.base.ActivityBase;

import app.util.FileChooser;

public class LyricsDirectory {

    public static DocumentFile getLyricsDir(Context context){
        try {
            String location = KeyValueUtil.getString("LyricsLocation", null);
            // Any exception while rebuilding the folder makes the method return null instead of
            // throwing.
            return DocumentFile.fromTreeUri(context, Uri.parse(location));
        }catch (Exception ex){
            return null;
        }
    }

    public static String getDirName(DocumentFile lyricsDirectory) {
        // Callers can pass the result of getLyricsDir straight in. A null folder shows as an empty
        // name.
        if (lyricsDirectory == null) return "";
        return lyricsDirectory.getName();
    }

    private static void onDirPicked(ActivityBase context, Consumer<DocumentFile> callback, Uri uri){
        // A null URI means the chooser gave no directory. The user sees a toast and the callback
        // is not called.
        if (uri == null){
            Toast.makeText(context, "failed to access dir", Toast.LENGTH_SHORT).show();
            return;
        }
        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        KeyValueUtil.put("LyricsLocation", uri.toString());
        callback.accept(DocumentFile.fromTreeUri(context, uri));
    }

    public static void pickLyricsDir(ActivityBase context, Consumer<DocumentFile> callback) {
        FileChooser.pickDirectory(context, uri -> onDirPicked(context, callback, uri));
    }
}
