/*
 * Backs a list of TopicItem entries that mixes title rows with ordinary rows. Each row shows the
 * item's text and an image that is visible only when the item is checked. getItemViewType splits
 * the rows into two layouts, so a recycled view of one kind is never handed to the other. getView
 * creates a ViewHolder that stores itself as the view's tag, and renderData then fills it.
 * getAllCheckedItem walks the same shared list to collect the checked entries.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.javabeans.TopicItem;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter{

	Context mContext;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up here and in
	 * getAllCheckedItem.
	 */
	List<TopicItem> list_item;
	public TopicAdapter(Context context,List<TopicItem> list_item){
		this.mContext=context;
		this.list_item=list_item;
	}
	
	@Override
	public int getItemViewType(int position) {
		TopicItem topic=(TopicItem) getItem(position);
		// Title items map to type 1 and all others to type 0. Both values must stay below the 2
		// returned by getViewTypeCount.
		if(topic.isTitle){
			return 1;
		}else{
			return 0;
		}
	}
	
	//两种类型
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getCount() {
		return this.list_item.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list_item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=null;
		if(convertView==null){
			if(getItemViewType(position)==0){
				v=View.inflate(mContext, R.layout.lv_topic_item, null);
				// The constructor sets itself as the view's tag, which is why the instance is not
				// kept here but read back with getTag just below.
				new ViewHolder(v);
			}else if(getItemViewType(position)==1){
				v=View.inflate(mContext, R.layout.lv_topic_title, null);
				new ViewHolder(v);
			}
			
			final ViewHolder vh=(ViewHolder) v.getTag();
			renderData(vh,position);
		}else{
			ViewHolder vh=(ViewHolder) convertView.getTag();
			renderData(vh,position);
			v=convertView;
		}
		return v;
	}

	/**
	 * The checked state decides the image's visibility, and GONE rather than INVISIBLE also frees
	 * the image's space in the row.
	 */
	private void renderData(ViewHolder vh,int position) {
		TopicItem item=this.list_item.get(position);
		vh.tv.setText(item.text);
		if(item.isChecked){
			vh.iv.setVisibility(View.VISIBLE);
		}else{
			vh.iv.setVisibility(View.GONE);
		}
	} 
	
	public List<TopicItem> getAllCheckedItem(){
		List<TopicItem> list=new ArrayList<>();
		for(int i=0;i<this.list_item.size();i++){
			if(list_item.get(i).isChecked){
				list.add(list_item.get(i));
			}
		}
		return list;
	}
	private static class ViewHolder{
		TextView tv;
		ImageView iv;
		public ViewHolder(View v){
			this.tv=(TextView) v.findViewById(R.id.lv_topic_item_tv);
			this.iv=(ImageView) v.findViewById(R.id.lv_topic_item_iv);
			v.setTag(this);
		}
	}
}
