/*
 * Builds Universal Image Loader display options that cache in memory and on disk, skip scaling,
 * apply EXIF orientation and decode to ARGB_8888.
 */
package com.drararia.reader.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptions {

    public static DisplayImageOptions getDisOptions(int onFail, int onLoading) {
        DisplayImageOptions.Builder builer = new DisplayImageOptions.Builder();
        // A resource id of 0 means that placeholder is left unset on the builder.
        if (onFail != 0)
            builer.showImageOnFail(onFail);
        if (onLoading != 0)
            builer.showImageOnLoading(onLoading);
        builer.cacheInMemory(true).cacheOnDisk(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888);
        return builer.build();
    }
}
