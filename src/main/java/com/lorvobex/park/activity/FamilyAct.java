/*
 * Builds a scrollable personal-information screen of absolutely positioned label rows: the
 * parent's head image, nickname and gender, an account-management row, then the child's head
 * image, nickname, birthday and gender. It also routes taps on those rows to other activities or
 * to background updates. onCreate stacks the rows once by advancing a y cursor, and initGenderUi
 * copies AccountInfo onto the gender selection states, re-reading the whole profile when
 * Manager.needRefreshAccountInfo is set. Gender and birthday edits run on
 * ManagerInterface.threadPool and report back through UIHandler with the status in arg1 and the
 * submitted value in arg2. The main thread then updates the shared Manager.accountInfo and saves
 * it locally.
 */
package com.lorvobex.park.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The constant passed to each row's setId is the value that onClick switches on, so the ten button
 * ids below must stay distinct from one another.
 */
public class FamilyAct extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	// 头像设置
	private static final int BTN_ID_PARENT_HEAD = 1;
	private static final int BTN_ID_CHILD_HEAD = 6;

	// 昵称
	private static final int BTN_ID_PARENT_NAME = 2;
	private static final int BTN_ID_CHILD_NAME = 7;

	// 生日
	private static final int BTN_ID_CHILD_BIRTHDAY = 8;

	// 性别
	private static final int BTN_ID_PARENT_BA = 3;
	private static final int BTN_ID_PARENT_MA = 4;
	private static final int BTN_ID_CHILD_BOY = 9;
	private static final int BTN_ID_CHILD_GIRL = 10;

	// 账号管理
	private static final int BTN_ID_ACCOUNT_MANAGER = 5;

	/**
	 * Head-image requests use the literal codes 0 and 1, so this code must differ from both for
	 * onActivityResult to tell the three requests apart.
	 */
	private static final int REQUEST_CODE_EDIT = 3;

	/**
	 * Message codes that UIHandler switches on; arg1 holds 200 on success or -1 otherwise, and
	 * arg2 holds the value that was submitted.
	 */
	private static final int WHAT_EDIT_BIRTHDAY = 1;
	private static final int WHAT_EDIT_GENDER = 2;

	private XbLabelView parentHeadBtn;
	private XbLabelView parentNameBtn;
	private XbLabelView parentGenderBtn;
	private XbLabelView parentGenderBa;
	private XbLabelView parentGenderMa;
	private XbLabelView childHeadBtn;
	private XbLabelView childNameBtn;
	private XbLabelView birthdayBtn;
	private XbLabelView childGenderBtn;
	private XbLabelView childGenderBoy;
	private XbLabelView childGenderGirl;
	private XbLabelView accountManagerBtn;
	
	/**
	 * Read once in onCreate from the static Manager.accountInfo; onClick and UIHandler check login
	 * through the static field, and the rest of the class uses this reference.
	 */
	private AccountInfo accountInfo;

	/**
	 * Created lazily, either by a tap on the account row while logged out or by UIHandler when a
	 * message arrives while logged out.
	 */
	private AuthnHelper authnHelper;

	/**
	 * Handler messages posted from pool threads reach the activity only through this handler's
	 * weak reference.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XbLayout root = new XbLayout(this);
		root.setBackgroundColor(0xffebebeb);
		root.setScrollContainer(true);
		root.setVerticalScrollBarEnabled(true);
		Manager.getInstance();
		accountInfo = Manager.accountInfo;
		int screenW = Manager.getScreenWidth(this);
		int screenH = Manager.getScreenHeight(this);

		float scaleX = Manager.getUiScaleX(this);

		// add title bar
		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "我的信息";
		titleBar.setBackgroundColor(0xff506fa5);
		int titleBarHeight = TitleBarView.height;
		titleBar.layout(0, 0, screenW, titleBarHeight);
		root.addView(titleBar);
		
		XbLayout container=new XbLayout(this);
		container.setBackgroundColor(0xffebebeb);
		container.inScrollView = true;
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(0xffebebeb);
		scrollView.setScrollContainer(true);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// The scroll view fills the screen below the title bar, and the container it holds is
		// sized at the end of onCreate to the total height of all rows.
		scrollView.layout(0, titleBarHeight, screenW, screenH);
		scrollView.addView(container);
        root.addView(scrollView);

		// Sizes are design units multiplied by scaleX; for example scaleX 0.5 gives x = 8, btnH =
		// 66 and cellMarginY = 17.
		int x = Math.round(16 * scaleX);
		int btnH = Math.round(66 * 2 * scaleX);
		int cellMarginY = Math.round(34 * scaleX);

		// btnY0 is the running top edge; each row is laid out at btnY0 and the cursor then moves
		// down by that row's height, so rows touch with no gaps.
		int btnY0 = cellMarginY;
		int btnX0 = x;
		int btnX1 = screenW - x;

		int rc = Math.round(20 * scaleX);

		Resources res = getResources();
		Bitmap parentHeadBmp = accountInfo.getParentHeadBitmap(getResources());
		// With scaleX 0.5 the icon side is 82, and rc is 10, so a head row is 82 + 2 * 10 = 102
		// tall.
		int headIconLength = (int) (82 * 2 * scaleX);
		parentHeadBtn = new XbLabelView(this);
		parentHeadBtn.setOnClickListener(this);
		parentHeadBtn.setId(BTN_ID_PARENT_HEAD);
		parentHeadBtn.text = "头像";
		parentHeadBtn.textSize = 23 * 2 * scaleX;
		parentHeadBtn.textColor = 0xff666666;
		parentHeadBtn.optionIconW = headIconLength;
		parentHeadBtn.optionIconH = headIconLength;
		parentHeadBtn.optionIcon = parentHeadBmp;
		parentHeadBtn.bgColor = 0xffffffff;
		parentHeadBtn.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		parentHeadBtn.padding = rc;
		parentHeadBtn.roundCornerSize = 30;
		parentHeadBtn.roundCornerType = 1;
		parentHeadBtn.setHilighted(0xffd5d5d5);
		parentHeadBtn.layout(btnX0, btnY0, btnX1, btnY0 + headIconLength + rc * 2);
		container.addView(parentHeadBtn);

		parentNameBtn = parentHeadBtn.clone();
		parentHeadBtn.setHilightedAction(false, parentNameBtn);
		parentNameBtn.setOnClickListener(this);
		parentNameBtn.setId(BTN_ID_PARENT_NAME);
		parentNameBtn.text = "昵称";
		parentNameBtn.optionTextColor = 0xff5abbf6;
		parentNameBtn.optionTextSize = 18 * 2 * scaleX;
		// The edit icon and click handling are enabled only when logged in; otherwise the row
		// shows a placeholder and takes no taps.
		if (accountInfo.isLogin()) {
			parentNameBtn.optionText = accountInfo.hasUserDefinedUserName() ? accountInfo
					.getUserName() : "未设置";
			parentNameBtn.optionIcon = Manager.decodeBitmap(res,
					R.drawable.user_edit);
			parentNameBtn.setClickable(true);
		} else {
			parentNameBtn.optionText = "登录后显示";
			parentNameBtn.optionIcon = null;
			parentNameBtn.setClickable(false);
		}
		// Middle rows drop the rounded corners and get a border that separates them from the row
		// above.
		parentNameBtn.roundCornerSize = 0;
		parentNameBtn.setBorder(0xff888888, 0, 4, 0, 0);

		// Advances past the head row, which is taller than the regular rows.
		btnY0 += headIconLength + rc * 2;
		parentNameBtn.layout(btnX0, btnY0, btnX1, btnY0 + btnH);
		container.addView(parentNameBtn);

		parentGenderBtn = parentNameBtn.clone();
		parentNameBtn.setHilightedAction(true, parentGenderBtn);
		parentGenderBtn.text = "我是";
		parentGenderBtn.optionText = null;
		parentGenderBtn.optionIcon = null;

		parentGenderBtn.setBorder(0xff888888, 0, 4, 0, 0);
		parentGenderBtn.setClickable(false);

		btnY0 += btnH;
		parentGenderBtn.layout(btnX0, btnY0, btnX1, btnY0 + btnH);
		container.addView(parentGenderBtn);
		// The cursor now sits below the gender row, so the gender options placed next take their
		// top from btnY0 - btnH.
		btnY0 += btnH;

		Manager.decodeBitmap(res, R.drawable.info_ba);
		Manager.decodeBitmap(res, R.drawable.info_ma);
		Bitmap genderIcon_unselected = Manager.decodeBitmap(res,
				R.drawable.info_unselect);
		Bitmap genderIcon_selecte = Manager.decodeBitmap(res,
				R.drawable.info_selected);

		// The two parent gender options are separate clickable views laid on top of the right end
		// of the unclickable "我是" row.
		parentGenderBa = new XbLabelView(this);
		parentGenderBa.setId(BTN_ID_PARENT_BA);
		parentGenderBa.setOnClickListener(this);
		parentGenderBa.icon = genderIcon_unselected;
		parentGenderBa.iconSelected = genderIcon_selecte;
		parentGenderBa.text = "星爸";
		parentGenderBa.textColor = 0xff666666;
		parentGenderBa.textSize = parentGenderBtn.textSize;
		parentGenderBa.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		parentGenderBa.setHilighted(0, 0xffff992a);
		parentGenderBa.padding = Math.round(20 * scaleX);

		parentGenderMa = parentGenderBa.clone();
		parentGenderMa.setId(BTN_ID_PARENT_MA);
		parentGenderMa.setOnClickListener(this);
		parentGenderMa.text = "星妈";

		// gender options sit at the right end of the row, "ma" rightmost
		int genderW = Math.round(130 * 2 * scaleX);
		// For example, with screenW 720 and scaleX 0.5, btnX1 is 712 and genderW is 130; a padding
		// of 10 gives gendeX0 572, so Ma spans 572 to 702 and Ba spans 442 to 572.
		int gendeX0 = btnX1 - parentGenderBtn.padding - genderW;
		int genderY0 = btnY0 - btnH;
		parentGenderMa.layout(gendeX0, genderY0, gendeX0 + genderW, btnY0);
		container.addView(parentGenderMa);

		parentGenderBa.layout(gendeX0 - genderW, genderY0, gendeX0, btnY0);
		container.addView(parentGenderBa);

		accountManagerBtn = parentGenderBtn.clone();
		parentGenderBtn.setHilightedAction(true, accountManagerBtn);
		accountManagerBtn.setHilightedAction(true, null);
		accountManagerBtn.setOnClickListener(this);
		accountManagerBtn.setId(BTN_ID_ACCOUNT_MANAGER);
		accountManagerBtn.text = "账号管理";
		// When logged in, the account row shows the user name only when the nickname row is
		// showing "未设置", and shows "已经登录" otherwise.
		if (accountInfo.isLogin()) {
			if (accountInfo.hasUserDefinedUserName()) {
				accountManagerBtn.optionText = "已经登录";
			} else {
				accountManagerBtn.optionText = accountInfo.getUserName();
			}
		} else {
			accountManagerBtn.optionText = "未登录";
		}
		// 52 / 2 and 96 / 2 are integer divisions done before scaling, giving 26 and 48 design
		// units.
		accountManagerBtn.setArrow(0xff9a9a9a, Math.round(52 / 2 * scaleX),
				Math.round(96 / 2 * scaleX), 2);
		accountManagerBtn.setBorder(0xff888888, 0, 4, 0, 0);
		// Head rows use corner type 1 and the closing row of each group uses type 2, which
		// brackets each group as one rounded block.
		accountManagerBtn.roundCornerSize = 30;
		accountManagerBtn.roundCornerType = 2;

		accountManagerBtn.layout(btnX0, btnY0, btnX1, btnY0 + btnH);
		container.addView(accountManagerBtn);
		btnY0 += btnH;
		// Adds the gap that separates the parent group from the child group.
		btnY0 += cellMarginY;

		// The child group repeats the parent layout, cloning the matching parent row and
		// overriding its text, id, listener and option values.
		Bitmap childHeadBmp = accountInfo.getChildHeadBitmap(getResources());
		childHeadBtn = parentHeadBtn.clone();
		childHeadBtn.text = "宝宝头像";
		childHeadBtn.optionIconW = (int) (82 * 2 * scaleX);
		childHeadBtn.optionIconH = (int) (82 * 2 * scaleX);
		childHeadBtn.optionIcon = childHeadBmp;

		childHeadBtn.setOnClickListener(this);
		childHeadBtn.setId(BTN_ID_CHILD_HEAD);
		childHeadBtn.layout(btnX0, btnY0, btnX1, btnY0 + headIconLength + rc * 2);
		container.addView(childHeadBtn);

		childNameBtn = parentNameBtn.clone();
		childNameBtn.text = "宝宝昵称";
		childHeadBtn.setHilightedAction(false, childNameBtn);
		childNameBtn.setOnClickListener(this);
		childNameBtn.setId(BTN_ID_CHILD_NAME);
		if (accountInfo.isLogin()) {
			// An empty child name is shown as the fallback text "故事"; the same rule appears in
			// initGenderUi, onActivityResult and the birthday dialog title.
			childNameBtn.optionText = "".equals(accountInfo.childName) ? "故事"
					: accountInfo.childName;
			childNameBtn.optionIcon = Manager.decodeBitmap(res,
					R.drawable.user_edit);
			childNameBtn.setClickable(true);
		} else {
			childNameBtn.optionText = "登录后显示";
			childNameBtn.optionIcon = null;
			childNameBtn.setClickable(false);
		}
		btnY0 += headIconLength + rc * 2;
		childNameBtn.layout(btnX0, btnY0, btnX1, btnY0 + btnH);
		container.addView(childNameBtn);

		birthdayBtn = childNameBtn.clone();
		childNameBtn.setHilightedAction(true, birthdayBtn);
		birthdayBtn.setOnClickListener(this);
		birthdayBtn.setId(BTN_ID_CHILD_BIRTHDAY);
		birthdayBtn.text = "宝宝生日";
		if (accountInfo.isLogin()) {
			birthdayBtn.optionText = accountInfo.getBirthdayStr();
			birthdayBtn.optionIcon = Manager.decodeBitmap(res,
					R.drawable.user_edit);
			birthdayBtn.setClickable(true);
		} else {
			birthdayBtn.optionText = "登录后显示";
			birthdayBtn.optionIcon = null;
			birthdayBtn.setClickable(false);
		}

		btnY0 += btnH;
		birthdayBtn.layout(btnX0, btnY0, btnX1, btnY0 + btnH);
		container.addView(birthdayBtn);

		// Cloned from the parent gender row, then given corner type 2 because it closes the child
		// group.
		childGenderBtn = parentGenderBtn.clone();
		birthdayBtn.setHilightedAction(true, childGenderBtn);
		childGenderBtn.text = "宝宝性别";
		childGenderBtn.roundCornerSize = 30;
		childGenderBtn.roundCornerType = 2;

		btnY0 += btnH;
		childGenderBtn.layout(btnX0, btnY0, btnX1, btnY0 + btnH);
		container.addView(childGenderBtn);
		btnY0 += btnH;

		Manager.decodeBitmap(res, R.drawable.info_boy);
		Manager.decodeBitmap(res, R.drawable.info_girl);

		// The child options are cloned from the parent options and placed at the same x positions;
		// only the id, listener, text and y position are changed.
		childGenderBoy = parentGenderBa.clone();
		childGenderBoy.setId(BTN_ID_CHILD_BOY);
		childGenderBoy.setOnClickListener(this);
		childGenderBoy.text = "男孩";

		childGenderGirl = parentGenderMa.clone();
		childGenderGirl.setId(BTN_ID_CHILD_GIRL);
		childGenderGirl.setOnClickListener(this);
		childGenderGirl.text = "女孩";
		// Recomputed because the cursor has moved past the child gender row.
		genderY0 = btnY0 - btnH;
		childGenderGirl.layout(gendeX0, genderY0, gendeX0 + genderW, btnY0);
		container.addView(childGenderGirl);
		
		childGenderBoy.layout(gendeX0 - genderW, genderY0, gendeX0, btnY0);
		container.addView(childGenderBoy);

		// Passes false because the views have not been drawn yet, so only the selection flags are
		// set and nothing is invalidated.
		initGenderUi(false);
		// btnY0 already lies below the last row, so adding btnH leaves one row-height of empty
		// space at the bottom of the scroll area.
		container.layout(0, 0, screenW, btnY0 + btnH);
		setContentView(root);
	}

	/**
	 * The option that matches the stored gender is marked selected and made unclickable, so
	 * tapping it again submits nothing. If a stored value matches neither constant, both options
	 * stay unselected and clickable.
	 */
	private void initGenderUi(boolean update) {
		parentGenderBa.isSelected = accountInfo.parentGender == AccountInfo.GENDER_BOY;
		parentGenderBa.setClickable(accountInfo.parentGender != AccountInfo.GENDER_BOY);

		parentGenderMa.isSelected = accountInfo.parentGender == AccountInfo.GENDER_GIRL;
		parentGenderMa.setClickable(accountInfo.parentGender != AccountInfo.GENDER_GIRL);

		childGenderBoy.isSelected = accountInfo.childGender == AccountInfo.GENDER_BOY;
		childGenderBoy
				.setClickable(accountInfo.childGender != AccountInfo.GENDER_BOY);

		childGenderGirl.isSelected = accountInfo.childGender == AccountInfo.GENDER_GIRL;
		childGenderGirl.setClickable(accountInfo.childGender != AccountInfo.GENDER_GIRL);

		if (update) {
			parentGenderBa.invalidate();
			parentGenderMa.invalidate();
			childGenderBoy.invalidate();
			childGenderGirl.invalidate();
			// This method reads the flag but does not clear it, so while it stays true every
			// onResume reloads the head images, names, birthday and account text.
			if (Manager.needRefreshAccountInfo) {
				Resources res = getResources();
				parentHeadBtn.optionIcon = accountInfo
						.getParentHeadBitmap(res);
				parentHeadBtn.invalidate();
				
				// These branches mirror the login-dependent setup in onCreate and must be kept in
				// step with it.
				if(accountInfo.isLogin()) {
					parentNameBtn.optionText = accountInfo
							.hasUserDefinedUserName() ? accountInfo.getUserName()
									: "未设置";
					parentNameBtn.optionIcon = Manager.decodeBitmap(res,
							R.drawable.user_edit);
					parentNameBtn.setClickable(true);

					if (accountInfo.hasUserDefinedUserName()) {
						accountManagerBtn.optionText = "已经登录";
					} else {
						accountManagerBtn.optionText = accountInfo.getUserName();
					}
					
					childNameBtn.optionText = "".equals(accountInfo.childName) ? "故事"
							: accountInfo.childName;

					childNameBtn.optionIcon = Manager.decodeBitmap(res,
							R.drawable.user_edit);
					childNameBtn.setClickable(true);
					
					birthdayBtn.optionText = accountInfo.getBirthdayStr();
					birthdayBtn.optionIcon = Manager.decodeBitmap(res,
							R.drawable.user_edit);
					birthdayBtn.setClickable(true);
				} else {
					parentNameBtn.optionText = "登录后显示";
					parentNameBtn.optionIcon = null;
					parentNameBtn.setClickable(false);

					childNameBtn.optionText = "登录后显示";
					childNameBtn.optionIcon = null;
					childNameBtn.setClickable(false);
					
					birthdayBtn.optionText = "登录后显示";
					birthdayBtn.optionIcon = null;
					birthdayBtn.setClickable(false);
					
					accountManagerBtn.optionText = "未登录";
				}
				
				parentNameBtn.invalidate();
				accountManagerBtn.invalidate();
				
				childNameBtn.invalidate();
				
				childHeadBtn.optionIcon = accountInfo.getChildHeadBitmap(getResources());
				childHeadBtn.invalidate();
				
				birthdayBtn.invalidate();
			}
		}
	}

	/**
	 * Updates the UI first, then submits the new value in the background. If the request fails,
	 * UIHandler calls initGenderUi(true), which restores the options from the still-unchanged
	 * AccountInfo.
	 */
	private void selectGender(int gender, boolean isParent) {
		XbLabelView chosenView, otherView;

		if (isParent) {
			if (gender == AccountInfo.GENDER_BOY) {
				chosenView = parentGenderBa;
				otherView = parentGenderMa;
			} else {
				chosenView = parentGenderMa;
				otherView = parentGenderBa;
			}
		} else {
			if (gender == AccountInfo.GENDER_BOY) {
				chosenView = childGenderBoy;
				otherView = childGenderGirl;
			} else {
				chosenView = childGenderGirl;
				otherView = childGenderBoy;
			}
		}

		chosenView.isSelected = true;
		chosenView.setClickable(false);
		chosenView.invalidate();

		// The other option is reset only if it was selected, which avoids a redraw when neither
		// option was chosen before.
		if (otherView.isSelected) {
			otherView.isSelected = false;
			otherView.setClickable(true);
			otherView.invalidate();
		}

		// parent gender in the upper bits, child gender in the lowest two
		final int packedGender;
		if (isParent) {
			packedGender = (gender << 2) | accountInfo.childGender;
		} else {
			packedGender = (accountInfo.parentGender << 2) | gender;
		}

		// The dialog cannot be cancelled, so the screen is blocked until the worker dismisses it,
		// whatever the request outcome.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在提交修改...");
		progressDialog.show();
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				// The status stays -1 for a null response or any status code other than 200, and
				// UIHandler treats -1 as failure.
				int status = -1;
				ResponseMessage result = UserService.getInstance()
						.updateAccountInfo("gender", String.valueOf(packedGender));
				if (result != null && result.getStatusCode() == 200) {
					status = 200;
					// Setting the flag makes the next onResume reload the displayed profile from
					// AccountInfo.
					Manager.needRefreshAccountInfo = true;
				}
				progressDialog.dismiss();
				uiHandler.obtainMessage(WHAT_EDIT_GENDER, status, packedGender).sendToTarget();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This refreshes the screen on return from the head-image, edit and account screens, since
		// their callers or the edit handlers set the flag.
		if (Manager.needRefreshAccountInfo) {
			initGenderUi(true);
		}
	}

	@Override
	public String getTongjiPageName() {
		return "我的信息";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key is handled, and it closes the screen; every other key returns false
		// without calling super.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		}
		return ret;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// While logged out, every tap opens the login screen instead of performing the row's
		// action.
		if (!Manager.accountInfo.isLogin()) {
			Intent intent = new Intent(this, LoginAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case BTN_ID_PARENT_HEAD: {
			Intent intent = new Intent(this, HeadImageAct.class);
			intent.putExtra("child", false);
			// Request codes 0 for the parent and 1 for the child head are matched in
			// onActivityResult to decide which icon to reload.
			startActivityForResult(intent, 0);
			break;
		}
		case BTN_ID_PARENT_NAME: {
			Intent intent = new Intent(this, AccountEditAct.class);
			intent.putExtra("com.lorvobex.intent.edittype", AccountEditAct.EDITTYPE_NICKNAME);
			startActivityForResult(intent, REQUEST_CODE_EDIT);
			overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			break;
		}
		case BTN_ID_PARENT_BA: {
			selectGender(AccountInfo.GENDER_BOY, true);
			break;
		}
		case BTN_ID_PARENT_MA: {
			selectGender(AccountInfo.GENDER_GIRL, true);
			break;
		}
		case BTN_ID_CHILD_HEAD: {
			Intent intent = new Intent(this, HeadImageAct.class);
			intent.putExtra("child", true);
			startActivityForResult(intent, 1);
			break;
		}
		case BTN_ID_CHILD_NAME: {
			Intent intent = new Intent(this, AccountEditAct.class);
			intent.putExtra("com.lorvobex.intent.edittype", AccountEditAct.EDITTYPE_CHILDNAME);
			startActivityForResult(intent, REQUEST_CODE_EDIT);
			overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			break;
		}
		case BTN_ID_CHILD_BIRTHDAY: {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// A birthday of 0 means unset, and the picker starts at today. Otherwise the stored
			// yyyyMMdd value is split up; for example 20150309 gives year 2015, month (309 / 100)
			// - 1 = 2 (zero-based March) and day 9.
			if (accountInfo.birthday == 0) {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				// birthday is stored as yyyyMMdd
				int birthday = accountInfo.birthday;
				year = birthday / 10000;
				month = (birthday % 10000) / 100 - 1;
				day = (birthday % 10000) % 100;
			}
			DatePickerDialog d = new DatePickerDialog(this, this, year,
					month, day);
			d.setTitle(("".equals(accountInfo.childName) ? "故事"
					: accountInfo.childName) + "的生日");
			// getDatePicker requires API 11. The range runs from 14 years before today up to
			// today: c is read for the maximum first, then moved back 14 years for the minimum. An
			// IllegalArgumentException from the range setters is swallowed, so the dialog still
			// opens.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				DatePicker picker = d.getDatePicker();
				try {
					picker.setMaxDate(c.getTimeInMillis());
					c.add(Calendar.YEAR, -14);
					picker.setMinDate(c.getTimeInMillis());
				} catch(IllegalArgumentException e) {

				}
			}
			d.show();
			break;
		}
		case BTN_ID_CHILD_BOY: {
			selectGender(AccountInfo.GENDER_BOY, false);
			break;
		}
		case BTN_ID_CHILD_GIRL: {
			selectGender(AccountInfo.GENDER_GIRL, false);
			break;
		}
		case BTN_ID_ACCOUNT_MANAGER: {
			if (accountInfo.isLogin()) {
				Intent intent = new Intent(this, AccountManagerAct.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slidein_rtl,
						R.anim.slideout_rtl);
			} else {
				// While logged out, this row starts an SSO login through the handler instead of
				// opening account management.
				if (authnHelper == null) {
					authnHelper = new AuthnHelper(this);
				}
				UserService.getInstance().doMiguSSO(authnHelper, uiHandler);
			}
			break;
		}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			final int dayOfMonth) {
		// Encodes the date as yyyyMMdd, converting the picker's zero-based month; for example
		// 2015, month 2, day 9 gives 20150309. An unchanged date returns early without a request.
		final int newBirthday = year * 10000 + (monthOfYear + 1) * 100
				+ dayOfMonth;
		if (newBirthday == accountInfo.birthday) {
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在提交修改...");
		progressDialog.show();
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				int status = -1;
				ResponseMessage result = UserService.getInstance()
						.updateAccountInfo("birthday",
								String.valueOf(newBirthday));
				if (result != null && result.getStatusCode() == 200) {
					status = 200;
					Manager.needRefreshAccountInfo = true;
				}
				progressDialog.dismiss();
				uiHandler.obtainMessage(WHAT_EDIT_BIRTHDAY, status, newBirthday)
						.sendToTarget();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Head results reload the icon from AccountInfo and set the refresh flag; edit results are
		// matched by comparing resultCode with the edit-type constants.
		if (requestCode == 0) {
			if (resultCode == HeadImageAct.RESULT_HEAD_CHANGED) {
				parentHeadBtn.optionIcon = accountInfo.getParentHeadBitmap(getResources());
				parentHeadBtn.invalidate();
				Manager.needRefreshAccountInfo = true;
			}
		} else if (requestCode == 1) {
			if (resultCode == HeadImageAct.RESULT_HEAD_CHANGED) {
				childHeadBtn.optionIcon = accountInfo
						.getChildHeadBitmap(getResources());
				childHeadBtn.invalidate();
				Manager.needRefreshAccountInfo = true;
			}
		} else if (requestCode == REQUEST_CODE_EDIT) {
			if (resultCode == AccountEditAct.EDITTYPE_NICKNAME) {
				parentNameBtn.optionText = accountInfo.getUserName();
				parentNameBtn.setClickable(true);
				parentNameBtn.invalidate();
				Manager.needRefreshAccountInfo = true;
			} else if (resultCode == AccountEditAct.EDITTYPE_CHILDNAME) {
				childNameBtn.optionText = "".equals(accountInfo.childName) ? "故事"
						: accountInfo.childName;
				childNameBtn.invalidate();
			}
		}
		// The superclass is called after this screen's own handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static, and holding only a weak reference, so messages still queued from worker threads do
	 * not keep a finished activity alive; such messages are dropped.
	 */
	static class UIHandler extends Handler {

		private WeakReference<FamilyAct> ref;

		UIHandler(FamilyAct act) {
			ref = new WeakReference<FamilyAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			FamilyAct act = ref.get();
			if (act == null) {
				return;
			}
			// SSO messages go to UserService first, and a true return means the message was
			// consumed.
			if (UserService.doMiguSSOHandler(msg, act.authnHelper, act)) {
				return;
			}
			// If the session ended before the edit result arrived, the result is discarded and a
			// new SSO login starts instead.
			if (!Manager.accountInfo.isLogin()) {
				if (act.authnHelper == null) {
					act.authnHelper = new AuthnHelper(act);
				}
				UserService.getInstance().doMiguSSO(act.authnHelper,
						act.uiHandler);
				return;
			}
			switch (msg.what) {
			case WHAT_EDIT_BIRTHDAY: {
				if (msg.arg1 == 200) {
					// arg2 holds the yyyyMMdd value that was submitted, which is stored locally
					// and shown as text.
					act.accountInfo.birthday = msg.arg2;
					Manager.getInstance().saveLocalAccountInfo(false);
					act.birthdayBtn.optionText = act.accountInfo
							.getBirthdayStr();
					act.birthdayBtn.invalidate();
				} else {
					Toast.makeText(act, "由于网络原因未能修改成功，请稍后再试！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			case WHAT_EDIT_GENDER: {
				if (msg.arg1 == 200) {
					int gender = msg.arg2;
					// Decodes the packed value from selectGender: the upper bits hold the parent
					// gender and the low two bits the child gender.
					act.accountInfo.parentGender = gender >> 2;
					act.accountInfo.childGender = (gender & 0x03);
					Manager.getInstance().saveLocalAccountInfo(false);
				} else {
					// On failure the UI already shows the new choice, so it is rebuilt from the
					// unchanged AccountInfo to undo the optimistic selection.
					act.initGenderUi(true);
					Toast.makeText(act, "由于网络原因未能修改成功，请稍后再试！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			}
		}
	}
	
}
