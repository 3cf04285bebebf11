package app.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.netskyx.common.proxy.ProxyActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Base of the app's activities. It hosts the ProxyActivity named in its intent and starts
 * activities for a result with a callback.
 */
public class ActivityBase extends AppCompatActivity {

    public static final String PROXY_CLASS = "proxyClass";

    private ProxyActivity proxy;

    private final Map<Integer, Consumer<Intent>> resultCallbacks = new HashMap<>();

    private int nextRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String proxyClass = getIntent().getStringExtra(PROXY_CLASS);
        if (proxyClass != null) {
            try {
                proxy = (ProxyActivity) Class.forName(proxyClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            proxy.perform(this, Lifecycle.Event.ON_CREATE, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proxy != null) proxy.perform(this, Lifecycle.Event.ON_RESUME, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (proxy != null) proxy.perform(this, Lifecycle.Event.ON_PAUSE, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proxy != null) proxy.perform(this, Lifecycle.Event.ON_DESTROY, null);
    }

    /**
     * The callback gets the result's data, or null when the result is not RESULT_OK.
     */
    public void startActivityForResult(Intent intent, Consumer<Intent> callback) {
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Consumer<Intent> callback = resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.accept(resultCode == RESULT_OK ? data : null);
        }
    }
}
