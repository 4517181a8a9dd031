/*
 * Supplies banner image pages for a ViewPager from a list of XbResource items and also listens for
 * page changes. In infinite-loop mode it reports Integer.MAX_VALUE pages and maps each page number
 * back to an item with a modulo on the cached size. The constructor and setData both call
 * onDataChange, which rebuilds one indicator dot per item, sets the title to the first item's
 * name, and shows or hides the surrounding layout. onPageSelected then moves the selected dot and
 * the title text to match the current page. Tapping a page logs an analytics event when the host
 * is HomeActivity, and then opens the tapped resource.
 */
package cn.trinea.android.view.autoscrolladapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.fragment.HomeGroupFragment;
import com.lorvobex.park.fragment.MiguTodayFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类名称：AutoViewPagerAdapter<br>
 * 类描述: {@link RecyclingPagerAdapter}实现循环滚动<br>
 */
public class AutoViewPagerAdapter extends RecyclingPagerAdapter implements ViewPager.OnPageChangeListener {

    private Context           context;
    /**
     * UI scale factor from Manager.getUiScale; it sizes the gaps between indicator dots.
     */
    float                     scale;
    private List<XbResource> itemList;

    private boolean           isInfiniteLoop;
    private RelativeLayout    expandLayout;
    private LinearLayout      pointLayout;
    private TextView          titleView;
    /**
     * Copy of itemList.size(), refreshed only in onDataChange. getPosition divides by it, so it
     * must be updated whenever the list changes.
     */
    private int 			  size; 
    private Activity          mActivity;
    
    public AutoViewPagerAdapter(Activity act, List<XBResourceInfo> uiList,
			RelativeLayout expandLayout, LinearLayout pointLayout,
			TextView titleView) {
    	// Page views are created with the application context. The activity is kept for analytics
    	// and for the HomeActivity check.
    	this.context = act.getApplicationContext();
		this.mActivity = act;
		scale = Manager.getUiScale(act);
		this.itemList = new ArrayList<XbResource>();
		if (uiList != null) {
			// Items are copied into a new list, so later changes to the caller's list do not reach
			// the adapter.
			this.itemList.addAll(uiList);
		}
		this.expandLayout = expandLayout;
		this.pointLayout = pointLayout;
		this.titleView = titleView;

		this.isInfiniteLoop = false;
		onDataChange();
	}

    @Override
    public int getCount() {
        // Infinite loop
    	return isInfiniteLoop ? Integer.MAX_VALUE : itemList.size();
    }

    /**
     * get really position
     * 
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // With size 3, page 7 maps to item 1. A size of 0 returns 0 so the modulo never divides by
        // zero.
        return isInfiniteLoop ? size == 0 ? 0 : position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        //view不为空，说明之前这个view已经被包含在listview里了，可以继续用这个view，省去重新inflate的过程，但要给view重新绑定它应该持有的信息（reptition holder）;

        XbResource info = null;
        // Guards the lookup: with an empty list, or a position past the end, info stays null and
        // the page loads an empty URL.
        if(getPosition(position) < itemList.size()){
        	info = itemList.get(getPosition(position));
        }

        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setBackgroundColor(Color.LTGRAY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener is attached once per created view and reads the holder from the view's
            // tag at click time, so a recycled view reports the item it currently shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if(tag instanceof ViewHolder){
                        final XbResource item = ((ViewHolder)tag).info;
                        // This is the raw adapter position, which can be very large in loop mode.
                        // It is sent as the event value.
                        final int pos = ((ViewHolder)tag).position;
                        if (item != null) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("orid", item.getOrid());
							// The event name depends on which fragment HomeActivity shows. Other
							// hosts skip logging, but the resource is still opened.
							if (mActivity instanceof HomeActivity) {
								HomeActivity mActivity = ((HomeActivity) AutoViewPagerAdapter.this.mActivity);

								if (mActivity.getFragment() instanceof HomeGroupFragment) {
									// 自定义UM点击事件
									MobclickAgent.onEventValue(AutoViewPagerAdapter.this.mActivity,
											"clickCircleBanner", map, pos);
								} else if (mActivity.getFragment() instanceof MiguTodayFragment) {
									MobclickAgent.onEventValue(AutoViewPagerAdapter.this.mActivity, "clickBanner",
											map, pos);
								}
							}
							
							XbResourceType.startResourceActivity(XbApplication.getMainActivity(), item);
                        }
                    }
                }
            });
            view.setTag(holder);
        }// 不为空说明之前此view已经inflate了，只需给view重新绑定信息
        else {
            holder = (ViewHolder) view.getTag();
        }
        //添加抬头图片
        holder.info = info;
        // The holder is rebound on every call because a recycled view may previously have shown a
        // different item.
        holder.position = position;

        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        // XBResourceInfo items use their image URL and all other items use the thumbnail URL. A
        // null info fails instanceof and takes the else branch, which loads an empty URL.
        if (info instanceof XBResourceInfo) {
			
			ImageHelper.setImageWithCache(info == null ? "" : ((XBResourceInfo) info).getImgUrl(false),
					holder.imageView,
					-1, true, false, 0);
		} else {
			ImageHelper.setImageWithCache(info == null ? "" : info.getThumbUrl(false), holder.imageView,
					-1, true, false, 0);
		}        

        return view;
    }

    private static class ViewHolder {
       ImageView imageView;
       XbResource info;
       int position;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop
     *            the isInfiniteLoop to set
     */
    public AutoViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    /**
     * Replaces the list contents, rebuilds the dots and title through onDataChange, and then tells
     * the pager to reload its pages.
     */
    public void setData(ArrayList<XbResource> uiList){
        this.itemList.clear();
        if (uiList != null) {
            this.itemList.addAll(uiList);
        }
        onDataChange();
        notifyDataSetChanged();
    }

    /**
     * 数据有改变时，处理指示点和推荐标题
     */
    private void onDataChange(){
    	size = itemList.size();  
        
        if(pointLayout!=null){
            pointLayout.removeAllViews();
            // Dots appear only with two or more items. Each dot is right-margined by half of 15
            // scaled pixels; at scale 2 that is 15 px. The first dot starts out selected.
            if (size>1) {
                pointLayout.setVisibility(View.VISIBLE);  
                
                int padding = (int)(15 * scale);
                for (int i = 0; i < size; i++) {  
                	LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    mLayoutParams.setMargins(0, 0, padding/2, 0);
                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.migu_main_point_selector);
                    imageView.setSelected(i==0);
                    pointLayout.addView(imageView,mLayoutParams);
                } 
            }else{
            	pointLayout.setVisibility(View.INVISIBLE);
            } 
        }    

        // The title follows the first item's name and is hidden when that name is null or empty.
        // With an empty list the title visibility is left as it was.
        if(size>0 && titleView!=null){
        	if(itemList.get(0).getName()!=null && !"".equals(itemList.get(0).getName())){
        		titleView.setVisibility(View.VISIBLE);
        		titleView.setText(itemList.get(0).getName());
    		}else{
    			titleView.setVisibility(View.INVISIBLE);
    		}
        }
        
        if(expandLayout!=null){
        	// The expand layout stays visible when either the title or the dots are visible, and
        	// becomes GONE when neither is.
        	if((titleView!=null && titleView.getVisibility()==View.VISIBLE) || (pointLayout!=null && pointLayout.getVisibility()==View.VISIBLE)){
				expandLayout.setVisibility(View.VISIBLE);
				if(titleView!=null && titleView.getVisibility()==View.VISIBLE && pointLayout!=null && pointLayout.getVisibility()!=View.VISIBLE){
				}
			}else{
				expandLayout.setVisibility(View.GONE);
			}
        }
    }

    @Override 
    public void onPageScrollStateChanged(int state) { 
 
    } 
 
    @Override 
    public void onPageScrolled(int arg0, float arg1, int arg2) { 

    } 

	@Override
	public void onPageSelected(final int position) {
		int index = position;
		if (itemList.size() > 0) {
			// Folds the pager position onto an item index, as getPosition does; with 3 items, page
			// 5 selects index 2.
			index = position % itemList.size();
		}
		
		// The child count check skips dot updates when no dots were built, for example with a
		// single item.
		if(pointLayout!=null && (pointLayout.getChildCount() > index)){
			for(int i=0; i<pointLayout.getChildCount(); i++){
				if(i == index){
					pointLayout.getChildAt(i).setSelected(true);
				}else{
					pointLayout.getChildAt(i).setSelected(false);
				}
			}
		}

		// The title is updated only while it is visible, so if the first item had no name the
		// title stays hidden on every page.
		if(titleView!=null && titleView.getVisibility()==View.VISIBLE && (index < itemList.size()))
			titleView.setText(itemList.get(index).getName());

	}

    public boolean isMultiData(){
        // True for two or more items, the same threshold onDataChange uses to show the dots.
        return itemList.size()>1;
    }

    
}
