/*
 * Holds one book resource's store, purchase, version and category data on top of the shared
 * XbResource fields, and fills the purchase and category fields from comma-separated server
 * strings. Download state is mapped from task-item states through the inherited converter, and
 * getDownloadResouceBean packages the id, name and download URL as a book download task. The
 * parsers run filterParserData first and then read fields by position, so a short string leaves
 * the later fields unchanged.
 */
package com.lorvobex.xingbook.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;
import com.lorvobex.service.download.TaskItem;

public class XingBookBean extends XbResource {
	private static final long serialVersionUID = -1696796387341562767L;

	private int bookType = 0;	//书籍类型;  0 普通；1抢书；8 游戏书
	private int dVersion;	//当前版本;0未下载 ，大于零对应下载时版本号，等于0，则进行更书判断
	private int lVersion;	//最新版本
	private long dtime = System.currentTimeMillis(); //书籍添加书架时间
	private int ref = 0; //显示方式 0：已购买，执行互动性下载动画部分，1：列表与单本中对应按钮变灰，后台执行下载动画。2：未购买，执行售价文字部分
	private int isPayed;  //0：未购买 1：已购买 -1：后台未知订单状态
	private String byOrid = "";//订单号
	private String byName = "";//订单名称
	private int byTotalPrice = 0;//总价格
	private int bySprice = 0;//用户当前购买的星点价格
	private String classKeyID = ""; //书籍分类号
	private String classOrid = ""; //书籍分类ID
	private String className = ""; //书籍分类名
	private int classSprice = 0; //书籍合集的义卖价

	public XingBookBean(){
		super(XbResourceType.XBRESTYPE_XINGBOOK);
	}
	public XingBookBean(int resType) {
		super(resType);
	}
	
	/**
	 * Copies only the id and name from the download record; every other field keeps its default.
	 */
	public XingBookBean(DownloadResouceBean res){
		super(XbResourceType.XBRESTYPE_XINGBOOK);
		this.setOrid(res.getId());
		this.setName(res.getName());
	}

	public XingBookBean(String orid, String bookName){
		super(XbResourceType.XBRESTYPE_XINGBOOK);
		this.setOrid(orid);
		this.setName(bookName);
	}

	/**
	 * Translates a download task's state into this resource's downstate using the inherited
	 * mapping, so callers can pass task states straight in.
	 */
	public void setDownstateByTaskItemState(int taskItemState){
		this.setDownstate(this.getDownstateByTaskItemState(taskItemState));
	}

	public boolean isDownloadComplete(){
		return this.getDownstate() == DOWNSTATE_DOWNLOADED;
	}

	public static boolean isDownloadComplete(int downstate){
		return downstate == DOWNSTATE_DOWNLOADED;
	}
	
	public int getisPayed() {
		return isPayed;
	}

	/**
	 * Returns the value just stored so the call can be used inline; setbyOrid does the same.
	 */
	public int setisPayed(int isPayed) {
		this.isPayed = isPayed;
		return isPayed;
	}

	public String getbyOrid() {
		return byOrid;
	}
	
	public String setbyOrid(String byOrid) {
		this.byOrid = byOrid;
		return byOrid;
	}
	
	public String getByName() {
		return byName;
	}

	public void setByName(String byName) {
		this.byName = byName;
	}

	public void setByTotalPrice(int byTotalPrice) {
		this.byTotalPrice = byTotalPrice;
	}

	public int getByTotalPrice() {
		return byTotalPrice;
	}

	public void setBySprice(int bySprice) {
		this.bySprice = bySprice;
	}

	public int getBySprice() {
		return bySprice;
	}
	
	public String getClassKeyID() {
		return classKeyID;
	}

	public void setClassKeyID(String classKeyID) {
		this.classKeyID = classKeyID;
	}

	public String getClassOrid() {
		return classOrid;
	}

	public void setClassOrid(String classOrid) {
		this.classOrid = classOrid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	public int getClassSprice() {
		return classSprice;
	}
	public void setClassSprice(int classSprice) {
		this.classSprice = classSprice;
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean(){
		return new DownloadResouceBean(
				this.getOrid(), this.getName(), this.getDownUrl(), TaskItem.TASK_TYPE_XINGBOOK);
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getdVersion() {
		return dVersion;
	}

	public void setdVersion(int dVersion) {
		this.dVersion = dVersion;
	}

	public int getlVersion() {
		return lVersion;
	}

	public void setlVersion(int lVersion) {
		this.lVersion = lVersion;
	}

	public long getDtime() {
		return dtime;
	}

	public void setDtime(long dtime) {
		this.dtime = dtime;
	}

	public int getRef() {
		return ref;
	}

	public void setRef(int ref) {
		this.ref = ref;
	}


	@Override
	public void parserList14Data(String data) {
		data = filterParserData(data);
		// Fields are positional: for "K1,12,Tales,300" classKeyID is "K1", classOrid "12",
		// className "Tales" and classSprice 300. String.split drops trailing empty pieces, so
		// "K1,12,," yields two entries; the third read throws and is caught, and the name and
		// price keep their previous values.
		String[] infos = data.split(",");
		try {
			setClassKeyID(infos[0]);
			setClassOrid(infos[1]);
			setClassName(infos[2]);
			// A non-numeric price falls back to 0 rather than failing the parse.
			setClassSprice(StringUtil.toInt(infos[3], 0));
		}catch (ArrayIndexOutOfBoundsException exp){
			//do nothing
		}
	}

	@Override
	public void parserList13Data(String data) {
		data = filterParserData(data);
		// Same positional scheme: pay state, order number, then order name; a missing tail leaves
		// the earlier fields as already set.
		String[] infos = data.split(",");
		try {
			// An unparseable pay state becomes 0.
			setisPayed(StringUtil.toInt(infos[0], 0));
			setbyOrid(infos[1]);
			setByName(infos[2]);
		}catch (ArrayIndexOutOfBoundsException exp){
			//do nothing
		}
	}

	@Override
	public void parserQita(String data) {
		super.filterParserData(data);
	}
}
