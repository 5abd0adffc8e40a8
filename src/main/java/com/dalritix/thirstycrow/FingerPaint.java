/*
 * Lets a user colour one of eight pages by finger, painting strokes over a line-art image with
 * effects picked from a popup menu. onCreate turns the "Page" extra into two drawable IDs and
 * builds the screen in code from the inner drawing view, a tool drawer, a page-picker drawer and a
 * banner, then opens the tool drawer. MyView turns touch events into paths committed to an
 * off-screen canvas, reading the shared paint and the porterEffects, rubberMode and ZoomIn fields
 * that the buttons and menu change. Picking a page sets the two IDs, recycles the view's bitmaps
 * and re-runs onCreate; saving asks for storage permission first, then masks, writes and shares a
 * PNG.
 */
package com.dalritix.thirstycrow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalritix.thirstycrow.v2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

public class FingerPaint extends GraphicsActivity {

	/**
	 * Set from the default display at the start of onCreate; MyView's bitmaps, the touch mapping
	 * and every drawer height are sized from these two values, so they must be set before a MyView
	 * is built.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;
	/**
	 * Request code passed when asking for storage; the result handler does not compare it.
	 */
	public static int PERMISSIONS_REQUEST_ACCESS = 1;
	private Activity mActivity;
	private Context mContext;

	private AdView adView;
	/**
	 * Raw "Page" extra text, expected to be "1" to "8".
	 */
	private String IsPage;
	/**
	 * 0 means the gallery shows page thumbnails; the page button resets it to 0, and the adapter
	 * leaves images blank for any other value.
	 */
	public int IsPagesMenu = 0;
	/**
	 * Zoom quadrant: 0 for none, or 1 to 4 for a 2x view of the top-left, top-right, bottom-left
	 * or bottom-right quarter; onDraw and onTouchEvent must apply the same mapping.
	 */
	public int ZoomIn = 0;
	public int currentPage = 1;
	/**
	 * Resource IDs of the coloured page and its line art; MyView's field initialisers decode them,
	 * so they must hold the wanted page before a MyView is created.
	 */
	public int ColorPageForDrawing = R.drawable.pagea;
	public int PageForDrawing = R.drawable.linearta;
	private Paint mPaint;
	private Paint defaultPaint;
	/**
	 * Default stroke width, restored by RemoveEraserMode after the eraser or a random touch width
	 * has changed it.
	 */
	private float mBrushSize = 20;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	SlidingDrawer pagesDrawer;
	/**
	 * Selected effect, 7 by default; see the key in onDraw. Mode 7 also switches touch handling to
	 * segment-by-segment commits with a fresh colour each frame.
	 */
	int porterEffects = 7;
	/**
	 * Start colour for the gradient effects, re-randomised on each touch-down outside mode 7.
	 */
	int colorName = Color.MAGENTA;
	/**
	 * 1 while the eraser is active; it makes onDraw skip the effect switch so the eraser shader is
	 * kept.
	 */
	int rubberMode = 0;
	/**
	 * Cleared by TurnPage so that a re-run of onCreate ignores the launch extra and keeps the page
	 * just chosen.
	 */
	boolean switchVar = true;

	BitmapFactory.Options opt = new BitmapFactory.Options();

	public MyView myView;
	int currentColorSelection = 0;
	Random randFile = new Random();
	String randomFileName;
	/**
	 * True after openPages; the next touch on the canvas then closes the page drawer.
	 */
	Boolean sliderStateOpen = false;

	/**
	 * Thumbnails for the page gallery; gallery position n maps to page n + 1 in TurnPage.
	 */
	Integer[] PagesIcons = {

	R.drawable.linearta, R.drawable.lineartb,

	R.drawable.lineartc, R.drawable.lineartd,

	R.drawable.linearte, R.drawable.lineartf,

	R.drawable.lineartg, R.drawable.linearth,

	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Screen size is read before anything else because MyView's fields and the layout params
		// below depend on it.
		Display display = getWindowManager().getDefaultDisplay();
		ScreenWidth = display.getWidth();
		ScreenHeight = display.getHeight();

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		// ---get the values bundled with intent---
		Bundle extras = getIntent().getExtras();
		// ---get the page number---

		if (extras != null) {
			IsPage = extras.getString("Page");
		}

		Log.i("isPage", " 2 Finger oncreate currentPage " + currentPage);
		Log.i("isPage", " 2 Finger oncreate ColorPageForDrawing "
				+ ColorPageForDrawing);
		Log.i("isPage", " 2 Finger oncreate PageForDrawing " + PageForDrawing);

		// Only the first creation uses the extra; after TurnPage sets switchVar false, the IDs it
		// chose survive the re-run. An extra outside "1" to "8" still sets currentPage but keeps
		// the page-a defaults.
		if (extras != null && switchVar) {

			currentPage = Integer.parseInt(IsPage);

			if (IsPage.equalsIgnoreCase("1")) {
				ColorPageForDrawing = R.drawable.pagea;
				PageForDrawing = R.drawable.linearta;

			}
			if (IsPage.equalsIgnoreCase("2")) {

				ColorPageForDrawing = R.drawable.pageb;
				PageForDrawing = R.drawable.lineartb;
			}

			if (IsPage.equalsIgnoreCase("3")) {

				ColorPageForDrawing = R.drawable.pagec;
				PageForDrawing = R.drawable.lineartc;
			}
			if (IsPage.equalsIgnoreCase("4")) {

				ColorPageForDrawing = R.drawable.paged;
				PageForDrawing = R.drawable.lineartd;
			}
			if (IsPage.equalsIgnoreCase("5")) {

				ColorPageForDrawing = R.drawable.pagee;
				PageForDrawing = R.drawable.linearte;
			}

			if (IsPage.equalsIgnoreCase("6")) {

				ColorPageForDrawing = R.drawable.pagef;
				PageForDrawing = R.drawable.lineartf;
			}
			if (IsPage.equalsIgnoreCase("7")) {

				ColorPageForDrawing = R.drawable.pageg;
				PageForDrawing = R.drawable.lineartg;
			}
			if (IsPage.equalsIgnoreCase("8")) {

				ColorPageForDrawing = R.drawable.pageh;
				PageForDrawing = R.drawable.linearth;
			}

		}

		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		super.onCreate(savedInstanceState);
		// The XML layout is inflated only so its drawers and gallery can be found; they are moved
		// into relLayout, which replaces it as the content view at the end.
		setContentView(R.layout.paint);

		// Text of a random number from 1 to 1000.
		randomFileName = Integer.toString(randFile.nextInt(1000) + 1);

		LinearLayout linearBaseLayout = (LinearLayout) findViewById(R.id.linearBaseLayout);

		// mPaint is the shared brush MyView draws with; defaultPaint is the template
		// RemoveEraserMode copies back into it.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(false);
		mPaint.setColor(Color.MAGENTA);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mBrushSize);

		defaultPaint = new Paint();
		defaultPaint.setAntiAlias(true);
		defaultPaint.setDither(false);
		defaultPaint.setColor(Color.WHITE);
		defaultPaint.setStyle(Paint.Style.STROKE);
		defaultPaint.setStrokeJoin(Paint.Join.ROUND);
		defaultPaint.setStrokeCap(Paint.Cap.ROUND);
		defaultPaint.setStrokeWidth(mBrushSize);

		// Constructing MyView decodes and scales the page bitmaps from the resource fields just
		// set.
		myView = new MyView(FingerPaint.this);

		myView.requestFocus();

		RelativeLayout relLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Children stack in the order they are added, so the canvas sits underneath and the
		// drawers and banner added later draw over it.
		relLayout.addView(myView);

		final ImageView iv = new ImageView(this);
		iv.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		relLayout.addView(iv);

		final SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer12);
		linearBaseLayout.removeView(slidingDrawer);

		// Tool drawer is 15% of screen height and sits 7% above the bottom, the banner's height;
		// on a 1000-pixel-high screen it is 150 tall starting 70 up. Margins set after
		// setLayoutParams still apply because the view holds this same params object.
		RelativeLayout.LayoutParams slidingParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ScreenHeight * 15 / 100);

		slidingParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		slidingDrawer.setLayoutParams(slidingParam);
		slidingParam.setMargins(0, 0, 0, ScreenHeight * 7 / 100);
		relLayout.addView(slidingDrawer);

		ImageButton btnSave = (ImageButton) slidingDrawer
				.findViewById(R.id.Save);
		// Saves at once when storage permission is held; otherwise the save happens in
		// onRequestPermissionsResult after the user answers.
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (startPermission()) {
					myView.saveAsPng();
				}

			}
		});

		ImageButton btnPageBg = (ImageButton) slidingDrawer
				.findViewById(R.id.btnBackgrounds);

		final Gallery gallery = (Gallery) findViewById(R.id.Gallery01);

		pagesDrawer = (SlidingDrawer) findViewById(R.id.PagesDrawer);

		linearBaseLayout.removeView(pagesDrawer);
		// Page drawer is 25% high and raised 18% so it clears the banner and the tool drawer: 250
		// and 180 pixels on a 1000-pixel-high screen.
		RelativeLayout.LayoutParams pagesParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ScreenHeight * 25 / 100);

		pagesParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pagesDrawer.setLayoutParams(pagesParam);
		pagesParam.setMargins(0, 0, 0, ScreenHeight * 18 / 100);

		relLayout.addView(pagesDrawer);

		// Acts as a toggle: closePages only closes the drawer when its fade ends, so isOpened is
		// still true right after and the open branch is skipped on the same click, while a click
		// on a closed drawer opens it. Leaving eraser mode first rebuilds the brush from
		// defaultPaint.
		btnPageBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rubberMode == 1) {
					RemoveEraserMode();
					rubberMode = 0;
				}

				if (pagesDrawer.isOpened() && IsPagesMenu == 0) {
					closePages(pagesDrawer);
				}

				IsPagesMenu = 0;
				// A new adapter on each click, so thumbnails follow the current IsPagesMenu.
				gallery.setAdapter(new ImageAdapter(FingerPaint.this));
				if (!pagesDrawer.isOpened()) {
					Log.i("PageBg", "1" + " PageBg");
					openPages(pagesDrawer);
					Log.i("PageBg", "2" + " PageBg");
				}
			}
		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				Alpha(slidingDrawer);
			}
		});

		// Closing the tool drawer restores the handle image and also hides the page drawer.
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {

				Button slideHandleButton = (Button) slidingDrawer
						.findViewById(R.id.slideHandleButton);

				slideHandleButton
						.setBackgroundResource(R.drawable.btnslider);

				closePages(pagesDrawer);

			}

		});

		pagesDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {

			}
		});

		pagesDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {

			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				// Gallery positions are 0-based and pages 1-based: tapping the third thumbnail
				// (pos 2) loads page 3.
				currentPage = pos + 1;

				Log.i("isPage", " F0 TurnPage  currentPage" + currentPage);

				TurnPage(v.getContext(), currentPage);

			}
		});

		// Setting a second open listener replaces the one above, so this one does both the handle
		// swap and the fade.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {

				Button slideHandleButton = (Button) slidingDrawer
						.findViewById(R.id.slideHandleButton);

				slideHandleButton
						.setBackgroundResource(R.drawable.btnsliderclose);

				Alpha(slidingDrawer);
			}
		});

		ImageButton btnEffects = (ImageButton) slidingDrawer
				.findViewById(R.id.Effects);

		// Leaves eraser mode before the effect menu so a newly chosen effect applies to a normal
		// brush.
		btnEffects.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (rubberMode == 1) {
					RemoveEraserMode();
					rubberMode = 0;
				}

				FingerPaint.this.showPopupWindow(v);
			}
		});

		ImageButton btnRubber = (ImageButton) slidingDrawer
				.findViewById(R.id.Rubber);

		// Eraser mode paints the scaled line art back over strokes with a wide brush; rubberMode 1
		// makes onDraw leave that shader alone.
		btnRubber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rubberMode = 1;
				myView.Rubber();
			}
		});

		ImageButton btnBack = (ImageButton) slidingDrawer.findViewById(R.id.Back);

		// Same confirm-and-return flow as onBackPressed: on Yes it opens MainActivity with the
		// current page and finishes this activity.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(
						FingerPaint.this);
				adb.setTitle("Are you sure?");
				adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						Log.i("isPage", "3 back currentPage " + currentPage);

						Bundle bundle = new Bundle();
						bundle.putString("Page", currentPage + "");

						Intent myIntent = new Intent(FingerPaint.this,
								MainActivity.class);

						myIntent.putExtras(bundle);

						startActivityForResult(myIntent, 0);

						finish();

					}
				});
				adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
				adb.create().show();

			}
		});

		// Banner is 7% of screen height at the bottom, matching the margin the tool drawer leaves
		// below itself.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		String adId = getResources().getText(R.string.adId).toString();
		adView.setAdUnitId(adId);

		relLayout.addView(adView);

		RelativeLayout.LayoutParams adviewParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ScreenHeight * 7 / 100);

		adviewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setLayoutParams(adviewParam);

		adviewParam.setMargins(0, ScreenHeight * 10 / 100, 0, 0);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		// Replaces the inflated layout with the layout built here.
		setContentView(relLayout, relParams);

		// The tool drawer starts open; openPages also sets sliderStateOpen, so the first canvas
		// touch runs closePages on the page drawer.
		if (!slidingDrawer.isOpened()) {
			openPages(slidingDrawer);
		}

	}

	/**
	 * Back asks for confirmation; Yes starts MainActivity with the page number as text and
	 * finishes, No just lets the dialog close.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder adb = new AlertDialog.Builder(FingerPaint.this);
		adb.setTitle("Are you sure?");
		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Log.i("isPage", "3 back currentPage " + currentPage);

				Bundle bundle = new Bundle();
				bundle.putString("Page", currentPage + "");

				Intent myIntent = new Intent(FingerPaint.this,
						MainActivity.class);

				myIntent.putExtras(bundle);

				startActivityForResult(myIntent, 0);

				finish();

			}
		});
		adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});
		adb.create().show();

	}

	/**
	 * Returns true only when write-storage permission is already held; otherwise it starts a
	 * request and returns false, and the save then happens in onRequestPermissionsResult. Both
	 * branches make the same request. It also stores mActivity, which the result handler reads, so
	 * the request must go through here.
	 */
	public boolean startPermission() {

		mContext = getApplicationContext();
		mActivity = this;

		// Request the storage permission when it is not granted yet
		if (ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Permission was denied before
				ActivityCompat.requestPermissions(mActivity,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						PERMISSIONS_REQUEST_ACCESS);
			} else {
				// First request
				ActivityCompat.requestPermissions(mActivity,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						PERMISSIONS_REQUEST_ACCESS);
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Rechecks the permission rather than reading grantResults, and saves when it is now granted;
	 * any exception from the save is dropped.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		Log.i("Myview", "0" + " Inside Save Handler");

		// Save once the storage permission is granted
		if (ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			try {
				Log.i("Myview", "1" + " Inside Save Handler");
				myView.saveAsPng();
			} catch (Exception e) {
				// Do Nothing
			}
		}
	}

	/**
	 * Restores a normal brush after the eraser: reset drops the eraser shader and filters, set
	 * copies the white template, and the width goes back to mBrushSize because the template's
	 * width may have been changed by the eraser or a touch. The colour then comes from
	 * currentColorSelection; values outside 0 to 12 keep the template's white.
	 */
	public void RemoveEraserMode() {

		rubberMode = 0;
		mPaint.reset();
		mPaint.set(defaultPaint);
		mPaint.setStrokeWidth(mBrushSize);

		switch (currentColorSelection) {
		case 0:
			mPaint.setColor(Color.BLACK);

			break;
		case 1:
			mPaint.setColor(Color.rgb(128, 0, 0)); // Dark Red

			break;
		case 2:
			mPaint.setColor(Color.BLUE);

			break;
		case 3:
			mPaint.setColor(Color.GREEN);

			break;
		case 4:
			mPaint.setColor(Color.GRAY);

			break;
		case 5:
			mPaint.setColor(Color.MAGENTA);

			break;
		case 6:
			mPaint.setColor(Color.rgb(255, 128, 0)); // Orange

			break;
		case 7:
			mPaint.setColor(Color.rgb(255, 0, 255));

			break;
		case 8:
			mPaint.setColor(Color.rgb(255, 0, 128));

			break;
		case 9:
			mPaint.setColor(Color.RED);

			break;
		case 10:
			mPaint.setColor(Color.rgb(128, 0, 255)); // Violet

			break;
		case 11:
			mPaint.setColor(Color.WHITE);

			break;
		case 12:
			mPaint.setColor(Color.YELLOW);

			break;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the banner before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Shows a dialog naming the saved drawing as "Drawing" plus the given name plus ".png".
	 */
	public void ShowInfo(String filename) {

		AlertDialog alertDialog = new AlertDialog.Builder(FingerPaint.this)
				.create();
		alertDialog.setTitle("Drawing Saved...");
		alertDialog
				.setMessage("The image has been saved in the 'Paint' folder of your SDCard with the name Drawing"
						+ filename + ".png");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
        super.onPause();
	}

	/**
	 * Drawing surface holding the line art (mBitmap, result, rubber) and the coloured page (full),
	 * all scaled to the screen size, plus the stroke in progress (mPath) and its last point (mX,
	 * mY).
	 */
	public class MyView extends View {

		private Bitmap mBitmap;
		Bitmap _scratch;
		private Paint mBitmapPaint;
		private Canvas mCanvas;
		private Path mPath;
		private float mX, mY;

		/**
		 * Field initialisers run before the constructor body and read the outer page IDs, so each
		 * new MyView reflects the IDs set just before it is made. rubber is the eraser texture and
		 * the save mask; full backs the full-page effect.
		 */
		Bitmap rubber = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				getResources(), PageForDrawing), ScreenWidth, ScreenHeight,
				false);

		Bitmap full = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				getResources(), ColorPageForDrawing), ScreenWidth,
				ScreenHeight, false);

		public float oldX = 0, oldY = 0;

		Bitmap result;

		public MyView(Context c) {
			super(c);

			// The orientation-based bitmap is replaced right after, so mBitmap ends up as the
			// scaled line art in either orientation.
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
				mBitmap = Bitmap.createBitmap(400, 480, Bitmap.Config.ARGB_8888);
			else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				mBitmap = Bitmap.createBitmap(ScreenWidth, ScreenHeight,
						Bitmap.Config.ARGB_8888);
			mBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
					getResources(), PageForDrawing), ScreenWidth, ScreenHeight,
					false);

			mCanvas = new Canvas(mBitmap);

			mPath = new Path();
			mBitmapPaint = new Paint();

			result = Bitmap.createBitmap(ScreenWidth, ScreenHeight,
					Bitmap.Config.ARGB_8888);
			result = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
					getResources(), PageForDrawing), ScreenWidth, ScreenHeight,
					false);
			// mCanvas targets result, so every committed stroke lands in result while mBitmap
			// stays the plain line art drawn underneath.
			mCanvas = new Canvas(result);

		}

		/**
		 * Only requests a redraw; the bitmaps are not cleared.
		 */
		public void reset() {

			invalidate();

		}

		/**
		 * Same brush set-up as effect 8: the paint samples the coloured page, so strokes reveal
		 * its colours.
		 */
		private final void Full() {
			mPaint.setShader(new BitmapShader(full, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			mPaint.setColorFilter(new PorterDuffColorFilter(
					Color.RED, PorterDuff.Mode.DST));
		}

		/**
		 * Wide brush (75) textured with the line art, so strokes restore the page's original look;
		 * the mask filter is cleared so eraser edges are not embossed or blurred. defaultPaint's
		 * width changes too, but RemoveEraserMode resets the width.
		 */
		private final void Rubber() {
			mPaint.setStrokeWidth(75);
			defaultPaint.setStrokeWidth(75);

			mPaint.setShader(new BitmapShader(rubber, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			mPaint.setColorFilter(new PorterDuffColorFilter(
					Color.WHITE, PorterDuff.Mode.DST));
			mPaint.setMaskFilter(null);
		}

		/**
		 * Masks result by the line art, writes a PNG named by the current time in milliseconds
		 * under the "kids" folder of external storage, then hands it to ACTION_SEND. Failures are
		 * only logged, so the user gets no message.
		 */
		public void saveAsPng() {

			Log.i("Myview", "2" + " Inside Save Handler");

			try {

				Bitmap apply = applyMask(result, rubber);

				String file_path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/kids/";

				file_path = file_path + String.valueOf(System.currentTimeMillis()) + ".png";

				File file = new File(file_path);
				File directory = file.getParentFile();
				// mkdirs is tried only when the folder is missing; if it fails, the thrown
				// exception ends up in the catch below.
				if (!directory.exists() && !directory.mkdirs()) {
					throw new IOException("Path to file could not be created.");
				}

				FileOutputStream fOut = new FileOutputStream(file);

				// close runs in finally so the stream is released even if compress or flush
				// throws.
				try {
					apply.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}

				file.setReadable(true, false);

				// Share the saved image
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.setType("image/*");
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				FingerPaint.this.startActivity(i);

			} catch (Exception e) {
				Log.d("share", "share 2.5 " + e);
			}
		}

		/**
		 * Builds a copy of bmpBackSrc whose alpha comes from the red channel of bmpMask and whose
		 * colour comes from bmpBackSrc. A mask pixel with red 255 keeps the drawn pixel opaque,
		 * red 0 makes it fully transparent and red 128 about half. Both bitmaps must be at least
		 * ScreenWidth by ScreenHeight, which holds for result and rubber as built here; a
		 * 1080x1920 screen means about two million pixel reads and writes.
		 */
		private Bitmap applyMask(Bitmap bmpBackSrc, Bitmap bmpMask) {

			int srcHeight = FingerPaint.ScreenHeight;
			int srcWidth = FingerPaint.ScreenWidth;

			Bitmap bmpResult = bmpBackSrc.copy(Bitmap.Config.ARGB_8888, true);

			for (int x = 0; x < srcWidth; x++) {
				for (int y = 0; y < srcHeight; y++) {

					int maskPixel_color = bmpMask.getPixel(x, y);
					int mainSrcPixel_color = bmpBackSrc.getPixel(x, y);
					int newA = Color.red(maskPixel_color);
					int newR = Color.red(mainSrcPixel_color);
					int newG = Color.green(mainSrcPixel_color);
					int newB = Color.blue(mainSrcPixel_color);

					int color = Color.argb(newA, newR, newG, newB);

					bmpResult.setPixel(x, y, color);
				}
			}

			return bmpResult;
		}

		/**
		 * Minimum move in pixels on either axis before touch_move extends the path; kidstouch_move
		 * has no minimum.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// Zoomed views draw at 2x and shift so one quarter fills the screen; case 2 shifts
			// left by a full screen width, which after doubling shows the right half. onTouchEvent
			// inverts the same mapping.
			switch (ZoomIn) {
			case 1:
				canvas.translate(0, 0);
				canvas.scale(2f, 2f);

				break;
			case 2:
				canvas.translate(-ScreenWidth, 0);
				canvas.scale(2f, 2f);
				break;
			case 3:
				canvas.translate(0, -(int) (ScreenHeight * 98.2) / 100);
				canvas.scale(2f, 2f);
				break;
			case 4:
				canvas.translate(-ScreenWidth, -(int) (ScreenHeight * 98.2)
						/ 100);
				canvas.scale(2f, 2f);
				break;
			default:
				break;
			}

			// In mode 7 each frame picks a new colour with channels from 1 to 254; since
			// kidstouch_move commits each segment, successive segments come out in different
			// colours.
			if (porterEffects == 7) {
				Random rnd = new Random();

				int r = rnd.nextInt(254) + 1;
				int g = rnd.nextInt(254) + 1;
				int b = rnd.nextInt(254) + 1;
				int color = Color.rgb(r, g, b);
				mPaint.setColor(color);
			}

			// DARKEN keeps the darker of paint and existing pixel per channel, so dark outlines
			// are not painted over.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

			// Effects apply only outside eraser mode. Each case sets only what it needs, so values
			// without a case, such as 10 from the menu, keep the shader and mask filter of the
			// previous effect.
			if (rubberMode == 0) {
				// *** porterEffects:
				// 0 = Emboss; 1 = Blur(Inner); 2 = Blur(Solid);
				// 3 = Linear Gradient; 4 = Blur Edge;
				// 5 = Emboss(Large); 6 = Plain;
				// 7 = Kids; 8 = Full page; 9 = Radial Gradient;

				switch (porterEffects) {

				case 0:
					mPaint.setShader(null);
					float[] direction0 = new float[] { 1, 1, 1 };
					float light0 = 0.4f;
					float specular0 = 6;
					float blur0 = 3.5f;
					mEmboss = new EmbossMaskFilter(direction0, light0,
							specular0, blur0);
					mPaint.setMaskFilter(mEmboss);
					break;

				case 1:
					mBlur = new BlurMaskFilter(15, BlurMaskFilter.Blur.INNER);
					mPaint.setMaskFilter(mBlur);
					break;

				case 2:
					mBlur = new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID);
					mPaint.setMaskFilter(mBlur);
					break;

				case 3:
					mPaint.setMaskFilter(null);
					Random rnd1 = new Random();
					int r1 = rnd1.nextInt(254) + 1;
					int g1 = rnd1.nextInt(254) + 1;
					int b1 = rnd1.nextInt(254) + 1;
					// Linear Gradient
					Shader shader = new LinearGradient(mX, mY, getWidth() * 2,
							getHeight() * 2, colorName, Color.rgb(r1, g1, b1),
							Shader.TileMode.REPEAT);
					// The gradient runs from the last touch point to twice the view size, from
					// colorName to a random colour, and repeats beyond.
					mPaint.setShader(shader);
					break;

				case 4:
					mPaint.setShader(null);
					mBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
					mPaint.setMaskFilter(mBlur);
					break;

				case 5:
					float[] direction5 = new float[] { 1, 1, 1 };
					float light5 = 1;
					float specular5 = 6;
					float blur5 = 3.5f;
					mEmboss = new EmbossMaskFilter(direction5, light5,
							specular5, blur5);
					mPaint.setMaskFilter(mEmboss);
					break;

				case 6:
					mPaint.setShader(null);
					mPaint.setMaskFilter(null);
					break;

				case 7:
					mPaint.setShader(null);
					mPaint.setMaskFilter(null);
					break;

				case 8:
					mPaint.setShader(new BitmapShader(full,
							Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
					mPaint.setColorFilter(new PorterDuffColorFilter(
							Color.RED, PorterDuff.Mode.DST));
					break;

				case 9:
					mPaint.setMaskFilter(null);
					Random rnd2 = new Random();
					int r2 = rnd2.nextInt(254) + 1;
					int g2 = rnd2.nextInt(254) + 1;
					int b2 = rnd2.nextInt(254) + 1;
					// Radial Gradient
					Shader shader2 = new RadialGradient(8, 80, 90, colorName,
							Color.rgb(r2, g2, b2), Shader.TileMode.MIRROR);
					// Radial gradient centred at (8, 80) with radius 90, mirrored outside that
					// circle.
					mPaint.setShader(shader2);
					break;
				}
			}
			// Draw order: plain line art, the stroke in progress, then result (line art plus
			// committed strokes) through the same paint and DARKEN mode; the xfermode is cleared
			// afterwards so it does not stay on the shared paint.
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
			Matrix matrix = new Matrix();
			canvas.drawBitmap(result, matrix, mPaint);
			mPaint.setXfermode(null);
		}

		/**
		 * Outside mode 7, each new stroke gets a random width and colour: nextFloat() * 25 + 1
		 * lies in [1, 26) and is raised to at least 10, so 0.2 gives 6 and becomes 10, while 0.8
		 * gives 21. A separate random colorName becomes the gradient start for effects 3 and 9.
		 */
		private void touch_start(float x, float y) {

			if (!(porterEffects == 7)) {
				Random rnd = new Random();
				float Width = rnd.nextFloat();
				Width *= 25f;
				Width++;
				if (Width < 10)
					Width = 10;
				mPaint.setStrokeWidth(Width);
				defaultPaint.setStrokeWidth(Width);
				int r;
				int g;
				int b;
				r = rnd.nextInt(254) + 1;
				g = rnd.nextInt(254) + 1;
				b = rnd.nextInt(254) + 1;
				colorName = Color.argb(255, r, g, b);
				r = rnd.nextInt(254) + 1;
				g = rnd.nextInt(254) + 1;
				b = rnd.nextInt(254) + 1;
				int color = Color.rgb(r, g, b);
				mPaint.setColor(color);
			}

			mPath.reset();
			mPath.moveTo(x, y);

			mCanvas.drawPath(mPath, mPaint);

			mX = x;
			mY = y;
			invalidate();
		}

		/**
		 * Smooths the stroke with a quadratic curve ending at the midpoint between the last and
		 * new points, with the last point as control: moving from (0,0) to (10,0) curves to (5,0).
		 * The path is only drawn live in onDraw until touch_up commits it.
		 */
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		/**
		 * Commits each segment to the bitmap at once and restarts the path at the new point; the
		 * test passes for any real coordinates because both differences are absolute values.
		 */
		private void kidstouch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= 0 || dy >= 0) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;

				mCanvas.drawPath(mPath, mPaint);
				mPath.reset();
				mPath.moveTo(x, y);

				invalidate();
			}

		}

		/**
		 * Ends the stroke at its last point, commits it to result and clears the path so onDraw
		 * stops drawing it live.
		 */
		private void touch_up() {
			mPath.lineTo(mX, mY);

			mCanvas.drawPath(mPath, mPaint);

			mPath.reset();
		}

		/**
		 * Touching the canvas first hides the page drawer if it is open. Coordinates are mapped
		 * back through the zoom: on a 1080-wide screen in case 2, a touch at x 0 gives 540 and at
		 * 1080 gives 1080; on a 1000-high screen in case 3, y 0 gives 491. Returning true keeps
		 * move and up events coming.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			if (sliderStateOpen) {
				closePages(pagesDrawer);
			}

			float x;
			float y;
			switch (ZoomIn) {
			case 1:
				x = event.getX() / 2;
				y = event.getY() / 2;
				break;
			case 2:
				x = (ScreenWidth + event.getX()) / 2;
				y = event.getY() / 2;
				break;
			case 3:
				x = event.getX() / 2;
				y = (float) (((ScreenHeight * 98.2 / 100) + event.getY()) / 2);
				break;
			case 4:
				x = (ScreenWidth + event.getX()) / 2;
				y = (float) (((ScreenHeight * 98.2 / 100) + event.getY()) / 2);
				break;
			default:
				x = event.getX();
				y = event.getY();

			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);

				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:

				if (porterEffects == 7) {// Kids Mode is declared as 7
					kidstouch_move(x, y);
				} else {
					touch_move(x, y);
				}

				invalidate();

				break;
			}
			return true;
		}
	}

	public interface ICanvasCommand {
		/**
		 * Renders the command to the canvas
		 * 
		 * @param canvas
		 *            The canvas object to process the command
		 */
		public void draw(Canvas canvas);

		/**
		 * Reverses the results of the draw(). ( Undo the results of the single
		 * draw() call)
		 */
		public void undo();

	}

	/**
	 * Gallery adapter for the page thumbnails; items and IDs are just their positions.
	 */
	public class ImageAdapter extends BaseAdapter {
		int imageBackground;
		private Context ctx;

		public ImageAdapter(Context c) {
			ctx = c;
		}

		@Override
		public int getCount() {
			return PagesIcons.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Makes a new 400x400 ImageView on each call without reusing convertView; the image is set
		 * only while IsPagesMenu is 0.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(ctx);

			if (IsPagesMenu == 0) {
				i.setImageResource(PagesIcons[position]);
			}
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			i.setLayoutParams(new Gallery.LayoutParams(400, 400));
			return i;
		}

	}

	/**
	 * Sets the drawable IDs and currentPage for pages 1 to 8, leaving them as they were for any
	 * other value, then rebuilds the screen. Order matters: the IDs first because the new MyView
	 * decodes them during onCreate, switchVar false so onCreate skips the launch extra, and the
	 * old bitmaps recycled before onCreate replaces myView.
	 */
	private void TurnPage(Context c, int page) {

		Log.i("isPage", " F1 TurnPage destinationPage " + page);

		switch (page) {
		case 1:
			ColorPageForDrawing = R.drawable.pagea;
			PageForDrawing = R.drawable.linearta;
			currentPage = 1;
			break;
		case 2:
			ColorPageForDrawing = R.drawable.pageb;
			PageForDrawing = R.drawable.lineartb;
			currentPage = 2;
			break;
		case 3:
			ColorPageForDrawing = R.drawable.pagec;
			PageForDrawing = R.drawable.lineartc;
			currentPage = 3;
			break;
		case 4:
			ColorPageForDrawing = R.drawable.paged;
			PageForDrawing = R.drawable.lineartd;
			currentPage = 4;
			break;
		case 5:
			ColorPageForDrawing = R.drawable.pagee;
			PageForDrawing = R.drawable.linearte;
			currentPage = 5;
			break;
		case 6:
			ColorPageForDrawing = R.drawable.pagef;
			PageForDrawing = R.drawable.lineartf;
			currentPage = 6;
			break;
		case 7:
			ColorPageForDrawing = R.drawable.pageg;
			PageForDrawing = R.drawable.lineartg;
			currentPage = 7;
			break;
		case 8:
			ColorPageForDrawing = R.drawable.pageh;
			PageForDrawing = R.drawable.linearth;
			currentPage = 8;
			break;
		default:
			break;
		}

		switchVar = false;
		// Release the old page's ad and bitmaps before onCreate makes new ones
		adView.destroy();
		myView.mBitmap.recycle();
		myView.rubber.recycle();
		myView.full.recycle();
		myView.result.recycle();
		// Rebuilds views, paints, drawers and banner; strokes on the old page are not carried
		// over.
		FingerPaint.this.onCreate(null);

	}

	/**
	 * Restarts the fade animation; clearing first lets one that is still running begin again.
	 */
	private void Alpha(View img) {
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
		img.clearAnimation();
		img.startAnimation(alpha);
	}

	/**
	 * Fades the drawer in while it animates open, and sets sliderStateOpen so the next canvas
	 * touch closes the page drawer.
	 */
	public void openPages(SlidingDrawer Sliding) {

		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
		Sliding.clearAnimation();
		Sliding.startAnimation(alpha);
		Sliding.animateOpen();
		Log.i("PageBg", "1" + " open pages 3");
		sliderStateOpen = true;
	}

	/**
	 * The flag clears at once, but the drawer closes only when the reverse fade ends, so isOpened
	 * stays true until then.
	 */
	public void closePages(final SlidingDrawer Sliding) {
		sliderStateOpen = false;
		Animation alpha = AnimationUtils.loadAnimation(this,
				R.anim.reversealpha);
		Sliding.clearAnimation();
		Sliding.startAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Sliding.close();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

	}

	/**
	 * Shows the effect menu. PopupMenu hides item icons by default, so reflection looks for its
	 * "mPopup" helper and calls setForceShowIcon(true); if the field or method is missing, the
	 * error is printed and the menu shows without icons.
	 */
	void showPopupWindow(View view) {

		PopupMenu popup = new PopupMenu(FingerPaint.this, view);
		// Force the popup menu to show its icons
		try {
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class
							.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				// Items one to ten set porterEffects to 1 to 10; any other ID is reported as
				// unhandled.
				switch (item.getItemId()) {

				case R.id.one:
					porterEffects = 1;
					return true;
				case R.id.two:
					porterEffects = 2;
					return true;
				case R.id.three:
					porterEffects = 3;
					return true;
				case R.id.four:
					porterEffects = 4;
					return true;
				case R.id.five:
					porterEffects = 5;
					return true;
				case R.id.six:
					porterEffects = 6;
					return true;
				case R.id.seven:
					porterEffects = 7;
					return true;
				case R.id.eight:
					porterEffects = 8;
					return true;
				case R.id.nine:
					porterEffects = 9;
					return true;
				case R.id.ten:
					porterEffects = 10;
					return true;
				default:
					return false;
				}

			}
		});

		popup.show();
	}

}
