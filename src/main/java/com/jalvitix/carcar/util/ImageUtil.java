/*
 * Bitmap helpers: one draws a rounded-corner copy by masking, the other encodes a bitmap as JPEG
 * and returns the bytes as a stream.
 */
package com.jalvitix.carcar.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtil {

    /**
     * A copy of the bitmap with its corners rounded by radius pixels.
     */
    public static Bitmap getRoundRectBitmap(Bitmap bitmap, int radius) {
        // The output needs an alpha channel so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The mask is drawn first; with SRC_IN, the bitmap drawn next keeps only the pixels where
        // this rounded shape is opaque.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The bitmap as JPEG bytes, for uploading.
     */
    public static InputStream getInputStreamFromBitMap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90. The whole image is held in memory twice, in the buffer and in the copied
        // array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
