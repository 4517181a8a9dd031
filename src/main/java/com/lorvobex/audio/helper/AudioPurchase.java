/*
 * Makes sure a single audio track is on the shelf database and then requests its download. A toast
 * appears only when the track is neither stored already nor insertable.
 */
package com.lorvobex.audio.helper;

import android.content.Context;
import android.widget.Toast;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.common.Manager;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.service.download.DownloadRequestInterface;

public class AudioPurchase {
	private DatabaseHelper dataHelper;
	public Context context;
	public AudioBean audio;
	private DownloadRequestInterface downloader;
	
	public AudioPurchase(Context context, AudioBean audio, DownloadRequestInterface downloader){
		this.context = context;
		this.audio = audio;
		this.downloader = downloader;
		dataHelper = Manager.getInstance().getDatabaseHelper();
	}
	
	public void transact(){
		// The || short-circuits: a track already in the database under this orid and resource type
		// is not inserted again, yet its download is still requested.
		if(dataHelper.isLocalAudioIsExistInDb(audio.getOrid(), audio.getResType())
				 || dataHelper.insertShelfAudio(audio)){
			downloader.requestDownload(audio.getOrid(), audio.getName(), audio.getDownUrl(),
					audio.getDownTaskType());
		}else{
			if(context!=null){
				Toast.makeText(context, "数据库插入失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
