/*
 * Downloads an update APK from the URL given to execute and shows the percentage by resizing a bar
 * view and updating a text label. It then checks the file's MD5 against the hash embedded in its
 * name and opens the system installer. A partial wake lock is taken before the background work
 * starts and released when the task finishes or is cancelled. doInBackground returns "200" on
 * success or an error text. onPostExecute branches on that value and sends message 200, carrying
 * the File, or 201 to the caller's Handler.
 */
package com.lorvobex.service.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.common.Manager;
import com.lorvobex.common.XbUtils;
import com.lorvobex.park.activity.UpdateAct;
import com.lorvobex.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

/**
 * Update升级下载专用
 */
public class UpdateDownloadTask extends AsyncTask<String, Integer, String> {

    private Activity context;
    private PowerManager.WakeLock mWakeLock;// 电源锁
    private float scale;//界面缩放比例
    private static final int BASE_FREEDOWNBTN_WIDTH = 428;
    private static final int BASE_FREEDOWNBTN_HEIGHT = 70;
    int buttonRight;//按钮最右边的坐标
    int buttonPaddingH;//按钮两边距离左右两边的距离
    int buttonPadding;
    private String apkName;//apk的文件名，取自下载地址
    private File file; // 安装包的文件路径
    private String apkMd5;//apk在服务器的md5，取自文件名中最后一个"_"之后的部分
    private RelativeLayout mNumberProgressBar;
    private TextView downloadText;
    private Handler uiHandler;


    /**
     * Layout values come from the horizontal UI scale; with scale 1 and a 1080-pixel-wide screen,
     * buttonPaddingH is 20 and buttonRight is 1060.
     */
    public UpdateDownloadTask(Activity context, RelativeLayout mNumberProgressBar, TextView downloadText, Handler uiHandler) {
        this.context = context;
        this.mNumberProgressBar = mNumberProgressBar;
        this.downloadText = downloadText;
        this.uiHandler = uiHandler;
        scale = Manager.getUiScaleX(context);
        buttonPaddingH = Math.round(scale * 20.0f);
        buttonRight = Manager.getScreenWidth(context) - buttonPaddingH;
        buttonPadding = Math.round(scale * 20.0f);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        String resultDownload;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            apkName = url.toString().substring(url.toString().lastIndexOf("/") + 1);
            // The name is the text after the last "/" and the expected hash is the text between
            // the last "_" and the last "."; for ".../app_2_abc123.apk", apkName is
            // "app_2_abc123.apk" and apkMd5 is "abc123".
            apkMd5 = apkName.substring(apkName.lastIndexOf("_") + 1, apkName.lastIndexOf("."));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            // 服务器的返回码如果不是HTTP_OK,就记录错误并返回
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                resultDownload = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                return resultDownload;
            }
            // 用来检测任务进度
            int fileLength = connection.getContentLength();
            // 开始下载
            input = connection.getInputStream();
            // 访问sdcard的文件夹
            file = new File(XbUtils.getRootDirectory() + "/" + apkName);
            output = new FileOutputStream(file);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // 写文件
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked once per 4096-byte read. The returned text is not used,
                // because AsyncTask calls onCancelled instead of onPostExecute.
                if (isCancelled()) {//取消
                    input.close();
                    resultDownload = "cancle";
                    return resultDownload;
                }
                // Progress uses long arithmetic, so the product is not limited to int range before
                // division; 2048 of 4096 bytes gives 50. When the server sends no length,
                // getContentLength returns -1 and no progress is published.
                total += count;
                // 进度条更新
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, including a bad URL, a timeout or a name-parsing error, returns the
            // exception's text, which onPostExecute treats as failure because it is not "200".
            resultDownload = e.toString();
            return resultDownload;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        // This is reached only when the stream ends with no cancellation or exception.
        resultDownload = "200";
        return resultDownload;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The bar width grows from zero to buttonRight minus ten paddings. With buttonRight 1060
        // and padding 20, that is 860 pixels at 100% and 430 at 50%; the height is 70 times the
        // scale.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((buttonRight - buttonPaddingH * 10) * progress[0] / 100, (int) (BASE_FREEDOWNBTN_HEIGHT * scale));
        mNumberProgressBar.setLayoutParams(params);
        if (progress[0] >= 0) {
            downloadText.setText("正在下载：" + progress[0] + "%");
        } else {
            downloadText.setText("下载出错，请重试！");
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The lock is released here only if it is still held, since onPostExecute does not run
        // after cancellation.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        if (!result.equals("200")) {
            UpdateAct.sendUpdatelog(context, 3, 0L, result);
            Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
            Message.obtain(uiHandler, 201).sendToTarget();
        } else {
            //进行md5判定
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
            try {
                // The comparison uses equals, so the hash in the file name must match Utils'
                // output character for character, including letter case.
                String getMd5 = Utils.getMd5FromFile(XbUtils.getRootDirectory() + "/" + apkName);
                if (getMd5.equals(apkMd5)) {
                    installApk(file, context);
                    // The installer is started first; the handler then receives message 200 with
                    // the downloaded File as its obj.
                    Message.obtain(uiHandler, 200, file).sendToTarget();
                } else {
                    Toast.makeText(context, "下载文件错误,请重新下载", Toast.LENGTH_LONG).show();
                    Message.obtain(uiHandler, 201).sendToTarget();
                    UpdateAct.sendUpdatelog(context, 3, 0L, "md5_wrong");
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                Toast.makeText(context, "无法找到安装文件,请重新下载", Toast.LENGTH_LONG).show();
                UpdateAct.sendUpdatelog(context, 3, 0L, "FileNotFoundException");
                e.printStackTrace();
            }
        }
    }


    /**
     * 打开系统安装界面安装apk，带有FLAG_ACTIVITY_NEW_TASK，可在非Activity的context中调用。
     *
     * @param file    安装包的路径
     * @param context
     */
    public static void installApk(File file, Context context) {
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
