package com.evnonex.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.out.multitouch.ClipArt;
import com.evnonex.pipcollage.util.MyImagePickerActivity;
import com.evnonex.watermark.TextActivity;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of the five collage editors, each run from a template with real photo files as the
 * app opens them. The square collage is 320 px. The placeholder masks of the starting templates
 * give photo 1 the square less a margin (23 px in the one-photo editor's template 0, 10 px in the
 * others' picture-in-picture template 2, where photos 2 to 5 show in 76 px squares 26 px in from
 * the corners). Photo 1 is wide (213 x 107 px once loaded), red on its left half and blue on its
 * right; photos 2 to 5 are square (213 px) and plain. Every photo starts centred at (160, 160).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
	static final int[] PLAIN = { 0xFF00FF00, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF };
	/** gradiantbig1, the background the touch and frame tests set first. */
	static final int GRADIENT = 0xFFE56767;
	/** Where photos 2 to 5 show in the picture-in-picture template (index 2) of editors 2 to 5. */
	static final int[][] INSETS = { { 240, 240 }, { 80, 80 }, { 240, 80 }, { 80, 240 } };

	@Parameters(name = "{0}")
	public static Collection<Object[]> editors() {
		// editor, photos, starting template, frame tapped, a point that frame gives to another
		// photo (0: to the background), that photo, the frame's overlay
		return Arrays.asList(new Object[][] {
				{ EditorActivity_1Grid.class, 1, 0, 4, new int[] { 62, 112 }, 0, R.drawable.pip1grid_5 },
				{ EditorActivity_2Grid.class, 2, 2, 0, new int[] { 240, 160 }, 2, R.drawable.pip2grid_1_1 },
				{ EditorActivity_3Grid.class, 3, 2, 0, new int[] { 240, 160 }, 3, R.drawable.pip3grid_1_1 },
				{ EditorActivity_4Grid.class, 4, 2, 0, new int[] { 200, 160 }, 3, R.drawable.pip4grid_1_1 },
				{ EditorActivity_5Grid.class, 5, 2, 0, new int[] { 224, 160 }, 4, R.drawable.pip5grid_1_1 } });
	}

	private final Class<? extends Activity> editor;
	private final int photos, template, frameTap, framePhoto, overlay;
	private final int[] framePoint;
	private File dir;
	private Activity activity;

	public EditorJobsTest(Class<? extends Activity> editor, int photos, int template, int frameTap,
			int[] framePoint, int framePhoto, int overlay) {
		this.editor = editor;
		this.photos = photos;
		this.template = template;
		this.frameTap = frameTap;
		this.framePoint = framePoint;
		this.framePhoto = framePhoto;
		this.overlay = overlay;
	}

	@Before
	public void setUp() {
		// The editors' tasks run in turn on the main thread, their results when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		dir = RuntimeEnvironment.getApplication().getCacheDir();
	}

	@Test
	public void photosShowInTheirRegionsOverTheBlurredFirstPhoto() {
		open(false);
		Bitmap frame = frame();
		assertColour(RED, frame, 150, 160);
		assertColour(BLUE, frame, 170, 160);
		for (int k = 2; k <= photos; k++)
			assertColour(PLAIN[k - 2], frame, INSETS[k - 2][0], INSETS[k - 2][1]);
		assertBlurredRedAndBlue();
	}

	@Test
	public void frameTapChangesMasksAndOverlay() {
		open(true);
		int x = framePoint[0], y = framePoint[1];
		assertColour(colourOf(1, x), frame(), x, y);
		tap(R.id.Pipframe_gallery, frameTap);
		assertColour(colourOf(framePhoto, x), frame(), x, y);
		ViewGroup frameRoot = (ViewGroup) ((ViewGroup) find(R.id.Inflatelayout)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) frameRoot.getChildAt(photos).getBackground()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), overlay)));
	}

	@Test
	public void backgroundTapSetsGradientAndTileZeroBlursInAPickedPhoto() {
		open(false);
		find(R.id.ChangeBackground_btn).performClick();
		assertEquals(View.VISIBLE, find(R.id.BackgroundGallery).getVisibility());
		tap(R.id.BackgroundGallery, 3);
		assertColour(0xFFE5CC67, frame(), 30, 160);

		tap(R.id.BackgroundGallery, 0);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MyImagePickerActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("NewImagePath", photo("picked", 240, 120, RED, BLUE)));
		idle();
		assertBlurredRedAndBlue();

		// A picked file that can't be read is refused; the editor stays as it was.
		tap(R.id.BackgroundGallery, 0);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("NewImagePath", new File(dir, "missing.png").getPath()));
		idle();
		assertEquals(activity.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
		assertBlurredRedAndBlue();
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void dragInsideRegionMovesPhotoAndTouchOutsideLeavesIt() {
		open(true);
		assertColour(RED, frame(), 70, 160);
		touch(MotionEvent.ACTION_DOWN, 5, 160);
		touch(MotionEvent.ACTION_MOVE, 45, 170);
		touch(MotionEvent.ACTION_UP, 45, 170);
		Bitmap frame = frame();
		assertColour(RED, frame, 70, 160);
		assertColour(GRADIENT, frame, 285, 160);

		// From the photo's centre, so that 3Grid, whose photo centre follows the finger, moves it
		// as far as the others, which move it by the finger's travel.
		touch(MotionEvent.ACTION_DOWN, 160, 160);
		touch(MotionEvent.ACTION_MOVE, 180, 165);
		touch(MotionEvent.ACTION_MOVE, 200, 170);
		touch(MotionEvent.ACTION_UP, 200, 170);
		frame = frame();
		assertColour(GRADIENT, frame, 70, 160);
		assertColour(BLUE, frame, 285, 160);
	}

	@Test
	public void twoFingersRotateAndZoomPhoto() {
		open(true);
		frame();
		// The first finger stays on the photo's centre; the second turns 30 degrees clockwise
		// round it at 40 px, then moves out to 80 px.
		touch(MotionEvent.ACTION_DOWN, 160, 160);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				160, 160, 200, 160);
		for (int degrees = 10; degrees <= 30; degrees += 10)
			second(40, degrees);
		Bitmap frame = frame();
		assertColour(BLUE, frame, 250, 180);
		assertColour(GRADIENT, frame, 70, 180);
		assertColour(GRADIENT, frame, 285, 160);
		second(60, 30);
		second(80, 30);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				160, 160, 229.3f, 200);
		touch(MotionEvent.ACTION_UP, 160, 160);
		frame = frame();
		assertColour(RED, frame, 70, 180);
		assertColour(BLUE, frame, 285, 160);
	}

	@Test
	public void mirrorFlipsFrameAndBack() {
		open(false);
		View frameHolder = find(R.id.Inflatelayout);
		find(R.id.Mirror_btn).performClick();
		assertEquals(-1f, frameHolder.getScaleX(), 0f);
		assertColour(BLUE, frame(), 150, 160);
		find(R.id.Mirror_btn).performClick();
		assertEquals(1f, frameHolder.getScaleX(), 0f);
		assertColour(RED, frame(), 150, 160);
	}

	@Test
	public void stickerAddsPickedSticker() {
		open(false);
		find(R.id.Sticker_btn).performClick();
		idle();
		GridView grid = (GridView) find(R.id.stickerGridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle();
		assertEquals(1, clipArts());
		Bitmap sticker = BitmapFactory.decodeResource(activity.getResources(), R.drawable.birthday01);
		assertColour(sticker.getPixel(48, 48), frame(), 160, 160);
		assertEquals(null, activity.getFragmentManager().findFragmentByTag("stickerFragment"));
	}

	@Test
	public void textAddsReturnedText() {
		open(false);
		find(R.id.Text_btn).performClick();
		Intent text = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
		shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("text", "Hi")
				.putExtra("textsize", 40f).putExtra("textcolor", Color.BLACK));
		idle();
		assertEquals(1, clipArts());
		Bitmap frame = frame();
		int black = 0;
		for (int x = 120; x < 200; x++)
			for (int y = 130; y < 190; y++)
				if (frame.getPixel(x, y) == Color.BLACK)
					black++;
		assertTrue("black pixels: " + black, black > 50);
	}

	@Test
	public void saveWritesPngAndOpensShareScreen() throws Exception {
		open(false);
		// The save task runs on a thread of its own, as on a device, yet the collage is drawn on
		// the UI thread alone.
		final boolean[] drawnOffUiThread = { false };
		((ViewGroup) find(R.id.mainframelayout)).addView(new View(activity) {
			protected void onDraw(Canvas canvas) {
				drawnOffUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
			}
		});
		ExecutorService worker = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		// The editors refuse a save within 10 s of the last one, the first counted from boot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		find(R.id.save_Layout).performClick();
		worker.shutdown();
		while (!worker.awaitTermination(10, TimeUnit.MILLISECONDS))
			idle();
		idle();
		assertFalse(drawnOffUiThread[0]);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Collage Grid").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		assertEquals(320, png.getWidth());
		assertColour(RED, png, 150, 160);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
		assertEquals(Uri.fromFile(saved[0]), share.getData());
	}

	@Test
	public void missingPhotoOrOneTooFewShowsImageNotSupportedAndCloses() {
		ArrayList<String> paths = paths();
		paths.set(photos - 1, new File(dir, "missing.png").getPath());
		start(paths);
		assertEquals(activity.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		paths.remove(photos - 1);
		start(paths);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(activity.isFinishing());
	}

	/** Opens the editor on its starting template, optionally over the first plain gradient. */
	private void open(boolean gradient) {
		start(paths());
		if (gradient)
			tap(R.id.BackgroundGallery, 1);
	}

	private ArrayList<String> paths() {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo("photo1", 240, 120, RED, BLUE));
		for (int k = 2; k <= photos; k++)
			paths.add(photo("photo" + k, 240, 240, PLAIN[k - 2], PLAIN[k - 2]));
		return paths;
	}

	private void start(ArrayList<String> paths) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
				.putStringArrayListExtra("imagePathList", paths)
				.putExtra("positionOfImageInGrid", template);
		activity = Robolectric.buildActivity(editor, intent).setup().get();
		idle();
	}

	/** Writes a PNG, its left half one colour and its right half another; returns its path. */
	private String photo(String name, int w, int h, int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(right);
		Paint paint = new Paint();
		paint.setColor(left);
		canvas.drawRect(0, 0, w / 2, h, paint);
		File file = new File(dir, name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return file.getPath();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View find(int id) {
		return activity.findViewById(id);
	}

	/** Taps tile i of a gallery. */
	private void tap(int gallery, int i) {
		((ViewGroup) ((ViewGroup) find(gallery)).getChildAt(i)).getChildAt(0).performClick();
		idle();
	}

	/** The collage as drawn. */
	private Bitmap frame() {
		idle();
		View main = find(R.id.mainframelayout);
		Bitmap bitmap = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
		main.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** What photo k (0: the gradient) shows at x on the row through the centre. */
	private static int colourOf(int k, int x) {
		return k == 0 ? GRADIENT : k == 1 ? (x < 160 ? RED : BLUE) : PLAIN[k - 2];
	}

	private static void assertColour(int expected, Bitmap bitmap, int x, int y) {
		int actual = bitmap.getPixel(x, y);
		String message = String.format("at (%d, %d): %08X", x, y, actual);
		for (int shift = 0; shift < 32; shift += 8)
			assertTrue(message, Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) <= 8);
	}

	/** The background is the red and blue photo, blurred: red just left of the middle takes in blue. */
	private void assertBlurredRedAndBlue() {
		Bitmap background = ((BitmapDrawable) ((SquareImageView) find(R.id.squareImageview))
				.getDrawable()).getBitmap();
		int c = background.getPixel(background.getWidth() * 45 / 100, background.getHeight() / 2);
		assertTrue(String.format("%08X", c), Color.red(c) > 100 && Color.blue(c) > 40 && Color.green(c) < 20);
	}

	/** Moves the second finger to the given distance and angle from the first. */
	private void second(float distance, int degrees) {
		double a = Math.toRadians(degrees);
		touch(MotionEvent.ACTION_MOVE, 160, 160, 160 + (float) (distance * Math.cos(a)),
				160 + (float) (distance * Math.sin(a)));
	}

	/** Feeds the collage a touch event with one pointer per coordinate pair, ids 0 and 1. */
	private void touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		find(R.id.mainframelayout).dispatchTouchEvent(event);
		event.recycle();
	}

	private int clipArts() {
		ViewGroup main = (ViewGroup) find(R.id.mainframelayout);
		int count = 0;
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof ClipArt)
				count++;
		return count;
	}
}
