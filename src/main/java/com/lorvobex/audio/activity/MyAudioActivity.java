/*
 * Lists the user's own audios of one resource type in two tabs: downloaded items read from the
 * local database (index 0) and collected items fetched over the network (index 1), each grouped
 * under block titles chosen from a catalog line. Loads report through UIHandler messages tagged
 * with the tab index, so a result is drawn only if its tab is still selected when the message is
 * handled. The collected fetch runs on a pool thread while every change to the maps and views
 * happens on the UI thread. The downloaded tab also has an edit mode that swaps the catalog line
 * for an edit bar.
 */
package com.lorvobex.audio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.audio.adapter.AudioCollectAdapter;
import com.lorvobex.audio.adapter.AudioLocalAdapter;
import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.helper.AudioPurchase;
import com.lorvobex.audio.ui.AudioEditItemUI;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.BaseFragmentActivity;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.ui.CatalogChangeLineUI;
import com.lorvobex.park.common.ui.CommonMainTitleUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.ting.activity.TingPlayAct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class MyAudioActivity extends BaseActivity implements DownloadRequestInterface{
	
	/**
	 * Tab indexes as reported by the title bar; they also travel in Message.arg1 to tell the
	 * handler which tab a load belongs to.
	 */
	private static final int FROMTYPE_INDEX_LOCAL = 0;
	private static final int FROMTYPE_INDEX_COLLECT = 1;
	
	public static final String INTENT_RESTYPE = "com.lorvobex.audio.activity.MyDownAudioActivity.INTENT_RESTYPE"; 
	/**
	 * Stays -1 when the intent lacks the extra, which onCreate treats as an unsupported type.
	 */
	private int resType = -1;
	
	private RelativeLayout mainLayout;
	private LoadingUI loadingUI;
	private CatalogChangeLineUI catalogChangeLineUI;
	/**
	 * Block title to items, in insertion order; catalog indexes are resolved by walking these
	 * keys, so the order must match the order given to catalogChangeLineUI.
	 */
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> collectData;
	private AudioCollectAdapter collectAdapter;
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> localData;
	private ListView listView;
	private AudioLocalAdapter localAdapter;	
	private CommonMainTitleUI titleUI;	
	private TextView optionView;	
	private LinearLayout menuLayout;	
	private AudioEditItemUI editUI;
	
	/**
	 * Starts at -1 so the first tab selection never matches and always runs changeFromType.
	 */
	private int curFromTypeIndex = -1;
	/**
	 * Set at the end of onCreate so the onResume that directly follows creation skips the reload;
	 * every later resume reloads.
	 */
	private boolean createToOnResume = false;
	private UIHandler uiHandler = new UIHandler(this);

	
	@Override
	public String getTongjiPageName() {
		// The same string is passed to the title bar in onCreate, so it is also the visible page
		// title.
		if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE,resType)) {
			return "我的儿歌";
		}
		return "我的故事";
	}

	@Override
	public void onResume() {
		super.onResume();
		if(createToOnResume){
			createToOnResume = false;
		} else {
			// Both tabs are emptied, not just the selected one; with its map empty, the other tab
			// fails the size check in changeFromType and refetches when chosen.
			localData.clear();
			localAdapter.setData(null, -1, null, null);
			collectData.clear();
			collectAdapter.setData(null, -1, null, null);
			
			int fromIndex = titleUI.getSelectedIndex();
			if(fromIndex==FROMTYPE_INDEX_COLLECT){
				getCollectData();
			} else if(fromIndex==FROMTYPE_INDEX_LOCAL){
				getLocalData(0);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Unregisters the adapters added in onCreate so the download client does not keep calling
		// into a destroyed activity.
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(collectAdapter);
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(localAdapter);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		if(intent!=null) {
			resType = intent.getIntExtra(INTENT_RESTYPE,-1);
		}
		if(resType==-1) {
			Toast.makeText(this, "当前版本不支持该音频类型~", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		Context context = this.getApplicationContext();
		
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);
		float uiScale = Manager.getUiScale(this);
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingUICallback);
        catalogChangeLineUI = new CatalogChangeLineUI(this,uiScale,catalogChangeCallback);
        catalogChangeLineUI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));                   
        
		collectData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		localData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		collectAdapter = new AudioCollectAdapter(this, loadingMoreCallback,audioItem_NormalCallback); 
		// Lets the adapter ask the activity to refresh the edit bar or reread the database after
		// it changes local items.
		localAdapter = new AudioLocalAdapter(this, loadingMoreCallback,audioItem_NormalCallback,
				new AudioLocalAdapter.Callback(){
					@Override
					public void refreshEditUI() {
						editUI.refresh();
					}
					@Override
					public void reloadData() {
						getLocalData(0);
					}
				});	
		
		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setId(R.id.quality_menulayout);
		
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		// Views are given the application context; the callbacks still reach the activity through
		// the anonymous classes below.
		listView.setCacheColorHint(0xffffff);

		//编辑界面
		editUI = new AudioEditItemUI(this, uiScale, localAdapter);
		editUI.setId(R.id.parkeditlayout);
		editUI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		//可选择
		optionView = new TextView(context);
		optionView.setText(" 管理  ");
		optionView.setGravity(Gravity.CENTER);
		optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*uiScale);
		optionView.setTextColor(0xffffffff);
		optionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of optionView is the edit-mode flag, so each click toggles
				// between editing and normal mode.
				changeSelectedMode(!v.isSelected());
			}
		});
		optionView.setVisibility(View.GONE);
		//标题栏
		titleUI = CommonMainTitleUI.setup(this, mainLayout, uiScale,titleCallback,true);
		titleUI.setId(R.id.hometitleui);
		titleUI.setData(this.getTongjiPageName(), 0, "我的下载", "我的收藏");
		titleUI.addOptionView(optionView);
		
		RelativeLayout.LayoutParams menuLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuLayoutParam.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(menuLayoutParam);
		mainLayout.addView(menuLayout);
		
		RelativeLayout.LayoutParams listViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listViewParam.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(listViewParam);
		mainLayout.addView(listView);
		
		// Shares the list's layout rules so the loading view covers exactly the list area below
		// the menu, and bringToFront keeps it drawn over the list.
		loadingUI.setLayoutParams(listViewParam);
		loadingUI.bringToFront();
		AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this),0,0,0,0);
		super.onCreate(savedInstanceState);
		// Each adapter is registered as a download listener, and removed again in onDestroy.
		Manager.getInstance().getDownloadClient().addViewDownloadListener(collectAdapter);
		Manager.getInstance().getDownloadClient().addViewDownloadListener(localAdapter);
		
		createToOnResume = true;
	}

	/**
	 * 改变状态：true:编辑；false:正常
	 * @param selectMode
	 */
	public void changeSelectedMode(boolean selectMode){
		// No-op when already in the requested mode, which lets changeFromType and the empty-result
		// path call this unconditionally.
		if(selectMode==optionView.isSelected()){
			return;
		}
		if(selectMode){
			// A view may have only one parent, so each bar is detached before being added to
			// menuLayout; adding a still-attached view would throw IllegalStateException.
			ViewParent parent = catalogChangeLineUI.getParent();
			if(parent!=null && parent instanceof ViewGroup){
				((ViewGroup) parent).removeView(catalogChangeLineUI);
			}
			ViewParent parent2 = editUI.getParent();
			if(parent2!=null && parent2 instanceof ViewGroup){
				((ViewGroup) parent2).removeView(editUI);
			}
			menuLayout.addView(editUI);
			localAdapter.setSelectMode(true);
			editUI.refresh();
			
			optionView.setSelected(true);
			optionView.setText(" 完成  ");
		} else {
			ViewParent parent2 = editUI.getParent();
			if(parent2!=null && parent2 instanceof ViewGroup){
				((ViewGroup) parent2).removeView(editUI);
			}
			localAdapter.setSelectMode(false);
			
			optionView.setSelected(false);
			optionView.setText(" 管理  ");
			ViewParent parent = catalogChangeLineUI.getParent();
			if(parent!=null && parent instanceof ViewGroup){
				((ViewGroup) parent).removeView(catalogChangeLineUI);
			}
			// The catalog line comes back only when there are at least two groups; with one group
			// there is nothing to switch to.
			if(localData.size()>1){
				menuLayout.addView(catalogChangeLineUI);
			}
		}
	}

	public void refreshEditUI(boolean enableDelete){
	}
	
	public void getCollectData(){
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, FROMTYPE_INDEX_COLLECT, 0).sendToTarget();
		// The network fetch runs on the shared thread pool and fills a private copy there; the copy
		// replaces collectData and the result is reported through the handler, so collectData and
		// all view changes are only touched on the UI thread.
		final LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> fetched = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>(collectData);
		ManagerInterface.threadPool.execute(new Runnable() {				
			@Override
			public void run() {
				String message = "用户数据加载失败，轻触屏幕重试！";
				int msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED;
				// When checkUserData fails, no request is made and the default failure text is
				// reported.
				if(Manager.checkUserData()){
					ResponseMessage rm = ResourceService.wd(fetched, XbResourceType.getMixedType(XbResourceType.getBaseType(resType)), 0);
					int rmCode = HttpClient.analyzeResponseResult(rm);
					if(rmCode==ResponseMessage.ANALYZE_RESULT_OK){
						msgWhat = UIHandler.MSG_WHAT_LOAD_SUCCEED;
					} else if(rmCode==ResponseMessage.ANALYZE_RESULT_CACHE_OK){
						msgWhat = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						message = "网络数据加载失败，请稍后再试！";
					} else if(rmCode==ResponseMessage.ANALYZE_RESULT_FAILED){
						message = rm.getMessage();
					} else if(rmCode==ResponseMessage.ANALYZE_RESULT_ERROR){
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				// Posted before the result message on the same handler, so the map is replaced
				// before MSG_WHAT_LOAD_SUCCEED is handled and the success branch reads the new
				// data.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						collectData.clear();
						collectData.putAll(fetched);
					}
				});
				uiHandler.obtainMessage(msgWhat, FROMTYPE_INDEX_COLLECT, 0, message).sendToTarget();						
			}
		});
	}
	/**
	 * Runs the database query on the calling thread; the start and success messages are still
	 * queued, so the handler shows loading and then the result in order once this method returns.
	 */
	public void getLocalData(int delay){
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, FROMTYPE_INDEX_LOCAL, 0).sendToTarget();	
		Manager.getInstance().getDatabaseHelper().listMyAudios(XbResourceType.getBaseType(resType), localData);
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED, FROMTYPE_INDEX_LOCAL, 0,null).sendToTarget();	
	}
	
	private void changeFromType(int selectedIndex, int oldIndex){
		// Reselecting the current tab does nothing.
		if(curFromTypeIndex==selectedIndex){
			return;
		}
		// Edit mode belongs to the downloaded tab, so it is left before the menu is cleared and
		// rebuilt.
		changeSelectedMode(false);
		curFromTypeIndex = selectedIndex;
		menuLayout.removeAllViews();
		loadingUI.resetState();
	
		if(selectedIndex==FROMTYPE_INDEX_COLLECT){
			optionView.setVisibility(View.GONE);
			// Reuses data already held instead of refetching; both the adapter and the map must
			// have content.
			if(collectAdapter.hasData() && collectData.size()>0){
				listView.setAdapter(collectAdapter);
				String curDataTag = collectAdapter.getCurDataTag();
				int selectedTag = 0;
				if(curDataTag!=null){
					// Only a four-character tag is parsed: its last two characters are read as the
					// group index, e.g. "ab12" gives 12; any other length keeps 0, and unparsable
					// digits give -1.
					if(curDataTag.length()==4){
						selectedTag = StringUtil.toInt(curDataTag.substring(2, 4),-1);
					}
				}
				if(selectedTag>=0){
					catalogChangeLineUI.setData(collectData.keySet(),selectedTag);
				} else {
					// With a negative index the first group is selected and loaded into the
					// adapter directly, so the list shows the group the catalog line marks.
					catalogChangeLineUI.setData(collectData.keySet(),0);
					Iterator<XbResourceBlockTitle> kit = collectData.keySet().iterator();
					XbResourceBlockTitle brt = kit.next();
					collectAdapter.setData(collectData.get(brt), brt.getResType(), brt.getTitle(),catalogChangeLineUI.getSelectedTag());
				}
				if(collectData.size()>1){
					menuLayout.addView(catalogChangeLineUI);
				}
			} else {
				getCollectData();
			}
		} else if(selectedIndex==FROMTYPE_INDEX_LOCAL){
			if(localAdapter.hasData() && localData.size()>0){
				listView.setAdapter(localAdapter);
				String curDataTag = localAdapter.getCurDataTag();
				int selectedTag = 0;
				if(curDataTag!=null){
					if(curDataTag.length()==4){
						selectedTag = StringUtil.toInt(curDataTag.substring(2, 4),-1);
					}
				}
				if(selectedTag>=0){
					catalogChangeLineUI.setData(localData.keySet(),selectedTag);
				} else {
					catalogChangeLineUI.setData(localData.keySet(),0);
					Iterator<XbResourceBlockTitle> kit = localData.keySet().iterator();
					XbResourceBlockTitle brt = kit.next();
					localAdapter.setData(localData.get(brt), brt.getResType(), brt.getTitle(),catalogChangeLineUI.getSelectedTag());
				}
				if(localData.size()>1){					
					menuLayout.addView(catalogChangeLineUI);
				}
				optionView.setVisibility(View.VISIBLE);
			} else {			
				// oldIndex is passed through as the delay argument.
				getLocalData(oldIndex);
			}
		} 
	}
	
	private void finishAct(){
		this.finish();
	}
	
    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; once
     * it is collected, messages fall through to the base handler.
     */
    private static class UIHandler extends Handler {
    	private WeakReference<MyAudioActivity> ref;
    	
    	/**
    	 * Values 1, 2 and 3; arg1 carries the tab index and obj the text for failures.
    	 */
    	protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = MSG_WHAT_LOADING_START+1;
		protected static final int MSG_WHAT_LOAD_SUCCEED = MSG_WHAT_LOAD_FAILED+1;
    	
		public UIHandler(MyAudioActivity act) {
			ref = new WeakReference<MyAudioActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			MyAudioActivity act = ref.get();
			if(act==null){
				super.handleMessage(msg);
				return;
			}
			switch(msg.what){
				case MSG_WHAT_LOADING_START:{
					int fromTypeIndex = msg.arg1;
					// A load for a tab the user has since left is ignored, so switching tabs
					// mid-load cannot clear or overwrite the visible tab.
					if(fromTypeIndex==act.titleUI.getSelectedIndex()){
						act.menuLayout.removeAllViews();
						act.listView.setAdapter(null);
						act.loadingUI.startLoading(null);
					}
					break;
				}
				case MSG_WHAT_LOAD_FAILED:{
					int fromTypeIndex = msg.arg1;
					if(fromTypeIndex==act.titleUI.getSelectedIndex()){
						act.loadingUI.failedLoading((String)msg.obj);
					}
					break;
				}
				case MSG_WHAT_LOAD_SUCCEED:{
					int fromTypeIndex = msg.arg1;
					if(fromTypeIndex == act.titleUI.getSelectedIndex()){
						if(fromTypeIndex== FROMTYPE_INDEX_COLLECT){
							// When two loads overlap, both starts can run before both successes, so the
							// line may be shown already.
							act.menuLayout.removeView(act.catalogChangeLineUI);
							if(act.collectData.size() > 0){											
								// A fresh collect result always selects the first group.
								act.catalogChangeLineUI.setData(act.collectData.keySet(),0);
								if(act.collectData.size()>1){
									act.menuLayout.addView(act.catalogChangeLineUI);
								}
								String endMsg = null;
								if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE,act.resType)) {
									endMsg = "更多精彩，点击进入『故事儿歌』看看吧~";
								} else if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING,act.resType)) {
									endMsg = "更多精彩，点击进入『故事故事』看看吧~";
								}
								act.collectAdapter.getMoreUI().endLoading(false, endMsg);										
							} else {
								String endMsg = null;
								if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE,act.resType)) {
									endMsg = "没有内容哦,点击进入『故事儿歌』看看吧~";
								} else if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING,act.resType)) {
									endMsg = "没有内容哦,点击进入『故事故事』看看吧~";
								}
								act.collectAdapter.getMoreUI().endLoading(false, endMsg);
								act.collectAdapter.setData(null, -1, null, null);
							}
							act.listView.setAdapter(act.collectAdapter);	
						} else if(fromTypeIndex== FROMTYPE_INDEX_LOCAL){
							if(act.localData.size() > 0){
								// In edit mode the previous group stays selected only if the group
								// count is unchanged, e.g. three tags before and three groups now
								// keep index 2; after a delete leaves two groups, selection
								// returns to 0.
								boolean isSelectedModel = act.localAdapter.isSelectMode();
								int selectedTag = 0;
								if(isSelectedModel){
									int oldTagSize = act.catalogChangeLineUI.getTagSize();
									if(act.localData.size()==oldTagSize){
										selectedTag = act.catalogChangeLineUI.getSelectedIndex();
									}
								}
								act.catalogChangeLineUI.setData(act.localData.keySet(),selectedTag);
								// In edit mode the edit bar takes the catalog line's place,
								// mirroring changeSelectedMode.
								if(isSelectedModel){
									act.menuLayout.addView(act.editUI);
									act.editUI.refresh();
								} else if(act.localData.size()>1){
									act.menuLayout.addView(act.catalogChangeLineUI);
								}
								String endMsg = null;
								if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE,act.resType)) {
									endMsg = "更多精彩，点击进入『故事儿歌』看看吧~";
								} else if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING,act.resType)) {
									endMsg = "更多精彩，点击进入『故事故事』看看吧~";
								}
								act.localAdapter.getMoreUI().endLoading(false, endMsg);
								act.optionView.setVisibility(View.VISIBLE);
							} else {
								String endMsg = null;
								if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE,act.resType)) {
									endMsg = "没有内容哦,点击进入『故事儿歌』看看吧~";
								} else if(XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING,act.resType)) {
									endMsg = "没有内容哦,点击进入『故事故事』看看吧~";
								}
								act.localAdapter.getMoreUI().endLoading(false, endMsg);
								// With nothing left to manage, edit mode is turned off before the
								// adapter is cleared.
								act.changeSelectedMode(false);
								act.localAdapter.setData(null, -1, null, null);
							}
							act.listView.setAdapter(act.localAdapter);	
						} 
					}
					// Runs even when the result belonged to another tab.
					act.loadingUI.succeedLoading();
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	private CommonMainTitleUI.Callback titleCallback = new CommonMainTitleUI.Callback() {
		@Override
		public void clickItem(int selectedIndex, int oldIndex) {
			changeFromType(selectedIndex, oldIndex);
		}
		
		@Override
		public void clickSearch() {			
		}
		@Override
		public void clickBack() {
			finishAct();
		}
	};	
	private LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {		
		@Override
		public void reload() {
			// Retries whichever tab is selected when the user taps the failed loading view.
			int fromTypeIndex = titleUI.getSelectedIndex();
			if(fromTypeIndex==FROMTYPE_INDEX_LOCAL){
				getLocalData(0);
			} else if(fromTypeIndex==FROMTYPE_INDEX_COLLECT) {
				getCollectData();
			}
		}
	};
	private CatalogChangeLineUI.Callback catalogChangeCallback = new CatalogChangeLineUI.Callback() {
		@Override
		public void onChangeSelected(int selectedIndex) {
			int fromIndex = titleUI.getSelectedIndex();
			if(fromIndex==FROMTYPE_INDEX_COLLECT){
				// Out-of-range indexes are ignored, which covers a catalog line still showing tags
				// from before the map changed.
				if(selectedIndex>=0 && selectedIndex<collectData.size()){
					// LinkedHashMap has no positional access, so the iterator is advanced to the
					// chosen key: for index 2 it skips keys 0 and 1 and takes the third.
					Iterator<XbResourceBlockTitle> kit = collectData.keySet().iterator();
					XbResourceBlockTitle brt = null;
					for(int i=0;i<=selectedIndex;i++){
						if(i==selectedIndex){
							brt = kit.next();
							break;
						}
						kit.next();
					}
					collectAdapter.setData(collectData.get(brt),brt.getResType(), brt.getTitle(),catalogChangeLineUI.getSelectedTag());
	
					// Jumps back to the top because the list now shows a different group.
					listView.setSelection(0);
				}	
			} else if(fromIndex==FROMTYPE_INDEX_LOCAL){
				if(selectedIndex>=0 && selectedIndex<localData.size()){
					Iterator<XbResourceBlockTitle> kit = localData.keySet().iterator();
					XbResourceBlockTitle brt = null;
					for(int i=0;i<=selectedIndex;i++){
						if(i==selectedIndex){
							brt = kit.next();
							break;
						}
						kit.next();
					}
					localAdapter.setData(localData.get(brt),brt.getResType(), brt.getTitle(),catalogChangeLineUI.getSelectedTag());
	
					listView.setSelection(0);
				}	
			} 
		}
	};
	private BlockAudioItemUI_Normal.Callback audioItem_NormalCallback = new  BlockAudioItemUI_Normal.Callback() {
		@Override
		public void playAudio(AudioBean audio) {
			int fromType = titleUI.getSelectedIndex();
			if(fromType==FROMTYPE_INDEX_COLLECT) {
				AudioAlbum album = collectAdapter.getAlbum();
				// Plays within the album the adapter currently shows, passing the item's od minus
				// one, so od 1 becomes 0.
				TingPlayAct.startPlay(album, audio.getOd()-1, MyAudioActivity.this, false,false);
			} else if(fromType==FROMTYPE_INDEX_LOCAL){
				AudioAlbum album = localAdapter.getAlbum();
				TingPlayAct.startPlay(album, audio.getOd()-1, MyAudioActivity.this, false,false);	
			}	
		}
		@Override	
		public void downAudio(AudioBean audio) {
			// This activity is given as the download interface, so requests from the purchase flow
			// arrive in requestDownload below.
			AudioPurchase audioPurchase = new AudioPurchase(MyAudioActivity.this, audio, MyAudioActivity.this);
			audioPurchase.transact();
		}		
	};
	private LoadingMoreUI.Callback loadingMoreCallback = new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			int baseType = XbResourceType.getBaseType(resType);
			// Opens the main audio screen of the same base type from the end-of-list prompt.
			XingAudioMainActivity.startCurActivity(MyAudioActivity.this, baseType);
		}
	};
	
	public static void startCurActivity(Context context, int resType) {
		Intent intent = new Intent(context, MyAudioActivity.class);
		intent.putExtra(INTENT_RESTYPE, resType);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		if(!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(context instanceof BaseActivity) {
			((BaseActivity)context).startActivity(intent,6);
		} else if(context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity)context).startActivity(intent,6);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void requestDownload(String id, String name, String url, int type) {
		// Forwards purchase-flow downloads to the shared download client, whose listeners include
		// this screen's adapters.
		Manager.getInstance().getDownloadClient().requestDownload(id, name, url, type);
	}

}
