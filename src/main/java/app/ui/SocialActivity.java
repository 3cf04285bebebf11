/*
 * Lists social entries fetched from the server, where each row offers a QR button and an open
 * button for its url field. Taps on a row itself are ignored. The list is filled only when the GET
 * succeeds.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.netskyx.juicer.view.JListView;

import app.core.ApiClient;
import app.core.BaseActivity;
import app.res.IdRes;
import app.res.LayoutIds;
import http.RequestParams;
import http.ResponseCallback;
import app.util.IntentUtil;

/**
 * 加入我们，展示相关内容信息的Activity
 */
public final class SocialActivity extends BaseActivity {

  private JListView listView;

  /**
   * 启动页面，入口
   * 
   * @param context 上下文
   */
  public static void start(Context context) {
    context.startActivity(createIntent(context, SocialActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.socialLayout);

    listView = getView(IdRes.socialList, JListView.class);
    listView.setOnListClickListener(new JListView.OnListClickListener() {

      @Override
      public void onItemClick(View view, JSONObject object, int position) {
        // NOOP
      }

      @Override
      public void onChildClick(View view, JSONObject object, int position) {
        // Child views are told apart by id. Both buttons use the same row url: one shows it as a
        // QR code and the other opens it.
        int id = view.getId();
        if (id == IdRes.qrButton) {
          QrActivity.start(getActivity(), object.getString("url"));
        } else if (id == IdRes.openButton) {
          IntentUtil.openUrl(getActivity(), object.getString("url"));
        }
      }
    });

    // Loading starts after the click listener is attached, so rows respond to clicks as soon as
    // they appear.
    loadSocialInfo();
  }

  /**
   * 加载相关社交信息
   */
  private void loadSocialInfo() {
    String url = "https://api.examplesoft.example/tincat/v1/app/socialInfo";
    RequestParams params = new RequestParams();
    // Only onSuccess is overridden here, so other outcomes fall to ResponseCallback's defaults.
    params.checkResult = true;
    ApiClient.get(getActivity(), url, null, params, new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject object, int errno) {
        listView.getAdapter().setLoading(false);
        // Rows come from the socialArray field, and each is inflated with the social item layout.
        listView.setData(object.getJSONArray("socialArray"), LayoutIds.socialItemLayout, true);
      }
    });
  }

}
