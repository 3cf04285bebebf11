package binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.bumptech.glide.Glide;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * Holds an inflated layout. android:tag binds a view: to a public void name(View) handler of the
 * bound object (bind), or to a key of the data (setData).
 */
public class LayoutHolder {

    private final View root;

    public LayoutHolder(Context context, int layout) {
        this(LayoutInflater.from(context).inflate(layout, null));
    }

    public LayoutHolder(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public View getView(int id) {
        return root.findViewById(id);
    }

    public <T extends View> T findView(int id, Class<T> type) {
        return type.cast(getView(id));
    }

    /**
     * A view whose tag names a public void method(View) of target calls it when clicked.
     */
    public void bind(Object target) {
        forEachTagged(root, (view) -> {
            try {
                Method method = target.getClass().getMethod((String) view.getTag(), View.class);
                view.setOnClickListener(v -> invoke(method, target, v));
            } catch (NoSuchMethodException e) {
                // a data tag, not a handler
            }
        });
    }

    private static void invoke(Method method, Object target, View view) {
        try {
            method.invoke(target, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * A TextView gets the text of its key; an ImageView gets a drawable id (a number) or loads a
     * path or uri.
     */
    public void setData(JSONObject data) {
        forEachTagged(root, (view) -> {
            String key = (String) view.getTag();
            if (!data.containsKey(key)) return;
            Object value = data.get(key);
            if (view instanceof TextView) {
                ((TextView) view).setText(data.getString(key));
            } else if (view instanceof ImageView) {
                if (value instanceof Number) {
                    ((ImageView) view).setImageResource(((Number) value).intValue());
                } else if (value != null) {
                    Glide.with(view.getContext().getApplicationContext()).load(value.toString()).into((ImageView) view);
                }
            }
        });
    }

    private static void forEachTagged(View view, Consumer<View> action) {
        if (view.getTag() instanceof String) {
            action.accept(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachTagged(group.getChildAt(i), action);
            }
        }
    }
}
