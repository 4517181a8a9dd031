/*
 * Ad resource that takes its type and id from one "type,id" string in parserList13Data; the other
 * parser hooks do nothing and getDownloadResouceBean returns null.
 */
package com.lorvobex.park.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.service.download.DownloadResouceBean;

public class AdBean extends XbResource {
	private static final long serialVersionUID = -1438844196881914583L;
	
	private String adId;
	private int adType;

	public AdBean(int resType) {
		super(resType);
	}

	@Override
	public void parserList13Data(String info) {
		//0,edd4775ca0
		if(info != null) {   
			// Splits at the first comma only, so "3,a,b" gives adType 3 and adId "a,b". A
			// non-numeric type becomes 0, and with no comma both fields keep their values.
			int index = info.indexOf(',');
			if(index > -1) {
				String typeString = info.substring(0, index);
				try {
					adType = Integer.parseInt(typeString);
				}catch(NumberFormatException e) {
					adType = 0;
				}
				
				adId = info.substring(index + 1);
			}
		}
	}

	@Override
	public void parserList14Data(String info) {
	}

	@Override
	public void parserQita(String qInfo) {
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

}
