/*
 * Collects park server endpoints as the inherited server prefix joined to relative paths. It also
 * holds two fixed IDs in a nested class. All values are compile-time strings, so nothing here runs
 * beyond class initialization. Most park pages share the r/ path with a short name before .do.
 * Separate areas use tpackage/, store/, migu/ and topicShare/.
 */
package com.lorvobex.park.common;

public class NewConstant extends com.lorvobex.common.Constant{

	/**获取课包信息*/
	public static final String SERVER_CLASSROOM_LIST = SERVER_URL_PREFIX
			+ "r/classroomList.do";
	
	/**
	 * Like the other entries here, this only changes the path after the shared prefix, so
	 * switching server hosts means changing the parent class, not these lines.
	 */
	public static final String SERVER_MORELINK = SERVER_URL_PREFIX
				+ "r/moreLink.do";
	
	/**获取点击的课包基本信息和小班课的信息*/
	public static final String SERVER_GETCLASS_INFO = SERVER_URL_PREFIX
					+ "r/bookDetailOpenClassroom.do";

	/**
	 * Unlike its neighbours, this path sits directly under the prefix with no subfolder.
	 */
	public static final String SERVER_OPEN_XINGBOOK_RESULT = SERVER_URL_PREFIX
							+ "validate.do";	
	
	/**支付之后获取支付结果*/
	public static final String SERVER_PAY_RESULT_URL = SERVER_URL_PREFIX
								+ "migu/payNotice.do";
	
	/**专题*/
	public static final String SERVER_PARK_TOPIC_URL = SERVER_URL_PREFIX
			+ "r/ptopic.do";
	
	/**获取专题的单个书籍详情*/
	public static final String SERVER_PARK_TOPIC_BOOK_DETAIL_URL = SERVER_URL_PREFIX
			+ "r/topicBookDetail.do";
	
	public static final String SERVER_PARK_BAO_URL = SERVER_URL_PREFIX
			+ "r/yeaxb.do";
	
	/**园地我的订单接口*/
	public static final String SERVER_PARK_MY_ORDER_URL = SERVER_URL_PREFIX
			+ "tpackage/getOrderList.do";
	
	/**
	 * These short-named entries differ only in the name before .do under r/; a new page of the
	 * same kind follows this pattern.
	 */
	public static final String SERVER_PARK_PH_URL = SERVER_URL_PREFIX
			+ "r/ph.do";
	
	public static final String SERVER_PARK_JX_URL = SERVER_URL_PREFIX
			+ "r/jx.do";
	
	public static final String SERVER_PARK_SS_URL = SERVER_URL_PREFIX
			+ "r/ss.do";
	
	public static final String SERVER_PARK_XZ_URL = SERVER_URL_PREFIX
			+ "r/xz.do";
	
	public static final String SERVER_PARK_XQ_URL = SERVER_URL_PREFIX
			+ "r/xq.do";
	
	public static final String SERVER_PARK_XL_URL = SERVER_URL_PREFIX
			+ "r/xl.do";
	
	public static final String SERVER_PARK_SY_URL = SERVER_URL_PREFIX
			+ "r/sy.do";
	
	public static final String SERVER_PARK_DZ_URL = SERVER_URL_PREFIX
			+ "r/dz.do";
	
	public static final String SERVER_PARK_MC_URL = SERVER_URL_PREFIX
			+ "r/mc.do";
	
	public static final String SERVER_PARK_FX_URL = SERVER_URL_PREFIX
			+ "r/fx.do";
	
	public static final String SERVER_PARK_SC_URL = SERVER_URL_PREFIX
			+ "r/sc.do";
	
	public static final String SERVER_PARK_WD_URL = SERVER_URL_PREFIX
			+ "r/wd.do";
	
	public static final String SERVER_PARK_GM_URL = SERVER_URL_PREFIX
			+ "r/gm.do";
	
	public static final String SERVER_PARK_JR_URL = SERVER_URL_PREFIX
			+ "r/jr.do";
	
	/**
	 * The constant's name does not match its path, which is index.do.
	 */
	public static final String SERVER_PARK_TJ_URL = SERVER_URL_PREFIX
			+ "r/index.do";
	 
	public static final String SERVER_PARK_SP_PAGEURL = SERVER_URL_PREFIX
			+ "r/sp.do";

	/**
	 * Ends with '?' instead of .do, so a query string can be appended directly to form a share
	 * link.
	 */
	public static final String SERVER_SHARE_SPECIAL = SERVER_URL_PREFIX
			+ "topicShare/share.html?";
	/**
	 * 园地-更多接口
	 */
	public static final String SERVER_PARK_MG_URL = SERVER_URL_PREFIX
			+ "r/mg.do";
	
	
	/**
	 * Lives under store/ instead of r/, so it targets a different server area from the page lists
	 * above.
	 */
	public static final String SERVER_RDO_URL = SERVER_URL_PREFIX + "store/getOutTradeNo.do";
		
	public static final String SERVER_ZTGS_ZG_URL = SERVER_URL_PREFIX + "r/ztgszj.do";
	
	public static final String SERVER_RMGS_URL = SERVER_URL_PREFIX
			+ "r/rmgs.do";
	
	
	/**
	 * Plain 32-character identifier literals; they are not built from the prefix, so they stay the
	 * same whatever host is configured.
	 */
	public static class group {
		public static final String GROUP_ID_ACTIVE = "74458a07325a45889aa22d7094d39bdf";
		
		/***更多星币专题Id*/
		public static final String TOPIC_ID_MOREXINGBI = "9a93efa38fde48ff97d67c5e6fc7f276";
	}
}
