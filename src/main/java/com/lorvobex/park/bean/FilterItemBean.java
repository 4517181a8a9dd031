/*
 * One filter item whose id-to-name options depend on other items' selections. parserData fills
 * datas, mapping each condition (parameter name to a comma list of ids) to an option set, and
 * picks the starting curData, selectedId and dependency map. onFilterChange records a new value
 * for a parameter the item depends on. It then lets regetCurData pick the matching option set, and
 * moves selectedId to the first option when the old id is gone.
 */
package com.lorvobex.park.bean;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class FilterItemBean {
	private String paramsName;
	private String alias;
	//数据是筛选条件过滤后的
	private LinkedHashMap<Integer, String> curData;
	//保存所有的数据
	private LinkedHashMap<HashMap<String, String>, LinkedHashMap<Integer, String>> datas = 
			new LinkedHashMap<HashMap<String,String>, LinkedHashMap<Integer,String>>();
	/**
	 * Parameter names this item depends on, each with the id currently chosen for it.
	 */
	private LinkedHashMap<String, Integer> filter;
	private int selectedId = Integer.MIN_VALUE;

	public FilterItemBean() {
	}

	public boolean parserData(String info) {
		boolean success = true;
		try {
			// 0/全部:[1=1][2=110,***_isnew]全部,110,AI,110,科学,110,军事,110,政治,110,法律,110,国学,111,吧!30灵异,
			String[] itemInfo = info.split(":", 2);
			String nameInfo = itemInfo[0];
			String[] paranms_alias = nameInfo.split("/", 2);
			this.setParamsName(paranms_alias[0]);
			this.setAlias(paranms_alias[1]);
			String dataInfo = itemInfo[1];

			//filter=[1=110][3=120]
			HashMap<String, String> filter = new HashMap<String, String>();// 分类条件
			boolean isFilter = false;
			int len = dataInfo.length();
			StringBuilder sbData = new StringBuilder(); //临时存储数据部分
			StringBuilder sbFilter = new StringBuilder();	//临时存储分类条件	
			
			// Characters collect in sbFilter. A '[' moves them to sbData and starts a condition. A
			// ']' first stores pending data under the previous condition, then records the new
			// pair. The last character flushes everything. Example: "[c=1]0,A[c=2]0,B" stores
			// {c=1}→{0=A} and {c=2}→{0=B}.
			for (int i=0; i< len; i++) {
				if (dataInfo.charAt(i) == '[') {
					if (isFilter) {
						sbData.append(sbFilter);
						sbFilter.delete(0, sbFilter.length());
					} else {
						sbData.append(sbFilter);
						sbFilter.delete(0, sbFilter.length());
						isFilter = true;
					}
					sbFilter.append(dataInfo.charAt(i));
				} else if (dataInfo.charAt(i) == ']' && isFilter) {
					if(sbData.length() > 0) {
						this.addData(filter, sbData.toString());
						filter = null;
						sbData.delete(0, sbData.length());
					}
					
					sbFilter.append(dataInfo.charAt(i));
					String fstr = sbFilter.toString();
					sbFilter.delete(0, sbFilter.length());
					fstr = fstr.replace("[", "").replace("]", "");
					String[] fs = fstr.split("=", 2);
					if(filter == null) {
						filter = new HashMap<String, String>();
					}
					filter.put(fs[0], fs[1]);
					isFilter = false;
				} else if (i == len-1) {
					sbData.append(sbFilter).append(dataInfo.charAt(i));
					sbFilter.delete(0, sbFilter.length());
					this.addData(filter, sbData.toString());
					filter = null;
					sbData.delete(0, sbData.length());
				} else {
					sbFilter.append(dataInfo.charAt(i));
				}
			}
			
			//判断是否需要添加默认的"全部"选项
			boolean addAll = true;
			// The combined entry is skipped when any set has no condition, or when some condition
			// lists id 0 for every parameter it names.
			for(HashMap<String, String> f : this.datas.keySet()) {
				if(f.size() != 0) {
					boolean infoIsZero = true;
					for(String paramsName : f.keySet()) {
						infoIsZero = containsValue(0, f.get(paramsName));
						if(!infoIsZero) {
							break;
						}
					}
					if(infoIsZero) {
						addAll = false;
					}
				}else {
					addAll = false;
				}
				if(!addAll) {
					break;
				}
			}
			
			if(addAll) {
				// This is the union of all option sets, stored under an empty condition that
				// regetCurData falls back to. A repeated id keeps its first position but takes the
				// last name.
				LinkedHashMap<Integer, String> addData = new LinkedHashMap<Integer, String>();
				for(HashMap<Integer, String> d : datas.values()) {
					for(Integer id : d.keySet()) {
						addData.put(id, d.get(id));
					}
				}

				HashMap<String, String> addParam = new HashMap<String, String>();
				datas.put(addParam, addData);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	private void addData(HashMap<String, String> filter, String dataInfo) {
		if (dataInfo == null) {
			return;
		}
		// A list with no comma or an odd part count is ignored. A non-numeric id throws into
		// parserData's catch.
		if(dataInfo.indexOf(",") < 0) {
			return;
		}
		
		
		if(filter == null) {
			filter = new HashMap<String, String>();
		}
		LinkedHashMap<Integer, String> data = new LinkedHashMap<Integer, String>();
		String[] idnames = dataInfo.split(",");
		int lenData = idnames.length;
		if (lenData % 2 == 0) {
			for (int i = 0; i < lenData; i += 2) {
				data.put(Integer.valueOf(idnames[i]), idnames[i + 1]);
			}
			// The first stored set becomes curData, as does the first conditioned set while the
			// dependency map is still empty. Each condition contributes its first listed id, so
			// {c="110,111"} gives c=110.
			if(datas.size() == 0) {
				curData = data;
				this.setSelectedId(curData.keySet().iterator().next());
				if(this.filter == null) {
					this.filter = new LinkedHashMap<String, Integer>();
				}else {
					this.filter.clear();
				}
				for(String paramsName : filter.keySet()) {
					this.filter.put(paramsName, Integer.valueOf(filter.get(paramsName).split(",")[0]));
				}
			}else if((this.filter == null || this.filter.size() == 0) && filter.size() > 0){
				curData = data;
				this.setSelectedId(curData.keySet().iterator().next());
				if(this.filter == null) {
					this.filter = new LinkedHashMap<String, Integer>();
				}else {
					this.filter.clear();
				}
				for(String paramsName : filter.keySet()) {
					this.filter.put(paramsName, Integer.valueOf(filter.get(paramsName).split(",")[0]));
				}
			}
			
			datas.put(filter, data);
		}
	}
	//判断给定的id,是否在filter选项中
	private boolean containsValue(int value, String filterValue) {
		if(filterValue == null || "".equals(filterValue)) {
			return false;
		}else {
			// The match is on whole tokens: containsValue(0, "10,0") is true, while
			// containsValue(0, "10") is false.
			String[] vs = filterValue.split(",");
			for(String v: vs) {
				if(v.equals(String.valueOf(value))) {
					return true;
				}
			}
			return false;
		}
	}

	//过滤器指定key更改时
	public String onFilterChange(String paramsChanged, int selectedId){
		StringBuilder sb = new StringBuilder();
		int newSelectedId = Integer.MIN_VALUE;
		boolean needRequest = false;
		// Acts only when this item depends on the changed parameter and the value really differs.
		if (filter != null && filter.containsKey(paramsChanged) && filter.get(paramsChanged) != selectedId) {
			filter.remove(paramsChanged);
			filter.put(paramsChanged, selectedId);

			needRequest = regetCurData();
			if(needRequest) {
				if(curData != null && curData.size() > 0 && !curData.containsKey(this.selectedId)) {
					this.setSelectedId(curData.keySet().iterator().next());
					newSelectedId = this.selectedId;
				}
			}
		}
		
		// The answer is "needRequest,newSelectedId". For example, "1,5" means the options changed
		// and the selection moved to 5, and "0,-2147483648" means nothing changed.
		sb.append(needRequest ? 1:0).append(",").append(newSelectedId);
		return sb.toString();
	}
	
	//根据过滤条件从datas中重新获取当前的数据
	private boolean regetCurData() {
		boolean isChanged = false; //数据是否变化了.
		if(filter == null || filter.size() == 0) {
			return false;
		}
		LinkedHashMap<Integer, String> tempData = null;
		for(HashMap<String, String> f : this.datas.keySet()) {
			int fsize = filter.size();
			// An empty condition is kept as a fallback while the scan continues, so a later exact
			// match still wins.
			if(f.size() == 0) {
				tempData = datas.get(f);
			}
			
			// A match needs the same parameter count, with each current id found in that
			// parameter's list.
			if(f.size() == fsize) {
				boolean isAllFit = true;
				for(String paramsName : filter.keySet()) {
					if(!f.containsKey(paramsName) ||
							!(containsValue(filter.get(paramsName), f.get(paramsName)))) {
						isAllFit = false;
						break;
					}
				}
				if(isAllFit) {
					tempData = datas.get(f);
					break;
				}
			}	
		}
		
		// True only when a found set differs from the current one.
		if(tempData != null && curData == null) {
			isChanged = true;
			curData = tempData;
		}else if(tempData != null && !tempData.equals(curData)){
			isChanged = true;
			curData = tempData;
		}	
		
		return isChanged;
	}

	public String getParamsName() {
		return paramsName;
	}

	public void setParamsName(String paramsName) {
		this.paramsName = paramsName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public HashMap<Integer, String> getCurData() {
		return curData;
	}

	public void setCurData(LinkedHashMap<Integer, String> curData) {
		this.curData = curData;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public String getSelectedName() {
		// Returns null when no options are loaded or selectedId is not among them.
		return curData != null ? curData.get(selectedId) : null;
	}
	

	public int getDefaultId() {
		return 0;
	}
}
