/*
 * Holds filter items parsed from one '|'-separated string and keeps their linked selections
 * consistent. A selection change goes to every item through onFilterChange. When any item reports
 * a reset selection, refresh passes every item's selection to every item again until no reset is
 * seen or RECURSION_LIMIT is reached. setFilterInfo restores saved selections the same way, and
 * getString builds a '/'-joined label.
 */
package com.lorvobex.park.bean;

import com.lorvobex.common.XbResourceType;

import java.util.ArrayList;
import java.util.HashMap;

//过滤器
public class FilterBean {
	
	public int RECURSION_LIMIT = 100; //递归回退次数，避免死循环

	private int resType = -1;
	private ArrayList<FilterItemBean> filterItems = new ArrayList<FilterItemBean>();
	private boolean useDefault = false;//使用默认的"全部",没有过滤条件 

	public FilterBean(int resType) {
		this.resType = XbResourceType.checkOldType(resType);
	}
	
	//主要用来刷新数据中的联动关系.一般不操作filter，只用来刷新数据关联.
	private boolean refresh(int count) {
		// Each pass offers every item's selection to every item, the item itself included. A
		// second answer field other than Integer.MIN_VALUE means a reset, so another pass runs.
		// Returns false only if count reaches RECURSION_LIMIT first.
		boolean refreshEnd = true; //刷新结束
		for(FilterItemBean f1 : filterItems) {
			for(FilterItemBean f2 : filterItems) {
				if(!String.valueOf(Integer.MIN_VALUE).equals(
						f2.onFilterChange(f1.getParamsName(), f1.getSelectedId()).split(",")[1])) {
					refreshEnd = false;
				}
			}
		}

		if(!refreshEnd && count < RECURSION_LIMIT) {
			refreshEnd = refresh(count + 1);
		}
		return refreshEnd;
	}
	
	//当用户点击过滤条件时
	public boolean onSelectedChange(String paramsName, int selectedId) {
		// The result is true when any item answers 1 in its first field, meaning its shown options
		// changed.
		boolean needRequest = false;
		boolean refreshEnd = true; //刷新结束
		for(FilterItemBean filter : filterItems) {
			String[] info = filter.onFilterChange(paramsName, selectedId).split(",");
			if(!String.valueOf(Integer.MIN_VALUE).equals(info[1]))
				refreshEnd = false;
			if("1".equals(info[0])) {
				needRequest = true;
			}
		}
		
		if(!refreshEnd) {
			refresh(0);
		}
		return needRequest;
	}
	
	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}

	public boolean setData(String info) {
		boolean isSuccess = true;
		if(info == null ||"".equals(info)) {
			isSuccess = false;
		}else {
			// "-" means no items at all. Parts that fail to parse are dropped without failing the
			// call.
			if(info.equals("-")) {
				useDefault = true;
			}else {
				String[] items = info.split("\\|");
				for(String item : items) {
					FilterItemBean fi = new FilterItemBean();
					if(fi.parserData(item)) {
						filterItems.add(fi);
					}
				}
			}

			if(!refresh(0)) { //刷新一般不会失败
			}
		}
		
		return isSuccess;
	}

	public ArrayList<FilterItemBean> getFilterItems() {
		return filterItems;
	}
	
	//加载上次保存的过滤条件
	public boolean setFilterInfo(HashMap<String, Integer> filters, int count) {
		boolean isSuccess = true;
		// On the first call, items missing from the map get their default id (0), which changes
		// the caller's map.
		if(count == 0) { //第一次递归
			for(FilterItemBean filter : filterItems) {
				if(!filters.containsKey(filter.getParamsName())) {
					filters.put(filter.getParamsName(), filter.getDefaultId());
				}
			}
		}
		if(filters != null && filters.size()!=0) {
			boolean needFast = true; 
			for(String paramsName : filters.keySet()) {
				for(FilterItemBean filter : filterItems) {
					String[] info =filter.onFilterChange(paramsName, filters.get(paramsName)).split(",");
					if(!String.valueOf(Integer.MIN_VALUE).equals(info[1])) {
						needFast = false;
					}	
				}
			}
			
			// After the passes end, each item's selection is set straight from the map, and absent
			// names get 0.
			if(!needFast && count < RECURSION_LIMIT) {
				isSuccess = setFilterInfo(filters, count + 1);
			}else {
				for(FilterItemBean filter : filterItems) {
					Integer selected = filters.get(filter.getParamsName());
					filter.setSelectedId(selected == null ? 0 : selected);
				}
			}
		}
		return isSuccess;
	}
	
	public int getItemSize(){
		return filterItems.size();
	}
	
	public String getString() {
		StringBuilder sb = new StringBuilder();
		for(FilterItemBean item : filterItems) {
			String s = item.getSelectedName();
			// Example: selected names "A" and "全部", where the second item's alias is "Type", give
			// "A/Type".
			if(s == null || "全部".equals(s)) {
				s = item.getAlias();
			}
			sb.append(s).append("/");
		}
		if(sb.length() > 0) {
			sb.delete(sb.length()-1, sb.length());
		}
		return sb.toString();
	}
}
