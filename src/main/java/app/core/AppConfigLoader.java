/*
 * Fetches the remote app config, hands it to the caller, then prompts for an update when the
 * server allows one. The process exits on a network failure or when a forced update is declined.
 * The class also maps the running package name to fixed AppInfo data (names, policy and home URLs,
 * feature list) and supplies the support address. The update path reads url, remark, canUpdate and
 * forceUpdate from the config's version object.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.netskyx.base.core.dto.FeatureItem;

import java.util.function.Consumer;

import app.res.StringRes;
import http.RequestParams;
import http.ResponseCallback;
import model.AppInfo;
import app.util.DialogHelper;
import app.util.IntentUtil;

public class AppConfigLoader {

  /**
   * Load remote App Config
   * 
   * @param activity context
   * @param onLoaded loaded callback
   */
  public static void loadConfig(Activity activity, Consumer<JSONObject> onLoaded) {
    String url = "https://api.examplesoft.example/tincat/v1/app/config";
    RequestParams reqParams = new RequestParams();
    reqParams.showLoading = false;
    // No input is passed, so the POST body holds only the signature that ApiClient adds. Loading
    // UI is off and checkResult is on.
    reqParams.checkResult = true;

    ApiClient.post(activity, url, null, reqParams, new ResponseCallback() {

      @Override
      public boolean onNetworkError() {
        // Whatever the user answers, exitApp ends the process, so the app does not continue
        // without this config.
        DialogHelper.showConfirm(activity, //
            "Network error. Please make sure the network is ok!", //
            confirmed -> {
              exitApp(confirmed);
            });
        return false;
      }

      @Override
      public void onSuccess(JSONObject object, int errno) {
        // The config field is itself a JSON string, so it is parsed a second time into an object.
        JSONObject appConfig = JSON.parseObject(object.getString("config"));
        // The caller gets the config before the version check, so it is delivered even when an
        // update dialog follows.
        onLoaded.accept(appConfig);

        // check version
        JSONObject version = appConfig.getJSONObject("version");
        // getBooleanValue yields false for a missing canUpdate, so no dialog is shown in that
        // case.
        if (version.getBooleanValue("canUpdate")) {
          String remark = version.getString("remark");
          DialogHelper.showConfirm(activity, remark, confirmed -> {
            handleUpdate(version, activity, confirmed);
          });
        }
      }

      private static void handleUpdate(JSONObject version, Activity activity, Boolean confirmed) {
        if (confirmed) {
          String updateUrl = version.getString("url");
          // A Play details link is opened in the store app using its id query value. For example,
          // ...details?id=com.a.b gives com.a.b. Any other URL goes to openUrl.
          if (updateUrl.startsWith("https://play.google.com/store/apps/details")) {
            Uri uri = Uri.parse(updateUrl);
            String packageName = uri.getQueryParameter("id");
            IntentUtil.openAppMarket(activity, packageName);
          } else {
            IntentUtil.openUrl(activity, updateUrl);
          }
        } else {
          // Declining exits only when forceUpdate is true. An optional update is simply dismissed.
          if (version.getBooleanValue("forceUpdate")) {
            Toast.makeText(activity, "this version not support anymore", Toast.LENGTH_SHORT).show();
            exitApp(null);
          }
        }
      }

      private static void exitApp(Boolean confirmed) {
        // Terminates the process with exit status 0.
        System.exit(0);
      }

    });
  }

  /**
   * Get AppInfo by packageName
   * 
   * @param context context
   * @return appInfo
   */
  public static AppInfo getAppInfo(Context context) {
    // premiumDesc starts as a shared English text. Only the browser package replaces it with a
    // localized string.
    AppInfo appInfo = new AppInfo();
    appInfo.premiumDesc = "The Premium version is bound to your account and supports multiple device logins.";

    String packageName = context.getPackageName();
    // Each known package fills in names, URLs and features. The Player case adds no features, and
    // any unknown package gets null instead of an AppInfo.
    switch (packageName) {
    case "com.netskyx.tube":
      appInfo.shortName = "Tube";
      appInfo.appName = "Tincat Tube";
      appInfo.privacyUrl = "https://www.examplesoft.example/app/tube/policy.html";
      appInfo.homeUrl = "https://www.examplesoft.example/app/tube/index.html";
      // Feature texts here are hard-coded English, while two other cases read localized string
      // resources through the context.
      appInfo.features.add(new FeatureItem("Youtube Ad Block", "Pro version support block youtube ads."));
      appInfo.features.add(new FeatureItem("Download Support", "Pro version allow to download youtube videos."));
      appInfo.features.add(new FeatureItem("Night Mode", "Pro version support Night Mode to protect your eyes but need android Q or higher."));
      appInfo.features.add(new FeatureItem("Picture-In-Picture", "Pro version support PIP Mode to enhance experience."));
      appInfo.features.add(new FeatureItem("Background Playing", "Retreat to the background without stopping playback"));
      break;
    case "com.netskyx.download":
      appInfo.shortName = "Vidcat";
      appInfo.appName = "Video Download";
      appInfo.privacyUrl = "https://www.examplesoft.example/app/vidcat/policy.html";
      appInfo.homeUrl = "https://www.examplesoft.example/app/vidcat/index.html";
      appInfo.features.add(new FeatureItem(context.getString(StringRes.downloadFeature1Title), context.getString(StringRes.downloadFeature1Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.downloadFeature2Title), context.getString(StringRes.downloadFeature2Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.downloadFeature3Title), context.getString(StringRes.downloadFeature3Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.downloadFeature4Title), context.getString(StringRes.downloadFeature4Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.downloadFeature5Title), context.getString(StringRes.downloadFeature5Desc)));
      break;
    case "com.netskyx.tikcap":
      appInfo.shortName = "Tikcap";
      appInfo.appName = "Tincat Live";
      appInfo.privacyUrl = "https://www.examplesoft.example/app/tikcap/policy.html";
      appInfo.homeUrl = "https://www.examplesoft.example/app/tikcap/index.html";
      appInfo.features.add(new FeatureItem("Follow Live Streamers", "Pro version can follow streamers and listen to their status."));
      appInfo.features.add(new FeatureItem("Live Video Download", "Pro version allow download live videos if avaliable."));
      break;
    case "com.netskyx.player":
      appInfo.shortName = "Player";
      appInfo.appName = "Tincat Player";
      appInfo.privacyUrl = "https://www.examplesoft.example/app/player/policy.html";
      appInfo.homeUrl = "https://www.examplesoft.example/app/player/index.html";
      break;
    case "com.netskyx.browser":
      appInfo.shortName = "Tincat";
      appInfo.appName = "Tincat Browser";
      appInfo.privacyUrl = "https://www.examplesoft.example/app/tincat/policy.html";
      appInfo.homeUrl = "https://www.examplesoft.example/app/tincat/index.html";
      appInfo.premiumDesc = context.getString(StringRes.browserPremiumDesc);
      appInfo.features.add(new FeatureItem(context.getString(StringRes.browserFeature1Title), context.getString(StringRes.browserFeature1Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.browserFeature2Title), context.getString(StringRes.browserFeature2Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.browserFeature3Title), context.getString(StringRes.browserFeature3Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.browserFeature4Title), context.getString(StringRes.browserFeature4Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.browserFeature5Title), context.getString(StringRes.browserFeature5Desc)));
      appInfo.features.add(new FeatureItem(context.getString(StringRes.browserFeature6Title), context.getString(StringRes.browserFeature6Desc)));
      // Returns from inside the switch, which gives the same result as breaking out to the final
      // return.
      return appInfo;
    default:
      return null;
    }
    return appInfo;
  }

  /**
   * App Info Contact email
   * 
   * @return email
   */
  public static String getSupportEmail() {
    // Used as the recipient of the feedback email composed on the About screen.
    return "feedback@examplesoft.example";
  }
}
