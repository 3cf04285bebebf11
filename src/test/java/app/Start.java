package app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.juicer.view.JGridView;
import com.netskyx.juicer.view.JViewPager;
import com.netskyx.player.R;
import com.netskyx.tplayer.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import stubs.ConfigServerStub;

/**
 * Starts the app as a phone would, against the stand-ins, and prints what the main screen shows:
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ConfigServerStub server = new ConfigServerStub(0, Path.of("stubs/config.json"), Path.of("stubs/social.json"));
        KeyValueUtil.put("ApiServer", server.getAddress());
        TestSupport.installMedia();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JGridView grid = activity.findViewById(R.id.grid);
        TabLayout folderTabs = activity.findViewById(R.id.folderTab);
        TestSupport.await(() -> !grid.getAdapter().getItems().isEmpty() && folderTabs.getTabCount() > 0);
        TestSupport.await(() -> KeyValueUtil.getString("Global_Config", null) != null);
        print((JViewPager) activity.findViewById(R.id.mainViewPager), "");
        server.stop();
    }

    private static void print(JViewPager pager, String indent) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println(indent + "[" + pager.getAdapter().getPageTitle(i) + "]");
            print(pager.getAdapter().getItem(i).getView(), indent + "  ");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof JViewPager) {
            print((JViewPager) view, indent);
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(indent + "- " + texts(list.getChildAt(i)).trim());
            }
            if (list.getChildCount() == 0 && list.getEmptyView() != null) print(list.getEmptyView(), indent);
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof TabLayout)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
