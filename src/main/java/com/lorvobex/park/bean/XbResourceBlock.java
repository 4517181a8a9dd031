/*
 * Holds one display block of resources parsed from a backtick-separated record and reshapes it
 * into flat lists of title and row objects for several page layouts. parseData fills the block
 * settings and addXbResource appends items, stamping each with the block's thumbnail settings. The
 * get*Data methods first call beforeOutShowData to refresh per-item marks or download state from
 * the database helper. For row-based layouts they then split contents into new SINGLELINE blocks
 * whose column count comes from the matching get*LineSize method. Several output methods overwrite
 * this block's own style and layout fields, so later calls see those values.
 */
package com.lorvobex.park.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.order.help.MyOrderCondition;
import com.lorvobex.park.helper.DatabaseHelper;

import java.util.ArrayList;

public class XbResourceBlock {
	
	/* 普通资源块显示的样式（单行、横向滚动和多行） */
	public static final int STYLE_SINGLELINE = 0;   //单行
	public static final int STYLE_SCROLLLINE = 1;   //横向滚动
	public static final int STYLE_MULTILINE = 2;    //多行
	/* 特殊的显示样式 */
	public static final int STYLE_BANNER = 3;
	public static final int STYLE_TWO_LINE = 4;
	public static final int STYLE_ONE_PIC = 5;
	public static final int STYLE_DOUBLE_PIC = 6;
	public static final int STYLE_SMALL_BANNER = 7;
	
	/**
	 * Style codes are not contiguous: 10, 11 and 12 sit apart from the 0-7 range, and nothing here
	 * checks a style against this set.
	 */
	public static final int STYLE_TABLE_MORE_LINE = 11;  //表格显示更多
	public static final int STYLE_PIC_TEXT = 12;
	
	public static final int STYLE_ONLY_TEXT = 10; //仅文字
	
	/**
	 * Always stored after XbResourceType.checkOldType, and mirrored into blockTitle by setResType.
	 */
	private int resType;
	
	private boolean isQuality;// 缩略图是否是高质量的
	
	/**
	 * Expected as width and height joined by 'x'; getImgWidth, getImgHeight and addXbResource
	 * split it on the first 'x'.
	 */
	private String imgSize;
	
	private int style;
	
	private XbResourceBlockTitle blockTitle;
	
	/**
	 * Created once in the constructor and never replaced, so getContents hands out the live list
	 * that the output methods read.
	 */
	private ArrayList<XbResource> contents;

	public String contentBrief;
	
	public String specialBrief;
	
	// 资源是否带名称 true带  false 不带
	public boolean hasName = true;
	
	/*
	 * 内容的行数
	 */
	public int line;
	/*
	 * 内容的列数
	 */
	public int list;
	/*
	 * 内容宽度
	 */
	public int imgWidth;
	/*
	 * 内容高度
	 */
	public int imgHeight;
	/*
	 * item的形状
	 */
	public String shape;
	

	public String getSpecialBrief() {
		return specialBrief;
	}

	public void setSpecialBrief(String specialBrief) {
		this.specialBrief = specialBrief;
	}

	public String getContentBrief() {
		return contentBrief;
	}

	public void setContentBrief(String contentBrief) {
		this.contentBrief = contentBrief;
	}

	/**
	 * blockTitle must exist before setResType runs, because setResType forwards the normalized
	 * type to it.
	 */
	public XbResourceBlock () {
		this.contents = new ArrayList<XbResource>();
		this.blockTitle = new XbResourceBlockTitle();
	}
	
	public XbResourceBlockTitle getBlockTitle() {
		return blockTitle;	
	}

	public int getResType() {
		return resType;
	}
	public void setResType(int resType) {
		this.resType = XbResourceType.checkOldType(resType);
		this.blockTitle.setResType(this.resType);
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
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
	
	/**
	 * 获取缩略图的宽，未配置就返回-1，高也一样
	 * @return
	 */
	public int getImgWidth() {
		// Parses imgSize on each call and does not read the public imgWidth field, which is filled
		// only by parseData field 7 or getZTGSDatas.
		if (imgSize == null || imgSize.indexOf("x") == -1) {
			return -1;
		}
		// Takes the part before the first 'x', so "120x160" gives 120 and a string without 'x'
		// gives -1.
		return StringUtil.toInt(imgSize.split("x", 2)[0], -1);
	}
	
	/**
	 * 获取缩略图的高
	 * @return
	 */
	public int getImgHeight() {
		if (imgSize == null || imgSize.indexOf("x") == -1) {
			return -1;
		}
		return StringUtil.toInt(imgSize.split("x", 2)[1], -1);
	}
	
	public ArrayList<XbResource> getContents() {
		return contents;
	}

	public void addXbResource (XbResource res) {
		if (res != null) {
			// A resource with type -1 takes the block's type, so rows built by the output methods
			// give untyped items the row's type.
			if (res.getResType() == -1) {
				res.setResType(this.getResType());
			}
			// Every added resource is overwritten with this block's quality flag and thumbnail
			// size, so set these on the block before adding items.
			res.setQualityThumb(isQuality);
			//获取缩略图的尺寸（120即字符'x'）
			if (imgSize != null && imgSize.indexOf(120) != -1) {
				String [] size = imgSize.split("x", 2);
				res.setThumbWidth(StringUtil.toInt(size[0], -1));
				res.setThumbHeight(StringUtil.toInt(size[1], -1));
			}
			
			contents.add(res);
		}
	}


	/*
	 * 数据的各字段以`分隔
	 */
	public void parseData (String data) {
		// A null record leaves the block unchanged.
		if (data == null) {
			return;
		}
		// A record with too few fields ends in the caught ArrayIndexOutOfBoundsException, keeping
		// every field set before the missing index; for "5`Title`1" the type, title and style are
		// set and quality, image size and the more-button settings keep their old values.
		try {
			String [] parseDatas = data.split("`");
			
			//数据块类型0
			this.setResType(StringUtil.toInt(parseDatas[0], 0));
			//数据块的标题1
			this.blockTitle.setTitle(parseDatas[1]);
			//显示样式类型 单行显示还是多行显示或轮播2
			this.setStyle(StringUtil.toInt(parseDatas[2], 2));
			//是否高品质显示3
			this.setQuality(StringUtil.toInt(parseDatas[3], 0) == 1);
			//图片尺寸类型4
			this.setImgSize(parseDatas[4]);
			//是否显示更多按钮5
			this.blockTitle.setShowMore(StringUtil.toInt(parseDatas[5], 0) == 1);
			//查看更多跳转的参数6
			this.blockTitle.setMoreParams(parseDatas[6]);
			//用逗号分隔：行数x列数，item形状，宽x高7
			if(parseDatas.length>=8){
				String [] ipInfo = parseDatas[7].split(",");
				for(int i=0;i<ipInfo.length;i++){
					if(i==0){
						// If the first part has no 'x', line is set and reading index 1 throws, so
						// list, shape and the item size stay unchanged.
						String [] itline = ipInfo[i].split("x");
						this.line = StringUtil.toInt(itline[0],1);
						this.list = StringUtil.toInt(itline[1],3);
					}else if(i==1){
						this.shape = ipInfo[i];
					}else if(i==2){
						String [] sizedate = ipInfo[i].split("x");
						this.imgWidth = StringUtil.toInt(sizedate[0],224);
						this.imgHeight = StringUtil.toInt(sizedate[1],224);
					}
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			
		}
	}
	
	/**
	 * 获取专题馆页面的内容
	 * @return
	 */
	public ArrayList<Object> getZTGSDatas() {
		// Refreshes marks and download state with history lookup before the layout values below
		// are forced.
		this.beforeOutShowData(true);
		
		ArrayList<Object> datas = new ArrayList<Object>();
		
		this.hasName = false;
		// These assignments change this block permanently: after this call its style is
		// STYLE_TABLE_MORE_LINE with a 2 by 2 grid of 348 by 200 items, whatever parseData read.
		this.style = STYLE_TABLE_MORE_LINE;
		//这里是设置行和列的排布
		this.line = 2;
		this.list = 2;
		//这里是设置item的宽高
		this.imgWidth = 348;
		this.imgHeight = 200;
		
		// Returns the title followed by the block itself; the grid fields set above carry the
		// layout.
		datas.add(this.blockTitle);
		datas.add(this);
		return datas;
	}
	
	/**
	 * 获取精选页面的内容
	 * @return
	 */
	public ArrayList<Object> getJXDatas () {
		this.beforeOutShowData(true);
		
		ArrayList<Object> datas = new ArrayList<Object>();
		// Banners get no title row, except banners of the special type.
		if (this.getStyle() != STYLE_BANNER || this.resType == XbResourceType.XBRESTYPE_SPECIAL) {
			datas.add(this.blockTitle);
		}
		// Splits contents into rows of getJXLineSize items; with 7 items and a row size of 3 this
		// yields rows of 3, 3 and 1.
		if (this.getStyle() == STYLE_MULTILINE) {	
			XbResourceBlock block = null;
			int size = contents.size();
			int rowsize = this.getJXLineSize();
			int currentRes = this.getResType();
			boolean isType = true;
			for (int i = 0; i < size; i ++) {
				// Starting a new row first settles the previous row's type, then resets the
				// uniform-type check from the row's first item.
				if (i % rowsize == 0) {
					if (block != null && isType) {
						block.setResType(currentRes);
					}
					block = new XbResourceBlock();
					block.setImgSize(this.imgSize);
					block.setQuality(this.isQuality);
					block.setResType(this.resType);
					block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
					datas.add(block);
					
					isType = true;
					currentRes = contents.get(i).getResType();
				} else {
					if (currentRes != contents.get(i).getResType()) {
						isType = false;
					}
				}
				// Adding to the row block stamps the item with the row's quality and thumbnail
				// size, which match this block's.
				block.addXbResource(contents.get(i));
			}
			// The last row is settled here because no further row start follows it.
			if (block != null && isType) {
				block.setResType(currentRes);
			}
			
		} else if (this.getStyle() == STYLE_SINGLELINE) {
			int size = contents.size();
			int linesize = this.getJXLineSize();
			
			boolean isType = true;
			int currentRes = this.getResType();
			// Single-line style emits exactly one row, even when contents is empty, and items past
			// getJXLineSize are dropped.
			XbResourceBlock block = new XbResourceBlock();
			block.setImgSize(this.imgSize);
			block.setQuality(this.isQuality);
			block.setResType(this.resType);
			block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
			datas.add(block);
			
			for (int i = 0; i < size; i ++) {
				if (i < linesize) {
					if (i == 0) {
						currentRes = contents.get(i).getResType();
					} else {
						if (currentRes != contents.get(i).getResType()) {
							isType = false;
						}
					}
					block.addXbResource(contents.get(i));
				}
			}
			// The row takes its items' common type only when all kept items share it; otherwise it
			// keeps this block's type.
			if (isType) {
				block.setResType(currentRes);
			}
		} else {
			// Every other style, banner included, is emitted as this block unchanged.
			datas.add(this);
		}
		return datas;
	}
	
	public ArrayList<Object> getPHData (boolean isOd) {
		// Defaults history to true, so the database lookup runs.
		return this.getPHData(isOd, true);
	}
	
	/**
	 * 获取频道页面的内容
	 * @return
	 */
	public ArrayList<Object> getPHData (boolean isOd, boolean history) {
		// With history false, beforeOutShowData changes no item.
		this.beforeOutShowData(history);

		ArrayList<Object> datas = new ArrayList<Object>();
		
		int size = contents.size();
		XbResourceBlock block = null;
		
		int rowsize = this.getPHLineSize();
		// Unlike getSSData and getXLData, no title is emitted here, only rows or items.
		if (rowsize > 1) {
			
			int currentRes = this.getResType();
			boolean isType = true;
			for (int i = 0; i < size; i ++) {
				if (i % rowsize == 0) {
					if (block != null && isType) {
						block.setResType(currentRes);
					}
					block = new XbResourceBlock();
					block.setImgSize(this.imgSize);
					block.setQuality(this.isQuality);
					block.setResType(this.resType);
					block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
					datas.add(block);
					
					isType = true;
					currentRes = contents.get(i).getResType();
				} else {
					if (currentRes != contents.get(i).getResType()) {
						isType = false;
					}
				}
				block.addXbResource(contents.get(i));
			}
			if (block != null && isType) {
				block.setResType(currentRes);
			}
		} else {
			// Single-column types are listed as bare resources; with isOd each gets a 1-based
			// position, so the third item gets 3.
			for (int i = 0; i < size; i ++) {
				XbResource xb = contents.get(i);
				if (isOd) {
					xb.setOd(i + 1);
				}
				datas.add(xb);
			}
		}
		
		return datas;
	}
	
	
	public ArrayList<Object> getSSData () {
		// The one-argument form is called with false, so no title row is added.
		return getSSData(false);
	}
	
	/**
	 * 获取搜索页的显示内容
	 * @param isShowTitle
	 * @return
	 */
	public ArrayList<Object> getSSData (boolean isShowTitle) {
		this.beforeOutShowData(true);
		
		ArrayList<Object> datas = new ArrayList<Object>();
		
		int size = contents.size();
		XbResourceBlock block = null;
		int rowsize = this.getSSLineSize();
		
		// 如果是BANNER类型的不能有标题
		if (this.getStyle() != XbResourceBlock.STYLE_BANNER && isShowTitle) {
			// The title leads the list only when the caller asks for it and the style is not a
			// banner.
			datas.add(this.blockTitle);
		}
		
		if (rowsize > 1) {
			
			int currentRes = this.getResType();
			boolean isType = true;
			for (int i = 0; i < size; i ++) {
				if (i % rowsize == 0) {
					if (block != null && isType) {
						block.setResType(currentRes);
					}
					block = new XbResourceBlock();
					block.setImgSize(this.imgSize);
					block.setQuality(this.isQuality);
					block.setResType(this.resType);
					block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
					datas.add(block);
					
					isType = true;
					currentRes = contents.get(i).getResType();
				} else {
					if (currentRes != contents.get(i).getResType()) {
						isType = false;
					}
				}
				block.addXbResource(contents.get(i));
			}
			if (block != null && isType) {
				block.setResType(currentRes);
			}
		} else {
			// A row size of 1 lists the resources themselves instead of one-item row blocks.
			datas.addAll(this.contents);
		}
		
		return datas;
	}
	
	public ArrayList<Object> getOrderData (MyOrderCondition condition) {
		this.beforeOutShowData(true);
		
		ArrayList<Object> datas = new ArrayList<Object>();
		int size = contents.size();
		// The condition is shared across calls, so across blocks using the same condition only the
		// first non-empty special block and the first non-empty xingbook block get a heading.
		if (blockTitle.getResType() == XbResourceType.XBRESTYPE_SPECIAL 
				&& !condition.getHasSpecialTitle()
				&& size != 0) { // 专题
			datas.add(blockTitle);
			// The title object was already added to the list, so the list shows this new text; the
			// block's parsed title is overwritten.
			blockTitle.setTitle("包月订购");
			condition.setHasSpecialTitle(true);
		} else if (blockTitle.getResType() == XbResourceType.XBRESTYPE_XINGBOOK
				&& !condition.getHasXingBookTitle()
				&& size != 0) { // 星级
			datas.add(blockTitle);
			blockTitle.setTitle("单本订购");
			condition.setHasXingBookTitle(true);
		}
		// Items follow the heading flat, with no row grouping.
		datas.addAll(this.contents);
		return datas;
	}
	
	public ArrayList<Object> getSpecialData () {
		// Returns only the refreshed resources, with no title and no rows.
		this.beforeOutShowData(true);
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.addAll(this.contents);
		return datas;
	}
	
	/**
	 * 获取专门的布局，其中标题和内容都放到列表中
	 * @param isShowTitle
	 * @return
	 */
	public ArrayList<Object> getXLData (boolean isShowTitle) {
		this.beforeOutShowData(true);
		
		ArrayList<Object> datas = new ArrayList<Object>();
		
		int size = contents.size();
		XbResourceBlock block = null;
		// getXLLineSize gives 2 or 3 columns for video types and 1 otherwise.
		int rowsize = this.getXLLineSize();
		
		// 如果是BANNER类型的不能有标题
		if (this.getStyle() != XbResourceBlock.STYLE_BANNER && isShowTitle) {
			datas.add(this.blockTitle);
		}
		
		if (rowsize > 1) {
			
			int currentRes = this.getResType();
			boolean isType = true;
			for (int i = 0; i < size; i ++) {
				if (i % rowsize == 0) {
					if (block != null && isType) {
						block.setResType(currentRes);
					}
					block = new XbResourceBlock();
					block.setImgSize(this.imgSize);
					block.setQuality(this.isQuality);
					block.setResType(this.resType);
					block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
					datas.add(block);
					
					isType = true;
					currentRes = contents.get(i).getResType();
				} else {
					if (currentRes != contents.get(i).getResType()) {
						isType = false;
					}
				}
				block.addXbResource(contents.get(i));
			}
			if (block != null && isType) {
				block.setResType(currentRes);
			}
		} else {
			datas.addAll(this.contents);
		}
		
		return datas;
	}
	
	/**
	 * 获取精选每行的显示数量
	 * @return
	 */
	private int getJXLineSize () {
		// Row sizes: video 3; erge and tingting series 3, otherwise 1; xingbook series 2,
		// otherwise 4; any other type 1.
		int linesize = 1;
		
		int currentRes = this.getResType();
		int baseType = XbResourceType.getBaseType(currentRes);
		//判断是否是多子集
		boolean isSeries = XbResourceType.isSeriesType(currentRes);
		if (baseType == XbResourceType.XBRESTYPE_VIDEO) {
			linesize = 3;
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
			if (isSeries) {
				linesize = 3;
			} else {
				linesize = 1;
			}
			
		} else if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				linesize = 3;
			} else {
				linesize = 1;
			}
			
		} else if (baseType == XbResourceType.XBRESTYPE_XINGBOOK) {//图书
			if (isSeries) { 
				linesize = 2;
			} else {
				// Non-series books get 4 per row on this page, while getPHLineSize and
				// getSSLineSize give them 1.
				linesize = 4;
			}
		}
		
		return linesize;
	}
	
	/**
	 * 获取频道每行的显示数量
	 * @return
	 */
	private int getPHLineSize () {
		// Same mapping as getSSLineSize; a result of 1 makes getPHData list items flat.
		int linesize = 1;
		
		int baseType = XbResourceType.getBaseType(this.getResType());
		boolean isSeries = XbResourceType.isSeriesType(this.getResType());
		if (baseType == XbResourceType.XBRESTYPE_VIDEO) {
			linesize = 3;
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
			if (isSeries) {
				linesize = 3;
			}
			
		} else if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				linesize = 3;
			}
			
		} else if (baseType == XbResourceType.XBRESTYPE_XINGBOOK) {// 图书
			if (isSeries) {
				linesize = 2;
			}
		}
		
		return linesize;
	}
	
	/**
	 * 获取搜索每行的显示数量
	 * @return
	 */
	private int getSSLineSize () {
		int linesize = 1;
		
		int currentRes = this.getResType();
		int baseType = XbResourceType.getBaseType(currentRes);
		boolean isSeries = XbResourceType.isSeriesType(currentRes);
		if (baseType == XbResourceType.XBRESTYPE_VIDEO) {
			linesize = 3;
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
			if (isSeries) {
				linesize = 3;
			}
			
		} else if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				linesize = 3;
			}
			
		} else if (baseType == XbResourceType.XBRESTYPE_XINGBOOK) {// 图书
			if (isSeries) {
				linesize = 2;
			}
		}
		
		return linesize;
	}
	
	/**
	 * 获取专门的布局每行的显示数量
	 * @return
	 */
	private int getXLLineSize () {
		// Only video types get more than one column. All other types return 1, so getXLData lists
		// the items flat.
		int linesize = 1;
		
		int currentRes = this.getResType();
		int baseType = XbResourceType.getBaseType(currentRes);
		boolean isSeries = XbResourceType.isSeriesType(currentRes);
		if (baseType == XbResourceType.XBRESTYPE_VIDEO) {
			if (isSeries) {
				linesize = 3;
			} else if (currentRes == XbResourceType.XBRESTYPE_VIDEO_SMALL) {
				linesize = 3;
			} else if (currentRes == XbResourceType.XBRESTYPE_VIDEO_SINGLE) {
				linesize = 3;
			} else if (currentRes == XbResourceType.XBRESTYPE_VIDEO_TVSERIES) {
				linesize = 2;
			} else {
				linesize = 2;
			}
		}
		
		return linesize;
	}
	
	/**
	 * Must run before output so that marks and download states match the database.
	 */
	private void beforeOutShowData (boolean history) {
		DatabaseHelper helper = null;
		
		if (history) {
			Manager manager = Manager.getInstance();
			
			if (manager != null) {
				helper = manager.getDatabaseHelper();
			}
			
			// With history requested but no Manager or helper available, returns before touching
			// any item.
			if (helper == null) {
				return;
			}
		}
		
		// Works per item, reading each resource's own type rather than the block's.
		for (XbResource xb : contents) {
			// Any exception for one item, including a failed cast or helper call, is swallowed and
			// the loop moves on to the next item.
			try {
				int resType = xb.getResType();
				
				// 专辑
				boolean isSeries = XbResourceType.isSeriesType(resType);
				if (isSeries) {
					int baseType = XbResourceType.getBaseType(resType);
					
					// 只有视频和漫画的专辑设置标记
					if (baseType != XbResourceType.XBRESTYPE_ERGE && baseType != XbResourceType.XBRESTYPE_TINGTING) {
						// Series of any base type other than erge or tingting are skipped, so they
						// get no mark.
						continue;
					}
					
					// Series items of these two types are cast to AudioAlbum to receive a mark
					// looked up by orid and type.
					if (history) {
						// 专辑
						((AudioAlbum) xb).setMark(helper.getAudioAlbumMark(xb.getOrid(), xb.getResType()));
					}
					
				} else {
					
					// Non-series items get a download state from XbResourceType.getDownstate using
					// the helper.
					if (history) {
						// 普通资源
						xb.setDownstate(XbResourceType.getDownstate(helper, xb.getResType(), xb.getOrid()));
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
