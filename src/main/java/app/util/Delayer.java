package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands its result back on the main thread.
 */
public class Delayer {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class TagEditOptions {
        /** A loading dialog shows while the task runs. */
        public boolean showLoading;
    }

    /**
     * The handle a running task gets.
     */
    public static class Job {
    }

    public interface Task {
        Object doInBackground(Job job);

        void onResult(Object result);
    }

    public static void execute(Activity activity, TagEditOptions options, Task task) {
        Dialog loading = null;
        if (options.showLoading) {
            loading = new Dialog(activity);
            loading.setCancelable(false);
            loading.setContentView(new ProgressBar(activity));
            loading.show();
        }
        Dialog shown = loading;
        executor.execute(() -> {
            Object result = task.doInBackground(new Job());
            mainHandler.post(() -> {
                if (shown != null) shown.dismiss();
                task.onResult(result);
            });
        });
    }

    public static void postDelayed(Activity activity, long millis, Runnable runnable) {
        mainHandler.postDelayed(runnable, millis);
    }
}
