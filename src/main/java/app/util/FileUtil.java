package app.util;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    public static String readText(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
