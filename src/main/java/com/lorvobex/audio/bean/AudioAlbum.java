/*
 * Models an audio album as a series of AudioBean items and keeps each item's album link in step
 * with the album's own id and name. addItem, setOrid and setName push the id and name onto
 * AudioBean items. For a virtual album, only each item's play-album id is set, so items keep their
 * real album. A virtual album is one whose id equals one of six fixed ids or starts with a search,
 * ranking, collect or LC prefix. A bit mark records download and collect state, and
 * checkAlbumMarkAndAudioDownstate reloads it from the database along with each item's download
 * state. Static helpers build virtual ids by joining a prefix to a time, a did or an orid.
 */
package com.lorvobex.audio.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.service.download.DownloadResouceBean;

import java.util.ArrayList;
import java.util.Iterator;

public class AudioAlbum extends XbResourceSeries {
	
	private static final long serialVersionUID = -7657561223094672134L;
	
    //听听儿歌： 32832
    //妈妈说儿歌：32848
	
	//**虚拟专辑**
	
	//首页热播
	public static final String ALBUM_ID_BABYMUSIC_HOTLIST= "9598e18a97fe46c080d78afe71e89040";
	//虚拟专辑ID
	public static final String ALBUM_ID_BABYMUSIC_DOWNAUDIOS= "a9f8ff5e039f4e71a77d936fd6a5ec38";
	//虚拟专辑ID
	public static final String ALBUM_ID_BABYMUSIC_COLLECTAUDIOS= "8b684e5070d041a68cd25fd8225d70fa";
	//虚拟专辑ID
	public static final String ALBUM_ID_LISTENSTORY_COLLECTAUDIOS= "3f3ba4a7b2b34b2d8f8827f9807a3ec1";
	//虚拟专辑ID
	public static final String ALBUM_ID_LISTENSTORY_DOWNAUDIOS= "ebb218faa14a4a7c8f2c61788621b3e4";
	//虚拟专辑ID
	public static final String ALBUM_ID_LISTENSTORY_HOTLIST= "57d910e228294d1080bb4af3053ea951";
	
	//**搜索**
	public static final String ALBUM_ID_ERGE_SEARCHSTART= "AAAAAAAAAAAAAAAAAAA";
	/**
	 * Search prefixes are matched with startsWith in isVirtual. getErgeSearchAlbumId and
	 * getTingTingSearchAlbumId append the current millis, so each search gets its own virtual id.
	 */
	public static final String ALBUM_ID_TINGTING_SEARCHSTART= "BBBBBBBBBBBBBBBBBBB";
	
	//**排行**
	public static final String ALBUM_ID_ERGE_PHSTART= "DDDDDDDDDDDDDDDDDDDDDDDDPHER";
	/**
	 * Ranking prefixes are used by getPHAlbumId and recognised as virtual by isVirtual.
	 */
	public static final String ALBUM_ID_TINGTING_PHSTART= "DDDDDDDDDDDDDDDDDDDDDDDDPHTT";

	/**
	 * Neither of these two ids is checked in isVirtual, so an album carrying one of them is
	 * handled as a real album.
	 */
	public static final String ALBUM_ID_AUDIO_TODAYLINK= "CCCCCCCCCCCCCCCCCCC";
	public static final String ALBUM_ID_LINK= "f2bad3d750e04cfc9907284c5d381d38";

	//**收藏**
	public static final String ALBUM_ID_ERGE_SCSTART= "DDDDDDDDDDDDDDDDDDDDDDDDSCER";
	public static final String ALBUM_ID_TINGTING_SCSTART= "DDDDDDDDDDDDDDDDDDDDDDDDSCTT";
	
	public static final String ALBUM_ID_ERGE_LCSTART= "DDDDDDDDDDDDDDDDDDDDDDDDLCER";
	public static final String ALBUM_ID_TINGTING_LCSTART= "DDDDDDDDDDDDDDDDDDDDDDDDLCTT";
	
	/**
	 * Bit flags combined in mark: download is bit 0 and collect is bit 1, so an album both
	 * downloaded and collected has mark 3.
	 */
	public static final int MARK_DOWNLOAD= 0x0001;
	public static final int MARK_COLLECT= 0x0002;
	
	public static final int AUDIOALBUM_TYPE_LISTENSTORY= 0x8050;
	public static final int AUDIOALBUM_TYPE_BABYMUSIC= 0x8040;
	public static final int AUDIOALBUM_TYPE_UNKOWN= -1;
	
	private int mark= 0;
	private long ctime;
	private long mtime;
	
	public @Override DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	public AudioAlbum(int type) {
		super(type);
	}
	
	/**
	 * Re-propagates the new id to items already in the list. Unlike addItem, it updates every
	 * AudioBean without checking its type bits.
	 */
	public @Override void setOrid(String orid) {
		super.setOrid(orid);
		for (Iterator localIterator = getItems().iterator(); localIterator.hasNext();) {
			Object obj = localIterator.next();
			if (!(obj instanceof AudioBean)) {
				continue;
			}
			// Virtual albums only set the play-album id, leaving each audio's own albumid and
			// albumName intact.
			if(!isVirtual()) {
				((AudioBean)obj).setAlbumid(getOrid());
				((AudioBean)obj).setAlbumName(getName());
			} else {
				((AudioBean)obj).setPlayAlbumId(getOrid());
			}
		}
	}

	/**
	 * The name reaches items only for real albums; items in a virtual album keep their real album
	 * name.
	 */
	public @Override void setName(String name) {
		super.setName(name);
		for (Iterator localIterator = getItems().iterator(); localIterator.hasNext();) {
			Object obj = localIterator.next();
			if (!(obj instanceof AudioBean)) {
				continue;
			}
			if(!isVirtual()) {
				((AudioBean)obj).setAlbumName(getName());
			}
		}
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}
	
	/**
	 * Clears first, so passing null or an empty list leaves the album empty. Each audio goes
	 * through addItem so it gets an order number and album link.
	 */
	public void setAudios(ArrayList<AudioBean> audios) {
		getItems().clear();
		if(audios != null && audios.size() > 0) {
			for(AudioBean audio : audios) {
				addItem(audio);
			}
		}
	}
	
	public @Override void addItem(Object obj) {
		super.addItem(obj);
		if(obj instanceof AudioBean) {
			AudioBean audio= (AudioBean) obj;
			//add audio test belongs the series type
			int p= XbResourceType.getNormalType(getResType());
			//bit and
			if(p == (audio.getResType() & p)) {
				// An od of -1 marks an unset order. It takes the list size after insertion, so the
				// first item gets 1, matching replanOd's 1-based numbering.
				if(audio.getOd() == -1) {
					audio.setOd(getItems().size());
				}
				if(!isVirtual()) {
					audio.setAlbumid(getOrid());
					audio.setAlbumName(getName());
				} else {
					audio.setPlayAlbumId(getOrid());
				}
			}
		}
	}

	public boolean isDownload() {
		return (mark & MARK_DOWNLOAD) == MARK_DOWNLOAD;
	}

	public boolean isCollect() {
		return (mark & MARK_COLLECT) == MARK_COLLECT;
	}

	public void delDownload() {
		// Clears the download bit only: mark 3 becomes 2.
		mark &= 0xFFFE;
	}

	public void delCollect() {
		// Clears the collect bit only: mark 3 becomes 1.
		mark &= 0xFFFD;
	}

	public void setDownloaded() {
		mark |= MARK_DOWNLOAD;
	}

	public void setCollected() {
		mark |= MARK_COLLECT;
	}
	
	public String getPlayNumStr() {
		return StringUtil.getViewNumString(getPoint());
	}
	
	public int getAudioType() {
		return XbResourceType.getNormalType(getResType());
	}
	
	/**
	 * Returns false for a null orid, since equals with a null argument is false and every
	 * startsWith is null-guarded.
	 */
	public boolean isVirtual() {
		return ALBUM_ID_BABYMUSIC_HOTLIST.equals(getOrid())
				|| ALBUM_ID_BABYMUSIC_COLLECTAUDIOS.equals(getOrid())
				|| ALBUM_ID_BABYMUSIC_DOWNAUDIOS.equals(getOrid())
				|| ALBUM_ID_LISTENSTORY_HOTLIST.equals(getOrid())
				|| ALBUM_ID_LISTENSTORY_COLLECTAUDIOS.equals(getOrid())
				|| ALBUM_ID_LISTENSTORY_DOWNAUDIOS.equals(getOrid())
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_ERGE_SEARCHSTART))
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_TINGTING_SEARCHSTART))
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_ERGE_PHSTART))
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_TINGTING_PHSTART))
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_ERGE_SCSTART))
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_TINGTING_SCSTART))
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_ERGE_LCSTART))
				|| (getOrid()!= null && getOrid().startsWith(ALBUM_ID_TINGTING_LCSTART));
	}

	/**
	 * Does nothing when the helper is null. Virtual albums keep their in-memory mark because the
	 * database is queried only for real ids. Every item is cast to XbResource, so the list must
	 * hold only such objects.
	 */
	public void checkAlbumMarkAndAudioDownstate(DatabaseHelper databaseHelper) {
		if(databaseHelper != null) {
			if(!isVirtual()) {
				mark= databaseHelper.getAudioAlbumMark(getOrid(), getResType());
			}
			if (getItems().size() > 0) {
				for (Object obj : getItems()) {
					((XbResource) obj).setDownstate(XbResourceType.getDownstate(databaseHelper, ((XbResource) obj).getResType(), ((XbResource) obj).getOrid()));
				}
			}
		}
	}

	/**
	 * True for resType -1, or for a series type whose base type is erge or tingting.
	 */
	public static boolean needDealCollect(int resType) {
		boolean isSeries= XbResourceType.isSeriesType(resType);
		int baseType= XbResourceType.getBaseType(resType);
		return resType == -1 || (isSeries && (baseType == XbResourceType.XBRESTYPE_ERGE || baseType == XbResourceType.XBRESTYPE_TINGTING));
	}
	
	public static int getAudioType(int type) {
		return XbResourceType.getNormalType(type);
	}

	public void clearAudio() {
		getItems().clear();
	}
	
	/**
	 * Renumbers od as 1 to n in current list order, overwriting any earlier values.
	 */
	public void replanOd() {
		ArrayList<Object> items= getItems();
		int len= items.size();
		for(int i= 0; i < len; i++) {
			((XbResource)items.get(i)).setOd(i + 1);
		}
	}
	
	public static final String getErgeSearchAlbumId() {
		return ALBUM_ID_ERGE_SEARCHSTART + System.currentTimeMillis();
	}
	
	public static final String getTingTingSearchAlbumId() {
		return ALBUM_ID_TINGTING_SEARCHSTART + System.currentTimeMillis();
	}
	
	/**
	 * Any base type other than erge falls through to the tingting prefix. The same holds in
	 * getCollectAlbumId and getLCAlbumId.
	 */
	public static final String getPHAlbumId(String did, int resType) {
		int baseType= XbResourceType.getBaseType(resType);
		return baseType == XbResourceType.XBRESTYPE_ERGE ? ALBUM_ID_ERGE_PHSTART + did : ALBUM_ID_TINGTING_PHSTART + did;
	}
	
	// collect audio album    
    public static String getCollectAlbumId(String orid, int resType) {
    	int baseType= XbResourceType.getBaseType(resType);
    	return baseType == XbResourceType.XBRESTYPE_ERGE ? ALBUM_ID_ERGE_SCSTART + orid : ALBUM_ID_TINGTING_SCSTART + orid;
	}

    public static String getLCAlbumId(String orid, int resType) {
    	int baseType= XbResourceType.getBaseType(resType);
    	return baseType == XbResourceType.XBRESTYPE_ERGE ? ALBUM_ID_ERGE_LCSTART + orid : ALBUM_ID_TINGTING_LCSTART + orid;
	}
}
