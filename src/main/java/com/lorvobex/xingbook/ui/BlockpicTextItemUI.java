/*
 * Builds one item of a content block as a RelativeLayout and picks one of three layouts by
 * modelType. Type 12 puts a one-line title and a two-line brief to the right of the cover image.
 * Type 10 hides the cover and shows a small text icon, a divider line and a brief. Any other value
 * shows the cover with a two-line centered name below it. setData fills these views from an
 * XbResource, and a click opens that resource. The download listener callbacks filter events by
 * the held book's id and its shelf download state, then turn task states into a status label and a
 * progress overlay, with delayed UI changes posted through a weak-referenced handler.
 */
package com.lorvobex.xingbook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookStoreBean;

import java.lang.ref.WeakReference;

public class BlockpicTextItemUI extends RelativeLayout implements ViewDownloadListener,
		IXbResUI, View.OnClickListener {
	/**
	 * Holds the view only through a WeakReference, so delayed messages do not keep a detached item
	 * alive. If the view is gone, the message is handed to the base Handler and nothing else
	 * happens.
	 */
	private static class UIHandler extends Handler {
		public static final int MSG_WHAT_DONEDOWNLOAD = 1;
		protected static final int MSG_WHAT_CAN_OPEN_XINGBOOK = 7;
		protected static final int MSG_WHAT_CAN_NOT_OPEN_XINGBOOK = 8;

		private WeakReference<BlockpicTextItemUI> ref;

		public UIHandler(BlockpicTextItemUI ui) {
			ref = new WeakReference<BlockpicTextItemUI>(ui);
		}

		@Override
		public void handleMessage(Message msg) {
			BlockpicTextItemUI ui = ref.get();
			if (ui == null) {
				super.handleMessage(msg);
				return;
			}

			switch (msg.what) {
			// Runs 800 ms after onState sees TASK_STATE_DONE. It hides the status label and the
			// progress overlay and shows the local-book badge in their place.
			case MSG_WHAT_DONEDOWNLOAD:
				ui.stateView.setVisibility(View.GONE);
				ui.progressLayout.setVisibility(View.GONE);
				ui.vipView.setBackgroundResource(R.drawable.park_book_local);
				ui.vipView.setVisibility(View.VISIBLE);
				break;
			// msg.obj must be the book id String. The flag is needed because getContext() is the
			// application context, and starting an activity from a non-activity context requires
			// FLAG_ACTIVITY_NEW_TASK.
			case MSG_WHAT_CAN_OPEN_XINGBOOK: {
					String orid = (String) msg.obj;
					Intent intent = new Intent(ui.getContext(), OpenBookAct.class);
					intent.putExtra("com.lorvobex.park.BOOK_ID", orid);
					intent.putExtra("com.lorvobex.park.TO_STORE", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ui.getContext().startActivity(intent);
				}
				break;
			// msg.obj must be a XingBookBean; its orid is passed to the detail screen.
			case MSG_WHAT_CAN_NOT_OPEN_XINGBOOK: {
					XingBookBean book = (XingBookBean) msg.obj;
					// 银芯打不开的时候来这里
					XingBookDetailActivity.startCuActivity(ui.getContext(), book.getOrid(), false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final int COLOR_STATE_TEXTCOLOR = 0xffffffff;
	/**
	 * The BASE_ sizes are design pixels that are multiplied by uiScale. For example, uiScale 0.5
	 * turns the 30px name text into 15px and the 150px icon size into 75px.
	 */
	private static final float BASE_NAME_TEXTSIZE = 30;
	private static final float BASE_STATE_TEXTSIZE = 24;
	private static final int BASE_MARGINV = XbResBlockUIData.BASE_MARGINV;
	private static final int BASE_ICON_SIZE = 150;
	private static final int BASE_VIP_SIZE = 68;
	private static final int BASE_STATE_TOP = 56;
	private static final int BASE_STATE_WIDTH = 142;
	/**
	 * Static, so every instance shares it. It records whether a type-10 item has already been
	 * built in the current block, which decides whether the divider line is shown.
	 */
	public static boolean isfirst = false;

	private ImageView iconView;
	private TextView nameView;
	private TextView titlenameView;
	private View vipView;
	private XbResource res;
	TextView briefView;
	private ImageView thumbtextView;
	TextView nameView1;
	TextView nameView2;
	RelativeLayout.LayoutParams params1;
	RelativeLayout.LayoutParams params2;
	private int modelType;
	private TextView stateView;
	/**
	 * Created during field initialization on the constructing thread, so its messages run on that
	 * thread's looper.
	 */
	private UIHandler uiHandler = new UIHandler(this);
	private XingBookStoreBean book;
	private Activity act;
	private View progressView;
	private RelativeLayout progressLayout;
	private DatabaseHelper helper;
	private float uiScale;
	private View isvipView;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public BlockpicTextItemUI(Activity act, float uiScale, int modelType, XbResource item, XbResourceBlock block) {
		// The view itself and most child views use the application context. The type-12 container
		// and the type-10 divider line use the activity.
		super(act.getApplicationContext());
		Context context = act.getApplicationContext();
		this.modelType = modelType;
		this.act = act;
		this.uiScale = uiScale;

		helper = Manager.getInstance().getDatabaseHelper();

		setOnClickListener(this);

		iconView = new ImageView(context);
		iconView.setId(R.id.xingbookitemui_iconview);
		iconView.setScaleType(ScaleType.FIT_XY);

		// setBackground exists only from API 16; older releases need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			iconView.setBackground(ParkUIUtils.getXingbookIconBg(uiScale));
		} else {
			iconView.setBackgroundDrawable(ParkUIUtils.getXingbookIconBg(uiScale));
		}

		// size (150 scaled) sets only the width of nameView. The cover takes its width and height
		// from the block's image size, so imgWidth 200 at uiScale 1.5 gives a 300px-wide cover.
		int size = (int) (BASE_ICON_SIZE * uiScale);
		int wsize = (int) (block.imgWidth * uiScale);
		int hsize = (int) (block.imgHeight * uiScale);
		LayoutParams params = new LayoutParams(wsize, hsize);
		iconView.setLayoutParams(params);
		addView(iconView);

		if (modelType == 12) {
			LinearLayout container = new LinearLayout(act);
			// The container sits right of the cover and is centered vertically in the item, with a
			// 24px scaled left gap.
			LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.RIGHT_OF, R.id.xingbookitemui_iconview);
			params3.addRule(RelativeLayout.CENTER_IN_PARENT);
			int size1 = (int) (24 * uiScale);
			params3.leftMargin = size1;
			container.setLayoutParams(params3);
			container.setGravity(Gravity.LEFT);
			container.setOrientation(LinearLayout.VERTICAL);
			addView(container);

			titlenameView = new TextView(context);
			titlenameView.setPadding(0, 0, 0, 0);
			titlenameView.setTextColor(COLOR_NAME_TEXTCOLOR);
			titlenameView.setText("哈哈哈");
			titlenameView.setGravity(Gravity.LEFT);
			titlenameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
			titlenameView.setLines(1);
			titlenameView.setEllipsize(TruncateAt.END);
			params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RIGHT_OF, R.id.xingbookitemui_iconview);
			params2.leftMargin = size1;
			params2.topMargin = size1 * 2;
			titlenameView.setLayoutParams(params2);
			container.addView(titlenameView);

			briefView = new TextView(context);
			briefView.setId(100);
			briefView.setTextColor(0xff7c7c7c);
			briefView.setGravity(Gravity.LEFT);
			briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
			int padding = (int) (48 * uiScale);
			briefView.setPadding(0, 0, 0, 0);
			briefView.setMaxLines(2);
			briefView.setEllipsize(TruncateAt.END);
			params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(RIGHT_OF, R.id.xingbookitemui_iconview);
			params1.leftMargin = size1;
			params1.topMargin = size1;
			briefView.setLineSpacing(0, 1.0f);
			briefView.setLayoutParams(params1);
			container.addView(briefView);
		} else if (modelType == 10) {
			iconView.setVisibility(View.GONE);
			thumbtextView = new ImageView(context);
			// Id 300 is what briefView's RIGHT_OF rule below refers to, so the brief sits to the
			// right of this icon.
			thumbtextView.setId(300);
			int size1 = (int) (40 * uiScale);
			thumbtextView.setBackgroundResource(R.drawable.migu_only_text);
			LayoutParams textViewparams = new LayoutParams(size1, size1);
			textViewparams.addRule(RelativeLayout.CENTER_VERTICAL);
			thumbtextView.setLayoutParams(textViewparams);

			briefView = new TextView(context);
			briefView.setId(100);
			briefView.setGravity(Gravity.LEFT);
			briefView.setTextColor(0xff333333);
			briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
			int padding2 = (int) (24 * uiScale);
			briefView.setPadding(0, padding2, 0, padding2);
			briefView.setMaxLines(2);
			briefView.setLineSpacing(0, 1.2f);
			briefView.setEllipsize(TruncateAt.END);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.leftMargin = padding2;
			params1.addRule(RelativeLayout.RIGHT_OF, 300);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			briefView.setText("1111111111111111111111111111");
			briefView.setLayoutParams(params1);
			TextView line = new TextView(act);
			// A full-width divider 2px scaled tall, inset 64px scaled on the left and 24px scaled
			// on the right.
			LayoutParams lineparams = new LayoutParams(LayoutParams.MATCH_PARENT,
					(int) (2 * uiScale));
			line.setBackgroundResource(R.drawable.migu_lind);
			int size3 = (int) (64 * uiScale);
			lineparams.leftMargin = size3;
			int size2 = (int) (24 * uiScale);
			lineparams.rightMargin = size2;
			line.setLayoutParams(lineparams);
			addView(line);
			// the first item of a block has no divider line above it
			if (block.getContents().indexOf(item) == 0) {
				isfirst = false;
			}
			// This depends on construction order. For items A, B and C built in order, A (index 0)
			// resets the flag, hides its line and sets the flag; B and C then show their lines.
			if (!isfirst) {
				line.setVisibility(View.GONE);
				isfirst = true;
			} else {
				line.setVisibility(View.VISIBLE);
			}

			addView(thumbtextView);
			addView(briefView);
		}
		// nameView is built for every modelType so that setData can always set its text. It is
		// hidden below for types 12 and 10, which show the name elsewhere or not at all.
		nameView = new TextView(context);
		int paddingV = (int) (BASE_MARGINV * uiScale);
		nameView.setPadding(0, paddingV, 0, paddingV);
		nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		nameView.setLines(2);
		nameView.setEllipsize(TruncateAt.END);
		LayoutParams params1 = new LayoutParams(size,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.BELOW, R.id.xingbookitemui_iconview);
		nameView.setLayoutParams(params1);
		addView(nameView);
		if (modelType == 12 || modelType == 10) {
			nameView.setVisibility(GONE);
		}

	}


	/**
	 * Does nothing without a book. A live task from the download client takes priority. Otherwise
	 * the stored downstate is mapped to a task state: not downloaded or paused shows as paused,
	 * downloading shows as new and restarts the task, and failed shows as an error. Any other
	 * downstate leaves the view unchanged.
	 */
	public void updateViewForDown() {
		if (book == null) {
			return;
		}
		int downstate = book.getDownstate();
		TaskItem taskItem = Manager.getInstance().getDownloadClient()
				.getTask(book.getOrid());
		if (taskItem != null) {
			onState(book.getOrid(), taskItem.getState());
		} else {
			switch (downstate) {
				case XbResource.DOWNSTATE_UNDOWNLOAD:
				case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
					onState(book.getOrid(), TaskItem.TASK_STATE_PAUSED);
					break;
				case XbResource.DOWNSTATE_DOWNLOADING: {
					onState(book.getOrid(), TaskItem.TASK_STATE_NEW);
					Manager.getInstance().getDownloadClient()
							.start(book.getOrid());
				}
					break;
				case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
					onState(book.getOrid(), TaskItem.TASK_STATE_ERROR);
					break;
			}
		}
	}

	public String getXingbookId() {
		return book == null ? null : book.getOrid();
	}

	/**
	 * The overlay is pinned to the cover's bottom-left and covers the part not yet downloaded. At
	 * uiScale 1 and percent 40, relH is 150*60/100 = 90. The full-size progressView gets a top
	 * margin of 90-150 = -60, so its lower part fills the overlay. At 100 percent the overlay has
	 * zero height.
	 */
	private void updateProgressView(int percent) {
		int size = (int) (BASE_ICON_SIZE * uiScale);
		int relH = (int) (BASE_ICON_SIZE * uiScale * (100 - percent) / 100);
		LayoutParams params = new LayoutParams((int) (BASE_ICON_SIZE * uiScale), relH);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.xingbookitemui_iconview);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.xingbookitemui_iconview);
		progressLayout.setLayoutParams(params);
		LayoutParams params1 = new LayoutParams(size, size);
		params1.topMargin = relH - size;
		progressView.setLayoutParams(params1);
		progressLayout.setVisibility(View.VISIBLE);
	}

	// ///////////////
	// 以下为下载监听方法回调
	// /////////////////

	@Override
	public void onState(String taskId, int state) {
		// Events for other tasks, or arriving while no book is held, are ignored. So are events
		// for books whose shelf download state is -1.
		if (taskId == null || book == null || !taskId.equals(book.getOrid())) {
			return;
		}
		if (helper.getShelfBookDownState(taskId) == -1) {
			return;
		}

		TaskItem taskItem = Manager.getInstance().getDownloadClient()
				.getTask(taskId);
		int percent = 0;

		// A live task overrides the state passed in and supplies the real percent. Without one,
		// percent stays 0.
		if (taskItem != null) {
			state = taskItem.getState();
			percent = taskItem.getPercent();
			stateView.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
		}
		// The book's stored downstate is updated before the UI, so a later updateViewForDown reads
		// the same state.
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
		case TaskItem.TASK_STATE_RUNNING:
			onProgress(taskId, percent);
			break;
		case TaskItem.TASK_STATE_PAUSED:
			updateProgressView(percent);
			stateView.setText(R.string.download_pause);
			break;
		case TaskItem.TASK_STATE_DONE:
			stateView.setText(R.string.download_done);
			// The label shows the done text first; the handler swaps in the local badge after 800
			// ms.
			uiHandler.sendEmptyMessageDelayed(
					UIHandler.MSG_WHAT_DONEDOWNLOAD, 800);
			break;
		case TaskItem.TASK_STATE_ERROR:
			updateProgressView(percent);
			stateView.setText(R.string.download_error);
			break;
		// States not listed above are shown the same way as an error.
		default:
			updateProgressView(percent);
			stateView.setText(R.string.download_error);
			break;
		}
	}

	@Override
	public void onProgress(String taskId, int percent) {
		if (taskId == null || book == null || !taskId.equals(book.getOrid()))
			return;
		if (helper.getShelfBookDownState(taskId) == -1) {
			return;
		}
		// The label shows the whole percent, for example "37%" for 37.
		stateView.setText(percent + "%");
		stateView.setVisibility(VISIBLE);
		updateProgressView(percent);
	}

	@SuppressWarnings("unused")
	@Override
	public void onError(String taskId, int code) {
		if (taskId == null || book == null || !taskId.equals(book.getOrid()))
			return;
		if (helper.getShelfBookDownState(taskId) == -1) {
			return;
		}
		stateView.setText(R.string.download_error);
		stateView.setVisibility(VISIBLE);
	}

	@Override
	public void onList() {
	}

	@Override
	public void onDelete(String taskId) {
		// Unlike the other callbacks, this one does not check the shelf download state. It marks
		// the book deleted, hides the overlay, and then lets updateViewForDown rebuild the display
		// from the stored state.
		if (taskId == null || book == null || !taskId.equals(book.getOrid()))
			return;
		book.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
		stateView.setVisibility(GONE);
		progressLayout.setVisibility(GONE);
		updateViewForDown();
	}

	@Override
	public void onCreateDownloadTask(String taskId) {
		if (taskId == null || book == null || !taskId.equals(book.getOrid()))
			return;
		if (helper.getShelfBookDownState(taskId) == -1) {
			return;
		}
		stateView.setText("请稍等···");
		stateView.setVisibility(VISIBLE);
	}

	// ///////////////
	// 以上为下载监听方法回调
	// /////////////////

	@Override
	public int getResType() {
		// Falls back to the xingbook type while no book is held.
		return book == null ? XbResourceType.XBRESTYPE_XINGBOOK : book.getResType();
	}

	@Override
	public void setData(XbResource res, int blockResType, boolean needTopPadding) {
		// A null resource is ignored, so the views keep the data from the previous call. The
		// thumbnail is loaded through ImageHelper's cache into the cover view.
		if (res != null) {
			this.res = res;
			ImageHelper.setImageWithCache(res.getThumbUrl(false), iconView,
					-1, true, false, 0);
			nameView.setText(res.getName());
			if (modelType == 12 || modelType == 10) {
				// briefView exists only for types 12 and 10, hence the guard; titlenameView exists
				// only for type 12.
				briefView.setText(res.getBrief());
				if (this.titlenameView != null) {
					titlenameView.setText(res.getName());
					if (titlenameView.getLineCount() == 2) {
					}
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		// res is set only by setData, so clicks before data arrives do nothing.
		if (res != null) {
			XbResourceType.startResourceActivity(act, res);
		}

	}
}
