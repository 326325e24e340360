/*
 * Subclasses call selectPhoto; the dialog's first item opens the gallery and the second opens the
 * camera, each started for a result with its own request code. onActivityResult tells the two
 * apart by that code. A gallery Uri is decoded at reduced size by decodeUri, and a camera result
 * is taken as the bitmap in the extras. Any non-null bitmap goes to didSelectPic; cancelled or
 * empty results and failures produce no call at all.
 */
package com.jalvitix.carcar.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * A screen that lets the user pick a photo: selectPhoto() offers the gallery or the camera, and
 * the chosen picture arrives in didSelectPic.
 */
public abstract class BasePhotoPickActivity extends CommonActivity {

    private static final int PICK_PHOTO_REQUEST_CODE = 101;
    private static final int TAKE_PHOTO_REQUEST_CODE = 102;
    /** Gallery pictures are scaled down until both sides are below this many pixels. */
    private static final int MAX_SIDE = 1024;

    /**
     * Called with the picked or taken picture.
     */
    protected abstract void didSelectPic(Bitmap bitmap);

    public void selectPhoto() {
        // The order matters: onClick treats index 0 as the gallery and any other index as the
        // camera.
        String[] items = { "从相册选择", "拍照" };
        new AlertDialog.Builder(this).setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startPick(intent, PICK_PHOTO_REQUEST_CODE);
                        } else {
                            // Without EXTRA_OUTPUT the camera returns the picture in the "data" extra.
                            startPick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST_CODE);
                        }
                    }
                }).show();
    }

    /**
     * Swallows the failure, for example when no app handles the intent, so the chosen option
     * simply has no effect.
     */
    private void startPick(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data end here, so didSelectPic is never called
        // with nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == PICK_PHOTO_REQUEST_CODE && data.getData() != null) {
            bitmap = decodeUri(data.getData());
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        if (bitmap != null) {
            didSelectPic(bitmap);
        }
    }

    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels, so the sample size
            // can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until both scaled sides are at most MAX_SIDE. For example,
            // 4000x3000 passes through samples 1 and 2 and stops at 4, giving 1000x750.
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            // A fresh Options resets inJustDecodeBounds. The stream is reopened because the first
            // one was consumed and closed.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
