/*
 * Runs the purchase screen for a special package: onCreate reads the book, book id, special or
 * huiben objects from intent extras and builds a XingBookPayDetailUI that calls back into this
 * activity. The UI's callbacks getbySMSVerifyCode and bySubmit run their network calls on
 * ManagerInterface.threadPool and post the outcome to UIHandler, which shows toasts and updates
 * the UI on the main thread. After a successful order the handler stores a flag under the
 * special's orid, hides the pay button registered through setButton, and notifies ClassBuyActivity
 * when the screen was launched from there. specialBook and payButton are static, so every instance
 * shares them.
 */
package com.lorvobex.xingbook.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbUtils;
import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.migu.util.MiguToast;
import com.lorvobex.parentclass.activity.ClassBuyActivity;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.bean.RdoInfo;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.UserService;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.util.StorageUtils;
import com.lorvobex.xingbook.bean.XingBookStoreBean;
import com.lorvobex.xingbook.ui.XingBookPayDetailUI;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 *
 * 星球图书馆--图书购买页面
 */
public class XingBookPayActivity extends BaseActivity implements XingBookPayDetailUI.Callback{

	/** 从外部过来的Intent数据 */
	public static final String INTENT_HUIBENINFO = "com.lorvobex.park.activity.XingBookPayActivity.INTENT_HUIBENINFO";
	public static final String INTENT_BOOKID = "com.lorvobex.park.activity.XingBookPayActivity.INTENT_STORYID";
	private static final String INTENT_BOOKINFO = "com.lorvobex.park.activity.XingBookPayActivity.INTENT_STORYINFO";
	public static final String INTENT_SPECIAL = "com.lorvobex.park.activity.XingBookPayActivity.INTENT_SPECIALID";

    /**
     * Public and static, so it is shared by all instances; every onCreate resets it to -1.
     */
    public static int miguPayResult = -1;
	
	private XingBookPayDetailUI detailUI;
	private XingBookStoreBean book = null;
	private HuibenBean huibenbook = null;
	/**
	 * Static so the static UIHandler can read it in WHAT_BY_OK; each onCreate overwrites it from
	 * the "special" extra, so the most recent launch wins.
	 */
	private static SpecialBean specialBook;
	private String bookId;
	 private ProgressDialog progressDialog = null;
     private boolean formClassBuyAct = false;
     private static final int resType = 48;
     /**
      * Kept so the anonymous Runnable in bySubmit can pass the activity, since inside the Runnable
      * "this" is the Runnable.
      */
     private Activity act = this;
     private AuthnHelper authnHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
        Intent intent = getIntent();

        // Read before the branches below, so specialBook is set from the "special" extra even when
        // the bundle holds book info or a book id.
        specialBook = (SpecialBean) intent.getSerializableExtra("special");
		// Only the first matching key is used, in the order book info, book id, special; a failing
		// cast leaves that field null instead of ending onCreate.
		if(bundle != null && bundle.containsKey(INTENT_BOOKINFO)) {
			try {
				this.book = (XingBookStoreBean) bundle.getSerializable(INTENT_BOOKINFO);
			} catch (Exception e) {
				this.book = null;
				e.printStackTrace();
			}
		} else if (bundle != null && bundle.containsKey(INTENT_BOOKID)) {
			try {
				this.bookId = bundle.getString(INTENT_BOOKID);
			} catch (Exception e) {
				this.bookId = null;
				e.printStackTrace();
			}
		} else if(bundle != null && bundle.containsKey(INTENT_SPECIAL)){
            try {
                // The INTENT_SPECIAL key only selects this branch; the value itself is read from
                // the "special" key.
                this.specialBook = (SpecialBean) bundle.getSerializable("special");
            } catch (Exception e) {
                this.specialBook = null;
                e.printStackTrace();
            }
        }

        // Any extra named after ClassBuyActivity's class name, whatever its value, marks the
        // launch, and WHAT_BY_OK then notifies that activity.
        if(intent.hasExtra(ClassBuyActivity.class.getName())){
            formClassBuyAct = true;
        }
        miguPayResult = -1;

		// Checked independently of the chain above, so huiben info can arrive together with any of
		// the other extras.
		if(bundle != null && bundle.containsKey(INTENT_HUIBENINFO)){
			try{
				this.huibenbook = (HuibenBean)bundle.getSerializable(INTENT_HUIBENINFO);
			}catch(Exception e){
				this.huibenbook = null;
				e.printStackTrace();
			}
		}
		// The special is passed to the UI only when one arrived, so a launch without it leaves the
		// UI's default state.
		detailUI = new XingBookPayDetailUI(this, Manager.getUiScale(this), this);
		if (specialBook != null) {
			detailUI.setSpecial(specialBook);
		}
		setContentView(detailUI);
		// Called after setContentView, so BaseActivity's onCreate runs with the content view
		// already in place.
		super.onCreate(savedInstanceState);

	}

	@Override
	public String getTongjiPageName() {
		return "支付界面";
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the info panel is
        // refreshed each time.
        detailUI.showRdoInfo();
    }

    /**
     * 通过payload直接打开咪咕支付
     */
    private void openMiguPay(String payload){
        // Builds the payment request from the fixed pay address and the given payload and starts
        // it at once.
        ConfirmPay cfp =  new ConfirmPay(this, "https://pay.migu.cn/migupay", payload);
        cfp.goToPay();
    }


	@Override
	public void close() {
		// The Umeng event is logged before finish so the close is counted.
		MobclickAgent.onEvent(XingBookPayActivity.this, "clickKidpakageClose");
		this.finish();
	}

    @Override
    public void getbySMSVerifyCode() {
        final String msisdn = detailUI.getMdn();
        // A null number from the UI means the input is not a usable phone number.
        if (msisdn == null) {
            MiguToast.showToast(this, "请输入正确的手机号");
            return;
        }

        if(!XbUtils.isChinaMobileNO(msisdn)){
            MiguToast.showToast(this, "仅支持中国移动用户购买");
            return;
        }

        // Stops a second request while one is running; the worker thread clears the flag after
        // posting its message.
        if (loading) {
            return;
        }
        loading = true;
        // The countdown starts before the result is known; WHAT_VERIFY_CODE_FAILED clears it
        // again.
        detailUI.countDownCode();

        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless the status is 200, so a null response or, say, status 500 goes
                // to FAILED; status 200 with result 0 goes to OK.
                int resultCode = -1;
                ResponseMessage rm = UserService.getInstance().sendVerifyCode(msisdn, 24);
                if (rm != null && rm.getStatusCode() == 200) {
                    resultCode = rm.getResult();
                }
                Message msg = null;
                if (resultCode == 0)
                    msg = uiHandler.obtainMessage(UIHandler.WHAT_VERIFY_CODE_OK, resultCode);
                else
                    msg = uiHandler.obtainMessage(UIHandler.WHAT_VERIFY_CODE_FAILED, resultCode);

                msg.sendToTarget();
                loading = false;
            }
        });
    }

    @Override
    public void bySubmit() {
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The order is submitted first; if the user is not logged in, its response is
                // dropped and Migu SSO starts with uiHandler instead.
                ResponseMessage rm = ResourceService.bySubmit(specialBook, null);
                if(!Manager.accountInfo.isLogin()){
                    if (authnHelper == null) {
                        authnHelper = new AuthnHelper(act);
                    }
                    UserService.getInstance().doMiguSSO(authnHelper, uiHandler);
                }else{
                    // Result 0 posts WHAT_BY_OK; any other result, or a null response, posts
                    // WHAT_BY_NG, whose handler copes with a null obj.
                    if (rm != null) {
                        if (rm.getResult() == 0) {
                            uiHandler.obtainMessage(UIHandler.WHAT_BY_OK, rm).sendToTarget();
                        } else {
                            uiHandler.obtainMessage(UIHandler.WHAT_BY_NG, rm).sendToTarget();
                        }
                    } else {
                        uiHandler.obtainMessage(UIHandler.WHAT_BY_NG, rm).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	// 正在请求短信验证码
	boolean loading = false;
    private RdoInfo rdoInfo = null;
    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * are handled on that thread's Looper.
     */
    private UIHandler uiHandler = new UIHandler(this);

    /**
     * Static with a WeakReference so queued messages do not keep the activity alive; if it is
     * gone, the message is handed to super and dropped.
     */
    private static class UIHandler extends Handler {
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_LOAD_FAILED = 2;
		protected static final int WHAT_LOAD_NETERROR = 3;
		protected static final int WHAT_VERIFY_CODE_OK = 6;
		protected static final int WHAT_VERIFY_CODE_FAILED = 7;
        protected static final int WHAT_BY_OK = 15;
        protected static final int WHAT_BY_NG = 16;
        protected static final int WHAT_LOAD_BY_ORDER_OK = 17;

		private WeakReference<XingBookPayActivity> ref;

		UIHandler(XingBookPayActivity fragment) {
			this.ref = new WeakReference<XingBookPayActivity>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			XingBookPayActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case WHAT_LOAD_START:
				break;
			case WHAT_LOAD_SUCCEED:
				break;
			case WHAT_LOAD_FAILED:
				break;
			case WHAT_LOAD_NETERROR:
				break;
			case WHAT_VERIFY_CODE_OK:
				int resultCode = 200;
				MiguToast.showToast(act, resultCode == 200 ? "短信验证码已发送，请注意查收！" : "发送短信验证码失败[" + resultCode + "]");
				break;
			case WHAT_VERIFY_CODE_FAILED:
				MiguToast.showToast(act, "短信验证码发送失败，请重试！");
                act.detailUI.clearCountDown();
				break;
            case WHAT_BY_OK:
                Toast.makeText(act, "订购成功！", Toast.LENGTH_SHORT).show();
                // Records "1" under the special's orid before hiding the pay button and closing
                // the info panel.
                StorageUtils.saveConfig4String(act,specialBook.getOrid(),"1");
                payCallback();
                act.detailUI.closeRdoInfo();
                if(act.formClassBuyAct){
                    XingBookPayActivity.sendMessageToClassBuyAct();
                }
                break;
            case WHAT_BY_NG:
                ResponseMessage rm = (ResponseMessage) msg.obj;
                if (rm != null) {
                    String resultMessage = "";
                    // Known codes get a reason appended; any other code leaves resultMessage
                    // empty. For example 22902 shows "订购失败！请重新获取验证码", and an unknown code shows
                    // only "订购失败！".
                    switch (rm.getResult()) {
                        case 25901:
                            resultMessage = "已订购该包月，无需重复订购";
                            break;
                        case 22902:
                            resultMessage = "请重新获取验证码";
                            break;
                        case 22905:
                            resultMessage = "验证码为空";
                            break;
                        case 800204:
                            resultMessage = "请输入正确的验证码";
                            break;
                        case 33903:
                            resultMessage = "鉴权失败，请重新登录";
                            break;
                        case 34999:
                            resultMessage = "计费失败";
                            break;
                        case 500:
                            resultMessage = "系统内部错误";
                            break;
                    }
                    Toast.makeText(act, "订购失败！" + resultMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(act, "订购失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            case WHAT_LOAD_BY_ORDER_OK:
                resultCode = act.rdoInfo.orderResultCode;
                // Only an order result of 200 shows the info panel again.
                if (resultCode == 200) {
                    act.detailUI.showRdoInfo();
                }
                break;
			default:
				break;
			}
			super.handleMessage(msg);
			return;
		}

	}
    /**
     * Posts what=1 to ClassBuyActivity's static handler.
     */
    public static void sendMessageToClassBuyAct(){
        ClassBuyActivity.getHandler().obtainMessage(1).sendToTarget();
    }

    public static void payCallback(){
        // Does nothing when no button was registered through setButton.
        if(payButton != null)
        payButton.setVisibility(View.GONE);
    }
    private  static Button payButton = null;

    /**
     * Stored in a static field, so the last button set is the one hidden, whichever instance set
     * it.
     */
    public static void setButton(Button button){
        payButton = button;
    }


}
