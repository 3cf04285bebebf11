package app.util;

import java.text.DecimalFormat;

import util.HashUtil;

public class FormatUtil {

    /**
     * A stable file name for any text.
     */
    public static String hashName(String text) {
        return HashUtil.sign(text);
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Bytes in the largest unit that keeps the number at least 1, e.g. "10MB" or "1.5GB".
     */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(value) + units[unit];
    }
}
