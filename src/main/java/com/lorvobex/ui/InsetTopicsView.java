/*
 * Builds a white box with a grey title bar and one row per resource entry, with every size scaled
 * from a 742-pixel-wide base to the width given to init. init must run before the view is laid
 * out, because onSizeChanged passes through relayoutChild, which reads the title, border lines and
 * holders that init creates. Each row's ViewHolder is both the resource's load listener and the
 * row's click listener. Load events are posted to UIHandler, which switches the row between
 * loading text, a coloured topic link and a tap-to-retry panel. Tapping a loaded row opens
 * GroupTopicDetail with the entry's orid.
 */
package com.lorvobex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.bean.XBResourceInfo.XBResInfoListener;
import com.lorvobex.common.Manager;
import com.lorvobex.group.activity.GroupTopicDetail;
import com.lorvobex.migu.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 显示圈子精华帖列表的视图。通过各资源信息的回调，加载精华贴具体信息内容
 *
 */
public class InsetTopicsView extends RelativeLayout{
	/**
	 * Kept as a float so that dividing an int width by it gives a fractional scale; for example, a
	 * width of 371 gives 0.5, making the title bar 33 px high.
	 */
	private static final float BASE_WIDTH = 742;			//页面基准宽度
	private static final int BASE_PADDING_H = 22;			//左右间隔
	private static final int BASE_TOP_HEIGHT = 66;			//顶部高度
	private static final int BASE_SIZE_ICON = 25;			//item图标大小
	private static final int BASE_X_ITEM_ICON = 15;			//item图标距离左边距离
	private static final int BASE_X_ITEM_CONTENT = 45;		//item内容距离左边距离
	private static final int BASE_FAILED_ICON_WIDTH = 65;	//失败图标宽度
	private static final int BASE_FAILED_ICON_HEIGHT= 69;	//失败图标高度

	private static final int BASE_TEXTSIZE_TITLE = 35;		//标题字体大小
	private static final int BASE_TEXTSIZE_CONTENT = 35;	//内容字体大小
	private static final int BASE_TEXTSIZE_OTHER = 27;		//其他字体大小

	private static final int COLOR_TITLEBG = 0xFFEFEFEF;
	private static final int COLOR_BORDER = 0xFFE7E7E7;
	private static final int COLOR_TITLETEXT = 0xFF666666;

	private static final int COLOR_GROUPTEXT = 0xFF999999;
	private static final int COLOR_OTHERTEXT = 0xFF666666;

	/**
	 * These ids serve two purposes: RelativeLayout rules refer to VIEW_ID_CONTENTLAYOUT, and
	 * onClick branches on the other ids. Every item row gets the same VIEW_ID_ITEM, so clicks are
	 * told apart by kind of view, not by row.
	 */
	private static final int VIEW_ID_ITEM = 0x001;
	private static final int VIEW_ID_FAILED = 0x002;
	private static final int VIEW_ID_CONTENTLAYOUT = 0x003;
	private static final int VIEW_ID_ICON = 0x004;

	/**
	 * Stays 1 until init sets it; relayoutChild compares against it to skip rework when the width
	 * has not changed.
	 */
	private float scale = 1f;
	private TextView title;
	private LinearLayout contentLayout;

	private View line_b;
	private View line_l;
	private View line_t;
	private View line_r;

	/**
	 * Position i here belongs to position i in resInfos; ViewHolder.index stores that position.
	 */
	private ArrayList<ViewHolder> holders;
	private ArrayList<XBResourceInfo> resInfos;
	/**
	 * Created while the view is being constructed, so the no-argument Handler is bound to the
	 * Looper of the constructing thread, and row updates run there.
	 */
	private UIHandler uiHandler = new UIHandler(this);

	public InsetTopicsView(Context context) {
		super(context);
	}

	public InsetTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InsetTopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 *初始化
	 * @param resInfos	组织内精华帖信息集合
	 * @param fatherWidth	视图宽度
	 */
	public void init(ArrayList<XBResourceInfo> resInfos, int fatherWidth) {
		// Only the reference is kept. Rows and the handler later look up entries by position, so
		// changing the list's order or size after init misaligns them.
		this.resInfos = resInfos;
		scale = fatherWidth / BASE_WIDTH;

		setBackgroundColor(Color.WHITE);

		holders = new ArrayList<ViewHolder>();

		Context mContext = getContext();
		//标题
		title = new TextView(mContext);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
		title.setTextColor(COLOR_TITLETEXT);
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		title.setPadding((int)(BASE_PADDING_H * scale), 0, 0, 0);
		title.setBackgroundColor(COLOR_TITLEBG);
		title.setText("圈子话题");
		// The width is the scaled base width, which is roughly fatherWidth after truncation to
		// int.
		LayoutParams params = new LayoutParams((int) (BASE_WIDTH * scale), (int) (BASE_TOP_HEIGHT * scale));
		title.setLayoutParams(params);
		addView(title);

		//内容view
		contentLayout = new LinearLayout(mContext);
		contentLayout.setId(VIEW_ID_CONTENTLAYOUT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams llContentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The top margin equals the title height, so the rows start just below the title. The
		// 1-pixel side and bottom margins leave room for the 1-pixel border lines.
		llContentParams.setMargins(1, (int) (BASE_TOP_HEIGHT * scale),  1, 1);
		contentLayout.setLayoutParams(llContentParams);

		addView(contentLayout);

		//初始化content中每一个子项
		for(int i = 0; i < resInfos.size(); i++) {
			ViewHolder holder = new ViewHolder();
			holder.index = i;
			holders.add(holder);
			//item的容器
			RelativeLayout itemLayout = new RelativeLayout(mContext);
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemLayout.setLayoutParams(ll_params);
			itemLayout.setId(VIEW_ID_ITEM);
			// onClick reads this tag to find the topic id for the detail screen.
			itemLayout.setTag(resInfos.get(i));
			itemLayout.setOnClickListener(holder);
			contentLayout.addView(itemLayout);
			//icon layout
			RelativeLayout iconLayout = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemLayout.addView(iconLayout);
			//icon
			holder.tempText = new TextView(getContext());
			holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);
			p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.tempText.setText("   ");
			iconLayout.addView(holder.tempText);
			holder.icon = new ImageView(mContext);
			holder.icon.setId(VIEW_ID_ICON);
			holder.icon.setScaleType(ScaleType.FIT_XY);
			holder.icon.setScaleType(ScaleType.CENTER);
			p = new RelativeLayout.LayoutParams((int)(BASE_SIZE_ICON * scale), (int)(BASE_SIZE_ICON * scale));
			p.leftMargin = (int) (BASE_X_ITEM_ICON * scale);
			p.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.icon.setLayoutParams(p);
			holder.icon.setImageBitmap(Manager.decodeBitmap(mContext.getResources(), R.drawable.inset_topic_icon));
			iconLayout.addView(holder.icon);
			//内容
			holder.contentText = new TextView(mContext);
			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);
			holder.contentText.setTextColor(COLOR_GROUPTEXT);
			p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.leftMargin = (int)(BASE_X_ITEM_CONTENT * scale);
			holder.contentText.setLayoutParams(p);
			// This placeholder stays until UIHandler handles a success or failure message for this
			// row.
			holder.contentText.setText("正在加载···");
			itemLayout.addView(holder.contentText);
			//加载失败View 默认隐藏
			holder.failedView = new LinearLayout(mContext);
			holder.failedView.setId(VIEW_ID_FAILED);
			// A click on this panel reaches the holder with the VIEW_ID_FAILED id, which triggers
			// a reload.
			holder.failedView.setOnClickListener(holder);
			holder.failedView.setBackgroundColor(Color.WHITE);
			holder.failedView.setGravity(Gravity.CENTER);
			holder.failedView.setOrientation(LinearLayout.HORIZONTAL);
			// The panel is hidden until a load fails. It is added after contentText and has a
			// white background, so when shown it covers the row's text.
			holder.failedView.setVisibility(GONE);
			LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			holder.failedView.setLayoutParams(rlp);
			itemLayout.addView(holder.failedView);
			//失败图标
			holder.failedIcon = new ImageView(mContext);
			holder.failedIcon.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams((int)(BASE_FAILED_ICON_WIDTH * scale), (int)(BASE_FAILED_ICON_HEIGHT * scale));
			holder.failedIcon.setLayoutParams(llP);
			holder.failedIcon.setImageResource(R.drawable.net_failed_icon);
			holder.failedView.addView(holder.failedIcon);
			//失败文字
			holder.failedText = new TextView(mContext);
			holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
			holder.failedText.setTextColor(COLOR_OTHERTEXT);
			LinearLayout.LayoutParams llP1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.failedText.setLayoutParams(llP1);
			holder.failedText.setText("资源加载失败，点击重新加载");
			holder.failedView.addView(holder.failedText);
		}

		// The four 1-pixel borders frame the content area: bottom sits below it, left and right
		// stretch between its top and bottom, and top has no rule, so it sits at the top of the
		// whole view.
		line_b = new View(mContext);
		line_b.setBackgroundColor(COLOR_BORDER);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(BASE_WIDTH * scale), 1);
		params2.addRule(BELOW, VIEW_ID_CONTENTLAYOUT);
		line_b.setLayoutParams(params2);
		addView(line_b);
		//左
		line_l = new View(mContext);
		line_l.setBackgroundColor(COLOR_BORDER);
		params2 = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		params2.addRule(ALIGN_BOTTOM, VIEW_ID_CONTENTLAYOUT);
		params2.addRule(ALIGN_TOP, VIEW_ID_CONTENTLAYOUT);
		line_l.setLayoutParams(params2);
		addView(line_l);
		//top
		line_t = new View(mContext);
		line_t.setBackgroundColor(COLOR_BORDER);
		params2 = new RelativeLayout.LayoutParams((int)(BASE_WIDTH * scale), 1);
		line_t.setLayoutParams(params2);
		addView(line_t);
		//r
		line_r = new View(mContext);
		line_r.setBackgroundColor(COLOR_BORDER);
		params2 = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		// The line is pushed to the last pixel column; for example, scale 0.5 gives a left margin
		// of 742*0.5-1 = 370.
		params2.setMargins((int)(BASE_WIDTH * scale - 1),0, 0, 0);
		params2.addRule(ALIGN_BOTTOM, VIEW_ID_CONTENTLAYOUT);
		params2.addRule(ALIGN_TOP, VIEW_ID_CONTENTLAYOUT);
		line_r.setLayoutParams(params2);
		addView(line_r);

		//开始加载资源信息
		for(int i = 0; i < resInfos.size(); i++) {
			XBResourceInfo resInfo = resInfos.get(i);
			ViewHolder holder = holders.get(i);

			// A null entry is skipped, so only that item keeps showing the loading text.
			if(resInfo == null || holder == null) continue;

			// The listener is attached before loadInfo, so start, success and failure events from
			// this load reach this row.
			resInfo.setListener(holder);
			resInfo.loadInfo();
		}
	}

	/**
	 * One holder exists per row. Its load callbacks only record data and post a message to
	 * uiHandler, so view changes happen on the handler's thread.
	 */
	public class ViewHolder implements XBResInfoListener,View.OnClickListener {
		int index;
		//本体（用于占位）
		TextView tempText;
		//图标
		ImageView icon;
		//主文字
		TextView contentText;
		//加载失败View
		LinearLayout failedView;
		ImageView failedIcon;
		TextView failedText;

		/**
		 * Set on the callback's thread before the failure message is posted; the handler reads it
		 * to build the retry text.
		 */
		String failedMessage;

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
				case VIEW_ID_ITEM:	//跳转到精华帖详情界面
					// instanceof is already false for null, so the cast and getOrid only run on a
					// real XBResourceInfo tag.
					if(v.getTag() != null && v.getTag() instanceof XBResourceInfo) {
						Intent intent = new Intent(InsetTopicsView.this.getContext(), GroupTopicDetail.class);
						intent.putExtra("com.lorvobex.group.activity.GroupTopicDetail.INTENT_TOPICID", ((XBResourceInfo)v.getTag()).getOrid());
						InsetTopicsView.this.getContext().startActivity(intent);
					}
					break;
				case VIEW_ID_FAILED://重新加载
					// Reloading uses the listener attached in init, so a new startInit event hides
					// this panel again and shows the loading text.
					InsetTopicsView.this.resInfos.get(index).loadInfo();
					break;
			}
		}

		@Override
		public void initSucceed() {
			// The message carries the holder itself, so the handler knows which row to update.
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSUCCEED, ViewHolder.this).sendToTarget();
		}

		@Override
		public void initFailed(String message) {
			failedMessage = message;
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, ViewHolder.this).sendToTarget();
		}

		@Override
		public void startInit() {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSTART, ViewHolder.this).sendToTarget();
		}
	}

	/**
	 * The handler is static and holds the view only weakly, so queued messages do not keep the
	 * view alive. Once the view is collected, its messages are ignored.
	 */
	private static class UIHandler extends Handler {
		static final int MSG_WHAT_INITSTART = 0x001;
		static final int MSG_WHAT_INITSUCCEED = 0x002;
		static final int MSG_WHAT_INITFAILED = 0x003;

		private WeakReference<InsetTopicsView> ref;

		UIHandler(InsetTopicsView v) {
			super();
			ref = new WeakReference<InsetTopicsView>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			InsetTopicsView v = ref.get();
			if(v != null) {
				ViewHolder holder = (ViewHolder) msg.obj;
				switch(msg.what) {
					case MSG_WHAT_INITSTART:
						holder.failedView.setVisibility(GONE);
						holder.contentText.setText("正在加载···");
						break;
					case MSG_WHAT_INITSUCCEED:
						// The entry is looked up by the holder's stored position, so it reflects
						// whatever sits at that index in resInfos now.
						XBResourceInfo info = v.resInfos.get(holder.index);
						SpannableStringBuilder builder = new SpannableStringBuilder();
						// With a group name of A, the prefix reads “A”的精华帖. Without a group name,
						// it is just 精华帖. The topic name always follows the prefix.
						if(info.groupName != null) {
							builder.append("“").append(info.groupName).append("”").append("的").append("精华帖");
						}else {
							builder.append("精华帖");
						}
						// Only the topic name, from spanStart to spanEnd, is coloured and
						// underlined. Exclusive bounds mean text appended later would not inherit
						// the spans.
						int spanStart = builder.length();
						builder.append(info.getName());
						int spanEnd = builder.length();
						builder.setSpan(new ForegroundColorSpan(0xFF506FA5), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.contentText.setText(builder);
						break;
					case MSG_WHAT_INITFAILED:
						// The reported message replaces the default failure text before the panel
						// is shown over the row.
						holder.failedText.setText(holder.failedMessage + "点击重新加载");
						holder.failedView.setVisibility(VISIBLE);
						break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Rescales every fixed-size child by editing its existing LayoutParams in place. Rows, the
	 * failure panel and the content area use MATCH_PARENT or WRAP_CONTENT, so they need no change.
	 * It returns early when the scale is unchanged, for example when the laid-out width equals the
	 * width passed to init.
	 */
	private void relayoutChild(float scale) {
		if(this.scale == scale) return;

		this.scale = scale;
		LayoutParams params = (LayoutParams) line_t.getLayoutParams();
		params.width = (int) (BASE_WIDTH * scale);
		params = (LayoutParams) line_b.getLayoutParams();
		params.width = (int) (BASE_WIDTH * scale);
		params = (LayoutParams) line_r.getLayoutParams();
		params.setMargins((int)(BASE_WIDTH * scale  - 1),0, 0, 0);

		title.setPadding((int)(BASE_PADDING_H * scale), 0, 0, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
		params = (LayoutParams) title.getLayoutParams();
		params.width = (int)(BASE_WIDTH * scale);
		params.height = (int)(BASE_TOP_HEIGHT * scale);

		// holders has one entry per row built in init, so this loop rescales the icons, texts and
		// failure icons of all rows.
		for(int i = 0 ; i < holders.size() ;i++) {
			ViewHolder holder = holders.get(i);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			p.height = (int) (BASE_SIZE_ICON * scale);
			p.width = (int)(BASE_SIZE_ICON * scale);
			p.leftMargin = (int)(BASE_X_ITEM_ICON * scale);

			holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);

			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);
			p = (RelativeLayout.LayoutParams) holder.contentText.getLayoutParams();
			p.leftMargin = (int)(BASE_X_ITEM_CONTENT * scale);

			LinearLayout.LayoutParams llP = (LinearLayout.LayoutParams) holder.failedIcon.getLayoutParams();
			llP.width = (int) (BASE_FAILED_ICON_WIDTH * scale);
			llP.height = (int)(BASE_FAILED_ICON_HEIGHT * scale);

			holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The scale comes from the actual laid-out width; for example, a width of 1484 gives 2.0,
		// doubling every base size.
		float scale = w / BASE_WIDTH;

		relayoutChild(scale);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
