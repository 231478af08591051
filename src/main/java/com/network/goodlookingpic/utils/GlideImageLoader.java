/*
 * Plugs Glide into the image picker library's ImageLoader interface, so picker images load through
 * Glide.
 */
package com.network.goodlookingpic.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;
import com.network.goodlookingpic.R;

public class GlideImageLoader implements ImageLoader {
    /**
     * width and height are not passed to Glide, which sizes the request from the ImageView; ALL
     * keeps both the source and the resized image in the disk cache.
     */
    @Override
    public void displayImage(Activity activity, Uri path, ImageView imageView, int width, int height) {
        //这里是是用的Glide，也可以使用其他的图片加载
        Glide.with(activity)                             //配置上下文
                .load(path)                  //设置图片路径
                .error(R.drawable.ic_default_image)           //设置错误图片
                .placeholder(R.drawable.ic_default_image)     //设置占位图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        //这里是清空缓存的方法,根据需要自己实现
    }



}
