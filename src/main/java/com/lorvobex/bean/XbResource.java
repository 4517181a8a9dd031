/*
 * Abstract base for a content resource that is filled from backtick-separated server records and
 * then turned into display values and request URLs. Each parser method takes one tagged segment,
 * decodes three HTML entities through filterParserData, splits on SPLITTAG and copies the parts
 * into fields by position, passing two sub-segments of the main record to subclass hooks. Getters
 * derive further values from the stored fields: thumbnail URLs from the resType bits and the thumb
 * name, and download, play and web URLs from orid, resType and the current time plus an MD5 code.
 * Download state is kept per object and can be mapped from task states by the static converter.
 */
package com.lorvobex.bean;

import android.util.SparseArray;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Config;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.common.MultIntelUtil;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.AdBean;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.service.download.DownloadResouceBean;
import com.lorvobex.service.download.TaskItem;

import java.io.Serializable;

/**
 * 
 * [通用资源对象基类]<br/>
 *
 */
public abstract class XbResource implements Serializable
{
    private static final long serialVersionUID = -8519349618451564377L;
    // 图片路径前缀
    public static final String DEFAULT_IMG_URL_PREFIX = Config.isDebugMode ? Config.server_url_sto + "i/" : "http://203.0.113.10/i/";
    /**
     * Not final and static, so it is shared by every instance; getThumbUrl reads it on each call,
     * so reassigning it changes all thumbnail URLs built afterwards.
     */
    public static String IMG_URL_PREFIX = DEFAULT_IMG_URL_PREFIX;

    /**
     * Download states held in downstate; getDownstateByTaskItemState maps task states onto these,
     * and -1 is also the initial value of downstate.
     */
    public static final int DOWNSTATE_NOEXIST = -1;// 该资源已被删除，服务器找不到这个资源
    public static final int DOWNSTATE_UNDOWNLOAD = 0;// 资源没有被下载
    public static final int DOWNSTATE_DOWNLOADING = 1;// 资源正在下载中
    public static final int DOWNSTATE_DOWNLOAD_PAUSE = 2;// 资源下载暂停
    public static final int DOWNSTATE_DOWNLOAD_FAILED = 3;// 资源下载失败
    public static final int DOWNSTATE_DOWNLOADED = 4;// 资源下载成功
    
    public static final int VIDEO_PLAYTYPE_NORMAL = 0;// 普通
    public static final int VIDEO_PLAYTYPE_WEB = 1;// 使用web
    public static final int VIDEO_PLAYTYPE_YOUKU = 2;// 优酷
    //新版index13标签内容，数字间采用的分隔符号
    public static final String SPLITTAG = "`";
    
    public final static int DRM_NORMAL = 0; //不需要DRM的资源
    
    public final static int DRM_CANT_PLAY = 1; //有时间，次数的drm，不可播但可下载。
    public final static int DRM_CANT_DOWNLOAD = 2; //有时间的drm，不可下载但可播
    public final static int DRM_CANT_PLAY_DOWNLOAD = 3; //永久drm，不可下载也不可播
    
    
    //12 经典资源
    private String orid;
    private String name;
    private String thumb;
    private long mi;
    private int point;
    private int hot;
    private long ptime;
    private int minAge;
    private int maxAge;
    private int sprice;
    /**
     * Holds -1 only until the constructor runs; the constructor and setResType both store the
     * value returned by XbResourceType.checkOldType, and the thumbnail, series and URL methods all
     * read its bits.
     */
    private int resType = -1;// 经典资源的类型
    private boolean isQualityThumb = false; //是否是精选图
    private int thumbWidth = -1; //图片的宽度
    private int thumbHeight = -1; //图片的高度
    
    //13 扩展数据
    //目前经典资源和经典系列都用到了的
    private String language;
    private int gender;
    private int price;
    private String member;
    /**
     * getSparseTags reads this as alternating number and text entries.
     */
    private String tags;	//格式：1,人文,2,历史,700,隐私
    private String maker;
    
    //14 摘要
    private String summary;
    
    //15 关联资源
    private String refResInfos;
    
    //16 统计数据
    private int likeNum;
    private int collectNum;
    private int downNum;
    private int playNum;
    
    //17 我的
    private long myLastLTime;
    private long myLastCTime;
    private long myLastDTime;
    private long myLastPTime;
    private long myLastBTime;
    
    //非经典资源的index12标签引申的其他属性
    private String owner = null;//所有者
    private String brief = null;//描述
    /**
     * parserData fills this through toInt, so a parsed duration never exceeds the int range even
     * though the field is a long.
     */
    private long duration = 0;//音频和视频的播放时长
    
    
    //非经典资源的index14标签引申的其他属性
    private int videoPlayType = VIDEO_PLAYTYPE_NORMAL;//视频的播放类型
    private String videoPlayParams = null;//视频的播放参数，目前只有（视频的类型为VIDEO_PLAYTYPE_YOUKU用到）
    
    //经典资源的index10标签带出的顺序属性
    private int od = -1;
    
    //下载状态
    private int downstate = -1;
    
    //DRM类型
    private int drm = DRM_NORMAL;

	public XbResource(int resType) {
		super();
		// The type is stored after normalising through checkOldType, so getResType may not return
		// the exact value passed in.
		this.resType = XbResourceType.checkOldType(resType);
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = XbResourceType.checkOldType(resType);
	}

	public String getOrid() {
		return orid;
	}

	public void setOrid(String orid) {
		this.orid = orid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		// An absent, empty or "-" thumb falls back to orid, so the thumbnail name defaults to the
		// resource id.
		if(thumb == null || "".equals(thumb) || "-".equals(thumb))
		{
			return orid;
		}
		else
		{
			return thumb;
		}
	}

	public void setThumb(String thumb) {
		// A "-" is replaced by the orid held at this moment, so orid must be set first; parserData
		// sets index 0 before index 2 for this reason. If orid is still null, thumb becomes null
		// and getThumb later falls back to orid anyway.
		if(thumb != null && thumb.equals("-"))
		{
			this.thumb = orid;
		}
		else
		{
			this.thumb = thumb;
		}
	}

	public long getMi() {
		return mi;
	}

	public void setMi(long mi) {
		this.mi = mi;
	}

	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	
	public String getPointStr()
	{
		// Same value as getPoint, formatted for display by StringUtil.getViewNumString.
		return StringUtil.getViewNumString(point);
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}
	
	public long getPtime() {
		return ptime;
	}

	public void setPtime(long ptime) {
		this.ptime = ptime;
	}

	public int getMinAge() {
		return minAge;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public int getSprice() {
		// When the global Constant.pricetype is 1 every resource reports 0 here, whatever sprice
		// holds; getSprice is not a plain read of the field.
		if(Constant.pricetype == 1){
			return 0;
		}
		return sprice;
	}

	public void setSprice(int sprice) {
		this.sprice = sprice;
	}

	public boolean isQualityThumb() {
		return isQualityThumb;
	}


	public void setQualityThumb(boolean isQualityThumb) {
		this.isQualityThumb = isQualityThumb;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getTags() {
		return tags;
	}
	
	public SparseArray<String> getSparseTags() {
		if(tags == null || "".equals(tags)){
			return null;
		}
		
		// The text is read as key,value pairs: "1,人文,2,历史" gives key 1 → "人文" and key 2 → "历史".
		// The loop stops when no partner remains, so a trailing odd entry is dropped.
		// SparseArray.append overwrites an existing key, so a repeated number keeps its last text.
		SparseArray<String> tagArr = new SparseArray<String>();
		String[] infos = tags.split(",");
		int len = infos.length;
		for(int i = 0; i + 1 < len; i+=2){
			tagArr.append(StringUtil.toInt(infos[i],0),infos[i + 1]);
		}
		return tagArr;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRefResInfos() {
		return refResInfos;
	}

	public void setRefResInfos(String refResInfos) {
		this.refResInfos = refResInfos;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}

	public int getDownNum() {
		return downNum;
	}

	public void setDownNum(int downNum) {
		this.downNum = downNum;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public long getMyLastLTime() {
		return myLastLTime;
	}

	public void setMyLastLTime(long myLastLTime) {
		this.myLastLTime = myLastLTime;
	}

	public long getMyLastCTime() {
		return myLastCTime;
	}

	public void setMyLastCTime(long myLastCTime) {
		this.myLastCTime = myLastCTime;
	}

	public long getMyLastDTime() {
		return myLastDTime;
	}

	public void setMyLastDTime(long myLastDTime) {
		this.myLastDTime = myLastDTime;
	}

	public long getMyLastPTime() {
		return myLastPTime;
	}

	public void setMyLastPTime(long myLastPTime) {
		this.myLastPTime = myLastPTime;
	}

	public long getMyLastBTime() {
		return myLastBTime;
	}

	public void setMyLastBTime(long myLastBTime) {
		this.myLastBTime = myLastBTime;
	}
	
	/**
	 * 获得下载任务类型，资源类型64为4，其他为3
	 * @return
	 */
	public int getDownTaskType() {
		// ERGE resources map to the music task type and every other type to the story type.
		int taskType = TaskItem.TASK_TYPE_TINGSTORY;
		if (resType == XbResourceType.XBRESTYPE_ERGE) {
			taskType = TaskItem.TASK_TYPE_TINGMUSIC;
		} else if (resType == XbResourceType.XBRESTYPE_TINGTING) {
		}
		return taskType;
	}
	
	/**
	 * 获得系列级别的资源类型
	 * @return
	 */
	public int getSeriesType()
	{
		// ORs the series flag into the current type; a type that already carries the flag is
		// returned unchanged.
		return resType | XbResourceType.XBRESTYPE_MARK_SERIES; 
	}
	
	public String getFirstIntelName()
	{
		return MultIntelUtil.getFirstIntelName(mi);
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public int getVideoPlayType() {
		return videoPlayType;
	}

	public void setVideoPlayType(int videoPlayType) {
		this.videoPlayType = videoPlayType;
	}

	public String getVideoPlayParams() {
		return videoPlayParams;
	}

	public void setVideoPlayParams(String videoPlayParams) {
		this.videoPlayParams = videoPlayParams;
	}

	public int getOd() {
		return od;
	}

	public void setOd(int od) {
		this.od = od;
	}
	
	/**
	 * 获得下载状态
	 * @return
	 */
	public int getDownstate() {
		return downstate;
	}
	
	/**
	 * 设置下载状态
	 * @param downstate
	 */
	public void setDownstate(int downstate) {
		this.downstate = downstate;
	}
	
	/**
	 * 获得下载Url
	 * @return
	 */
	public String getDownUrl() {
		// The same curTime goes into both the tm parameter and the MD5 input, so the code matches
		// the timestamp sent with it; every call therefore yields a different URL.
		long curTime = System.currentTimeMillis();
		String num = StringUtil.MD5(curTime + this.getOrid() + this.getResType() + "http://app2.reader.example/");
		StringBuilder sb = new StringBuilder();
		sb.append(NewConstant.SERVER_PARK_XZ_URL);
		// fs=0 is the only difference from getPlayUrl, which sends fs=1 with the same parameters.
		sb.append("?fs=0&t=").append(this.getResType());
		sb.append("&i=").append(this.getOrid());
		sb.append("&tm=").append(curTime);
		sb.append("&code=").append(num);
		return sb.toString();
		
	}
	
	/**
	 *获得播放URL 
	 * @return
	 */
	public String getPlayUrl() {
		long curTime = System.currentTimeMillis();
		String num = StringUtil.MD5(curTime + this.getOrid() + this.getResType() + "http://app2.reader.example/");
		StringBuilder sb = new StringBuilder();
		sb.append(NewConstant.SERVER_PARK_XZ_URL);
		sb.append("?fs=1&t=").append(this.getResType());
		sb.append("&i=").append(this.getOrid());
		sb.append("&tm=").append(curTime);
		sb.append("&code=").append(num);
		
		return sb.toString();
		
	}

	/*
	 * [DESC]获得web打开的URL<br/>
	 * @return
	 */
	public String getWebOpenUrl() {
		String url;
		long curTime = System.currentTimeMillis();
		// Identify may be absent; then urlAddInfo stays null and nothing is appended after the
		// code.
		Identify mIdentify = Manager.getIdentify();
		String urlAddInfo = null;
		if(mIdentify != null)
			urlAddInfo = mIdentify.getUrlAddInfo();
		// Only AdBean instances may carry the AD type, because this branch casts this to AdBean
		// and builds t and i from the ad type and ad id instead of resType and orid.
		if(this.getResType()==XbResourceType.XBRESTYPE_AD)
		{
			AdBean adBean = (AdBean)this;
			
			String num = StringUtil.MD5(curTime + adBean.getAdId() + adBean.getAdType() + "http://app2.reader.example/");
			StringBuilder sb = new StringBuilder();
			sb.append(NewConstant.SERVER_PARK_XZ_URL);
			sb.append("?fs=1&t=").append(adBean.getAdType());
			sb.append("&i=").append(adBean.getAdId());
			sb.append("&tm=").append(curTime);
			sb.append("&code=").append(num);
			// The separator and the extra info are appended together, so the URL never ends in a
			// bare "&".
			sb.append(urlAddInfo != null ? "&" : "");
			sb.append(urlAddInfo != null ? urlAddInfo : "");
			url = sb.toString();
		}
		else
		{
			String num = StringUtil.MD5(curTime + this.getOrid() + this.getResType() + "http://app2.reader.example/");
			StringBuilder sb = new StringBuilder();
			sb.append(NewConstant.SERVER_PARK_XZ_URL);
			sb.append("?fs=1&t=").append(this.getResType());
			sb.append("&i=").append(this.getOrid());
			sb.append("&tm=").append(curTime);
			sb.append("&code=").append(num);
			sb.append(urlAddInfo != null ? "&" : "");
			sb.append(urlAddInfo != null ? urlAddInfo : "");
			url = sb.toString();
		}
		return url;
	}
	

	public abstract DownloadResouceBean getDownloadResouceBean();
	
	/**
	 * 解析12下标数据
	 * 注意：如果字段有新增，请同时更新本方法，解析问题会导致数据转移，导致数据更新到表对应字段反而是原来的值
	 * @param data
	 */
	public void parserData(String data)
	{
		// The whole record is entity-decoded before splitting, so the strings passed to
		// parserList13Data and parserList14Data are already decoded.
		data = filterParserData(data);
		
		String[] infos = data.split(SPLITTAG);
		// Fields are set strictly by position; on a short record the
		// ArrayIndexOutOfBoundsException is swallowed, so fields before the missing index are
		// updated and the rest keep their previous values. A nine-part record, for example, sets
		// orid through maxAge and leaves sprice and everything after it untouched.
		try {
			setOrid(infos[0]);
			setName(infos[1]);
			setThumb(infos[2]);
			
			setMi(StringUtil.toLong(infos[3], 0));
			setPoint(StringUtil.toInt(infos[4], 0));
			setHot(StringUtil.toInt(infos[5], 0));
			setPtime(StringUtil.toLong(infos[6], 0));

			setMinAge(StringUtil.toInt(infos[7], 0));
			setMaxAge(StringUtil.toInt(infos[8], 0));
			setSprice(StringUtil.toInt(infos[9], 0));

			// Parts 10 to 13 are read only when more than ten parts exist; a record with 11 to 13
			// parts sets what it can and stops at the first missing index.
			if(infos.length>10)
			{
				setOwner(infos[10]);
				setBrief(infos[11]);
				setDuration(StringUtil.toInt(infos[12],0));//播放时长
				parserList13Data(infos[13]);
			}
			// Part 14 goes to the subclass hook only when the record has at least 15 parts.
			if(infos.length>14)
				parserList14Data(infos[14]);//目前用于经典资源保留字段
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * 解析13下标数据（只有经典资源和经典系列才出现此标签）
	 * 注意：如果字段有新增，请同时更新本方法，解析问题会导致数据转移，导致数据更新到表对应字段反而是原来的值
	 * @param data
	 */
	public void parserExtendData(String data)
	{
		data = filterParserData(data);
		
		String[] infos = data.split(SPLITTAG);
		// Parsed by position like parserData; a short segment stops at the first missing index
		// with earlier fields already set.
		try {
			setLanguage(infos[0]);
			setGender(StringUtil.toInt(infos[1], 0));
			setPrice(StringUtil.toInt(infos[2], 0));
			setMember(infos[3]);
			setTags(infos[4]);
			setOwner(infos[5]);
			setMember(infos[6]);
			
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * 解析14下标数据
	 * 注意：如果字段有新增，请同时更新本方法，解析问题会导致数据转移，导致数据更新到表对应字段反而是原来的值
	 * @param sInfo
	 */
	public void parserJianjieData(String sInfo)
	{
		sInfo = filterParserData(sInfo);
		
		// The summary is stored whole after entity decoding, with no splitting.
		setSummary(sInfo);
	}
	
	/**
	 * 解析15下标数据
	 * 注意：如果字段有新增，请同时更新本方法，解析问题会导致数据转移，导致数据更新到表对应字段反而是原来的值
	 * @param rInfo
	 */
	public void parserGuanlianData(String rInfo)
	{
		rInfo = filterParserData(rInfo);
		
		// Stored as one decoded string; it is not split here.
		setRefResInfos(rInfo);
	}
	
	/**
	 * 解析16下标数据
	 * 注意：如果字段有新增，请同时更新本方法，解析问题会导致数据转移，导致数据更新到表对应字段反而是原来的值
	 * @param tInfo
	 */
	public void parserTongji(String tInfo)
	{
		tInfo = filterParserData(tInfo);
		
		// Four counts in order: likes, collects, downloads, plays; a shorter segment leaves the
		// later counts unchanged.
		String[] infos = tInfo.split(SPLITTAG);
		try {
			setLikeNum(StringUtil.toInt(infos[0], 0));
			setCollectNum(StringUtil.toInt(infos[1], 0));
			setDownNum(StringUtil.toInt(infos[2], 0));
			setPlayNum(StringUtil.toInt(infos[3], 0));
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * 解析17下标数据
	 * 注意：如果字段有新增，请同时更新本方法，解析问题会导致数据转移，导致数据更新到表对应字段反而是原来的值
	 * @param wInfo
	 */
	public void parserWode(String wInfo)
	{
		wInfo = filterParserData(wInfo);
		
		String[] infos = wInfo.split(SPLITTAG);
		try {
			setMyLastLTime(StringUtil.toLong(infos[0], 0));
			setMyLastCTime(StringUtil.toLong(infos[1], 0));
			setMyLastDTime(StringUtil.toLong(infos[2], 0));
			setMyLastPTime(StringUtil.toLong(infos[3], 0));
			// The fifth timestamp is optional and only read when present, so four-part segments
			// parse completely.
			if(infos.length >= 5)
				setMyLastBTime(StringUtil.toLong(infos[4], 0));
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * 解析12下标数据中第13项的内容
	 * @param info
	 */
	public abstract void parserList13Data(String info);

	/**
	 * 解析12下标数据中第14项的内容
	 * @param cInfo
	 */
	public abstract void parserList14Data(String cInfo);
	
	/**
	 * 解析其他标签数据
	 * @param qInfo
	 */
	public abstract void parserQita(String qInfo);
	
	public String filterParserData(String data)
	{
		if(data == null)
			return null;
		// &amp; is decoded last so an escaped entity is decoded only once: "&amp;lt;" becomes
		// "&lt;", not "<".
		return data.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
	
	/**
	 * 下载任务状态转为资源下载状态
	 * @param taskItemState
	 * @return
	 */
	public static int getDownstateByTaskItemState(int taskItemState)
	{
		int state;
		// New, waiting, preparing and running tasks all count as downloading; any state not listed
		// here falls to the failed state.
		switch(taskItemState)
		{
			case TaskItem.TASK_STATE_NEW:
			case TaskItem.TASK_STATE_WAIT:
			case TaskItem.TASK_STATE_PREPARE:
			case TaskItem.TASK_STATE_RUNNING:
				state = DOWNSTATE_DOWNLOADING; //正在下载
				break;
			case TaskItem.TASK_STATE_PAUSED:
				state = DOWNSTATE_DOWNLOAD_PAUSE; //下载暂停
				break;
			case TaskItem.TASK_STATE_DONE:
				state = DOWNSTATE_DOWNLOADED; //下载成功
				break;
			case TaskItem.TASK_STATE_DELETE:
				state = DOWNSTATE_NOEXIST; //下载无资源
				break;
			default:
				state = DOWNSTATE_DOWNLOAD_FAILED; //下载失败
				break;
				
		}
		
		return state;
	}
	/**
     * 获取缩略图url<br/>
     * 
     * @param big
     *           -- false：获取小图; true：获取大图  
     * @return
     */
    public String getThumbUrl(boolean big) {

        String resTypeNode = "";
        String imgTypeNode = "";
        // Masks off the flag bits, leaving the resource category that picks the path segment
        // below.
        int tablePosition = resType & XbResourceType.XBRESTYPE_MARK_BASE;	//资源类型的大类
        
        // Quality thumbs use the "jx/" folder with no size folder, except large images in the ERGE
        // and TINGTING categories. For example, a quality ERGE thumb with big=false gives "jx/",
        // but with big=true it falls through to "tt/" plus "xd/" or "sd/".
        if(isQualityThumb && (tablePosition != XbResourceType.XBRESTYPE_ERGE && tablePosition != XbResourceType.XBRESTYPE_TINGTING || !big)){ //精选图，tt资源类型的大图除外
        	resTypeNode = "jx/";
        }else{
        	// Series resources use the xd/xx folders and single resources the sd/ss folders, large
        	// first in each pair.
        	boolean isSeries = (resType & XbResourceType.XBRESTYPE_MARK_SERIES) == XbResourceType.XBRESTYPE_MARK_SERIES;
        	
        	//到具体的类型
        	switch (tablePosition) {

	        case XbResourceType.XBRESTYPE_XINGBOOK://0x30是3类资源
	        	resTypeNode = "xb/";
	        	if(isSeries){
	    		imgTypeNode = big ? "xd/" : "xx/";
	    	}
	    	else{
	    		imgTypeNode = big ? "sd/" : "ss/";
	    	}
	        	break;
	        
	        case XbResourceType.XBRESTYPE_VIDEO://0x60是6类资源
	        	resTypeNode = "yy/";
	        	if(isSeries)
	        	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;
	        
	        case XbResourceType.XBRESTYPE_HUIBEN://0x70是7类资源
	        	resTypeNode = "hb/";
	        	if(isSeries)
	        	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;
	        
	        case XbResourceType.XBRESTYPE_ERGE://0x40是4类资源
	        case XbResourceType.XBRESTYPE_TINGTING://0x50是5类资源
	        	resTypeNode = "tt/";
	        	if(isSeries)
		    	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;
	        
	        case XbResourceType.XBRESTYPE_WEB://0xe0是14类资源
	        	resTypeNode = "wy/";
	        	if(isSeries)
	        	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;
	        	
	        case XbResourceType.XBRESTYPE_ACTIVITIES://0xf0是15类资源
	        	resTypeNode = "hd/";
	        	if(isSeries)
		    	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;
	        	
	        case XbResourceType.XBRESTYPE_BAIKE://0xd0是13类资源
	        	resTypeNode = "bk/";
	        	if(isSeries)
	        	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;
	        	
	        case XbResourceType.XBRESTYPE_SPECIAL://0x120是18类资源
	        	resTypeNode = "zt/";
	        	if(isSeries)
	        	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;
	        	
	        case XbResourceType.XBRESTYPE_CLASS://0x130是19类资源
	        	resTypeNode = "fmkt/";
	        	if(isSeries)
	        	{
		    		imgTypeNode = big ? "xd/" : "xx/";
		    	}
		    	else
		    	{
		    		imgTypeNode = big ? "sd/" : "ss/";
		    	}
	        	break;	        	
			}	
        }
        // A category not matched above leaves both folders empty, giving prefix + thumb + ".jpg".
        // A small non-series video thumb gives IMG_URL_PREFIX + "yy/ss/" + getThumb() + ".jpg".
        return IMG_URL_PREFIX + resTypeNode + imgTypeNode + getThumb() + ".jpg";
    }

	public int getDrm() {
		return drm;
	}

	public void setDrm(int drm) {
		this.drm = drm;
	}
	
}
