package com.netskyx.common.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import app.base.ActivityBase;
import app.core.SimpleActivity;
import binding.LayoutHolder;

/**
 * A screen that is not an Activity itself: SimpleActivity hosts it, creates it from the class name
 * in its intent and forwards its lifecycle to it.
 */
public class ProxyActivity {

    private ActivityBase activity;

    /**
     * An intent for SimpleActivity that carries the proxy's class name.
     */
    public static Intent createIntent(Context context, Class<? extends ProxyActivity> proxyClass) {
        Intent intent = new Intent(context, SimpleActivity.class);
        intent.putExtra(ActivityBase.PROXY_CLASS, proxyClass.getName());
        return intent;
    }

    /**
     * Called by the host for each lifecycle step it forwards; the host is attached on ON_CREATE.
     */
    public final void perform(ActivityBase host, Lifecycle.Event event, Bundle savedInstanceState) {
        switch (event) {
            case ON_CREATE:
                activity = host;
                onCreate(savedInstanceState);
                break;
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_DESTROY:
                onDestroy();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }

    public ActivityBase getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    /**
     * Views whose tag names a public handler of this screen call it when clicked.
     */
    public void setContentView(int layout) {
        LayoutHolder holder = new LayoutHolder(activity, layout);
        holder.bind(this);
        activity.setContentView(holder.getRoot());
    }

    public View getView(int id) {
        return activity.findViewById(id);
    }

    public <T extends View> T getView(int id, Class<T> type) {
        return type.cast(getView(id));
    }

    public void finish() {
        activity.finish();
    }
}
