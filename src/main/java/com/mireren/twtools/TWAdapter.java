/*
 * Binds a list of SaoInfor records to list-view rows, one row per record, showing a one-based row
 * number, the MAC and IP fields and an activation label, and greys out the row whose index equals
 * the public number field. Add swaps in the caller's list object itself, and getView reads it
 * again on every call.
 */
package com.mireren.twtools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireren.tools.SaoInfor;

import java.util.ArrayList;

public class TWAdapter extends BaseAdapter 
{
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row being bound at
	 * that moment.
	 */
	private ViewHolder holder= null;
	private View view=null;
	private ArrayList<SaoInfor>list=new ArrayList<SaoInfor>();
	private Context context;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is grey until a caller sets
	 * another value.
	 */
	public int number;
	public TWAdapter(Context context)
	{
		this.context=context;
	}
	public void Add(ArrayList<SaoInfor> list)
	{
		this.list=list;
	}
	public ArrayList<SaoInfor> getList() 
	{
		return list;
	}
	@Override
	public int getCount() 
	{
		
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		// Only new rows inflate the layout and look up the four TextViews; recycled rows reuse the
		// ViewHolder stored in their tag.
		if(view==null)
		{
			holder=new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.ports_listview_item, null);
			holder.t_number=(TextView)view.findViewById(R.id.bian);
			holder.t_mac=(TextView)view.findViewById(R.id.leixing);
			holder.t_address=(TextView)view.findViewById(R.id.dizhi);
			holder.t_type=(TextView)view.findViewById(R.id.nettype);
			view.setTag(holder);			
		}
		else
		{
			holder=(ViewHolder) view.getTag();
		}
		// Position 0 shows "1".
		holder.t_number.setText(String.valueOf(position+1));
		holder.t_mac.setText(list.get(position).mDcMac);
		holder.t_address.setText(list.get(position).mDcIp);
		// mDcActivated 0 shows activated, 1 shows inactive, and any other value shows dh_right.
		if(list.get(position).mDcActivated==0)
		{
			holder.t_type.setText(R.string.activated);
		}
		else if(list.get(position).mDcActivated==1)
		{
			holder.t_type.setText(R.string.inactive);
		}
		else
		{
			holder.t_type.setText(R.string.dh_right);
		}
		// The else branch is needed because a recycled row may still carry the grey background of
		// the row it showed before.
		if(number==position)
		{
			view.setBackgroundColor(Color.GRAY);
		}
		else
		{
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}
	class ViewHolder
	{
		TextView t_number,t_mac,t_address,t_type;
	}

}
