package app.util;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileStore {

    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the document's content with the text.
     */
    public static void writeFile(Context context, String text, Uri uri) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri, "wt")) {
            IOUtils.write(text, out, StandardCharsets.UTF_8);
        }
    }

    /**
     * The last segment of a path or document uri, e.g. "a.srt" for ".../document/Subs%2Fa.srt".
     */
    public static String fileName(String path) {
        String decoded = Uri.decode(path);
        return decoded.substring(Math.max(decoded.lastIndexOf('/'), decoded.lastIndexOf(':')) + 1);
    }
}
