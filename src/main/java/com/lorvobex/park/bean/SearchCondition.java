/*
 * Search state: keyword, type, page start and size, total, and a cache of filter selections copied
 * from a FilterBean. Copying the filters resets paging. canLoadMore compares start with total to
 * decide whether to fetch another page.
 */
package com.lorvobex.park.bean;

import java.util.HashMap;

public class SearchCondition {
	
	public static final int TYPE_ALL = 0;
	
	private String key;
	private int start;
	private int type = 0;
	private int limit = 24;
	private int total; // 分页总量
	private boolean isintel = false;       		//是否智能推荐
	private String uuidTagLast = null;			//上一页最后一条数据的标识
	
	//过滤条件-数据缓存
	private HashMap<String, Integer> filterParams = new HashMap<String, Integer>();
	
	public SearchCondition() {
	}
	
	//搜索的关键字
	public String getKey() {
    	// An empty key is stored back as null, so callers see null in both cases.
    	if("".equals(key)) key = null;
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getStart() {
		return this.start;
	}
	
	//广场上书籍的类型
	public int getType() {
		return type;
	}
	public void setType(int type) {
		// Integer.MAX_VALUE maps to TYPE_ALL (0).
		if(type == Integer.MAX_VALUE) {
			this.type = TYPE_ALL;
		}else {
			this.type = type;
		}
	}
	
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	//是否是智能推荐
	public boolean isIsintel() {
		return isintel;
	}

	public void setIsintel(boolean isIntel) {
		this.isintel = isIntel;
	}

	public String getUuidTagLast() {
		return uuidTagLast;
	}
	public void setUuidTagLast(String uuidTagLast) {
		this.uuidTagLast = uuidTagLast;
	}
	
	public HashMap<String, Integer> getFilterParams() {
		return filterParams;
	}
	
	public void changeParams(String paramName, int selectedId){
		this.filterParams.remove(paramName);
		this.filterParams.put(paramName, selectedId);
	}

	public void setFilterParams(FilterBean filter) {
		// Rebuilds the cache from each item's selected id; a null filter leaves it empty. Paging
		// restarts either way.
		this.filterParams.clear();
		if(filter != null) {
			for(FilterItemBean item : filter.getFilterItems()) {
				this.filterParams.put(item.getParamsName(), item.getSelectedId());
			}
		}
		this.reset();
	}
	
	public void reset(){
		total = 0;
		start = 0;
	}
	
	//判断是否还能继续加载更多数据
	public boolean canLoadMore(){
		boolean canLoadMore = true;
		// A total of 0 means unknown, so loading continues. Otherwise loading stops only once
		// start exceeds total: with total 24, start 24 may load but start 25 may not.
		if(total > 0) { 
			if(start > total) {
				canLoadMore = false;
			}
		}
		return canLoadMore;
	}
}
