/*
 * Shows a randomly chosen built-in background, lets the user swap it for one picked on a category
 * screen, and lays a cropped user photo from the camera or gallery over it as a draggable overlay
 * before saving the composed layout. Results come back through onActivityResult: request 4 carries
 * a background index, 200 (camera) and 201 (picked image) both go on to CropRotateActivity, and
 * 202 loads the crop path through ImageLoader into canvasImage. The three views sit in static
 * fields, so the static showvisible and showInvisible methods can reorder them from outside. An
 * interstitial ad is requested on create, on resume and after each close, and shown on back press
 * when loaded.
 */
package com.zenroro.poetry.photo.frames.latest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appintex.photocommon.MenuActivityHelper;
import com.appintex.photocommon.PhotoConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenroro.poetry.photo.frames.latest.constant.Constant;
import com.zenroro.poetry.photo.frames.latest.constant.UtillSaveImage;
import com.zenroro.poetry.photo.frames.latest.dragView.DraggableBitmap;
import com.zenroro.poetry.photo.frames.latest.dragView.DraggableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * -----------------------------------------------
 * Places a user photo over a selectable background and saves the result
 * -----------------------------------------------
 */
public class BackChangerActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the key "UserPhoto" once a user photo overlay sits at index 0 of canvasImage. It is
     * kept per instance; removeImage and onDestroy replace it.
     */
    private HashMap<String, Integer> replaceMap = new HashMap<>();
    /**
     * Static and overwritten by every onCreate, so it always refers to the newest instance's view;
     * onDestroy clears it only when this instance still owns it.
     */
    private static DraggableImageView canvasImage;
    private static RelativeLayout canvasLayout;
    private static ImageView bgImageView;
    private ImageView cameraBtn, phonegalleryBtn, categoryBtn;
    /**
     * File the camera writes into, set by dispatchTakePictureIntent; it is put in the saved state
     * and read back in onCreate so the request-200 result can still find it if the activity was
     * recreated while the camera app was open.
     */
    private Uri mCurrentPhotoUri;
    /**
     * Random default background scaled in onCreate; removeImage puts this bitmap back, not a
     * background picked from the category screen.
     */
    private Bitmap frameBgBitmap;
    /**
     * Set true after a category background or a user photo is applied; the clear button only
     * offers removal when it is true.
     */
    private boolean anyChange = false;
    /**
     * Screen size in pixels from onCreate, used to scale a background picked from the category
     * screen.
     */
    private static int screenWidth, screenHeight;
    private InterstitialAd mInterstitialAd;
    private ImageView saveBtn, clearBtn;
    /**
     * Copy of the layout's drawing cache from the latest save; onDestroy checks it to decide
     * whether to reset the views.
     */
    public Bitmap final_bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else so a camera result arriving after recreation still has the
        // target URI.
        if (savedInstanceState != null)
            mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.back_changer);
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // interestital ad intiialize
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.intertialadmob));
        requestNewInterstitial();
        // The listener reloads an ad each time one is closed, so a later back press can show a
        // fresh one.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // load next interstitial ad
                requestNewInterstitial();
                super.onAdClosed();

            }
        });

        BitmapFactory.decodeResource(getResources(), R.drawable.header);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        canvasImage = (DraggableImageView) findViewById(R.id.canvasImage);
        bgImageView = (ImageView) findViewById(R.id.bgImageView);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasLayout);
        try {
            initialValue();
            if (frameBgBitmap != null) {
                // Scaled 10 pixels beyond the screen in each direction without filtering, for
                // example 1080 by 1920 becomes 1090 by 1930; both views get the same bitmap
                // instance.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, dm.widthPixels + 10,
                        dm.heightPixels + 10, false);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // canvasImage, which holds the draggable overlays, is raised above bgImageView, which
        // shows the same background.
        canvasImage.bringToFront();
        cameraBtn = (ImageView) findViewById(R.id.cameraBtn);
        phonegalleryBtn = (ImageView) findViewById(R.id.phonegalleryBtn);
        categoryBtn = (ImageView) findViewById(R.id.categoryBtn);
        saveBtn = (ImageView) findViewById(R.id.saveBtn);
        clearBtn = (ImageView) findViewById(R.id.clearBtn);
        cameraBtn.setOnClickListener(this);
        phonegalleryBtn.setOnClickListener(this);
        categoryBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    // load again interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * set a random default background image
     *
     * @throws IOException
     */
    private void initialValue() throws IOException {

        // nextInt(length) yields 0 to length minus 1, so every entry can be chosen; an empty array
        // makes nextInt throw IllegalArgumentException.
        int frameIndex = new Random().nextInt(Constant.imageGallery.length);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(),
                Constant.imageGallery[frameIndex]);

    }

    /**
     * Static, so it acts on the views of the most recently created instance. Calling it before any
     * onCreate or after onDestroy throws NullPointerException. The context is not used.
     */
    public static void showvisible(Context context) {
        // Raises the plain background view above canvasImage, covering the overlays until
        // showInvisible raises canvasImage again.
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    public static void showInvisible(Context context) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cameraBtn:
                MenuActivityHelper.deleteFolder(this);
                dispatchTakePictureIntent();
                break;
            case R.id.phonegalleryBtn:
                MenuActivityHelper.deleteFolder(this);
                MenuActivityHelper.callGalleryApp(this);
                break;
            case R.id.categoryBtn:
                Intent intentCategory = new Intent(BackChangerActivity.this, BackGroundCategory.class);
                // Request code 4 is matched by the first case in onActivityResult.
                startActivityForResult(intentCategory, 4);

                break;

            case R.id.clearBtn:
                // Without a change there is nothing to remove, so only a toast is shown.
                if (anyChange)
                    removeImage();
                else
                    Toast.makeText(getApplicationContext(),
                            "First select image", Toast.LENGTH_LONG).show();
                break;
            case R.id.saveBtn:
                // Same reordering as showvisible, done just before saveImage captures
                // canvasLayout.
                bgImageView.bringToFront();
                canvasLayout.invalidate();
                saveImage();
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case is handled only for RESULT_OK; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {


                case 4:

                    if (data != null) {
                        // The category screen returns the index as a string; Integer.valueOf
                        // throws NumberFormatException on a missing or non-numeric value, and the
                        // index must lie inside Constant.imageGallery.
                        int frameIndex = Integer
                                .valueOf(data.getStringExtra("result"));
                        // Both views drop their old bitmap before the new one is decoded.
                        canvasImage.setImageBitmap(null);
                        canvasImage.destroyDrawingCache();

                        bgImageView.setImageBitmap(null);
                        bgImageView.destroyDrawingCache();

                        Bitmap background = BitmapFactory.decodeResource(
                                getResources(), Constant.imageGallery[frameIndex]);
                        // Scaled to exactly the screen size with filtering, unlike the default
                        // background, which gets 10 extra pixels each way and no filtering.
                        background = Bitmap.createScaledBitmap(background,
                                screenWidth, screenHeight, true);

                        canvasImage.setImageBitmap(background);
                        bgImageView.setImageBitmap(background);
                        canvasImage.bringToFront();
                        anyChange = true;
                    }

                    break;
                case 200:

                    try {
                        if (resultCode != Activity.RESULT_CANCELED) {
                            // Set by dispatchTakePictureIntent and kept over a recreate. When it is
                            // null, the crop step is skipped and the exception is only logged.
                            if (mCurrentPhotoUri != null) {

                                // The crop screen receives the camera file as its data and reports
                                // back with request code 202.
                                Intent intent = new Intent(this,
                                        CropRotateActivity.class);
                                intent.setData(mCurrentPhotoUri);

                                startActivityForResult(intent, 202);
                            } else {
                                throw new Exception();
                            }
                        }
                    } catch (Exception e) {
                        Log.v("", e.toString());

                    }

                    break;

                case 201:

                    // The returned intent is reused with its target switched to the crop screen,
                    // so its data URI and extras pass along unchanged.
                    if (data != null && data.getData() != null) {
                        data.setClass(BackChangerActivity.this, CropRotateActivity.class);
                        startActivityForResult(data, 202);
                    }
                    break;

                case 202:
                    String photoBackPath = null;
                    String cropimgpath = MenuActivityHelper.getCropImgPath();
                    if (cropimgpath != null) {
                        photoBackPath = Uri.parse("file:///" + cropimgpath)
                                .toString();
                    }
                    if (photoBackPath != null) {
                        // Loading is asynchronous; the overlay is placed in onLoadingComplete, and
                        // a failure shows the shared error alert.
                        ImageLoader.getInstance().loadImage(photoBackPath,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri,
                                                                 View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {
                                        PhotoConstant.errorAlert(BackChangerActivity.this);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap bm) {
                                        final DraggableBitmap userPhoto = new DraggableBitmap(
                                                bm);
                                        // The first photo is added as overlay 0 and the key
                                        // recorded; later photos replace index 0, so only one user
                                        // photo is shown at a time. After removeImage clears the
                                        // map, the next photo is added afresh.
                                        if (!(replaceMap.containsKey("UserPhoto"))) {
                                            replaceMap.put("UserPhoto", 0);
                                            canvasImage.addOverlayBitmap(userPhoto);

                                        } else {
                                            canvasImage.replaceOverlayBitmap(
                                                    userPhoto, 0);
                                        }
                                        // Enables the clear button for the loaded photo.
                                        anyChange = true;
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri,
                                                                   View view) {
                                    }
                                });
                    }

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // show Interstital ad on back press ad
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // loading interstial AD in onResume
        requestNewInterstitial();
        super.onResume();

    }

    /**
     * show alert to remove the placed image
     */
    private void removeImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure to want to remove selected image?");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The reset runs only when a default background exists: all overlays are
                        // removed, both views get the default background back, and the map is
                        // replaced so the next photo is added rather than replaced.
                        if (frameBgBitmap != null) {
                            canvasImage.removeAll();
                            bgImageView.setImageBitmap(null);
                            bgImageView.destroyDrawingCache();

                            canvasImage.setImageBitmap(frameBgBitmap);
                            bgImageView.setImageBitmap(frameBgBitmap);
                            replaceMap = new HashMap<String, Integer>();

                        }
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void saveImage() {

        // The drawing cache must be enabled to read it; createBitmap copies it so the result stays
        // usable after the cache is disabled and released on the next line.
        canvasLayout.setDrawingCacheEnabled(true);

        final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());

        canvasLayout.setDrawingCacheEnabled(false);
        // Writing to storage is left to UtillSaveImage.saveReal; the toast follows once it
        // returns.
        UtillSaveImage.saveReal(final_bitmap, this);
        Toast.makeText(getApplicationContext(), "Saved Successfully...", Toast.LENGTH_LONG).show();

    }

    private void dispatchTakePictureIntent() {
        // The camera is started only if some activity resolves this intent and the target file was
        // created; otherwise the click does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // From Android N on, the file is shared as a FileProvider content URI whose
                    // authority must match the app's declared provider; older versions pass a
                    // plain file URI. Both paths set the read-grant flag and use request code 200.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent
                                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoUri = FileProvider.getUriForFile(this,
                                "com.zenroro.poetry.photo.frames.latest.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent
                                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoUri = Uri.fromFile(photoFile);
                        takePictureIntent
                                .putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        }
    }

    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        // Pictures folder in app-specific external storage; if it returns null, createTempFile
        // falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                timeStamp, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera target so the request-200 result can use it after the activity is
        // recreated.
        outState.putParcelable("photoUri", mCurrentPhotoUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if a save happened: overlays are removed, both views show the saved bitmap,
        // and the overlay map is replaced.
        if (final_bitmap != null) {
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();

            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            replaceMap = new HashMap<String, Integer>();
            System.gc();
        }
        // The static views are let go unless a newer instance already holds them.
        if (canvasLayout == findViewById(R.id.canvasLayout)) {
            canvasImage = null;
            canvasLayout = null;
            bgImageView = null;
        }
    }
}
