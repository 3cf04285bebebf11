package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import app.core.AppConfigLoader;
import app.core.BaseActivity;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;
import model.AppInfo;
import util.AppUtil;
import app.util.IntentUtil;

/**
 * 关于应用Activity
 */
public final class AboutActivity extends BaseActivity {

  private AppInfo appInfo;

  /**
   * 启动页面，入口
   * 
   * @param context 上下文
   */
  public static void start(Context context) {
    context.startActivity(createIntent(context, AboutActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.aboutLayout);

    // Tints the system status bar with the app's status-bar colour for this screen.
    getActivity().getWindow().setStatusBarColor(getActivity().getColor(ColorRes.statusBar));

    appInfo = AppConfigLoader.getAppInfo(getContext());
    // 初始化界面，设置各文本条目的内容
    getView(IdRes.appNameText, TextView.class).setText(appInfo.appName);
    getView(IdRes.versionText, TextView.class).setText("Version " + AppUtil.getVersionName(getContext()));
    getView(IdRes.cpuText, TextView.class).setText(IntentUtil.getCpuAbi());
    // The manufacturer is upper-cased, then the model and Android release follow, separated by
    // single spaces.
    getView(IdRes.deviceText, TextView.class).setText(Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
    // The year comes from the device clock when the screen is created.
    getView(IdRes.copyrightText, TextView.class).setText("© " + Calendar.getInstance().get(Calendar.YEAR) + " Examplesoft. all rights reserved");
  }

  /**
   * 分享应用链接
   * 
   * @param view 控件
   */
  public void share(View view) {
    IntentUtil.shareText(getActivity(), "Share " + appInfo.shortName, appInfo.homeUrl);
  }

  /**
   * 反馈，通过邮件发送设备与版本信息
   * 
   * @param view 控件
   */
  public void feedback(View view) {
    String packageName = getContext().getPackageName();
    String versionCode = "" + AppUtil.getVersionCode(getContext());
    String versionName = AppUtil.getVersionName(getContext());
    String cpu = IntentUtil.getCpuAbi();
    // Blank lines leave room for the user's text above the package, version and CPU details
    // appended for support.
    String content = "write your feedback here\n\n\n\n\n" //
        + "Package: " + packageName + "\n" + "VersionCode: " + versionCode + "\n" + "VersionName: " + versionName + "\n" + "CPU: " + cpu;
    IntentUtil.sendEmail(getActivity(), AppConfigLoader.getSupportEmail(), appInfo.appName + " Feedback", content);
  }

  /**
   * 隐私政策，打开对应URL
   * 
   * @param view 控件
   */
  public void privacy(View view) {
    IntentUtil.openUrl(getContext(), appInfo.privacyUrl);
  }

  /**
   * 加入我们，跳转相关界面，展示相关内容信息
   * 
   * @param view 控件
   */
  public void joinUs(View view) {
    // Opens the social list screen, which fetches its entries from the server.
    SocialActivity.start(getActivity());
  }
}
