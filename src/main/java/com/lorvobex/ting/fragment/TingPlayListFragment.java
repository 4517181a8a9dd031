/*
 * Lists the current album's tracks, marks the selected one, and asks the music service to play a
 * tapped track. Each onResume sets the title from the album name, registers a selection receiver
 * and installs a fresh adapter that copies the album's items; the receiver's callback redraws the
 * list when the selection changes and is unregistered in onPause. As a flip page it answers a left
 * flip with CHECK_RESULT_PLAY and a right flip with CHECK_RESULT_NOTHING.
 */
package com.lorvobex.ting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.migu.R;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ting.receiver.TingRetrieverReceiver;

import java.util.ArrayList;
import java.util.List;

public class TingPlayListFragment extends TingPlayFlipFragment implements AdapterView.OnItemClickListener{
	private static final long serialVersionUID = 2817485526052195950L;
	private ListView lv;
	/**
	 * Built with the fragment but only registered in onResume, by which point onCreateView has set
	 * lv for the callback.
	 */
	private TingRetrieverReceiver cdRetrieverReceiver = new TingRetrieverReceiver(new TingRetrieverReceiver.CallBack(){
		@Override
		public void onSelectedChange() {
			((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
		} });
			
	public TingPlayListFragment(){
		
	}
	
	@Override
	public String getTongjiPageName() {
		return "音频播放-列表";
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.ting_fragment_play_list, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		// If the retriever has no album, the chain throws NullPointerException, which is caught so
		// the rest of the resume still runs.
		try{
			((TingPlayAct)getActivity()).setTitle(TingRetriever.getInstance(getActivity()).getAlbum().getName(), true,false);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		cdRetrieverReceiver.register(getActivity());
		// A new adapter each resume re-copies the album's items, picking up an album change made
		// while paused.
		lv.setAdapter(new PlayListAdapter(getActivity()));
		
		super.onResume();
	}
	

	@Override
	public void onPause() {
		cdRetrieverReceiver.unRegister(getActivity());
		super.onPause();
	}
	
	
	private void initView(View view){
		lv=(ListView)view.findViewById(R.id.ting_fragment_play_list_lv_tings);
		lv.setOnItemClickListener(this);
	}

	@Override
	public int checkLeftFlip() {
		// 1 and 0 are CHECK_RESULT_PLAY and CHECK_RESULT_NOTHING.
		return 1;
	}

	@Override
	public int checkRightFlip() {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent("com.lorvobex.migu.musicservice.action.ACTION_SELECTED");
		// The list position is sent as the track index, since rows map one to one to album items.
		intent.putExtra("index", position);
		Context context = getActivity();
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	/*
	 * 播放列表项适配器
	 */
	private class PlayListAdapter extends BaseAdapter{		
		private List<AudioBean> items = null;
		private Context context = null;
		public PlayListAdapter(Context context){
			this.context= context;
			// Copies the album items once; any exception, such as a missing album, leaves items
			// null so the list shows no rows.
			try{
				if(items==null){
					items = new ArrayList<AudioBean>();
					for(Object res:TingRetriever.getInstance(context).getAlbum().getItems()){
						items.add((AudioBean)res);
					}
				}
			}catch (Exception e) {
				items=null;
			}			
		}
		@Override
		public int getCount() {
			return items == null? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			// getCount equals the list size, so position stays below it and the modulo leaves it
			// unchanged.
			return items== null? null: items.get(position % items.size());
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			AudioBean item =(AudioBean) getItem(position);
			if (item != null) {
				ViewHolder holder=null;
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.ting_item_play_list, null);
					holder= new ViewHolder();
					holder.icon=convertView.findViewById(R.id.ting_item_play_list_img_playing);
					holder.name=(TextView)convertView.findViewById(R.id.ting_item_play_list_tv_name);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				// Recycled rows need both background and icon reset, or a reused row would keep
				// the previous selection's highlight.
				if(position== TingRetriever.getInstance(context).getCurrentIndex()){
					holder.icon.setVisibility(View.VISIBLE);
					convertView.setBackgroundColor(0x5590C381);
				}else{
					convertView.setBackgroundColor(0);
					holder.icon.setVisibility(View.INVISIBLE);
				}
				
				holder.name.setText(item.getName());
				view = convertView;
			}
			return view;
		}	
		class ViewHolder{
			View icon;
			TextView name;
		}
	}
}
