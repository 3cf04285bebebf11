package app.subtitle;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.FileUtil;

/**
 * An SRT subtitle whose times are all shifted by an offset in milliseconds.
 */
public class SubtitleSyncer {

    private static final Pattern TIME = Pattern.compile("(\\d{2,}):(\\d{2}):(\\d{2}),(\\d{3})");

    private static final Pattern TIMING_LINE = Pattern.compile("(?m)^\\s*" + TIME + "\\s*-->\\s*" + TIME);

    private final String text;

    private long offset;

    private SubtitleSyncer(String text) {
        this.text = text;
    }

    /**
     * Reads an SRT file; text without a single "start --> end" timing line is not SRT.
     */
    public static SubtitleSyncer create(Context context, Uri uri) throws IOException {
        return parse(FileUtil.readText(context, uri));
    }

    static SubtitleSyncer parse(String text) throws IOException {
        if (!TIMING_LINE.matcher(text).find()) {
            throw new IOException("not an srt file");
        }
        return new SubtitleSyncer(text.replace("\r", ""));
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * "HH:MM:SS,mmm", the hours widening past 99.
     */
    public static String formatTime(long millis) {
        return String.format("%02d:%02d:%02d,%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    /**
     * The time a match of hours (absent means 0), minutes, seconds and milliseconds gives.
     */
    public static long toMillis(Matcher time) {
        long hours = time.group(1) == null ? 0 : Long.parseLong(time.group(1));
        return hours * 3600000 + Long.parseLong(time.group(2)) * 60000 + Long.parseLong(time.group(3)) * 1000 + Long.parseLong(time.group(4));
    }

    /**
     * The SRT text with every time shifted by the offset; a time never goes below zero.
     */
    @Override
    public String toString() {
        Matcher matcher = TIME.matcher(text);
        StringBuffer shifted = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(shifted, formatTime(Math.max(0, toMillis(matcher) + offset)));
        }
        matcher.appendTail(shifted);
        return shifted.toString();
    }
}
