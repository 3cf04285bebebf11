/*
 * Connects the app's API client and config store to account state. fetchConfig hands the remote
 * config loader a callback that saves the received JSON as a string through ConfigStore. init
 * registers addSid as the API client's header customizer, and in cloud mode it also subscribes to
 * the two download topics.
 */
package app.library;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson2.JSONObject;
import com.netskyx.base.core.dto.UserInfo;

import java.util.Map;

import app.core.ApiClient;
import app.core.AppConfigLoader;
import app.core.UserInfoStore;

import app.base.BaseApp;

import app.util.TopicSubscriber;

public class ConfigSync {

    private static void saveConfig(JSONObject data){
        ConfigStore.saveConfig(data.toJSONString());
    }

    /**
     * When no user info is stored, the Sid header is left out and the header map is otherwise left
     * unchanged.
     */
    private static void addSid(Map<String, String> headers) {
        UserInfo userInfo = UserInfoStore.getUserInfo();
        if (userInfo != null){
            headers.put("Sid", userInfo.sid);
        }
    }

    public static void fetchConfig(Activity activity) {
        AppConfigLoader.loadConfig(activity, ConfigSync::saveConfig);
    }

    public static void init(BaseApp app, boolean isCloud) {
        Context context = app.getApplicationContext();
        ApiClient.setHeaderCustomizer(ConfigSync::addSid);
        if (isCloud){
            TopicSubscriber.subscribe(context, new String[]{"DownloadContent", "DownloadComplete"});
        }
    }
}
