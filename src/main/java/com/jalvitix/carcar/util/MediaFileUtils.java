/*
 * Creates uniquely named File and Uri targets for captured images, videos and cache data in the
 * app's external storage, throwing when storage is not mounted.
 */
package com.jalvitix.carcar.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class MediaFileUtils {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Wraps the chosen file as a file Uri; exceptions from getOutputMediaFile propagate unchanged.
     */
    public static Uri getOutputMediaFileUri(int type, Context context) throws Exception{
        return Uri.fromFile(getOutputMediaFile(type, context));
    }

    public static Uri getCacheUri(Context context) throws Exception{
        return Uri.fromFile(getCacheFile(context));
    }

    public static File getCacheFile(Context context) throws Exception{
        if (FileUtil.hasSdcard())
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

    /**
     * type must be MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO, which choose the pictures or movies
     * directory; any other value throws. Each call gets a new random UUID name, and no file is
     * created.
     */
    public static File getOutputMediaFile(int type, Context context) throws Exception{
        if (FileUtil.hasSdcard())
        {
            File mediaFile = null;
            if (type == MEDIA_TYPE_IMAGE)
            {
                mediaFile = FileUtil.openFile(Environment.DIRECTORY_PICTURES, UUID.randomUUID().toString(), context);
            }
            else if (type == MEDIA_TYPE_VIDEO)
            {
                mediaFile = FileUtil.openFile(Environment.DIRECTORY_MOVIES, UUID.randomUUID().toString(), context);
            }
            else
            {
                throw new Exception("type incorrect!");
            }

            return mediaFile;
        }
        else
        {
            throw new Exception("no sd card");
        }
    }

}
