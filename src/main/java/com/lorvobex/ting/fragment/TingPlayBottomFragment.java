/*
 * Shows the player's bottom controls (play/pause, previous, next, play mode, sleep timer) and a
 * seek bar with elapsed and total time for audio played by MusicService. Button taps become
 * service intents limited to this app's package, while playback state comes back through two
 * broadcast receivers registered in onResume and unregistered in onPause. Their callbacks post
 * messages to two handlers: SeekHandler runs a one-second progress loop while playing, and
 * PlayCtrlHandler refreshes title, total time and position when the selected item changes. Both
 * handlers hold the fragment weakly and drop messages once it has no activity.
 */
package com.lorvobex.ting.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.common.FormatUtil;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.fragment.BaseFragment;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ting.receiver.PlayerStateReceiver;
import com.lorvobex.ting.receiver.TingRetrieverReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class TingPlayBottomFragment extends BaseFragment implements View.OnClickListener,DownloadRequestInterface{
	
	private ImageView img_cycle ;
	private ImageView img_timer ;
	private ImageView img_playCtrl;
	private ImageView img_next;
	private ImageView img_prev;
	private TextView tv_progressTime;
	private TextView tv_totalTime;
	private SeekBar seekbar;
	
	/**
	 * Created once and reused across resumes; registered in registerReceiver and unregistered in
	 * onPause.
	 */
	private PlayerStateReceiver playerStateReceiver = null;
	/**
	 * Rebuilt on every resume by registerReceiver, so it is null until the first onResume.
	 */
	private TingRetrieverReceiver cdRetrieverReceiver = null;
	PlayCtrlHandler playCtrlHandler = new PlayCtrlHandler(this);
	private SeekHandler seekHandler = new SeekHandler(this);
	
	public TingPlayBottomFragment(){		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.ting_fragment_play_bottom, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		// registerReceiver must run before the callback call below, because it is what creates
		// cdRetrieverReceiver.
		initCycle();
		registerReceiver();
		TingRetriever rt = TingRetriever.getInstance(getActivity());
		// Only when a playlist exists and an item is selected; calling the selection callback
		// directly posts WHAT_ITEM_CHANGE, so title, total time and position refresh without
		// waiting for a broadcast.
		if(rt.getCount()>0&&rt.getCurrentIndex()>=0){
			img_playCtrl.setSelected(rt.mState == MusicService.State.Playing);
			cdRetrieverReceiver.getCallBack().onSelectedChange();
		}
		
		// If audio is already playing, starts the progress loop that would otherwise wait for an
		// onPlaying callback.
		if(TingRetriever.getInstance(getActivity()).mState== MusicService.State.Playing){
			this.seekHandler.sendEmptyMessage(SeekHandler.START_UPDATE_PROGRESS);
		}
		// Syncs the sleep-timer icon and tag with the delay the service holds, so the next tap in
		// changeTimer continues from the right step.
		if (MusicService.instance != null) {
			int time = MusicService.instance.getTime();
			resumeTimerView(time);
		}
		
		super.onResume();
	}
	

	@Override
	public void onPause() {
		// State broadcasts are handled only between onResume and onPause.
		playerStateReceiver.unRegister(getActivity());
		cdRetrieverReceiver.unRegister(getActivity());
		super.onPause();
	}
	
	private  void initView(View view){
		tv_progressTime = (TextView) view.findViewById(R.id.ting_fragment_play_bottom_tv_progresstime);
		tv_totalTime = (TextView) view.findViewById(R.id.ting_fragment_play_bottom_tv_totaltime);
		img_cycle = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_cycle);
		img_timer = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_timer);
		img_playCtrl = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_playctrl);
		img_next = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_next);
		img_prev = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_prev);
		seekbar = (SeekBar) view.findViewById(R.id.ting_fragment_play_bottom_sb_seekbar);
		
		img_cycle.setOnClickListener(this);
		img_next.setOnClickListener(this);
		img_playCtrl.setOnClickListener(this);
		img_prev.setOnClickListener(this);
		img_timer.setOnClickListener(this);
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek bar max is the track duration in milliseconds, so progress is used
				// directly as the seek position; values past the player's duration are ignored.
				if(MusicService.instance!=null){
					MediaPlayer player = MusicService.instance.getmPlayer();
					if(player!=null){
						int progress = seekBar.getProgress();
						if(player.getDuration()>=progress){
							MusicService.instance.getmPlayer().seekTo(progress);
						}
					}
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {	
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Play/pause, next and previous build an intent that is sent at the end; the mode and
		// timer buttons handle themselves and return early.
		int id = v.getId();
		Intent intent = null;
		if(id==R.id.ting_fragment_play_bottom_img_cycle){
			MobclickAgent.onEvent(getActivity(), "clickMusicPlayModle");
			changeCycle();
			return;
		}else if(id==R.id.ting_fragment_play_bottom_img_timer){
			MobclickAgent.onEvent(getActivity(), "clickMusicPlayTimeset");
			changeTimer();
			return;
		}else if(id==R.id.ting_fragment_play_bottom_img_playctrl){
			MobclickAgent.onEvent(getActivity(), "clickMusicPlayPlay");
			
			// The selected state mirrors playback (the receiver callbacks keep it in step), so
			// selected means playing and a tap sends PAUSE; it is flipped at once rather than
			// after the state broadcast.
			if(v.isSelected()){
				intent = new Intent("com.lorvobex.migu.musicservice.action.PAUSE");			
				v.setSelected(false);
			}else{
				intent = new Intent("com.lorvobex.migu.musicservice.action.PLAY");	
				v.setSelected(true);
			}			
		}else if(id==R.id.ting_fragment_play_bottom_img_next){
			MobclickAgent.onEvent(getActivity(), "clickMusicPlayNext");
			intent = new Intent("com.lorvobex.migu.musicservice.action.SKIP");	
		}else if(id==R.id.ting_fragment_play_bottom_img_prev){
			MobclickAgent.onEvent(getActivity(), "clickMusicPlayBefore");
			intent = new Intent("com.lorvobex.migu.musicservice.action.REWIND");	
		}
		
		if(intent!=null){
			Context context = getActivity();
			// Limits the intent to this app's package so the action reaches this app's own
			// service.
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		}
	}
	
	/*
	 * 
	 * 拖动条和播放时间 同步
	 */
	private static class SeekHandler extends Handler{
		/**
		 * START reads the duration and begins the loop, STOP and COMPLETION end it, and AUTO is
		 * the tick that reposts itself.
		 */
		protected static final int START_UPDATE_PROGRESS = 0;
		protected static final int STOP_UPDATE_PROGRESS = 1;
		private static final int AUTO_UPDATE_PROGRESS = 2;
		protected static final int COMPLETION_UPDATE_PROGRESS = 3;
		/**
		 * True while AUTO ticks should keep reposting; cleared by STOP and COMPLETION.
		 */
		private boolean autoUpdate = false;
		/**
		 * Weak so a pending delayed tick does not keep a destroyed fragment in memory.
		 */
		private WeakReference<TingPlayBottomFragment> ref;
		public SeekHandler(TingPlayBottomFragment frg){
			super();
			this.ref= new WeakReference<TingPlayBottomFragment>(frg);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TingPlayBottomFragment frg = ref.get();
			// Messages are dropped when the fragment is gone or detached, which also ends the loop
			// because nothing is reposted.
			if(frg!=null){
				Activity act = frg.getActivity();
				if(act!=null){
					switch(msg.what){
					case START_UPDATE_PROGRESS:						
						try{							
							if(MusicService.instance!=null){
								MediaPlayer player = MusicService.instance.getmPlayer();
								if(player!=null&&player.isPlaying()){
									// Example: a 183000 ms track shows its total time and gets
									// seek bar max 183000, so one unit of progress is one
									// millisecond.
									int duration = player.getDuration();
									frg.tv_totalTime.setText(FormatUtil.formatDuration(duration, false, true, true));
									frg.seekbar.setMax(duration);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						autoUpdate = true;
						// The first tick runs at once; later ticks repost themselves every 1000
						// ms.
						sendEmptyMessage(AUTO_UPDATE_PROGRESS);
						break;
					case STOP_UPDATE_PROGRESS:
						autoUpdate = false;
						// Removing pending ticks stops the loop now instead of after one more
						// second.
						this.removeMessages(AUTO_UPDATE_PROGRESS);
						break;
					case COMPLETION_UPDATE_PROGRESS:
						autoUpdate = false;
						this.removeMessages(AUTO_UPDATE_PROGRESS);
						frg.tv_progressTime.setText(FormatUtil.formatDuration(0L, false, true, true));	
                        frg.seekbar.setProgress(0);
						break;
					case AUTO_UPDATE_PROGRESS:
						try{							
							if(MusicService.instance!=null){
								MediaPlayer player = MusicService.instance.getmPlayer();
								// Position is read only while playing, so a paused player leaves
								// the last shown time in place.
								if(player!=null&&player.isPlaying()){
									int progress = player.getCurrentPosition();
									frg.tv_progressTime.setText(FormatUtil.formatDuration(progress, false, true, true));	
	                                frg.seekbar.setProgress(progress);
								}							
							}
						}catch (Exception e) {
						}
						if(autoUpdate){
							sendEmptyMessageDelayed(AUTO_UPDATE_PROGRESS, 1000);
						}
						break;
				   }//switch
				 }//act
			   }//frg
		  }//handleMessage
		
	}
	/*
	 * 原始-列表-单曲
	 */
	private void initCycle(){
		// Falls back to the order icon when the retriever reports an unknown cycle type.
		int resId=R.drawable.ting_play_cycle_order;
		TingRetriever retriever = TingRetriever.getInstance(getActivity());
		if(retriever.getCycleType()== TingRetriever.CYCLE_TYPE_ORDER){
			resId=R.drawable.ting_play_cycle_order;
		}else if(retriever.getCycleType()== TingRetriever.CYCLE_TYPE_SINGLE){
			resId=R.drawable.ting_play_cycle_single;
		}else if(retriever.getCycleType()== TingRetriever.CYCLE_TYPE_LIST){
			resId=R.drawable.ting_play_cycle_list;
		}
		img_cycle.setImageResource(resId);		
	}
	private void registerReceiver(){
		if(playerStateReceiver==null)
		playerStateReceiver = new PlayerStateReceiver(new PlayerStateReceiver.CallBack(){
			@Override
			public void onStopped() {
				// Stop, pause and completion clear the play button and halt the loop; completion
				// also zeroes the shown position.
				img_playCtrl.setSelected(false);
				seekHandler.sendEmptyMessage(SeekHandler.STOP_UPDATE_PROGRESS);
			}
			@Override
			public void onRetrieving() {
			}
			@Override
			public void onPreparing() {
			}
			@Override
			public void onPlaying() {
				// Playing selects the button and starts the loop, which also refreshes the total
				// time.
				img_playCtrl.setSelected(true);
				seekHandler.sendEmptyMessage(SeekHandler.START_UPDATE_PROGRESS);
			}
			@Override
			public void onPause() {
				img_playCtrl.setSelected(false);
				seekHandler.sendEmptyMessage(SeekHandler.STOP_UPDATE_PROGRESS);
			}
			@Override
			public void onCompletion() {
				img_playCtrl.setSelected(false);
				seekHandler.sendEmptyMessage(SeekHandler.COMPLETION_UPDATE_PROGRESS);
			}} );
		
		playerStateReceiver.register(getActivity());
		//获得实例  并且传入回调接口 接收事件
		cdRetrieverReceiver = new TingRetrieverReceiver(new TingRetrieverReceiver.CallBack(){
			@Override
			public void onSelectedChange() { 
				Message.obtain(playCtrlHandler, PlayCtrlHandler.WHAT_ITEM_CHANGE).sendToTarget();				
			} });
		//手动注册广播接收者
		cdRetrieverReceiver.register(getActivity());
	}
	/**
	 * 修改播放模式
	 */
	private void changeCycle(){		
		
		int resId=R.drawable.ting_play_cycle_order;
		TingRetriever retriever = TingRetriever.getInstance(getActivity());
		// Steps ORDER to SINGLE to LIST and back to ORDER, storing the new type in the retriever;
		// an unknown type is left unchanged and shows the order icon.
		if(retriever.getCycleType() == TingRetriever.CYCLE_TYPE_ORDER){			
			retriever.setCycleType(TingRetriever.CYCLE_TYPE_SINGLE);
			resId=R.drawable.ting_play_cycle_single;
			Toast.makeText(getActivity(), "单曲循环", Toast.LENGTH_SHORT).show();
		}else if(retriever.getCycleType() == TingRetriever.CYCLE_TYPE_SINGLE){
			retriever.setCycleType(TingRetriever.CYCLE_TYPE_LIST);
			resId=R.drawable.ting_play_cycle_list;
			Toast.makeText(getActivity(), "列表循环", Toast.LENGTH_SHORT).show();
		}else if(retriever.getCycleType() == TingRetriever.CYCLE_TYPE_LIST){
			retriever.setCycleType(TingRetriever.CYCLE_TYPE_ORDER);
			resId=R.drawable.ting_play_cycle_order;
			Toast.makeText(getActivity(), "顺序播放", Toast.LENGTH_SHORT).show();
		}
		img_cycle.setImageResource(resId);
	}
	
	/**设置播放时间
	 * 15 30 关闭
	 */
	private void changeTimer(){		
		
		int resId;		
		int time;
		// The view tag records the current step, "0m" to "15m" to "30m" and back to "0m"; a
		// missing tag, as on a fresh view, starts at 15 minutes.
		if("0m".equals(img_timer.getTag())){
			resId=R.drawable.ting_play_set_shutdown_15;
			// Delay in milliseconds: 15*60*1000 = 900000; 30 minutes gives 1800000, and 0 cancels.
			time = 15*60*1000;
			img_timer.setTag("15m");
			Toast.makeText(getActivity(), "15分钟后停止播放", Toast.LENGTH_SHORT).show();
			
		}else if("15m".equals(img_timer.getTag())){
			resId=R.drawable.ting_play_set_shutdown_30;
			time = 30*60*1000;
			img_timer.setTag("30m");
			Toast.makeText(getActivity(), "30分钟后停止播放", Toast.LENGTH_SHORT).show();
			
		}else if("30m".equals(img_timer.getTag())){
			resId=R.drawable.ting_play_set_shutdown_0;
			time = 0;
			img_timer.setTag("0m");
			Toast.makeText(getActivity(), "取消定时停止", Toast.LENGTH_SHORT).show();
			
		}else{
			resId=R.drawable.ting_play_set_shutdown_15;
			img_timer.setTag("15m");
			time = 15*60*1000;
			Toast.makeText(getActivity(), "15分钟后停止播放", Toast.LENGTH_SHORT).show();
		}
		img_timer.setImageResource(resId);
		Intent intent = new Intent("com.lorvobex.migu.musicservice.action.ACTION_SHUTDOWN_DELAY");
		intent.putExtra("time", time);
		Context context = getActivity();
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
		
	private static class PlayCtrlHandler extends Handler{
		/**
		 * WHAT_SHOW_TOAST takes its text from msg.obj, or from the string resource id in arg2 when
		 * obj is null, with arg1 as the toast duration.
		 */
		protected static final int WHAT_SHOW_TOAST = 0;
		protected static final int WHAT_ITEM_CHANGE = 1;
		WeakReference<TingPlayBottomFragment> ref=null;
		
		PlayCtrlHandler(TingPlayBottomFragment frg){
			super();
			ref = new WeakReference<TingPlayBottomFragment>(frg);
		}
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TingPlayBottomFragment frg = ref.get();
			if(frg!=null){
				Activity act = frg.getActivity();
				if(act!=null){
					switch(msg.what){
					case WHAT_SHOW_TOAST:					
						Toast.makeText(act, 
								msg.obj==null? frg.getResources().getString(msg.arg2) : (String)msg.obj, msg.arg1).show();					
						break;
					case WHAT_ITEM_CHANGE:
						// Total time and seek bar max come from the item's stored duration,
						// narrowed to int for the seek bar; the activity is cast to TingPlayAct to
						// set the title.
						AudioBean item = TingRetriever.getInstance(act).getCurrentItem();
						if(item!=null){
							frg.tv_totalTime.setText(FormatUtil.formatDuration(item.getDuration(), false, true, true));
							frg.seekbar.setMax((int)item.getDuration());
							((TingPlayAct)frg.getActivity()).setTitle(item.getName(), false, true);
						}
						// Position stays 0 unless the player is playing, so a newly selected item
						// that has not started shows zero.
						int progress = 0;
						try{							
							if(MusicService.instance!=null){
								MediaPlayer player = MusicService.instance.getmPlayer();
								if(player!=null&&player.isPlaying()){
									progress = player.getCurrentPosition();									
								}								
							}
						}catch(Exception e){
						}
						frg.tv_progressTime.setText(FormatUtil.formatDuration(progress, false, true, true));
						frg.seekbar.setProgress(progress);
						break;
					default:
					}//switch
				}//frg.getActivity
			}
		}
	}
	
	/**
	 * Maps the service's delay back to icon and tag: 0, 900000 and 1800000 ms match the three
	 * steps; any other value shows the off icon and keeps the previous tag.
	 */
	public void resumeTimerView(int time){
		int resId = R.drawable.ting_play_set_shutdown_0;
		if (time == 0) {
			resId = R.drawable.ting_play_set_shutdown_0;
			img_timer.setTag("0m");
		} else if (time == 15 * 60 * 1000) {
			resId = R.drawable.ting_play_set_shutdown_15;
			img_timer.setTag("15m");
		} else if (time == 30 * 60 * 1000) {
			resId = R.drawable.ting_play_set_shutdown_30;
			img_timer.setTag("30m");
		}
		img_timer.setImageResource(resId);
	}

	@Override
	public void requestDownload(String id, String name, String url, int type) {
		// Delegates to the shared Manager's download client; the request is dropped when no
		// Manager instance exists.
		Manager instance = Manager.getInstance();
		if(instance!=null)
			instance.getDownloadClient().requestDownload(id, name, url, type);
	}
	
	@Override
	public String getTongjiPageName() {
		return "音频播放-底部";
	}

}
