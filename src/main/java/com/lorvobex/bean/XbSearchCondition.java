/*
 * Holds the filter, sort and paging state of one resource search and renders it as the last part
 * of a request URL ending in .xml. Gender and fee are bit sets built from the 1 and 2 constants.
 * Age is stepped and clamped between AGE_MIN and AGE_MAX. Paging moves start in steps of limit,
 * checked against the total the caller stores after a response. appendToUrl reads every field, so
 * setters must run before it.
 */
package com.lorvobex.bean;

/**
 * 搜索条件;construct for search condition item.
 * it is an object include url param data for requesting xml.
 * you must care about every field use default value
 */
public class XbSearchCondition {
	/** 年龄范围 */
	public static final int AGE_MIN = -1;
	public static final int AGE_MAX = 6;
	/** 性别 */
	public static final int GENDER_BOY = 1;
	public static final int GENDER_GIRL = 2;
	/** 涉费类别 */
	public static final int FEE_FREE = 1;
	public static final int FEE_PRICED = 2;
	/** 全部、限免、资费 */
	public static final int CONDITION_ALL = 0;
	/** 排序 */
	public static final int ORDER_NEW = 0;
	public static final int ORDER_HOT = 1;
	public static final int ORDER_SCORE = 2;
	// -----------------------------------------------------------
	/** 资源类型 */
	private int category;
	/** 类型 */
	private int type;
	/** 年龄(-1全部,0宝宝,1,2,...5,6) */
	private int age = AGE_MIN;
	/** 性别([二进制]1男,2女) */
	private int gender = GENDER_BOY | GENDER_GIRL;
	/** 涉费类别([二进制]1限免,2资费) */
	private int fee = FEE_FREE | FEE_PRICED;
	/** 关键字 */
	private String kw;
	/** 数据分页参数 */
	private int start;
	private int limit = 20;// 每页数量
	private int total;// 总数量
	/** 排序(0最新，1热播，2评分) */
	private int order = ORDER_NEW;

	// -----------------------------------------------------------
	public XbSearchCondition() {}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Clamps at AGE_MAX, so calling it at 6 leaves the age at 6; decreaseAge likewise stops at -1.
	 */
	public void increaseAge() {
		age += 1;
		if (age > AGE_MAX) {
			age = AGE_MAX;
		}
	}

	public void decreaseAge() {
		age -= 1;
		if (age < AGE_MIN) {
			age = AGE_MIN;
		}
	}

	public void clearAge() {
		age = AGE_MIN;
	}

	public int getGender() {
		return gender;
	}

	public void addGender(int gen) {
		// OR-ing sets the bit, so adding GENDER_GIRL to a gender of 1 gives 3; delGender clears it
		// with AND-NOT, turning 3 back into 1.
		gender |= gen;
	}

	public void delGender(int gen) {
		gender &= ~gen;
	}

	public int getFee() {
		return fee;
	}

	public void addFeeType(int f) {
		fee |= f;
	}

	public void delFeeType(int f) {
		fee &= ~f;
	}

	public String getKw() {
		return kw;
	}

	public void setKw(String kw) {
		this.kw = kw;
	}

	public int getStart() {
		return start;
	}

	/**
	 * Page 0 resets both start and total, as for a new search. Any other page is accepted only
	 * while page*limit is within total: with limit 20 and total 45, page 2 gives start 40, but
	 * page 3 returns false (60 > 45) and leaves start unchanged.
	 */
	public boolean setPage(int page) {
		if (page == 0) {
			total = 0;
			start = 0;
		} else if (limit * page > total) {
			return false;
		} else {
			start = limit * page;
		}
		return true;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Appends nine underscore-separated values in a fixed order, and writes a gender or fee with
	 * both bits set as 0. With defaults, type 1 and category 2, this gives url +
	 * "1_2_-1_0_0_0_20_0_0.xml".
	 */
	public String appendToUrl(String url) {
		return new StringBuilder(url)
		.append(type).append("_").append(category)
		.append("_").append(age)
		.append("_").append(gender == (GENDER_BOY | GENDER_GIRL) ? 0 : gender)
		.append("_").append(fee == (FEE_FREE | FEE_PRICED) ? 0 : fee)
		.append("_").append(start)
		.append("_").append(limit)
		.append("_").append(total)
		.append("_").append(order)
		.append(".xml").toString();
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
