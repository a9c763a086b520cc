/*
 * Image helpers: getPicasso returns the Picasso instance for a context, and getImageUrl builds an
 * image address from a stored name.
 */
package com.selrano.paizhuli.util.picasso;

import android.content.Context;

import com.selrano.paizhuli.global.MyConstant;
import com.squareup.picasso.Picasso;

/**
 * 图片加载：服务器图片名转地址，取 Picasso 实例。
 */
public class PicassoUtil {

    public static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }

    /**
     * 图片名前加 MyConstant.IMAGE_URL；完整的 http 地址原样返回。
     */
    public static String getImageUrl(String name) {
        if (name != null && (name.startsWith("http://") || name.startsWith("https://"))) {
            return name;
        }
        // A null name reaches this point too and yields IMAGE_URL followed by "null".
        return MyConstant.IMAGE_URL + name;
    }
}
