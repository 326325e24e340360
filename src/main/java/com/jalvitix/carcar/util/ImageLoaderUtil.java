package com.jalvitix.carcar.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for ImageLoader.displayImage.
 */
public class ImageLoaderUtil {

    /** Cached in memory and on disk. */
    public static final DisplayImageOptions ImageOptionsCacheDisk = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    /** Cached like ImageOptionsCacheDisk, shown with corners rounded by 20 px. */
    public static final DisplayImageOptions ImageOptionsCorner20 = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(20)).build();
}
