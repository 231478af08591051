/*
 * Downloads the URL passed in the "Link" extra into a file under external storage and reports
 * progress by broadcast. onCreate fixes the storage root once, falling back to
 * MemoryManager.getPhoneOutSDCardPath when the external directory path is null. Each
 * onStartCommand then starts its own worker thread, which replaces any existing file at the
 * target, streams the HTTP body into it in 1 KB chunks and, after every chunk, broadcasts an
 * "isDolowing" intent carrying the percentage and the file path. Binding is not supported, since
 * onBind returns null.
 */
package com.network.goodlookingpic.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.network.goodlookingpic.utils.MemoryManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {
    /**
     * Storage root set in onCreate; onStartCommand appends the download folder to it, which relies
     * on onCreate having run first.
     */
    String path;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        new MemoryManager();
        path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();//获取跟目录
        if (path == null) {
            path = MemoryManager.getPhoneOutSDCardPath();
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent must carry a "Link" extra; it is logged and later parsed as the download URL.
        final String Link = intent.getStringExtra("Link");
        Log.e("服务开启了————————", "服务开启了————————");
        Log.e("下载链接", Link);
        // Each start keeps its own link and target, so a second start neither nests the target
        // in the first one's file nor swaps the link of a download still running.
        final String path = this.path + "/xiazai/";

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //下载文件
                    File file = new File(path);
                    // Deleting any earlier file first means each download starts from an empty
                    // file instead of writing over old content.
                    if (file.exists()) {
                        file.delete();
                    }
                    //创建新文件
                    file.createNewFile();
                    URL url = new URL(Link);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    // Only the connection phase is limited to 5000 ms; no read timeout is set
                    // here.
                    urlConn.setConnectTimeout(5 * 1000);//设置5秒链接超时
                    Log.e("得到的下载链接返回码", urlConn.getResponseCode() + "");
                    // Only a 200 response is written; any other code leaves the newly created
                    // empty file in place and the thread ends.
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Declared body length in bytes, used as the denominator of the progress
                        // percentage.
                        int Max = urlConn.getContentLength();
                        Log.e("得到的下载文件总大小", Max + "");
                        //获取文件数据流
                        InputStream inputStream = urlConn.getInputStream();
                        if (inputStream == null) {
                            return;
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(
                                inputStream);
                        byte buf[] = new byte[1024];
                        int total = 0;
                        do {
                            //获取文件数据
                            int numRead = bis.read(buf);
                            if (numRead == -1) {
                                break;
                            }
                            Log.e("Max--------------", "" + Max);
                            out.write(buf, 0, numRead);
                            total += numRead;
                            Log.e("total-----------", "" + total);
                            // Share of bytes received so far, truncated to an int: 512 of 2048
                            // bytes gives 25, and the last chunk gives 100 once the full declared
                            // length has arrived.
                            int progress = (int) ((float) total / Max * 100);
                            String progressText = progress + "";
                            //发送广播通知进度
                            Intent broadcast = new Intent("isDolowing");
                            broadcast.putExtra("total", progressText);
                            broadcast.putExtra("path", path);
                            Log.e("发送的存储路径", path);
                            sendBroadcast(broadcast);
                        } while (true);

                        inputStream.close();
                        out.close();
                        bis.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("IO异常", "IO异常");
                    e.printStackTrace();
                }
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }
}
