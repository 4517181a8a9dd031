/*
 * Builds a modal order panel in code. It is a transparent full-screen layer with a centred rounded
 * white card. The card holds a title bar with a close icon, the item name and price, the paying
 * phone number, a verification-code field and an order button. Every size is a base design value
 * multiplied by uiScale. Taps are routed through onClick to the host's Callback, which does the
 * code request, submission and closing, while this view only collects input for getMdn and
 * getVerifyCode. The host calls setSpecial before showing it and countDownCode after requesting a
 * code; clearCountDown ends the 60-second lockout early.
 */
package com.lorvobex.xingbook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.common.Manager;
import com.lorvobex.common.XbUtils;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.AccountEditAct;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.util.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click listener for the backdrop and every tappable child, and as the TextWatcher
 * that caps the verification code at six characters.
 */
@SuppressLint("NewApi")
public class XingBookPayDetailUI extends RelativeLayout implements View.OnClickListener,TextWatcher{
	/**
	 * Base sizes are design units turned into pixels by multiplying with uiScale; for example,
	 * with uiScale 0.5 the card becomes 310 by 350 pixels.
	 */
	private static final int BASE_WIDTH                 = 620;
	private static final int BASE_HEIGHT                = 700;
	private static final float BASE_TITLE_TEXTSIZE      = 38.4f;
	private static final int BASE_TITLE_HEIGHT          = 108;
	private static final int COLOR_TITLE_TEXTCOLOR      = 0xffffffff;
	/**
	 * The close icon's padding of 60 left, 34 right and 33 top and bottom inside its 136 by 108
	 * box leaves a 42 by 42 area, into which FIT_XY stretches the image.
	 */
	private static final int BASE_CLOSE_WIDTH           = 136;
	private static final int BASE_CLOSE_HEIGHT          = 108;
	private static final int BASE_CLOSE_PLEFT            = 60;
	private static final int BASE_CLOSE_PRIGHT           = 34;
	private static final int BASE_CLOSE_PV               = 33;
	private static final int BASE_SHARE_WIDTH           = 138;
	private static final int BASE_MARGINH               = 34;
	private static final int BASE_RADIU                 = 35;
	/**
	 * Sent when the account editor is launched; the result is delivered to the hosting Activity's
	 * onActivityResult, not to this view.
	 */
	private static final int REQUEST_CODE_EDIT =1;

	/**
	 * Host handler that carries out closing, submitting and verification-code requests.
	 */
	private Callback    callback;
	/**
	 * Kept for analytics events, hiding the keyboard, starting the account editor and finishing;
	 * the views themselves are built with the application context.
	 */
	private Activity    act;
	private float       uiScale;
	private TextView    titleView;
	private ImageView    closeView;
	private int screenWidth;
	private XbLayout rdoLayout;
	private RelativeLayout loadingUI;
	private Button buyBtn;
	private EditText numEdit;
	private EditText checkEdit;
	private TextView getCheck,numChange;
	private CountDownTimer countDownTimer;
	/**
	 * The item being ordered, set by setSpecial.
	 */
	private SpecialBean special;
	private TextView name,sprice;
	/**
	 * Holds this view only weakly; see UIHandler.
	 */
	private UIHandler uiHandler = new UIHandler(this);

	/**
	 * Builds the whole view tree at once and ends by filling the phone row through showRdoInfo, so
	 * the payment number or account info it reads must already be set when the panel is
	 * constructed.
	 */
	public XingBookPayDetailUI(Activity act,float uiScale,Callback callback) {
		super(act.getApplicationContext());
		this.act    = act;
		this.uiScale= uiScale;
		this.callback = callback;
		// The root layer is transparent and clickable, so a tap outside the card reaches the last
		// branch of onClick and closes the panel.
		setBackgroundColor(0);
		setOnClickListener(this);
		screenWidth     = Manager.getScreenWidth(act);
		
		Context context = act.getApplicationContext();

		/*首先设置内容的ui*/
		RelativeLayout contentView  = new RelativeLayout(context);
		contentView.setPadding(0, 0, 0,(int)(25*uiScale));
		// Consuming every touch on the card keeps taps on its empty areas from falling through to
		// the root layer, which would close the panel.
		contentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		int radiu                     = (int)(BASE_RADIU*uiScale);
		// The eight values are x and y radii for the four corners, so every corner of the card is
		// rounded.
		float[] radii                 = new float[]{radiu,radiu,radiu,radiu,radiu,radiu,radiu,radiu};
		// setBackground exists only from API 16; older devices get the same drawable through the
		// deprecated setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			contentView.setBackground(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radii, 0xffffffff));
		} else {
			contentView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radii, 0xffffffff));
		}
		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams((int)(BASE_WIDTH*uiScale), (int)(BASE_HEIGHT*uiScale));
		// -1 is the value of RelativeLayout.TRUE, which switches the rule on.
		params.addRule(CENTER_IN_PARENT, -1);
		contentView.setLayoutParams(params);
		addView(contentView);

		RelativeLayout titleLayout        = new RelativeLayout(context);
		titleLayout.setId(R.id.xingbookdetail_title);
		// Only the first four values, the top-left and top-right corners, are rounded, so the blue
		// bar follows the card's top edge and meets the body squarely.
		float[] titleradii            = new float[]{radiu,radiu,radiu,radiu,0,0,0,0};
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			titleLayout.setBackground(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, titleradii, 0xff506fa5));
		} else {
			titleLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, titleradii, 0xff506fa5));
		}
		params                              = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(BASE_TITLE_HEIGHT*uiScale));
		titleLayout.setLayoutParams(params);
		contentView.addView(titleLayout);

		titleView                           = new TextView(context);
		// Side padding close to the close icon's width keeps the centred title text clear of the
		// icon at the right edge.
		titleView.setPadding((int)(BASE_CLOSE_WIDTH*uiScale),0,(int)(BASE_SHARE_WIDTH*uiScale),0);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(COLOR_TITLE_TEXTCOLOR);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE*uiScale);
		params                              = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(BASE_TITLE_HEIGHT*uiScale));
		titleView.setLayoutParams(params);
		titleLayout.addView(titleView);

		closeView                              = new ImageView(context);
		closeView.setOnClickListener(this);
		closeView.setScaleType(ScaleType.FIT_XY);
		closeView.setImageResource(R.drawable.dialog_close_temp);
		closeView.setPadding((int)(BASE_CLOSE_PLEFT*uiScale),(int)(BASE_CLOSE_PV*uiScale),(int)(BASE_CLOSE_PRIGHT*uiScale),(int)(BASE_CLOSE_PV*uiScale));
		params                              = new RelativeLayout.LayoutParams((int)(BASE_CLOSE_WIDTH*uiScale),(int) (BASE_CLOSE_HEIGHT*uiScale));
		params.addRule(ALIGN_PARENT_RIGHT, -1);
		closeView.setLayoutParams(params);
		titleLayout.addView(closeView);
		
		RelativeLayout payLayout               = new RelativeLayout(context);
		params                              = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Everything in the pay area sits under the title bar through the title's resource id.
		params.addRule(BELOW, R.id.xingbookdetail_title);
		payLayout.setLayoutParams(params);
		contentView.addView(payLayout);

		 //线下的标题
		name = new TextView(context);
		// The id lets the price row be placed below the name.
		name.setId(R.id.special_top_title_name);
		name.setSingleLine();
		name.setEllipsize(TruncateAt.END);
		name.setTextColor(0xff333333);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38*uiScale);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin=(int)(80*uiScale);
		name.setLayoutParams(params);
		payLayout.addView(name);
         //线下的价格
		sprice = new TextView(context);
		sprice.setId(R.id.special_details_price);
		sprice.setSingleLine();
		sprice.setEllipsize(TruncateAt.END);
		sprice.setTextColor(0xff84cd6a);
		sprice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50*uiScale);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, name.getId());
		params.topMargin=(int)(20*uiScale);
		sprice.setLayoutParams(params);
		payLayout.addView(sprice);
		// Divider one pixel high whatever uiScale is, placed 60 units below the price.
		View view=new View(context);
		view.setId(R.id.special_details_view);
		view.setBackgroundColor(0xffc0cac5);
		params=new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.BELOW, sprice.getId());
		params.topMargin=(int)(60*uiScale);
		view.setLayoutParams(params);
		payLayout.addView(view);
		
		/*
		 * 填写的内容为如下:
		 * 手机号码
		 * 验证码
		 * 按钮
		 */
		
		RelativeLayout phoneLayout              = new RelativeLayout(context);
		// Numeric ids such as 123456, 223456, 999, 1000, 1005 and 1010 are set by hand so
		// RelativeLayout rules can refer to siblings; they must stay unique within their parent
		// and match the rules that use them.
		phoneLayout.setId(123456);
		params                              = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.special_details_view);
		params.topMargin=(int)(20*uiScale);
		params.leftMargin=(int)(30*uiScale);
		params.rightMargin=(int)(30*uiScale);
		phoneLayout.setLayoutParams(params);
		payLayout.addView(phoneLayout);
		/*支付手机号*/
		TextView number=new TextView(context);
		number.setId(999);
		number.setSingleLine();
		number.setText("支付手机号 : ");
		number.setEllipsize(TruncateAt.END);
		number.setTextColor(0xffb6bbbf);
		number.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*uiScale);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		number.setLayoutParams(params);
		numEdit=new EditText(context);
		// The number cannot be typed here; the displayed value always comes from showRdoInfo.
		numEdit.setClickable(false);
		numEdit.setFocusable(false);
		numEdit.setPadding(0, 0, 0, 0);
		numEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*uiScale);
		numEdit.setTextColor(0xffb6bbbf);
		numEdit.setHintTextColor(0xffaaaaaa);
		numEdit.setSingleLine();
		numEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		numEdit.setGravity(Gravity.CENTER_VERTICAL);
		numEdit.setBackgroundResource(0);
		/*EditText的相对布局*/
		params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// With MATCH_PARENT width, these two rules stretch the field across the gap between the
		// label (999) and the edit link (1000).
		params.addRule(RIGHT_OF, 999);
		params.addRule(LEFT_OF, 1000);
		numEdit.setLayoutParams(params);
		/*修改*/
		numChange=new TextView(context);
		numChange.setId(1000);
		numChange.setSingleLine();
		numChange.setText("修改");
		numChange.setOnClickListener(this);
		numChange.setEllipsize(TruncateAt.END);
		numChange.setTextColor(0xff00b0c8);
		numChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*uiScale);
		numChange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		numChange.setLayoutParams(params);
		phoneLayout.addView(number);
		phoneLayout.addView(numEdit);
		phoneLayout.addView(numChange);
		/*验证码*/
		RelativeLayout prayresLayout              = new RelativeLayout(context);
		prayresLayout.setId(223456);
		params                              = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW,phoneLayout.getId());
		params.topMargin=(int)(10*uiScale);
		params.leftMargin=(int)(30*uiScale);
		params.rightMargin=(int)(30*uiScale);
		prayresLayout.setLayoutParams(params);
		payLayout.addView(prayresLayout);
		TextView codetext = new TextView(context);
		codetext.setId(1005);
		codetext.setSingleLine();
		codetext.setText("验    证    码 : ");
		codetext.setEllipsize(TruncateAt.END);
		codetext.setTextColor(0xffb6bbbf);
		codetext.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*uiScale);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		codetext.setLayoutParams(params);

		getCheck = new TextView(context);
		getCheck.setId(1010);
		getCheck.setSingleLine();
		getCheck.setText("获取验证码");
		getCheck.setOnClickListener(this);
		getCheck.setEllipsize(TruncateAt.END);
		getCheck.setTextColor(0xff00b0c8);
		getCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*uiScale);
		getCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		getCheck.setLayoutParams(params);
		/*editctext*/

		checkEdit=new EditText(context);
		// Unlike numEdit, this field takes focus and typing; the watcher added below enforces the
		// six-character limit.
		checkEdit.setFocusableInTouchMode(true);
		checkEdit.setPadding(10, 0, 0, 0);
		checkEdit.setClickable(true);
		checkEdit.setFocusable(true);
		checkEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*uiScale);
		checkEdit.setTextColor(0xffb6bbbf);
		checkEdit.setCursorVisible(true);
		checkEdit.setHintTextColor(0xff000000);
		checkEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		checkEdit.setSingleLine();
		checkEdit.addTextChangedListener(this);
		checkEdit.setGravity(Gravity.CENTER_VERTICAL);
		checkEdit.setBackground(ParkUIUtils.getGradientDrawable(2, 0xffb6bbbf, 0, 0xfff1fcfc));
		/*EditText的相对布局*/
		params=new LayoutParams((int)(188*uiScale), (int)(66*uiScale));
		// A fixed 188 by 66 box to the right of the label, leaving the rest of the row to the
		// get-code link aligned right.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RIGHT_OF,1005);
		checkEdit.setLayoutParams(params);
		prayresLayout.addView(codetext);
		prayresLayout.addView(getCheck);
		prayresLayout.addView(checkEdit);

		buyBtn                                     = new Button(context);
		buyBtn.setOnClickListener(this);
		buyBtn.setBackground(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, (int)(8*uiScale), 0xff85cd69));
		buyBtn.setText("立即订购");
		buyBtn.setPadding(0, 0, 0, 0);
		buyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*uiScale);
		// A width of 580 plus a left margin of 20 in the 620-wide card leaves 20 on the right,
		// which centres the button.
		params                                     = new RelativeLayout.LayoutParams((int)(580*uiScale), (int)(88*uiScale));
		params.addRule(BELOW,prayresLayout.getId());
		params.topMargin=(int)(40*uiScale);
		params.leftMargin=(int)(20*uiScale);
		buyBtn.setLayoutParams(params);
		payLayout.addView(buyBtn);

		loadingUI                           = new RelativeLayout(context);
		params                              = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, R.id.xingbookdetail_title);
		loadingUI.setLayoutParams(params);


		rdoLayout                           = new XbLayout(act);
		rdoLayout.setId(123);
		rdoLayout.setClickable(true);
		rdoLayout.setScrollContainer(true);
		rdoLayout.setVerticalScrollBarEnabled(true);
		rdoLayout.setBackgroundColor(0xffffffff);
		loadingUI.addView(rdoLayout);

		showRdoInfo();
	}
	
	public void setSpecial(SpecialBean special){
		this.special=special;
		// A stored value of "1" under the item's orid sets the bean's sprice to 0; the price label
		// shows a fixed text either way, so only code reading the bean sees the change.
		if(StorageUtils.getConfig4String(act,special.getOrid()).equals("1")){
			special.setSprice(0);
		}
		name.setText(special.getName());
		sprice.setText("15元/月");
	}
	
	/*
	 * Show order UI
	 */
	public void showRdoInfo(){
		titleView.setText("订购");
		// The dedicated payment number comes first; the account's own number is used only when
		// payMsisdn is null or empty.
		String msisdn   = UserService.payMsisdn;
		if(msisdn==null||msisdn.equals("")){
			msisdn = Manager.accountInfo.mdn;
		}
		// A number is shown only if it is non-null, is not the "-" marker and passes
		// isChinaMobileNO. Otherwise the field shows a prompt and the link reads as a bind action,
		// and both open the same account editor in onClick.
		if(msisdn!=null&&!"-".equals(msisdn)&&XbUtils.isChinaMobileNO(msisdn)){
			numEdit.setText(msisdn);
			numEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			numChange.setText("修改");
		}else{
			numEdit.setText("请绑定支付手机号 ");
			numEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			numChange.setText("绑定");
		}
		numEdit.invalidate();
	}

	public void closeRdoInfo(){
		titleView.setText("故事书内容介绍");
		// Finishes the whole host activity, not just this view.
		act.finish();
	}
	public String getMdn(){
		String mdn=numEdit.getText().toString().trim();
		// Callers get either a number that passes isMobileNO or null, so they must check for null
		// before submitting.
		if(!XbUtils.isMobileNO(mdn)){
			mdn=null;
		}
		return mdn;
	}
	
	public String getVerifyCode(){
		// Returned trimmed as typed; afterTextChanged keeps it to six characters, but its content
		// is not checked here.
		return checkEdit.getText().toString().trim();
	}
	
	public void countDownCode(){
		// Disables the get-code link for 60 seconds. Each one-second tick shows the whole seconds
		// left; for example, 59400 ms remaining gives 59 after integer division.
		checkEdit.requestFocus();
		getCheck.setClickable(false);
		countDownTimer=new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCheck.setText((millisUntilFinished/1000)+"秒");
				getCheck.invalidate();
			}
			@Override
			public void onFinish() {
				getCheck.setText("获取验证码");
				getCheck.invalidate();
				getCheck.setClickable(true);
			}
		};
		// Each call creates a new timer and keeps only the latest one in countDownTimer, which is
		// the one clearCountDown cancels.
		countDownTimer.start();
	}
	
	public void clearCountDown(){
		if(countDownTimer!=null){
			// cancel does not run onFinish, so it is called directly to restore the link text and
			// clickability at once; setting the field to null makes later calls do nothing.
			countDownTimer.cancel();
			countDownTimer.onFinish();
			countDownTimer=null;
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any action, including closing.
		Manager.hideImm(act);
		if(v.equals(closeView)){
			if(callback!=null){
				callback.close();
			}
		}else if(v.equals(buyBtn)){
			MobclickAgent.onEvent(act, "clickKidpakageBuyNow");
			// Stopping the countdown before submitting makes the get-code link usable again for a
			// later attempt.
			clearCountDown();
			callback.bySubmit();
		}else if(v.equals(getCheck)){
			MobclickAgent.onEvent(act, "clickKidpakageGetVcode");
			// Only asks the host for a code; the host must call countDownCode itself to start the
			// lockout.
			callback.getbySMSVerifyCode();
		}else if(v.equals(numChange)){
			Intent aintent=new Intent(act.getApplicationContext(),AccountEditAct.class);
			// The extra with value 9 is read by AccountEditAct. The result goes to the hosting
			// Activity, and the phone row changes only when showRdoInfo runs again.
			aintent.putExtra("com.lorvobex.intent.edittype", 9);
			act.startActivityForResult(aintent, REQUEST_CODE_EDIT);
			act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
		}else{
			// Only the root layer reaches this branch, since it is the one remaining view
			// registered with this listener; this is the tap-outside-to-close path.
			callback.close();
		}
	}
	
	/**
	 * 验证码输入长度限制
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		// Input of seven or more characters, typed or pasted, is cut to the first six. setText
		// enters this method again with six characters, which fails the check, so it does not
		// loop.
		if(s.toString().length()>=7){
			Toast.makeText(act, "字符不能超过6个", Toast.LENGTH_SHORT).show();
			// setText resets the cursor, so the old end position is saved first and clamped to the
			// new length; typing a seventh character at the end gives 7, which is clamped to 6.
			int selEndIndex = Selection.getSelectionEnd(s);
			String newStr = s.toString().substring(0, 6);
			checkEdit.setText(newStr);
			Editable newEditable = checkEdit.getText();
			int newLen = newEditable.length();
			if (selEndIndex > newLen) {
			    selEndIndex = newEditable.length();
			}
			// 设置新光标所在的位置
			Selection.setSelection(newEditable, selEndIndex);
		}
	}

	private static class UIHandler extends Handler {
		/**
		 * The weak reference lets the view be collected while messages are still queued; once it
		 * is gone, messages get the default handling.
		 */
		private WeakReference<XingBookPayDetailUI>  ref;
		public static final int  MSG_WHAT_DONEDOWNLOAD = 1;
		public  UIHandler(XingBookPayDetailUI ui) {
			ref = new WeakReference<XingBookPayDetailUI>(ui);
		}

		@Override
		public void handleMessage(Message msg) {
			XingBookPayDetailUI ui  = ref.get();
			if(ui==null) {
				super.handleMessage(msg);
				return;
			}
			// No message code has its own case, so every message takes the default branch.
			switch(msg.what) {
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Implemented by the host; this view never performs the order, the code request or the closing
	 * itself.
	 */
	public interface Callback {
		public void close();
		public void bySubmit();
		public void getbySMSVerifyCode();
	}
}
