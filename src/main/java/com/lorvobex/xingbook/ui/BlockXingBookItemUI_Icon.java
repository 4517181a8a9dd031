/*
 * Builds a square book cover tile in code, scaled by uiScale, with the name below it and overlays
 * for a corner badge, a download state label and a progress mask that shrinks as the download
 * advances. setData binds a book, resets the overlays and calls updateViewForDown, which either
 * follows the download client's live task or maps the book's own downstate to a task state and
 * sends it through onState. The download callbacks act only when the id matches the bound book,
 * and all but onDelete also stop when the shelf database reports -1 for that id. A click starts,
 * pauses or opens the book depending on its downstate; opening checks readability on a worker
 * thread and hands the result back through UIHandler.
 */
package com.lorvobex.xingbook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookStoreBean;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 星书图标条目
 * 实现了 ViewDownloadListener，因为关注下载状态以更新界面
 */
public class BlockXingBookItemUI_Icon extends RelativeLayout implements ViewDownloadListener, IXbResUI, View.OnClickListener {
	
	// ui基础数据
	private static final int BASE_MARGINV = XbResBlockUIData.BASE_MARGINV;
	/**
	 * Base sizes are pixel values at uiScale 1, and every use multiplies them by uiScale; at 1.5
	 * the 150 px icon becomes 225 px.
	 */
	private static final float BASE_STATE_TEXTSIZE = 24f;
	private static final float BASE_NAME_TEXTSIZE = 30f;
	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final int COLOR_STATE_TEXTCOLOR = 0xffffffff;
	private static final int BASE_STATE_TOP = 56;
	private static final int BASE_STATE_WIDTH = 142;
	private static final int BASE_VIP_SIZE = 68;

	private static final int BASE_ICON_SIZE = 150;// 正方形

	private Activity act;// 用于activity开书籍详情，统计
	private float uiScale;
	private DatabaseHelper helper;
	private XingBookStoreBean book;
	private ImageView iconView;
	private TextView stateView,nameView;// 书籍状态，书名 -- download state
	private RelativeLayout progressLayout;
	private View progressView;
	private View vipView, isvipView;
	/**
	 * Receives the delayed "done" message from onState and the readability results posted from the
	 * worker thread in onClick.
	 */
	private UIHandler uiHandler = new UIHandler(this);
	
	@SuppressLint("NewApi")
	public BlockXingBookItemUI_Icon(Activity act,float uiScale) {
		// Views are built on the application context, so getContext() is not the activity; act is
		// kept for the analytics event and for startResourceActivity.
		super(act.getApplicationContext());
		Context context = act.getApplicationContext();
		this.act = act;
		this.uiScale = uiScale;
		// Callbacks query this helper for the shelf download state, where -1 means the book was
		// removed.
		helper = Manager.getInstance().getDatabaseHelper();
		// book view
		setOnClickListener(this);
		// book cover
		iconView = new ImageView(context);
		iconView.setId(R.id.xingbookitemui_iconview);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable; the
		// same split is repeated for the mask and the state label.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) { iconView.setBackground(ParkUIUtils.getXingbookIconBg(uiScale)); }
		else { iconView.setBackgroundDrawable(ParkUIUtils.getXingbookIconBg(uiScale)); }
		
		// par is the scaled icon side, reused for the progress frame, the mask and the name width.
		int par = (int) (BASE_ICON_SIZE*uiScale);
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(par, par);
		iconView.setLayoutParams(params);
		addView(iconView);
		// is vip view
		isvipView = new View(context);
		isvipView.setBackgroundResource(R.drawable.park_book_vip);
		// Sized at 1.25 times the corner badge, for example 68 * 1.0 * 1.25 = 85 px, and starts
		// hidden.
		params = new RelativeLayout.LayoutParams((int)((BASE_VIP_SIZE*uiScale)*1.25), (int)((BASE_VIP_SIZE*uiScale)*1.25));
		isvipView.setLayoutParams(params);
		isvipView.setVisibility(View.GONE);
		addView(isvipView);
		// vip view
		vipView = new View(context);
		vipView.setBackgroundResource(R.drawable.park_book_vip);
		params = new RelativeLayout.LayoutParams((int)(BASE_VIP_SIZE*uiScale), (int)(BASE_VIP_SIZE*uiScale));
		// Pinned to the top-right corner of the cover; setData and UIHandler switch it between the
		// member and the downloaded drawable.
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.xingbookitemui_iconview);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.xingbookitemui_iconview);
		vipView.setLayoutParams(params);
		addView(vipView);
		// progress view
		progressLayout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(par, par);
		// This frame is aligned to the cover's bottom-left corner and clips the mask;
		// updateProgressView changes only its height.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.xingbookitemui_iconview);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.xingbookitemui_iconview);
		progressLayout.setLayoutParams(params);
		addView(progressLayout);
		progressView = new View(context);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) { progressView.setBackground(ParkUIUtils.getXingbookIconProgressBg(uiScale)); }
		else { progressView.setBackgroundDrawable(ParkUIUtils.getXingbookIconProgressBg(uiScale)); }
		params = new RelativeLayout.LayoutParams(par, par);
		// The mask is always a full icon square, so it keeps its shape while the frame around it
		// shrinks.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressView.setLayoutParams(params);
		progressLayout.addView(progressView);
		// state view
		stateView = new TextView(context);
		stateView.setTextColor(COLOR_STATE_TEXTCOLOR);
		stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_STATE_TEXTSIZE*uiScale);
		stateView.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) { stateView.setBackground(ParkUIUtils.getXingbookIconStateBg(uiScale)); }
		else { stateView.setBackgroundDrawable(ParkUIUtils.getXingbookIconStateBg(uiScale)); }
		params = new RelativeLayout.LayoutParams((int)(BASE_STATE_WIDTH*uiScale), LayoutParams.WRAP_CONTENT);
		// With uiScale 1 the label is 142 px wide with a 4 px left margin (8 * 1 / 2), leaving 4
		// px on the right of the 150 px cover, so it sits centred 56 px from the top.
		params.topMargin = (int)(BASE_STATE_TOP*uiScale);
		params.leftMargin = (int)(8*uiScale/2);
		stateView.setLayoutParams(params);
		addView(stateView);
		// name view
		nameView = new TextView(context);
		int margin = (int)(BASE_MARGINV*uiScale);
		// Padding stands in for top and bottom margins, so the gap scales with uiScale and sits
		// inside the label.
		nameView.setPadding(0, margin, 0, margin);// margintop    marginbottom
		nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE*uiScale);
		// Exactly two lines keeps every tile the same height; longer names end in an ellipsis.
		nameView.setLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		params = new RelativeLayout.LayoutParams(par, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW,R.id.xingbookitemui_iconview);
		nameView.setLayoutParams(params);
		addView(nameView);
	}

	/**
	 * 按下载任务或book自身的下载状态更新ui，数据需已绑定
	 */
	public void updateViewForDown() {
		// book must already be bound; setData is the caller that guarantees this.
		int downstate = book.getDownstate();
		TaskItem task = Manager.getInstance().getDownloadClient().getTask(book.getOrid());
		if (task!=null) {// 下载线程中已有，需要按最新任务状态显示ui & 更新 self 下载状态
			onState(book.getOrid(), task.getState());
		}
		else {// 下载线程没有，需要按book自身的下载状态显示ui
			// DOWNSTATE_DOWNLOADED and any unlisted value match no case, so the overlays stay as
			// setData left them.
			switch (downstate) {
			// 显示等待，并加入下载线程
			case XbResource.DOWNSTATE_DOWNLOADING:
				// Shown as waiting before start() is called, so onState finds no task yet and
				// draws the mask at 0 percent.
				onState(book.getOrid(), TaskItem.TASK_STATE_NEW);
				Manager.getInstance().getDownloadClient().start(book.getOrid());// 加入下载线程
				break;
			// 不能下，显示出错
			case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
				onState(book.getOrid(), TaskItem.TASK_STATE_ERROR);
				break;
			// 显示暂停
			case XbResource.DOWNSTATE_UNDOWNLOAD:
			case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
				onState(book.getOrid(), TaskItem.TASK_STATE_PAUSED);
				break;
			}
		}
	}
	
	public String getXingbookId() {
		// Returns null until setData has bound a book.
		return book==null ? null : book.getOrid();
	}
	
	/**
	 * 显示/更新progress view
	 */
	private void updateProgressView(int percent) {
		int par = (int) (BASE_ICON_SIZE*uiScale);
		// The frame covers the part that is not yet downloaded; at uiScale 1 and 40 percent,
		// height = 150 * 60 / 100 = 90, so the top 60 px of the cover show clear.
		int height = (int)((BASE_ICON_SIZE*uiScale)*(100-percent)/100);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(BASE_ICON_SIZE*uiScale), height);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.xingbookitemui_iconview);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.xingbookitemui_iconview);
		progressLayout.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(par, par);
		// A negative top margin (90 - 150 = -60 in the same case) shifts the full-size mask up so
		// that only its lower 90 px show inside the clipped frame.
		params.topMargin = height-par;
		progressView.setLayoutParams(params);
		// The frame becomes visible on every update, including 0 percent, where it covers the
		// whole cover.
		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onState(String xingbookId, int state) {
		// Callbacks arrive for every download, so only the one for the bound book may touch this
		// tile.
		if (xingbookId!=null && book!=null && xingbookId.equals(book.getOrid())) {
			// 已被删除的就不再管回调，shelf book downstate = -1代表已删除
			int down = helper.getShelfBookDownState(xingbookId);
			if (down==-1) return;
			// 显示状态
			int percent = 0;
			// A live task overrides the state passed in and supplies the percent; without a task
			// the percent stays 0 and stateView keeps its current visibility.
			TaskItem task = Manager.getInstance().getDownloadClient().getTask(xingbookId);
			if (task!=null) {
				state = task.getState();
				percent = task.getPercent();
				stateView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
			}
			// Keeps the bound book's downstate in step with the task, because onClick decides what
			// to do from that field.
			book.setDownstateByTaskItemState(state);
			switch (state) {
			case TaskItem.TASK_STATE_NEW:
			case TaskItem.TASK_STATE_WAIT:
				updateProgressView(percent);
				stateView.setText("请稍等···");
				break;
			case TaskItem.TASK_STATE_PREPARE:
				updateProgressView(percent);
				stateView.setText(R.string.connecting);
				break;
			case TaskItem.TASK_STATE_PAUSED:
				updateProgressView(percent);
				stateView.setText(R.string.download_pause);
				break;
			case TaskItem.TASK_STATE_RUNNING:
				// RUNNING is drawn by onProgress, which shows the percentage as the label.
				onProgress(xingbookId, percent);// 会再次确认一下有效性
				break;
			case TaskItem.TASK_STATE_DONE:
				stateView.setText(R.string.download_done);
				// 一会隐藏
				uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_WHAT_DONEDOWNLOAD, 800);
				break;
			case TaskItem.TASK_STATE_ERROR:
				updateProgressView(percent);
				stateView.setText(R.string.download_error);
				break;
			// Any state not listed above is shown the same way as an error.
			default:
				updateProgressView(percent);
				stateView.setText(R.string.download_error);
				break;
			}
		}
	}

	@Override
	public void onProgress(String xingbookId, int percent) {
		if (xingbookId!=null && book!=null && xingbookId.equals(book.getOrid())) {
			int down = helper.getShelfBookDownState(xingbookId);
			if (down==-1) return;
			// The label shows the plain number, for example 37 becomes "37%".
			stateView.setText(percent+"%");
			stateView.setVisibility(View.VISIBLE);
			updateProgressView(percent);
		}
	}

	@Override
	public void onError(String xingbookId, int error) {
		if (xingbookId!=null && book!=null && xingbookId.equals(book.getOrid())) {
			int down = helper.getShelfBookDownState(xingbookId);
			if (down==-1) return;
			// Only the label changes; the progress mask keeps its last height.
			stateView.setText(R.string.download_error);
			stateView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onList() {}

	@Override
	public void onDelete(String xingbookId) {
		if (xingbookId!=null && book!=null && xingbookId.equals(book.getOrid())) {
			// This callback skips the shelf check; it marks the book deleted, clears the overlays,
			// then lets updateViewForDown redraw from the downstate that results.
			book.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
			stateView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			updateViewForDown();
		}
	}

	@Override
	public void onCreateDownloadTask(String xingbookId) {
		if (xingbookId!=null && book!=null && xingbookId.equals(book.getOrid())) {
			int down = helper.getShelfBookDownState(xingbookId);
			if (down==-1) return;
			// Shows the waiting text at once, before any state or progress callback arrives.
			stateView.setText("请稍等···");
			stateView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getResType() {
		// Falls back to the plain book type while no book is bound.
		return book != null ? book.getResType() : XbResourceType.XBRESTYPE_XINGBOOK;
	}
	
	/**
	 * A static class holding a weak reference, so a pending delayed message does not keep the tile
	 * alive; if the tile is gone the message is ignored.
	 */
	private static class UIHandler extends Handler {
		
		public static final int MSG_WHAT_DONEDOWNLOAD = 1;// 下载完成时
		/**
		 * For codes 7 and 8, msg.obj carries the clicked book posted from onClick.
		 */
		protected static final int MSG_WHAT_CAN_OPEN_XINGBOOK = 7;
		protected static final int MSG_WHAT_CAN_NOT_OPEN_XINGBOOK = 8;

		private WeakReference<BlockXingBookItemUI_Icon> ref;
		
		public UIHandler(BlockXingBookItemUI_Icon ui) {
			ref = new WeakReference<BlockXingBookItemUI_Icon>(ui);
		}

		@Override
		public void handleMessage(Message msg) {
			BlockXingBookItemUI_Icon ui = ref.get();
			if (ui==null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case MSG_WHAT_DONEDOWNLOAD:
				ui.stateView.setVisibility(View.GONE);
				ui.progressLayout.setVisibility(View.GONE);
				ui.vipView.setBackgroundResource(R.drawable.park_book_local);
				ui.vipView.setVisibility(View.VISIBLE);
				break;
			case MSG_WHAT_CAN_OPEN_XINGBOOK:
				// msg.obj is the clicked book, captured before the worker thread started, so a
				// rebind in the meantime does not change it.
				XingBookBean cuBook1 = (XingBookBean) msg.obj;
				// getContext() is the application context, which can start an activity only with
				// FLAG_ACTIVITY_NEW_TASK, hence the flag below.
				Intent intent = new Intent(ui.getContext(), OpenBookAct.class);
				intent.putExtra("com.lorvobex.park.BOOK_ID", cuBook1.getOrid());
				intent.putExtra("com.lorvobex.park.BOOK_NAME", cuBook1.getName());
				intent.putExtra("com.lorvobex.park.TO_STORE", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.lorvobex.park.activity", cuBook1);
				ui.getContext().startActivity(intent);
				break;

			case MSG_WHAT_CAN_NOT_OPEN_XINGBOOK:
				XingBookBean cuBook2 = (XingBookBean) msg.obj;
				// When the server refuses reading, the detail page opens instead of the reader.
				XingBookDetailActivity.startCuActivity(ui.getContext(), cuBook2.getOrid(),false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	public void setData(XbResource resource, int blockResourceType, boolean needTopPadding) {
		// A null resource or one of another type is ignored, and the previous binding and views
		// stay as they were.
		if (resource!=null && resource instanceof XingBookBean) {
			// 设置封面等
			book = (XingBookStoreBean) resource;
			ImageHelper.setImageWithCache(book.getThumbUrl(false), iconView, -1, true, false, 0);
			nameView.setText(book.getName());
			// 从阅读状态开始
			stateView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			// The badge priority is downloaded (local icon), then member (vip icon), then no
			// badge.
			if (book.getDownstate()==XbResource.DOWNSTATE_DOWNLOADED) {
				vipView.setBackgroundResource(R.drawable.park_book_local);
				vipView.setVisibility(View.VISIBLE);
			}
			else if (book.isMember()) {
				vipView.setBackgroundResource(R.drawable.park_book_vip);
				vipView.setVisibility(View.VISIBLE);
			}
			else {
				vipView.setVisibility(View.GONE);
			}
			updateViewForDown();
		}
	}


	// 按book自身的下载状态来走
	@Override
	public void onClick(View v) {
		// A click before setData does nothing.
		if (book==null) return;
		Map<String, String> map_value = new HashMap<String, String>();
		map_value.put("orid", book.getOrid());
		// Logs a click event keyed by the book's orid, counted once.
		MobclickAgent.onEventValue(act, "clickXbookIcon", map_value, 1);
		int downstate = book.getDownstate();
		// A failed, paused or not-downloaded book restarts or starts downloading; the tile then
		// updates through the download callbacks, not here.
		if (downstate==XbResource.DOWNSTATE_DOWNLOAD_FAILED
				||downstate==XbResource.DOWNSTATE_DOWNLOAD_PAUSE
				||downstate==XbResource.DOWNSTATE_UNDOWNLOAD) {
			
			Manager.getInstance().getDownloadClient().start(book.getOrid());
			return;
		}
		if (downstate==XbResource.DOWNSTATE_DOWNLOADING) {// 下载中点了就是要暂停
			Manager.getInstance().getDownloadClient().pause(book.getOrid());
			return;
		}
		if(downstate==XbResource.DOWNSTATE_DOWNLOADED){
			// Values are copied into finals for the anonymous thread.
			final String orid = book.getOrid();
			final int resType = book.getResType();
			final XingBookStoreBean clickedBook = book;
			new Thread(){
				@Override
				public void run() {
					// canReadBook is a network call, so it runs off the UI thread and the result
					// returns through uiHandler.
					ResponseMessage rm = ResourceService.canReadBook(orid,resType);
					// A result of 1 opens the reader; any other result, including failure, opens
					// the detail page.
					if(HttpClient.analyzeResponseResult(rm) == 1){
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_CAN_OPEN_XINGBOOK,clickedBook).sendToTarget();
					}else{
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_CAN_NOT_OPEN_XINGBOOK, clickedBook).sendToTarget();
					}
					super.run();
				}
			}.start();
			return;
		}
		// 开启详情页准备下载
		XbResourceType.startResourceActivity(act, book);
	}
	

}
