/*
 * Drives selection of a profile image through one shared instance. The show methods store the uid
 * and index in static fields and launch a camera or gallery intent with a request code. The host
 * activity forwards results to onPhotoActivityResult, which either sends the image through a
 * square UCrop crop or saves it directly. A saved image is written as "<uid>_<index>.jpg" under
 * the external files directory, and its absolute path is passed to Native.nativeSendHeadImgUrl on
 * the GL thread. showPicturePickerWithPermissionRequest asks for image read permission first, and
 * onRequestPermissionsResult resumes the gallery pick once it is granted.
 */
package com.selranex.zombie.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoPicker {

    static private final String TAG = PhotoPicker.class.getName();

    static private PhotoPicker instance = null;

    /* 请求识别码 */
    public final static int HANDLER_SHOW_TOAST = 71001;
    public static final int HANDLER_SHOW_DIALOG = 1;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    public static final int HADNLER_GET_APKCODE = 66666;
    public final static int HADNLER_GET_SUBSCRIBERID = 77777;
    public final static int HADNLER_RESET_FRONTIMAGE = 99999;

    /**
     * Static, so the values from the latest show call stay in place across the activity round trip
     * and name the saved file.
     */
    private static int gameUid = -1;
    private static int index = -1;

    /* 拍照的请求标志 */
    static public final int TAKE_PICTURE = 72000;

    static public final int CHOOSE_PICTURE = 72001;

    static public final int CHOOSE_PICTURE2 = 72004;

    /* 裁剪的请求标志 */
    static public final int CLIP_TAKEN_PICTURE = 72002;
    static public final int CLIP_CHOOSED_PICTURE = 720003;

    private String croppedImagePath = null;

    static public final String IMAGE_UNSPECIFIED = "image/*";

    public final static int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 60000;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    public boolean checkSDCardAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Any result other than OK ends the flow, and a crop failure shows UCrop's error message as a
     * toast. Gallery picks under CHOOSE_PICTURE and camera shots go to the cropper; picks under
     * CHOOSE_PICTURE2 are saved uncropped; crop results come back as UCrop.REQUEST_CROP and are
     * saved.
     */
    public void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onPhotoActivityResult", "resultCode:" + resultCode + ",requestCode:" + requestCode);
        if (resultCode != Activity.RESULT_OK) {

            if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                GameContext.getGameActivity().showToast(cropError.getLocalizedMessage());
            }

            return;
        }

        Uri resultUri = null;
        switch (requestCode) {
            case CHOOSE_PICTURE:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                Log.d("onPhotoActivityResult", "Uri: " + uri);
                if (uri != null) {
                    startPhotoZoom(uri, CLIP_CHOOSED_PICTURE);
                }
                break;
            case CHOOSE_PICTURE2:
                if (data == null) {
                    return;
                }
                resultUri = data.getData();
                if (resultUri == null) {
                    return;
                }
                saveImgByUri(resultUri);
                break;
            case TAKE_PICTURE:
                // The camera wrote to this same path, given as EXTRA_OUTPUT in showPicturePicker1,
                // so the result intent is not read here.
                String takePicPath = GameContext.getGameActivity().getExternalFilesDir(null)
                        + File.separator + "image.jpg";
                Uri sourceUri = Uri.fromFile(new File(takePicPath));
                startPhotoZoom(sourceUri, CLIP_TAKEN_PICTURE);

                break;
            // startPhotoZoom launches UCrop, which reports back under this request code for both
            // camera and gallery crops.
            case UCrop.REQUEST_CROP:
                resultUri = UCrop.getOutput(data);
                saveImgByUri(resultUri);
                break;
            case CLIP_TAKEN_PICTURE:
                if (data == null) {
                    return;
                }
                saveImg(data);
                break;
            // Uses the returned URI when there is one, and otherwise falls back to the bitmap or
            // file handling in saveImg.
            case CLIP_CHOOSED_PICTURE:
                resultUri = data.getData();
                if (resultUri == null) {
                    saveImg(data);
                    return;
                }
                saveImgByUri(resultUri);
                break;

            default:
                break;
        }
    }

    /**
     * Only the image-read permission request is handled. On a grant it resumes the gallery pick
     * with the uid and index stored before the request.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty results array, as for a cancelled request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPicturePicker2(gameUid, index);
            } else {
                GameContext.getGameActivity().showToast("Failed to pick picture due to permission denied.");
            }
        }
    }

    /**
     * With extras present, the "data" bitmap is saved as "<uid>_<index>.jpg" in the external files
     * directory. Without extras it falls back to croppedImagePath. Either way, the path of an
     * existing file is sent to native.
     */
    public void saveImg(Intent data) {
        Bundle extras = data.getExtras();
        File file = null;
        Log.d(TAG, "进入裁剪完图片之后保存图片");

        if (extras != null) {
            Bitmap photo = data.getParcelableExtra("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);

            String filePath = savePhotoToSDCard(photo, GameContext.getGameActivity().getExternalFilesDir(null) + File.separator, gameUid + "_" + index);

            file = new File(filePath);
        } else {

            file = new File(croppedImagePath);
            if (!file.exists()) {
                return;
            }
        }

        if (file.exists()) {
            final String absolutePath = file.getAbsolutePath();
            // The native call is posted to the game's GL thread instead of running on the calling
            // thread.
            GameContext.getGameActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.nativeSendHeadImgUrl(absolutePath);
                    }
                 });
        }
    }

    /**
     * Decodes the full image behind the URI through MediaStore, saves it as "<uid>_<index>.jpg",
     * and reports the path. Any failure, such as a decode error, is logged and nothing is sent.
     */
    public void saveImgByUri(Uri uri) {
        File file = null;
        try {
            Bitmap photo = MediaStore.Images.Media.getBitmap(GameContext.getGameActivity().getContentResolver(), uri);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 0, baos);

            // This path has no trailing separator; savePhotoToSDCard builds the file with
            // File(path, name), so both forms give the same location.
            String filePath = savePhotoToSDCard(photo, GameContext.getGameActivity().getExternalFilesDir(null).getAbsolutePath(),
                    gameUid + "_" + index);
            file = new File(filePath);
            Log.d("saveImg", "saveImg Width:" + photo.getWidth() + "Height:" + photo.getHeight());

            if (file.exists()) {
                final String absolutePath = file.getAbsolutePath();
                GameContext.getGameActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.nativeSendHeadImgUrl(absolutePath);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "saveImgByUri failed", e);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to path/photoName.jpg, creating directories as
     * needed. Returns "" when external storage isn't mounted; new File("") does not exist, so
     * callers then skip the native call. Otherwise it returns the absolute path even if the write
     * failed, and callers check exists().
     */
    public String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        String savedPicUrl = "";
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File photoFile = new File(path, photoName + ".jpg");
            savedPicUrl = photoFile.getAbsolutePath();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                // Deleting the partial file on failure makes the callers' exists() check fail, so
                // no path is sent.
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Throwable t) {

                }
            }
        }
        return savedPicUrl;
    }

    /**
     * On a device with a camera, the camera writes to "image.jpg" in the external files directory
     * and the result arrives as TAKE_PICTURE. Without a camera it falls back to the gallery
     * picker.
     */
    public void showPicturePicker1(int uid, int index) {
        if (GameContext.getGameActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.d(TAG, "添加相机权限之后，如果支持相机功能");
            gameUid = uid;
            this.index = index;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GameContext.getGameActivity().getExternalFilesDir(null) + File.separator, "image.jpg")));
            GameContext.getGameActivity().startActivityForResult(intent, TAKE_PICTURE);
        } else {
            showPicturePicker2(uid, index);
        }
    }

    /**
     * Gallery pick whose result, under CHOOSE_PICTURE, is sent to the cropper.
     */
    public void showPicturePicker2(int uid, int index) {
        gameUid = uid;
        this.index = index;
        Log.v("showPicturePicker2", "SDK_INT0:" + Build.VERSION.SDK_INT);

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(IMAGE_UNSPECIFIED);
        GameContext.getGameActivity().startActivityForResult(intent, CHOOSE_PICTURE);
    }

    /**
     * Same gallery pick, but under CHOOSE_PICTURE2, so the image is saved without cropping.
     */
    public void showPicturePicker3(int uid, int index) {
        gameUid = uid;
        this.index = index;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(IMAGE_UNSPECIFIED);
        GameContext.getGameActivity().startActivityForResult(intent, CHOOSE_PICTURE2);
    }

    /**
     * On API 33 and above it checks READ_MEDIA_IMAGES, and below that READ_EXTERNAL_STORAGE. When
     * the permission is missing it requests it and returns; the stored uid and index let
     * onRequestPermissionsResult continue later.
     */
    public void showPicturePickerWithPermissionRequest(int uid, int index) {
        gameUid = uid;
        this.index = index;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (GameContext.getGameActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                GameContext.getGameActivity().requestPermissions(new String[] { Manifest.permission.READ_MEDIA_IMAGES },
                        PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                return;
            }
        } else {
            if (GameContext.getGameActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                GameContext.getGameActivity().requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                return;
            }
        }

        showPicturePicker2(gameUid, this.index);
    }

    /**
     * Starts a square UCrop crop capped at 90x90 into "cropped_image" in the cache directory,
     * overwriting any earlier crop. The result arrives under UCrop.REQUEST_CROP whatever flag is
     * passed.
     */
    public void startPhotoZoom(Uri uri, int flag) {
        Uri outputUri = Uri.fromFile(new File(GameContext.getGameActivity().getCacheDir(), "cropped_image"));
        UCrop.of(uri, outputUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(90, 90)
                .start(GameContext.getGameActivity());
    }
}
