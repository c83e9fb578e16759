/*
 * Opens the system package installer for an apk, given either a file path or a Uri.
 */
package com.drararia.custom_library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装 apk。Android 7.0 起文件经 FileProvider（授权 包名.fileprovider）交给安装程序。
 */
public class ApkUtils {

    public static void startInstall(Context context, String apkPath) {
        File file = new File(apkPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        install(context, uri);
    }

    public static void startInstall(Context context, Uri uri) {
        // file Uris are sent through the path overload, so on newer systems they also become
        // content Uris.
        if ("file".equals(uri.getScheme())) {
            startInstall(context, uri.getPath());
        } else {
            install(context, uri);
        }
    }

    private static void install(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
