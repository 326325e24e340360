/*
 * Reads and writes images, audio and cache files in the app's external storage directories. All
 * paths come from openFile or getCacheFile. Both throw when external storage is not mounted and
 * return a File without creating it, and writers then create the file by opening a stream. An
 * image save produces two JPEGs, the full image and a copy named with the suffix _thumbnail. The
 * readers catch every exception and return null instead.
 */
package com.jalvitix.carcar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileUtil {

    /**
     * Both outputs keep the source aspect ratio using integer arithmetic: a 1200x900 image becomes
     * 600x450, and its thumbnail 200x150. A zero-width image makes the height division throw.
     */
    public static void saveImageWithName(String iname, Bitmap image, Context context) throws Exception
    {
        File mediaStorageDir = FileUtil.openFile(Environment.DIRECTORY_PICTURES, iname, context);

        Bitmap lBitmap = Bitmap.createScaledBitmap(image,600, image.getHeight() * 600 / image.getWidth(), true);
        saveAndCompress(lBitmap, mediaStorageDir);

        // The thumbnail is scaled from the 600-wide copy, but its height is still computed from
        // the original dimensions.
        Bitmap cBitmap = Bitmap.createScaledBitmap(lBitmap, 200, image.getHeight() * 200 / image.getWidth(), true);
        File thumbnail = FileUtil.openFile(Environment.DIRECTORY_PICTURES, iname + "_thumbnail", context);
        saveAndCompress(cBitmap, thumbnail);
    }


    /**
     * Encodes the whole bitmap to JPEG at quality 100 in memory first, then writes the bytes in
     * one call. Any existing file is overwritten, and the finally block closes the stream even
     * when the write fails.
     */
    private static void saveAndCompress(Bitmap bitmap, File file) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        FileOutputStream fos;
        fos = new FileOutputStream(file);
        try {
            fos.write(baos.toByteArray());
            fos.flush();
        }
        finally {
            fos.close();
        }
    }

    /**
     * Returns null when storage is unmounted, the file is missing or unreadable, or decodeStream
     * cannot decode the data.
     */
    public static Bitmap readImageWithName(String iname, Context context)
    {
        Bitmap bitmap = null;
        try{
            File mediaStorageDir = FileUtil.openFile(Environment.DIRECTORY_PICTURES, iname, context);
            FileInputStream inputStream = new FileInputStream(mediaStorageDir);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the raw bytes of a picture saved under iname, or null on any failure, including a
     * missing file.
     */
    public static byte[] readImageByteWithName(String iname, Context context)
    {
        byte[] bytes = null;
        try
        {
            bytes = FileUtil.getFileBytes(FileUtil.openImageFile(iname, context));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bytes;
    }


    /**
     * Reads a file from the music directory as bytes, giving null on any failure rather than
     * throwing.
     */
    public static byte[] readAudioByteWithName(String iname, Context context)
    {
        byte[] bytes = null;
        try
        {
            bytes = FileUtil.getFileBytes(FileUtil.openAudioWithName(iname, context));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bytes;
    }


    /**
     * Overwrites any existing file of the same name; storage and write failures propagate to the
     * caller.
     */
    public static void saveAudioByteWithName(String aname, byte[] adata, Context context) throws Exception
    {
        File mediaStorageDir = FileUtil.openFile(Environment.DIRECTORY_MUSIC, aname, context);
        FileOutputStream outStream = new FileOutputStream(mediaStorageDir);
        try{
            outStream.write(adata);
        }
        finally
        {
            outStream.close();
        }
    }

    public static File openAudioWithName(String aname, Context context) throws Exception
    {
        return FileUtil.openFile(Environment.DIRECTORY_MUSIC, aname, context);
    }

    //判断是否有sd卡
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as present; read-only mounts and every other state return
        // false.
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            return  true;
        }
        return false;
    }

    public static File openFile(String type, String filename, Context context) throws Exception
    {
        if (!hasSdcard())
        {
            throw new Exception("No sd card!");
        }

        // No file or directory is created here; the caller's stream creates the file when it opens
        // it.
        File file = new File(context.getExternalFilesDir(type),
                filename);

        return file;
    }

    public static byte[] getFileBytes(File file) throws IOException {

        int bytes;
        byte[] buffer;

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // determine the length of the file
            bytes = (int) file.length();
            // create an array of appropriate size
            buffer = new byte[bytes];
            // A single read must fill the whole buffer, and a short read throws rather than
            // returning partial data. An empty file reads 0 bytes into a 0-length buffer and
            // returns an empty array.
            int readBytes = bis.read(buffer);
            // if the file contains less bytes than its size.
            if (readBytes != buffer.length) throw new IOException("Entire file not read");
        }
        finally {
            if (bis != null)
                bis.close(); // close the file
        }
        // return output byte array
        return buffer;
    }

    public static File openImageFile(String iname, Context context) throws Exception
    {
        return FileUtil.openFile(Environment.DIRECTORY_PICTURES, iname, context);
    }


    public static Uri getCacheUri(Context context) throws Exception
    {
        return Uri.fromFile(getCacheFile(context));
    }

    /**
     * Each call gets a distinct random UUID name in the external cache directory, and the file
     * itself is not created.
     */
    public static File getCacheFile(Context context) throws Exception
    {
        if (hasSdcard())
        {
            //得到缓存目录
            File file = new File(context.getExternalCacheDir(),
                    UUID.randomUUID().toString());

            return file;
        }
        else
        {
            throw new Exception("no sd card");
        }
    }
}
