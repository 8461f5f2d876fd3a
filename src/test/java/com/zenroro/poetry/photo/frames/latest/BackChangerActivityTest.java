/*
 * Robolectric tests of the frame editor BackChangerActivity together with its crop and
 * frame-choice screens, drawn with native graphics so real pixels can be read. Each test launches
 * the editor from the package's launch intent, then destroys it along with the Universal Image
 * Loader singleton. Helpers render the canvas view to read pixels, feed the editor the results of
 * other activities through onActivityResult or receiveResult, and make solid-colour bitmaps and
 * photo files. The request codes checked are 4 for frames, 200 for the camera, 201 for the gallery
 * and 202 for the crop.
 */
package com.zenroro.poetry.photo.frames.latest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.appintex.photocommon.MenuActivityHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackChangerActivityTest {
    private ActivityController<BackChangerActivity> controller;
    private BackChangerActivity activity;

    @Before
    public void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenroro.poetry.photo.frames.latest");
        // setup runs create, start, resume and makes the views visible, so layouts have sizes
        // before any assertion.
        controller = Robolectric.buildActivity(BackChangerActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
        // ImageLoader is one instance for the whole process; destroying it keeps one test's loader
        // state out of the next test.
        ImageLoader.getInstance().destroy();
    }

    private Bitmap shown(int id) {
        // Works only while the view's drawable is a BitmapDrawable; otherwise the cast throws.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // canvasImage's pixel dx right of its centre: GREEN, BLUE or else its alpha
    private int canvasPixel(int dx) {
        View canvas = activity.findViewById(R.id.canvasImage);
        // A fresh transparent bitmap the size of the view, so pixels the view leaves unpainted
        // read back with alpha 0.
        Bitmap drawn = solid(canvas.getWidth(), canvas.getHeight(), 0);
        canvas.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(canvas.getWidth() / 2 + dx, canvas.getHeight() / 2);
        // The thresholds above 200 allow for JPEG rounding in saved crops. Any other pixel reports
        // its alpha, so 0 means nothing was drawn there.
        return Color.green(pixel) > 200 ? Color.GREEN : Color.blue(pixel) > 200 ? Color.BLUE : Color.alpha(pixel);
    }

    private IntentForResult click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs work the click posted before the started activity is read;
        // null means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    // hands a crop to the editor and idles until Universal Image Loader has called back
    private void place(int size, int color, boolean readable) throws Exception {
        // The crop goes through the same helper the crop screen uses, and the editor is then told
        // that request 202 returned OK.
        MenuActivityHelper.saveCropImage(activity, solid(size, size, color));
        if (!readable)
            new FileOutputStream(MenuActivityHelper.getCropImgPath()).close();
        activity.onActivityResult(202, Activity.RESULT_OK, null);
        // Loading is asynchronous, so this polls up to 250 × 20 ms = 5 s until the centre pixel
        // takes the colour or an alert appears. Each round idles the main looper so the loader's
        // callback can run.
        for (int i = 0; i < 250 && canvasPixel(0) != color && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity crop(Intent intent) {
        return Robolectric.buildActivity(CropRotateActivity.class, intent).setup().get();
    }

    private static Intent photo(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // A solid red JPEG in a temp file, passed as a file Uri the crop screen opens in onCreate.
        solid(width, height, Color.RED).compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
        return new Intent().setData(Uri.fromFile(file));
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0; dispatchTouchEvent routes the event through
        // child views as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void startShowsAFrameScaledToTheScreenInBothViews() {
        // Both views share one bitmap object, scaled to the screen width plus 10 pixels.
        assertSame(shown(R.id.canvasImage), shown(R.id.bgImageView));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels + 10, shown(R.id.bgImageView).getWidth());
        for (int id : new int[]{R.id.cameraBtn, R.id.phonegalleryBtn, R.id.categoryBtn, R.id.saveBtn, R.id.clearBtn})
            assertTrue(activity.findViewById(id).hasOnClickListeners());
    }

    @Test
    public void chosenFrameIsShownAndBackChangesNothing() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Frame choice must start with request code 4.
        IntentForResult started = click(R.id.categoryBtn);
        assertEquals(4, started.requestCode);
        Activity category = Robolectric.buildActivity(BackGroundCategory.class, started.intent).setup().get();
        // Back leaves RESULT_CANCELED with no data, so the editor must keep the opening frame at
        // width + 10.
        category.onBackPressed();
        shadowOf(activity).receiveResult(started.intent, shadowOf(category).getResultCode(), null);
        assertEquals(width + 10, shown(R.id.canvasImage).getWidth());
        category = Robolectric.buildActivity(BackGroundCategory.class, started.intent).setup().get();
        ((GridView) category.findViewById(R.id.frameGrid)).performItemClick(null, 5, 5);
        shadowOf(activity).receiveResult(started.intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
        assertEquals(Color.parseColor("#1E88E5"), shown(R.id.bgImageView).getPixel(0, 0));
        assertEquals(width, shown(R.id.canvasImage).getWidth());
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        // With no camera app able to resolve the intent, the click starts nothing.
        assertNull(click(R.id.cameraBtn));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        // Registering a camera activity for ACTION_IMAGE_CAPTURE lets the button start it with
        // code 200.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        IntentForResult started = click(R.id.cameraBtn);
        assertEquals(200, started.requestCode);
        // The photo goes to a content Uri under the app's provider authority, and writing a 60×40
        // JPEG there does the camera's part.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenroro.poetry.photo.frames.latest.provider", output.getAuthority());
        OutputStream out = activity.getContentResolver().openOutputStream(output);
        solid(60, 40, Color.RED).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        // Rebuilding the editor before the result arrives checks that it still knows the output
        // Uri afterwards.
        activity = controller.recreate().get();
        // The result carries no data intent, so the editor must use the Uri it handed to the
        // camera.
        activity.onActivityResult(200, Activity.RESULT_OK, null);
        IntentForResult cropping = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, cropping.requestCode);
        assertEquals(output, cropping.intent.getData());
        crop(cropping.intent).findViewById(R.id.doneBtn).performClick();
        // Without a mark, Done saves the whole photo, so the width stays 60.
        assertEquals(60, BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath()).getWidth());
    }

    @Test
    public void galleryPhotoGoesToCrop() {
        IntentForResult started = click(R.id.phonegalleryBtn);
        assertEquals(201, started.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Only the forwarding is checked: the picked Uri must reach CropRotateActivity unchanged
        // under code 202, and nothing is read from it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult cropping = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, cropping.requestCode);
        assertEquals(CropRotateActivity.class.getName(), cropping.intent.getComponent().getClassName());
        assertEquals(picked, cropping.intent.getData());
    }

    @Test
    public void cropRotatesAndCropsToTheMarkedRectangle() throws Exception {
        // A 200×100 photo rotated becomes 100×200. The mark (10,110)–(90,190) in bitmap pixels is
        // mapped to view pixels and dragged from its bottom-right to its top-left, so the crop
        // screen must still produce an 80×80 area.
        Activity crop = crop(photo(200, 100));
        crop.findViewById(R.id.rotateBtn).performClick();
        ImageView image = (ImageView) crop.findViewById(R.id.cropImage);
        RectF mark = new RectF(10, 110, 90, 190);
        image.getImageMatrix().mapRect(mark);
        touch(image, MotionEvent.ACTION_DOWN, mark.right, mark.bottom);
        touch(image, MotionEvent.ACTION_MOVE, mark.left, mark.top);
        touch(image, MotionEvent.ACTION_UP, mark.left, mark.top);
        crop.findViewById(R.id.doneBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        // Delta 2 absorbs rounding in the view-to-bitmap mapping.
        assertEquals(80, cropped.getWidth(), 2);
        assertEquals(80, cropped.getHeight(), 2);
    }

    @Test
    public void cropKeepsTheWholeImageWithoutAMarkAndCancelsABadUri() throws Exception {
        crop(photo(30, 20)).findViewById(R.id.doneBtn).performClick();
        // A 30×20 photo with no mark keeps its full height of 20.
        assertEquals(20, BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath()).getHeight());
        // The missing file fails to open, so the crop screen cancels and is finishing by the end
        // of setup.
        Activity crop = crop(new Intent().setData(Uri.parse("file:///no/such.jpg")));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void firstPhotoIsAddedALaterOneReplacesItAndABadOneAlerts() throws Exception {
        place(100, Color.GREEN, true);
        assertEquals(Color.GREEN, canvasPixel(0));
        // The 20-pixel blue photo must replace the 100-pixel green one, not stack on it. 30 pixels
        // right of centre lies outside blue's half-width of 10, so it reads alpha 0; with stacking
        // it would still be green there.
        place(20, Color.BLUE, true);
        assertEquals(Color.BLUE, canvasPixel(0));
        assertEquals(0, canvasPixel(30));
        // After recreation the overlay list starts empty, so this placement must add rather than
        // replace; ArrayList.set on an empty list would throw.
        activity = controller.recreate().get();
        place(20, Color.BLUE, true);
        assertEquals(Color.BLUE, canvasPixel(0));
        // An empty crop file makes loading fail, and the editor must show the Error alert.
        place(10, Color.GREEN, false);
        assertEquals("Error", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void dragMovesThePhotoWithTheCanvasInFrontUntilRelease() throws Exception {
        place(100, Color.GREEN, true);
        ViewGroup canvasLayout = (ViewGroup) activity.findViewById(R.id.canvasLayout);
        float x = canvasLayout.getWidth() / 2f, y = canvasLayout.getHeight() / 2f;
        // The touch lands at the layout's centre, over the 100-pixel green photo.
        touch(canvasLayout, MotionEvent.ACTION_DOWN, x, y);
        // While the finger is down, canvasImage is the layout's child at index 1, meaning it was
        // brought in front.
        assertSame(activity.findViewById(R.id.canvasImage), canvasLayout.getChildAt(1));
        touch(canvasLayout, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(canvasLayout, MotionEvent.ACTION_UP, x + 40, y);
        // On release, bgImageView is back at index 1.
        assertSame(activity.findViewById(R.id.bgImageView), canvasLayout.getChildAt(1));
        // Dragged 40 pixels right, the photo spans centre −10 to +90, so +80 is green and −45 is
        // empty.
        assertEquals(Color.GREEN, canvasPixel(80));
        assertEquals(0, canvasPixel(-45));
    }

    @Test
    public void clearAsksAndOkRestoresTheOpeningFrame() throws Exception {
        Bitmap opening = shown(R.id.canvasImage);
        click(R.id.clearBtn);
        // With no photo placed, clear only shows a toast.
        assertEquals("First select image", ShadowToast.getTextOfLatestToast());
        // A frame choice of "3" is fed straight in to change the frame before a photo is placed.
        activity.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", "3"));
        place(100, Color.GREEN, true);

        click(R.id.clearBtn);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Change!", shadowOf(ask).getTitle());
        // The negative button keeps the photo.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Color.GREEN, canvasPixel(0));
        click(R.id.clearBtn);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK removes the photo and puts back the very bitmap object shown at launch in both views,
        // not a reloaded copy.
        assertEquals(0, canvasPixel(0));
        assertSame(opening, shown(R.id.canvasImage));
        assertSame(opening, shown(R.id.bgImageView));
    }

    @Test
    public void saveWritesTheCanvasToPictures() {
        click(R.id.saveBtn);
        assertEquals("Saved Successfully...", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name)).listFiles();
        // Exactly one file must appear in Pictures under the app's name, and its path must reach
        // the media scanner.
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        // The saved image must be as wide as canvasLayout.
        assertEquals(activity.findViewById(R.id.canvasLayout).getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void backFinishesTheEditor() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
