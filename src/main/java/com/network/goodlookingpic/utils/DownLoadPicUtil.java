/*
 * Saves a Bitmap as a JPEG whose file size is pushed down to a byte limit, then makes it visible
 * in the device gallery. saveFile writes straight into the public Pictures folder and asks the
 * media scanner to index it. saveFile2 writes into the app's own external files folder and then
 * publishes a separate copy through MediaStore with saveImageToGallery2. Both shrink the file by
 * re-encoding at falling JPEG quality, reading the size through getAutoFileOrFilesSize, which
 * passes the byte count through FormetFileSize. In a batch, the listener's onSuccess is only
 * called for the last index.
 */
package com.network.goodlookingpic.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 保存图片到相册工具类
 */

public class DownLoadPicUtil {


    /**
     * 保存图片
     */
    //图片下载
    public static void saveFile(Activity mContext, Bitmap bm, long size, int point, int listSize, onDownLoadListener onDownLoadListener) throws IOException {

        // Target is the shared public Pictures folder; mkdir creates only this one level and its
        // result is not checked, so if it fails the FileOutputStream below throws
        // FileNotFoundException.
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        if (!appDir.exists()) {
            appDir.mkdir();//如果文件名不存在就新建一个
        }
        // A random UUID name keeps repeated saves of the same bitmap from overwriting each other;
        // the same name is kept for every re-encode pass.
        String fileName = UUID.randomUUID() + ".jpg";//随机生成图片名称
        File file = new File(appDir + File.separator + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // The JPEG quality starts at 100 and only goes down.
        int quality = 100;
        // First pass at full quality; if this file already fits the limit the loop below is
        // skipped and this encode is the saved result.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Sizes are in bytes; each pass rewrites the file one quality step lower until it is no
        // larger than size, e.g. 100, 99, 98, or quality 0 is reached. A size read of 0 ends the
        // loop at once.
        while (quality > 0 && getAutoFileOrFilesSize(file.getPath()) > size){//文件超过指定大小时，逐步降低质量重新压缩
            Log.e("dsfasdfasdf",(quality)+"---------"+getAutoFileOrFilesSize(file.getPath())+"----"+size);
            // The stream is closed before deleting so the reopened FileOutputStream starts an
            // empty file at the same path, keeping fileName unchanged.
            bos.close();
            if (file.exists()) {
                file.delete();
            }
            file = new File(appDir + File.separator + fileName);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Quality drops by one per pass, so a limit far below the full-quality size can take
            // up to 100 encodes and file writes.
            quality--;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // Each earlier pass's stream is closed before its file is replaced; the last is closed here.
        bos.flush();
        bos.close();
        // 通知图库扫描新文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        mContext.sendBroadcast(intent);
        // point is this picture's index in a batch of listSize; the listener fires once, after the
        // last one, e.g. listSize = 3 fires at point 2.
        if (point==listSize-1){
            Log.e("sdafasdfsdaf2",point+"--------"+(listSize-1));
            onDownLoadListener.onSuccess();
        }
    }

    /**
     * 取得指定文件或文件夹的大小
     * @param filePath
     * @return
     */
    public static Long getAutoFileOrFilesSize(String filePath) {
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
            Log.e("获取文件大小","获取失败!");

        }
        return FormetFileSize(blockSize);

    }


    /**
     * 取得文件夹大小
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFileSizes(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 取得文件大小
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFileSize(File f) throws Exception {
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
     * 格式化文件大小（格式化结果未被使用），原样返回字节数
     * @param fileSize
     * @return
     */
    public static Long FormetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize == 0) {
            return 0L;
        }else if (fileSize < 1024) {
            df.format((double) fileSize);
        } else if (fileSize < 1048576) {
            df.format((double) fileSize / 1024);
        } else if (fileSize < 1073741824) {
            df.format((double) fileSize / 1048576);
        } else {
            df.format((double) fileSize / 1073741824);
        }
        return fileSize;
    }


    //先保存到应用私有目录并压缩，再写入系统相册
    public static void saveFile2(Activity mContext, Bitmap bm, long size, int point, int listSize,onDownLoadListener onDownLoadListener) throws IOException {
        // Without mounted storage there is no app folder to write to, so the save fails here.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(mContext, "SD卡不可用~", Toast.LENGTH_SHORT).show();
            throw new IOException("SD卡不可用");
        }
        // The compressed file stays in this app-specific folder; the gallery entry is a separate
        // copy written later by saveImageToGallery2.
        File appDir = mContext.getExternalFilesDir(null).getAbsoluteFile();
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = UUID.randomUUID() + ".jpg";//随机生成图片名称
        // Same folder as appDir, rebuilt from a fresh getExternalFilesDir call; fileName is reused
        // later as the gallery entry's display name.
        File file = new File(mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + fileName);

        FileOutputStream fos = new FileOutputStream(file);
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        // Same shrinking loop as saveFile: quality 100, 99, 98 and so on until the file is at or
        // under size bytes or quality reaches 0.
        while (quality > 0 && getAutoFileOrFilesSize(file.getPath()) > size){//文件超过指定大小时，逐步降低质量重新压缩
            Log.e("dsfasdfasdf",(quality)+"---------"+getAutoFileOrFilesSize(file.getPath())+"----"+size);
            fos.close();
            if (file.exists()) {
                file.delete();
            }
            file = new File(mContext.getExternalFilesDir(null).getPath() + File.separator + fileName);
            fos = new FileOutputStream(file);
            quality--;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        }
        fos.flush();
        fos.close();
        // The gallery copy is re-encoded from the bitmap at the final quality, so it should
        // match the size reached here.
        saveImageToGallery2(mContext,bm,fileName, quality);


        // Same batch rule as saveFile: only index listSize-1 reports success, and only if the
        // gallery write above returned without throwing.
        if (point==listSize-1){
            Log.e("sdafasdfsdaf2",point+"--------"+(listSize-1));
            onDownLoadListener.onSuccess();
        }

    }
    //按指定文件名和压缩质量把图片添加到 android系统相册中
    public static void saveImageToGallery2(Context context, Bitmap bmp, String  filename, int quality) throws IOException {
        // One timestamp drives all date columns; MediaStore dates are in seconds, hence the
        // division by 1000.
        Long createTime = System.currentTimeMillis();

        context.getResources();
        ContentValues contentValues = new ContentValues();
        // RELATIVE_PATH, IS_PENDING and DATE_EXPIRES are MediaStore columns from Android 10 (API
        // 29); the image lands in Pictures/zjz.
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +File.separator+"zjz");//文件夹目录名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);//文件名

        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");//文件格式

        contentValues.put(MediaStore.Images.Media.DATE_ADDED, createTime / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, createTime / 1000);
        // While pending, the row carries an expiry one day ahead, so the system can drop it if the
        // write never completes.
        contentValues.put(MediaStore.Images.Media.DATE_EXPIRES, (createTime + DateUtils.DAY_IN_MILLIS) / 1000);
        // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written and the
        // flag is set to 0 below.
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // compress returns false instead of throwing when encoding fails, so that case is
                // turned into an IOException to reach the cleanup path.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    throw new IOException("Failed to compress");
                }
            }

            // Publishing step: the values are cleared so the update touches only IS_PENDING and
            // removes the expiry.
            contentValues.clear();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            contentValues.putNull(MediaStore.Images.Media.DATE_EXPIRES);

            resolver.update(uri, contentValues, null, null);
        } catch (IOException e) {
            // 写入失败时删除已插入的记录
            resolver.delete(uri, null);
            // This overload has no listener: the failure goes on to saveFile2, which then
            // reports no success.
            Log.d("Exception", e.toString());
            throw e;
        }
    }









    /**
     * 保存图片到系统相册，通过回调通知结果
     */

    public static void saveImageToGallery2(Context context, Bitmap bmp, DownLoadPicUtil.onDownLoadListener listener) {
        Long createTime = System.currentTimeMillis();
        // Display name comes from the pattern yyyyMMdd-HHmmss in the device's default time zone,
        // so it changes once per second.
        String title = String.format("savePhoto_%s.jpg", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(createTime)));

        context.getResources();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +File.separator+"zjz");//文件夹目录名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, title);//文件名

        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");//文件格式

        contentValues.put(MediaStore.Images.Media.DATE_ADDED, createTime / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, createTime / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_EXPIRES, (createTime + DateUtils.DAY_IN_MILLIS) / 1000);
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Unlike the other overload, this one encodes at quality 100 with no size limit.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("Failed to compress");
                }
            }

            contentValues.clear();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            contentValues.putNull(MediaStore.Images.Media.DATE_EXPIRES);

            resolver.update(uri, contentValues, null, null);
            // onSuccess runs only after the entry is published; on an IOException the row is
            // deleted instead and onFail runs.
            listener.onSuccess();
        } catch (IOException e) {
            // 写入失败时删除已插入的记录
            resolver.delete(uri, null);
            Log.d("Exception", e.toString());
            listener.onFail();
        }
    }

    /**
     * onSuccess is called by both batch savers and by the listener overload; onFail only by the
     * listener overload in this class.
     */
    public interface onDownLoadListener {

        void onSuccess();
        void onFail();

    }
}
