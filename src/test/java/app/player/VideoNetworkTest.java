package app.player;

import static app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowVideoView.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.widget.*;
import androidx.fragment.app.*;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.juicer.view.*;
import com.netskyx.player.*;
import com.netskyx.tplayer.main.MainActivity;
import java.io.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import app.core.SimpleActivity;
import app.subtitle.SubtitleSyncer;
import stubs.*;

/** Videos, network streams and subtitles. */
@RunWith(RobolectricTestRunner.class)
public class VideoNetworkTest {
  static final String V = "content://media/external/video/media/";
  static ConfigServerStub server;
  static DocumentsStub docs;

  static MainActivity main() throws Exception {
    if (server == null) server = new ConfigServerStub(0, Path.of("stubs/config.json"), Path.of("stubs/social.json"));
    KeyValueUtil.put("ApiServer", server.getAddress());
    return Robolectric.setupActivity(MainActivity.class);
  }

  static <T extends Activity> ActivityController<T> next(Activity a, Class<T> type) {
    Intent[] i = new Intent[1];
    await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && String.valueOf(i[0].getComponent()).contains(type.getName()));
    return Robolectric.buildActivity(type, i[0]).setup();
  }

  static String albums(JGridView g) {
    return g.getAdapter().getItems().stream().map(i -> i.data.getString("name") + i.data.get("videoCount") + i.data.get("cover")).collect(Collectors.joining(","));
  }

  static JGridView grid(MainActivity a, int n) {
    JGridView g = a.findViewById(R.id.grid);
    await(() -> g.getAdapter().getItems().size() == n);
    return g;
  }

  static String state(Object player) {
    VideoView v = ((VideoPlayerView) player).getPlayer();
    return shadowOf(v).getVideoURIString() + shadowOf(v).getCurrentVideoState();
  }

  static String text(Object view) {
    return ((TextView) view).getText().toString();
  }

  @Test
  public void videoTabAlbumsSnapshotAndRescan() throws Exception {
    installMedia();
    String shown = "01" + V + "3,Camera2" + V + 1;
    assertEquals(shown, albums(grid(main(), 2)));
    addVideo("z.mp4", "Zoo", 1);
    ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create();
    String[] atStart = new String[1];
    again.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
      @Override
      public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
        if (f instanceof app.player.ui.AlbumFragment) atStart[0] = albums(v.findViewById(R.id.grid));
      }
    }, false);
    again.start().postCreate(null).resume().visible();
    assertEquals(shown, atStart[0]);
    JGridView g = grid(again.get(), 3);
    addVideo("y.mp4", "Zoo", 1);
    again.pause().resume();
    await(() -> albums(g).contains("Zoo2"));
  }

  static ActivityController<VideoPlayerActivity> open(int album) throws Exception {
    installMedia();
    MainActivity a = main();
    grid(a, 2).performItemClick(null, album, 0);
    return next(a, VideoPlayerActivity.class);
  }

  @Test
  public void albumPlaysWithPrefsAndPausesOnLeave() throws Exception {
    KeyValueUtil.put("SubtitleFontSize", 30);
    KeyValueUtil.put("SubtitleTransparency", "#ff000000");
    ActivityController<VideoPlayerActivity> c = open(1);
    TextView subtitle = c.get().findViewById(R.id.subtitleText);
    assertEquals(30f, subtitle.getTextSize(), 0);
    assertEquals(0xff000000, ((ColorDrawable) subtitle.getBackground()).getColor());
    assertEquals(V + 1 + START, state(subtitle.getParent()));
    click(c.get(), "next");
    assertEquals(V + 2 + START, state(subtitle.getParent()));
    click(c.get(), "previous");
    c.pause();
    assertEquals(V + 1 + PAUSE, state(subtitle.getParent()));
  }

  @Test
  public void albumZeroAndBackgroundPlay() throws Exception {
    KeyValueUtil.put("BackgroundPlaying", true);
    Activity p = open(0).pause().get();
    assertEquals(V + 3 + START, state(p.findViewById(R.id.videoView).getParent()));
  }

  static void pick(Activity screen, int row) {
    Dialog old = ShadowDialog.getLatestDialog();
    click(screen, "addVideo");
    await(() -> ShadowDialog.getLatestDialog() != old);
    ((JListView) ShadowDialog.getLatestDialog().findViewById(R.id.playList)).performItemClick(null, row, 0);
  }

  @Test
  public void multiPlayerUpToThree() throws Exception {
    installMedia();
    MainActivity a = main();
    click(a, "multiPlayer");
    ActivityController<SimpleActivity> c = next(a, SimpleActivity.class);
    LinearLayout box = c.get().findViewById(R.id.videoContainer);
    View empty = c.get().findViewById(R.id.emptyView);
    pick(c.get(), 2);
    View first = box.getChildAt(0);
    assertEquals(V + 3 + START, state(first));
    assertEquals(View.GONE, empty.getVisibility());
    first.findViewWithTag("close").performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(0, box.getChildCount());
    assertEquals(V + 3 + STOP, state(first));
    assertEquals(View.VISIBLE, empty.getVisibility());

    for (int i = 0; i < 3; i++) pick(c.get(), i);
    click(c.get(), "addVideo");
    assertEquals("play up to 3 videos", ShadowToast.getTextOfLatestToast());
    assertEquals(1f, ((LinearLayout.LayoutParams) box.getChildAt(2).getLayoutParams()).weight, 0);
    c.pause();
    for (int i = 0; i < 3; i++) assertEquals(V + (i + 1) + PAUSE, state(box.getChildAt(i)));
    c.destroy();
    for (int i = 0; i < 3; i++) assertEquals(V + (i + 1) + STOP, state(box.getChildAt(i)));
  }

  @Test
  public void sizeFilterRefreshesLiveGrid() throws Exception {
    installMedia();
    addVideo("e.mp4", "Edge", 10L << 20);
    MainActivity a = main();
    JGridView g = grid(a, 3);
    click(a, "more");
    ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
    click(next(a, SimpleActivity.class).get(), "filterFileSize");
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    await(() -> albums(g).equals("Camera1" + V + "1,Edge1" + V + 4));
  }

  static View tab(MainActivity a) {
    return ((JViewPager) a.findViewById(R.id.mainViewPager)).getAdapter().getItem(2).getView();
  }

  static void clip(String text) {
    RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
  }

  @Test
  public void networkStreams() throws Exception {
    clip("ftp://x");
    MainActivity a = main();
    View tab = tab(a), empty = tab.findViewById(R.id.emptyView);
    JListView list = tab.findViewById(R.id.list);
    assertEquals(View.VISIBLE, empty.getVisibility());
    tab.findViewWithTag("addStream").performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    EditText url = d.findViewById(R.id.url);
    assertEquals("", text(url));
    d.findViewById(R.id.ok).performClick();
    assertEquals("url is null", ShadowToast.getTextOfLatestToast());
    assertTrue(d.isShowing());
    url.setText("rtmp://s/b");
    d.findViewById(R.id.ok).performClick();
    assertFalse(d.isShowing());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("unknown rtmp://s/b " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
        text(row.findViewWithTag("title")) + " " + text(row.findViewWithTag("url")) + " " + text(row.findViewWithTag("createTime")));
    assertEquals(View.GONE, empty.getVisibility());

    clip("http://s/a.m3u8");
    tab.findViewWithTag("addStream").performClick();
    d = ShadowDialog.getLatestDialog();
    assertEquals("http://s/a.m3u8", text(d.findViewById(R.id.url)));
    d.findViewById(R.id.cancel).performClick();
    assertFalse(d.isShowing());

    list.performItemClick(row, 0, 0);
    assertEquals("rtmp://s/b" + START, state(next(a, VideoPlayerActivity.class).get().findViewById(R.id.videoView).getParent()));
    row.findViewById(R.id.delete).performClick();
    assertEquals(0, list.getAdapter().getItems().size());
    assertEquals(View.VISIBLE, empty.getVisibility());
  }

  @Test
  public void promoCardFromStoredConfig() throws Exception {
    KeyValueUtil.put("ApiServer", "http://127.0.0.1:1");
    assertEquals(View.GONE, Robolectric.setupActivity(MainActivity.class).findViewById(R.id.adview).getVisibility());
    main();
    await(() -> KeyValueUtil.getString("Global_Config", null) != null);
    MainActivity a = main();
    View card = tab(a).findViewById(R.id.adview);
    assertEquals(View.VISIBLE, card.getVisibility());
    assertEquals("Tincat Browser/Browse and play videos from the web", text(card.findViewById(R.id.adViewTitle)) + "/" + text(card.findViewById(R.id.adViewSubtitle)));
    card.findViewById(R.id.adCard).performClick();
    assertEquals("https://www.examplesoft.example/app/tincat/index.html", shadowOf(a).getNextStartedActivity().getDataString());
  }

  static Path file(String name) {
    return new File(docs.getBase(), name).toPath();
  }

  static Uri doc(String name, String content) throws IOException {
    Files.writeString(file(name), content);
    return docs.uriOf(name);
  }

  static Intent answer(Activity a, Uri uri) {
    Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
    shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
    return asked;
  }

  @Test
  public void syncSubtitle() throws Exception {
    docs = DocumentsStub.install();
    MainActivity a = main();
    tab(a).findViewWithTag("syncSubtitle").performClick();
    Activity s = next(a, SimpleActivity.class).get();
    click(s, "selectSrt");
    answer(s, doc("bad.srt", "hello"));
    assertEquals("error srt file", ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, s.findViewById(R.id.step1).getVisibility());

    click(s, "selectSrt");
    answer(s, doc("a.srt", "1\n00:00:01,000 --> 00:00:02,500\nHi\n"));
    assertEquals("0ms", text(s.findViewById(R.id.time)));
    click(s, "ahead");
    click(s, "ahead");
    String shifted = "1\n00:00:00,800 --> 00:00:02,300\nHi\n";
    assertEquals("-200ms" + shifted, text(s.findViewById(R.id.time)) + text(s.findViewById(R.id.subtitleContent)));
    click(s, "save");
    assertEquals("a.srt", answer(s, doc("out.srt", "")).getStringExtra(Intent.EXTRA_TITLE));
    assertEquals(shifted, Files.readString(file("out.srt")));
    assertEquals("save success", ShadowToast.getTextOfLatestToast());
    click(s, "cancel");
    assertEquals(View.VISIBLE, s.findViewById(R.id.step1).getVisibility());
    assertEquals(View.GONE, s.findViewById(R.id.step2).getVisibility());
  }

  @Test
  public void convertSubtitle() throws Exception {
    docs = DocumentsStub.install();
    MainActivity a = main();
    tab(a).findViewWithTag("convertSubtitle").performClick();
    answer(a, doc("talk.vtt", "WEBVTT\n\nNOTE a note\n\ncue1\n00:01.000 --> 00:02.500 align:start\nHello\n"));
    assertEquals("talk.srt", answer(a, doc("talk.srt", "")).getStringExtra(Intent.EXTRA_TITLE));
    assertEquals("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n", Files.readString(file("talk.srt")));
  }

  @Test
  public void srtShiftNeverBelowZeroWithHours() throws Exception {
    docs = DocumentsStub.install();
    Context c = RuntimeEnvironment.getApplication();
    SubtitleSyncer srt = SubtitleSyncer.create(c, doc("h.srt", "1\r\n00:00:00,300 --> 00:00:01,000\r\nA\r\n\r\n2\r\n99:59:59,950 --> 100:00:00,000\r\nB"));
    srt.setOffset(-500);
    assertEquals("1\n00:00:00,000 --> 00:00:00,500\nA\n\n2\n99:59:59,450 --> 99:59:59,500\nB", srt.toString());
    srt.setOffset(100);
    assertEquals("1\n00:00:00,400 --> 00:00:01,100\nA\n\n2\n100:00:00,050 --> 100:00:00,100\nB", srt.toString());
    assertThrows(IOException.class, () -> SubtitleSyncer.create(c, doc("v.srt", "WEBVTT\n\n00:01.000 --> 00:02.000\nx")));
  }

  @Test
  public void vttCuesWithoutHours() {
    assertEquals("1\n00:59:59,999 --> 01:00:00,000\nA\nB\n\n2\n10:00:00,000 --> 10:00:01,500\nC\n\n",
        SubtitleConverter.toSrt("WEBVTT - t\r\n\r\nSTYLE\r\n::cue {}\r\n\r\n59:59.999 --> 1:00:00.000 line:0\r\nA\r\nB\r\n\r\nNOTE x --> y\r\n\r\nid\r\n10:00:00.000 --> 10:00:01.500\r\nC\r\n"));
  }
}
