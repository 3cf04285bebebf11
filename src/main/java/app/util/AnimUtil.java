package app.util;

import android.view.View;
import android.view.ViewGroup;

public class AnimUtil {

    /**
     * Fades the view out, removes it from its parent, then runs onRemoved.
     */
    public static void removeViewAnimated(ViewGroup parent, View view, Runnable onRemoved) {
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            parent.removeView(view);
            onRemoved.run();
        });
    }
}
