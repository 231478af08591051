/*
 * Stand-in for com.lzy.imagepicker.loader.ImageLoader of the ImagePicker library, which no package
 * registry serves (and whose published interface takes a String path). This one matches the app's
 * GlideImageLoader exactly: a Uri path.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, Uri path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
