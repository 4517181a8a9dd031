/*
 * Builds a full-screen web page screen: a title bar, a WebView, a bottom action label, a centred
 * spinner, a two-button option sheet and a buy panel, each placed once at absolute screen
 * coordinates scaled from design sizes. A custom WebViewClient intercepts every link. Login
 * markers, payment results and non-http schemes are handled in native code, while http(s) links
 * are reloaded with any extra query parameters and headers from linkUtils. The spinner, action
 * bar, option sheet, buy panel, title colour and message box are switched by messages posted to
 * actionHandler, whose handleMessage first lets the SSO helper consume a login result. Pages call
 * back into native code through KfJsObject, registered as kf, to store upload callback names,
 * start purchase, video, share and gift screens, or trigger login. The constructor loads nothing;
 * the first page appears only after loadUrl() is called directly or through MSG_WHAT_LOADURL.
 */
package com.lorvobex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.google.gson.Gson;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.ShareData;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.helper.TitleMore;
import com.lorvobex.migu.R;
import com.lorvobex.migu.activity.GiftDialogActivity;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.migu.util.MiguToast;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.parentclass.activity.ClassBuyActivity;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.activity.SNSShareActivity;
import com.lorvobex.park.activity.VideoPlayStreamActivity;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.UserService;
import com.lorvobex.special.activity.SpecialActivity;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.util.ExternalLinkUtils;
import com.lorvobex.util.UtilInfo;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * 系用WebView扩展类，包含一个进度条，一个返回按钮，行为条
 */
@SuppressLint("ViewConstructor")
public class XbWebView extends ViewGroup implements TitleBarView.TitleBarListener, View.OnClickListener {

    /*
     * Id标识
     */
    public static final int BTN_ID_OPTION_BG = 10;
    /**
     * The option sheet buttons and its background panel carry these fixed ids, which onClick uses
     * to tell them apart.
     */
    public static final int BTN_ID_OPTION_CONFIRM = 11;
    public static final int BTN_ID_OPTION_CANCEL = 12;
    /**
     * Action-bar ids are ACTIONBAR_BASE_ID plus the action index from the message's arg2, and
     * onClick subtracts the base again: index 3 becomes id 1003 and comes back as onAction(3).
     */
    public static final int ACTIONBAR_BASE_ID = 1000;
    public static final int GOODSBAR_BASE_ID = 2000;

    /*
     * 消息
     */
    public static final int MSG_WHAT_SHOWACTIONBAR = 1;
    /**
     * Codes 1 to 9 are the what values that ActionHandler.handleMessage switches on; each case
     * reads its payload from obj, arg1 or arg2 as shown there.
     */
    public static final int MSG_WHAT_SHOWPROGRESSBAR = 2;
    public static final int MSG_WHAT_HIDEPROGRESSBAR = 3;
    public static final int MSG_WHAT_SHOWOPTIONMENU = 4;
    public static final int MSG_WHAT_HIDEOPTIONMENU = 5;
    public static final int MSG_WHAT_LOADURL = 6;
    public static final int MSG_WHAT_SHOWGOODSBAR = 7;
    public static final int MSG_WHAT_CHANGETITLECOLOR = 8;
    public static final int MSG_WHAT_SHOW_MSGBOX = 9;
    //图片上传
    public static final int MSG_WHAT_PICUPDATE = 100;
    //视频上传
    public static final int MSG_WHAT_VEDIOUPDATE = 101;

    //在页面上选择 onActivityResult 时的 checkCode 为11
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array form of the upload callback, stored by onShowFileChooser; the single-Uri
     * mUploadMessage is stored by the openFileChooser overloads, and the hosting activity reads
     * both through the getters once the chooser returns.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Extra request headers parsed from linkUtils.getHead() in loadUrl(). It stays null until
     * then, and while it is null shouldOverrideUrlLoading loads later links without headers.
     */
    private Map<String, String> head;
    /*
     * UI布局
     */
    public static final int BASE_TEXT_SIZE = 46;
    /**
     * Base sizes are design pixels multiplied by Manager.getUiScaleX in the constructor; at scale
     * 1.0 the spinner is 96 px square and the action bar 120 px tall, at scale 0.5 they are 48 and
     * 60.
     */
    private static final int BASE_PROGRESSBAR_WIDTH = 96;
    private static final int BASE_ACTIONBAR_HEIGHT = 120;
    private static final int BASE_ACTIONBAR_FONT_SIZE = 72;
    private static final int BASE_SEARCH_HEIGHT = 110;
    private static final int BASE_SEARCH_WIDTH = 117;

    public static final int BASE_BUTTON_HEIGHT = 100;
    public static final int BASE_BUTTON_PADDING_H = 20;
    public static final int BASE_BUTTON_PADDING_V = 20;
    public static final int BASE_MENUPANEL_HEIGHT = 300;

    /*
     * 外部URL
     */
    private static final String URL_OUT_SUFFIX = "#out";

    /**
     * Name under which setJsObject(Object) exposes a caller's object to page scripts; KfJsObject
     * is exposed separately under kf.
     */
    private static final String JS_OBJECT_NAME = "xingbook";
    //Intent请求
    private static final String WEB_FULLVIDEO = "com.lorvobex.park.activity.VideoPlayStreamActivity.WEB_FULLVIDEO";

    public TitleBarView titleBar;
    public WebView webView;

    private final XbLabelView actionBarView;
    private final ProgressBar progressBar;

    /**
     * Full-screen panel shown behind the option sheet; a tap on it closes the sheet the same way
     * the cancel button does.
     */
    XbLabelView backPanel;
    XbLabelView optionPanel;
    XbLabelView optionConfirmBtn;
    XbLabelView optionCancelBtn;

    private XbWebViewListener listener;
    private WebAct.ActionHandler mActionHandler;
    private String url;
    private int titleColor;
    private String optionUrl;
    public ExternalLinkUtils linkUtils;
    /**
     * Set by the page through kf.loginFlag. After a login completes, the value "true" makes the
     * handler call the page's loginCallBack; any other value, including this empty default,
     * reloads the page.
     */
    private String jsIsLoad = "";
    /**
     * Name of the page callback passed to chooseImage or chooseVideo, read back through
     * getJscallbackSuccess once the upload result is ready.
     */
    private String jscallbackSuccess;
    /**
     * When false, the back button skips WebView history and goes straight to listener.onBack.
     */
    public boolean useHistory = true;
    /**
     * When true, the title bar shows the loaded page's own title instead of the title passed to
     * the constructor.
     */
    public boolean usePageTitle = false;
    /**
     * Set by onReceivedError; while true the back button calls listener.onBack instead of going
     * back through history. Nothing in this class sets it to false again.
     */
    private boolean isLoadError = false;

    /**
     * Lets onBackKeyDown close the option sheet before any page navigation happens.
     */
    private boolean optionMenuShowing = false;

    private XbBuyView xbBuyView;

    public XbMessageBox msgBox;

    private String currentShareLink; //当前页面的分享链接

    /**
     * Builds every child view and lays each out once with absolute screen coordinates; only the
     * WebView is placed again later, in onLayout. Because the view is created on the application
     * context, dialogs use the static webAct instead.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public XbWebView(final Activity act, XbWebViewListener listener, int titleColor, String title, String url, String optionTitle, String optionUrl, ExternalLinkUtils linkUtils, Activity webAct, WebAct.ActionHandler mActionHandler) {
        super(act.getApplicationContext());
        this.listener = listener;
        this.url = url;
        this.optionUrl = optionUrl;
        this.linkUtils = linkUtils;
        // webAct is static, so each new instance replaces the activity that every instance uses
        // for dialogs and bridge calls.
        this.webAct = webAct;
        this.mActionHandler = mActionHandler;
        // Every design size below is multiplied by this horizontal scale.
        float scale = Manager.getUiScaleX(act);
        int paddingH;
        int paddingV;
        float progressBarSize;
        int screenWidth;
        int screenHeight;
        float left;
        float top;
        // init Height
        this.titleColor = titleColor;
        screenWidth = Manager.getScreenWidth(act);
        screenHeight = Manager.getScreenHeight(act);
        setBackgroundColor(0xffffffff);
        // titlebar display title
        titleBar = new TitleBarView(act, this, true);
        titleBar.setBackgroundColor(titleColor);
        titleBar.setTitle(title);
        // A null optionTitle keeps the title bar's own option text.
        if (optionTitle != null) {
            titleBar.optionText = optionTitle;
        }
        titleBar.layout(0, 0, screenWidth, TitleBarView.height);
        // For a shareable link the option URL becomes the share URL. The title-bar option then
        // shares instead of loading a page, as handled in onTitleBarClicked.
        if (linkUtils != null && linkUtils.getIsShare().equals("1")) {
            this.optionUrl = linkUtils.getShareUrl();
        }
        addView(titleBar);
        // webView display the webpage
        webView = new WebView(act.getApplicationContext());
        // shouldOverrideUrlLoading returns true on every path, so the WebView never follows a link
        // by itself. http(s) links are reloaded by hand so that linkUtils parameters and headers
        // can be added.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link containing //loginflag, in any letter case, starts SSO login. The result
                // arrives at actionHandler, which either reloads the page or calls the page's
                // login callback.
                if (url.toLowerCase().contains("//loginflag")) {
                    if (authnHelper == null) {
                        authnHelper = new AuthnHelper(act);
                    }
                    UserService.getInstance().doMiguSSO(authnHelper, actionHandler);
                } else if (url.contains("%26resultCode%3D")) {
                    int index = url.indexOf("%26resultCode%3D");
                    // The marker is 16 characters long, so this takes the one character right
                    // after it: for ...%26resultCode%3D1%26... the tag is "1".
                    String tag = url.substring(index + 16, index + 17);
                    Log.i("cjp", "tag = " + tag);
                    Log.i("cjp", "url = " + url);
                    // Result "1" reports the payment to the server on a pool thread, retrying up
                    // to 3 times until the result is 0, and sets the detail-page flag to "1". Any
                    // other result sets the flag to "2".
                    if (tag.equals("1")) {
                        ManagerInterface.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 3; i++) {
                                    ResponseMessage rm = ResourceService.sendPayResult(UtilInfo.getInstance().getBook());
                                    if (rm.getResult() == 0) {
                                        break;
                                    }
                                }

                            }
                        });
                        XingBookDetailActivity.changlePayFlag = "1";

                    } else {
                        XingBookDetailActivity.changlePayFlag = "2";
                    }
                    act.finish();
                } else {
                    // A fixed download link first tries to launch an installed app component. If
                    // that throws, url is swapped for a fixed store page and falls through into
                    // the http branch below, which loads it in this WebView.
                    if (url.contains("peasplanet.xyani.com/download/")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName("com.xyani.peasplanet", "com.unity3d.player.UnityPlayerNativeActivity");
                            intent.setComponent(cn);
                            act.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.xyani.peasplanet";
                        }
                    }
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Log.i("cjp", "url =" + url);
                        // A URL containing #out is handed to the listener with everything from the
                        // last #out removed, so page#out opens page outside this view.
                        int index = url.lastIndexOf(URL_OUT_SUFFIX);
                        if (index > -1) {
                            if (listener != null) {
                                listener.openOutUrl(url.substring(0, index));
                            }
                        } else if (url.indexOf("http://demo.example/a/") > -1) {
                            if (listener != null) {
                                listener.onXingbookUrl(url.charAt(22), url.substring(24));
                            }
                        } else {
                            // When headers were parsed and linkUtils still has header text, the
                            // linkUtils parameters are appended and the headers are sent. The
                            // parameters are joined with & when a ? appears after position 0 and
                            // with ? otherwise. Without headers, only the parameters are appended.
                            if (linkUtils != null && head != null && linkUtils.getHead() != null) {
                                int indexOf = url.indexOf('?');
                                if (indexOf > 0) {
                                    view.loadUrl(url + "&" + linkUtils.getUrlParams(), head);
                                } else {
                                    view.loadUrl(url + "?" + linkUtils.getUrlParams(), head);
                                }
                            } else if (linkUtils != null && linkUtils.getUrlParams() != null) {
                                int indexOf = url.indexOf('?');
                                if (indexOf > 0) {
                                    view.loadUrl(url + "&" + linkUtils.getUrlParams());
                                } else {
                                    view.loadUrl(url + "?" + linkUtils.getUrlParams());
                                }
                            } else {
                                view.loadUrl(url);
                            }

                        }
                    } else if (url.startsWith("tel:")) {
                        // ACTION_DIAL only opens the dialer with the number filled in; no call is
                        // placed.
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                        act.startActivity(intent);
                    } else if (url.startsWith("mailto:")) {
                        // Strips the scheme and passes the rest as the recipient list of an
                        // ACTION_SEND intent.
                        url = url.replaceFirst("mailto:","").trim();
                        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        mailIntent.setType("plain/text").putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url });
                        act.startActivity(mailIntent);
                    } else if (url.startsWith("geo:")) {
                        Intent locationIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));  //地图方式
                        act.startActivity(locationIntent);
                    } else if (url.startsWith("tmall:")) {
                        // tmall: 链接不做处理
                    } else {
                        // Any other scheme is offered to whichever app handles it. If no app does,
                        // the link is only logged and the current page stays.
                        Intent schemaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            act.startActivity(schemaIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.i("cjp", "no activity for url = " + url);
                        }
                    }
                }
                // Returning true tells the WebView that the link has been dealt with here.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner is shown only for http(s) loads, so error pages loaded as data do
                // not show it. It is shown through a message rather than a direct call.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    actionHandler.obtainMessage(MSG_WHAT_SHOWPROGRESSBAR).sendToTarget();

                    // Compares with the optionUrl constructor argument, not the field that may
                    // have been replaced by the share URL. On that page the option text is
                    // cleared; on any other page it is restored.
                    if (optionUrl != null) {
                        if (url.equals(optionUrl)) {
                            titleBar.optionText = null;
                        } else {
                            titleBar.optionText = optionTitle;
                        }
                        // postInvalidate redraws the title bar with the changed option text.
                        titleBar.postInvalidate();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden only for http(s) URLs, matching the show in onPageStarted.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    actionHandler.obtainMessage(MSG_WHAT_HIDEPROGRESSBAR).sendToTarget();
                }
                // A null page title is shown as empty text.
                if (usePageTitle) {
                    String title = view.getTitle();
                    if (title == null) {
                        title = "";
                    }
                    titleBar.title = title;
                    titleBar.invalidate();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // A failed host lookup shows a short network message; every other error gets the
                // generated HTML page below.
                if (errorCode == ERROR_HOST_LOOKUP) {
                    webView.loadDataWithBaseURL(null, "网络连接失败，请检查网络……", "text/html", "utf-8", null);
                } else {
                    final String mimeType = "text/html; charset=UTF-8";
                    //html出错代码
                    final String errorPage = "<!DOCTYPE html>" + "<html>" + "<head>" + "<meta charset=\"utf-8\"/>" + "<title>出错了:" + errorCode + "</title>" + "</head>" + "<body>" + "<p>" + (description == null || "".equals(description) ? "您正在访问错误的内容" : description) + "</p>" + "</body>" + "<html>";
                    // The error page puts the error code in its title and shows the description,
                    // or a default text when the description is null or empty.
                    webView.loadData(errorPage, mimeType, null);
                }
                // Marks the view so that the back button leaves through listener.onBack instead of
                // returning into history.
                isLoadError = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (usePageTitle) {
                    // A null page title is replaced by a placeholder before it is shown.
                    titleBar.setTitle((title != null) ? title : "无标题");
                    titleBar.postInvalidate();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // These overloads are not part of the public WebChromeClient API; older WebView
            // versions call them by name. Each one keeps the callback and opens a chooser for any
            // MIME type, and the result goes to act under WebAct.FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                act.startActivityForResult(Intent.createChooser(i, "File Browser"), WebAct.FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                act.startActivityForResult(Intent.createChooser(i, "File Browser"), WebAct.FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                act.startActivityForResult(Intent.createChooser(i, "File Browser"), WebAct.FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                act.startActivityForResult(Intent.createChooser(i, "File Browser"), WebAct.FILECHOOSER_RESULTCODE);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // An AlertDialog needs an activity context and this view was built on the
                // application context, hence the static webAct. The dialog cannot be cancelled, so
                // the page's alert() returns only after OK is pressed.
                AlertDialog.Builder b = new AlertDialog.Builder(webAct);
                b.setTitle("提示对话框");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK confirms and Cancel cancels, so the page's confirm() returns true or false;
                // back-press dismissal is disabled.
                AlertDialog.Builder b = new AlertDialog.Builder(webAct);
                b.setTitle("待选择的对话框");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                b.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Every prompt is cancelled without showing anything, so a page's prompt()
                // receives null.
                result.cancel();
                return true;
            }
        });

        WebSettings settings = webView.getSettings();

        //和移动无关那端JS交互的对象
        webView.addJavascriptInterface(new KfJsObject(webAct, webView), "kf");

        // Appends a fixed app token to the default user agent, letting pages and servers recognise
        // this app's requests.
        settings.setUserAgentString(settings.getUserAgentString() + " miguxingbao/20160811");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // Lets scripts open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBuiltInZoomControls(true);
        // LOAD_DEFAULT uses cached resources according to their HTTP cache headers.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //HTML5的缓存实现
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(Constant.CACHE_PATH);//详细的内置的存储路径


        //添加到ViewGroup中显示
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT only fills in the layout params; the actual bounds come from onLayout.
        webView.setLayoutParams(layoutParams);
        addView(webView);
        // bring title bar to front
        titleBar.bringToFront();
        // add bottom button
        actionBarView = new XbLabelView(act);
        // Hidden until MSG_WHAT_SHOWACTIONBAR sets its text, colour and id. It sits along the
        // bottom edge: at scale 1.0 on a 1920 px tall screen it spans y 1800 to 1920.
        actionBarView.bgColor = 0xffff0000;
        actionBarView.textColor = 0xffffffff;
        actionBarView.textSize = BASE_ACTIONBAR_FONT_SIZE * scale;
        actionBarView.setHilighted(0xff0066cc);
        actionBarView.layout(0, screenHeight - Math.round(BASE_ACTIONBAR_HEIGHT * scale), screenWidth, screenHeight);
        actionBarView.setVisibility(View.GONE);
        actionBarView.setOnClickListener(this);
        addView(actionBarView);
        // progressbar
        progressBar = new ProgressBar(act.getApplicationContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // Centred below the title bar: at scale 1.0 on a 1080 px wide screen, left = (1080 - 96) /
        // 2 = 492.
        progressBarSize = BASE_PROGRESSBAR_WIDTH * scale;
        left = (screenWidth - progressBarSize) / 2.0f;
        top = (screenHeight - TitleBarView.height - progressBarSize) / 2.0f;
        progressBar.layout(Math.round(left), Math.round(top), Math.round(left + progressBarSize), Math.round(top + progressBarSize));
        addView(progressBar);
        // option
        optionMenuShowing = false;
        // The option sheet is a panel 300 design px tall at the bottom, holding two 100 px buttons
        // separated by a 20 px gap.
        final int btnHeight = Math.round(BASE_BUTTON_HEIGHT * scale);
        paddingH = Math.round(BASE_BUTTON_PADDING_H * scale);
        paddingV = Math.round(BASE_BUTTON_PADDING_V * scale);
        final int menuPanelHeight = Math.round(BASE_MENUPANEL_HEIGHT * scale);
        backPanel = new XbLabelView(act);
        backPanel.setId(BTN_ID_OPTION_BG);
        backPanel.setOnClickListener(this);
        backPanel.layout(0, 0, screenWidth, screenHeight);
        backPanel.setVisibility(View.GONE);
        addView(backPanel);
        optionPanel = new XbLabelView(act);
        optionPanel.holdTouchEvent = true;
        optionPanel.bgColor = 0xffffffff;
        optionPanel.roundCornerSize = 10;
        optionPanel.setBgShadow(2, 0, -2, 0xff000000);
        optionPanel.layout(2, screenHeight - menuPanelHeight, screenWidth - 2, screenHeight + 10);
        optionPanel.setVisibility(View.GONE);
        addView(optionPanel);
        int top2 = screenHeight - menuPanelHeight;
        // The two buttons and the gap are centred vertically in the panel. At scale 1.0 the free
        // space is 300 - 200 - 20 = 80, so confirm starts 40 px below the panel top, and cancel
        // starts 120 px below that.
        top2 += (menuPanelHeight - btnHeight * 2 - paddingV) / 2;
        optionConfirmBtn = new XbLabelView(act);
        optionConfirmBtn.setOnClickListener(this);
        optionConfirmBtn.setId(BTN_ID_OPTION_CONFIRM);
        optionConfirmBtn.roundCornerSize = 10;
        optionConfirmBtn.text = "确认";
        optionConfirmBtn.textSize = 46 * scale;
        optionConfirmBtn.textColor = 0xffffffff;
        optionConfirmBtn.optionText = null;
        optionConfirmBtn.bgColor = Color.rgb(0xcc, 0x00, 0x14);
        optionConfirmBtn.textGravity = Gravity.CENTER;
        optionConfirmBtn.setBorder(0, 1, 1, 1, 1);
        optionConfirmBtn.padding = 0;
        optionConfirmBtn.setHilighted(0xff0066cc);
        optionConfirmBtn.layout(paddingH, top2, screenWidth - paddingH, top2 + btnHeight);
        optionConfirmBtn.setVisibility(View.GONE);
        addView(optionConfirmBtn);
        top2 += btnHeight + paddingV;
        // The cancel button copies the confirm button's style, then gets its own id, text, colour
        // and position.
        optionCancelBtn = optionConfirmBtn.clone();
        optionCancelBtn.setOnClickListener(this);
        optionCancelBtn.setId(BTN_ID_OPTION_CANCEL);
        optionCancelBtn.text = "取消";
        optionCancelBtn.bgColor = 0xff33cc33;
        optionCancelBtn.layout(paddingH, top2, screenWidth - paddingH, top2 + btnHeight);
        optionCancelBtn.setVisibility(View.GONE);
        addView(optionCancelBtn);
        //购买视图
        xbBuyView = new XbBuyView(act);
        // Hidden until MSG_WHAT_SHOWGOODSBAR supplies the item info. A back navigation or an
        // option load hides it again.
        xbBuyView.setVisibility(GONE);
        xbBuyView.setOnClickListener(this);
        addView(xbBuyView);

        // The message box is built once here and reused by every MSG_WHAT_SHOW_MSGBOX message.
        msgBox = XbMessageBox.build(this, act);
    }


    // show more option menu
    private void showOptionMenu(String title) {
        // The confirm label comes from the message's obj. backPanel is shown with the sheet, so a
        // tap outside the sheet closes it.
        optionConfirmBtn.text = title;
        backPanel.setVisibility(View.VISIBLE);
        optionPanel.setVisibility(View.VISIBLE);
        optionConfirmBtn.setVisibility(View.VISIBLE);
        optionCancelBtn.setVisibility(View.VISIBLE);
        optionMenuShowing = true;
    }

    /**
     * Hides all four views together and clears the flag that onBackKeyDown checks.
     */
    private void hideOptionMenu() {
        backPanel.setVisibility(View.GONE);
        optionPanel.setVisibility(View.GONE);
        optionConfirmBtn.setVisibility(View.GONE);
        optionCancelBtn.setVisibility(View.GONE);
        optionMenuShowing = false;
    }

    private void showMessageBox(final XbMessageInfo info) {
        // Only the first button reports back, passing info.what to listener.onMessageBox; the
        // second button gets no click listener.
        msgBox.showMessageBox(info.title, info.message, info.btn1Label, info.btn2Label, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageBox(info.what);
            }
        }, null, false, false);
    }

    /**
     * Starts the page load for the constructor's URL, adding linkUtils headers and parameters when
     * linkUtils provides header text.
     */
    public void loadUrl() {
        Log.i("cjp", "loadUrl = " + url);
        if (url == null) {
            // A null URL shows a fixed error page instead of loading anything.
            webView.loadData("<!DOCTYPE html>" + "<html>" + "<head>" + "<meta charset=\"utf-8\"/>" + "<title>出错了</title>" + "</head>" + "<body>" + "<p>" + "您正在访问错误的内容</p>" + "</body>" + "<html>", "text/html; charset=UTF-8", null);
        } else if (linkUtils != null && linkUtils.getHead() != null) {
            // Header text such as k1=v1&k2=v2 becomes the map {k1=v1, k2=v2}. It is kept in head
            // so that later links clicked inside the page carry the same headers.
            head = new HashMap<String, String>();
            String[] infos = linkUtils.getHead().split("&");
            for (int i = 0; i < infos.length; i++) {
                String[] param = infos[i].split("=");
                // Pairs that do not split into exactly two parts are dropped: a=b=c and a both add
                // nothing.
                if (param != null && param.length == 2) {
                    head.put(param[0], param[1]);
                }
            }
            // A ? after position 0 means a query already exists, so the parameters are joined with
            // &; otherwise they start the query.
            int indexOf = url.indexOf('?');
            if (indexOf > 0) {
                webView.loadUrl(url + "&" + linkUtils.getUrlParams(), head);
            } else {
                webView.loadUrl(url + "?" + linkUtils.getUrlParams(), head);
            }

        } else {
            Log.i("cjp", "loadUrl, is not use linkUtils(moreLink ");
            // Without header text, the URL is loaded as given and linkUtils parameters are not
            // appended.
            webView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJsObject(Object jsObject) {
        if (jsObject != null) {
            webView.addJavascriptInterface(jsObject, JS_OBJECT_NAME);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJsObject(Object jsObject, String objectname) {
        if (jsObject != null) {
            webView.addJavascriptInterface(jsObject, objectname);
        }
    }

    /**
     * Only the WebView is placed here; every other child keeps the bounds set in the constructor.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A title colour with zero alpha makes the page fill the whole view under the title bar;
        // any other colour starts the page just below the bar.
        if ((this.titleColor & 0xff000000) == 0) {
            webView.layout(l, t, r, b);
        } else {
            webView.layout(l, TitleBarView.height, r, b);
        }
    }

    /**
     * An open option sheet is closed first; otherwise the key acts like the title bar's back
     * button.
     */
    public void onBackKeyDown() {
        if (optionMenuShowing) {
            hideOptionMenu();
        } else {
            onTitleBarClicked(TitleBarView.ACTION_BACK);
        }
    }

    // 监听事件
    @Override
    public void onClick(View v) {
        // Ids at or above ACTIONBAR_BASE_ID come from the action bar and report the index without
        // the base; the option sheet ids are small fixed values.
        int viewId = v.getId();
        if (viewId >= XbWebView.ACTIONBAR_BASE_ID) {
            int actionId = viewId - XbWebView.ACTIONBAR_BASE_ID;
            if (listener != null) {
                listener.onAction(actionId);
            }
        } else if (viewId == XbWebView.BTN_ID_OPTION_BG || viewId == XbWebView.BTN_ID_OPTION_CANCEL) {
            // The background panel and the cancel button only close the sheet.
            hideOptionMenu();
        } else if (viewId == XbWebView.BTN_ID_OPTION_CONFIRM) {
            // Confirm closes the sheet and reports action 0 to the listener.
            hideOptionMenu();
            if (listener != null) {
                listener.onAction(0);
            }
        }
    }

    // 按钮事件
    @Override
    public void onTitleBarClicked(int index) {
        // Back walks WebView history only when history is enabled, no load error has occurred and
        // there is a page to return to; otherwise the listener decides, typically by closing the
        // screen.
        if (index == TitleBarView.ACTION_BACK) {
            if (useHistory && !isLoadError && webView.canGoBack()) {
                // On a page whose URL contains webnews/mypkgs, the hosting activity is finished,
                // and goBack below still runs.
                if (webView.getUrl().contains("webnews/mypkgs")) {
                    webAct.finish();
                }
                // The action bar and buy panel belong to the current page, so both are hidden
                // before going back.
                actionBarView.setVisibility(View.GONE);
                xbBuyView.setVisibility(View.GONE);
                webView.goBack();
            } else {
                if (listener != null) listener.onBack();
            }
        } else {
            // Any other title-bar button shares the page when linkUtils marks it shareable;
            // otherwise it loads optionUrl.
            if (linkUtils != null && linkUtils.getIsShare().equals("1")) {
                // A missing or empty share URL falls back to the link URL.
                if (linkUtils.getShareUrl() == null || linkUtils.getShareUrl().equals("")) {
                    linkUtils.setShareUrl(linkUtils.getLinkUrl());
                }
                //判断页面是否使用了分享链接
                webView.loadUrl("javascript:getShareLink()");
                // The page may answer getShareLink through kf.sendShareLink, which shares with its
                // own link. This check reads the value stored by an earlier sendShareLink call;
                // when that value is null or empty, the default linkUtils share data is used.
                if (currentShareLink == null) {
                    ShareData data = new ShareData(XbResourceType.XBRESTYPE_WEB, linkUtils.getOrid(), linkUtils.getShareTitle(), linkUtils.getShareDes(), linkUtils.getShareIcon(), linkUtils.getShareUrl());
                    SNSShareActivity.share(webAct, data, null);
                } else if (currentShareLink.equals("")) {
                    ShareData data = new ShareData(XbResourceType.XBRESTYPE_WEB, linkUtils.getOrid(), linkUtils.getShareTitle(), linkUtils.getShareDes(), linkUtils.getShareIcon(), linkUtils.getShareUrl());
                    SNSShareActivity.share(webAct, data, null);
                }
            } else {
                // Loading the option page also hides the action bar and buy panel left over from
                // the current page.
                if (optionUrl != null) {
                    actionBarView.setVisibility(View.GONE);
                    xbBuyView.setVisibility(View.GONE);
                    webView.loadUrl(optionUrl);
                }
            }
        }
    }


    /**
     * Shared by every instance; it is created lazily with whichever context first needs login.
     */
    private static AuthnHelper authnHelper;
    //WebAct WebActivity
    public static Activity webAct;

    /**
     * Holds the view through a WeakReference so that queued messages do not keep a destroyed view
     * alive. Built as a field initializer, it binds to the looper of the thread constructing the
     * view.
     */
    public static class ActionHandler extends Handler {
        private WeakReference<XbWebView> ref;

        ActionHandler(XbWebView menu) {
            this.ref = new WeakReference<XbWebView>(menu);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view may already have been collected, in which case get() returns null.
            XbWebView menu = ref.get();
            // When the SSO helper consumes the message as a finished login, the page is updated
            // and no switch case runs.
            if (UserService.doMiguSSOHandler(msg, authnHelper, webAct)) {
                // "true" means the page asked to be told about the login through its callback; any
                // other value reloads the page.
                if (menu.jsIsLoad.equals("true")) {
                    menu.getJSLoginCallback();
                } else {
                    menu.webView.reload();
                }
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_SHOWACTIONBAR: {
                    XbLabelView label = menu.actionBarView;
                    // Payload: obj is the label text, arg1 the background colour and arg2 the
                    // action index that becomes part of the id.
                    label.text = (String) msg.obj;
                    label.setBackgroundColor(msg.arg1);
                    label.setId(msg.arg2 + ACTIONBAR_BASE_ID);
                    label.setVisibility(View.VISIBLE);
                }
                break;
                case MSG_WHAT_SHOWPROGRESSBAR:
                    menu.progressBar.setVisibility(View.VISIBLE);
                    break;
                case MSG_WHAT_HIDEPROGRESSBAR:
                    menu.progressBar.setVisibility(View.GONE);
                    break;
                case MSG_WHAT_SHOWOPTIONMENU:
                    menu.showOptionMenu((String) msg.obj);
                    break;
                case MSG_WHAT_HIDEOPTIONMENU:
                    menu.hideOptionMenu();
                    break;
                case MSG_WHAT_LOADURL: {
                    menu.loadUrl();
                }
                break;
                case MSG_WHAT_SHOWGOODSBAR: {
                    // obj must be an XbBuyViewInfo; it selects which parts of the buy panel are
                    // shown.
                    XbBuyViewInfo info = (XbBuyViewInfo) msg.obj;
                    menu.xbBuyView.setChildVisibility(info);
                    menu.xbBuyView.setVisibility(View.VISIBLE);
                }
                break;
                case MSG_WHAT_CHANGETITLECOLOR: {
                    // The colour arrives as hex text. parseLong handles eight digits with the top
                    // bit set, which Integer.parseInt would reject: "ff3366cc" parses to
                    // 4281558732 and the cast gives 0xff3366cc.
                    long color = Long.parseLong((String) msg.obj, 16);
                    menu.titleBar.bgColor = (int) color;
                    menu.titleBar.invalidate();
                }
                break;
                case MSG_WHAT_SHOW_MSGBOX:
                    // Any obj other than an XbMessageInfo is ignored.
                    if (msg.obj instanceof XbMessageInfo) {
                        menu.showMessageBox((XbMessageInfo) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so the client callbacks and bridge
     * created there already see this handler.
     */
    public ActionHandler actionHandler = new ActionHandler(XbWebView.this);

    /**
     * Read by the hosting activity when the file chooser result arrives, to hand the chosen Uri
     * back to the page.
     */
    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public ValueCallback<Uri[]> getmUploadCallbackAboveL() {
        return mUploadCallbackAboveL;
    }


    /**
     * Passes the session id to the current page's loginCallBack function after an SSO login.
     */
    public void getJSLoginCallback() {
        // The session id is handed only to a page of the app's own server.
        Uri page = Uri.parse(String.valueOf(webView.getUrl()));
        Uri server = Uri.parse(Constant.SERVER_URL_PREFIX);
        // String.valueOf turns a null current URL into "null", which parses without a scheme, so
        // this comparison fails and nothing is sent. Scheme and host with port must both match the
        // server prefix, ignoring case.
        if (!server.getScheme().equalsIgnoreCase(page.getScheme()) || !server.getAuthority().equalsIgnoreCase(page.getAuthority())) {
            return;
        }
        Log.i("cjp", "do loginCallBiack, send Message(sid) == " + Manager.getIdentify().getSid());
        // The sid is placed inside double quotes, so the page receives it as a string argument.
        webView.loadUrl("javascript:loginCallBack" + "(" + "\"" + Manager.getIdentify().getSid() + "\"" + ")");
    }

    /**
     * Name of the page callback stored by the last chooseImage or chooseVideo call; null until one
     * of them runs.
     */
    public String getJscallbackSuccess() {
        return jscallbackSuccess;
    }

    public WebView getWebveiw() {
        return webView;
    }

    /**
     * Bounds set here last only until the next layout pass, when onLayout places the WebView
     * again.
     */
    public void setWebViewLayout(int l, int t, int r, int b) {
        webView.layout(l, t, r, b);
    }

    public class KfJsObject {
        private Context context;
        private WebView webView;

        public KfJsObject(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        /**
         * 供H5页面调用，目前不做任何处理
         */
        @JavascriptInterface
        public void close() {
        }

        /**
         * 给H5页面选择图片使用
         */
        @JavascriptInterface
        public void chooseImage(String success) {
            // Stores the page's callback name and asks the supplied WebAct handler, not
            // actionHandler, to start an image upload.
            System.out.println("success:" + success);
            jscallbackSuccess = success;
            mActionHandler.obtainMessage(MSG_WHAT_PICUPDATE).sendToTarget();
        }

        @JavascriptInterface
        public void chooseVideo(String success) {

            // Same flow as chooseImage, with the video upload message.
            jscallbackSuccess = success;
            mActionHandler.obtainMessage(MSG_WHAT_VEDIOUPDATE).sendToTarget();
        }

        @JavascriptInterface
        public void fullVideo(String url) {
            // The page's video URL is passed in the extra keyed by WEB_FULLVIDEO; NEW_TASK lets
            // the start work from any context.
            Intent intent = new Intent(context, VideoPlayStreamActivity.class);
            intent.putExtra(WEB_FULLVIDEO, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void sendShareLink(String shareLink) {
            // Any non-null value is stored, including an empty string, which onTitleBarClicked
            // reads as a request for the default share. A non-empty link is shared at once with
            // the linkUtils title, description and icon.
            if (shareLink != null) {
                currentShareLink = shareLink;
                if (currentShareLink != null && !currentShareLink.equals("")) {
                    ShareData data = new ShareData(XbResourceType.XBRESTYPE_WEB, linkUtils.getOrid(), linkUtils.getShareTitle(), linkUtils.getShareDes(), linkUtils.getShareIcon(), currentShareLink);
                    SNSShareActivity.share(webAct, data, null);
                }
            }
        }

        /**
         * 购买课程包
         *
         * @param strInfo
         */
        @JavascriptInterface
        public void buyThePkg(String strInfo) {
            //FIXME 现在逻辑 都写在了这里，有点影响业务层了
            try {
                // All five keys are required; a missing key or malformed JSON throws JSONException
                // and shows the same toast as a zero price.
                JSONObject jsonObject = new JSONObject(strInfo);
                String vipOrid = jsonObject.getString("vipOrid");
                String vipName = jsonObject.getString("vipName");
                String newPrice = jsonObject.getString("price");
                String oldPrice = jsonObject.getString("totalPrice");
                String classOrid = jsonObject.getString("classOrid");

                //构建数据
                SpecialBean vipSpecialBean = new SpecialBean(288);
                // The package id and name come straight from the page JSON.
                vipSpecialBean.setOrid(vipOrid);
                vipSpecialBean.setName(vipName);
                //这里重新解析一下这个返回来的分包价格看对不对
                vipSpecialBean.setOldPrice(StringUtil.toInt(oldPrice,0));
                // Prices are parsed with 0 as the fallback, so "abc" becomes 0 and is stopped by
                // the check below.
                vipSpecialBean.setSprice(StringUtil.toInt(newPrice,0));
                vipSpecialBean.setState(0);

                ParentClassBean bean= new ParentClassBean(304);
                bean.setOrid(classOrid);

                // Either price being 0 shows a toast instead of opening the purchase screen.
                if(vipSpecialBean.getSprice() == 0 || vipSpecialBean.getOldPrice() == 0){
                    Toast.makeText(context,context.getString(R.string.toast_super_tip),Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(context, ClassBuyActivity.class);
                    intent.putExtra("special", vipSpecialBean);
                    intent.putExtra("classBean", bean);

                    context.startActivity(intent);
                }

            } catch (JSONException e) {
                Toast.makeText(context,context.getString(R.string.toast_super_tip),Toast.LENGTH_SHORT).show();
            }
        }


        //给H5页面调用的
        @JavascriptInterface
        public void loginFlag(String info) {
            // Records whether the page wants a login callback, then always starts SSO; the handler
            // uses the value once the login result arrives.
            jsIsLoad = info;
            Log.i("cjp", "jsIsLoad  == " + jsIsLoad);
            if (authnHelper == null) {
                authnHelper = new AuthnHelper(context);
            }
            UserService.getInstance().doMiguSSO(authnHelper, actionHandler);
        }


        @JavascriptInterface
        public void moreLink(String params) {
            // A non-null parameter string is handed to TitleMore.dealMoreLink with the static
            // webAct.
            if (params != null) {
                TitleMore.dealMoreLink(params, XbWebView.webAct, "");
            }
        }

        @JavascriptInterface
        public void getGift(String params) {
            if (params != null) {
                // Acting on the gift needs a logged-in account and ad data from HomeActivity;
                // otherwise login is started instead.
                if (Manager.accountInfo.isLogin() && params != null && HomeActivity.mAdBean != null) {
                    // The ad state string chooses the action; unknown states show an error toast.
                    switch (HomeActivity.mAdBean.getState()) {
                        case "0":
                            // The gift request runs synchronously on the bridge thread calling
                            // this method. A null response, meaning a failed request, shows the
                            // retry toast.
                            ResponseMessage rm = getGiftrq();
                            if (rm != null) {
                                // Result 0 opens the gift dialog with isGetgifted "0", result
                                // 14007 opens it with "1", and any other result shows the retry
                                // toast.
                                if (rm.getResult() == 0) {
                                    Intent giftIntent = new Intent(webAct, GiftDialogActivity.class);
                                    giftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    giftIntent.putExtra("isGetgifted", "0");
                                    webAct.startActivity(giftIntent);
                                } else if (rm.getResult() == 14007) {
                                    Intent giftIntent = new Intent(webAct, GiftDialogActivity.class);
                                    giftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    giftIntent.putExtra("isGetgifted", "1");
                                    webAct.startActivity(giftIntent);
                                } else {
                                    MiguToast.showToast(context, "礼包领取失败，请在“我的礼包”中重新领取!");
                                }
                            } else {
                                MiguToast.showToast(context, "礼包领取失败，请在“我的礼包”中重新领取！");
                            }
                            break;
                        // State 1 opens the topic screen for the ad's topic id. The empty Bundle
                        // adds no extras.
                        case "1":
                            Intent intent = new Intent(context,
                                    SpecialActivity.class);
                            intent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_ORID",
                                    HomeActivity.mAdBean.getTopic_orid());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            webAct.startActivity(intent);
                            break;
                        // States 2 and 3 both open the topic screen with the NEEDBUY flag set to
                        // "1".
                        case "2": {
                            Intent mIntent = new Intent(context, SpecialActivity.class);
                            mIntent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_ORID",
                                    HomeActivity.mAdBean.getTopic_orid());
                            mIntent.putExtra("com.lorvobex.special.activity.SpecialActivity.NEEDBUY", "1");
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            webAct.startActivity(mIntent);
                        }
                        break;
                        case "3": {
                            Intent nIntent = new Intent(context, SpecialActivity.class);
                            nIntent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_ORID",
                                    HomeActivity.mAdBean.getTopic_orid());
                            nIntent.putExtra("com.lorvobex.special.activity.SpecialActivity.NEEDBUY", "1");
                            nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            webAct.startActivity(nIntent);
                        }
                        break;
                        default:
                            MiguToast.showToast(context, "亲！畅小乐开小差，请稍后再试！");
                            break;
                    }
                } else {
                    // Without login or ad data, SSO login starts, and its result returns to
                    // actionHandler.
                    if (authnHelper == null) {
                        authnHelper = new AuthnHelper(webAct);
                    }
                    UserService.getInstance().doMiguSSO(authnHelper, actionHandler);
                }

            }
        }

    }

    /**
     * Fetches gift data with a blocking HTTP GET and returns the parsed response, or null if the
     * status is not 200 or parsing fails. As a side effect it replaces HomeActivity.mAdBean.
     */
    public ResponseMessage getGiftrq() {
        HttpClient client = Manager.getClientNew();
        int result = client.methodGet(Constant.GET_GIFT_URL);
        // Cleared before parsing, so a failed or incomplete response leaves no stale ad data.
        HomeActivity.mAdBean = null;
        ResponseMessage rm = new ResponseMessage(result);
        // The || short-circuits, so the body is parsed only after a 200 status.
        if (result != 200 || client.toSAXHandler(new SaxHandler(rm) {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
                    // Clears the inherited text buffer at each element start, so at an element's
                    // end it holds only that element's content.
                    text.delete(0, text.length());
                    // The res element's attributes carry the result code that getGift checks.
                    if (localName.equals("res")) {
                        responseMessage.setResult(attr);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (localName.equals("getPackage")) {
                        Gson gson = new Gson();
                        // Turns key=value text into JSON: a=1,b=2 becomes {"a":"1","b":"2"}, every
                        // value as a string, which Gson then maps onto AdBean.
                        StringBuilder json = new StringBuilder("{" + "\"" + text.toString().replace("=", "\":\"").replace(",", "\",\"") + "\"}");
                        AdBean mAdBean = new AdBean();
                        mAdBean = gson.fromJson(json.toString(), AdBean.class);
                        HomeActivity.mAdBean = mAdBean;
                    }
                }
            }) != HttpClient.SAX_OK) {
            // Null tells the caller that the request or the parse failed.
            rm = null;
        }
        return rm;
    }

    /**
     * Callbacks to the screen that owns this view; most are checked for null before being called.
     */
    public interface XbWebViewListener {
        /**
         * Receives the action-bar index, or 0 for the option sheet's confirm button.
         */
        void onAction(int index);

        /**
         * Called when back cannot go back through WebView history.
         */
        void onBack();

        /**
         * Receives the link with everything from the last #out removed.
         */
        void openOutUrl(String moreArg);

        /**
         * Receives the character right after the fixed 22-character link prefix and the text from
         * position 24 on.
         */
        void onXingbookUrl(char type, String id);

        /**
         * Receives the what value of the message box whose first button was pressed.
         */
        void onMessageBox(int option);
    }

}
