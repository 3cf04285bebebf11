/*
 * Typed getters and setters over the key-value store for player settings. The background-play flag
 * is stored as the text "true" or "false", while the other values go through typed puts. Defaults
 * are background play off, a file-size filter of 0, and a subtitle font size of 20.
 */
package app.library;

import android.content.Context;

import com.netskyx.common.util.KeyValueUtil;

public class PlayerPrefs {

    public static boolean isBackgroundPlay(Context context){
        // parseBoolean yields true only for "true" in any letter case; any other stored text reads
        // as false.
        return Boolean.parseBoolean(KeyValueUtil.getString("BackgroundPlaying", "false"));
    }

    public static long getFilterFileSize(){
        return KeyValueUtil.getLong("FilterFileSize", 0L);
    }

    public static int getSubtitleFontSize(){
        return KeyValueUtil.getInt("SubtitleFontSize", 20);
    }

    public static String getSubtitleTransparency(){
        return KeyValueUtil.getString("SubtitleTransparency", "#bb000000");
    }

    public static void setBackgroundPlay(boolean value){
        KeyValueUtil.put("BackgroundPlaying", String.valueOf(value));
    }

    public static void setFilterFileSize(long value){
        KeyValueUtil.put("FilterFileSize", value);
    }

    public static void setSubtitleFontSize(int value){
        KeyValueUtil.put("SubtitleFontSize", value);
    }

    public static void setSubtitleTransparency(String value){
        KeyValueUtil.put("SubtitleTransparency", value);
    }

}
