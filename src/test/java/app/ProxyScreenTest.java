package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.netskyx.player.R;
import com.netskyx.common.proxy.ProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.SimpleActivity;
import app.player.MultiPlayerFragment;
import binding.LayoutHolder;

@RunWith(RobolectricTestRunner.class)
public class ProxyScreenTest {

    @Test
    public void proxyScreenRunsOnCreateAndTaggedViewsCallHandlers() {
        TestSupport.installMedia();
        Intent intent = ProxyActivity.createIntent(RuntimeEnvironment.getApplication(), MultiPlayerFragment.class);
        assertEquals(SimpleActivity.class.getName(), intent.getComponent().getClassName());

        SimpleActivity screen = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        assertTrue(screen.findViewById(R.id.videoContainer) != null);
        screen.getWindow().getDecorView().findViewWithTag("addVideo").performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.playList) != null);
    }

    @Test
    public void setDataFillsTextsAndDrawableIds() {
        LayoutHolder holder = new LayoutHolder(RuntimeEnvironment.getApplication(), R.layout.main_audio_list_item);
        holder.setData(new JSONObject().fluentPut("title", "Song").fluentPut("artist", 7).fluentPut("image", R.drawable.icon_music));
        assertEquals("Song", ((TextView) holder.getRoot().findViewWithTag("title")).getText().toString());
        assertEquals("7", ((TextView) holder.getRoot().findViewWithTag("artist")).getText().toString());
        ImageView image = holder.getRoot().findViewWithTag("image");
        assertEquals(R.drawable.icon_music, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
