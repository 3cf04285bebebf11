package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.netskyx.player.R;

import java.io.IOException;

import app.library.LyricsDirectory;
import app.util.DialogHelper;
import app.util.FileStore;

/**
 * Takes LRC text for a song and saves it as "displayName.lrc" in the lyrics folder.
 */
public final class LyricsDialog {

    public static void show(Activity activity, String displayName, Runnable onSaved) {
        Dialog dialog = DialogHelper.createDialog(activity, R.layout.dialog_lyrics);
        EditText lyricsText = dialog.findViewById(R.id.lyrics);
        dialog.findViewById(R.id.save).setOnClickListener(v -> {
            try {
                save(activity, displayName + ".lrc", lyricsText.getText().toString());
            } catch (IOException e) {
                Toast.makeText(activity, "save file error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            DialogHelper.dismiss(dialog);
            onSaved.run();
        });
        DialogHelper.show(dialog);
    }

    private static void save(Activity activity, String fileName, String lrc) throws IOException {
        DocumentFile dir = LyricsDirectory.getLyricsDir(activity);
        DocumentFile file = dir.findFile(fileName);
        if (file == null) file = dir.createFile("application/octet-stream", fileName);
        if (file == null) throw new IOException("can't create " + fileName);
        FileStore.writeFile(activity, lrc, file.getUri());
    }
}
