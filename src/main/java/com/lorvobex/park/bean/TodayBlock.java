/*
 * One shelf block of resources. parseData fills its header from a backquote-separated string, and
 * addContent stamps each added resource with the block's type, quality flag and thumbnail size.
 * parseData must therefore run before addContent for those values to reach the resources. The
 * block's multi-intel id comes from the header, or from the first resource added.
 */
package com.lorvobex.park.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.MultIntelUtil;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.xingbook.bean.XingBookBean;

import java.util.ArrayList;

//书架上的块
public class TodayBlock {
	
	/**
	 * Null until the first addContent, so getContents may return null.
	 */
	ArrayList<XbResource> contents;
	
    /**
     * The constructor leaves this at Integer.MIN_VALUE; only parseData and setResType change it.
     */
    private int resType = Integer.MIN_VALUE;	//书籍的类型
    private int total=0;
    private long ptime=0;		//发布时间
    private int curIndex = 0;	//当前的位置
    private long multiIntelId = 0; 	//第一本书的智能推荐id
    private String name; //块的名称
    private String id;
    private String thumb; //banner图片
    private boolean isQuality; //是否是用精品图片作为缩略图
	private String imgSize; //缩略图尺寸-格式为 100x100
    
	public TodayBlock(int total, long ptime, int index, String name,String thumb) {
		this.total = total;
		this.ptime = ptime;
		this.curIndex = index;
		this.name = name;
		this.thumb = thumb;
	}
	
	public void parseData(String idata) {
		//50`全新的生活`2147361496`1`101`61`-`5561`null`2017-12-19 12:11:18
		if(idata != null) {
	        String[] array = idata.split("`");
	        // Only fields 0, 1, 3, 4 and 6 are read. A shorter string stops at the first missing
	        // index and keeps the values already set.
	        try {
	            setResType(StringUtil.toInt(array[0], 0)); 
	            setName(array[1]); 	
	            setQuality(StringUtil.toInt(array[3], 0) == 1);
	            setImgSize(array[4]);
	            // "-" takes the id from the first content, or sets -1 so that addContent copies it
	            // later.
	            if("-".equals(array[6])) {
	            	if(this.contents != null && this.contents.size() > 0){
		            	setMi(this.contents.get(0).getMi());
	            	}else {
	            		setMi(-1);
	            	}
	            }else {
		            setMi(StringUtil.toLong(array[6], 0));
	            }
	        }catch(ArrayIndexOutOfBoundsException e){
	        	
	        }
		}
    }
	
	public int getResType() {
		return resType;
	}
	public void setResType(int resType) {
		this.resType = XbResourceType.checkOldType(resType);
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public long getPtime() {
		return ptime;
	}
	public void setPtime(long ptime) {
		this.ptime = ptime;
	}
	public int getCurIndex() {
		return curIndex;
	}
	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	//实际获取的是下标为0的智能id
	public String getFirstIntelName() {
		return MultIntelUtil.getFirstIntelName(multiIntelId);
	}
	public void setMi(long multiIntelId) {
		this.multiIntelId = multiIntelId;
	}
	public String getThumbUrl() {
		return thumb;
	}
	public void setThumbUrl(String thumb) {
		this.thumb = thumb;
	}

	public boolean isQuality() {
		return isQuality;
	}

	public void setQuality(boolean isQuality) {
		this.isQuality = isQuality;
	}
	public String getImgSize() {
		return imgSize;
	}

	public void setImgSize(String imgSize) {
		this.imgSize = imgSize;
	}

	public ArrayList<XbResource> getContents() {
		return contents;
	}

	public void addContent(XbResource res) {
		if(res != null) {
			if(contents == null) {
				contents = new ArrayList<XbResource>();
			}
			// A resource whose type is -1 takes the block's type.
			if(res.getResType() == -1) {
				res.setResType(this.getResType());
			}
			
			res.setQualityThumb(isQuality);
			// "120x90" gives width 120 and height 90. A non-numeric part becomes -1, and a size
			// without 'x' leaves the resource untouched.
			if(imgSize != null && imgSize.indexOf("x") > -1) {
				String[] wh = imgSize.split("x", 2);
				res.setThumbWidth(StringUtil.toInt(wh[0], -1));
				res.setThumbHeight(StringUtil.toInt(wh[1], -1));
			}
			
			// The first resource's id is copied only while the block's id is negative.
			if(contents.size() == 0 && multiIntelId < 0) {
				multiIntelId = res.getMi();
			}
			contents.add(res);
		}
	}
	
	public void checkXingbookDownState(){
		// Applies only to XINGBOOK blocks, where each XingBookBean's download state is read from
		// the database by its orid. Nothing happens without a database helper.
		if(resType==XbResourceType.XBRESTYPE_XINGBOOK && contents != null && contents.size()>0){
			DatabaseHelper dbHelper = Manager.getInstance().getDatabaseHelper();
			if(dbHelper != null) {
				for(Object obj : contents){
					if(obj instanceof XingBookBean){
						((XingBookBean)obj).setDownstate(dbHelper.getShelfBookDownState(((XingBookBean)obj).getOrid()));
					}
				}
			}
		}
	}
	
}
