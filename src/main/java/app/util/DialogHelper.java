package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class DialogHelper {

    /**
     * The dialog's views can be found through its window before it shows.
     */
    public static Dialog createDialog(Activity activity, int layout) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        return dialog;
    }

    public static void show(Dialog dialog) {
        dialog.show();
    }

    public static void dismiss(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * OK answers true, Cancel answers false.
     */
    public static void showConfirm(Activity activity, String message, Consumer<Boolean> callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> callback.accept(true))
                .setNegativeButton("Cancel", (dialog, which) -> callback.accept(false))
                .show();
    }

    public static void chooseOption(Activity activity, String title, String[] options, Consumer<Integer> callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(options, (dialog, which) -> callback.accept(which))
                .show();
    }

    public static PopupMenuBuilder popupMenu(Activity activity, View anchor) {
        return new PopupMenuBuilder(new PopupMenu(activity, anchor));
    }

    public static class PopupMenuBuilder {
        private final PopupMenu menu;
        private final List<Runnable> actions = new ArrayList<>();

        PopupMenuBuilder(PopupMenu menu) {
            this.menu = menu;
        }

        public PopupMenuBuilder addItem(String title, Runnable action) {
            menu.getMenu().add(0, actions.size(), actions.size(), title);
            actions.add(action);
            return this;
        }

        public void show() {
            menu.setOnMenuItemClickListener(item -> {
                actions.get(item.getItemId()).run();
                return true;
            });
            menu.show();
        }
    }
}
