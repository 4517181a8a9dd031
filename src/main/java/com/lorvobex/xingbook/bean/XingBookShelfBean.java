/*
 * Represents a book placed on the user's shelf, adding reading preferences, a bookmark, a group id
 * and a locally stored download URL to the book data. Changing the book type always replaces the
 * bookmark with a fresh empty one suited to that type, so the copy constructor gets a bookmark
 * through its setBookType call. The download URL lives in this class's own field, which getDownUrl
 * returns instead of the inherited one.
 */
package com.lorvobex.xingbook.bean;

import com.lorvobex.bean.BookMark;
import com.lorvobex.bean.GameBookMark;
import com.lorvobex.bean.PageBookMark;

public class XingBookShelfBean extends XingBookBean{
	private static final long serialVersionUID = -7692506058497534819L;
	
	public static final int READMODE_NORMAL = 0;
	public static final int READMODE_RECORD = 1;
	public static final int READMODE_SLEEP = 2;
	
	private BookMark bookMark;
	private String downurl = null;
	private long rtime = 0;		//此书上次阅读完成上书架或者完成书的阅读时间，用于书架底部右下角信息展示
	private int readMode = READMODE_NORMAL;  //阅读方式：默认，声音录制，睡前故事
	private boolean autoFlip = false;   //是否自动翻页
	private boolean isVoiceOpen = true;  //声音开关
	private boolean isLoopPlay = false;  //点读循环播放
	private int materialId = -1; //每本电子书得配置一个素材选择，这个值就是关联书籍的素材包选择的。
	private boolean isMusicOpen = true;  //背景音乐开关
	private int groupId = 0; //分组id

	public XingBookShelfBean(int resType) {
		super(resType);
	}

	/**
	 * Relies on the implicit no-argument parent constructor, so the resource type is the book
	 * type; download state starts as not downloaded.
	 */
	public XingBookShelfBean(XingBookBean xingbook){
		this.setOrid(xingbook.getOrid());
		this.setName(xingbook.getName());
		this.setDownstate(DOWNSTATE_UNDOWNLOAD);
		this.setBookType(xingbook.getBookType());
		this.setLanguage(xingbook.getLanguage());
		this.setBrief(xingbook.getBrief());
		this.setSummary(xingbook.getSummary());
		// Both versions take the source's latest version, so the shelf copy counts as current.
		this.setdVersion(xingbook.getlVersion());
		this.setlVersion(xingbook.getlVersion());
		this.setThumb(xingbook.getThumb());
	}

	/**
	 * No setBookType call here, so bookMark stays null until a type is set.
	 */
	public XingBookShelfBean(String orid, String bookName){
		this.setOrid(orid);
		this.setName(bookName);
	}

	public BookMark getBookMark() {
		return bookMark;
	}

	public void setBookMark(BookMark bookMark) {
		this.bookMark = bookMark;
	}

	public long getRtime() {
		return rtime;
	}

	public void setRtime(long rtime) {
		this.rtime = rtime;
	}

	public int getReadMode() {
		return readMode;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	public boolean isAutoFlip() {
		return autoFlip;
	}

	public void setAutoFlip(boolean autoFlip) {
		this.autoFlip = autoFlip;
	}

	public boolean isVoiceOpen() {
		return isVoiceOpen;
	}

	public void setVoiceOpen(boolean isVoiceOpen) {
		this.isVoiceOpen = isVoiceOpen;
	}

	public boolean isLoopPlay() {
		return isLoopPlay;
	}

	public void setLoopPlay(boolean isLoopPlay) {
		this.isLoopPlay = isLoopPlay;
	}

	public int getMaterialId() {
		return materialId;
	}

	public void setMaterialId(int materialId) {
		this.materialId = materialId;
	}

	public boolean isMusicOpen() {
		return isMusicOpen;
	}

	public void setMusicOpen(boolean isMusicOpen) {
		this.isMusicOpen = isMusicOpen;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	@Override
	public void setBookType(int bookType) {
		super.setBookType(bookType);
		// Type 8 gets a game bookmark and every other type a page bookmark; any existing bookmark
		// is discarded.
		if(getBookType() == 8)
			setBookMark(new GameBookMark(""));
		else
			setBookMark(new PageBookMark(""));

	}

	public void setDownUrl(String downurl){
		this.downurl = downurl;
	}

	@Override
	public String getDownUrl(){
		return this.downurl;
	}
}
