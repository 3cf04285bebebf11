package app.base;

import android.app.Application;

import com.netskyx.common.util.KeyValueUtil;

import app.library.ConfigSync;

public class BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        KeyValueUtil.init(this);
        ConfigSync.init(this, false);
    }
}
