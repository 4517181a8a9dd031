/*
 * Draws one course content cell, built entirely in code, with every size taken as a base pixel
 * value times uiScale. setData binds a content item, shows only the links it has, and redraws the
 * mark and state lines. refreshDownState turns the book's download state plus this view's own
 * progress percent into the state text. onClick sends the mark and link taps, and any tap on the
 * cover, name or state line, to the screen callback. Progress is kept per view and reset whenever
 * the view is bound to a different book.
 */
package com.lorvobex.ecloud.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.ecloud.bean.ECloudBook;
import com.lorvobex.ecloud.bean.ECloudContent;

/**
 * One item of the course content grid: the story book's cover, name and download state, plus the
 * "mark done" label and entries to the linked topic, circle and encyclopedia. A tap on the cover,
 * the name or the state line acts on the download state: downloaded opens the book, downloading
 * pauses, anything else starts the download.
 */
public class ECloudCourseBookItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * Base sizes are pixels at scale 1; each is multiplied by uiScale and truncated. For example
	 * uiScale 1.5 gives a 390 px cover and 15 px padding.
	 */
	private static final int BASE_COVER_SIZE = 260;
	private static final int BASE_NAME_TEXTSIZE = 28;
	private static final int BASE_INFO_TEXTSIZE = 24;
	private static final int BASE_PADDING = 10;

	private static final int COLOR_NAME = 0xff333333;
	private static final int COLOR_STATE = 0xff999999;
	private static final int COLOR_LINK = 0xff506fa5;
	private static final int COLOR_COMPLETE = 0xff2ed482;

	private IECloudGradeDetailViewCallBack callBack;
	private ECloudContent content;
	private boolean isTeacher;
	private int progress = 0;

	private ImageView coverView;
	private TextView nameView;
	private TextView stateView;
	private TextView markView;
	private TextView topicView;
	private TextView groupView;
	private TextView baikeView;

	public ECloudCourseBookItemView(Context context, IECloudGradeDetailViewCallBack callBack, float uiScale) {
		super(context);
		this.callBack = callBack;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// The int cast truncates, so at uiScale 0.75 the padding is 7 px, not 7.5.
		int padding = (int) (BASE_PADDING * uiScale);
		setPadding(padding, padding, padding, padding);

		int coverSize = (int) (BASE_COVER_SIZE * uiScale);
		coverView = new ImageView(context);
		coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		coverView.setBackgroundColor(0xffeeeeee);
		coverView.setLayoutParams(new LayoutParams(coverSize, coverSize));
		coverView.setOnClickListener(this);
		addView(coverView);

		nameView = new TextView(context);
		nameView.setTextColor(COLOR_NAME);
		// Sizes are set in raw pixels so text scales with uiScale just like the cover.
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		nameView.setGravity(Gravity.CENTER);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams lp = new LayoutParams(coverSize, LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding;
		nameView.setLayoutParams(lp);
		nameView.setOnClickListener(this);
		addView(nameView);

		stateView = new TextView(context);
		stateView.setTextColor(COLOR_STATE);
		stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * uiScale);
		stateView.setGravity(Gravity.CENTER);
		stateView.setSingleLine();
		stateView.setLayoutParams(new LayoutParams(coverSize, LayoutParams.WRAP_CONTENT));
		stateView.setOnClickListener(this);
		addView(stateView);

		markView = makeLink(context, uiScale, coverSize);
		addView(markView);

		LinearLayout links = new LinearLayout(context);
		links.setOrientation(HORIZONTAL);
		links.setGravity(Gravity.CENTER);
		links.setLayoutParams(new LayoutParams(coverSize, LayoutParams.WRAP_CONTENT));
		addView(links);
		// A width of 0 makes makeLink use weight 1, so the visible links split the row equally;
		// GONE links take no space.
		topicView = makeLink(context, uiScale, 0);
		topicView.setText("话题");
		links.addView(topicView);
		groupView = makeLink(context, uiScale, 0);
		groupView.setText("圈子");
		links.addView(groupView);
		baikeView = makeLink(context, uiScale, 0);
		baikeView.setText("百科");
		links.addView(baikeView);
	}

	private TextView makeLink(Context context, float uiScale, int width) {
		TextView link = new TextView(context);
		link.setTextColor(COLOR_LINK);
		link.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * uiScale);
		link.setGravity(Gravity.CENTER);
		int p = (int) (BASE_PADDING * uiScale);
		// Vertical padding is half the horizontal one, e.g. p = 15 gives 7 px top and bottom.
		link.setPadding(p, p / 2, p, p / 2);
		LayoutParams lp;
		if (width > 0) {
			lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		} else {
			lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		}
		lp.topMargin = p / 2;
		link.setLayoutParams(lp);
		link.setOnClickListener(this);
		return link;
	}

	public void setData(ECloudContent content, boolean isTeacher) {
		// Progress survives a rebind to the same book id but resets on the first bind or a
		// different book. TextUtils.equals treats two null ids as equal.
		if (this.content == null || !TextUtils.equals(getBookId(), content.getBook().getOrid())) {
			progress = 0;
		}
		this.content = content;
		this.isTeacher = isTeacher;
		ECloudBook book = content.getBook();
		nameView.setText(book.getName() == null ? "" : book.getName());
		// Without a book id no cover request is made.
		if (book.getOrid() != null) {
			ImageHelper.setImageWithCache(book.getThumbUrl(false), coverView, -1, false, true, 0);
		}
		// The hasX checks hide a link whose id is null, empty or "-".
		topicView.setVisibility(content.hasTopic() ? VISIBLE : GONE);
		groupView.setVisibility(content.hasGroup() ? VISIBLE : GONE);
		baikeView.setVisibility(content.hasBaike() ? VISIBLE : GONE);
		refreshMark();
		refreshDownState();
	}

	/** Story book id of the current content; null when no content is set */
	public String getBookId() {
		return content == null ? null : content.getBook().getOrid();
	}

	/**
	 * Refreshes the mark text from the content's completion state.
	 */
	public void refreshMark() {
		if (content == null) {
			return;
		}
		GradientDrawable bg = new GradientDrawable();
		// A fresh background is built on each refresh; the radius is 8 raw pixels.
		bg.setCornerRadius(8);
		if (content.isComplete()) {
			markView.setText("✓ 已完成");
			markView.setTextColor(Color.WHITE);
			bg.setColor(COLOR_COMPLETE);
		} else {
			markView.setText("未完成");
			markView.setTextColor(COLOR_LINK);
			bg.setColor(0xffeef2f8);
		}
		markView.setBackgroundDrawable(bg);
	}

	/** Updates the download progress (percent) */
	public void setProgress(int progress) {
		this.progress = progress;
		refreshDownState();
	}

	/**
	 * Refreshes the state line from the story book's download state.
	 */
	public void refreshDownState() {
		if (content == null) {
			return;
		}
		String text;
		switch (content.getBook().getDownstate()) {
			case XbResource.DOWNSTATE_DOWNLOADED:
				text = "已下载，点击阅读";
				break;
			case XbResource.DOWNSTATE_DOWNLOADING:
				// A downloading book with progress 0 shows the waiting text; with 42 it shows the
				// percent form ending in 42%.
				text = progress > 0 ? "下载中 " + progress + "%" : "等待下载…";
				break;
			case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
				text = "已暂停，点击继续";
				break;
			case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
				text = "下载失败，点击重试";
				break;
			// Undownloaded and any unlisted state both fall through to the plain download prompt.
			default:
				text = "点击下载";
				break;
		}
		stateView.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Taps before the first setData, or with no callback, are ignored.
		if (content == null || callBack == null) {
			return;
		}
		if (v == markView) {
			callBack.mark(content, this);
		} else if (v == topicView) {
			callBack.openTopicDetailAct(content.getTopicId());
		} else if (v == groupView) {
			callBack.openGroupDetailAct(content.getGroupId());
		} else if (v == baikeView) {
			callBack.openBaike(isTeacher, content.getBaikeId(), content.getTopicId());
		} else {
			// Reached for the cover, name and state views, the only other views with this
			// listener.
			ECloudBook book = content.getBook();
			int state = book.getDownstate();
			if (state == XbResource.DOWNSTATE_DOWNLOADED) {
				callBack.openBook(content, isTeacher);
			} else if (state == XbResource.DOWNSTATE_DOWNLOADING) {
				callBack.pauseDownBook(book.getOrid());
			} else {
				// Paused, failed, undownloaded and any other state all go to startDownBook, which
				// the callback handles with the content item.
				callBack.startDownBook(content);
			}
		}
	}
}
