/*
 * Builds the membership page entirely in code, shows the current membership and coin balance, and
 * offers three ways to get membership: paying online, exchanging coins, or entering a card number.
 * onCreate lays out every view with absolute pixel coordinates and then calls refreshUI once with
 * the cached Manager.accountInfo. Network work (loading account info, exchanging coins) runs on
 * ManagerInterface.threadPool and reports back through uiHandler, whose handleMessage redraws
 * views, shows message boxes and clears isLoading. Card activation reports through the
 * vipActivateCtrl callback, which also posts to uiHandler. Purchases go through PayUtils with an
 * AlipayHandler whose callbacks drive the shared message box.
 */
package com.lorvobex.park.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.alipay.AlipayHandler;
import com.lorvobex.alipay.PayUtils;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.VIPActivateCtrl;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.XbMessageBox;

import java.lang.ref.WeakReference;

/**故事会员
 */
public class VIPAct extends BaseActivity implements TitleBarView.TitleBarListener, View.OnClickListener {
    /**
     * Passed to every showToLogin call on this page; onActivityResult reloads account info only
     * when this code comes back together with RESULTCODE_NEEDREFRESH.
     */
    private static final int REQUESTCODE_REFRESH_VIPINFO = 2001;//请求编码：启动登录页
    /**
     * Matched against the result code in onActivityResult; any other result leaves the page
     * unchanged.
     */
    public static final int RESULTCODE_NEEDREFRESH = 1;//结果编码：需要刷新界面
    /**
     * Message codes for uiHandler. WHAT_MEMBER_GET_INFO and WHAT_MEMBER_EXCHANGE are also passed
     * to refreshUI as its case, and only the exchange case changes what refreshUI does.
     * WHAT_MEMBER_BUY is not used in the code shown.
     */
    private static final int WHAT_MEMBER_GET_INFO = 1;
    private static final int WHAT_MEMBER_BUY = 2;
    private static final int WHAT_MEMBER_EXCHANGE = 3;
    private static final int WHAT_MEMBER_ACTIVATE_FAILED = 4;
    private static final int WHAT_MEMBER_ACTIVATE_SUCCESS = 5;
    private static final int WHAT_MEMBER_ACTIVATE_UNLOGIN = 6;
    private static final int WHAT_MEMBER_SHOW_PROGRESSDIALOG = 7;
    private static final int WHAT_MEMBER_DISMISS_PROGRESSDIALOG = 8;
    /**
     * Set by loadAccountInfo and exchangeMember, and cleared at the end of every handleMessage
     * call, whatever the message. While it is true, the title bar's back action does not finish
     * the page.
     */
    private boolean isLoading = false;//是否正在加载、操作
    /**
     * Created lazily by getMessageBox; always read it through that method rather than this field
     * directly.
     */
    private XbMessageBox mBox = null;
    private XbLayout mainLayout;
    private XbLabelView vipInfo;
    private XbLabelView exchangeLabel;
    private XbLabelView exchange1MonthBtn;
    private XbLabelView exchange12MonthBtn;

    /**
     * View ids that onClick switches on. BTN_ID_ACTIVATE falls into an empty case there.
     */
    private static final int BTN_ID_BUY_12 = 1;
    private static final int BTN_ID_BUY_1 = 2;
    private static final int BTN_ID_EXCHANGE_12 = 3;
    private static final int BTN_ID_EXCHANGE_1 = 4;
    private static final int BTN_ID_ACTIVATE = 5;

    /**
     * Shared by the exchange buttons, their row text and the card-number field. 0xff999999 is the
     * grey used for any disabled button.
     */
    private static final int BTN_COLOR_EXCHANGE = 0xff18b4ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //界面等基础设置
        int screenWidth = Manager.getScreenWidth(this);
        int screenHeight = Manager.getScreenHeight(this);
        //主框架
        mainLayout = new XbLayout(this);
        mainLayout.setBackgroundColor(0xffebebeb);
        mainLayout.setScrollContainer(true);
        mainLayout.setVerticalScrollBarEnabled(true);
        //标题栏
        TitleBarView titleBar = new TitleBarView(this, this);
        titleBar.title = "故事会员";
        titleBar.optionText = "刷新";
        titleBar.setBackgroundColor(0xff506fa5);
        titleBar.layout(0, 0, screenWidth, TitleBarView.height);
        mainLayout.addView(titleBar);
        //内容框架
        XbLayout contentLayout = new XbLayout(this);
        contentLayout.setBackgroundColor(0xffebebeb);
        contentLayout.inScrollView = true;
        ScrollView svContent = new ScrollView(this);
        svContent.setBackgroundColor(0xffebebeb);
        svContent.setScrollContainer(true);
        svContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The scroll view begins right under the title bar. Its bottom is the full screen height,
        // so the scrollable area runs past the bottom of the screen by the title bar's height.
        svContent.layout(0, TitleBarView.height, screenWidth, screenHeight);
        svContent.addView(contentLayout);
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the scroll view still handle the touch, so scrolling keeps
                // working while the keyboard is hidden.
                Manager.hideImm(VIPAct.this);//点击空白处，隐藏输入法
                return false;
            }
        });
        mainLayout.addView(svContent);
        //各栏样式
        float scale = Manager.getUiScaleX(this);
        int topBase = 0;
        int btnHeight = Math.round(200 * scale);
        int btnPaddingH = Math.round(40 * scale);
        int btnMarginH = Math.round(16 * scale);
        // This is a pixel size; the EditText below is given it with COMPLEX_UNIT_PX so the text
        // matches the labels.
        float textSize = 40 * scale;
        Resources res = getResources();
        //我的会员
        vipInfo = new XbLabelView(this);
        vipInfo.bgColor = Color.WHITE;
        vipInfo.text = "我的会员";
        vipInfo.textColor = 0xff656565;
        vipInfo.textSize = textSize;
        vipInfo.optionText = "我还不是会员";
        vipInfo.optionTextSize = textSize;
        vipInfo.optionTextColor = 0xffff992a;
        vipInfo.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        vipInfo.padding = btnPaddingH;
        // Java evaluates the arguments left to right, so top gets the old topBase and bottom gets
        // the value after the increment. Each row therefore advances topBase by its own height,
        // and the next row starts where this one ends.
        vipInfo.layout(0, topBase, screenWidth, topBase += Math.round(166 * scale));
        contentLayout.addView(vipInfo);
        //12个月会员
        XbLabelView label = new XbLabelView(this);
        label.text = "在线购买";
        label.textColor = 0xff656565;
        label.textSize = textSize;
        label.padding = vipInfo.padding;
        label.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        label.layout(0, topBase, screenWidth, topBase += Math.round(130 * scale));
        contentLayout.addView(label);
        XbLabelView btnBg = new XbLabelView(this);
        btnBg.bgColor = Color.WHITE;
        btnBg.icon = Manager.decodeBitmap(res, R.drawable.vip_12);
        btnBg.roundCornerSize = 30;
        btnBg.roundCornerType = 1;
        btnBg.padding = btnPaddingH;
        btnBg.layout(btnMarginH, topBase, screenWidth - btnMarginH, topBase += btnHeight);
        contentLayout.addView(btnBg);
        // The action button is centred vertically in the row that just ended. With scale 1:
        // btnHeight 200 and inner height 78 give btnBottom = topBase - 61 and btnTop = topBase -
        // 139, leaving 61 px above and below. Its right edge is 32 px in from the screen edge, and
        // it is 226 px wide.
        int btnWidth = Math.round(226 * scale);
        int btnInnerHeight = Math.round(78 * scale);
        int btnRight = screenWidth - btnMarginH - Math.round(16 * scale);
        int btnLeft = btnRight - btnWidth;
        int btnBottom = topBase - (btnHeight - btnInnerHeight) / 2;
        int btnTop  = btnBottom - btnInnerHeight;
        XbLabelView btn = new XbLabelView(this); 
        btn.setId(BTN_ID_BUY_12);
        btn.setOnClickListener(this);
        btn.bgColor = 0xffff992a;
        btn.text = "立即购买";
        btn.textColor = Color.WHITE;
        btn.textSize = textSize;
        btn.roundCornerSize = 30;
        btn.setHilighted(0xff0066cc);
        btn.layout(btnLeft, btnTop, btnRight, btnBottom);
        contentLayout.addView(btn); 
        ImageView priceView = new ImageView(this);
        Bitmap price = Manager.decodeBitmap(res, R.drawable.vip_price_12);
        priceView.setImageBitmap(price);
        // Adding the left start (btnMarginH + btnPaddingH + icon width) to btnLeft, subtracting
        // the price width and halving centres the price image between those two x positions. The
        // bottom calculation centres it vertically in the row in the same way as the button.
        int left = (btnLeft + btnMarginH + btnPaddingH + 
                btnBg.icon.getWidth() - price.getWidth()) / 2;
        int bottom = topBase - (btnHeight - price.getHeight()) / 2;
        priceView.layout(left, bottom - price.getHeight(), left + price.getWidth(), bottom);
        contentLayout.addView(priceView);
        ImageView noteView = new ImageView(this);
        Bitmap note = Manager.decodeBitmap(res, R.drawable.vip_price_note_12);
        noteView.setImageBitmap(note);
        int noteLeft = btnMarginH + Math.round(12 * scale);
        // The note image sits 24 scaled px above the row's top edge, so it overlaps the bottom of
        // the row above.
        int top = topBase - btnHeight - Math.round(24 * scale);
        noteView.layout(noteLeft, top, noteLeft + note.getWidth(), top + note.getHeight());
        contentLayout.addView(noteView);
        //1个月会员
        btnBg = btnBg.clone();
        btnBg.icon = Manager.decodeBitmap(res, R.drawable.vip_1);
        btnBg.roundCornerType = 2;
        btnBg.setBorder(0xffebebeb, Math.round(2 * scale), 0, 4, 0, 0);
        btnBg.layout(btnMarginH, topBase, screenWidth - btnMarginH, topBase += btnHeight);
        contentLayout.addView(btnBg);
        btnBottom = topBase - (btnHeight - btnInnerHeight) / 2;
        btnTop  = btnBottom - btnInnerHeight;
        btn = btn.clone();
        btn.setId(BTN_ID_BUY_1);
        btn.setOnClickListener(this);
        btn.text = "立即购买";
        btn.layout(btnLeft, btnTop, btnRight, btnBottom);
        contentLayout.addView(btn);
        priceView = new ImageView(this);
        price = Manager.decodeBitmap(res, R.drawable.vip_price_1);
        priceView.setImageBitmap(price);
        left = (btnLeft + btnMarginH + btnPaddingH + 
                btnBg.icon.getWidth() - price.getWidth()) / 2;
        bottom = topBase - (btnHeight - price.getHeight()) / 2;
        priceView.layout(left, bottom - price.getHeight(), left + price.getWidth(), bottom);
        contentLayout.addView(priceView);
        noteView = new ImageView(this);
        note = Manager.decodeBitmap(res, R.drawable.vip_price_note_1);
        noteView.setImageBitmap(note);
        top = topBase - btnHeight - Math.round(24 * scale);
        noteView.layout(noteLeft, top, noteLeft + note.getWidth(), top + note.getHeight());
        contentLayout.addView(noteView);
        //星币兑换
        exchangeLabel = new XbLabelView(this);
        exchangeLabel.text = "星币兑换";
        exchangeLabel.textColor = 0xff656565;
        exchangeLabel.textSize = textSize;
        exchangeLabel.optionText = "可用星币： 0";
        exchangeLabel.optionTextColor = 0xff5abbf6;
        exchangeLabel.optionTextSize = 32 * scale;
        exchangeLabel.padding = vipInfo.padding;
        exchangeLabel.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        exchangeLabel.layout(0, topBase, screenWidth, topBase += Math.round(130 * scale));
        contentLayout.addView(exchangeLabel);
        //12个月会员
        btnBg = new XbLabelView(this);
        btnBg.bgColor = Color.WHITE;
        btnBg.icon = Manager.decodeBitmap(res, R.drawable.vip_12);
        btnBg.text = "10000星币";
        btnBg.textColor = BTN_COLOR_EXCHANGE;
        btnBg.textSize = textSize;
        btnBg.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        btnBg.roundCornerSize = 30;
        btnBg.roundCornerType = 1;
        btnBg.padding = btnPaddingH;
        btnBg.layout(btnMarginH, topBase, screenWidth - btnMarginH, topBase += btnHeight);
        contentLayout.addView(btnBg);
        btnWidth = Math.round(226 * scale);
        btnInnerHeight = Math.round(78 * scale);
        btnRight = screenWidth - btnMarginH - Math.round(16 * scale);
        btnLeft = btnRight - btnWidth;
        btnBottom = topBase - (btnHeight - btnInnerHeight) / 2;
        btnTop  = btnBottom - btnInnerHeight;
        exchange12MonthBtn = new XbLabelView(this); 
        exchange12MonthBtn.setId(BTN_ID_EXCHANGE_12);
        exchange12MonthBtn.setOnClickListener(this);
        exchange12MonthBtn.bgColor = BTN_COLOR_EXCHANGE;
        exchange12MonthBtn.text = "立即兑换";
        exchange12MonthBtn.textColor = Color.WHITE;
        exchange12MonthBtn.textSize = textSize;
        exchange12MonthBtn.roundCornerSize = 30;
        exchange12MonthBtn.setHilighted(0xff0066cc);
        exchange12MonthBtn.layout(btnLeft, btnTop, btnRight, btnBottom);
        contentLayout.addView(exchange12MonthBtn); 
        //1个月会员
        btnBg = btnBg.clone();
        btnBg.icon = Manager.decodeBitmap(res, R.drawable.vip_1);
        btnBg.text = "1000星币";
        btnBg.roundCornerType = 2;
        btnBg.setBorder(0xffebebeb, Math.round(2 * scale), 0, 4, 0, 0);
        btnBg.layout(btnMarginH, topBase, screenWidth - btnMarginH, topBase += btnHeight);
        contentLayout.addView(btnBg);
        btnBottom = topBase - (btnHeight - btnInnerHeight) / 2;
        btnTop  = btnBottom - btnInnerHeight;
        // Cloned from the 12-month button so it keeps its colours and text size. It needs its own
        // id and listener so onClick can tell the two buttons apart.
        exchange1MonthBtn = exchange12MonthBtn.clone();
        exchange1MonthBtn.setId(BTN_ID_EXCHANGE_1);
        exchange1MonthBtn.setOnClickListener(this);
        exchange1MonthBtn.text = "立即兑换";
        exchange1MonthBtn.layout(btnLeft, btnTop, btnRight, btnBottom);
        contentLayout.addView(exchange1MonthBtn);
        //会员卡激活
        label = new XbLabelView(this);
        label.text = "会员卡激活";
        label.textColor = 0xff656565;
        label.textSize = textSize;
        label.padding = vipInfo.padding;
        label.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        label.layout(0, topBase, screenWidth, topBase += Math.round(130 * scale));
        contentLayout.addView(label);
        btnBg = new XbLabelView(this);
        btnBg.bgColor = Color.WHITE;
        btnBg.textColor = BTN_COLOR_EXCHANGE;
        btnBg.textSize = textSize;
        btnBg.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        btnBg.roundCornerSize = 30;
        btnBg.roundCornerType = 0;
        btnBg.padding = btnPaddingH;
        btnBg.layout(btnMarginH, topBase, screenWidth - btnMarginH, topBase += btnHeight);
        contentLayout.addView(btnBg);
        btnBottom = topBase - (btnHeight - btnInnerHeight) / 2;
        btnTop  = btnBottom - btnInnerHeight;
        XbLabelView vipbtn = exchange12MonthBtn.clone();
        vipbtn.setId(BTN_ID_ACTIVATE);
        vipbtn.text = "立即激活";
        vipbtn.layout(btnLeft, btnTop, btnRight, btnBottom);
        contentLayout.addView(vipbtn);
        // Accepts digits only. It fills the space left of the activate button, from twice the
        // margin to one margin before btnLeft, and extends a quarter margin above and below the
        // button.
        EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        et.setTextColor(BTN_COLOR_EXCHANGE);
        et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        et.setBackgroundColor(0xfff0f0f0);
        et.setHint("请输入会员卡号");
        et.setHintTextColor(0xffcccccc);
        et.layout(btnMarginH + btnMarginH, 
                btnTop - btnMarginH / 4, 
                btnLeft - btnMarginH,
                btnBottom + btnMarginH / 4);
        contentLayout.addView(et);
        // The controller is handed the field, the button and the callback; its results come back
        // through vipActivateCtrl below.
        new VIPActivateCtrl(this, et, vipbtn, vipActivateCtrl);
        // The activate button starts grey and unclickable once the controller has it.
        vipbtn.setClickable(false);
        vipbtn.bgColor = 0xff999999;
        vipbtn.invalidate();
        
        //结束
        contentLayout.layout(0, 0, screenWidth, topBase += Math.round(130 * scale));
        setContentView(mainLayout);
        //刷新界面
        refreshUI(WHAT_MEMBER_GET_INFO);
    }
    
    /**刷新界面
     */
    public void refreshUI(int _case) {
        AccountInfo info = Manager.accountInfo;
        StringBuilder sbuilder = new StringBuilder();
        //我的会员
        if(!Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)) {
            vipInfo.optionText = "我还不是会员";
        } else if(info.userState == 0) {
            vipInfo.optionText = "未登录";
        } else if(info.memberOverdue > 0) {
            vipInfo.optionText = sbuilder.delete(0, sbuilder.length())
                    .append("有效期至")
                    .append(StringUtil.toDateString(info.memberOverdue)).toString();
        } else {
            vipInfo.optionText = "* 请刷新会员信息 *";
        }
        vipInfo.invalidate();
        //星币兑换
        boolean canExchage = info.balance >= 1000;
        // The button is only restyled when its clickable state has to change. The first call with
        // a low balance turns both buttons into grey "星币不足", because setOnClickListener had
        // already made them clickable.
        if(canExchage != exchange1MonthBtn.isClickable()) {
            exchange1MonthBtn.setClickable(canExchage);
            exchange1MonthBtn.text = canExchage ? "立即兑换" : "星币不足";
            exchange1MonthBtn.bgColor = canExchage ? BTN_COLOR_EXCHANGE : 0xff999999;
            exchange1MonthBtn.invalidate();
        }
        canExchage = info.balance >= 10000;
        if(canExchage != exchange12MonthBtn.isClickable()) {
            exchange12MonthBtn.setClickable(canExchage);
            exchange12MonthBtn.text = canExchage ? "立即兑换" : "星币不足";
            exchange12MonthBtn.bgColor = canExchage ? BTN_COLOR_EXCHANGE : 0xff999999;
            exchange12MonthBtn.invalidate();
        }
        sbuilder.delete(0, sbuilder.length()).append("可用星币： ").append(info.balance);
        this.exchangeLabel.optionText = sbuilder.toString();
        exchangeLabel.invalidate();
        //星币兑换会员操作后，提示星币兑换会员成功，并显示会员有效期
        if(WHAT_MEMBER_EXCHANGE == _case) {
            XbMessageBox mb = getMessageBox();
            sbuilder.delete(0, sbuilder.length())
                .append("星币兑换会员成功，您的会员有效期至")
                .append(StringUtil.toDateString(info.memberOverdue));
            mb.showMessageBox("星币兑换会员", sbuilder.toString(), "我知道了", null, null, null, true, true);
            vipInfo.optionText = sbuilder.delete(0, sbuilder.length())
                .append("有效期至")
                .append(StringUtil.toDateString(info.memberOverdue)).toString();
            Manager.needRefreshAccountInfo = true;
        }
    }

    /**
     * Builds the box on first use over mainLayout and then reuses it; onResume may swap in a new
     * instance.
     */
    private XbMessageBox getMessageBox() {
        if(mBox == null) {
            mBox = XbMessageBox.build(mainLayout, this);
        }
        return mBox;
    }
    
    /**兑换会员
     */
    private void exchangeMember(final int etype) {
        isLoading = true;
        XbMessageBox mb = getMessageBox();
        mb.showMessageBox("兑换会员", "正在兑换会员...", null, null, null, null, false, false);
        // The request runs off the UI thread; the response, which may be null, goes back to
        // uiHandler as the message object.
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override public void run() {
                ResponseMessage rm = UserService.getInstance().xingbiExchangeMember(etype);
                uiHandler.obtainMessage(WHAT_MEMBER_EXCHANGE, rm).sendToTarget();
            }
        });
    }
    
    /**加载会员信息
     */
    private void loadAccountInfo() {
        isLoading = true;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在加载会员信息...");
        progressDialog.show();
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override 
            public void run() {
                ResponseMessage rm = UserService.getInstance().getAccountInfo();
                progressDialog.dismiss();
                uiHandler.obtainMessage(WHAT_MEMBER_GET_INFO, rm).sendToTarget();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open message box gets the key first; the activity only handles the key when the box
        // does not consume it.
        if(getMessageBox().onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTitleBarClicked(int index) {
        // Index 1 reloads account info (the title bar option is labelled "刷新"). Any other index
        // closes the page, unless a load or exchange is still in progress.
        if(index == 1) {
            loadAccountInfo();
        } else if(!isLoading) {
            finish();
        }
    }
    
    /**
     * Each callback only posts a message, so whatever thread the controller calls from, the
     * dialogs and views are touched only by uiHandler.
     */
    VIPActivateCtrl.Callback vipActivateCtrl = new VIPActivateCtrl.Callback() {
        @Override public void netError() {
            StringBuilder sb = new StringBuilder().append("连接服务器失败，请稍候再试~");
            uiHandler.obtainMessage(WHAT_MEMBER_ACTIVATE_FAILED, sb.toString()).sendToTarget();
        }
        @Override public void exchangeSuccess() {
            uiHandler.sendEmptyMessage(WHAT_MEMBER_ACTIVATE_SUCCESS);
        }
        @Override public void exchangeFailed(String message) {
            StringBuilder sb = new StringBuilder()
                    .append(message == null || "".equals(message) ? "会员卡激活失败！" : message);
            uiHandler.obtainMessage(WHAT_MEMBER_ACTIVATE_FAILED, sb.toString()).sendToTarget();
        }
        @Override
        public void dealUnlogin() {
            uiHandler.sendEmptyMessage(WHAT_MEMBER_ACTIVATE_UNLOGIN);
        }
        
        @Override
        public void showProgressDialog(String message) {
            uiHandler.obtainMessage(WHAT_MEMBER_SHOW_PROGRESSDIALOG, message).sendToTarget();
        }
        
        @Override
        public void dismissProgressDialog() {
            uiHandler.sendEmptyMessage(WHAT_MEMBER_DISMISS_PROGRESSDIALOG);
        }
    };
    
    /**UI操作线程
     */
    private UIHandler uiHandler = new UIHandler(this);
    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive. Any
     * message that arrives after the activity has been collected is dropped. It binds to the
     * looper of the thread that creates the activity.
     */
    private static class UIHandler extends Handler {
        private WeakReference<VIPAct> ref;
        UIHandler(VIPAct act) {
            ref = new WeakReference<VIPAct>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is gone, returning here also skips the isLoading reset at the end.
            final VIPAct act = ref.get();
            if(act == null) return;
            if(msg.what == WHAT_MEMBER_GET_INFO) {
                ResponseMessage rm = (ResponseMessage)msg.obj;
                boolean isError = true;
                //提取本地状态码
                if(rm != null && rm.getStatusCode() == 200) {
                    //提取业务状态码
                    if(rm.getResult() == 0) {
                        Object obj = rm.getObj();
                        if(obj != null) {
                            isError = false;
                            Manager.needRefreshAccountInfo = true;
                            //使用新的AccountInfo刷新界面
                            act.refreshUI(WHAT_MEMBER_GET_INFO);
                        }
                    }
                }
                if(isError) {
                    Toast.makeText(act,"由于网络原因未能加载会员信息，请稍后再试！", 
                            Toast.LENGTH_SHORT).show();
                }
            } else if(msg.what == WHAT_MEMBER_EXCHANGE) {//星币兑换会员操作
                ResponseMessage rm = (ResponseMessage)msg.obj;
                //提取本地状态码
                if(rm != null && rm.getStatusCode() == 200) {
                    //提取业务状态码
                    if(rm.getResult() == 0) {
                        act.refreshUI(WHAT_MEMBER_EXCHANGE);
                    } else {
                        //需要登录后才能兑换会员
                        if(rm.getResult() == 2004) {
                            act.getMessageBox().showToLogin(act, "登录后才能兑换会员哦~", 
                                    REQUESTCODE_REFRESH_VIPINFO, "com.lorvobex.park.activity.VIPAct");
                        } else {
                            XbMessageBox mb = act.getMessageBox();
                            mb.showMessageBox("兑换会员", 
                                    "兑换出错啦~ message:" + rm.getMessage() + 
                                    "(" + rm.getResult() + ")", 
                                    "我知道了", null, null, null, true, true);
                        }
                    }
                } else {
                    XbMessageBox mb = act.getMessageBox();
                    mb.showMessageBox("兑换会员", 
                        "由于网络原因未能成功兑换会员，请稍后再试！", 
                        "我知道了", null, null, null, true, true);
                }
            } else if(msg.what == WHAT_MEMBER_ACTIVATE_FAILED) {
                XbMessageBox mb = act.getMessageBox();
                mb.showMessageBox("会员卡激活", (String)msg.obj, "我知道了", null, null, null, true, true);
            } else if(msg.what == WHAT_MEMBER_ACTIVATE_SUCCESS) {
                // Only the membership text is updated from Manager.accountInfo; the coin balance
                // and exchange buttons keep their current state.
                AccountInfo info = Manager.accountInfo;
                XbMessageBox mb = act.getMessageBox();
                StringBuilder sb = new StringBuilder()
                .append("会员卡激活成功，您的会员有效期至")
                .append(StringUtil.toDateString(info.memberOverdue));
                mb.showMessageBox("会员卡激活", sb.toString(), "我知道了", null, null, null, true, true);
                act.vipInfo.optionText = sb.delete(0, sb.length())
                        .append("有效期至")
                        .append(StringUtil.toDateString(info.memberOverdue)).toString();
                act.vipInfo.invalidate();
                Manager.needRefreshAccountInfo = true;
            } else if(msg.what == WHAT_MEMBER_ACTIVATE_UNLOGIN) {
                act.getMessageBox().showToLogin(act, "为保证您的财产安全，会员卡激活需登录后使用~", 
                        REQUESTCODE_REFRESH_VIPINFO, "com.lorvobex.park.activity.VIPAct");
            } else if(msg.what == WHAT_MEMBER_SHOW_PROGRESSDIALOG) {
                // The instanceof test already rules out null, so a missing or non-string message
                // shows no dialog.
                if(msg.obj != null && msg.obj instanceof String) {
                    act.showProgressDialog((String) msg.obj);
                }
            } else if(msg.what == WHAT_MEMBER_DISMISS_PROGRESSDIALOG) {
                act.dismissProgressDialog();
            }
            //所有关于返回的消息处理完后，需要重置为正在加载状态为false。
            act.isLoading = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Any button press hides the keyboard first, including the activate button.
        Manager.hideImm(this);
        switch (v.getId()) {
            case BTN_ID_ACTIVATE:
                break;
            case BTN_ID_BUY_12:
                // Current membership decides between "renew" and "buy" wording; the second
                // argument picks 12 months (true) or one month (false).
                buyMember(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS), true);
                break;
            case BTN_ID_BUY_1:
                buyMember(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS), false);
                break;
            case BTN_ID_EXCHANGE_12:
                exchangeMember(1);
                break;
            case BTN_ID_EXCHANGE_1:
                exchangeMember(0);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login started from this page that returns RESULTCODE_NEEDREFRESH triggers a fresh
        // account load.
        if(requestCode == REQUESTCODE_REFRESH_VIPINFO && resultCode == RESULTCODE_NEEDREFRESH) {
            loadAccountInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the box only if one already existed; otherwise getMessageBox creates it later
        // when first needed.
        if(mBox != null) 
            mBox = XbMessageBox.build(mainLayout, this);
    }
    
    @Override
    public String getTongjiPageName() { return "故事会员"; }

    
    
    private ProgressDialog progressDialog;
    /**
     * One dialog is created on first use and reused. Calling again while it is showing only
     * changes the message, and it cannot be cancelled by back or by touching outside.
     */
    public void showProgressDialog(String message){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * dismiss progress dialog
     */
    public void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    
    @Override 
    protected void onDestroy() {
        // Hiding the dialog before destruction keeps its window from outliving the activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**启动VIP会员层
     * @param context 上下文
     */
    public static final void startVIPAct(Context context) {
        Intent intent = new Intent(context, VIPAct.class);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    //支付宝支付
    private void buyMember(final boolean isRenewal, boolean is1year) {
        String subject = isRenewal ? "续费会员" : "购买会员"; //商品名称
        StringBuilder sb = new StringBuilder();
        // The builder is empty in both branches, so the body is either "故事乐园12个月会员" or
        // "故事乐园1个月会员".
        String body = is1year ? sb.append("故事乐园")
                .append(12).append("个月会员").toString()
                :sb.delete(0, sb.length())
                .append("故事乐园")
                .append(1).append("个月会员").toString();//商品描述
        // The amount follows the period: 240.0 for twelve months and 28.0 for one month.
        PayUtils.PayByAlipay(VIPAct.this, Manager.getIdentify().getUid(), subject, body, 
                is1year ? 240.0F : 28.0F, is1year ? 1 : 3,
            new AlipayHandler() {
                @Override 
                public void onStartOutTrade() {
                    XbMessageBox mb = getMessageBox();
                    mb.showMessageBox(
                            isRenewal ? "续费会员" : "购买会员",
                            getString(R.string.recharge_getouttrade),
                            null, null, null, null, false, false);
                }
                @Override 
                public void onEndOutTrade() {
                    XbMessageBox mb = getMessageBox();
                    mb.dismiss();
                }
                @Override 
                public void onSignOK(String resultStatus, String body, String total_fee) {
                    final XbMessageBox mb = getMessageBox();
                    mb.showMessageBox(
                            isRenewal ? "续费成功" : "购买成功", 
                            body, 
                            "我知道了", null, new View.OnClickListener() {
                                @Override 
                                public void onClick(View v) {
                                    mb.dismiss();
                                    loadAccountInfo();
                                }
                            }, null, false, false);
                }
                @Override 
                public void onPayError(String resultStatus) {
                    XbMessageBox mb = getMessageBox();
                    mb.showMessageBox(
                            "支付失败", 
                            resultStatus, 
                            "我知道了", null, null, null, false, false);
                }
                @Override 
                public void onSignError(String message) {
                    XbMessageBox mb = getMessageBox();
                    mb.showMessageBox(
                            isRenewal ? "续费失败" : "购买失败", 
                            message, 
                            "我知道了", null, null, null, false, false);
                }
                @Override 
                public void onOutTradeNoLogin() {
                    XbMessageBox mb = getMessageBox();
                    mb.showToLogin(VIPAct.this, "登录后才能购买会员哦~", 
                            REQUESTCODE_REFRESH_VIPINFO, "com.lorvobex.park.activity.VIPAct");
                }
            }, 2, null, null);
    }

}
