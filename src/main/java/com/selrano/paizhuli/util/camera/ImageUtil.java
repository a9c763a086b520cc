/*
 * Temporary image cleanup: delImage removes a file by path, and whether the delete succeeded is
 * not returned.
 */
package com.selrano.paizhuli.util.camera;

import java.io.File;

/**
 * 临时图片文件的处理。
 */
public class ImageUtil {

    /** 删除 path 处的图片文件（path 为空时什么也不做）。 */
    public static void delImage(String path) {
        if (path != null && path.length() > 0) {
            new File(path).delete();
        }
    }
}
