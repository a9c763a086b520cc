/*
 * Resolves a Uri to a local file path. A file Uri gives its path directly. Any other Uri first has
 * its MediaStore DATA column queried. If that fails or gives nothing, the content is copied into a
 * new cache file and that file's path is returned, or null if the copy fails.
 */
package com.selrano.paizhuli.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 Uri（file:// 或 content://）转成本地文件路径。
 */
public class ContentUriUtil {

    /**
     * file:// 直接取路径；content:// 先查媒体库的 _data 列，查不到则把内容复制到缓存目录再返回该文件路径。
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            // Any query failure, such as a provider without that column, falls through to the copy
            // below.
            path = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        if (path != null) {
            return path;
        }
        // Each fallback creates a new file named uri_ followed by the current time in
        // milliseconds.
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // If openInputStream gives null, read throws; that is caught and returns null like any
            // other copy failure.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
