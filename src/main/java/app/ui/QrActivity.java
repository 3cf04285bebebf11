/*
 * Renders the URL passed in the intent as a square QR bitmap and frees that bitmap when the screen
 * is destroyed.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import app.core.BaseActivity;
import app.res.IdRes;
import app.res.LayoutIds;
import qrcode.QrCodeGenerator;
import app.util.DimensUtil;

/**
 * 展示二维码的Activity
 */
public final class QrActivity extends BaseActivity {

  private ImageView qrImageView;

  private Bitmap qrBitmap;

  /**
   * 启动二维码展示页面，入口
   * 
   * @param context 上下文
   * @param url 链接
   */
  public static void start(Context context, String url) {
    Intent intent = createIntent(context, QrActivity.class);
    // This extra key must match the one onCreate reads.
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.qrLayout);

    qrImageView = getView(IdRes.qrImage, ImageView.class);

    String url = getIntent().getStringExtra("url");
    // 150 dp is converted to pixels for the device density and used for both width and height.
    int sideLength = DimensUtil.dpToPx(getContext(), 150.0F);
    try {
      qrBitmap = QrCodeGenerator.generate(url, sideLength, sideLength);
      qrImageView.setImageBitmap(qrBitmap);
    } catch (WriterException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The null check covers a failed generation. Clearing the field avoids a second recycle.
    if (qrBitmap != null) {
      qrBitmap.recycle();
      qrBitmap = null;
    }
  }
}
