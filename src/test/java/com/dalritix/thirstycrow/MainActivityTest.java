/*
 * Robolectric tests for MainActivity's story pages, drawers, voice recording, playback and ad
 * banner, together with static helpers that FingerPaintTest also calls. Each test builds the
 * activity with start, using an optional Page extra; it acts by clicking views and checks which
 * page is shown by the resource id that the layout's background drawable was created from. Before
 * every test the @Before step marks external storage as mounted, and a test that needs it
 * unmounted changes that itself. idle moves the main looper's clock, which drives the drawers and
 * the recording countdown and its stop.
 */
package com.dalritix.thirstycrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dalritix.thirstycrow.v2.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The record flow requests both of these; grant arrays passed with them must follow the same
	 * order.
	 */
	static final String[] RECORD_PERMISSIONS = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Path below the external storage directory where the recording is written and later played
	 * from.
	 */
	static final String RECORDING = "/kids/storyfirstdaya.3gp";

	Application app;

	@Before
	public void mountStorage() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static MainActivity start(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// With no Page extra the activity chooses its own page, the first one as the launch test
		// shows.
		if (page != null) {
			intent.putExtra("Page", page);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static void idle(long millis) {
		// Runs every main-looper task that falls due within the given time and moves the clock
		// forward that far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// The page layout that MainActivity sets: the page picture, next, previous, ...
	static ViewGroup window(Activity activity) {
		// The first child of the content frame is the layout the activity set, holding the page
		// picture at 0, next at 1 and previous at 2.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static int shownPage(Activity activity) {
		// For example, start("6") yields R.drawable.pagef.
		return shadowOf(window(activity).getBackground()).getCreatedFromResId();
	}

	static int icon(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static void tap(Activity activity, int id) {
		// performClick calls the click listener directly, with no touch events; an id that is not
		// in the layout gives a NullPointerException.
		activity.findViewById(id).performClick();
	}

	// Opens the pages drawer with the given button and taps the page at position in its gallery
	static void pickFromGallery(Activity activity, int button, int position) {
		tap(activity, button);
		// The second of idle time lets the drawer finish opening before the assertion.
		idle(1000);
		assertTrue(((SlidingDrawer) activity.findViewById(R.id.PagesDrawer)).isOpened());
		Gallery gallery = activity.findViewById(R.id.Gallery01);
		assertEquals(8, gallery.getAdapter().getCount());
		// The adapter's view for the position is clicked, with the position also serving as the
		// item id.
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
	}

	@Test
	public void launchShowsTheFirstPageOrTheGivenOne() {
		Intent home = app.getPackageManager().getLaunchIntentForPackage("com.dalritix.thirstycrow.v2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals(R.drawable.pagea, shownPage(main));
		// Child 1 shows the next arrow and child 2 the previous arrow.
		assertEquals(R.drawable.next, shadowOf(((ImageView) window(main).getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.previous, shadowOf(((ImageView) window(main).getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(window(main), main.findViewById(R.id.SlidingDrawer12).getParent());
		assertEquals(window(main), main.findViewById(R.id.tvTimer2).getParent());

		assertEquals(R.drawable.pagef, shownPage(start("6")));
	}

	@Test
	public void nextAndPreviousTurnThePage() {
		MainActivity main = start("4");
		// From page 4, next gives page 5 (e), then previous twice gives page 3 (c).
		window(main).getChildAt(1).performClick();
		assertEquals(R.drawable.pagee, shownPage(main));
		window(main).getChildAt(2).performClick();
		window(main).getChildAt(2).performClick();
		assertEquals(R.drawable.pagec, shownPage(main));
	}

	@Test
	public void nextAfterTheLastPageAndPreviousBeforeTheFirstWrapAround() {
		MainActivity main = start("8");
		// Next on page 8 wraps to page 1 (a), and previous from there wraps back to page 8 (h).
		window(main).getChildAt(1).performClick();
		assertEquals(R.drawable.pagea, shownPage(main));
		window(main).getChildAt(2).performClick();
		assertEquals(R.drawable.pageh, shownPage(main));
	}

	@Test
	public void pagesButtonOpensTheGalleryAndItsPageIsShown() {
		MainActivity main = start(null);
		// Gallery position 6 is the seventh page, pageg.
		pickFromGallery(main, R.id.Pages, 6);
		assertEquals(R.drawable.pageg, shownPage(main));
	}

	@Test
	public void tappingThePageClosesOpenDrawers() {
		MainActivity main = start(null);
		SlidingDrawer tools = main.findViewById(R.id.SlidingDrawer12);
		SlidingDrawer pages = main.findViewById(R.id.PagesDrawer);
		tools.open();
		tap(main, R.id.Pages);
		idle(1000);
		// Child 0 is the page picture; tapping it closes both the tools drawer and the pages
		// drawer.
		window(main).getChildAt(0).performClick();
		idle(1000);
		assertFalse(tools.isOpened());
		assertFalse(pages.isOpened());
	}

	@Test
	public void paintButtonStartsFingerPaintOnThePageAndFinishes() {
		MainActivity main = start("5");
		tap(main, R.id.paint);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FingerPaint.class.getName(), started.getComponent().getClassName());
		// The page travels on as the same string extra, so FingerPaint opens on page 5.
		assertEquals("5", started.getStringExtra("Page"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void recordAsksForPermissionThenRecordsWithACountdownUntilTappedAgain() {
		MainActivity main = start(null);
		tap(main, R.id.record);
		assertEquals(MainActivity.PERMISSIONS_REQUEST_ACCESS, shadowOf(main).getLastRequestedPermission().requestCode);
		// Until permission arrives nothing records, so the button still shows the record icon.
		assertEquals(R.drawable.record, icon(main.btnRecord));

		shadowOf(app).grantPermissions(RECORD_PERMISSIONS);
		// Grant results of 0 for both permissions let recording start straight away, into the
		// external storage path.
		main.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_ACCESS, RECORD_PERMISSIONS, new int[] { 0, 0 });
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(main.recorder).getState());
		assertEquals(Environment.getExternalStorageDirectory() + RECORDING, shadowOf(main.recorder).getOutputPath());
		assertEquals(R.drawable.stop, icon(main.btnRecord));
		idle(2000);
		TextView timer = main.findViewById(R.id.tvTimer2);
		// The countdown starts at 60, so after two seconds it reads "Left: 58".
		assertEquals("Left: 58", timer.getText().toString());

		tap(main, R.id.record);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(main.recorder).getState());
		assertEquals(R.drawable.record, icon(main.btnRecord));
		// Tapping again releases the recorder, restores the record icon and clears the timer.
		assertEquals("", timer.getText().toString());
	}

	@Test
	public void recordingWithPermissionStopsAtTheEndOfTheCountdownAndStaysIdleWithoutStorage() {
		shadowOf(app).grantPermissions(RECORD_PERMISSIONS);
		MainActivity main = start(null);
		tap(main, R.id.record);
		assertNull(shadowOf(main).getLastRequestedPermission());
		assertEquals(R.drawable.stop, icon(main.btnRecord));
		// 61 seconds outruns the 60-second countdown, which stops and releases the recorder by
		// itself.
		idle(61000);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(main.recorder).getState());
		assertEquals(R.drawable.record, icon(main.btnRecord));

		// With storage unmounted, a new tap leaves the fresh recorder in its initial state and
		// shows no countdown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(main, R.id.record);
		idle(2000);
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(main.recorder).getState());
		assertEquals(R.drawable.record, icon(main.btnRecord));
		assertEquals("", ((TextView) main.findViewById(R.id.tvTimer2)).getText().toString());
	}

	@Test
	public void playPlaysTheRecordingThroughTheSpeaker() {
		String recording = Environment.getExternalStorageDirectory() + RECORDING;
		// Registering media info for the recording path lets the shadow player load that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo());
		MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the player MainActivity makes, since the test has no other
		// handle on it.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		MainActivity main = start(null);
		tap(main, R.id.play);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(DataSource.toDataSource(recording), shadowOf(player[0]).getDataSource());
		assertTrue(((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
	}

	@Test
	public void adBannerIsShownWithTheAppsAdUnit() {
		MainActivity main = start(null);
		AdView banner = null;
		// Scans the layout's children for the banner; if none is found, banner stays null and the
		// assertion throws NullPointerException.
		for (int i = 0; i < window(main).getChildCount(); i++) {
			if (window(main).getChildAt(i) instanceof AdView) {
				banner = (AdView) window(main).getChildAt(i);
			}
		}
		assertEquals(main.getString(R.string.adId), banner.getAdUnitId());
	}
}
