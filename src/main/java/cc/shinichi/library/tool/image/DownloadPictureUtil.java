/*
 * Downloads an image URL on its own background thread and decodes it to a Bitmap. It then passes
 * the Bitmap to DownLoadPicUtil for saving and posts one result to the caller's listener on the
 * activity's UI thread. The single-element array saved carries the outcome from the worker and the
 * save callbacks to that UI runnable. It stays false unless the save listener reports success.
 */
package cc.shinichi.library.tool.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.network.goodlookingpic.listener.OnSaveListener;
import com.network.goodlookingpic.utils.DownLoadPicUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载一张网络图片并保存到系统相册，结果在主线程回调一次 onSuccess 或 onFail。
 * 保存沿用 DownLoadPicUtil：Android 10 及以上写入 MediaStore，以下写入公共 Pictures 目录。
 */
public class DownloadPictureUtil {
    /**
     * Single shared instance; the private constructor keeps callers on INSTANCE, and the object
     * holds no state between calls.
     */
    public static final DownloadPictureUtil INSTANCE = new DownloadPictureUtil();

    private DownloadPictureUtil() {

    }

    /**
     * Returns at once; each call starts its own thread and builds its own OkHttpClient with
     * 30-second connect and read timeouts.
     */
    public void downloadPicture(final Activity context, final String url, final OnSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An array so the anonymous save listener and the UI runnable can both write and
                // read it; the UI runnable reads it after the save call has returned.
                final boolean[] saved = {false};
                try {
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                    Request request = new Request.Builder().url(url).get().build();
                    byte[] bytes;
                    try (Response response = client.newCall(request).execute()) {
                        // A non-2xx status is turned into an IOException so it joins the catch
                        // below and ends in onFail, e.g. a 404 logs "HTTP 404".
                        if (!response.isSuccessful()) {
                            throw new java.io.IOException("HTTP " + response.code());
                        }
                        bytes = response.body().bytes();
                    }
                    // decodeByteArray returns null for bytes it cannot decode; then no save is
                    // attempted and saved stays false.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        DownLoadPicUtil.onDownLoadListener saveListener = new DownLoadPicUtil.onDownLoadListener() {
                            @Override
                            public void onSuccess() {
                                saved[0] = true;
                            }

                            @Override
                            public void onFail() {
                                saved[0] = false;
                            }
                        };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            DownLoadPicUtil.saveImageToGallery2(context, bitmap, saveListener);
                        } else {
                            // 单张保存：point 0 / listSize 1，保存完回调一次；压缩到不大于原图字节数
                            DownLoadPicUtil.saveFile(context, bitmap, bytes.length, 0, 1, saveListener);
                        }
                    }
                } catch (Exception e) {
                    Log.e("DownloadPictureUtil", "保存失败：" + e);
                    saved[0] = false;
                }
                // Reached on every path, including caught exceptions, so the listener gets exactly
                // one of onSuccess or onFail.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved[0]) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
