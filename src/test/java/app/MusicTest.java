/*
 * Robolectric tests for the Music tab, the MusicService playback it drives, the full-screen
 * player, favorites, lyrics and the audio loader. Each test starts MainActivity with the installed
 * media plus two more audio files, and a MediaPlayer stub reports every file as 10 s long. Intents
 * the app starts for the service are not delivered by Robolectric, so serve hands each one to a
 * single ServiceController. The waits advance the main looper's fake clock. Folder pages are read
 * by index as the tests use them: 0 favorites, 1 Download, 2 Music.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.google.android.material.tabs.TabLayout;
import com.netskyx.common.util.KeyValueUtil;
import com.netskyx.juicer.view.*;
import com.netskyx.lrcview.LrcView;
import com.netskyx.player.R;
import com.netskyx.player.component.MusicService;
import com.netskyx.tplayer.dto.AudioDTO;
import com.netskyx.tplayer.main.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;

import app.core.SimpleActivity;
import app.library.AudioLoader;
import app.player.ui.AudioFragment;
import stubs.DocumentsStub;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	Application app = RuntimeEnvironment.getApplication();
	MainActivity main;
	JViewPager pager;
	ServiceController<MusicService> sc;

	@Before
	public void start() {
		KeyValueUtil.put("ApiServer", "http://127.0.0.1:1");
		TestSupport.installMedia();
		TestSupport.addAudio("Zed.MP3", null, null, "Music");
		TestSupport.addAudio("x.WMA", "x", "y", "Music");
		// Every data source reports 10000 ms, so a song ends after 10 s of fake time, which the
		// wait(11) calls rely on.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = main.findViewById(R.id.folderViewPager);
		// Folder pages load asynchronously, and the tests need them in place.
		TestSupport.await(() -> pager.getAdapter().getCount() > 0);
	}

	JListView page(int i) {
		JListView list = pager.getAdapter().getItem(i).getView().findViewById(R.id.list);
		// populateItems makes the ListView create its child rows without a layout pass, so
		// getChildAt works.
		shadowOf(list).populateItems();
		return list;
	}

	String row(int page, int row, String tag) { return text(page(page).getChildAt(row), tag); }

	static String text(View root, Object tag) {
		// An Integer tag is treated as a view id and anything else as a view tag. Adding "" turns
		// the CharSequence into a String.
		return ((TextView) (tag instanceof Integer ? root.findViewById((int) tag) : root.findViewWithTag(tag))).getText() + "";
	}

	/**
	 * Icons are compared by the drawable resource id the image was created from.
	 */
	static int icon(Activity a, int id) { return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId(); }

	/**
	 * idleFor runs posted work due within that many seconds of fake time. A value of 0 runs only
	 * the work that is due now.
	 */
	static void wait(int seconds) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

	void tap(Activity a, String tag) {
		TestSupport.click(a, tag);
		// A tap may start the service, so its intents are delivered right away.
		serve();
	}

	static void pick(String title) {
		var popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			var item = popup.getMenu().getItem(i);
			// Items are matched by title, not id. The loop does not stop at a match, so every item
			// with that title is performed.
			if (item.getTitle().equals(title)) popup.getMenu().performIdentifierAction(item.getItemId(), 0);
		}
		wait(0);
	}

	void more(Activity a, String title) {
		tap(a, "more");
		pick(title);
	}

	void rowMenu(int page, int row, String title) {
		page(page).getChildAt(row).findViewById(R.id.more).performClick();
		pick(title);
	}

	static void swipe(View view, float x, float y0, float y1) {
		// Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. The down is at y0, the
		// move and the up at y1, so equal y values make a tap.
		for (int action : new int[]{0, 2, 1}) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, action == 0 ? y0 : y1, 0));
		wait(0);
	}

	/** The service takes the started intents, as the system would. */
	void serve() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			// The first intent creates and starts the service. Later ones reuse the same instance,
			// as a running service would receive them. The loop ends when no started intent
			// remains.
			sc = sc == null ? Robolectric.buildService(MusicService.class, i).create().startCommand(0, 0) : sc.withIntent(i).startCommand(0, 0);
		}
		wait(0);
	}

	/**
	 * Reads the position extra of the next service intent. On a 10 s song, a seek to the middle
	 * reads 5, so the value is in seconds.
	 */
	int seek() { return shadowOf(app).getNextStartedService().getIntExtra("position", 0); }

	void play(int row) {
		// On the Music page in the default order, row 1 is "Two" and row 2 is "Zed", as the tests
		// assert.
		page(2).performItemClick(page(2).getChildAt(row), row, row);
		serve();
	}

	void card(int id) {
		main.findViewById(id).performClick();
		serve();
	}

	String song() { return text(main.findViewById(R.id.controlCard), "title"); }

	SimpleActivity open(Activity from) { return Robolectric.buildActivity(SimpleActivity.class, shadowOf(from).getNextStartedActivity()).setup().get(); }

	/** Plays "Two" for 3 s, then taps the card. */
	SimpleActivity player() {
		play(1);
		wait(3);
		// A swipe whose start and end are equal is a tap on the control card, which opens the
		// player screen.
		swipe(main.findViewById(R.id.controlCard), 1, 1, 1);
		return open(main);
	}

	@Test
	public void musicTab() {
		TabLayout tabs = main.findViewById(R.id.folderTab);
		assertEquals("Music", tabs.getTabAt(tabs.getTabCount() - 1).getText());
		assertEquals(1, pager.getCurrentItem());
		tap(main, "sort");
		pick("Name Desc");
		// The menu title "Name Desc" is stored as "NameDesc" under MusicSort.
		assertEquals("NameDesc", KeyValueUtil.getString("MusicSort", null));
		TestSupport.await(() -> row(2, 0, "title").equals("Zed"));
		TestSupport.addAudio("A.mp3", "A", "a", "Download");
		more(main, "Reload PlayList");
		// The reload rescans, so the newly added Download file joins the one already there.
		TestSupport.await(() -> page(1).getCount() == 2);
		var moved = new ContentValues();
		moved.put("bucket_display_name", "Music");
		// Moving the rows to the Music bucket in the media store and reloading empties the
		// Download page.
		app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, moved, "bucket_display_name = ?", new String[]{"Download"});
		more(main, "Reload PlayList");
		TestSupport.await(() -> page(2).getCount() == 5);
		assertEquals(0, page(1).getCount());
		more(main, "Sound Quality");
		assertEquals("android.settings.SOUND_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
		more(main, "Setting");
		assertNotNull(open(main).findViewById(R.id.lyricsLocation));
	}

	@Test
	public void rowTapPlaysAndCardFollows() {
		// The card title changes at the click, before the service receives its intent. The pause
		// icon appears only after serve.
		page(2).performItemClick(page(2).getChildAt(1), 1, 1);
		assertEquals("Two", song());
		serve();
		assertEquals(R.drawable.video_player_notify_pause, icon(main, R.id.play));
		card(R.id.next);
		assertEquals("Zed", song());
		card(R.id.previous);
		assertEquals("Two", song());
		card(R.id.play);
		assertEquals(R.drawable.video_player_notify_play, icon(main, R.id.play));
		// Destroying the service hides the control card.
		sc.destroy();
		wait(0);
		assertEquals(View.GONE, main.findViewById(R.id.controlCard).getVisibility());
		var fm = main.getSupportFragmentManager();
		// Removing the audio fragment must also unregister its "Music.Action" receiver.
		fm.beginTransaction().remove(fm.getFragments().stream().filter(f -> f instanceof AudioFragment).findFirst().get()).commitNow();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.intentFilter.hasAction("Music.Action")));
	}

	@Test
	public void playerScreen() {
		var p = player();
		View info = p.findViewById(R.id.info), root = info.getRootView();
		// Three seconds into a 10 s song, the screen reads "0:03" and "0:10".
		assertEquals("Two 0:03 0:10", text(info, "title") + " " + text(root, R.id.currPosition) + " " + text(root, R.id.allPosition));
		tap(p, "play");
		assertEquals(R.drawable.video_player_notify_play, icon(p, R.id.play));
		tap(p, "next");
		assertEquals("Zed", text(info, "title"));
		tap(p, "previous");
		assertEquals("Two", text(info, "title"));
		var bar = (SeekBar) p.findViewById(R.id.currProgress);
		// Half the bar's width on a 10 s song seeks to 5.
		swipe(bar, bar.getWidth() / 2f, 9, 9);
		assertEquals(5, seek());
		tap(p, "shuffle");
		assertEquals(R.drawable.video_player_shuffle_on, icon(p, R.id.shuffleButton));
		// Each repeat tap moves the icon on in the order cycle, single, none.
		for (int mode : new int[]{R.drawable.video_player_cyclemode_cycle, R.drawable.video_player_cyclemode_single, R.drawable.video_player_cyclemode_none}) {
			tap(p, "repeat");
			assertEquals(mode, icon(p, R.id.repeatButton));
		}
		tap(p, "quality");
		assertEquals("android.settings.SOUND_SETTINGS", shadowOf(p).getNextStartedActivity().getAction());
		more(p, "Share");
		Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		// Share sends the playing song's media-store uri, which is id 2 for "Two".
		assertEquals("content://media/external/audio/media/2", share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
		tap(p, "back");
		assertTrue(p.isFinishing());
	}

	@Test
	public void favorites() {
		rowMenu(2, 0, "Add to Favorites");
		assertTrue(ShadowToast.showedToast("add to favorites"));
		assertEquals("One", row(0, 0, "title"));
		rowMenu(0, 0, "Remove from Favorites");
		assertEquals(0, page(0).getCount());
		var p = player();
		tap(p, "favorite");
		// The favorite icon follows the current song: filled for Two, empty for Zed, and filled
		// again on going back.
		assertEquals(R.drawable.icon_favorite_white_filling, icon(p, R.id.favorite));
		assertEquals("Two", row(0, 0, "title"));
		tap(p, "next");
		assertEquals(R.drawable.icon_favorite_white, icon(p, R.id.favorite));
		tap(p, "previous");
		assertEquals(R.drawable.icon_favorite_white_filling, icon(p, R.id.favorite));
		tap(p, "favorite");
		assertEquals(R.drawable.icon_favorite_white, icon(p, R.id.favorite));
		// Removing the favorite in the player also empties the favorites page.
		assertEquals(0, page(0).getCount());
	}

	@Test
	public void lyrics() {
		// DocumentsStub's base directory backs the picked lyrics tree, so saved lyrics appear on
		// disk as Two.lrc.
		File lrc = new File(DocumentsStub.install().getBase(), "Two.lrc");
		var p = player();
		LrcView view = p.findViewById(R.id.lrcView);
		// A tap on the empty lyrics view asks for a lyrics folder. Accepting starts the picker,
		// which is answered with the stub's root tree.
		swipe(view, 5, 5, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		wait(0);
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildTreeDocumentUri(DocumentsStub.AUTHORITY, "root")));
		// The editor is filled with three timed lines at 1, 3 and 5 s.
		var dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.lyrics)).setText("[00:01.00]a\n[00:03.00]b\n[00:05.00]c");
		dialog.findViewById(R.id.save).performClick();
		assertTrue(lrc.exists() && view.hasLyrics());
		// Dragging up by 40 px from the start lands on the 5 s line and seeks there.
		swipe(view, 5, 100, 60);
		assertEquals(5, seek());
		more(p, "Delete Lyric");
		assertFalse(lrc.exists() || view.hasLyrics());
		// A second delete finds no file and shows a toast.
		more(p, "Delete Lyric");
		assertTrue(ShadowToast.showedToast("lyric not found"));
		swipe(view, 5, 5, 5);
		// With the folder already picked, a tap on the empty view now opens the lyrics editor.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lyrics));
		more(p, "Setting");
		tap(open(p), "lyricTip");
		assertTrue((shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "").contains("Song.lrc"));
	}

	@Test
	public void editSongInfo() {
		rowMenu(2, 0, "Edit Song Info");
		var dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.title)).setText("T");
		((TextView) dialog.findViewById(R.id.artist)).setText("A");
		((TextView) dialog.findViewById(R.id.album)).setText("B");
		dialog.findViewById(R.id.save).performClick();
		// The dialog stays open while the update runs and closes once the change is written.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		var c = app.getContentResolver().query(Uri.parse("content://media/external/audio/media/1"), new String[]{"title", "artist", "album"}, null, null, null);
		c.moveToFirst();
		// Row 0 is media id 1. Its title, artist and album join to "TAB".
		assertEquals("TAB", c.getString(0) + c.getString(1) + c.getString(2));
		assertEquals("TA", row(2, 0, "title") + row(2, 0, "artist"));
	}

	@Test
	public void nextAndPreviousByRepeatAndShuffle() {
		play(2);
		// Eleven seconds passes the 10 s end of Zed, the last row. With repeat off, playback stops
		// there and the icon returns to play.
		wait(11);
		assertEquals("Zed", song());
		assertEquals(R.drawable.video_player_notify_play, icon(main, R.id.play));
		MusicService.setShuffleEnabled(main, true);
		card(R.id.play);
		wait(11);
		// With shuffle on, the track that follows Zed's end is a different song.
		assertNotEquals("Zed", song());
		MusicService.setShuffleEnabled(main, false);
		// Repeat mode 2 wraps from the last song to the first, and mode 1 replays the same song,
		// as the next two checks show.
		MusicService.setRepeatMode(main, 2);
		play(2);
		wait(11);
		assertEquals("One", song());
		MusicService.setRepeatMode(main, 1);
		// serve delivers the repeat-mode intent before the wait.
		serve();
		wait(11);
		assertEquals("One", song());
		// Under repeat mode 1, previous from the first song wraps to the last and next wraps back.
		card(R.id.previous);
		assertEquals("Zed", song());
		card(R.id.next);
		assertEquals("One", song());
	}

	@Test
	public void lrcParsing() {
		LrcView view = new LrcView(app, null);
		var seeks = new ArrayList<Long>();
		view.setDragSeekEnabled(true, (v, time) -> seeks.add(time));
		// The metadata line and the untimed line are skipped. A line with two stamps gives a lyric
		// at each, so the times are 1000, 5500 and 63250 ms, where "05.5" reads as 5.5 s.
		view.setLyrics("[ti:Song]\n[00:05.5]c\nno time\n[00:01.00][01:03.250]a");
		// A drag down from the start seeks to the first line. Each drag up moves one line later
		// and stops at the last, so the final drag repeats 63250.
		swipe(view, 0, 100, 140);
		for (int i = 0; i < 3; i++) swipe(view, 0, 140, 100);
		assertEquals(Arrays.asList(1000L, 5500L, 63250L, 63250L), seeks);
	}

	@Test
	public void audioLoaderNames() {
		TestSupport.addAudio("Y.ogg", null, "", null);
		var audios = new ArrayList<AudioDTO>();
		AudioLoader.loadAudios(main, new AudioLoader.AudioQuery(), audios::addAll);
		TestSupport.await(() -> !audios.isEmpty());
		String rows = "";
		for (var a : audios) rows += a.displayName + "|" + a.title + "|" + a.artist + "|" + a.folder + "|" + new File(a.image).exists() + ";";
		// A missing or empty artist shows as "unknown" and a null folder as "0". Every row gets an
		// image file that exists.
		assertEquals("One|One|Ann|Music|true;Three.flac|Three|Bob|Download|true;Two|Two|unknown|Music|true;Y.ogg|Y.ogg|unknown|0|true;Zed|Zed|unknown|Music|true;", rows);
	}
}
