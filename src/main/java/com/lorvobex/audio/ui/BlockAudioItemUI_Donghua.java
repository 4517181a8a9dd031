/*
 * Builds one row of an audio list: a thumbnail on the left, a column on its right with the audio
 * name and an optional row holding the like count and first intel name, and an optional divider
 * along the bottom. Every size is a base pixel value multiplied by the uiScale passed to the
 * constructor. The constructor creates and lays out all child views once; setAudioBean, or setData
 * through it, then fills them and switches their visibility. A click opens the resource activity
 * for the last bean bound, so clicks do nothing until a non-null bean has been set.
 */
package com.lorvobex.audio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.ui.ParkUIUtils;

/**
 * 动画专区 音频项
 * 
 * @ClassName BlockAudioItemUI_Donghua
 */
public class BlockAudioItemUI_Donghua extends RelativeLayout implements
		IXbResUI {

	private static final int COLOR_INTEL_TEXTCOLOR = 0xffff7937;
	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final int COLOR_OTHER_TEXTCOLOR = 0xff666666;

	/**
	 * Base sizes are unscaled pixels; each use multiplies by uiScale and truncates to int, e.g.
	 * BASE_IMG_WIDTH 168 at uiScale 0.5 gives 84 px.
	 */
	private static final int BASE_LEFT = 35;
	private static final int BASE_INFO_LEFT = 16;
	private static final int BASE_RIGHT = 20;

	private static final int BASE_IMG_WIDTH = 168;
	private static final int BASE_IMG_HEGIHT = 98;
	/**
	 * Used both as the info column height and to place the divider on the last pixel row of that
	 * height.
	 */
	private static final int BASE_HEIGHT = 126;

	private static final float BASE_NAME_TEXTSIZE = 33.6f;
	private static final int BASE_OTHER_TEXTSIZE = 24;

	private Activity act;
	/**
	 * Holds the last non-null bean; binding null only hides the row and leaves this value in
	 * place.
	 */
	private AudioBean audio;

	private ImageView imgView;
	private TextView nameView;
	private TextView intelView;

	private TextView recommendView;
	private LinearLayout otherLayout;

	private View lineView;

	private float uiScale;

	@SuppressLint("NewApi")
	public BlockAudioItemUI_Donghua(final Activity act, float uiScale) {
		// Child views are built on the application context, while the Activity is kept separately
		// because the click handler needs it to start a new screen.
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		Context context = act.getApplicationContext();

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (audio != null) {
					XbResourceType.startResourceActivity(
							BlockAudioItemUI_Donghua.this.act, audio);
				}
			}
		});

		// Truncation drops the fraction, e.g. 35 * 0.75 = 26.25 becomes 26.
		int lp = (int) (BASE_LEFT * uiScale);
		int tp = (int) (14 * uiScale);

		////////////////// 专辑 图片
		imgView = new ImageView(context);
		// The id lets the info column be placed with RIGHT_OF this image.
		imgView.setId(R.id.audioitem_donghua_img);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		// setBackground exists only from API 16; older devices get the same drawable through
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			imgView.setBackground(ParkUIUtils.getGradientDrawable(0x00000000,
					0xffffff, (int) (10 * uiScale), 0xffcccccc));
		} else {
			imgView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(
					0x00000000, 0xffffff, (int) (10 * uiScale), 0xffcccccc));
		}
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				(int) (BASE_IMG_WIDTH * uiScale),
				(int) (BASE_IMG_HEGIHT * uiScale));
		lp1.topMargin = tp;
		lp1.leftMargin = lp;
		imgView.setLayoutParams(lp1);
		addView(imgView);

		// lp is reused here as the info column's left gap from the image.
		lp = (int) (BASE_INFO_LEFT * uiScale);
		int rp = (int) (BASE_RIGHT * uiScale);
		////////////////// 信息列表
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Width -1 (MATCH_PARENT) lets the column fill the space right of the image, less the
		// right margin.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-1,
				(int) (BASE_HEIGHT * uiScale));
		lp2.addRule(RelativeLayout.RIGHT_OF, R.id.audioitem_donghua_img);
		lp2.leftMargin = lp;
		lp2.rightMargin = rp;
		infoLayout.setLayoutParams(lp2);
		addView(infoLayout);

		////////////////// 音频名称
		nameView = new TextView(context);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE
				* uiScale);
		nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		infoLayout.addView(nameView);

		////////////////// 其他信息
		otherLayout = new LinearLayout(context);
		otherLayout.setOrientation(LinearLayout.HORIZONTAL);
		infoLayout.addView(otherLayout);

		int spaceing = (int) (25 * uiScale);
		recommendView = new TextView(context);
		recommendView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BASE_OTHER_TEXTSIZE * uiScale);
		recommendView.setTextColor(COLOR_OTHER_TEXTCOLOR);
		recommendView.setSingleLine();
		// -2 is WRAP_CONTENT for both dimensions.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
		recommendView.setLayoutParams(llp);
		otherLayout.addView(recommendView);

		intelView = new TextView(context);
		intelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OTHER_TEXTSIZE
				* uiScale);
		intelView.setTextColor(COLOR_INTEL_TEXTCOLOR);
		intelView.setSingleLine();
		llp = new LinearLayout.LayoutParams(-2, -2);
		llp.leftMargin = spaceing;
		intelView.setLayoutParams(llp);
		otherLayout.addView(intelView);

		Drawable d1 = context.getResources()
				.getDrawable(R.drawable.park_xingbook_star);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
		// square of 28 scaled pixels.
		d1.setBounds(0, 0, (int) (28 * uiScale), (int) (28 * uiScale));
		intelView.setCompoundDrawablePadding((int) (5 * uiScale));
		intelView.setCompoundDrawables(d1, null, null, null);

		d1 = context.getResources().getDrawable(
				R.drawable.park_today_recommend_blue);
		d1.setBounds(0, 0, (int) (28 * uiScale), (int) (28 * uiScale));
		recommendView.setCompoundDrawablePadding((int) (8 * uiScale));
		recommendView.setCompoundDrawables(d1, null, null, null);

		////////////////// 线条部分
		lineView = new View(context);
		lineView.setBackgroundColor(0xffcccccc);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-1, 1);
		// A 1 px line placed one pixel above BASE_HEIGHT, e.g. at uiScale 1 the top margin is 125,
		// so the line fills row 125 of the 126 px row.
		lp3.topMargin = (int) (BASE_HEIGHT * uiScale - 1);
		lineView.setLayoutParams(lp3);
		addView(lineView);

	}

	/**
	 * 音频 数据设置、 显示设置
	 */
	public void setAudioBean(AudioBean audio, boolean showOther,
			boolean showLine, boolean showDnum) {
		if (audio == null) {
			setVisibility(View.GONE);
		} else {
			this.audio = audio;
			setVisibility(View.VISIBLE);

			// A positive order number is prefixed, e.g. od 3 and name "Song" give "3.Song"; zero
			// or negative gives the bare name.
			nameView.setText((audio.getOd() > 0 ? audio.getOd() + "." : "")
					+ audio.getName());

			ImageHelper.setImageWithCache(this.audio.getThumbUrl(false),
					imgView, -1, false, true, 10 * uiScale);

			if (showOther) {
				String str = audio.getLikeNumStr();
				recommendView.setText(str);

				str = audio.getFirstIntelName();
				// A null or empty intel name hides that view and clears its text, so a reused row
				// shows no text from a previous bean.
				if (str == null || "".equals(str)) {
					intelView.setVisibility(View.GONE);
					intelView.setText(null);
				} else {
					intelView.setVisibility(View.VISIBLE);
					intelView.setText(str);
				}
				otherLayout.setVisibility(View.VISIBLE);
			} else {
				otherLayout.setVisibility(View.GONE);
			}

			if (showLine) {
				lineView.setVisibility(View.VISIBLE);
			} else {
				lineView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getResType() {
		return 66;
	}

	@Override
	public void setData(XbResource res, int blockResType,
			boolean needTopPadding) {
		AudioBean audio = null;
		try {
			// A res that is not an AudioBean throws ClassCastException, which is caught, leaving
			// audio null so the row is hidden; a null res casts to null with the same result.
			audio = (AudioBean) res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The row always binds with the other-info row and the divider shown.
		setAudioBean(audio, true, true, true);
	}

}
