/*
 * Robolectric tests for the About and join-us screens, the remote config fetched at start-up, the
 * API request path and the Settings screen. A local ConfigServerStub serves a config file and a
 * social file. serve stores the stub's address as ApiServer, so HttpRequester.resolve sends every
 * request there. Screens open as SimpleActivity intents. The helpers read the next started
 * activity and the latest dialog and toast, and they wait on async work through TestSupport.await.
 * After each test the stub is stopped and any SecurityManager is removed.
 */
package app;

import static android.app.AlertDialog.*;
import static app.TestSupport.await;
import static app.TestSupport.click;
import static com.netskyx.common.util.KeyValueUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.os.*;
import android.widget.*;

import com.alibaba.fastjson2.*;
import com.netskyx.common.proxy.ProxyActivity;
import com.netskyx.juicer.view.JGridView;
import com.netskyx.player.*;
import com.netskyx.tplayer.main.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.security.Permission;
import java.util.*;

import app.base.*;
import app.core.*;
import app.library.*;
import app.player.SettingsFragment;
import app.ui.SocialActivity;
import http.*;
import qrcode.QrCodeGenerator;
import stubs.*;

/** The About screen, the config API and the Settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutConfigSettingsTest {
  static final String CONFIG = "http://x/tincat/v1/app/config"; // ApiServer replaces host
  ConfigServerStub server;
  MainActivity main;
  JGridView grid;

  @After
  public void stop() {
    if (server != null) server.stop();
    // Removes the exit-blocking manager installed by updateBranchesAndFailedConnection so that it
    // does not outlive that test.
    System.setSecurityManager(null);
  }

  // config null: stubs/config.json
  void serve(String config, String social) {
    try {
      // A given config is written to a new temp file. The social argument "-" names no file, which
      // the stub answers with a system error, as errorReplies expects.
      server = new ConfigServerStub(0, config == null ? Path.of("stubs/config.json") : Files.writeString(Files.createTempFile("c", ""), config), Path.of(social));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // From here on, every request in the test goes to the stub, because resolve swaps in this
    // address.
    put("ApiServer", server.getAddress());
  }

  static ActivityController<SimpleActivity> open(Object screen) {
    // A Class is wrapped in a proxy intent. An Intent, such as one captured by next, is used
    // directly.
    Intent i = screen instanceof Intent ? (Intent) screen : ProxyActivity.createIntent(RuntimeEnvironment.getApplication(), (Class) screen);
    return Robolectric.buildActivity(SimpleActivity.class, i).setup();
  }

  static SimpleActivity settings() {
    return open(SettingsFragment.class).get();
  }

  static Intent next(Activity a) {
    return shadowOf(a).getNextStartedActivity();
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  static void press(int button) {
    dialog().getButton(button).performClick();
    // Idling the main looper runs the work the click posted before the test checks its effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void toast(String text) {
    await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  static class Reply extends ResponseCallback {
    JSONObject reply;

    public void onSuccess(JSONObject object, int errno) {
      reply = object;
    }
  }

  void startMain() {
    TestSupport.installMedia();
    main = Robolectric.setupActivity(MainActivity.class);
    next(main); // the media permission request
    grid = main.findViewById(R.id.grid);
  }

  // Starts main: the message of the dialog its config reply brings
  CharSequence ask() {
    // The previous dialog is kept so that the wait below responds only to a newly shown one, the
    // dialog brought up by the config reply.
    var old = dialog();
    startMain();
    await(() -> dialog() != old);
    return shadowOf(dialog()).getMessage();
  }

  // Main → Music tab → More → Setting
  ActivityController<SimpleActivity> settingsFromMain() {
    serve(null, "-");
    startMain();
    // Waits for the two album tiles the installed media produces, so navigation starts only after
    // the grid has loaded.
    await(() -> grid.getAdapter().getItems().size() == 2);
    main.findViewById(R.id.controlCard).getRootView().findViewWithTag("more").performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // Menu item 2 is the Setting entry of the More menu.
    menu.getMenu().performIdentifierAction(2, 0);
    return open(next(main));
  }

  // Plays an album: the setting handed to the player
  String play() {
    grid.performItemClick(null, 0, 0);
    await(() -> shadowOf(main).peekNextStartedActivity() != null);
    // The player intent carries the setting as JSON. The three fields are joined by spaces, for
    // example "20 #bb000000 false".
    var s = JSON.parseObject(next(main).getStringExtra("setting"), VideoPlayerSetting.class);
    return s.subtitleFontSize + " " + s.subtitleBackgroundTransparency + " " + s.backgroundPlay;
  }

  static void assertPreview(Activity a, int size, int color) {
    TextView subtitle = a.findViewById(R.id.subtitle);
    // The size is compared with a 0.01 tolerance because getTextSize returns a float.
    assertEquals(size, subtitle.getTextSize(), 0.01);
    assertEquals(color, ((ColorDrawable) subtitle.getBackground()).getColor());
  }

  @Test
  public void aboutFromSettings() {
    var s = settings();
    click(s, "about");
    var about = open(next(s)).get();
    String cpu = Build.SUPPORTED_ABIS[0], shown = "";
    for (int id : new int[]{R.id.appNameText, R.id.versionText, R.id.cpuText, R.id.deviceText, R.id.copyrightText}) shown += text(about, id) + "|";
    assertEquals("Tincat Player|Version 1.0.0|" + cpu + "|ROBOLECTRIC robolectric Android 15|© " + Calendar.getInstance().get(Calendar.YEAR) + " Examplesoft. all rights reserved|", shown);
    click(about, "share");
    String home = "https://www.examplesoft.example/app/player/";
    assertEquals(home + "index.html", next(about).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
    click(about, "feedback");
    var mail = next(about);
    assertEquals("mailto:feedback@examplesoft.example", mail.getDataString());
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Package: com.netskyx.player\nVersionCode: 1\nVersionName: 1.0.0\nCPU: " + cpu));
    click(about, "privacy");
    assertEquals(home + "policy.html", next(about).getDataString());
    click(about, "joinUs");
    assertEquals(SocialActivity.class.getName(), next(about).getStringExtra(ActivityBase.PROXY_CLASS));
  }

  @Test
  public void joinUsListOpenAndQr() throws Exception {
    serve(null, "stubs/social.json");
    var social = open(SocialActivity.class).get();
    ListView list = social.findViewById(R.id.socialList);
    await(() -> list.getChildCount() == 2);
    var row = list.getChildAt(1);
    String url = "https://discord.gg/examplesoft";
    assertEquals("Discord " + url, ((TextView) row.findViewWithTag("name")).getText() + " " + ((TextView) row.findViewWithTag("url")).getText());
    row.findViewById(R.id.openButton).performClick();
    assertEquals(url, next(social).getDataString());
    row.findViewById(R.id.qrButton).performClick();
    var qr = ((BitmapDrawable) ((ImageView) open(next(social)).get().findViewById(R.id.qrImage)).getDrawable()).getBitmap();
    // The shown bitmap is compared with one generated at the same size from the same url.
    // Pixel-for-pixel equality shows the QR code encodes that url.
    assertTrue(qr.sameAs(QrCodeGenerator.generate(url, qr.getWidth(), qr.getHeight())));
  }

  @Test
  public void remoteConfigOnStart() {
    // Before any fetch, the bundled empty config has no "ad" section.
    assertNull(ConfigStore.getSection(RuntimeEnvironment.getApplication(), "ad")); // the bundled {}
    serve("{\"version\":{\"canUpdate\":true,\"remark\":\"Update?\",\"url\":\"https://play.google.com/store/apps/details?id=a.b\"},\"ad\":{\"x\":1}}", "-");
    assertEquals("Update?", ask());
    assertEquals(1, ConfigStore.getSection(main, "ad").getIntValue("x"));
    press(BUTTON_POSITIVE);
    // The positive button turns a Play Store https link into its market: form.
    assertEquals("market://details?id=a.b", next(main).getDataString());
  }

  @Test
  public void updateBranchesAndFailedConnection() {
    // Only exitVM permission checks throw, so an app exit shows up as a SecurityException while
    // every other check passes.
    System.setSecurityManager(new SecurityManager() { // exit throws instead
      public void checkPermission(Permission p) {
        if (p.getName().startsWith("exitVM")) throw new SecurityException();
      }
    });
    serve("{\"version\":{\"canUpdate\":true,\"forceUpdate\":true,\"remark\":\"r\",\"url\":\"https://x.example/a\"}}", "-");
    // First round: the positive button of a forced update opens the update url.
    ask();
    press(BUTTON_POSITIVE);
    assertEquals("https://x.example/a", next(main).getDataString());
    // Second round: the negative button of a forced update shows the toast and then exits.
    ask();
    assertThrows(SecurityException.class, () -> press(BUTTON_NEGATIVE));
    assertEquals("this version not support anymore", ShadowToast.getTextOfLatestToast());
    server.stop();
    // With the stub stopped, the connection fails and the start-up dialog reports a network error.
    assertEquals("Network error. Please make sure the network is ok!", ask());
    assertEquals("request failed", ShadowToast.getTextOfLatestToast()); // after onNetworkError
    // The positive button of that error dialog also exits.
    assertThrows(SecurityException.class, () -> press(BUTTON_POSITIVE));
  }

  @Test
  public void apiClientSignsAddsSidShowsLoading() {
    serve("{}", "-");
    put("UserInfo", "{\"sid\":\"s1\"}");
    var callback = new Reply();
    // With a sid stored in UserInfo, ApiClient adds a Sid header and a signature. The loading
    // dialog shows at once and closes once the reply has arrived.
    ApiClient.post(Robolectric.setupActivity(Activity.class), CONFIG, null, new RequestParams(), callback);
    var loading = ShadowDialog.getLatestDialog();
    assertTrue(loading.isShowing());
    await(() -> callback.reply != null);
    assertFalse(loading.isShowing());
    assertEquals("s1", server.lastHeaders.getFirst("Sid"));
    // The signature has the shape of HashUtil.sign's output: 64 lower-case hex characters.
    assertTrue(server.lastInput.getString("signature").matches("[0-9a-f]{64}"));
  }

  @Test
  public void errorReplies() {
    serve("{}", "-");
    var social = open(SocialActivity.class).get(); // no social file: 500
    toast("system exception");
    var params = new RequestParams();
    params.checkResult = true;
    var callback = new Reply();
    // Method 1 is POST. Sent through HttpRequester directly, the body carries no signature and the
    // stub replies with a non-zero errno. With checkResult on, that reply goes to the global
    // handler, whose toast is checked below, and onSuccess is never called.
    new HttpRequester().execute(social, 1, CONFIG, new JSONObject(), new HashMap<>(), params, callback); // unsigned
    toast("signature required");
    assertNull(callback.reply);
  }

  @Test
  public void cloudInitSubscribesTopics() {
    assertNull(getString("SubscribedTopics", null));
    // init records the topics it subscribes to under SubscribedTopics, which starts unset.
    ConfigSync.init((BaseApp) RuntimeEnvironment.getApplication(), true);
    assertEquals("[\"DownloadContent\",\"DownloadComplete\"]", getString("SubscribedTopics", null));
  }

  @Test
  public void settingsShowDefaults() {
    var s = settingsFromMain().get();
    // The empty text before "|" is the unset lyrics location.
    assertEquals("|None", text(s, R.id.lyricsLocation) + "|" + text(s, R.id.filterFileSize));
    assertFalse(((Checkable) s.findViewById(R.id.backgroundPlaying)).isChecked());
    // Defaults: 20 px subtitle text on a 0xbb black background.
    assertPreview(s, 20, 0xbb000000);
  }

  @Test
  public void lyricsLocationPick() {
    DocumentsStub.install();
    var tree = android.provider.DocumentsContract.buildTreeDocumentUri(DocumentsStub.AUTHORITY, "root");
    var s = settings();
    click(s, "lyricsLocation");
    var pick = shadowOf(s).getNextStartedActivityForResult().intent;
    // The picker's result is answered with the stub's root tree, and a freshly opened Settings
    // screen shows that folder.
    shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
    assertEquals("documents", text(settings(), R.id.lyricsLocation));
    var kept = s.getContentResolver().getPersistedUriPermissions().get(0);
    // Picking a folder keeps a persisted read and write grant on the tree.
    assertTrue(kept.getUri().equals(tree) && kept.isReadPermission() && kept.isWritePermission());
    click(s, "lyricsLocation");
    // A cancelled pick returns no data and shows the failure toast.
    shadowOf(s).receiveResult(pick, Activity.RESULT_CANCELED, null);
    toast("failed to access dir");
  }

  @Test
  public void filterFileSize() {
    var s = settingsFromMain().get();
    click(s, "filterFileSize");
    assertArrayEquals(new String[]{"10MB", "50MB", "100MB", "200MB", "None"}, shadowOf(dialog()).getItems());
    // Choosing 10MB leaves one album with one video, so the grid drops to a single tile.
    shadowOf(dialog()).clickOnItem(0);
    assertEquals("10MB", text(s, R.id.filterFileSize));
    await(() -> grid.getAdapter().getItems().size() == 1);
    assertEquals(1, grid.getAdapter().getItems().get(0).data.getIntValue("videoCount"));
  }

  @Test
  public void backgroundPlaying() {
    var c = settingsFromMain();
    c.get().findViewById(R.id.backgroundPlaying).performClick();
    // Pausing the settings screen is what saves the change that the next playback picks up.
    c.pause();
    assertEquals("20 #bb000000 true", play());
  }

  @Test
  public void subtitleFontAndBackground() {
    var c = settingsFromMain();
    ((SeekBar) c.get().findViewById(R.id.fontSeekBar)).setProgress(30);
    ((SeekBar) c.get().findViewById(R.id.transparencySeekBar)).setProgress(8);
    assertPreview(c.get(), 30, 0x77000000);
    // Moving the seek bars changes only the preview. Nothing is stored until the screen pauses.
    assertNull(getString("SubtitleFontSize", null));
    c.pause();
    assertEquals("30 #77000000 false", play());
    // The screen is resumed to use the reset buttons, then paused again to save the defaults.
    c.resume();
    click(c.get(), "resetFontSize");
    click(c.get(), "resetTransparency");
    assertPreview(c.get(), 20, 0xbb000000);
    c.pause();
    assertEquals("20 #bb000000 false", play());
  }

  @Test
  public void lyricTip() {
    click(settings(), "lyricTip");
    assertTrue(shadowOf(dialog()).getMessage().toString().contains("\"Song.lrc\""));
  }
}
