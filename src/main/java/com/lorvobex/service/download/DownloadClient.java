/*
 * Mirrors the download service's task list inside the app and forwards task commands to that
 * service through a Messenger. getInstance creates one shared client and binds to DownloadService
 * on every call. Commands issued before the connection exists are queued in pendingMessages. On
 * connect, the client requests the task list and then flushes that queue. The service replies
 * through clientMessenger to DownloadStateHandler. The handler updates the shared tasks mirror and
 * fans events out to listListener (counts), the view listeners (list, progress, state and error
 * events) and stateChangeListener. requestDownload is the high-level entry: it restarts an
 * existing task, shows a notice about it, or adds a new one.
 */
package com.lorvobex.service.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.lorvobex.migu.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class DownloadClient implements DownloadControlInterface {
	
	/**
	 * The single shared client. The context from the first getInstance call is kept for its
	 * lifetime.
	 */
	private static DownloadClient instance;
	
    /**
     * Service-side Messenger. It is null until onServiceConnected and again after a disconnect,
     * and sendToService queues messages while it is null.
     */
    Messenger downloadService = null;
    /**
     * Messages queued while no service Messenger exists. They are sent in queued order on connect.
     * The list is cleared only if the whole flush loop completes without a RemoteException.
     */
    ArrayList<Message> pendingMessages = new ArrayList<Message>();
    /**
     * Set on connect and cleared on disconnect or by unbind. unbind acts only while it is true.
     */
    boolean downloadServiceBound = false;
    /**
     * View listeners in registration order. addViewDownloadListener keeps the list free of
     * duplicates.
     */
    ArrayList<ViewDownloadListener> viewDownloadListeners = new ArrayList<ViewDownloadListener>(4);
    
    /**
     * Local mirror of the service's tasks. MSG_TASK_LIST replaces it wholesale, add appends to it,
     * and done or deleted tasks are removed from it by the handler.
     */
    ArrayList<TaskItem> tasks;
    
    Context context;
    DownloadListListener listListener = null;
    
    DownStateChangeListener stateChangeListener = null;

    /**
     * Must stay above clientMessenger, because field initializers run in textual order and the
     * Messenger wraps this handler. The handler uses the looper of the thread that constructs the
     * client, so replies and listener callbacks run on that thread.
     */
    private Handler downloadStateHandler = new DownloadStateHandler(this);
    /**
     * Given as replyTo on the list request so the service has a way to answer this client.
     */
    final Messenger clientMessenger = new Messenger(downloadStateHandler);
    
    private ServiceConnection serviceConnection = new ServiceConnection() {

		// The list request goes out before the queued commands, and the queued ones follow in the
		// order they were added.
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = new Messenger(service);
			downloadServiceBound = true;
			Message msg = Message.obtain(null, MSG_TASK_LIST);
			msg.replyTo = clientMessenger;
			try {
				downloadService.send(msg);
				for (Message pending : pendingMessages) {
					downloadService.send(pending);
				}
				pendingMessages.clear();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Only the reference is cleared. Later sends are held until the next
		// connect.
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
			downloadServiceBound = false;
		}
	};

	WifiManager.WifiLock mWifiLock;
    
    
    public DownloadListListener getListListener() {
		return listListener;
	}

	public Context getContext() {
		return context;
	}

	public DownStateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	/**
	 * Private so that instances come only from getInstance. The task mirror starts empty with room
	 * for 8 entries.
	 */
	private DownloadClient(Context context) {
		this.context = context;
		tasks = new ArrayList<TaskItem>(8);
	}
    
    /**
     * Binds again on every call, even when the instance already exists. Contexts passed after the
     * first call are ignored.
     */
    public static DownloadClient getInstance(Context context) {
    	if (instance == null)
    		instance = new DownloadClient(context);
    	instance.bindService();
    	return instance;
    }
    
    /**
     * Returns null until getInstance has run once, and never triggers a bind.
     */
    public static DownloadClient getInstanceCanNull() {
    	return instance;
    }
    
    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection result arrives
     * later through serviceConnection, not during this call.
     */
    public synchronized void bindService() {
    	context.bindService(
    		new Intent(context, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * While there is no service Messenger, the message is held rather than sent. Commands issued
     * before the first connect or after a disconnect are therefore delivered on the next connect.
     */
    private void sendToService(Message msg) throws RemoteException {
    	if (downloadService == null) {
    		pendingMessages.add(msg);
    		return;
    	}
    	downloadService.send(msg);
    }

    /**
     * The flag is cleared before unbinding, so a repeated call does nothing. The service is also
     * stopped, and any exception is only printed.
     */
    public synchronized void unbind() {
    	try {
	    	if (downloadServiceBound) {
	    		downloadServiceBound = false;
	    		context.unbindService(serviceConnection);
	    		context.stopService(new Intent(context, DownloadService.class));
	    	}
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    
    public synchronized void addViewDownloadListener(ViewDownloadListener downloadListener) {
        // Removing first means re-adding an existing listener moves it to the end instead of
        // registering it twice.
        viewDownloadListeners.remove(downloadListener);
        viewDownloadListeners.add(downloadListener);
    }

    public synchronized void removeViewDownloadListener(ViewDownloadListener downloadListener) {
        viewDownloadListeners.remove(downloadListener);
    }
    
    /**
     * Returns the live list rather than a copy; the handler iterates it directly.
     */
    public synchronized ArrayList<ViewDownloadListener> getViewDownloadListeners() {
        return viewDownloadListeners;
    }
    
    /**
     * Updates the mirror and notifies listeners at once, before the service has seen the task,
     * then sends MSG_TASK_ADD carrying the item itself as obj.
     */
    public void add(TaskItem item) {
    	if (tasks != null) {
    		tasks.add(item);
    		if (listListener != null) {
    			listListener.updateDownloadListCount(tasks.size());
    		}
    		if (viewDownloadListeners.size() > 0) {
    			for (ViewDownloadListener viewDownloadListener : viewDownloadListeners) {
    				viewDownloadListener.onList();
    			}
    		}
    	}
    	try {
			sendToService(Message.obtain(null, MSG_TASK_ADD, 0, 0, item));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Only asks the service to delete. The mirror entry is removed later, when the service echoes
	 * MSG_TASK_DELETE to the handler.
	 */
	public void delete(String taskId) {
		Message msg = Message.obtain(null, MSG_TASK_DELETE, 0, 0);
		msg.obj = taskId;
		try {
	    	sendToService(msg);
    	} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	// arg1 carries the requested state: 3 starts a task, 4 pauses it
	public void start(String taskId) {
		try {
	    	sendToService(Message.obtain(null, MSG_TASK_STATECHANGE, TaskItem.TASK_STATE_RUNNING, 0, taskId));
    	} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same state-change message as start, but with the paused state. The local state
	 * changes only when the service reports back.
	 */
	public void pause(String taskId) {
		try {
	    	sendToService(Message.obtain(null, MSG_TASK_STATECHANGE, TaskItem.TASK_STATE_PAUSED, 0, taskId));
    	} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void clearAll() {
	}

	/**
	 * Sends one pause request per mirrored task, whatever its current state. A failed send is only
	 * printed, and the loop goes on.
	 */
	public void pauseAll() {
		if (tasks != null) {
			for (TaskItem task : tasks) {
				try {
			    	sendToService(Message.obtain(null, MSG_TASK_STATECHANGE, TaskItem.TASK_STATE_PAUSED, 0, task.getTaskId()));
		    	} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends one start request per mirrored task, whatever its current state. A failed send is only
	 * printed, and the loop continues.
	 */
	public void startAll() {
		if (tasks != null) {
			for (TaskItem task : tasks) {
				try {
			    	sendToService(Message.obtain(null, MSG_TASK_STATECHANGE, TaskItem.TASK_STATE_RUNNING, 0, task.getTaskId()));
		    	} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * Linear search that returns the first task whose id matches, or null. taskId must be
	 * non-null, because equals is called on it.
	 */
	public TaskItem getTask(String taskId) {
		for (TaskItem item : tasks) {
			if (taskId.equals(item.getTaskId())) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live mirror, so changes by callers affect what the handler sees.
	 */
	public ArrayList<TaskItem> getTasks() {
		return tasks;
	}
	
	// task types: 1 shelf book, 2 course book, 3 ting story, 4 ting music
	public ArrayList<TaskItem> getShelfBookTasks() {
		// Each call builds a fresh list in mirror order. Callers may change that list, but its
		// TaskItem objects are shared with the mirror.
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for (TaskItem item : tasks) {
			if (item.getTaskType() == TaskItem.TASK_TYPE_XINGBOOK) {
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	
	public ArrayList<TaskItem> getCourseBookTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for (TaskItem item : tasks) {
			if (item.getTaskType() == TaskItem.TASK_TYPE_COURSEBOOK) {
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	
	public ArrayList<TaskItem> getTingStoryTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for (TaskItem item : tasks) {
			if (item.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY) {			
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	
	public ArrayList<TaskItem> getTingMusicTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for (TaskItem item : tasks) {
			if (item.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC) {
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	
	/**
	 * Collects both ting types together, keeping their mirror order.
	 */
	public ArrayList<TaskItem> getTingTasks() {
		ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
		for (TaskItem item : tasks) {
			if ((item.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC)
					|| (item.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY)) {
				_tasks.add(item);
			}
		}
		return _tasks;
	}
	
	private int getRunniingNum() {
		if (tasks == null || tasks.size() == 0) {
			return 0;
		}
		int result = 0;
		for (TaskItem item : tasks) {
			if (item.getState() == TaskItem.TASK_STATE_RUNNING) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Pushes the current count at once so a new listener starts in sync. Passing null detaches it.
	 */
	public void setListListener(DownloadListListener listListener) {
		this.listListener = listListener;
		if (listListener != null) {
		    listListener.updateDownloadListCount(tasks.size());
		}
	}
	
	/**
	 * Only one state listener is held; setting a new one replaces the previous one.
	 */
	public void setStateChangeListener(DownStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}
	
	/**
	 * Does nothing when id or url is null or empty. A known task in states 0..3 or done gets only
	 * a notice. Any other known state, such as paused (4) or failed (6), is restarted via start.
	 * An unknown id becomes a new task.
	 */
	public void requestDownload(String id, String name, String url, int type){
		if (id != null && !"".equals(id) && url != null && !"".equals(url)) {
			boolean needprompt = false;
			TaskItem taskItem = getTask(id);
			Toast toast = null;
			if(taskItem != null) {
				int state = taskItem.getState();
				// states 0..3: the task is still queued or downloading
				if(state == TaskItem.TASK_STATE_NEW ||
						state == TaskItem.TASK_STATE_WAIT ||
						state == TaskItem.TASK_STATE_PREPARE ||
						state == TaskItem.TASK_STATE_RUNNING	) {
					String message = null;
					if (type == TaskItem.TASK_TYPE_XINGBOOK) {
						message = "该『故事书』内容正在下载";
					} else if (type == TaskItem.TASK_TYPE_TINGMUSIC ||
							type == TaskItem.TASK_TYPE_TINGSTORY){
						// no prompt for ting content
					} else if (type == TaskItem.TASK_TYPE_COURSEBOOK) {
						message = "该课程内容正在下载";
					}
					if (message != null)
						toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					
					needprompt = true;
				} else if(state == TaskItem.TASK_STATE_DONE) {
					String message = null;
					if (type == TaskItem.TASK_TYPE_XINGBOOK) {
						message = "该『故事书』内容已下载完成";
					} else if (type == TaskItem.TASK_TYPE_TINGMUSIC ||
							type == TaskItem.TASK_TYPE_TINGSTORY){
						// no prompt for ting content
					} else if (type == TaskItem.TASK_TYPE_COURSEBOOK) {
						message = "该课程内容已下载完成";
					}
					if (message != null) {
						toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					}
	
					needprompt = true;
				} else {
					// For example, a task reported paused (4) is sent a state-change request with
					// state 3 rather than being added a second time.
					start(taskItem.getTaskId());
				}
			} else {
				// New tasks go through add, so the mirror and listeners update before the service
				// answers. A start notice appears only for the two book types, with the name in
				// brackets when it is non-empty.
				TaskItem taskItem1 = new TaskItem(id, name, url, type);
	
				add(taskItem1);
				if(!needprompt){
					String content = null;
					if (type == TaskItem.TASK_TYPE_XINGBOOK) {
						if (name != null && !name.equals(""))
							content = "开始下载《" + name + "》";
						else
							content = "开始下载";
					} else if (type == TaskItem.TASK_TYPE_COURSEBOOK) {
						if (name != null && !name.equals(""))
							content = "开始下载《" + name + "》";
						else
							content = "开始下载";
					}
					if (content != null) {
						toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
					}
				}
				
			}
			// At most one toast is shown per request; ting types may end with none.
			if(toast != null) {
				toast.show();
			}
		}
	}
	/**
	 * Handles the task messages sent back by the download service.
	 */
    static class DownloadStateHandler extends Handler {

        /**
         * Weak reference, so the handler does not keep the client alive. Being a static nested
         * class, it holds no implicit outer reference either.
         */
        private WeakReference<DownloadClient> client;

        DownloadStateHandler(DownloadClient client) {
            this.client = new WeakReference<DownloadClient>(client);
        }

        @Override
        public void handleMessage(Message msg) {
        	// Every shared object is read once per message. Each case then works on these local
        	// references.
        	DownloadClient downloadClient = client.get();
        	DownStateChangeListener stateChangeListener = downloadClient.getStateChangeListener();
            ArrayList<ViewDownloadListener> downloadListeners = downloadClient.getViewDownloadListeners();
            ArrayList<TaskItem> tasks = downloadClient.getTasks();
            Context context = downloadClient.getContext(); 
            DownloadListListener listListener = downloadClient.getListListener();
            switch (msg.what) {
            // msg.obj must be a Collection<TaskItem>. The mirror is replaced, not merged.
            // listListener is told the new count here.
            case MSG_TASK_LIST:
            	tasks.clear();
            	tasks.addAll((Collection<TaskItem>)msg.obj);
            	if (listListener != null)
            		listListener.updateDownloadListCount(tasks.size());
            	
                if (downloadListeners.size() > 0) {
                    for (ViewDownloadListener downloadListener : downloadListeners) {
                    	downloadListener.onList();
                    }
                }
                break;
            // obj is the task id. arg2 is stored as the done size, and arg1 is passed to the view
            // listeners as the progress value. For example, arg1 40 with arg2 2048 stores doneSize
            // 2048 and calls onProgress(id, 40). Unknown ids are ignored.
            case MSG_TASK_PROGRESS:
            	TaskItem taskItem = downloadClient.getTask((String)msg.obj);
            	if (taskItem != null) {
            		taskItem.setDoneSize(msg.arg2);
            	
                    if (downloadListeners.size() > 0) {
                        for (ViewDownloadListener downloadListener : downloadListeners) {
                        	downloadListener.onProgress((String)msg.obj, msg.arg1);
                        }
                    }
            	}
                break;
            // obj is the task id and arg1 the new state. arg2 is read only when the new state is
            // running.
            case MSG_TASK_STATECHANGE:
            	String taskId = (String)msg.obj;
            	taskItem = downloadClient.getTask(taskId);
            	int state = msg.arg1;
            	if (taskItem != null) {
	            	taskItem.setState(state);
	            	// state 5: finished, the task leaves the download list
	            	if (state == TaskItem.TASK_STATE_DONE) {
	            		// The task is removed before the callbacks, so onList already sees the
	            		// shorter list and the updated count. Each view listener gets onList, then
	            		// onState.
	            		tasks.remove(taskItem);
	            		if (listListener != null)
	            			listListener.updateDownloadListCount(tasks.size());
	            		if (downloadListeners.size() > 0) {
	            			for (ViewDownloadListener downloadListener : downloadListeners) {
	            				downloadListener.onList();
	            				downloadListener.onState(taskId, state);
	            			}
	            		}
	            		if (stateChangeListener != null)
	            			stateChangeListener.onStateChanged(taskId, taskItem.getTaskType(), state);
	            	} else {
	            		if (state == TaskItem.TASK_STATE_RUNNING) {
		                	// For example, arg1 3 with arg2 1048576 marks the task running and
		                	// records 1048576 as its total size.
		                	taskItem.setTotalSize(msg.arg2);
		                }
		            	if (downloadListeners.size() > 0) {
		            		for (ViewDownloadListener downloadListener : downloadListeners) {
		            			downloadListener.onState(taskId, state);
		                	}
		            	}
		            	if (stateChangeListener != null)
		            		stateChangeListener.onStateChanged(taskId, taskItem.getTaskType(), state);
	            	}
            	} 
                break;
            // Only forwarded to the view listeners; the mirror is left unchanged.
            case MSG_TASK_CREATE:
            	if (downloadListeners.size() > 0) {
                    for (ViewDownloadListener downloadListener : downloadListeners) {
                    	downloadListener.onCreateDownloadTask((String)msg.obj);
                    }
                }
                break;
            // The service's confirmation of a delete. Unknown ids are ignored. The state listener
            // is told about the delete only for unfinished tasks. The task is then removed, the
            // count and list are refreshed, and a toast appears for book types only.
            case MSG_TASK_DELETE:
            	String _taskId = (String)msg.obj;
            	taskItem = downloadClient.getTask(_taskId);
            	if (taskItem != null) {
            		if (taskItem.getState() != TaskItem.TASK_STATE_DONE) {
            			// 7 reports an unfinished task as deleted
            			if (stateChangeListener != null)
            				stateChangeListener.onStateChanged(_taskId, taskItem.getTaskType(), TaskItem.TASK_STATE_DELETE);
            		}
            		tasks.remove(taskItem);
	            	if (listListener != null)
	            		listListener.updateDownloadListCount(tasks.size());
	            	if (downloadListeners.size() > 0) {
	        			for (ViewDownloadListener downloadListener : downloadListeners) {
	        				downloadListener.onList();
	        			}
	        		}
    	            if (taskItem.getTaskType() == TaskItem.TASK_TYPE_XINGBOOK || taskItem.getTaskType() == TaskItem.TASK_TYPE_COURSEBOOK) {
    	            	Toast.makeText(context, R.string.download_delete, Toast.LENGTH_SHORT).show();
    	            }
            	}
            	break;
            // obj is the task id and arg1 the error code. The task stays in the mirror marked
            // failed. Some codes share a message: connection and I/O errors, and unavailable and
            // read-only media. Any other code gets the generic message. View listeners receive the
            // raw error code.
            case MSG_TASK_ERROR:
            	_taskId = (String)msg.obj;
            	taskItem = downloadClient.getTask(_taskId);
            	int error = msg.arg1;
            	Toast toast = null;
            	if (taskItem != null) {
            		// state 6: failed
            		taskItem.setState(TaskItem.TASK_STATE_ERROR);
            		switch (error) {
					case TaskItem.TASK_ERROR_URL:
						toast = Toast.makeText(context, R.string.url_invalid, Toast.LENGTH_SHORT);
						break;
					case TaskItem.TASK_ERROR_NET_CONNECTION:
						toast = Toast.makeText(context, R.string.down_net_error, Toast.LENGTH_SHORT);
						break;
					case TaskItem.TASK_ERROR_NET_FILE:
						toast = Toast.makeText(context, R.string.net_file_error, Toast.LENGTH_SHORT);
						break;
					case TaskItem.TASK_ERROR_LOCAL_FILE:
						toast = Toast.makeText(context, R.string.local_file_error, Toast.LENGTH_SHORT);
						break;
					case TaskItem.TASK_ERROR_NET_IO:
						toast = Toast.makeText(context, R.string.down_net_error, Toast.LENGTH_SHORT);
						break;
					case TaskItem.TASK_ERROR_MEDIA_NOSPACE:
						toast = Toast.makeText(context, R.string.noSpace, Toast.LENGTH_SHORT);
						break;
					case TaskItem.TASK_ERROR_MEDIA_UNAVAILABLE:
						toast = Toast.makeText(context, R.string.sd_available, Toast.LENGTH_SHORT);
						break;	
					case TaskItem.TASK_ERROR_MEDIA_READONLY:
						toast = Toast.makeText(context, R.string.sd_available, Toast.LENGTH_SHORT);
						break;
					default:
						toast = Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
                    	break;
				}
            	if (toast != null)
            		toast.show();
            	if (downloadListeners.size() > 0) {
        			for (ViewDownloadListener downloadListener : downloadListeners) {
        				downloadListener.onError(_taskId, error);
        			}
        		}
            	if (stateChangeListener != null) { 
            		stateChangeListener.onStateChanged(_taskId, taskItem.getTaskType(), TaskItem.TASK_STATE_ERROR);
            	}
            	}
            	break;
            default:
                break;
            }
        }
    }
}
