/*
 * Holds an audio track, storing the real album (albumid and albumName) apart from the album it is
 * played from (playAlbumId). getPlayAlbumId falls back to albumid when no play album is set.
 * AudioAlbum fills these fields as tracks are added. getPlayUrl prefers a local .mp4 named by the
 * track's orid in the audio directory and otherwise uses the inherited URL.
 */
package com.lorvobex.audio.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.common.Constant;
import com.lorvobex.service.download.DownloadResouceBean;
import com.lorvobex.service.download.TaskItem;

import java.io.File;
import java.io.Serializable;

public class AudioBean extends XbResource implements Serializable{

	private static final long serialVersionUID = -5389302127283826105L;
	private String albumid;
	private long dtime;
	private String bookId;
	private String albumName;
	private long rtime;
	private String playAlbumId;
	private int ref;
	
	//直接下载           
    public AudioBean(DownloadResouceBean downResource) {
    	// A music task type maps to erge and every other task type maps to tingting (see
    	// getTypeFromTask).
    	super(getTypeFromTask(downResource.getTaskType()));
    	setOrid(downResource.getId());
    	setName(downResource.getName());
	}
    
    private static int getTypeFromTask(int taskType) {
		return taskType == TaskItem.TASK_TYPE_TINGMUSIC ? XbResourceType.XBRESTYPE_ERGE : XbResourceType.XBRESTYPE_TINGTING;
	}

	public AudioBean(int resType, String orid, String name, String albumName, long dt) {
		super(resType);
		setOrid(orid);
		this.albumName= albumName;
		setName(name);
		setDuration(dt);
	}

	public AudioBean(int resType) {
		super(resType);
	}
    
	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	public int getRef() {
		return ref;
	}

	public void setRef(int ref) {
		this.ref = ref;
	}
	
	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	
	public String getAlbumid() {
		return albumid;
	}

	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}
	
	/**
	 * Fills albumid only when it is still null, so a link already set by an album is never
	 * overwritten. setReserveAlbumName follows the same rule.
	 */
	public void setReserveAlbumid(String albumid) {
		if(this.albumid == null) {
			this.albumid = albumid;
		}
	}
	
	public void setReserveAlbumName(String albumName) {
		if(this.albumName == null) {
			this.albumName = albumName;
		}
	}

	public long getDtime() {
		return dtime;
	}

	public void setDtime(long dtime) {
		this.dtime = dtime;
	}

	public long getRtime() {
		return rtime;
	}

	public void setRtime(long rtime) {
		this.rtime = rtime;
	}

	public @Override String getPlayUrl() {
		// The file is checked on every call. If the track is not downloaded locally, the parent's
		// play URL is returned instead.
		String aurl= Constant.AUDIOFILE.FILE_AUDIO_DIR + getOrid() + ".mp4";
		File file= new File(aurl);
		if(!file.exists()) {
			aurl= super.getPlayUrl();
		}
		
		return aurl;
	}

	public void setDownstateByTaskItemState(int itemState) {
		setDownstate(getDownstateByTaskItemState(itemState));
	}
	
	public String getLikeNumStr() {
		return StringUtil.getViewNumString(getPoint());
	}
	
	public String getPlayAlbumId() {
		// Falls back to the real album id when the track was never placed in a virtual album.
		return playAlbumId != null ? playAlbumId : albumid;
	}

	public void setPlayAlbumId(String playAlbumId) {
		this.playAlbumId = playAlbumId;
	}
	
	public @Override DownloadResouceBean getDownloadResouceBean() {
		return new DownloadResouceBean(getOrid(), getName(), getDownUrl(), getDownTaskType());
	}

	/**
	 * Only erge video tracks read this data, which is comma-separated. The first field is the play
	 * type, parsed with a default of 0. The second field, if present, holds play parameters. Other
	 * types ignore it.
	 */
	public @Override void parserList13Data(String list13Data) {
		//use video play url but not play url
        if(getResType() == XbResourceType.XBRESTYPE_ERGE_VIDEO) {
            String vlist13Data[]= list13Data.split(",");
            setVideoPlayType(StringUtil.toInt(vlist13Data[0], 0));
            if(vlist13Data.length >= 2) {
            	setVideoPlayParams(vlist13Data[1]);
            }
        }
	}

	/**
	 * List 14 data is deliberately ignored for audio tracks.
	 */
	public @Override void parserList14Data(String list14Data) {
	}

	/**
	 * Qita data is handed to the inherited filterParserData.
	 */
	public @Override void parserQita(String qita) {
		filterParserData(qita);
	}
}
