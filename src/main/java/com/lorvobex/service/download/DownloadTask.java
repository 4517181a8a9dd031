/*
 * Downloads one TaskItem's URL into its temp file on a pool thread, resuming from the bytes
 * already on disk with an HTTP Range request, then renames the file to its final name. Every
 * outcome goes through the listener: ordinary states via onState, failures via onError, progress
 * via onProgress. The stop flag set by the service is checked before connecting and on each read,
 * which is how pause and delete end a thread.
 */
package com.lorvobex.service.download;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.XbUtils;
import com.lorvobex.park.net.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 单个文件下载线程
 * */
public class DownloadTask implements Runnable{

	private static int BUFFER_SIZE = 4096;

	private TaskItem taskItem;
	private ViewDownloadListener listener;
	/**
	 * Creation time of this handle in milliseconds.
	 */
	private long ctime = System.currentTimeMillis();
	private boolean stop;

	public DownloadTask(TaskItem taskItem, ViewDownloadListener listener) {
		this.taskItem = taskItem;
		this.listener = listener;
		// Announces the task to the listener as soon as it is built, before any pool runs it.
		this.listener.onCreateDownloadTask(taskItem.getTaskId());
	}
	@Override
	public void run() {
		String requestId = taskItem.getTaskId();
		//校验计数
		long totalSize = 0;
		long totalAddSize = 0;
		// 改变状态为准备状态
		changeTaskItemState(taskItem, TaskItem.TASK_STATE_PREPARE, false);
		// A task paused or deleted while it waited in its pool stops here, before it connects.
		if(isStop()){
			changeTaskItemState(taskItem, TaskItem.TASK_STATE_PAUSED, false);
			return;
		}
		//数据源判断
		final String urlstr = taskItem.getUrl();
		// A missing or empty URL is reported through onError with TASK_STATE_WAIT as the code.
		if (null == urlstr || "".equals(urlstr)) {
			changeTaskItemState(taskItem, TaskItem.TASK_STATE_WAIT, true);
			return;
		}
		//磁盘空间检查
		long availableSize = XbUtils.getSDcardAvailableStorage();
		// A negative value means no usable storage: -1 maps to read-only, any other negative value
		// to unavailable.
		if(availableSize < 0){
			listener.onError(requestId, availableSize == -1 ? TaskItem.TASK_ERROR_MEDIA_READONLY : TaskItem.TASK_ERROR_MEDIA_UNAVAILABLE);
			return;
		}
		RandomAccessFile randomFile = null;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		try{
			//创建临时下载缓存文件
			File tempFile = taskItem.getTempOrfFile();
			//获取文件流，执行临时文件的访问检查
			randomFile = new RandomAccessFile(tempFile, "rw");
			//校验已下载数据长度，避免断点续传还原不准
			if(tempFile.exists()){
				// A temp file at least as long as the recorded progress is resumed from its end; a
				// shorter one makes the record untrustworthy, so with doneSize 5000 and a
				// 3000-byte file the download restarts from zero with the total unknown.
				totalAddSize = tempFile.length();
				if(totalAddSize >= taskItem.getDoneSize()){
					//设置后续文件写入位置
					randomFile.seek(totalAddSize);
					//已存储及已写入长度
					taskItem.setDoneSize(totalAddSize);
				}else{
					totalAddSize = 0;
					randomFile.setLength(0);
					//已存储及已写入长度
					taskItem.setDoneSize(0);
					//文件总长
					taskItem.setTotalSize(-1);
				}
			}
			//获取HttpURLConnection实例
			httpConnection = HttpClient.getConnection(urlstr);
			httpConnection.setRequestProperty("User-Agent", "Openread/DownloadService/Android");
			//设置断点续传
			if(taskItem.getDoneSize() > 0){
				// For example, 3000 bytes on disk sends "bytes=3000-", asking only for the rest.
				httpConnection.setRequestProperty("RANGE","bytes="+totalAddSize + "-"); 
			}
			//获取下载文件信息
			totalSize = httpConnection.getContentLength();
			// A 200 reply carries the whole file, so any partial data on disk is cut away and
			// writing starts at 0.
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK && totalSize > 0){
				//响应码200为首次全新下载
				taskItem.setTotalSize(totalSize);
				taskItem.netFileLastModify = httpConnection.getLastModified();
				if(totalAddSize > 0){
					//服务器返回完整内容，从头写入
					randomFile.setLength(0);
					totalAddSize = 0;
					taskItem.setDoneSize(0);
				}
			}else if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && totalSize > 0){
				//响应码206为断点续传
				totalSize += totalAddSize;
				// For 206, Content-Length counts only the remaining bytes, so 7000 left plus 3000
				// on disk gives 10000, which must equal the stored total and the saved
				// last-modified time or the partial file is discarded.
				if(taskItem.getTotalSize() != totalSize || taskItem.netFileLastModify != httpConnection.getLastModified()){
					//服务器上文件大小已变化,上一次记录无效,需重新开始
					changeTaskItemState(taskItem, TaskItem.TASK_STATE_PAUSED, true);
					//随机文件流设置为0
					randomFile.setLength(0);
					randomFile.close();
					httpConnection.disconnect();
					if (tempFile.exists()){
						tempFile.delete();
					}
					//已存储及已写入长度
					taskItem.setDoneSize(0);
					//文件总长
					taskItem.setTotalSize(-1);
					return;
				}				
				//校验和文件信息获取完毕，准备写入
			}else if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && totalSize <= 0){
				//206断点续传下未获取到包大小，从Content-Range中解析
				try{
					// Content-Range has the form "bytes 3000-9999/10000"; the text after the slash
					// is the total, and any failure leaves -1, which fails the size check below.
					String conentRange = httpConnection.getHeaderFields().get("Content-Range").get(0);
					totalSize = StringUtil.toLong(conentRange.substring(conentRange.indexOf("/") + 1), 0);
				}catch (Exception e) {
					totalSize = -1;
					e.printStackTrace();
				}
				//包有问题
				if(taskItem.getTotalSize() != totalSize){
					//服务器上文件大小已变化,上一次记录无效,需重新开始
					changeTaskItemState(taskItem, TaskItem.TASK_STATE_PAUSED, true);
					//随机文件流设置为0
					randomFile.setLength(0);
					randomFile.close();
					httpConnection.disconnect();

					if (tempFile.exists()){
						tempFile.delete();
					}
					//已存储及已写入长度
					taskItem.setDoneSize(0);
					//文件总长
					taskItem.setTotalSize(-1);
					return;
				}
				//校验和文件信息获取完毕，准备写入
			}else{
				//文件下载遇错，无法获取该文件
				changeTaskItemState(taskItem, TaskItem.TASK_ERROR_NET_CONNECTION, true);
				randomFile.close();
				httpConnection.disconnect();
				return;
			}
			//文件大小无效
			if(totalSize <= 0){
				changeTaskItemState(taskItem, TaskItem.TASK_ERROR_NET_FILE, true);
				randomFile.close();
				httpConnection.disconnect();
			}else if(totalSize > availableSize){
				// 无足够的存储空间存储文件，抛出下载错误
				changeTaskItemState(taskItem, TaskItem.TASK_STATE_ERROR, true);
				randomFile.close();
				httpConnection.disconnect();
			}else{
				//下载进度保护
				int unit = (int)totalSize/100;
				// unit is bytes per percent, at least 1 for files under 100 bytes; with a total of
				// 10000 and 3000 resumed, unit is 100 and percent starts at 30.
				if(unit == 0){
					unit = 1;
				}
				//改变状态为下载中状态
				changeTaskItemState(taskItem, TaskItem.TASK_STATE_RUNNING, false);
				//下载内存流，保证下载的过程中没有停止下载及点击暂停等异常
				byte[]buffer = new byte[BUFFER_SIZE];
				is = httpConnection.getInputStream();
				int length = -1;
				int percent = (int)totalAddSize/unit;
				int temp = 0;
				//下载循环
				while ((length = is.read(buffer)) != -1 && !isStop()) {
					temp += length;
					//将内存数据写入文件
					randomFile.write(buffer, 0, length);
					totalAddSize += length;
					//存储文件长度
					taskItem.setDoneSize(totalAddSize);
					//进度监视,设置状态值更新
					if (temp >= unit) {
						// temp counts bytes since the last report; a 4096-byte read with unit 100
						// adds 40 percent and keeps 96 for the next report.
						percent += temp/unit;
						listener.onProgress(requestId, percent);
						temp %= unit;
					}
				}
				is.close();
				randomFile.close();
				httpConnection.disconnect();
				//更新下载状态为已暂停状态
				if(isStop()){
					//停止后状态为已暂停
					changeTaskItemState(taskItem, TaskItem.TASK_STATE_PAUSED, false);
					return;
				}
				//校验下载文件大小
				if(taskItem.getTotalSize() == taskItem.getDoneSize()){
					// Only an exact size match counts as complete; a mismatch or a failed rename
					// from the .tmp name goes out as TASK_ERROR_UNKNOWN through onError.
					File doneFile = taskItem.getNormalOrfFile();
					//流全部读完，下载完毕
					if(!tempFile.renameTo(doneFile)){
						//重命名失败了
						changeTaskItemState(taskItem, TaskItem.TASK_ERROR_UNKNOWN, true);
						return;
					}
					changeTaskItemState(taskItem, TaskItem.TASK_STATE_DONE, false);
				}else{
					//下载未完成
					changeTaskItemState(taskItem, TaskItem.TASK_ERROR_UNKNOWN, true);
				}
			}
		}catch (IOException e) {
			//判断磁盘空间不足状态
			if(e.getMessage() != null && e.getMessage().startsWith("No space left on device")){
				//磁盘空间不足
				changeTaskItemState(taskItem, TaskItem.TASK_STATE_ERROR, true);
			}else{
				//下载异常
				changeTaskItemState(taskItem, TaskItem.TASK_STATE_DONE, true);
			}
		}finally{
			// Runs on every path, including the early returns, closing whatever is still open.
			if(is != null){
				try{
					is.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(randomFile != null){
				try{
					randomFile.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(httpConnection != null){
				httpConnection.disconnect();
			}
		}
	}
	/**
	 * With hasException the item becomes ERROR and the state argument is passed to onError as the
	 * error code; otherwise the item takes that state and onState is called.
	 */
	private void changeTaskItemState(TaskItem taskItem, int state, boolean hasException){
		if(taskItem != null){
			if(hasException){
				//切换到有异常的状态
				taskItem.setState(TaskItem.TASK_STATE_ERROR);
				if(listener != null){
					listener.onError(taskItem.getTaskId(), state);
				}
			}else{
				//切换到正常状态
				taskItem.setState(state);
				if(listener != null){
					listener.onState(taskItem.getTaskId(), state);
				}
			}
		}
	}
	/**
	 * Synchronized with isStop so a flag written on the service thread is seen by the download
	 * thread.
	 */
	public synchronized void setStop(boolean stop) {
		this.stop = stop;
	}
	private synchronized boolean isStop() {
		return stop;
	}
	public String getTaskId() {
		return taskItem.getTaskId();
	}
	public long getCtime() {
		return ctime;
	}
}
