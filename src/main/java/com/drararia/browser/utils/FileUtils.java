/*
 * Names a new jpg File with a timestamp for a photo, without creating it. It goes in external
 * picture storage or, when that is unavailable, in the cache directory.
 */
package com.drararia.browser.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * @return 一个新的图片文件（拍照保存用），放在应用的图片目录下
     */
    public static File getImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
            dir = context.getCacheDir();
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
