/*
 * Records an audio album on the shelf database and then queues a download for every track in it.
 * The caller learns through IAudioAlbumPurchase once all track downloads have been requested.
 */
package com.lorvobex.audio.helper;

import android.content.Context;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.common.Manager;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.service.download.DownloadRequestInterface;

public class AudioAlbumPurchase {
	private DatabaseHelper bookShelf;
	public Context context;
	public AudioAlbum album;
	private DownloadRequestInterface downloader;
	IAudioAlbumPurchase iPurchase;
	
	public AudioAlbumPurchase(Context context, AudioAlbum album, DownloadRequestInterface downloader, IAudioAlbumPurchase iPurchase){
		this.context = context;
		this.album = album;
		this.downloader = downloader;
		this.iPurchase = iPurchase;
		bookShelf = Manager.getInstance().getDatabaseHelper();
	}
	
	public void transact(){
		if(album!=null){
			// The database insert gates everything. When it returns false, no download is
			// requested and onPaySucceed is not fired; only a toast is shown, and only when a
			// context exists.
			if(bookShelf.insertAudioAlbum(album)){
				for(Object obj : album.getItems()){
					// Items come back as plain objects, so each is cast to AudioBean.
					AudioBean audio = (AudioBean)obj;
					downloader.requestDownload(audio.getOrid(), audio.getName(), audio.getDownUrl(),
							audio.getDownTaskType());
				}
				if(iPurchase!=null){
					iPurchase.onPaySucceed();
				}
			}else{
				if(context!=null){
					Toast.makeText(context, "数据库插入失败", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			Toast.makeText(context, "下载失败：专辑数据不完整~", Toast.LENGTH_SHORT).show();
		}
	}
	
	public interface IAudioAlbumPurchase {
		void onPaySucceed();
	}

}
