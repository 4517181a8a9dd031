/*
 * A resource whose detail fields are loaded on demand. loadInfo runs a request on the shared
 * thread pool, copies the returned resource's fields into this object, sets isInit, and reports
 * startInit and then the outcome to a weakly held listener. The loading flag, guarded by this
 * object's monitor, turns away overlapping loads. The class also reads a topic group name from
 * list-13 data, builds download beans for two audio types, and forms preview image URLs.
 */
package com.lorvobex.bean;

import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.service.download.DownloadResouceBean;
import com.lorvobex.service.download.TaskItem;

import java.lang.ref.WeakReference;

public class XBResourceInfo extends XbResource {
	private static final long serialVersionUID = -7896517556866948949L;

	/**
	 * Callbacks arrive on the pool thread, not the caller's thread; startInit comes first, then at
	 * most one of initFailed or initSucceed.
	 */
	public static interface XBResInfoListener {
		public void startInit();

		public void initFailed(String failedInfo);

		public void initSucceed();
	}

	public int pviewImgNum = 3;
	/**
	 * Set by parserData or by a successful loadInfo; once it is true, loadInfo skips the request
	 * and only reports success.
	 */
	public boolean isInit = false;
	private boolean loading = false;
	public String groupName;
	public String xuanchuan;
	/**
	 * Held weakly so that this resource does not keep its listener reachable; once the listener is
	 * collected, loads go ahead with no callbacks.
	 */
	private WeakReference<XBResInfoListener> listenerRef = null;
	private String imgUrl = null;

	public XBResourceInfo(int resType) {
		super(resType);
	}

	/**
	 * 已设置图片地址时返回该地址，否则返回缩略图地址
	 * 
	 * @param bigImg
	 */
	public String getImgUrl(boolean bigImg) {
		if ((imgUrl == null) || "".equals(imgUrl)) {
			return getThumbUrl(bigImg);
		}
		return imgUrl;
	}

	/**
	 * 某些资源的未初始化的时候可从搜索结果给出
	 * 
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setListener(XBResInfoListener listener) {
		if (listener == null) {
			listenerRef = null;
		} else {
			listenerRef = new WeakReference<XBResInfoListener>(listener);
		}
	}
	/**
	 * 调用后异步加载本资源的数据，已初始化时直接通知成功；正在加载时返回false
	 */
	public synchronized boolean loadInfo() {
		boolean res=true;
		// A call made while a load is running returns false and starts nothing.
		if (loading) {
			res=false;
		} else {
			loading = true;
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
					// The reference is read once, so every callback in this run goes to the same
					// listener even if setListener replaces it meanwhile.
					XBResInfoListener listener = null;
					if (listenerRef != null) {
						listener = listenerRef.get();
					}
					if (listener != null) {
						listener.startInit();
					}
					// An already initialised resource still reports through the pool thread, not
					// synchronously.
					if (isInit) {
						if(listener!=null){
							listener.initSucceed();
						}
					} else {
						ResponseMessage rm = ResourceService.xqData(getResType(), getOrid(),null);
						if ((rm != null) && (rm.getStatusCode() == 200)) {
							Object obj=rm.getObj();
							// A 200 reply without RESULT_OK or without an XbResource payload
							// reports the server message; a null reply or any other status reports
							// a network failure.
							if((rm.getResult()==ResponseMessage.RESULT_OK)&&(obj!=null)&&(obj instanceof XbResource)){
								XbResource res=(XbResource)obj;
								
								// setResType below also overwrites the type, so a later
								// getDownloadResouceBean follows the server's type.
								setBrief(res.getBrief());
								setCollectNum(res.getCollectNum());
								setDownNum(res.getDownNum());
								setDownstate(res.getDownstate());
								setDuration(res.getDuration());
								setGender(res.getGender());
								setHot(res.getHot());
								setLanguage(res.getLanguage());
								setLikeNum(res.getLikeNum());
								setMaker(res.getMaker());
								setMaxAge(res.getMaxAge());
								setMember(res.getMember());
								setMi(res.getMi());
								setMinAge(res.getMinAge());
								setMyLastCTime(res.getMyLastCTime());
								setMyLastDTime(res.getMyLastDTime());
								setMyLastLTime(res.getMyLastLTime());
								setMyLastPTime(res.getMyLastPTime());
								setName(res.getName());
								setOd(res.getOd());
								setOwner(res.getOwner());
								setPlayNum(res.getPlayNum());
								setPoint(res.getPoint());
								setPrice(res.getPrice());
								setPtime(res.getPtime());
								setQualityThumb(res.isQualityThumb());
								setRefResInfos(res.getRefResInfos());
								setResType(res.getResType());
								setSprice(res.getSprice());
								setSummary(res.getSummary());
								setTags(res.getTags());
								setThumb(res.getThumb());
								setThumbHeight(res.getThumbHeight());
								setThumbWidth(res.getThumbWidth());
								setVideoPlayParams(res.getVideoPlayParams());
								setVideoPlayType(res.getVideoPlayType());

								// Set only after every field has been copied, just before success
								// is reported.
								isInit = true;
								if(listener!=null){
									listener.initSucceed();
								}
							}else{
								if(listener!=null){
									listener.initFailed("加载失败："+rm.getMessage());
								}
							}
						} else if (listener != null) {
							listener.initFailed("由于网络原因加载失败");
						}
					}
					} finally {
						// Runs even when the request throws, so a failed load can be retried; it
						// takes the same monitor as loadInfo's check-and-set.
						synchronized (XBResourceInfo.this) {
							loading = false;
						}
					}
				}
			});
		}
		return res;
	}

	@Override
	public void parserData(String objInfo) {
		super.parserData(objInfo);
		// A full parse counts as initialisation, so loadInfo will not fetch again.
		isInit = true;
	}

	@Override
	public void parserList13Data(String l13Data) {
		if(l13Data!=null){
			String[] l13s=l13Data.split(",");
			try{
				// Only topic resources take a group name, from the third field, so "a,b,g" gives
				// "g"; a shorter list is caught and leaves groupName unchanged.
				if(getResType()==XbResourceType.XBRESTYPE_TOPIC){
					groupName=l13s[2];
				}
			}catch(ArrayIndexOutOfBoundsException e){
			}
		}
	}

	@Override
	public void parserList14Data(String l14Data) {
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		DownloadResouceBean bean = null;
		int type = getResType();
		String id = getOrid();
		// Only ERGE and TINGTING produce a bean, as music and story tasks with groupName as the
		// name; any other type returns null.
		if (type == XbResourceType.XBRESTYPE_ERGE) {
			bean = new DownloadResouceBean(id, groupName, getDownUrl(),
					TaskItem.TASK_TYPE_TINGMUSIC);
		} else if (type == XbResourceType.XBRESTYPE_TINGTING) {
			bean = new DownloadResouceBean(id, groupName, getDownUrl(),
					TaskItem.TASK_TYPE_TINGSTORY);
		}
		return bean;
	}
	
	/**
	 * For example, orid "12" and num 2 give IMG_URL_PREFIX followed by "xb/yl/12-2.jpg".
	 */
	public String getBookUrlContentImg(int num) {
		return new StringBuilder(
				IMG_URL_PREFIX).append("xb/yl/").append(getOrid()).append("-")
				.append(num).append(".jpg")
				.toString();
	}

	@Override
	public void parserQita(String qInfo) {
		// Unlike parserData, this override does not set isInit.
		super.filterParserData(qInfo);
	}
}
