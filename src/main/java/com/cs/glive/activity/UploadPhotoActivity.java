/*
 * Lets the user pick an image from the gallery or the camera, crops it to a square, and hands the
 * bitmap to a subclass. showPickDialog offers the two sources, and onStartTracking launches the
 * matching intent. onActivityResult sends the returned image through startCrop to the crop screen,
 * and handleCropResult decodes the crop output and calls onImageSelected. createTempUri builds the
 * file locations under a temp avatar folder and asks for storage permission when it is missing.
 * Upload results arrive through the S3Uploader callbacks and go on to onAvatarUploaded or are
 * reported with a toast.
 */
package com.cs.glive.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.ImManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.reporting.S3Uploader;
import com.cs.glive.view.dialog.CustomDialog;

import java.io.File;

public abstract class UploadPhotoActivity extends BaseAppCompatActivity implements S3Uploader.UploadCallback {

    // request code used by the crop library
    private static final int REQUEST_CROP = 69;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from each other and from REQUEST_CROP.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    private static final int REQUEST_IMAGE_GET = 200;
    private static final int MSG_CROP_COVER = 300;

    /**
     * photoUri is the camera output file set by onStartTracking; cropUri is the crop destination
     * set by startCrop and read back in the MSG_CROP_COVER branch.
     */
    protected Uri photoUri;
    protected Uri cropUri;

    /**
     * pickSource records where the last image came from, 1 for camera and 0 for gallery, and stays
     * -1 until a source has led to a crop; savedPickSource keeps the value as of the last
     * successful crop.
     */
    protected int pickSource = -1;
    protected int savedPickSource;
    /**
     * Set when the camera intent is launched and exposed through isTakingPhoto.
     */
    protected boolean takingPhoto = false;//是否在拍照

    /**
     * Kept so that createTempUri can check and request permissions against this activity.
     */
    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    protected String[] getPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        return permissions;
    }

    @Override
    protected boolean shouldShowPermissionDialog() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, so backing out of a
        // picker leaves photoUri and cropUri as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CROP:
                    handleCropResult(data);
                    // The source is assigned right after startCrop is called, so it is already set
                    // when the crop result comes back here.
                    if (pickSource != -1) {
                        savedPickSource = pickSource;
                    }
                    break;
                case REQUEST_CAPTURE_IMAGE:
                    // The camera wrote the photo into photoUri, which was given as EXTRA_OUTPUT,
                    // so the result intent's data is not read.
                    startCrop(photoUri);
                    pickSource = 1;// 拍照
                    break;
                case REQUEST_IMAGE_GET:
                    // The gallery returns a content Uri, which is resolved to a file path and
                    // wrapped as a file Uri for the cropper; if no path resolves, the pick is
                    // dropped with no message and pickSource is unchanged.
                    String fileUrl = CommonUtils.getFilePath(this, data.getData());
                    if (fileUrl != null) {
                        Uri uri = Uri.fromFile(new File(fileUrl));
                        startCrop(uri);
                        pickSource = 0;// 相册
                    }
                    break;
                case MSG_CROP_COVER:
                    // Decodes the crop destination file directly, instead of reading an output Uri
                    // from the result intent.
                    Bitmap bitmap = BitmapUtils.decodeFile(cropUri.getPath());
                    if (bitmap != null) {
                        onImageSelected(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Subclasses receive the final cropped bitmap here, and the key and url of a finished upload
     * through onAvatarUploaded.
     */
    abstract void onImageSelected(Bitmap bitmap);
    abstract void onAvatarUploaded(String key, String url);

    public void showPickDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        onStartTracking(REQUEST_IMAGE_GET);
                        break;
                    case 1:
                        // The camera output goes to a file under external storage, so an unmounted
                        // card stops the flow with a toast.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            onStartTracking(REQUEST_CAPTURE_IMAGE);
                        } else {
                            ToastUtils.showToastRes(R.string.import_export_sdcard_unmounted);
                        }
                        break;
                }
            }
        };
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setSingleChoiceItems(new String[]{getText(R.string.option_choose_photo).toString(),
                getText(R.string.option_take_photo).toString()}, -1, false);
        dialog.setNegativeListener(listener);
        dialog.hideButtons();
    }

    private void handleCropResult(Intent result) {
        // Reads the output Uri that UCrop stored in the result intent; a null Uri means the crop
        // produced nothing.
        Uri uri = com.kevin.crop.UCrop.getOutput(result);
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                // A decode failure leaves bitmap null, so onImageSelected is skipped and only the
                // stack trace is printed.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ErrorHandler.showToast(R.string.crop_picture_fail);
        }
        if (bitmap != null) {
            onImageSelected(bitmap);
        }
    }

    /**
     * Prepares photoUri and launches the picker for the given request code; for the camera, the
     * Uri is passed as EXTRA_OUTPUT so the full-size image lands in that file.
     */
    private void onStartTracking(int Type) {
        switch (Type) {
            case REQUEST_CAPTURE_IMAGE:// 拍照
                takingPhoto = true;
                String tempName = "";
                // createTempUri requests storage permission and returns null when that permission
                // has not been granted.
                photoUri = createTempUri(tempName);
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(photoIntent, REQUEST_CAPTURE_IMAGE);
                break;
            case REQUEST_IMAGE_GET:// 从相册选择照片
                String tempName2 = "_select";
                // The gallery branch also resets photoUri, though the picked image is later taken
                // from the result intent's data.
                photoUri = createTempUri(tempName2);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_GET);
                break;
        }
    }


    /**
     * Builds a file Uri named after the logged-in user value plus the suffix; for example, the
     * suffix "_crop" gives that value followed by "_crop.jpg" inside BASE_PATH plus
     * "temp/avatar/". The folder is created if it is absent, and any old file with that name is
     * deleted. Without write permission, it requests it with code 2 and returns null.
     */
    private Uri createTempUri(String tempName) {
        String userPicPresent = ImManager.getLoginUser2() + tempName + ".jpg";
        String path = AppConstants.PathConstants.BASE_PATH + "temp/avatar/";
        File userPicDir = new File(path);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return null;
        }
        File userPic = new File(userPicDir,
                userPicPresent);
        try {
            if (!userPicDir.exists()) {
                userPicDir.mkdirs();
            }
            if (userPic.exists()) {
                userPic.delete();
            }
        } catch (Exception e) {
            // A failure here only shows a toast; the Uri is still returned.
            e.printStackTrace();
            ErrorHandler.showToast(R.string.get_conver_fail);
        }
        return Uri.fromFile(userPic);
    }

    /**
     * Crops to a 1:1 square no larger than 720 by 720 pixels, writes to cropUri and shows
     * CropImageActivity; the result returns to onActivityResult as REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        String tempName = "_crop";
        cropUri = createTempUri(tempName);
        // cropUri is null only when storage permission was missing, so the crop is abandoned.
        if (cropUri == null) {
            ErrorHandler.showToast(R.string.crop_picture_fail);
            return;
        }
        com.kevin.crop.UCrop.of(uri, cropUri).withAspectRatio(1.0F, 1.0F).withMaxResultSize(720, 720).withTargetActivity(CropImageActivity.class).start(this);
    }

    public boolean isTakingPhoto() {
        return takingPhoto;
    }

    @Override
    public void onSuccess2(String key, String url) {
        onAvatarUploaded(key, url);
    }

    @Override
    public void onFailure(int error) {
        ToastUtils.showToastRes(R.string.toast_amazon_upload_fail_retry);
    }
}
