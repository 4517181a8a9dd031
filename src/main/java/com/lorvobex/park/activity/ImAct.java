/*
 * Shows a customer-service web page, taken from the "url" extra, in a WebView under a title bar.
 * The page calls the "kf" JavaScript bridge. chooseImage stores a JS callback name and posts to
 * UiHandler, which opens the image picker on the main thread. onActivityResult decodes the picked
 * image, shrinks its short side to about 600 px, encodes it as a base64 JPEG data URI and hands it
 * to the stored callback. Back navigates the WebView history and finishes only when there is none.
 */
package com.lorvobex.park.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.ui.TitleBarView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImAct extends BaseActivity implements TitleBarView.TitleBarListener{

    /**
     * Name of the page function that receives the image. chooseImage sets it, and it stays until
     * the next call replaces it.
     */
    private String jscallbackSuccess; //js回调

    private WebView webView;

    // 相册图片限定最大尺寸。
    private static final int SIZE_LIMIT = 600;
    /**
     * Exit animation id passed to finish(int); it is read from the intent and defaults to 0.
     */
    private int finishAni = 0;

    public static final String WEB_INTENT_TAG_FINISHANI = "finishAni";

    Handler mHandler = new Handler();

    private static final String PHOTO_TYPE_FILTER = "image/*";
    public static final int REQUEST_CODE_ALBUM = 2001;
    public static final int REQUEST_CODE_CAMERA = 2002;

    /**
     * Message 1 from this handler opens the picker. The handler holds the activity through a weak
     * reference, so queued messages do not keep the activity alive.
     */
    private UiHandler uiHandler = new UiHandler(this);

    public class KfJsObject {
        private Context context;
        private WebView webView;

        public KfJsObject(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        @JavascriptInterface
        public void close() {
        }

        @JavascriptInterface
        public void chooseImage(String success) {
            // Bridge calls run on a WebView background thread. So the activity is not started
            // here; the work is posted to the main-thread handler instead.
            jscallbackSuccess = success;
            uiHandler.obtainMessage(1).sendToTarget();
        }
    }


    public static class UiHandler extends Handler {

        private WeakReference<ImAct> ref;

        UiHandler(ImAct act) {
            ref = new WeakReference<ImAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ImAct act = ref.get();
            if (msg.what == 1) {
                Intent albumipicker = new Intent(Intent.ACTION_GET_CONTENT, null);
                albumipicker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_TYPE_FILTER);
                act.startActivityForResult(albumipicker, REQUEST_CODE_ALBUM);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        if (requestCode == REQUEST_CODE_CAMERA) {

        } else if (requestCode == REQUEST_CODE_ALBUM) {
            // 相册记得处理横竖屏的适配。
            if (dataIntent != null) {
                try {
                    Uri uri = dataIntent.getData();
                    ContentResolver cr = getContentResolver();

                    // The first pass reads only the dimensions. The stream is used up by that, so
                    // it is closed and reopened for the real decode.
                    InputStream is = cr.openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Rect padding = new Rect();
                    BitmapFactory.decodeStream(is, padding, options);
                    is.close();

                    int scaledHeight;
                    int scaledWidth;
                    // The short side becomes 600 and the long side keeps the aspect ratio.
                    // Example: 3000x4000 portrait gives 600x800; 4000x3000 landscape gives
                    // 800x600.
                    if(options.outHeight > options.outWidth){
                        scaledWidth = SIZE_LIMIT;
                        scaledHeight = (SIZE_LIMIT * options.outHeight) / options.outWidth;
                    }else{
                        scaledHeight = SIZE_LIMIT;
                        scaledWidth = (SIZE_LIMIT * options.outWidth) / options.outHeight;
                    }
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    // Example: a short side of 3000 gives 3000/600 = 5. The decoder rounds this
                    // down to a power of two, 4, so the image decodes at 750x1000. Images whose
                    // short side is under 600 are decoded at full size.
                    int sampleSize = Math.min(options.outWidth, options.outHeight) / SIZE_LIMIT;
                    if (sampleSize < 1) {
                        sampleSize = 1;
                    }

                    options.inSampleSize = sampleSize;
                    options.outWidth = scaledWidth;
                    options.outHeight = scaledHeight;

                    is = cr.openInputStream(uri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is, padding, options);
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                    // Only a bitmap wider than the target is scaled. Continuing the example, 750 >
                    // 600, so it becomes 600x800.
                    if (bitmap != null && bitmap.getWidth() > scaledWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                    }
                    String resultBase64 = bitmapToBase64(bitmap);
                    if (jscallbackSuccess != null && resultBase64 != null) {
                        // Base64.DEFAULT inserts line breaks, which would split the JavaScript
                        // string literal, so they are removed first.
                        webView.loadUrl("javascript:" + jscallbackSuccess + "(\""
                                + resultBase64.replace("\n", "") + "\")");
                    }

                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getTongjiPageName() {
        return "客户服务";
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if(intent.hasExtra(WEB_INTENT_TAG_FINISHANI)){
            finishAni = intent.getIntExtra(WEB_INTENT_TAG_FINISHANI, 0);
        }

        // The layout resizes when the keyboard opens, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(lp);

        //标题栏
        TitleBarView titlebar = new TitleBarView(this, this);
        titlebar.setBackgroundColor(0xFF506FA5);
        titlebar.setTitle("客户服务");
        titlebar.setLayoutParams(new ViewGroup.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
        mainLayout.addView(titlebar);

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  //支持js
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(Constant.CACHE_PATH);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error, the content is replaced with an inline page titled with the
                // error code. It shows the description, or a fixed message when the description is
                // empty.
                webView.loadData("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>出错了:" + errorCode
                        + "</title></head><body><p>" + (description != null && !"".equals(description) ?
                        description + "</p></body><html>" : "您正在访问错误的内容"), "text/html; charset=UTF-8", null);
            }
        });
        // Registers the bridge under "kf", the name page scripts use to call chooseImage and
        // close.
        webView.addJavascriptInterface(new KfJsObject(this, webView), "kf");

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        mainLayout.addView(webView);
        setContentView(mainLayout);
        webView.loadUrl(url);
    }

    /**
     * Returns a JPEG data URI at quality 70. A null bitmap yields only the
     * "data:image/jpeg;base64," prefix.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        StringBuilder resultString = new StringBuilder("data:image/jpeg;base64,");
        if(bitmap != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            String result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            resultString.append(result);
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return resultString.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handled like the title bar's back button. Other keys return
        // false and are not handled here.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            onTitleBarClicked(TitleBarView.ACTION_BACK);
            return true;
        }
        return false;
    }

    @Override
    public void onTitleBarClicked(int index) {
        if(index == TitleBarView.ACTION_BACK){
            // Page history is walked back first; the activity finishes with the requested
            // animation only when there is no history left.
            if(webView.canGoBack()){
                webView.goBack();
            } else {
                finish(finishAni);
            }
        }
    }
}
