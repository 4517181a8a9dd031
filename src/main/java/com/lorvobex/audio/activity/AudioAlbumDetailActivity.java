/*
 * Shows one audio album as a header with the album's details above a list of its tracks, from
 * which the user can play, download, collect or share. The album arrives either serialized in the
 * launching intent or by id; an id is looked up first among downloaded albums in the local
 * database and otherwise fetched from the server on a pool thread. Each load outcome is posted to
 * UIHandler, which on the main thread swaps the loading view for the filled list or shows an
 * error. The adapter is a download listener from onCreate until onDestroy, and the row and header
 * callbacks hand off to the play screen, the purchase helpers and the collection helpers.
 */
package com.lorvobex.audio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvobex.audio.adapter.AudioAllAdapter;
import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.helper.AudioAlbumPurchase;
import com.lorvobex.audio.helper.AudioPurchase;
import com.lorvobex.audio.ui.AudioSeriesTopUI;
import com.lorvobex.audio.ui.BlockAudioItemUI_Normal;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.ShareData;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.SNSShareActivity;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.ting.activity.TingPlayAct;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 音频专辑详情页
 */
public class AudioAlbumDetailActivity extends BaseActivity implements DownloadRequestInterface {

    private static final String INTENT_ALBUMID = "com.lorvobex.park.activity.AudioAlbumDetailAct.INTENT_ALBUMID";
    private static final String INTENT_ALBUMNAME = "com.lorvobex.park.activity.AudioAlbumDetailAct.INTENT_ALBUMNAME";
    private static final String INTENT_ALBUMTYPE = "com.lorvobex.park.activity.AudioAlbumDetailAct.INTENT_ALBUMTYPE";
    /**
     * Bundle key for a whole serialized AudioAlbum; when present, onCreate shows it at once and
     * skips the network load.
     */
    private static final String INTENT_ALBUM = "com.lorvobex.park.activity.AudioAlbumDetailAct.INTENT_ISPLAYLIST";

    /**
     * Built during field initialisation, so the no-argument Handler constructor binds it to the
     * looper of the thread creating the activity, and every message below is handled there.
     */
    private UIHandler uiHandler = new UIHandler(this);
    private RelativeLayout mainLayout;
    private AudioSeriesTopUI seriesTop;
    private ListView listView;
    private String albumId;
    private AudioAlbum album;
    private boolean loading = false;
    private HomeTitleUI titleUI;
    private LoadingUI loadingUI;
    private AudioAllAdapter adapter;
    /**
     * Used when the intent carries no type; it picks the server query in loadData, the share
     * wording and the statistics page name.
     */
    private int albumType = AudioAlbum.AUDIOALBUM_TYPE_BABYMUSIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String albumName = null;
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey(INTENT_ALBUMID)) {
                albumId = data.getString(INTENT_ALBUMID);
            }
            if (data.containsKey(INTENT_ALBUM)) {
                album = (AudioAlbum) data.getSerializable(INTENT_ALBUM);
            }
            if (data.containsKey(INTENT_ALBUMTYPE)) {
                albumType = data.getInt(INTENT_ALBUMTYPE);
            }
            if (data.containsKey(INTENT_ALBUMTYPE)) {
                albumName = data.getString(INTENT_ALBUMNAME);
            }
        }

        // Without an id or an album there is nothing to load, so the page quits; super.onCreate is
        // still called first because Android requires it even when the activity finishes at once.
        if ((albumId == null || "".equals(albumId)) && album == null) {
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "抱歉，当前页面数据错误，请重新获取！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Context context = getApplicationContext();
        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(Color.WHITE);
        setContentView(mainLayout);

        // Title fallback order: the name extra, then the album's own name, then a generic label.
        if (albumName == null || "".equals(albumName)) {
            if (album != null) {
                albumName = album.getName();
            } else {
                albumName = "专辑详情";
            }
        }

        float scale = Manager.getUiScaleX(this);
        titleUI = HomeTitleUI.setup(this, mainLayout, scale, new HomeTitleUI.Callback() {

            @Override
            public void onSeachClick() {
            }

            @Override
            public void onOptionClick() {
                MobclickAgent.onEvent(AudioAlbumDetailActivity.this,"clickCgameMuiscShare");
                // Sharing needs the album's fields, so while it is still null a load is started
                // with no delay instead; loadData returns at once if one is already running.
                if (album == null) {
                    Toast.makeText(AudioAlbumDetailActivity.this, "请等待专辑信息加载完成~", Toast.LENGTH_SHORT).show();
                    loadData(0);
                    return;
                }
                // For an album named "A" of the baby-music type this gives "A(故事乐园儿歌专辑)" plus a
                // newline and the brief; every other type gets "听听" in place of "儿歌".
                StringBuilder description = new StringBuilder(album.getName())
                        .append("(故事乐园").append(albumType == AudioAlbum.AUDIOALBUM_TYPE_BABYMUSIC ? "儿歌" : "听听").append("专辑)")
                        .append("\n").append(album.getBrief());
                ShareData shareData = new ShareData(album.getResType(), album.getOrid(), album.getName(), description.toString(), album.getThumbUrl(false));
                SNSShareActivity.share(AudioAlbumDetailActivity.this, shareData, null);
            }

            @Override
            public void onBackClick() {
                MobclickAgent.onEvent(AudioAlbumDetailActivity.this,"clickCgameMuiscBack");
                AudioAlbumDetailActivity.this.finish();
            }
        }, true, false);
        // ARGB value: black with alpha 0x33, a faint dark strip over the content.
        titleUI.setUIBg(0x33000000);
        titleUI.setId(R.id.hometitleui);
        titleUI.setTitle(albumName);

        if (album != null && !album.isVirtual()) {

        }
        seriesTop = new AudioSeriesTopUI(this, scale, seriesTopCallback);

        listView = new ListView(context);
        listView.setCacheColorHint(0x00FFFFFF);
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(0);
        // -1 is MATCH_PARENT, so the list fills the layout and runs under the title.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        listView.setLayoutParams(params);
        mainLayout.addView(listView);

        // The title was added before the list, so without this the list would be drawn over it.
        titleUI.bringToFront();

        // Added before any setAdapter call, which older Android versions require for header views.
        listView.addHeaderView(seriesTop);

        loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);
        params = new RelativeLayout.LayoutParams(-1, -1);
        // Keeping the loading view below the title leaves the back and share buttons reachable
        // during a load.
        params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
        loadingUI.setLayoutParams(params);

        AudioPlayingAniUI.setup(this.getApplicationContext(), mainLayout, Manager.getUiScale(this),0,0,0,0);

        super.onCreate(savedInstanceState);

        adapter = new AudioAllAdapter(this, audioItemCallback);
        adapter.getMoreUI().endLoading(false, null);

        // With no album in the intent, the network wait starts after 150 ms; a given album is
        // checked against the database for mark and download state and bound directly.
        if (album == null) {
            loadData(150);
        } else {
            album.checkAlbumMarkAndAudioDownstate(Manager.getInstance().getDatabaseHelper());
            adapter.setData(album.getItems());
            seriesTop.setData(album);
            listView.setAdapter(adapter);
        }
        // Paired with the removal in onDestroy so the download client stops calling the adapter
        // after the page is gone.
        Manager.getInstance().getDownloadClient().addViewDownloadListener(adapter);
    }

    /**
     * Synchronized because the flag is set on the main thread and cleared on a pool thread; both
     * accessors share the activity's lock so each side sees the other's write.
     */
    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Runs one load at a time; delay only postpones the server request, not the database lookup or
     * the start message.
     */
    private void loadData(final int delay) {
        if (isLoading()) {
            return;
        }
        setLoading(true);
        // Queued rather than run inline, so the start state is shown after this method returns; on
        // a database hit it is still handled before the success message queued after it.
        uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);

        // A downloaded copy of the album is used when the database has one, and no request is
        // made.
        album = Manager.getInstance().getDatabaseHelper().getDownAudioAlbum(albumId);
        if (album == null) {
            ManagerInterface.threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // An interrupt only cuts the wait short; the request still goes ahead.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int returnWhat;
                    String returnStr = null;
                    // When checkUserData fails no request is sent and the load is reported as
                    // failed with its own message.
                    if (Manager.checkUserData()) {
                        ResponseMessage rm = ResourceService.xlData(albumType, albumId, null,0);
                        int type = HttpClient.analyzeResponseResult(rm);
                        if (type == ResponseMessage.ANALYZE_RESULT_OK) {
                            returnWhat = UIHandler.WHAT_LOAD_SUCCEED;
                        } else if (type == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
                            returnWhat = UIHandler.WHAT_LOAD_SUCCEED;
                            returnStr = "网络数据加载失败，请稍后再试！";
                        } else if (type == ResponseMessage.ANALYZE_RESULT_FAILED) {
                            returnWhat = UIHandler.WHAT_LOAD_FAILED;
                            returnStr = rm.getMessage();
                        } else if (type == ResponseMessage.ANALYZE_RESULT_ERROR) {
                            returnWhat = UIHandler.WHAT_LOAD_NETERROR;
                        } else {
                            returnWhat = UIHandler.WHAT_LOAD_NETERROR;
                        }
                        // A success result without a response object is downgraded to a network
                        // error, so the handler never binds a null album.
                        if (returnWhat == UIHandler.WHAT_LOAD_SUCCEED && rm.getObj() != null) {
                            album = (AudioAlbum) rm.getObj();
                            album.checkAlbumMarkAndAudioDownstate(Manager.getInstance().getDatabaseHelper());
                        } else if (returnWhat == UIHandler.WHAT_LOAD_SUCCEED) {
                            returnWhat = UIHandler.WHAT_LOAD_NETERROR;
                        }
                    } else {
                        returnWhat = UIHandler.WHAT_LOAD_FAILED;
                        returnStr = "获取用户收藏数据失败";
                    }
                    // The album field is assigned before this post, so the success case reads the
                    // new album; the flag is cleared only after posting.
                    uiHandler.obtainMessage(returnWhat, returnStr).sendToTarget();
                    setLoading(false);
                }
            });
        } else {
            uiHandler.obtainMessage(UIHandler.WHAT_LOAD_SUCCEED, null).sendToTarget();
            setLoading(false);
        }
    }

    @Override
    protected void onResume() {
        // Rows are redrawn on every return to the page so changes made elsewhere, such as finished
        // downloads, show up.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public String getTongjiPageName() {
        // Baby-music and listen-story types have their own page names; any other type falls back
        // to a generic one.
        return albumType == AudioAlbum.AUDIOALBUM_TYPE_BABYMUSIC ? "故事儿歌-专辑详情" : albumType == AudioAlbum.AUDIOALBUM_TYPE_LISTENSTORY ? "故事听听-专辑详情" : "音频专辑详情";
    }

    /**
     * Opens the page by id, so the album is loaded in onCreate; a null or empty id and no album
     * makes the page close with a toast.
     */
    public static final void startAlbumDetailActivity(Context context, String id, String name, int type) {
        Intent i = new Intent(context, AudioAlbumDetailActivity.class);
        i.putExtra(INTENT_ALBUMID, id);
        i.putExtra(INTENT_ALBUMNAME, name);
        i.putExtra(INTENT_ALBUMTYPE, type);
        // Starting an activity from a non-Activity context such as the application requires a new
        // task.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Opens the page with a ready album; no name or type is written, so the title comes from the
     * album and the type keeps its default.
     */
    public static final void startAlbumDetailActivity(Context context, AudioAlbum album) {
        Intent i = new Intent(context, AudioAlbumDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(INTENT_ALBUM, album);
        i.putExtras(b);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Builds the same intent as the id-based startAlbumDetailActivity, with resType stored as the
     * album type.
     */
    public static void openAlbumDetailAct(Context context, String id, String title, int resType) {
        Intent i = new Intent(context, AudioAlbumDetailActivity.class);
        i.putExtra(INTENT_ALBUMID, id);
        i.putExtra(INTENT_ALBUMNAME, title);
        i.putExtra(INTENT_ALBUMTYPE, resType);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    protected void onDestroy() {
        Manager.getInstance().getDownloadClient().removeViewDownloadListener(adapter);
        super.onDestroy();
    }


    /**
     * Holds the activity weakly so queued messages do not keep a destroyed page in memory; once it
     * is collected, messages are dropped.
     */
    private static class UIHandler extends Handler {

        protected static final int WHAT_LOAD_START = 0;
        protected static final int WHAT_LOAD_SUCCEED = 1;
        protected static final int WHAT_LOAD_FAILED = 2;
        protected static final int WHAT_LOAD_NETERROR = 3;
        protected static final int WHAT_SHOW_TOAST = 4;

        private WeakReference<AudioAlbumDetailActivity> ref;

        UIHandler(AudioAlbumDetailActivity act) {
            super();
            ref = new WeakReference<AudioAlbumDetailActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioAlbumDetailActivity act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case WHAT_LOAD_START:
                    act.listView.setAdapter(null);
                    act.listView.setVisibility(View.GONE);
                    act.loadingUI.startLoading(null);
                    break;
                case WHAT_LOAD_SUCCEED:
                    act.loadingUI.succeedLoading();
                    // The title is reset here because a page opened by id may have only a
                    // placeholder or the caller's name.
                    act.titleUI.setTitle(act.album.getName());
                    act.adapter.setData(act.album.getItems());
                    act.seriesTop.setData(act.album);
                    act.listView.setAdapter(act.adapter);
                    act.listView.setVisibility(View.VISIBLE);
                    if (msg.obj != null && msg.obj instanceof String) {
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WHAT_LOAD_FAILED:
                    // The server's message from msg.obj is embedded in the text; tapping the
                    // loading view retries through loadingUICallback.
                    act.loadingUI.failedLoading("!-_-加载失败：" + msg.obj + ",轻触屏幕重试！");
                    break;
                case WHAT_LOAD_NETERROR:
                    act.loadingUI.failedLoading("!-_-由于网络原因加载失败，请检查网络后重试！");
                    break;
                // arg1 carries the toast duration, as set by the collection callback below.
                case WHAT_SHOW_TOAST:
                    if (msg.obj != null && msg.obj instanceof String) {
                        Toast.makeText(act, (String) msg.obj, msg.arg1).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
        @Override
        public void reload() {
            // A retry asked for by the user starts the request with no wait.
            loadData(0);
        }
    };

    BlockAudioItemUI_Normal.Callback audioItemCallback = new BlockAudioItemUI_Normal.Callback() {

        @Override
        public void playAudio(AudioBean audioBean) {
            // The bean's getOd() value minus one is the start position, so getOd() of 3 starts
            // playback at position 2 of the album.
            TingPlayAct.startPlay(album, audioBean.getOd() - 1, AudioAlbumDetailActivity.this, false, false);
        }

        @Override
        public void downAudio(AudioBean audioBean) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("orid",audioBean.getOrid());
            MobclickAgent.onEvent(AudioAlbumDetailActivity.this,"clickCgameMuiscsingleDownload",map);
            // The purchase helper gets this activity twice, as its context and as the
            // DownloadRequestInterface that requestDownload below fulfils.
            new AudioPurchase(AudioAlbumDetailActivity.this, audioBean, AudioAlbumDetailActivity.this).transact();
        }
    };

    @Override
    public void requestDownload(String orid, String title, String url, int type) {
        // Forwards to the shared download client, whose progress then reaches the adapter through
        // the listener registered in onCreate.
        Manager.getInstance().getDownloadClient().requestDownload(orid, title, url, type);
    }

    AudioSeriesTopUI.Callback seriesTopCallback = new AudioSeriesTopUI.Callback() {

        // Collection results are routed through uiHandler, so the toast is shown on the handler's
        // thread with a short duration.
        private CollectedRes.CallBack callback = new CollectedRes.CallBack() {
            @Override
            public void showToast(String text) {
                Message.obtain(uiHandler, UIHandler.WHAT_SHOW_TOAST, Toast.LENGTH_SHORT, 0, text).sendToTarget();
            }
        };

        @Override
        public void collect(AudioAlbum album) {
            // Uses the album passed by the header, which shadows the activity's field.
            CollectedRes.collectRes(album.getResType(), album.getOrid(), callback);
        }

        @Override
        public void cancelCollect(AudioAlbum album) {
            CollectedRes.cancelCollectRes(album.getResType(), album.getOrid(), callback);
        }

        @Override
        public void playAll() {
            // Playing the whole album starts from position 0.
            TingPlayAct.startPlay(album, 0, AudioAlbumDetailActivity.this, false, false);
        }

        @Override
        public void downAll() {
            // iAudioAlbumPurchase is told of a successful payment so the page can mark the album
            // as downloaded.
            new AudioAlbumPurchase(AudioAlbumDetailActivity.this, album, AudioAlbumDetailActivity.this, iAudioAlbumPurchase).transact();
        }
    };

    /**
     * After payment the album is marked downloaded and the header redrawn so its download state
     * matches.
     */
    private AudioAlbumPurchase.IAudioAlbumPurchase iAudioAlbumPurchase = new AudioAlbumPurchase.IAudioAlbumPurchase() {
        @Override
        public void onPaySucceed() {
            album.setDownloaded();
            seriesTop.refresh();
        }
    };
}
