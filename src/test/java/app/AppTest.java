/*
 * Starts the main activity under Robolectric with test media installed. It checks the three tab
 * titles and that the album grid ends up with two albums, the second being Camera with two videos.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.juicer.view.JGridView;
import com.netskyx.player.R;
import com.netskyx.tplayer.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsWithThreeTabsAndTheAlbumGrid() {
        // Points the start-up config fetch at a loopback port where no server is expected.
        KeyValueUtil.put("ApiServer", "http://127.0.0.1:1");
        TestSupport.installMedia();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.mainTab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Video", tabs.getTabAt(0).getText());
        assertEquals("Music", tabs.getTabAt(1).getText());
        assertEquals("Network", tabs.getTabAt(2).getText());
        JGridView grid = activity.findViewById(R.id.grid);
        // Albums load asynchronously, so the test waits until both tiles are present before
        // reading them.
        TestSupport.await(() -> grid.getAdapter().getItems().size() == 2);
        JSONObject camera = grid.getAdapter().getItems().get(1).data;
        assertEquals("Camera", camera.getString("name"));
        assertEquals(2, camera.getIntValue("videoCount"));
    }
}
