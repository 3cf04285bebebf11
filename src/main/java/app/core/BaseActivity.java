/*
 * Shared parent of the About, QR and social screens, extending ProxyActivity.
 */
package app.core;

import android.os.Bundle;

import com.netskyx.common.proxy.ProxyActivity;

public class BaseActivity extends ProxyActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {}

}
