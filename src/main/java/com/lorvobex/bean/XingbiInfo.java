package com.lorvobex.bean;

/**
 * construct for signInfo object
 */
public class XingbiInfo {
	/** 当前积币的月份和年份 */
	public int mYear;
	/**
	 * Year and month that the gold counts below refer to; all fields start at zero or false.
	 */
	public int mMonth;
	/** 当日是否赚币 */
	public boolean isEarnToday;
	/** 当日所赚积币 */
	public int todayGolds;
	/** 连续签到次数 */
	public int continuousCount;
	public int lastGolds;
	/** 总积币数 */
	public int allGolds;

	// -----------------------------------------------------------
	public XingbiInfo() {
	}
}
