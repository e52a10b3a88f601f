/*
 * Tests the photo flows that end with a JPEG handed to native code: CppCallJava.onUploadPhoto
 * starts the system image picker, and PhotoPicker offers gallery, camera and no-crop pickers plus
 * a permission step. Each test plays the other side: it takes the intent the game started, answers
 * with a generated PNG, runs UCropActivity on the crop request and feeds its result back. It then
 * checks the output path and that the file is a JPEG, and where possible that the crop is the
 * green centre at 90x90. ShadowNative.headImagePath shows what native code received.
 */
package com.selranex.zombie.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.ShadowNative;
import com.x.wasteland.WasteLandActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Real images are decoded and encoded, which needs the native graphics mode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private WasteLandActivity game;
    /**
     * The picker is fetched when the test instance is built, before setUp creates the activity,
     * and is used only after that.
     */
    private final PhotoPicker picker = PhotoPicker.getInstance();

    @Before
    public void setUp() {
        ShadowNative.reset();
        // External storage is reported as mounted because several outputs are expected under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(WasteLandActivity.class).setup().get();
    }

    /** Writes a 200x120 PNG: 40 px red, 120 px green, 40 px blue, so its centred square is green. */
    private static Uri image(File file) throws IOException {
        int[] colors = new int[200 * 120];
        for (int i = 0; i < colors.length; i++) {
            // Pixels fill row by row, so i % 200 is the column: column 39 is red, columns 40 and
            // 159 are green, column 160 is blue, and the centred 120x120 square spans columns 40
            // to 159, all green.
            colors[i] = i % 200 < 40 ? Color.RED : i % 200 < 160 ? Color.GREEN : Color.BLUE;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the crop sees the exact colours.
            Bitmap.createBitmap(colors, 200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private Intent nextStarted(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The next activity started for a result must carry the expected request code, otherwise
        // the test fails here.
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Runs the crop activity the game started and returns it with its result. */
    private ShadowActivity crop(Intent request) {
        // Only create is run, and the crop's result code and intent are read from its shadow right
        // after.
        return shadowOf(Robolectric.buildActivity(UCropActivity.class, request).create().get());
    }

    /** Decodes the JPEG at path. */
    private static Bitmap jpeg(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // outMimeType confirms the data is encoded as JPEG, whatever the file name says.
            assertEquals("image/jpeg", options.outMimeType);
            return bitmap;
        }
    }

    /** Checks that path holds the centred square of image(), scaled down to 90x90. */
    private static void assertCropped(String path) throws IOException {
        Bitmap bitmap = jpeg(path);
        // Both sizes are compared as one "WxH" string, so a failure shows both dimensions.
        assertEquals(90 + "x" + 90, bitmap.getWidth() + "x" + bitmap.getHeight());
        // The corners (0,0) and (89,89) are checked with loose thresholds, since JPEG compression
        // shifts colours slightly.
        for (int xy : new int[] {0, 89}) {
            int pixel = bitmap.getPixel(xy, xy);
            assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50);
        }
    }

    /** The GL thread hands the path to native code: waits for it, at most 5 s. */
    private static String awaitHeadImage() throws InterruptedException {
        // 100 polls of 50 ms give the 5 s limit.
        for (int i = 0; i < 100 && ShadowNative.headImagePath == null; i++) {
            Thread.sleep(50);
        }
        return ShadowNative.headImagePath;
    }

    @Test
    public void portraitIsPickedCroppedToSquareAndSentToNative() throws Exception {
        CppCallJava.onUploadPhoto(12, 0, 3);
        // The picker intent is started through the main looper, so the looper is drained before
        // looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = nextStarted(1901001);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());

        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(new File(game.getCacheDir(), "picked.png"))));
        Intent request = nextStarted(UCrop.REQUEST_CROP);
        ShadowActivity crop = crop(request);
        // The crop's own result code and intent are delivered back to the game, as the system
        // would.
        shadowOf(game).receiveResult(request, crop.getResultCode(), crop.getResultIntent());

        // The file name is built from the first and third arguments of onUploadPhoto, 12 and 3,
        // under the cocos2d-x writable path.
        String path = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "12_3.jpg").getPath();
        // This path reaches native code without polling, unlike the PhotoPicker tests that use
        // awaitHeadImage.
        assertEquals(path, ShadowNative.headImagePath);
        assertCropped(path);
    }

    @Test
    public void portraitCancelAndCropErrorShowToasts() {
        CppCallJava.onUploadPhoto(12, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancel (result code 0) produces a toast that names the code.
        shadowOf(game).receiveResult(nextStarted(1901001), Activity.RESULT_CANCELED, null);
        assertEquals("Unknown result code 0", ShadowToast.getTextOfLatestToast());

        CppCallJava.onUploadPhoto(12, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The URI points to a file that was never written, so the crop fails with RESULT_ERROR.
        Uri missing = Uri.fromFile(new File(game.getCacheDir(), "missing.png"));
        shadowOf(game).receiveResult(nextStarted(1901001), Activity.RESULT_OK, new Intent().setData(missing));
        Intent request = nextStarted(UCrop.REQUEST_CROP);
        ShadowActivity crop = crop(request);
        assertEquals(UCrop.RESULT_ERROR, crop.getResultCode());
        shadowOf(game).receiveResult(request, crop.getResultCode(), crop.getResultIntent());
        // The toast shows the crop error's message, which includes the missing file's name, and
        // native code is never given a path.
        assertEquals(UCrop.getError(crop.getResultIntent()).getLocalizedMessage(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"));
        assertNull(ShadowNative.headImagePath);
    }

    @Test
    public void galleryPickIsCroppedIntoExternalFiles() throws Exception {
        // Picker 2 uses a gallery pick with CHOOSE_PICTURE, and its output is named 7_2.jpg under
        // the external files directory.
        picker.showPicturePicker2(7, 2);
        assertEquals(Intent.ACTION_PICK, nextStarted(PhotoPicker.CHOOSE_PICTURE).getAction());
        picker.onPhotoActivityResult(PhotoPicker.CHOOSE_PICTURE, Activity.RESULT_OK,
                new Intent().setData(image(new File(game.getCacheDir(), "picked.png"))));
        ShadowActivity crop = crop(nextStarted(UCrop.REQUEST_CROP));
        // The crop output is checked here, before its result goes to the picker.
        assertCropped(UCrop.getOutput(crop.getResultIntent()).getPath());
        picker.onPhotoActivityResult(UCrop.REQUEST_CROP, crop.getResultCode(), crop.getResultIntent());

        // Robolectric answers MediaStore's getBitmap with a blank bitmap, so only the type is checked.
        String path = new File(game.getExternalFilesDir(null), "7_2.jpg").getPath();
        assertEquals(path, awaitHeadImage());
        jpeg(path);
    }

    @Test
    public void picker3SavesWithoutCropping() throws Exception {
        // Picker 3 uses CHOOSE_PICTURE2 and saves the picked image directly.
        picker.showPicturePicker3(7, 4);
        assertEquals(Intent.ACTION_PICK, nextStarted(PhotoPicker.CHOOSE_PICTURE2).getAction());
        picker.onPhotoActivityResult(PhotoPicker.CHOOSE_PICTURE2,
                Activity.RESULT_OK, new Intent().setData(image(new File(game.getCacheDir(), "picked.png"))));

        String path = new File(game.getExternalFilesDir(null), "7_4.jpg").getPath();
        assertEquals(path, awaitHeadImage());
        jpeg(path);
        // No crop activity is started at any point.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void picker1UsesTheCameraWhereThereIsOne() throws Exception {
        // With a camera present, picker 1 starts a capture intent and not a gallery pick.
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        picker.showPicturePicker1(7, 5);
        Intent capture = nextStarted(PhotoPicker.TAKE_PICTURE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the PNG to the EXTRA_OUTPUT path, as the camera app would.
        image(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result carries no data, since the capture was written to the path the picker chose.
        picker.onPhotoActivityResult(PhotoPicker.TAKE_PICTURE, Activity.RESULT_OK, null);
        ShadowActivity crop = crop(nextStarted(UCrop.REQUEST_CROP));
        picker.onPhotoActivityResult(UCrop.REQUEST_CROP, crop.getResultCode(), crop.getResultIntent());
        assertEquals(new File(game.getExternalFilesDir(null), "7_5.jpg").getPath(), awaitHeadImage());

        // Without a camera, picker 1 falls back to a gallery pick with CHOOSE_PICTURE.
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        picker.showPicturePicker1(7, 6);
        assertEquals(Intent.ACTION_PICK, nextStarted(PhotoPicker.CHOOSE_PICTURE).getAction());
    }

    @Test
    public void galleryWaitsForReadMediaImages() {
        // Only READ_MEDIA_IMAGES is requested, with PERMISSION_REQUEST_READ_EXTERNAL_STORAGE as
        // the request code.
        picker.showPicturePickerWithPermissionRequest(7, 8);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(PhotoPicker.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        // The permission request shows up as a started activity carrying that code; it is consumed
        // here, and no gallery pick may follow it yet.
        nextStarted(PhotoPicker.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The denial toast is posted through the main looper, so the looper is drained before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to pick picture due to permission denied.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // Once permission is granted, the gallery pick starts.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, nextStarted(PhotoPicker.CHOOSE_PICTURE).getAction());
    }
}
