/*
 * An Android screen, built entirely in code, that lists the contents of one course for one grade
 * in a two-column grid. onCreate reads the course id, grade id and teacher flag from the intent,
 * builds the views and calls loadingData. loadingData fetches the course detail on a pool thread
 * and posts the result to UIHandler, which switches between the loading bar, the grid and a
 * tap-to-retry failure view. Grid items call back through IECloudGradeDetailViewCallBack to open
 * books, topics, groups or baike pages, to toggle a content's completion mark, or to start and
 * pause downloads through the shared DownloadClient. The synchronized loading flag keeps fetches
 * from overlapping.
 */
package com.lorvobex.ecloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.baike.activity.BaikeDetailActivity;
import com.lorvobex.common.DisplayHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.ecloud.adapter.ECloudCourseBookAdapter;
import com.lorvobex.ecloud.bean.ECloudBook;
import com.lorvobex.ecloud.bean.ECloudContent;
import com.lorvobex.ecloud.bean.ECloudCourseDetail;
import com.lorvobex.ecloud.helper.ECloudBookPurchase;
import com.lorvobex.ecloud.helper.ECloudBookPurchaseHandler;
import com.lorvobex.ecloud.service.ECloudService;
import com.lorvobex.ecloud.view.ECloudCourseBookItemView;
import com.lorvobex.ecloud.view.ECloudMarkView;
import com.lorvobex.ecloud.view.IECloudGradeDetailViewCallBack;
import com.lorvobex.group.activity.GroupDetailActivity;
import com.lorvobex.group.activity.GroupTopicDetail;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.service.download.DownloadClient;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLoadingBar;

import java.lang.ref.WeakReference;

/**
 * 教育云课程内容列表
 */
public class ECloudCourseDetailAct extends BaseActivity implements IECloudGradeDetailViewCallBack,
        DownloadRequestInterface {

    /**
     * Extra keys read in onCreate. The activity finishes when the course id or grade id is
     * missing; isTeacher stays false when its key is absent.
     */
    public static final String INTENT_COURSEID = "com.lorvobex.ecloud.activity.ECloudCourseDetailAct.INTENT_COURSEID";
    public static final String INTENT_ISTEACHER = "com.lorvobex.ecloud.activity.ECloudCourseDetailAct.INTENT_ISTEACHER";
    public static final String INTENT_GRADEID = "com.lorvobex.ecloud.activity.ECloudCourseDetailAct.INTENT_GRADEID";

    private String courseId;
    private String gradeId;

    private boolean isTeacher;
    private RelativeLayout mainLayout;
    private TitleBarView titleBar;
    private GridView gridView;
    private LinearLayout failedView;
    private TextView failedText;
    public ECloudCourseBookAdapter adapter = null;
    private XbLoadingBar loadingBar;
    private ECloudMarkView markView;
    /**
     * Read and written through the synchronized isLoading and setLoading, because the pool thread
     * clears it when a fetch ends.
     */
    private boolean loading = false;
    private UIHandler uiHandler = new UIHandler(this);
    /**
     * Set by the worker thread in loadingData and read by UIHandler when the success message
     * arrives. It is reset to null at the start of every fetch.
     */
    private ECloudCourseDetail detail;
    private DownloadClient downloadClient;
    /**
     * Created lazily by showProgressDialog and reused for every later message.
     */
    private ProgressDialog progressDialog=null;
    /**
     * Bridge that ECloudBookPurchase, started from startDownBook, uses to reach this screen.
     * Toasts and the progress dialog are routed to the activity, and downLoadBook queues the book
     * in the download client.
     */
    private ECloudBookPurchaseHandler purchaseHandler=new ECloudBookPurchaseHandler(new ECloudBookPurchaseHandler.ICourseBookPurchaseHandler() {
        
        @Override
        public void showToast(String msg, int duration) {
            Toast.makeText(ECloudCourseDetailAct.this, msg, duration).show();
        }
        
        @Override
        public void showToast(int resId, int duration) {
            Toast.makeText(ECloudCourseDetailAct.this, resId, duration).show();
        }
        
        @Override
        public void showProgressDialog(int resId, boolean highLight) {
            ECloudCourseDetailAct.this.showProgressDialog(getString(resId));
        }
        
        @Override
        public void downLoadBook(ECloudBook book) {
            // The book's orid becomes the task id, which is the same key that startDownBook and
            // pauseDownBook use with getTask.
            requestDownload(book.getOrid(), book.getName(), book.getDownUrl(), TaskItem.TASK_TYPE_COURSEBOOK);
        }
        
        @Override
        public void dismissProgressDialog() {
            ECloudCourseDetailAct.this.dismissProgressDialog();
        }
    });
    
    /** 
     * @see com.lorvobex.park.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        // All view setup runs before super.onCreate is called at the end of this method.
        Bundle data=getIntent().getExtras();
        if(data!=null){
            if(data.containsKey(INTENT_COURSEID))
                courseId=data.getString(INTENT_COURSEID);
            if(data.containsKey(INTENT_ISTEACHER))
                isTeacher=data.getBoolean(INTENT_ISTEACHER);
            if(data.containsKey(INTENT_GRADEID))
                gradeId=data.getString(INTENT_GRADEID);
        }
        if (courseId == null || gradeId == null)
            this.finish();

        // The download client must be set here, because onResume registers the adapter with it and
        // onDestroy unregisters it.
        downloadClient = Manager.getInstance().getDownloadClient();
        Context context = this.getApplicationContext();
        // The adapter is given this activity as its callback, so item actions come back to the
        // interface methods below.
        adapter = new ECloudCourseBookAdapter(this.getApplicationContext(),this,Manager.getUiScaleX(this));
        
        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(Color.WHITE);
        this.setContentView(mainLayout);

        int width = Manager.getScreenWidth(this);
        titleBar = new TitleBarView(this, null);
        titleBar.title = "我的故事课";
        titleBar.setBackgroundColor(0xff506fa5);
        // The title bar spans the screen width at TitleBarView.height. Every later child uses that
        // height as its topMargin, so it sits below the bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                TitleBarView.height);
        titleBar.setLayoutParams(params);
        mainLayout.addView(titleBar);

        float ratio_x=Manager.getUiScaleX(this);
        gridView = new GridView(context);
        // Spacing scales with the horizontal UI ratio. At a ratio of 1.5, the 8 px top padding
        // becomes 12 px and the 16 px vertical spacing becomes 24 px.
        gridView.setPadding(0, (int)(8f*ratio_x), 0,0);
        gridView.setCacheColorHint(0x00ffffff);
        gridView.setNumColumns(2);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing((int)(16.0f * ratio_x));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = TitleBarView.height;
        gridView.setLayoutParams(params);
        mainLayout.addView(gridView);

        failedView = new LinearLayout(this);
        failedView.setOrientation(LinearLayout.VERTICAL);
        failedView.setGravity(Gravity.CENTER);
        // A tap anywhere on the failure view retries the fetch with no delay.
        failedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingData(0);
            }
        });
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = TitleBarView.height;
        failedView.setLayoutParams(params);
        // The failure view stays hidden until UIHandler receives MSG_WHAT_LOADING_FAILED.
        failedView.setVisibility(View.GONE);
        mainLayout.addView(failedView);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setImageResource(R.drawable.net_refresh);
        int imgSize = getResources().getDimensionPixelSize(R.dimen.net_getdata_failedimg_size);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        icon.setLayoutParams(iconParams);
        failedView.addView(icon);

        failedText = new TextView(this);
        // The size is in raw pixels, scaled from a base of 30.
        failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Manager.getUiScale(this) * 30.0f);
        failedText.setTextColor(0xff999999);
        failedText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        failedText.setLayoutParams(iconParams);
        failedView.addView(failedText);

        // The mark view is added after the grid and the failure view, so it draws above both. mark
        // shows it and the back key hides it.
        markView = new ECloudMarkView(context, Manager.getUiScale(this));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = TitleBarView.height;
        markView.setLayoutParams(params);
        mainLayout.addView(markView);

        loadingBar = XbLoadingBar.build(mainLayout,this);
        // The first fetch waits 150 ms; retries from the failure view use 0.
        loadingData(150);
        super.onCreate(savedInstanceState);
    }

    /** 
     * @see android.app.Activity#onResume()
     */
    
    protected void onResume() {
        // A new loading bar is built on every resume and replaces the reference that the handler
        // uses.
        loadingBar = XbLoadingBar.build(mainLayout,this);
        // The adapter receives download progress while registered and is removed in onDestroy. Its
        // grid binding is restored here and cleared in onStop.
        downloadClient.addViewDownloadListener(adapter);
        gridView.setAdapter(adapter);
        super.onResume();
    }

    /** 
     * @see com.lorvobex.park.activity.BaseActivity#getTongjiPageName()
     */
    public String getTongjiPageName() {
        return "教育云-课程内容列表";
    }
    protected void onStop() {
        // Detaches the adapter while the screen is not visible; onResume attaches it again.
        gridView.setAdapter(null);
        super.onStop();
    }

    /**
     * 正在加载数据
     * 
     * @param delay
     *            延迟多长时间才开始加载数据，单位：毫秒
     */
    private void loadingData(final int delay) {
        // Does nothing while a fetch is running, so repeated taps on the failure view start only
        // one request.
        if (!isLoading()) {
            this.setLoading(true);
            // Cleared so that a failed reload cannot reach the success branch with detail left
            // over from an earlier load.
            detail = null;
            uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_LOADING_START);
            ManagerInterface.threadPool.execute(new Runnable() {

                public void run() {
                    try {
                        // If the sleep is interrupted, the exception is only printed and the fetch
                        // still runs.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String message = null;
                    // Failure is the default. A null message makes UIHandler show the generic
                    // connection text instead of the server's message.
                    int reason = UIHandler.MSG_WHAT_LOADING_FAILED;
                    ECloudService cloudService = ECloudService.getInstance();
                    ResponseMessage responseMsg = cloudService.getCourseDetail(courseId, gradeId);
                    // The response is classified as live OK, cache OK or failed, and each case is
                    // handled below. Any other state keeps the default failure with a null
                    // message.
                    int state = HttpClient.analyzeResponseResult(responseMsg);

                    if (state == ResponseMessage.ANALYZE_RESULT_OK) {
                        // 请求成功
                        if (responseMsg.getObj() != null) {
                            detail = (ECloudCourseDetail) responseMsg.getObj();
                        }

                        if (detail != null) {
                            reason = UIHandler.MSG_WHAT_LOADING_SUCCEED;
                        }

                    } else if (state == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
                        // 请求失败
                        if (responseMsg.getObj() != null) {
                            detail = (ECloudCourseDetail) responseMsg.getObj();
                        }

                        // A cache OK response that carries data still counts as success, but the
                        // message makes UIHandler show a toast saying the network load failed.
                        // Without data, this case falls through as a failure with a null message.
                        if (detail != null) {
                            // 本地有数据，则显示本地数据
                            reason = UIHandler.MSG_WHAT_LOADING_SUCCEED;
                            message = "网络数据加载失败，请稍后再试！";
                        }
                    } else if (state == ResponseMessage.ANALYZE_RESULT_FAILED) {
                        reason = UIHandler.MSG_WHAT_LOADING_FAILED;
                        // The server's own message is shown after the failure prefix in
                        // failedText.
                        message = responseMsg.getMessage();
                    }

                    // The loaded contents are saved to the local database, but only when the fetch
                    // succeeded.
                    if (reason == UIHandler.MSG_WHAT_LOADING_SUCCEED
                            && detail != null) {
                        DatabaseHelper dbHelper=Manager.getInstance().getDatabaseHelper();
                        dbHelper.setECloudBooks(detail.getContents());
                    }

                    // The message's what is the outcome code and its obj is the optional message
                    // text, read by UIHandler.
                    Message msg = Message.obtain(uiHandler, reason, message);
                    msg.sendToTarget();
                    // The flag is cleared only after the result has been posted.
                    ECloudCourseDetailAct.this.setLoading(false);
                }
            });
        }
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void requestDownload(String taskId, String taskName, String url, int type) {
        downloadClient.requestDownload(taskId, taskName, url, type);
    }

    @Override
    public void openTopicDetailAct(String topicId) {
        Intent intent = new Intent(this, GroupTopicDetail.class);
        intent.putExtra("com.lorvobex.group.activity.GroupTopicDetail.INTENT_TOPICID", topicId);
        this.startActivity(intent);
    }

    @Override
    public void mark(final ECloudContent content, final ECloudCourseBookItemView itemView) {
        // The label offers the opposite of the current state. A completed content shows the option
        // to mark it not complete.
        String msg = "标记为完成";
        if (content.isComplete())
            msg = "标记为未完成";

        markView.show(content.getBook().getName(), msg, new ECloudMarkView.Callback() {

            @Override
            public void mark() {
                showProgressDialog("请稍等···");
                ManagerInterface.threadPool.execute(new Runnable() {

                    public void run() {
                        ECloudService service = ECloudService.getInstance();
                        // Sends the target state: 1 when the content is currently incomplete and 0
                        // when it is complete.
                        ResponseMessage responseMsg = service.modifyState(gradeId, courseId,
                                content.getOd(), content.isComplete() ? 0 : 1);
                        // A null response or any status other than 200 is reported as a network
                        // failure, and the local state is left unchanged.
                        if (responseMsg == null || responseMsg.getStatusCode() != 200) {
                            uiHandler
                                    .obtainMessage(UIHandler.MSG_WHAT_MARK_FAILED,
                                            "由于网络原因标记失败，请稍后重试！").sendToTarget();
                            return;
                        }

                        int result = responseMsg.getResult();
                        if (result == ResponseMessage.RESULT_OK) {
                            // 标记成功
                            content.setComplete(!content.isComplete());
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_MARK_SUCCEED, itemView)
                                    .sendToTarget();
                        } else {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_MARK_FAILED,
                                    "标记失败：" + responseMsg.getMessage()).sendToTarget();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void openCourseDetailAct(String targetGradeId, String targetCourseId, boolean isTeacher) {
    }

    @Override
    public void loadingMoreData() {
    }

    @Override
    public void openGroupDetailAct(String groupId) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("com.lorvobex.group.activity.INTENT_GROUPID", groupId);
        this.startActivity(intent);
    }

    @Override
    public void openBook(ECloudContent content, boolean isTeacher) {
        String bookId = content.getBook().getOrid();
        Intent intent = new Intent(this, OpenBookAct.class);
        intent.putExtra("com.lorvobex.park.IS_COURSE", true);
        intent.putExtra("com.lorvobex.park.EXTRA_ECLOUDBOOKID", bookId);
        // Non-teacher viewers get a forced hide level when the book opens.
        if(!isTeacher){
            //家长展示的强制屏蔽
            intent.putExtra("com.lorvobex.park.EXTRA_FORCE_HIDELEVEL", DisplayHelper.FORCE_HIDELEVEL_TEACHERGUI);
        }
        this.startActivity(intent);
    }

    @Override
    public void openBaike(boolean isTeacher, String baikeId, String topicId) {
        Intent intent = new Intent(this, BaikeDetailActivity.class);
        intent.putExtra("com.lorvobex.baike.acticity.BaikeDetailActivity.INTENT_BAIKEID", baikeId);
        // The baike type follows the teacher flag, and topicId is sent under the course id extra
        // key.
        intent.putExtra("com.lorvobex.baike.acticity.BaikeDetailActivity.INTENT_BAIKETYPE", isTeacher ? BaikeDetailActivity.BAIKETYPE_TEACHER : BaikeDetailActivity.BAIKETYPE_PARENT);
        intent.putExtra("com.lorvobex.baike.acticity.BaikeDetailActivity.INTENT_COURSEID", topicId);
        this.startActivity(intent);
    }

    @Override
    public void startDownBook(ECloudContent content) {
        ECloudBook book=content.getBook();
        // If no download task exists for the book, the purchase flow runs, and it may later call
        // downLoadBook. If a task exists, that task is resumed directly.
        TaskItem task=downloadClient.getTask(book.getOrid());
        if(task==null){
            new ECloudBookPurchase(book,purchaseHandler).transact();
        }else{
            downloadClient.start(task.getTaskId());
        }
    }

    @Override
    public void pauseDownBook(String bookId) {
        TaskItem task=downloadClient.getTask(bookId);
        // Pausing a book with no task does nothing.
        if(task!=null){
            downloadClient.pause(bookId);
        }
    }
    
    /**
     * The dialog cannot be cancelled by back or by an outside touch. Callers must close it with
     * dismissProgressDialog, which UIHandler calls on every mark result.
     */
    public void showProgressDialog(String message){
        if(progressDialog==null){
            progressDialog=new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if(!progressDialog.isShowing())
            progressDialog.show();
    }
    public void dismissProgressDialog(){
        if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Closes any open progress dialog and stops download callbacks to the adapter before the
     * activity is destroyed.
     */
    protected void onDestroy() {
        dismissProgressDialog();
        downloadClient.removeViewDownloadListener(adapter);
        super.onDestroy();
    }

    /**
     * UI消息处理器
     */
    private static class UIHandler extends Handler {
        /**
         * A weak reference, so messages posted from pool threads do not keep a closed activity
         * alive. Messages that arrive after it is collected are ignored.
         */
        private WeakReference<ECloudCourseDetailAct> ref;
        protected static final int MSG_WHAT_LOADING_START = 0;
        protected static final int MSG_WHAT_LOADING_SUCCEED = 1;
        protected static final int MSG_WHAT_LOADING_FAILED = 2;
        protected static final int MSG_WHAT_MARK_SUCCEED = 3;
        protected static final int MSG_WHAT_MARK_FAILED=4;

        protected UIHandler(ECloudCourseDetailAct act) {
            this.ref = new WeakReference<ECloudCourseDetailAct>(act);
        }

        public void handleMessage(Message msg) {
            ECloudCourseDetailAct act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }

            switch (msg.what) {
                // Hides both the grid and the failure view while the loading bar shows.
                case MSG_WHAT_LOADING_START:
                    act.loadingBar.show();
                    act.failedView.setVisibility(View.GONE);
                    act.gridView.setVisibility(View.GONE);
                    break;
                case MSG_WHAT_LOADING_SUCCEED:
                    // The success code is sent only when detail is non-null, so detail can be read
                    // here.
                    act.titleBar.title = act.detail.getTitle();
                    act.adapter.setData(act.detail.getContents(),act.isTeacher);
                    // The adapter is attached again after setData, so the grid shows the new
                    // contents.
                    act.gridView.setAdapter(act.adapter);
                    act.gridView.setVisibility(View.VISIBLE);
                    act.loadingBar.hide();
                    // obj is set only in the cache-fallback case, which then shows the
                    // network-failure toast.
                    if (msg.obj != null) {
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_WHAT_LOADING_FAILED:
                    act.loadingBar.hide();
                    act.failedView.setVisibility(View.VISIBLE);
                    if (msg.obj == null) {
                        act.failedText.setText("连接到远程服务器失败，请检查网络后轻触屏幕重试！");
                    } else {
                        act.failedText.setText("获取数据失败:" + msg.obj + "，轻触屏幕重试！");
                    }
                    break;
                case MSG_WHAT_MARK_SUCCEED:
                    act.dismissProgressDialog();
                    Toast.makeText(act, "标记成功！", Toast.LENGTH_LONG).show();
                    // obj is the item view that mark passed when the request succeeded.
                    ECloudCourseBookItemView itemView=(ECloudCourseBookItemView)msg.obj;
                    itemView.refreshMark();
                    break;
                case MSG_WHAT_MARK_FAILED:
                    act.dismissProgressDialog();
                    Toast.makeText(act,(String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    /** 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // The back key first closes the mark view if it is showing. Only when nothing was
            // hidden does it finish the activity. The back event is consumed in both cases.
            boolean hided=markView.hide();
            if(!hided){
                this.finish();
            }
            
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
