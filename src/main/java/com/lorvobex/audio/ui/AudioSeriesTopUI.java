/*
 * Builds the header of an audio album page: a cover image above a grey info bar showing the track
 * count plus download, collect and play-all controls. setData stores the album, and refresh
 * derives visibility, labels and selected states from it and from CollectedRes. Clicks are
 * forwarded to the Callback. Collect changes arriving by broadcast through a CollectReceiver
 * update the collect controls directly. The receiver is registered on each attach to a window and
 * unregistered on detach.
 */
package com.lorvobex.audio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.receiver.CollectReceiver;
import com.umeng.analytics.MobclickAgent;

public class AudioSeriesTopUI extends RelativeLayout implements View.OnClickListener{
	private static final int BASE_IMAGE_WIDTH = 560;
	private static final int BASE_IMAGE_HEIGHT = 315;
	private static final int BASE_INFO_HEIGHT = 70;
	private static final int BASE_TEXTSIZE = 30;
	private static final int COLOR_TEXTCOLOR = 0xff999999;
	private static final int COLOR_INFOBG = 0xfff5f5f5;
	private static final int BASE_ICON_WIDTH = 44;
	private static final int BASE_ICON_HEIGHT = 48;
	private static final int BASE_TEXT_MINWIDTH = 130;
	private ImageView img;
	private TextView totalText;
	private TextView downText;
	private View downIcon;
	private TextView collectText;
	private View collectIcon;
	private TextView playAllText;
	private View playAllIcon;
	private AudioAlbum album;
	private Callback callback;
	private CollectReceiver collectReceiver;
	/**
	 * The activity is used for the screen width and analytics events, while every child view is
	 * built with the application context.
	 */
	private Activity mActivity;
	
	public AudioSeriesTopUI(Activity mActivity, float scale, Callback callback) {
		super(mActivity.getApplicationContext());
		this.mActivity = mActivity;
		this.callback = callback;
		Context context = mActivity.getApplicationContext();
		int width = Manager.getScreenWidth(mActivity);
		// The cover keeps a 560:315 aspect at full screen width using integer division, e.g. a
		// 1080 px wide screen gives 1080*315/560 = 607 px.
		int height = width * BASE_IMAGE_HEIGHT / BASE_IMAGE_WIDTH;
		
		img = new ImageView(context);
		img.setId(R.id.audioseriestop_img);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setBackgroundColor(Color.LTGRAY);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		img.setLayoutParams(lp);
		addView(img);
		
		// height is reused from here as the scaled info bar height shared by the background, the
		// count text and the control row, so all three line up directly below the image.
		height = (int)(BASE_INFO_HEIGHT * scale);
		View infoBgView = new View(context);
		infoBgView.setBackgroundColor(COLOR_INFOBG);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		lp.addRule(RelativeLayout.BELOW, R.id.audioseriestop_img);
		infoBgView.setLayoutParams(lp);
		addView(infoBgView);
		
		totalText = new TextView(context);
		totalText.setTextColor(COLOR_TEXTCOLOR);
		totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		totalText.setGravity(Gravity.CENTER_VERTICAL);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(RelativeLayout.BELOW, R.id.audioseriestop_img);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = (int)(24 * scale);
		totalText.setLayoutParams(lp);
		addView(totalText);
		
		// The control row is pinned to the right edge of the info bar, opposite the track count on
		// the left.
		LinearLayout leftLinear = new LinearLayout(context);
		leftLinear.setOrientation(LinearLayout.HORIZONTAL);
		leftLinear.setGravity(Gravity.CENTER_VERTICAL);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(RelativeLayout.BELOW, R.id.audioseriestop_img);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftLinear.setLayoutParams(lp);
		addView(leftLinear);
		
		// width and height are reused again as the scaled size shared by all three icons.
		width = (int)(BASE_ICON_WIDTH * scale);
		height = (int)(BASE_ICON_HEIGHT * scale);
		downIcon = new View(context);
		downIcon.setId(R.id.audioseriestop_downicon);
		downIcon.setBackgroundResource(R.drawable.park_audioseries_down_selector);
		downIcon.setOnClickListener(this);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
		downIcon.setLayoutParams(llp);
		leftLinear.addView(downIcon);
		
		downText = new TextView(context);
		downText.setId(R.id.audioseriestop_downtext);
		downText.setTextColor(COLOR_TEXTCOLOR);
		downText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		// A minimum width keeps each control from narrowing when its label switches to a shorter
		// wording, so the row does not shift.
		downText.setMinWidth((int)(BASE_TEXT_MINWIDTH * scale));
		downText.setOnClickListener(this);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downText.setLayoutParams(llp);
		leftLinear.addView(downText);
		
		collectIcon = new View(context);
		collectIcon.setId(R.id.audioseriestop_collecticon);
		collectIcon.setBackgroundResource(R.drawable.park_audioseries_collect_selector);
		collectIcon.setOnClickListener(this);
		llp = new LinearLayout.LayoutParams(width, height);
		collectIcon.setLayoutParams(llp);
		leftLinear.addView(collectIcon);
		
		collectText = new TextView(context);
		collectText.setId(R.id.audioseriestop_collecttext);
		collectText.setTextColor(COLOR_TEXTCOLOR);
		collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		collectText.setMinWidth((int)(BASE_TEXT_MINWIDTH * scale));
		collectText.setOnClickListener(this);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		collectText.setLayoutParams(llp);
		leftLinear.addView(collectText);
		
		playAllIcon = new View(context);
		playAllIcon.setId(R.id.audioseriestop_playallicon);
		playAllIcon.setBackgroundResource(R.drawable.park_audioseries_play_selector);
		playAllIcon.setOnClickListener(this);
		llp = new LinearLayout.LayoutParams(width, height);
		playAllIcon.setLayoutParams(llp);
		leftLinear.addView(playAllIcon);
		
		playAllText = new TextView(context);
		playAllText.setId(R.id.audioseriestop_playalltext);
		playAllText.setTextColor(COLOR_TEXTCOLOR);
		playAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		playAllText.setMinWidth((int)(BASE_TEXT_MINWIDTH * scale));
		playAllText.setOnClickListener(this);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playAllText.setLayoutParams(llp);
		leftLinear.addView(playAllText);
	}
	
	public void setData(AudioAlbum album){
		this.album = album;
		refresh();
	}
	
	public void refresh(){
		// With no album the whole header is gone, which also keeps its controls from receiving
		// clicks while album is null.
		if(album==null){
			setVisibility(GONE);
		}else{
			setVisibility(VISIBLE);
			totalText.setText("共"+album.getTotal()+"首");
			ImageHelper.setImageWithCache(album.getThumbUrl(true), 
					img, Color.WHITE, false, false, 0);
			playAllText.setText("播放");
			// The play controls are not touched in this branch and keep whatever visibility an
			// earlier refresh left.
			if(album.isVirtual()){//虚拟专辑，隐藏下载、收藏
				downIcon.setVisibility(GONE);
				downText.setVisibility(GONE);
				collectIcon.setVisibility(GONE);
				collectText.setVisibility(GONE);
			}else{
				// Download and play-all are offered only for the two normalized resource types
				// tested here; other types hide them but still show collect.
				int normalType = XbResourceType.getNormalType(album.getResType());
				if(normalType==XbResourceType.XBRESTYPE_ERGE_NORMAL
						|| normalType==XbResourceType.XBRESTYPE_TINGTING){
					downIcon.setVisibility(VISIBLE);
					downText.setVisibility(VISIBLE);
					playAllIcon.setVisibility(VISIBLE);
					playAllText.setVisibility(VISIBLE);
					// The selected state drives the selector drawables, so icon, text and label
					// are switched together.
					if(album.isDownload()){
						downIcon.setSelected(true);
						downText.setSelected(true);
						downText.setText("已下载");
					}else{
						downIcon.setSelected(false);
						downText.setSelected(false);
						downText.setText("下载");
					}
				}else{
					downIcon.setVisibility(GONE);
					downText.setVisibility(GONE);
					playAllIcon.setVisibility(GONE);
					playAllText.setVisibility(GONE);
				}
				
				collectIcon.setVisibility(VISIBLE);
				collectText.setVisibility(VISIBLE);
				// Collect state is read from CollectedRes at refresh time; later changes arrive
				// through the receiver registered in onAttachedToWindow.
				if(CollectedRes.isCollected(album.getOrid())){
					collectIcon.setSelected(true);
					collectText.setSelected(true);
					collectText.setText("已收藏");
				}else{
					collectIcon.setSelected(false);
					collectText.setSelected(false);
					collectText.setText("收藏");
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Icon and text of each control share a case, so tapping either logs the same analytics
		// event with the activity and takes the same action.
		switch(v.getId()){
		case R.id.audioseriestop_downicon:
		case R.id.audioseriestop_downtext:
			MobclickAgent.onEvent(mActivity, "clickCgameMuiscDownload");
			if(album.isDownload()){
				Toast.makeText(getContext(), "专辑已下载", Toast.LENGTH_LONG).show();
			}else{
				callback.downAll();
			}
			break;
		case R.id.audioseriestop_collecticon:
		case R.id.audioseriestop_collecttext:
			MobclickAgent.onEvent(mActivity, "clickCgameMuiscCollect");
			// The collected state is read from CollectedRes at click time rather than from the
			// view's selected flag, so this choice of callback follows the stored state.
			if(CollectedRes.isCollected(album.getOrid())){
				callback.cancelCollect(album);
			}else{
				callback.collect(album);
			}
			break;
		case R.id.audioseriestop_playallicon:
		case R.id.audioseriestop_playalltext:
			MobclickAgent.onEvent(mActivity, "clickCgameMuiscPlay");
			callback.playAll();
			break;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The receiver is created once and reused, so repeated attach and detach cycles register
		// and unregister the same instance.
		if(collectReceiver==null){
			collectReceiver = new CollectReceiver(new CollectReceiver.Callback() {

				@Override
				public void onCollect(String mOrid, int resType) {
					// Only broadcasts for this album's orid, with a type accepted by
					// needDealCollect, change the views. Broadcasts arriving before an album is
					// set are ignored.
					if(mOrid!=null && AudioAlbum.needDealCollect(resType)
							&& album!=null && !album.isVirtual() && mOrid.equals(album.getOrid())){
						collectIcon.setSelected(true);
						collectText.setSelected(true);
						collectText.setText("已收藏");
					}
				}

				@Override
				public void onCancelCollect(String mOrid, int resType) {
					// Mirrors onCollect with the same filter, clearing the selected state and
					// restoring the normal label.
					if(mOrid!=null && AudioAlbum.needDealCollect(resType)
							&& album!=null && !album.isVirtual() && mOrid.equals(album.getOrid())){
						collectIcon.setSelected(false);
						collectText.setSelected(false);
						collectText.setText("收藏");
					}
				}
				
			});
		}
		// Registration runs on every attach and is paired with unRegister in onDetachedFromWindow,
		// so the receiver is registered only while the view is attached.
		collectReceiver.register(getContext());
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		collectReceiver.unRegister(getContext());
		super.onDetachedFromWindow();
	}
	
	/**
	 * Implemented by the host. Each method is called from onClick after the analytics event for
	 * that control has been sent.
	 */
	public interface Callback{
		public void downAll();
		public void playAll();
		public void collect(AudioAlbum album);//收藏
		public void cancelCollect(AudioAlbum album);//取消收藏
	}

}
