package app.player;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.ActivityBase;
import app.subtitle.SubtitleSyncer;
import app.util.FileChooser;
import app.util.FileStore;
import app.util.FileUtil;

/**
 * Converts a WebVTT subtitle the user picks into SRT and saves it where the user chooses.
 */
public final class SubtitleConverter {

    private static final Pattern TIME = Pattern.compile("(?:(\\d+):)?(\\d{2}):(\\d{2})\\.(\\d{3})");

    public static void launch(Activity activity) {
        ActivityBase host = (ActivityBase) activity;
        FileChooser.pickFile(host, new String[]{"vtt"}, new FileChooser.PickCallback() {
            @Override
            public void onFilePicked(Uri uri, String path, long fileSize) {
                String srt;
                try {
                    srt = toSrt(FileUtil.readText(host, uri));
                } catch (IOException e) {
                    Toast.makeText(host, "read file error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = FileStore.fileName(path).replaceAll("(?i)\\.vtt$", "") + ".srt";
                FileChooser.saveFile(host, name, path, target -> save(host, srt, target));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private static void save(Activity activity, String srt, Uri target) {
        try {
            FileStore.writeFile(activity, srt, target);
            Toast.makeText(activity, "save success", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(activity, "save file error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Numbers the cues and writes their times as "HH:MM:SS,mmm"; the header, notes, styles,
     * cue ids and cue settings are dropped.
     */
    static String toSrt(String vtt) {
        StringBuilder srt = new StringBuilder();
        int number = 0;
        for (String block : vtt.replace("\r", "").split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            int timing = 0;
            while (timing < lines.length && !lines[timing].contains("-->")) timing++;
            if (timing == lines.length || lines[0].startsWith("NOTE")) continue;
            Matcher matcher = TIME.matcher(lines[timing]);
            if (!matcher.find()) continue;
            String start = SubtitleSyncer.formatTime(SubtitleSyncer.toMillis(matcher));
            if (!matcher.find()) continue;
            String end = SubtitleSyncer.formatTime(SubtitleSyncer.toMillis(matcher));
            srt.append(++number).append('\n').append(start).append(" --> ").append(end).append('\n');
            for (int i = timing + 1; i < lines.length; i++) {
                srt.append(lines[i]).append('\n');
            }
            srt.append('\n');
        }
        return srt.toString();
    }
}
