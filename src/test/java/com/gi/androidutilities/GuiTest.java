/*
 * Runs the library's screen helpers inside a Robolectric activity and checks their visible
 * effects: intents started, dialogs shown, views inserted and removed, listener calls and
 * animation results. Callbacks append to the calls builder, so the final string records both which
 * callbacks ran and in what order. Robolectric shadows supply camera info, content resolver
 * streams and cursors, and running tasks. The main looper is idled wherever work posts back to the
 * UI thread.
 */
package com.gi.androidutilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gi.androidutilities.anim.AnimationMine;
import com.gi.androidutilities.anim.ResizeAnimation;
import com.gi.androidutilities.gui.BasicDialogFragmentManager;
import com.gi.androidutilities.gui.CustomTabHellCleeperListener;
import com.gi.androidutilities.gui.OnHellCleeperListener;
import com.gi.androidutilities.gui.OnItemHellCleeperListener;
import com.gi.androidutilities.gui.OnTabItemsCleeperListener;
import com.gi.androidutilities.gui.PickImage;
import com.gi.androidutilities.gui.gallery.adapter.InfiniteGalleryCachedAdapter;
import com.gi.androidutilities.gui.gallery.adapter.InfiniteGalleryDownloableAndCachedAdapter;
import com.gi.androidutilities.manager.ActivityUtilManager;
import com.gi.androidutilities.manager.BitmapManager;
import com.gi.androidutilities.manager.DrawableManager;
import com.gi.androidutilities.manager.ProgressAsyncTask;
import com.gi.androidutilities.util.gui.Inflate;
import com.gi.androidutilities.util.lock.ScreenState;
import com.gi.androidutilities.util.storage.ExportBitmapToFile;
import com.gi.androidutilities.util.storage.NotificationBuilder;
import com.gi.androidutilities.util.system.ControlBackgroundApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Screens, dialogs, intents, listeners, adapters and animations. */
@RunWith(RobolectricTestRunner.class)
public class GuiTest {

	/**
	 * A fresh activity for each test, since JUnit creates a new instance of the class for every
	 * test method.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	/**
	 * Callbacks append characters or numbers here, and the assertions compare the whole string.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Test
	public void shareStartsAChooserWithTheSavedImage() throws Exception {
		String path = new File(activity.getCacheDir(), "share/gol.jpg").getPath();
		DrawableManager.saveAndShareBitmap("Compartir", "Gol", "Mira", path, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), activity, true);
		// The started activity is a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Gol", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Besides the intent, the bitmap must have been written to the path as a non-empty file.
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void pickImageAsksCameraAndGalleryAndFitsThePick() throws Exception {
		PickImage pick = new PickImage() {
			@Override
			protected void bitmapCreated(Bitmap bitmapPicked, Activity acti) {
				calls.append(bitmapPicked.getWidth());
			}
		};
		pick.capturePhoto(activity);
		// capturePhoto starts a chooser for result. The capture intent inside it names an output
		// file that must already exist.
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PickImage.REQUEST_CODE_CAPTURE_PHOTO, camera.requestCode);
		Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
		pick.pickGallery(activity);
		assertEquals(PickImage.REQUEST_CODE_PICK_GALLERY, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// Gallery picks are read through the content resolver, so both the image bytes and a
		// cursor are registered for this URI.
		Uri uri = Uri.parse("content://media/external/images/1");
		byte[] png = NetTest.png(400, 100);
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		// A cursor with a first row whose int columns all read 0.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getInt(int column) {
				return 0;
			}
		});
		Bitmap picked = pick.onActivityResult(PickImage.REQUEST_CODE_PICK_GALLERY, Activity.RESULT_OK, new Intent().setData(uri), 200, 100, activity);
		// 400x100 fitted into 200x100 keeps the 4:1 ratio, giving 200 wide and 50 high.
		assertEquals(50, picked.getHeight());
		// 400x100 into 200x100 is read at half size.
		assertTrue(shadowOf(picked).getDescription().contains("inSampleSize=2 "));
		// bitmapCreated received the fitted bitmap, 200 pixels wide.
		assertEquals("200", calls.toString());
	}

	@Test
	public void aGalleryPhotoTurnsByTheMediaStoreDegrees() throws Exception {
		ContentValues photo = new ContentValues();
		// A real MediaStore row stores 90 degrees for this image, so the pick is turned.
		photo.put(MediaStore.Images.Media.ORIENTATION, 90);
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		byte[] png = NetTest.png(40, 20);
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		Bitmap picked = PickImage.getInstance().onActivityResult(PickImage.REQUEST_CODE_PICK_GALLERY, Activity.RESULT_OK, new Intent().setData(uri), 40, 40, activity);
		// 40x20 turned by 90 degrees becomes 20x40, which already fits inside 40x40.
		assertEquals(20, picked.getWidth());
	}

	@Test
	public void aFrontCameraPhotoIsMirrored() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		// With a front camera reported, the flip returns a new bitmap and recycles the one passed
		// in.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		assertNotSame(photo, BitmapManager.flipBitmapLandscapeRecibeFromCameraFront(activity, photo));
		assertTrue(photo.isRecycled());
	}

	@Test
	public void clickGuardsLetOneClickThroughUntilUnlocked() {
		OnHellCleeperListener guard = new OnHellCleeperListener() {
			@Override
			public void doSomethingDude() {
				calls.append('c');
			}
		};
		View button = new View(activity);
		button.setOnClickListener(guard);
		// The first click runs and locks the guard, and the second is swallowed until
		// unlockThatShit is called.
		button.performClick();
		button.performClick();
		guard.unlockThatShit();
		button.performClick();
		OnItemHellCleeperListener items = new OnItemHellCleeperListener() {
			@Override
			public void doSomethingDude(AdapterView<?> parent, View view, int position, long id) {
				calls.append(position);
			}
		};
		// Item clicks have their own lock, so position 4 passes and 5 is dropped, which together
		// gives cc4.
		items.onItemClick(null, null, 4, 4);
		items.onItemClick(null, null, 5, 5);
		assertEquals("cc4", calls.toString());
	}

	@Test
	public void tabGuardChangesTabAndUnlocksOnTheCurrentOne() {
		TabHost host = new TabHost(activity);
		TabWidget tabs = new TabWidget(activity);
		tabs.setId(android.R.id.tabs);
		host.addView(tabs);
		FrameLayout content = new FrameLayout(activity);
		content.setId(android.R.id.tabcontent);
		host.addView(content);
		// setup finds its children by the tabs and tabcontent ids set above.
		host.setup();
		for (String tag : new String[] { "liga", "copa" }) {
			host.addTab(host.newTabSpec(tag).setIndicator(tag).setContent(t -> new View(activity)));
		}
		// The guard is tied to tab index 1.
		CustomTabHellCleeperListener guard = new CustomTabHellCleeperListener(host, 1);
		guard.setOnTabItemsCleeperListener(new OnTabItemsCleeperListener() {
			public void lockTheStreets() {
				calls.append('L');
			}

			public void unlockTheStreets() {
				calls.append('U');
			}
		});
		// The first click locks and moves the host to tab 1.
		guard.onClick(null);
		assertEquals(1, host.getCurrentTab());
		// A second click while already on tab 1 locks and then unlocks, giving LLU.
		guard.onClick(null);
		assertEquals("LLU", calls.toString());
	}

	@Test
	public void progressOverlayCoversTheContentWhileTheTaskRuns() throws Exception {
		FrameLayout content = new FrameLayout(activity);
		TextView table = new TextView(activity);
		content.addView(table);
		activity.setContentView(content);
		// The content frame passed here is the area the task covers while it runs.
		ProgressAsyncTask<Void, Void, String> task = new ProgressAsyncTask<Void, Void, String>(activity, content, false, false, true) {
			@Override
			protected String doInBackground(Void... params) {
				return "ok";
			}
		};
		// Right after execute, the overlay is added and the existing child is hidden, before any
		// background result exists.
		task.execute();
		assertEquals(View.GONE, table.getVisibility());
		assertTrue(content.findViewById(R.id.progress_async_task_bar_container).isClickable());
		// get only waits for doInBackground; the overlay goes away and the table returns when the
		// main looper runs the post-execute step.
		task.get();
		ShadowLooper.idleMainLooper();
		assertNull(content.findViewById(R.id.progress_async_task_bar_container));
		assertEquals(View.VISIBLE, table.getVisibility());
		// Inflate returns the layout's root without adding it to content, which still holds only
		// the table.
		View plain = Inflate.inflate(activity, R.layout.progress_async_task, content);
		assertEquals(R.id.progress_async_task_bar_container, plain.getId());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void exportWritesTheFileBehindItsDialog() throws Exception {
		File dir = new File(activity.getCacheDir(), "export");
		new ExportBitmapToFile(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir.getPath(), "foto", "PNG",
				Bitmap.CompressFormat.PNG) {
			@Override
			protected void onExportSucced() {
				calls.append(fullFilePath);
			}
		}.execute().get();
		ShadowLooper.idleMainLooper();
		assertEquals(new File(dir, "foto.png").getPath(), calls.toString());
		assertTrue(Files.size(new File(dir, "foto.png").toPath()) > 0);
		// The progress dialog was shown with the export title and is no longer showing once the
		// export has finished.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_export_image_to_file_title), shadowOf(dialog).getTitle());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogFragmentShowsAProgressDialog() {
		BasicDialogFragmentManager.newInstance(activity, "Cargando", "Espera").show(activity.getFragmentManager(), "p");
		// show only commits the fragment transaction, and idling the looper is what creates its
		// dialog.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void galleriesRepeatTheirImages() throws Exception {
		File file = new File(activity.getCacheDir(), "escudo.png");
		Files.write(file.toPath(), NetTest.png(40, 20));
		ViewGroup gallery = new Gallery(activity);
		// Position 3 with a single path still returns that image, so positions wrap round the
		// array.
		ImageView view = (ImageView) new InfiniteGalleryCachedAdapter(activity, new String[] { file.getPath() }).getView(3, null, gallery);
		assertEquals(40, view.getDrawable().getIntrinsicWidth());
		// The width is 120 dp converted to pixels by the screen density.
		assertEquals(Math.round(120 * activity.getResources().getDisplayMetrics().density), view.getLayoutParams().width);
		int size = android.R.dimen.app_icon_size;
		// Position 4 over three ids maps to index 4 mod 3 = 1, which is id 20.
		view = (ImageView) new InfiniteGalleryDownloableAndCachedAdapter(activity, new int[] { 10, 20, 30 }, size, size) {
			@Override
			protected ImageView downloadOrLoadImage(int imageId, ImageView imageView) {
				imageView.setTag(imageId);
				return imageView;
			}
		}.getView(4, null, gallery);
		assertEquals(20, view.getTag());
		assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
		assertEquals((int) activity.getResources().getDimension(size), view.getLayoutParams().height);
	}

	@Test
	public void animationsMoveFadeAndResize() {
		View view = new View(activity);
		AnimationMine.goInAndGoOut(view, 0, 1, 0, 0, 300, 0, false);
		assertTrue(view.getAnimation() instanceof TranslateAnimation);
		assertEquals(300, view.getAnimation().getDuration());
		AnimationMine.alphaAnimationIn(view, true, 200, 0);
		assertEquals(200, view.getAnimation().getDuration());
		view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		ResizeAnimation resize = new ResizeAnimation(view, 100, 100, 200, 50, 1000);
		// Time 0 starts the animation, and at 1500 ms its 1000 ms run is over, so the final 200x50
		// size is applied.
		resize.getTransformation(0, new Transformation());
		resize.getTransformation(1500, new Transformation());
		assertEquals(200, view.getLayoutParams().width);
		assertEquals(50, view.getLayoutParams().height);
	}

	@Test
	public void notificationOpensItsActivityAndAutoCancels() {
		Notification notification = NotificationBuilder.BuildNotification(activity, Activity.class, android.R.drawable.star_on, "Gol", 5L, "Liga", "Gol del Betis");
		assertEquals("Gol", notification.tickerText);
		assertEquals(Color.GREEN, notification.ledARGB);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The content intent must open the activity class given to the builder.
		assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void foregroundAndBackgroundAreTold() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		// The list holds this same task object, so changing its topActivity later changes what the
		// next check sees.
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		assertTrue(ActivityUtilManager.isActivityInForeground(activity));
		task.topActivity = new ComponentName("otra.app", "otra.app.Main");
		assertTrue(ActivityUtilManager.isApplicationInBackground(activity));

		ControlBackgroundApplication control = ControlBackgroundApplication.instanceControlBackgroundApplication();
		// With no activity counted in the foreground, the app counts as coming back from the
		// background, and one increment turns that off.
		assertTrue(control.isThisApplicationComeFromBackground(activity, true));
		control.incrementActivitiesInForeground();
		assertFalse(control.isThisApplicationComeFromBackground(activity, true));
		// Decrementing puts the counter back where it started.
		control.decrementActivitiesInForeground();

		ScreenState screen = new ScreenState() {
			protected void activityOnForeground() {
				calls.append('F');
			}

			protected void activityOnBackground() {
				calls.append('B');
			}
		};
		// F comes from the focus, and the screen-off and screen-on broadcasts add B and then F.
		screen.setActivityFocus(true, activity);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		screen.unregisterReceivers(activity);
		assertEquals("FBF", calls.toString());
	}
}
