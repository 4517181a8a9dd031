/*
 * Serializable record of one download: id, type, URL, state, byte counts and the server's
 * last-modified time, plus paths derived from id and type. The type picks the suffix, .orf for the
 * two book types and .mp4 for the two audio types, and getLocalDir's directory. The temp and final
 * files both sit under the download path and differ only by the .tmp ending.
 */
package com.lorvobex.service.download;

import com.lorvobex.park.common.Constant;

import java.io.File;
import java.io.Serializable;

/**
 * 下载任务条目实体类
 * */
public class TaskItem implements Serializable{

	/**
	 * Fixed so that saved items still deserialize while the class's fields stay compatible.
	 */
	private static final long serialVersionUID = 2310782114177123166L;

	public static final int TASK_TYPE_XINGBOOK = 1;
	public static final int TASK_TYPE_COURSEBOOK = 2;
	public static final int TASK_TYPE_TINGSTORY = 3;
	public static final int TASK_TYPE_TINGMUSIC = 4;
	public static final int TASK_TYPE_SIZE = 4;

	/**
	 * DownloadService and DownloadTask move items from NEW or WAIT through PREPARE and RUNNING to
	 * PAUSED, DONE or ERROR.
	 */
	public static final int TASK_STATE_NEW = 0;
	public static final int TASK_STATE_WAIT = 1; 
	public static final int TASK_STATE_PREPARE = 2; 
	public static final int TASK_STATE_RUNNING = 3; 
	public static final int TASK_STATE_PAUSED = 4; 
	public static final int TASK_STATE_DONE = 5;
	public static final int TASK_STATE_ERROR = 6;
	public static final int TASK_STATE_DELETE = 7;

	/**
	 * Sent to the client as arg1 of MSG_TASK_ERROR.
	 */
	public static final int TASK_ERROR_UNKNOWN = 0;
	public static final int TASK_ERROR_URL = 1;
	public static final int TASK_ERROR_NET_CONNECTION = 2;
	public static final int TASK_ERROR_NET_FILE = 3;
	public static final int TASK_ERROR_LOCAL_FILE = 4;
	public static final int TASK_ERROR_NET_IO = 5;
	public static final int TASK_ERROR_MEDIA_NOSPACE = 6;
	public static final int TASK_ERROR_MEDIA_UNAVAILABLE = 7;
	public static final int TASK_ERROR_MEDIA_READONLY = 8;
	public static final int TASK_ERROR_DB_WRITE = 9;

	/**	任务类型，xing图书/课程包图书/听书/章节音频  **/  
	private int taskType; 
	/** 任务状态  **/ 
	private int state; 
    /** 文件唯一id可为数据库id或指定规则id,同时用于创建指定本地路径，目前为唯一主键  **/
    private String taskId; 
	/** 文件名字  **/  
    private String name; 
	/** 下载路径  **/    
    private String url; 
	/** 文件大小  **/
    private long totalSize; 
    /** 已下载部分大小  **/ 
    private long doneSize;
    /** 服务器文件最后修改时间  **/ 
    public long netFileLastModify;
	/** 任务条目创建时间  **/  
    private long ctime;
    
    /**
     * A new item starts NEW with doneSize 0 and totalSize -1, meaning the size is not yet known.
     */
    public TaskItem(String taskId, String name, String url, int taskType) {
		super();
		this.taskId = taskId;
		this.name = name;
		this.url = url;
		this.taskType = taskType;
		this.ctime = System.currentTimeMillis();
		this.state = TASK_STATE_NEW;
		totalSize = -1;
	}
	public String getTaskId() {
		return taskId;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public String getName() {
		return name;
	}
	public long getDoneSize() {
		return doneSize;
	}
	/**
	 * Needs a positive totalSize: 2500 of 10000 gives 25, while a total of 0 throws
	 * ArithmeticException.
	 */
	public int getPercent(){
		return (int)(doneSize*100/totalSize);
	}
	public String getUrl() {
		return url;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public long getCtime() {
		return ctime;
	}
	public void setDoneSize(long doneSize) {
		this.doneSize = doneSize;
	}
	public int getTaskType() {
		return taskType;
	}
	/**
	 * Any unknown type gets an empty suffix, and getLocalDir below likewise returns an empty
	 * string.
	 */
	public String getSuffix(){
		if(taskType == TaskItem.TASK_TYPE_XINGBOOK || taskType == TaskItem.TASK_TYPE_COURSEBOOK){
			return ".orf";
		}else if(taskType == TaskItem.TASK_TYPE_TINGSTORY || taskType == TaskItem.TASK_TYPE_TINGMUSIC){
			return ".mp4";
		}
		return "";
	}	
	public String getLocalDir(){
		if(taskType == TaskItem.TASK_TYPE_XINGBOOK || taskType == TaskItem.TASK_TYPE_COURSEBOOK){
			return com.lorvobex.common.Constant.BOOK_SHELF_PATH;
		}else if(taskType == TaskItem.TASK_TYPE_TINGSTORY || taskType == TaskItem.TASK_TYPE_TINGMUSIC){
			return Constant.AUDIOFILE.FILE_AUDIO_DIR;
		}
		return "";
	}	
	/**
	 * The path is plain concatenation, so a book with id "42" becomes DOWNLOAD_PATH +
	 * "42.orf.tmp"; DOWNLOAD_PATH must end with a separator.
	 */
	public File getTempOrfFile(){
		return new File(com.lorvobex.common.Constant.DOWNLOAD_PATH + taskId + getSuffix() + ".tmp");
	}
	public File getNormalOrfFile(){
		return new File(com.lorvobex.common.Constant.DOWNLOAD_PATH + taskId + getSuffix());
	}
}
