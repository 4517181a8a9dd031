/*
 * Runs downloads as a bound Android service: clients talk to it through a Messenger,
 * RequestHandler turns their messages into add, start, pause and delete calls, and replies go back
 * through the client's Messenger. Each task type has its own one-thread pool, so at most one
 * download per type runs while the rest wait in that pool's queue. TasksQueue holds the saved item
 * list, taskMap holds live DownloadTask handles, and deleteList holds ids whose threads must
 * report before cleanup. Download threads reach the service only through downloadListener, which
 * updates item states, forwards messages and stops the service when no client is bound and nothing
 * is left running.
 */
package com.lorvobex.service.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.audio.helper.AudioPurchase;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.helper.NormalPurchase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载服务，整个下载逻辑
 * */
public class DownloadService extends Service implements DownloadControlInterface{

	/** 是否自动清理已完成或异常条目 **/
	public static final boolean AUTO_CLEAR_DONETASK = true;

	/** 下载任务线程池基本线程数 **/
	private static final int THREADPOLL_CONSIZE = 1;

	/**
	 * Reply channel of the client that last sent MSG_TASK_LIST; onUnbind sets it back to null, and
	 * while it is null onState may stop the service once taskMap is empty.
	 */
	Messenger clientMessenger = null;
	/**
	 * Acquired in onCreate and released in onDestroy, so Wi-Fi stays up for the service's whole
	 * life.
	 */
	WifiManager.WifiLock mWifiLock;

	/** 下载任务线程队列 **/
	HashMap<Integer, ExecutorService> taskPoolMap = null; 
	/** 任务列表队列, 存储任务条目信息 **/
	TasksQueue queue;
	/** 任务线程集合(正在下载) **/
	HashMap<String, DownloadTask> taskMap;	
	/** 想要删除的任务线程集合(包含正在下载和删除动作之间的所有状态) **/
	List<String> deleteList;

	/** 服务端(DownloadService)监听下载任务状态监听(下载任务<-->服务端通讯回调) **/
	private ViewDownloadListener downloadListener = new ViewDownloadListener(){
		// A task whose id is in deleteList is finished off here instead of reporting its state.
		// delete() only sets the stop flag on a task whose thread is preparing or running, so the
		// temp file and queue entry go once its thread reports back.
		public void onState(String requestId, int state) {
			synchronized(DownloadService.this){
			//若requestId在指定删除列表中，则执行删除动作
			if(inDeleteList(requestId)){
				onDelete(requestId);
				return;
			}

			TaskItem taskItem = queue.findTaskItem(requestId);
			if(taskItem != null){
				taskItem.setState(state);//缓存当前状态
				if(state == TaskItem.TASK_STATE_DONE){
					//下载完成之后，从不存储任务信息中删除相关信息
					queue.delete(requestId);
				}
				// These three states end the download thread, so its handle leaves taskMap;
				// start() only resubmits an item whose id is absent from taskMap.
				if(state == TaskItem.TASK_STATE_DONE
						||state == TaskItem.TASK_STATE_PAUSED
							||state == TaskItem.TASK_STATE_ERROR){
					//若发生错误，下载完成或点击暂停则直接在当前下载线程集合中清除该任务下载线程句柄
					taskMap.remove(requestId);
				}
				// For RUNNING, arg2 carries the total size cast to int; for any other state it is
				// 0.
				if(clientMessenger != null){
					try {
						//消息3：任务状态更新
						clientMessenger.send(Message.obtain(null, MSG_TASK_STATECHANGE, state, state == TaskItem.TASK_STATE_RUNNING?(int)taskItem.getTotalSize():0, requestId));
					} catch (RemoteException e) {}
				}
				else{
					//自动清理执行
					if(DownloadService.AUTO_CLEAR_DONETASK){
						//若全部任务完成或者发生错误，则停服务
						if(taskMap.size()== 0){
							// With no client bound and no live handle left, the pools are shut
							// down and the queue saved before the service stops itself.
							for(ExecutorService taskPool : taskPoolMap.values()){
								taskPool.shutdown();
							}
							queue.save();
							DownloadService.this.stopSelf();
						}
					}
				}
			}
			}
		}
		// Not synchronized, it only reads the item; arg1 is the percent, arg2 the bytes done cast
		// to int, obj the id.
		public void onProgress(String requestId, int percent) {
			if(clientMessenger != null){
				TaskItem taskItem = queue.findTaskItem(requestId);
				if(taskItem != null){
					try {
						//消息4：任务进度更新
						clientMessenger.send(Message.obtain(null, MSG_TASK_PROGRESS, percent, (int)taskItem.getDoneSize(), requestId));
					} catch (RemoteException e) {}
				}
			}
		}
		// Marks the item ERROR and drops its handle so start() can resubmit it; errorCode reaches
		// the client as arg1.
		public void onError(String requestId, int errorCode) {
			synchronized(DownloadService.this){
			TaskItem taskItem = queue.findTaskItem(requestId);
			if(taskItem != null){
				taskItem.setState(TaskItem.TASK_STATE_ERROR);
				taskMap.remove(requestId);
				if(clientMessenger != null){
					try {
						//消息5：任务出错
						clientMessenger.send(Message.obtain(null, MSG_TASK_ERROR, errorCode, 0, requestId));
					} catch (RemoteException e) {}
				}
			}
			}
		}
		public void onList() {
			if(clientMessenger != null){
				try {
					//消息0：发送任务列表
					clientMessenger.send(Message.obtain(null, MSG_TASK_LIST, 0, 0, getTasks()));
				} catch (RemoteException e) {}
			}
		}
		// The result of findTaskItem is dereferenced directly, so the id must still be in the
		// queue when this runs.
		public void onDelete(String requestId) {
			synchronized(DownloadService.this){
			//删除相关临时文件
			File file = queue.findTaskItem(requestId).getTempOrfFile();
			if (file.exists()){
				file.delete();
			}
			//删除本地任务缓存列表
			queue.delete(requestId);
			//从deleteList中也删除
			deleteList.remove(requestId);
			if(clientMessenger != null){
				try {
					//消息2：任务删除成功
					clientMessenger.send(Message.obtain(null, MSG_TASK_DELETE, 0, 0, requestId));
				} catch (RemoteException e) {}
			}
			}
		}
		// Called from the DownloadTask constructor, so it fires when add() or start() builds a
		// task, before the task is handed to a pool.
		@Override
		public void onCreateDownloadTask(String requestId){
			if(clientMessenger != null){
				TaskItem taskItem = queue.findTaskItem(requestId);
				if(taskItem != null){
					try {
						//消息6：下载任务已创建
						clientMessenger.send(Message.obtain(null, MSG_TASK_CREATE, requestId));
					} catch (RemoteException e) {}
				}
			}
		}
	};

	// 创建一个接受来自Client消息并作相应处理的Handler
	private Handler requestHandler = new RequestHandler(this);
	/**
	 * Its binder is what onBind returns, so every client message lands in requestHandler.
	 */
	private final Messenger serviceMessenger = new Messenger(requestHandler);
	/**
	 * Holds the service weakly; a message that arrives after the service has been collected is
	 * dropped.
	 */
	static class RequestHandler extends Handler {
	    private WeakReference<DownloadService> ref;
	 
	    RequestHandler(DownloadService service) {
	        ref = new WeakReference<DownloadService>(service);
	    }
	    public void handleMessage(Message msg) {
	        DownloadService service = ref.get();
	        if (service != null) {
	            // MSG_TASK_LIST also registers msg.replyTo as the client, so a client must send it
	            // first to receive any later callback.
	            switch (msg.what) {
	                // 信息是客户端传来的
		            case MSG_TASK_LIST:
		            	//Activity获取该service服务持有的任务队列
		            	service.clientMessenger = msg.replyTo; 
		                try {
							service.clientMessenger.send(Message.obtain(null, MSG_TASK_LIST, service.getTasks()));
						} catch (RemoteException e) {}
		                break;
	                case MSG_TASK_ADD:
	                	//添加新下载
	                	service.add((TaskItem)msg.obj);
	                	break;
	                // arg1 equal to PAUSED pauses the task; any other value starts it.
	                case MSG_TASK_STATECHANGE:
	                	//暂停或开始下载
	                	if(msg.arg1 == TaskItem.TASK_STATE_PAUSED){
	                		service.pause((String)msg.obj);
	                	}else{
	                		service.start((String)msg.obj);
	                	}
	                    break;
	                case MSG_TASK_DELETE:
	                	//删除下载
	                	service.delete((String)msg.obj);
	                    break;
	                default:
	                    super.handleMessage(msg);
	            }
	        }
	    }
	}
	@Override
	public IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}
	/**
	 * Order matters: the pools and maps must exist before the queue is cleaned, and DONE and ERROR
	 * entries are purged together with their temp files.
	 */
	@Override
	public void onCreate() {
		//保持wifi连接，执行高速下载
		mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "downloadlock");
		mWifiLock.acquire();

		//创建根目录，保证后续任务创建不必绝对路径
		File rootDownloadPath = new File(Constant.DOWNLOAD_PATH);
		if (!rootDownloadPath.exists()) {
			if (!rootDownloadPath.mkdirs()) {
			}
		}

		//为每个种类的下载设定独立线程池
		taskPoolMap = new HashMap<Integer, ExecutorService>(); 
		taskPoolMap.put(TaskItem.TASK_TYPE_XINGBOOK, Executors.newFixedThreadPool(THREADPOLL_CONSIZE));
		taskPoolMap.put(TaskItem.TASK_TYPE_COURSEBOOK, Executors.newFixedThreadPool(THREADPOLL_CONSIZE));
		taskPoolMap.put(TaskItem.TASK_TYPE_TINGMUSIC, Executors.newFixedThreadPool(THREADPOLL_CONSIZE));
		taskPoolMap.put(TaskItem.TASK_TYPE_TINGSTORY, Executors.newFixedThreadPool(THREADPOLL_CONSIZE));
		queue = new TasksQueue();//任务队列信息
		taskMap = new HashMap<String, DownloadTask>(); 
		deleteList = new ArrayList<String>();

		// The loop walks the array from getTasksCopy while queue.delete removes entries inside it.
		TaskItem[] tasks = queue.getTasksCopy();
		//删除已完成或出错的下载任务信息
		if(tasks!=null){
			for(TaskItem data : tasks){
				int state = data.getState();
				if(state == TaskItem.TASK_STATE_ERROR
					|| state == TaskItem.TASK_STATE_DONE){
					File file = data.getTempOrfFile();
					if (file.exists()){
						file.delete();
					}
					queue.delete(data.getTaskId());
				}else{
					boolean exist = false;
					//此处保护逻辑，判断是否DownloadService服务太早退出导致的下载压缩包信息没删除，
					for(DownloadTask task : taskMap.values()){
						if(task.getTaskId().equals(data.getTaskId())){
							exist = true;
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * START_STICKY asks the system to recreate the service if its process is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}
	boolean inDeleteList(String requestId){
		for(String id : deleteList){
			if(id.equals(requestId))
				return true;
		}
		return false;
	}
	/**
	 * Keys are copied first because pause() removes from taskMap, and removing while iterating
	 * keySet would throw ConcurrentModificationException.
	 */
	@Override
	public synchronized void onDestroy() {
		if (mWifiLock.isHeld()){
			mWifiLock.release();
		}
		//若存在未完成的下载则全部停止
		try{
			if(taskMap != null && taskMap.size() > 0){				
				ArrayList<String> removeList = new ArrayList<String>();
				for(String key : taskMap.keySet()){
					removeList.add(key);
				}
				if(removeList.size() > 0){
					for(String requestId : removeList){
						pause(requestId);
					}
				}
			}
			//关闭尚未关闭的线程池
			for(ExecutorService taskPool : taskPoolMap.values()){
				// shutdown() still runs tasks already queued; since they were just paused, each
				// reports PAUSED at its isStop check without connecting.
				if (!taskPool.isShutdown()){
					taskPool.shutdown();
				}
			}
		}catch (Exception e) {}

		//存储队列信息数据		
		queue.save();
		super.onDestroy();
	}
	/**
	 * Repeats onDestroy's teardown, also dropping the client and stopping the service; returning
	 * true asks the system to call onRebind for later binds.
	 */
	@Override
	public synchronized boolean onUnbind(Intent intent) {
		clientMessenger = null;
		//若存在未完成的下载则全部停止
		try{
			if(taskMap != null && taskMap.size() > 0){				
				ArrayList<String> removeList = new ArrayList<String>();
				for(String key : taskMap.keySet()){
					removeList.add(key);
				}
				if(removeList.size() > 0){
					for(String requestId : removeList){
						pause(requestId);
					}
				}
			}
			//关闭尚未关闭的线程池
			for(ExecutorService taskPool : taskPoolMap.values()){
				if (!taskPool.isShutdown()){
					taskPool.shutdown();
				}
			}
		}catch (Exception e) {}

		//存储队列信息数据		
		queue.save();
		
		this.stopSelf();
		return true;
	}

	@Override
	public Collection<TaskItem> getTasks() {
		return queue.getTasks();
	}
	/**
	 * Builds a new list filtered by type on each call; the next three getters follow the same
	 * pattern, and getTingTasks accepts both audio types.
	 */
	@Override
	public Collection<TaskItem> getShelfBookTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for(TaskItem item : queue.getTasks()){
			if(item.getTaskType() == TaskItem.TASK_TYPE_XINGBOOK){
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	@Override
	public Collection<TaskItem> getCourseBookTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for(TaskItem item : queue.getTasks()){
			if(item.getTaskType() == TaskItem.TASK_TYPE_COURSEBOOK){
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	@Override
	public ArrayList<TaskItem> getTingStoryTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for(TaskItem item : queue.getTasks()){
			if(item.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY){
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	@Override
	public ArrayList<TaskItem> getTingMusicTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for(TaskItem item : queue.getTasks()){
			if(item.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC){
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	@Override
	public ArrayList<TaskItem> getTingTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for(TaskItem item : queue.getTasks()){
			if(item.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC ||item.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY){
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	@Override
	public TaskItem getTask(String requestId) {
		return queue.findTaskItem(requestId);
	}
	/**
	 * The handle enters taskMap before the task is submitted; if the type has no pool, the handle
	 * stays in taskMap without running.
	 */
	@Override
	public synchronized void add(TaskItem taskItem) {
		//执行在任务列表中添加逻辑
		queue.add(taskItem);
		//启动下载
		DownloadTask task = new DownloadTask(taskItem, downloadListener);
		taskMap.put(taskItem.getTaskId(), task);
		//点击下载,立即执行下载操作
		ExecutorService taskPool = taskPoolMap.get(taskItem.getTaskType());
		if(taskPool != null){
			taskPool.execute(task);
		}
	}
	/**
	 * A task whose thread is preparing or running is only flagged to stop and remembered in deleteList;
	 * cleanup happens when its thread reports. A task still waiting in a pool is flagged to stop and,
	 * like any other item, deleted at once.
	 */
	@Override
	public synchronized void delete(String requestId) {
		//查找任务条目
		TaskItem taskItem = queue.findTaskItem(requestId);
		//尝试暂停下载线程
		if(taskItem != null){
			if(taskMap.containsKey(requestId)){
				DownloadTask task = taskMap.get(requestId);
				if(task != null){
					task.setStop(true);
					taskMap.remove(requestId);
					// Only a thread in PREPARE or RUNNING is sure to report back through onState,
					// so its deletion waits in deleteList; a NEW or WAIT task falls through to
					// onDelete now.
					if(taskItem.getState() == TaskItem.TASK_STATE_PREPARE || taskItem.getState() == TaskItem.TASK_STATE_RUNNING){
						deleteList.add(requestId);
						return;
					}
				}
			}
			// Also reached for an item with no live handle, such as a PAUSED or ERROR one.
			downloadListener.onDelete(requestId);
		}
	}
	@Override
	public void clearAll() {
	}
	@Override
	public synchronized void start(String requestId) {
		TaskItem taskItem = queue.findTaskItem(requestId);
		//任务不存在时，通过重新购买流程重新下载
		if(taskItem == null){
			//从数据库中查找下载资源信息
			Manager manager = Manager.getInstance();
			// With no queue entry, a saved resource record is removed and the purchase flow rerun
			// for books or audio; a course-book record is only removed.
			DatabaseHelper helper = manager.getDatabaseHelper();
			DownloadResouceBean bean = helper.findDownloadResouceBean(requestId);
			if(bean != null){
				helper.deleteDownloadResouceBean(bean);
				//书籍
				if(bean.getTaskType() == TaskItem.TASK_TYPE_XINGBOOK){
					XingBookBean xbBean = new XingBookBean(bean);
					new NormalPurchase(XbApplication.getMainContext(), xbBean, manager, null).transact(0);
					//音频
				}else if(bean.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC
					|| bean.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY){
					AudioBean abean = new AudioBean(bean);
					new AudioPurchase(XbApplication.getMainContext(), abean, manager).transact();
				}
			}else{
				// With no record, delete() finds no queue item and does nothing, so the user only
				// sees the toast.
				delete(requestId);
				Toast.makeText(XbApplication.getMainContext(), "下载地址获取失败，信息已清除", Toast.LENGTH_SHORT).show();
			}
		}else{
			// Only PAUSED, NEW and ERROR items without a live handle restart, so a second start on a
			// waiting or running item does not submit a second thread. A NEW item keeps its NEW state.
			if(((taskItem.getState() == TaskItem.TASK_STATE_PAUSED)||(taskItem.getState() == TaskItem.TASK_STATE_NEW) || (taskItem.getState() == TaskItem.TASK_STATE_ERROR)) && !taskMap.containsKey(requestId)){
				// PAUSED and ERROR items go to WAIT so the client shows them as queued until the
				// thread reaches PREPARE.
				if(taskItem.getState() != TaskItem.TASK_STATE_NEW)taskItem.setState(TaskItem.TASK_STATE_WAIT);
				DownloadTask task = new DownloadTask(taskItem, downloadListener);
				taskMap.put(requestId, task);
				ExecutorService taskPool = taskPoolMap.get(taskItem.getTaskType());
				if(taskPool != null){
					taskPool.execute(task);
				} 
			}
		}
	}
	/**
	 * Only sets the stop flag. The item turns PAUSED when its thread leaves the read loop. A task
	 * still waiting in a pool reports PAUSED when its turn comes, without connecting.
	 */
	@Override
	public synchronized void pause(String requestId) {
		DownloadTask task = taskMap.get(requestId);
		if(task != null){
			task.setStop(true);
			// The handle is dropped at once, so a later start() sees no live handle for this id.
			taskMap.remove(requestId);
		}
	}
	@Override
	public void startAll() {
	}
	@Override
	public void pauseAll() {
	}
}
