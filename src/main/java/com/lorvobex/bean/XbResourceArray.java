/*
 * Resource holding a plain list of other resources; it has no download bean and no own parsing for
 * the sub-segments.
 */
package com.lorvobex.bean;

import com.lorvobex.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 
 * [经典资源数组类，用于少量而且分散资源的存储]<br/>
 */
public class XbResourceArray extends XbResource
{
	private ArrayList<XbResource> array = new ArrayList<XbResource>();

	public XbResourceArray(int resType)
	{
		super(resType);
	}
	
	/**
	 * Appends in call order with no duplicate or null check.
	 */
	public void addItem(XbResource resource){
		array.add(resource);
	}
	
	public ArrayList<XbResource> getArray()
	{
		// Returns the live list, so changes made by callers affect this object.
		return array;
	}


	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}
	
	@Override
	public void parserList13Data(String info) {
		
	}
	
	@Override
	public void parserList14Data(String info) {
		
	}

	@Override
	public void parserQita(String qInfo)
	{
		super.filterParserData(qInfo);
		
	}
}
