/*
 * Keeps the app's global JSON config under a single key-value entry, falling back to the bundled
 * config.json asset until a config has been saved. Every read parses the whole stored string
 * again. All three methods are synchronized on the class.
 */
package app.library;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.netskyx.common.util.KeyValueUtil;

import org.apache.commons.lang3.StringUtils;

import app.util.FileStore;

public final class ConfigStore {

    private synchronized static JSONObject loadConfig(Context context){
        String config = KeyValueUtil.getString("Global_Config", null);
        // The asset is used when the key is missing or holds an empty string.
        if (StringUtils.isEmpty(config)){
            config = FileStore.readAsset(context, "config.json");
        }
        return JSON.parseObject(config);
    }

    /**
     * The entire config is loaded and parsed on every call, so callers that need several sections
     * pay for a parse each time.
     */
    public synchronized static JSONObject getSection(Context context, String name){
        return loadConfig(context).getJSONObject(name);
    }

    public synchronized static void saveConfig(String config){
        KeyValueUtil.put("Global_Config", config);
    }
}
