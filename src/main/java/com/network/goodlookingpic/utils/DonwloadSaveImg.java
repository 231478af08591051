/*
 * Downloads an image from a URL on a worker thread and decodes it to a Bitmap. It writes the
 * Bitmap back out as a JPEG, lowering the quality one step at a time while the file is larger than
 * the download's Content-Length. Below Android 11 the file goes to the public Pictures folder and
 * a media-scan broadcast announces it. From Android 11 it goes to the app's external files folder
 * and a copy is inserted through MediaStore. donwloadImg stores the request in static fields that
 * the Runnable, the save methods and the Handler all read, then opens a progress dialog. The
 * Handler dismisses that dialog and toasts mSaveMessage, and it is messaged on any failure or
 * after the last picture of a list is saved.
 */
package com.network.goodlookingpic.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.UUID;

public class DonwloadSaveImg {
    /**
     * Byte limit for the saved JPEG, written by the worker thread and read by saveFile and
     * saveFile2.
     */
    private static long size;
    private static final String TAG = "PictureActivity";

    /**
     * 要保存的图片地址
     */
    private static String filePath;
    /**
     * Index of this picture in a batch of listSize. Only the save where position equals listSize -
     * 1 posts the success message: of positions 0, 1 and 2 in a batch of 3, only 2 posts.
     */
    private static int position;
    private static int listSize;

    /**
     * 要保存的bitmap
     */
    private static Bitmap mBitmap;
    /**
     * 进度条
     */
    private static ProgressDialog mSaveDialog = null;
    /**
     * 保存结果的提示消息
     */
    private static String mSaveMessage = "";

    /**
     * Context of the latest request, used for the toast, the media-scan broadcast, the app files
     * folder and the ContentResolver.
     */
    private static Context context = null;

    /**
     * 保存图片的方法,开始
     *
     * @param context
     * @param filePath
     */
    public static void donwloadImg(final Context context, String filePath, int position, int listSize) {
        DonwloadSaveImg.context = context;
        DonwloadSaveImg.filePath = filePath;
        DonwloadSaveImg.position = position;
        DonwloadSaveImg.listSize = listSize;
        // Indeterminate and not cancelable by the user, so messageHandler is the only thing that
        // dismisses it.
        mSaveDialog =
                ProgressDialog.show(context, "保存图片",
                        "图片正在保存中，请稍等...", true);
        // Returns at once. Each call starts a new thread for the download and save, and the result
        // arrives through messageHandler.
        new Thread(saveFileRunnable).start();
    }


    /**
     * 获取bitmap
     */
    private static Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With an empty path nothing is downloaded, and the save uses whatever mBitmap
                // holds from an earlier call, which is null on the first.
                if (!TextUtils.isEmpty(filePath)) {
                    // 根据url拿到bitmap
                    URL url = new URL(filePath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Content-Length of the response is the byte limit the saved JPEG is
                    // compressed down to. It is -1 when the server sends no length, and then
                    // the JPEG is not shrunk.
                    size = conn.getContentLength();
                    // The image is read over the same connection that gave the length.
                    InputStream is = conn.getInputStream();
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full resolution with no downscaling.
                    opt.inSampleSize = 1;
                    mBitmap = BitmapFactory.decodeStream(is, null, opt);
                    is.close();
                    conn.disconnect();
                    // decodeStream returns null for data it cannot decode. Turning that into an
                    // IOException routes it to the failure toast.
                    if (mBitmap == null) {
                        throw new IOException("not an image: " + filePath);
                    }
                }
                // 返回消息: set before the save, whose last picture sends it to the handler
                mSaveMessage = "图片保存成功！";
                // Android 11 (R) and later take the app-folder plus MediaStore path, and older
                // versions write straight into public Pictures.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // 利用bitmap生成文件
                    saveFile2(mBitmap);
                } else {
                    // 利用bitmap生成文件
                    saveFile(mBitmap);
                }
            } catch (IOException e) {
                // Any failure in the download, decode or save messages the handler at once,
                // whatever the position.
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
                messageHandler.sendMessage(messageHandler.obtainMessage());
            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
                messageHandler.sendMessage(messageHandler.obtainMessage());
            }
        }
    };

    /**
     * Handler() with no Looper binds to the Looper of the thread that runs this class's static
     * initialisation, so the dismiss and toast run there and not on the worker thread that posts.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("sadfasdfsadfwqqq", "dddddddddddddd");
            // mSaveDialog holds the dialog from the latest donwloadImg call.
            mSaveDialog.dismiss();
            Toast.makeText(context, mSaveMessage, Toast.LENGTH_SHORT).show();
        }
    };


    public static void saveFile(Bitmap bm) throws IOException {
        File dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        if (!dirPath.exists()) {
            dirPath.mkdir();
        }
        // A random UUID name keeps saves apart, and the loop below reuses the same name for each
        // re-encode.
        String nameStr = UUID.randomUUID().toString() + ".jpg";
        File myCaptureFile = new File(dirPath, nameStr);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        } catch (Exception e) {
            Log.e("sadfasdfsa", e.toString());
            throw e;
        }

        int dv = 100;
        try {
            // First pass at quality 100. A failure here is only logged, and the size loop still
            // runs.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (Exception e) {
            Log.e("sadfasdfsa", e.toString());
        }
        Log.e("dsfasdfasdf", "100---------" + getAutoFileOrFilesSize(myCaptureFile.getPath()) + "----" + size);
        // 压缩质量逐步降低，直到文件不大于原图大小（或质量降到 0）
        while (size >= 0 && dv > 0 && getAutoFileOrFilesSize(myCaptureFile.getPath()) > size) {
            Log.e("dsfasdfasdf", dv + "---------" + getAutoFileOrFilesSize(myCaptureFile.getPath()) + "----" + size);
            bos.close();
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            myCaptureFile = new File(dirPath, nameStr);
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            dv = dv - 1;
            bm.compress(Bitmap.CompressFormat.JPEG, dv, bos);

        }
        bos.flush();
        bos.close();

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myCaptureFile)));
        // Only the last picture of the batch messages the handler, and earlier saves end here
        // silently.
        if (position == listSize - 1) {
            Log.e("sdafasdfsdaf2", position + "--------" + (listSize - 1));
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    }

    /**
     * Returns a file's byte size, or the sum over a folder tree, and any exception leaves the
     * result at 0. FormetFileSize hands the count back unchanged, so callers compare raw bytes
     * with Content-Length.
     */
    public static Long getAutoFileOrFilesSize(String filePath) {
        //获取文件或者文件夹的大小，传入参数是绝对路径
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize);
    }

    /**
     * Recursive sum over the folder tree. A null from listFiles throws, and the caller's catch
     * turns that into 0.
     */
    private static long getFileSizes(File f) throws Exception {
        //获取文件夹的大小
        long size = 0;
        File[] fileList = f.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFileSizes(fileList[i]);
            } else {
                size = size + getFileSize(fileList[i]);
            }
        }
        return size;
    }


    /**
     * The size comes from FileInputStream.available(), used here as the file's length. A missing
     * file is created empty and reports 0.
     */
    private static long getFileSize(File f) throws Exception {

        //获取单个文件的大小
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }


    /**
     * The unit thresholds 1024, 1048576 and 1073741824 only shape fileSizeString. The method
     * returns fileS as given, with 0 returned early.
     */
    private static Long FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            return 0L;
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS);
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024);
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576);
        } else {
            fileSizeString = df.format((double) fileS / 1073741824);
        }
        return fileS;
    }


    public static void saveFile2(Bitmap bm) throws IOException {
        // This runs on the worker thread: the failure goes back through the handler's toast.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD卡不可用~");
        }
        // App-specific external folder from getExternalFilesDir(null). The picture reaches the
        // gallery only through the MediaStore copy below.
        File dirPath = context.getExternalFilesDir(null).getAbsoluteFile();
        if (!dirPath.exists()) {
            dirPath.mkdir();
        }
        String nameStr = UUID.randomUUID().toString() + ".jpg";
        File myCaptureFile = new File(context.getExternalFilesDir(null).getAbsolutePath(), nameStr);

        FileOutputStream bos = new FileOutputStream(myCaptureFile);
        int dv = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        // 压缩质量逐步降低，直到文件不大于原图大小（或质量降到 0）
        while (size >= 0 && dv > 0 && getAutoFileOrFilesSize(myCaptureFile.getPath()) > size) {
            Log.e("dsfasdfasdf", dv + "---------" + getAutoFileOrFilesSize(myCaptureFile.getPath()) + "----" + size);
            bos.close();
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            myCaptureFile = new File(context.getExternalFilesDir(null).getPath(), nameStr);
            bos = new FileOutputStream(myCaptureFile);
            dv = dv - 1;
            bm.compress(Bitmap.CompressFormat.JPEG, dv, bos);

        }
        bos.flush();
        bos.close();
        // 其次把图片插入到系统图库
        saveImageToGallery2(context, bm, nameStr, dv);
        // Same last-of-batch rule as saveFile.
        if (position == listSize - 1) {
            Log.e("sdafasdfsdaf2", position + "--------" + (listSize - 1));
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    }

    /*
     * 保存图片到相册
     * Android 10 以上适配另一种规则
     */
    public static void saveImageToGallery2(Context context, Bitmap bmp, String saveName, int dv) throws IOException {

        // MediaStore times are in seconds, hence the division by 1000.
        Long dataTake = System.currentTimeMillis();
        context.getResources();

        ContentValues values = new ContentValues();
        // 设置图片存入的位置
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator +"zjz");
        // 设置图片名称
        values.put(MediaStore.Images.Media.DISPLAY_NAME, saveName);
        // 设置图片格式
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, dataTake / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dataTake / 1000);
        // One day ahead, so a row left pending when the write never completes carries an expiry.
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, (dataTake + DateUtils.DAY_IN_MILLIS) / 1000);
        // IS_PENDING 1 hides the row from other apps while its bytes are written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        // The insert creates the row and returns its Uri, which the write, the update and the
        // cleanup all use.
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            // 对于 Android 10 以上，在 MediaStore files insert 内容只是创建一个标记文件
            // 直到当有一个数据源传入 MediaStore file 时，图片才会最终保持在相应路径之下
            // 因此这里首先执行文件 insert，然后再打开这个 OutputStream
            // 最后再执行 update
            try (OutputStream outputStream = resolver.openOutputStream(insertUri)) {
                // compress returns false when it cannot encode. That becomes an IOException so the
                // catch below removes the row.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, dv, outputStream)) {
                    throw new IOException("Failed to compress");
                }
            }

            // Cleared so the update changes only the pending flag and the expiry, which publishes
            // the picture with no expiry.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            resolver.update(insertUri, values, null, null);

        } catch (IOException e) {
            // 如果文件内容没有成功写入，删除之前 insert 的记录
            resolver.delete(insertUri, null);
            Log.d("Exception", e.toString());
            // Rethrown so the worker's catch sets the failure message and messages the handler.
            throw e;
        }

    }


}
