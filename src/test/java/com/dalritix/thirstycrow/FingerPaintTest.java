/*
 * Robolectric tests that drive FingerPaint the way a child would: paint() reaches it through
 * MainActivity's Paint button, then the tests feed touch strokes, button taps, popup-menu and
 * dialog clicks, and read back the result bitmap, started intents and requested permissions. The
 * helpers share no state of their own; they act on the activity passed in and on Robolectric's
 * shadows, and idle advances the main looper so posted work runs before an assertion. savedPicture
 * takes the next started activity, so it only works once the Save flow has run and earlier started
 * intents have been taken.
 */
package com.dalritix.thirstycrow;

import static android.graphics.Color.WHITE;
import static com.dalritix.thirstycrow.MainActivityTest.idle;
import static com.dalritix.thirstycrow.MainActivityTest.pickFromGallery;
import static com.dalritix.thirstycrow.MainActivityTest.shownPage;
import static com.dalritix.thirstycrow.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.SlidingDrawer;

import com.dalritix.thirstycrow.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FingerPaintTest {

	// FingerPaint started as MainActivity's Paint button starts it
	static FingerPaint paint(String page) {
		// A null page leaves out the Page extra, so MainActivity opens on its default page.
		MainActivity main = MainActivityTest.start(page);
		tap(main, R.id.paint);
		// The intent MainActivity sent is reused as is, so FingerPaint receives the same Page
		// extra, for example "3".
		Intent intent = shadowOf(main).getNextStartedActivity();
		FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, intent).setup().get();
		// Runs a second of looper time, so work posted during setup, such as the tools drawer
		// opening, has run before the test looks.
		idle(1000);
		return paint;
	}

	// A finger drawn along row y from x0 to x1, with a frame drawn after each move
	static void stroke(FingerPaint paint, int y, int x0, int x1) {
		// One timestamp serves for down and event time of every event in the stroke.
		long t = SystemClock.uptimeMillis();
		paint.myView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Moves come in 10 px steps: from 40 to 120 they fall at 50, 60 … 120, eight in all; if x1
		// is less than x0 + 10 there is only a down and an up.
		for (int x = x0 + 10; x <= x1; x += 10) {
			paint.myView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
			// The frame is drawn into a throwaway full-screen bitmap; pixel() reads myView.result,
			// not this canvas.
			paint.myView.draw(new Canvas(Bitmap.createBitmap(FingerPaint.ScreenWidth, FingerPaint.ScreenHeight, Bitmap.Config.ARGB_8888)));
		}
		paint.myView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
	}

	static int pixel(FingerPaint paint, int x, int y) {
		// Coordinates are in the pixel space of myView.result, the bitmap that strokes land in.
		return paint.myView.result.getPixel(x, y);
	}

	/**
	 * Grants the permission to the application, so later permission checks in FingerPaint pass
	 * without a request.
	 */
	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static File savedPicture(FingerPaint paint) throws IOException {
		Intent send = shadowOf(paint).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream Uri's path is used as a file path, and that file must sit directly in
		// the "kids" folder of external storage.
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "kids"), file.getParentFile());
		byte[] png = Files.readAllBytes(file.toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Decoding the bytes and checking the width proves that the file is a full-width picture
		// and not just a name.
		assertEquals(FingerPaint.ScreenWidth, picture.getWidth());
		return file;
	}

	@Test
	public void launchShowsTheLineArtOfThePageWithTheToolsOpen() {
		FingerPaint paint = paint("3");
		// Page "3" selects the drawables ending in c, the third letter.
		assertEquals(R.drawable.lineartc, paint.PageForDrawing);
		assertEquals(R.drawable.pagec, paint.ColorPageForDrawing);
		assertTrue(paint.myView.isAttachedToWindow());
		assertTrue(((SlidingDrawer) paint.findViewById(R.id.SlidingDrawer12)).isOpened());
	}

	@Test
	public void touchStrokesLandInThePageInChangingKidsColours() {
		FingerPaint paint = paint(null);
		stroke(paint, 100, 40, 120);
		stroke(paint, 200, 40, 120);
		// Row 150 lies between the two strokes, so it stays white; the two strokes differ in
		// colour because each one gets a new colour.
		assertNotEquals(WHITE, pixel(paint, 60, 100));
		assertNotEquals(WHITE, pixel(paint, 60, 200));
		assertNotEquals(pixel(paint, 60, 100), pixel(paint, 60, 200));
		assertEquals(WHITE, pixel(paint, 60, 150));
	}

	@Test
	public void effectsMenuSetsTheBrushEffect() {
		FingerPaint paint = paint(null);
		tap(paint, R.id.Effects);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The menu holds ten effects; clicking the item with id three stores 3 in porterEffects.
		assertEquals(10, menu.getMenu().size());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.three));
		assertEquals(3, paint.porterEffects);
	}

	@Test
	public void rubberPaintsTheLineArtBackUntilEffectsOrBackgroundsAreChosen() {
		FingerPaint paint = paint(null);
		stroke(paint, 100, 40, 120);
		tap(paint, R.id.Rubber);
		// In rubber mode the same row is stroked again and turns back to white, the line art
		// beneath.
		stroke(paint, 100, 40, 120);
		assertEquals(WHITE, pixel(paint, 60, 100));

		// Choosing Effects ends rubber mode, so the next stroke on the same row paints colour
		// again.
		tap(paint, R.id.Effects);
		stroke(paint, 100, 40, 120);
		assertNotEquals(WHITE, pixel(paint, 60, 100));

		tap(paint, R.id.Rubber);
		// Backgrounds also ends the rubber mode that was turned on just before.
		tap(paint, R.id.btnBackgrounds);
		stroke(paint, 200, 40, 120);
		assertNotEquals(WHITE, pixel(paint, 60, 200));
	}

	@Test
	public void backgroundsGalleryTurnsTheDrawingPageAndRecyclesTheOldOne() {
		FingerPaint paint = paint(null);
		// The old result bitmap is kept so the test can check that turning the page recycles it.
		Bitmap oldPage = paint.myView.result;
		// Gallery position 4 is the fifth page: currentPage becomes 5 and the drawables ending in
		// e are loaded.
		pickFromGallery(paint, R.id.btnBackgrounds, 4);
		assertEquals(R.drawable.linearte, paint.PageForDrawing);
		assertEquals(R.drawable.pagee, paint.ColorPageForDrawing);
		assertEquals(5, paint.currentPage);
		assertTrue(oldPage.isRecycled());
	}

	@Test
	public void saveAsksForStorageThenWritesThePngAndSharesIt() throws IOException {
		FingerPaint paint = paint(null);
		tap(paint, R.id.Save);
		// Without storage permission, Save only requests it with PERMISSIONS_REQUEST_ACCESS.
		assertEquals(FingerPaint.PERMISSIONS_REQUEST_ACCESS, shadowOf(paint).getLastRequestedPermission().requestCode);
		// Robolectric records the permission request as a started activity, which is not the
		// share; after it the queue is empty.
		assertNotEquals(Intent.ACTION_SEND, shadowOf(paint).getNextStartedActivity().getAction()); // the permission dialog
		assertNull(shadowOf(paint).getNextStartedActivity());

		grantStorage();
		// A grant result of 0 is PackageManager.PERMISSION_GRANTED, so the save carries on and
		// sends the PNG.
		paint.onRequestPermissionsResult(FingerPaint.PERMISSIONS_REQUEST_ACCESS,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { 0 });
		assertTrue(savedPicture(paint).getName().endsWith(".png"));
	}

	@Test
	public void withStoragePermissionSaveGoesOnWithoutAsking() throws IOException {
		// Permission is granted before launch, so Save writes and shares at once.
		grantStorage();
		FingerPaint paint = paint(null);
		tap(paint, R.id.Save);
		assertNull(shadowOf(paint).getLastRequestedPermission());
		savedPicture(paint);
	}

	@Test
	public void backAsksAndYesReturnsToTheStoryOnTheSamePage() {
		// Page "7" must come back as pageg, the seventh page, once the story restarts.
		FingerPaint paint = paint("7");
		tap(paint, R.id.Back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs tasks that are already due, such as the dialog click handler's work,
		// without moving the clock.
		idle(0);
		assertTrue(paint.isFinishing());
		Intent back = shadowOf(paint).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals(R.drawable.pageg, shownPage(main));
	}

	@Test
	public void systemBackAsksAndNoStaysOnThePage() {
		FingerPaint paint = paint(null);
		// The system back key opens the same confirmation dialog as the Back button.
		paint.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(paint.isFinishing());
		// Choosing No neither finishes the activity nor starts another one.
		assertNull(shadowOf(paint).getNextStartedActivity());
	}
}
