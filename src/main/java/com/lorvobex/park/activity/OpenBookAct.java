/*
 * Shows a small popup that opens a story book off the main thread, then either hands off to
 * FCViewAct or shows an error with a dismiss or re-download button. onCreate reads the intent
 * extras, lays the popup out by hand in absolute coordinates, and submits one task to the shared
 * thread pool. That task picks a course path (keyed by EXTRA_ECLOUDBOOKID) or a shelf path (keyed
 * by the book id, looked up in the database), opens the book with the shared reader, and posts
 * exactly one result code to OpenBookHandler. On a successful open, a second pool task uploads the
 * accumulated read log and keeps or clears it on disk. The dismiss button's tag carries state from
 * the handler to showError and onClick.
 */
package com.lorvobex.park.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Constant;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.migu.util.ReloadXingBookUtil;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.reader.BookReader;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenBookAct extends BaseActivity implements View.OnClickListener, DownloadRequestInterface {
	
	// 故事的index（资源id）
	public static final String EXTRA_BOOK_ID   = "com.lorvobex.park.BOOK_ID";
	// 故事的书签
	public static final String EXTRA_BOOKMARK  = "com.lorvobex.park.BOOKMARK";
	// 故事的名字
	public static final String EXTRA_BOOK_NAME = "com.lorvobex.park.BOOK_NAME";
	// 是否为课程图书
	public static final String EXTRA_IS_COURSE = "com.lorvobex.park.IS_COURSE";
	
	public static final String EXTRA_FORCE_HIDELEVEL = "com.lorvobex.park.EXTRA_FORCE_HIDELEVEL";
	
	public static final String EXTRA_TO_STORE = "com.lorvobex.park.TO_STORE";
	
	public static final String EXTRA_ECLOUDBOOKID = "com.lorvobex.park.EXTRA_ECLOUDBOOKID";
	
	// 一个data层级的暂存intent extra var
	public static final String INTENT_BOOK_BEAN = "com.lorvobex.park.activity";
	
	/**
	 * Values for Message.what, set by the background task and switched on in OpenBookHandler. Only
	 * WHAT_OPENBOOK_FAILED also carries a value in arg1, which is the reader's return code.
	 */
	public static final int WHAT_OPENBOOK_SUCCESS = 0;
	public static final int WHAT_OPENBOOK_NO_ID = 1;
	public static final int WHAT_OPENBOOK_NOT_EXIST = 2;
	public static final int WHAT_OPENBOOK_STATE_ERROR = 3;
	public static final int WHAT_OPENBOOK_FAILED = 4;
	public static final int WHAT_TO_STORE = 5;
	public static final int WHAT_OPENBOOK_NO_COURSECONTENT = 6;
	
	private String bookId, bookMark, bookName;
	private XingBookBean book;
	
	/**
	 * Serves as both the dismiss button's view id and the tag value that marks the re-download
	 * state.
	 */
	private static final int BTN_ID_DISMISS = 1;
	/**
	 * Design sizes, scaled by the X factor in both directions. For example, a scale of 1.5 gives a
	 * 900x600 popup.
	 */
	private static final int BASE_LAYOUT_WIDTH  = 600;
	private static final int BASE_LAYOUT_HEIGHT = 400;
	
	private XbLabelView msgView;
	private XbLabelView dismissBtn;
	
	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the looper of the thread that builds the activity. That is why handleMessage can touch
	 * the views.
	 */
	private Handler openBookHandler = new OpenBookHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		this.bookId = intent.getStringExtra(EXTRA_BOOK_ID);
		this.bookMark  = intent.getStringExtra(EXTRA_BOOKMARK);
		if(intent.hasExtra(INTENT_BOOK_BEAN)){
			book = (XingBookBean) intent.getSerializableExtra(INTENT_BOOK_BEAN);
		}
		if(intent.hasExtra(EXTRA_BOOK_NAME)){
			this.bookName = intent.getStringExtra(EXTRA_BOOK_NAME);
		}
		final boolean toStore = intent.getBooleanExtra(EXTRA_TO_STORE, false);
		
		final boolean isCourse = intent.getBooleanExtra(EXTRA_IS_COURSE, false);
		
		// Defaults to 0 when the caller passes nothing.
		int force_hidelevel = intent.getIntExtra(EXTRA_FORCE_HIDELEVEL, 0);
		DisplayHelper.setForceHideLevels(force_hidelevel);
		// 动态设置布局，定义一个提示框（不用xml）
		float scaleX = Manager.getUiScaleX(this);
		int popupWidth  = Math.round(BASE_LAYOUT_WIDTH * scaleX);
		int popupHeight = Math.round(BASE_LAYOUT_HEIGHT * scaleX);
		
		// Centres the popup. For example, a 1280-wide screen with a 900-wide popup gives left =
		// 190.
		int popupLeft = (Manager.getScreenWidth(this) - popupWidth) / 2;
		int popupTop  = (Manager.getScreenHeight(this) - popupHeight) / 2;
		
		int btnHeight = Math.round(100 * scaleX);
		int btnInset  = Math.round(20 * scaleX);
		int btnMargin = Math.round(20 * scaleX);
		
		XbLayout contentLayout = new XbLayout(this);
		
		XbLabelView popupLayout = new XbLabelView(this);
		popupLayout.bgColor = Color.WHITE;
		popupLayout.roundCornerSize = 10;
		popupLayout.setBgShadow(3, 1, 1, Color.BLACK);
		popupLayout.layout(popupLeft, popupTop, popupLeft + popupWidth, popupTop + popupHeight);
		contentLayout.addView(popupLayout);
		contentLayout.setOnClickListener(this);
		
		msgView = new XbLabelView(this);
		msgView.text = "正在打开故事书...";
		msgView.textSize = 46 * scaleX;
		msgView.textColor = 0xFF666666;
		msgView.textGravity = Gravity.CENTER;
		msgView.setBgShadow(3, 1, 1, Color.BLACK);
		// The message area stops above the button row, so the text is centred only in the upper
		// part of the popup.
		msgView.layout(popupLeft, popupTop, popupLeft + popupWidth, 
				popupTop + popupHeight  - btnHeight - btnMargin);
		contentLayout.addView(msgView);
		
		dismissBtn = new XbLabelView(this);
		dismissBtn.setOnClickListener(this);
		dismissBtn.setId(BTN_ID_DISMISS);
		dismissBtn.text = "取消";
		dismissBtn.textSize = 46 * scaleX;
		dismissBtn.textColor = 0xFFFFFFFF;
		dismissBtn.textGravity = Gravity.CENTER;
		dismissBtn.roundCornerSize = 10;
		dismissBtn.bgColor = 0xFF999999;	
		// The button stays inert until showError makes it clickable. Until then, only a tap on the
		// background layout closes the screen.
		dismissBtn.setClickable(false);
		// showError and onClick unbox the tag, so it must never be null.
		dismissBtn.setTag(0);
		// The button spans the popup width minus btnInset on each side and sits btnMargin above
		// the popup's bottom edge.
		dismissBtn.layout( 
			popupLeft + btnInset, popupTop + popupHeight - btnHeight - btnMargin, 
			popupLeft + popupWidth - btnInset, popupTop + popupHeight  - btnMargin);
		contentLayout.addView(dismissBtn);
		
		setContentView(contentLayout);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		final Manager manager = Manager.getInstance();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The message is obtained up front and sent once at the end of run. Every branch
				// below sets what before that send.
				Message message = openBookHandler.obtainMessage();
				
				// Course books ignore EXTRA_BOOK_ID and use EXTRA_ECLOUDBOOKID instead. The local
				// bookId below shadows the field.
				if(isCourse){
					BookReader reader = manager.getReader();
					final String bookId = intent.getStringExtra(EXTRA_ECLOUDBOOKID);
					if(bookId != null){
						XingBookShelfBean s = new XingBookShelfBean(bookId, "");
						int ret = reader.openBook(s,
								getResources().getConfiguration().locale);
						if(ret == BookReader.OPEN_OK){
							// Uploads the full pending log. A null response or a non-200 status
							// keeps the log on disk for the next attempt. RESULT_OK or
							// RESULT_READLOG_UPDATE_FAILED deletes the file, and any other result
							// keeps it.
							ManagerInterface.threadPool.execute(new Runnable() {
								
								@Override
								public void run() {
									String rl = getReadLog(bookId);
									ResponseMessage rm = UserService.getInstance().submitReadLog(rl);
									if(rm == null || rm.getStatusCode() != 200){
										saveReadLog(rl);
									}else{
										if(rm.getResult() == ResponseMessage.RESULT_OK
												|| rm.getResult() == ResponseMessage.RESULT_READLOG_UPDATE_FAILED){
											saveReadLog(null);
										}else{
											saveReadLog(rl);
										}
									}
								}
							});
							// The display helper may be null. In that case the book's size,
							// orientation and hide levels are not applied.
							if (manager.getDisplayHelper(OpenBookAct.this) != null) {
								Setup xbSetup = reader.getBook().getSetup();
								manager.getDisplayHelper(OpenBookAct.this).setBookInfo(
										xbSetup.bookWidth, xbSetup.bookHeigth, xbSetup.getScreenOrient());
								DisplayHelper.setHideLevels(xbSetup.getHideLevels());
							}
							message.what = WHAT_OPENBOOK_SUCCESS;
						}else{
							message.what = WHAT_OPENBOOK_FAILED;
							message.arg1 = ret;
						}
					}else{
						message.what = WHAT_OPENBOOK_NO_COURSECONTENT;
					}
				}else if (bookId != null && !"".equals(bookId)) {
					DatabaseHelper databaseHelper = manager.getDatabaseHelper();
					final XingBookShelfBean storyInfo = databaseHelper.findShelfBookInfoFromDb(bookId);
					if (storyInfo != null) {
						// A shelf entry whose download is not complete is reported as
						// WHAT_OPENBOOK_STATE_ERROR and is not opened.
						if (storyInfo.isDownloadComplete()) {
							databaseHelper.setLastRead(storyInfo);
							
							BookReader reader = manager.getReader();
							int sign = -1;
							int pageIndex = -1;
							// The page index is the text before the first comma of the bookmark.
							// For example, "12,..." gives 12, while "ab,..." falls back to -1
							// through StringUtil.toInt. A bookmark without a comma also stays at
							// -1, and the book then opens by locale.
							if (bookMark != null) {
								sign = bookMark.indexOf(',');
								if (sign > -1) {
									pageIndex = StringUtil.toInt(bookMark.substring(0, sign), -1);
								}
							}
							
							int ret;
							if (pageIndex > -1) {
								ret = reader.openBook(storyInfo, pageIndex);
							} else {
								ret = reader.openBook(storyInfo,
										getResources().getConfiguration().locale);
							}
							
							if(ret == BookReader.OPEN_OK){
								ManagerInterface.threadPool.execute(new Runnable() {
									@Override
									public void run() {
										String rl = getReadLog(storyInfo.getOrid());
										ResponseMessage rm = UserService.getInstance().submitReadLog(rl);
										if(rm == null || rm.getStatusCode() != 200){
											saveReadLog(rl);
										}else{
											if(rm.getResult() == ResponseMessage.RESULT_OK
													|| rm.getResult() == ResponseMessage.RESULT_READLOG_UPDATE_FAILED){
												saveReadLog(null);
											}else{
												saveReadLog(rl);
											}
										}
									}
								});
								if (manager.getDisplayHelper(OpenBookAct.this) != null ) {
									Setup xbSetup = reader.getBook().getSetup();
									manager.getDisplayHelper(OpenBookAct.this).setBookInfo(
											xbSetup.bookWidth, xbSetup.bookHeigth, xbSetup.getScreenOrient());
									DisplayHelper.setHideLevels(xbSetup.getHideLevels());
								}
								message.what = WHAT_OPENBOOK_SUCCESS;
							}else{
								message.what = WHAT_OPENBOOK_FAILED;
								message.arg1 = ret;
							}
						}else{
							message.what = WHAT_OPENBOOK_STATE_ERROR;
						}
					}else{
						// The book is not on the shelf. With EXTRA_TO_STORE set, the handler opens
						// the detail page instead of showing an error.
						if(toStore){
							message.what = WHAT_TO_STORE;
						}else{
							message.what = WHAT_OPENBOOK_NOT_EXIST;
						}
					}
				} else {
					message.what = WHAT_OPENBOOK_NO_ID;
				}
				message.sendToTarget();
			}
		});
	}
	
	/**
	 * Turns the waiting popup into an error state: new message text, a green clickable button, and
	 * both views redrawn.
	 */
	private void showError(String msg){
		msgView.text = msg;
		
		dismissBtn.text = "我知道了";
		dismissBtn.bgColor = 0xFF6CD047;
		dismissBtn.setHilighted(0xFF0066CC);
		dismissBtn.setClickable(true);
		msgView.invalidate();
		dismissBtn.invalidate();
		
		// Only the WHAT_OPENBOOK_FAILED path sets this tag to BTN_ID_DISMISS, before calling
		// here. Then the button reads "重新下载", and tapping it stages the book for reloading in
		// onClick.
		int tag = (Integer) dismissBtn.getTag();
		if (tag == BTN_ID_DISMISS) {
			dismissBtn.text = "重新下载";
		}
	}
	
	/**
	 * Consumes the back key, so the popup can be closed only through the button or a tap on the
	 * background. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getTongjiPageName() {
		return "故事书-打开";
	}
	
	@Override
	public void requestDownload(String id, String name, String url, int type){
		Manager manager = Manager.getInstance();
		manager.getDownloadClient().requestDownload(id, name, url, type);
	}

	/**
	 * Holds the activity through a WeakReference, so a pending message does not keep a finished
	 * activity alive. Messages that arrive after it has been collected are dropped.
	 */
	static class OpenBookHandler extends Handler{
		
		private WeakReference<OpenBookAct> ref;
		
		OpenBookHandler(OpenBookAct act){
			ref = new WeakReference<OpenBookAct>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final OpenBookAct act = ref.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_OPENBOOK_SUCCESS:
			{
				// Stops any running music playback with an action intent limited to the service's
				// own package.
				Context musicContext = MusicService.instance;
				if (musicContext != null) {
					Intent intent = new Intent("com.lorvobex.migu.musicservice.action.STOP");
					intent.setPackage(musicContext.getPackageName());
					musicContext.startService(intent);
				}
				// Passes the bookmark on as FORCE_BOOKMARK so FCViewAct can honour it.
				Intent intent = new Intent(act, FCViewAct.class);
				if (act.bookMark != null) {
					intent.putExtra("com.lorvobex.park.FORCE_BOOKMARK", act.bookMark);
				}
				act.startActivity(intent);
				act.setResult(RESULT_OK);
				act.finish();
				// Called right after finish so the custom animation replaces the default exit
				// transition.
				act.overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
			}
				break;
			case WHAT_OPENBOOK_NO_ID:
				act.showError("故事开小差了，请稍后再试~");
				break;
			case WHAT_OPENBOOK_NOT_EXIST:
				act.showError("故事书正在更新，请稍后再来看！");
				break;
			case WHAT_OPENBOOK_STATE_ERROR:
				act.showError("故事开小差了，请稍后再试~~");
				break;
			case WHAT_OPENBOOK_FAILED:
			{
				// Two ids are kept: strId for the parse errors and stringId for the version and
				// unknown cases, with strId 0 meaning stringId is used. For example, arg1 = 4
				// leaves strId at 0 and shows unsupport_version, while arg1 = 2 shows
				// bparse_error.
				int stringId = R.string.unknown_error;
				int strId = 0;
				// 按打开书籍的返回码选择错误提示
				switch (msg.arg1) {
				case 1:
					strId = R.string.cparse_error;
					break;
					
				case 2:
					strId = R.string.bparse_error;
					break;
					
				case 3:
					strId = R.string.aparse_error;
					break;
					
				case 4:
					stringId = R.string.unsupport_version;
					break;
					
				case 5:
					strId = R.string.dparse_error;
					break;
					
				case 6:
					stringId = R.string.orflower_version;
					break;
					
				default:
					stringId = R.string.unknown_error;
					break;
				}
				// The tag must be set before showError, which reads it to relabel the button.
				act.dismissBtn.setTag(BTN_ID_DISMISS);
				if (strId == 0) {
					act.showError(act.getResources().getString(stringId));
				} else {
					act.showError(act.getResources().getString(strId));
				}
			}
				break;
			case WHAT_TO_STORE:
			{
				// The activity closes with RESULT_OK, as it does on a successful open, after
				// starting the detail screen.
				XingBookDetailActivity.startCuActivity(act, act.bookId, false);
				act.setResult(RESULT_OK);
				act.finish();
			}
				break;
			case WHAT_OPENBOOK_NO_COURSECONTENT:
			{
				act.showError("没有提供课程图书信息");
				break;
			}
			default:
				break;
			}
		}
	}
	
	
	/**
	 * A tap on the background layout simply finishes the activity. A dismiss button tagged
	 * BTN_ID_DISMISS first resets ReloadXingBookUtil and then fills it with the id, name and, if
	 * present, the book bean, before finishing with RESULT_CANCELED.
	 */
	@Override
	public void onClick(View view) {
		if (view == dismissBtn) {
			int tag = (Integer) view.getTag();
			if (tag == BTN_ID_DISMISS) {
				ReloadXingBookUtil.reset();
				ReloadXingBookUtil.needReload = true;
				ReloadXingBookUtil.orid = bookId;
				ReloadXingBookUtil.name = bookName;
				if(book != null)
					ReloadXingBookUtil.book = book;
			}
			setResult(RESULT_CANCELED);
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * Reads the whole log file, joining its lines without separators, and parses the result as a
	 * JSON array. A missing file or an I/O or parse error leaves the empty array. A record with
	 * orfId and the current time in milliseconds is appended, so earlier unsent records go out
	 * together with the new one.
	 */
	private String getReadLog(String orid){
		JSONArray json = new JSONArray();
		try {
			File recordFile = new File(Constant.BOOK_READ_LOG);
			if(recordFile.exists()){
				BufferedReader br = new BufferedReader(new FileReader(recordFile));
				StringBuffer sb = new StringBuffer();
				String text = null;
				while ((text = br.readLine()) != null) {
					sb.append(text);
				}
				br.close();
				json = new JSONArray(sb.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject record = new JSONObject();
		try {
			record.put("orfId", orid);
			record.put("time", System.currentTimeMillis());
			json.put(record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Always deletes the existing file first. A null log therefore just clears it, and a non-null
	 * log is rewritten in full. Returns false only when the write throws.
	 */
	private boolean saveReadLog(String log){
		File recordFile = new File(Constant.BOOK_READ_LOG);
		if(recordFile.exists()){
			recordFile.delete();
		}
		if(log != null){
			try {
				recordFile.createNewFile();
				FileWriter writer = new FileWriter(recordFile);
				writer.write(log);
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Closes any open reading screens before launching. FLAG_ACTIVITY_NEW_TASK lets the caller
	 * pass a non-activity Context.
	 */
	public static void startCurActivity(Context context, String storyId, boolean isToDetail){
		QuitReading();
		Intent intent = new Intent(context, OpenBookAct.class);
		intent.putExtra(EXTRA_BOOK_ID, storyId);
		intent.putExtra(EXTRA_TO_STORE, isToDetail);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Each reading screen is reached through its static instance and acted on only when that
	 * instance is non-null.
	 */
	public static void QuitReading(){
		if(ReadingAct.getInstance() != null){
			ReadingAct.getInstance().readCompleted(0);
		}
	    if(FCViewAct.getInstance() != null){
	    	FCViewAct.getInstance().close();
	    }
	    if(BCViewAct.getInstance() != null){
	    	BCViewAct.getInstance().toFCViewAct();
	    }
	}
}
