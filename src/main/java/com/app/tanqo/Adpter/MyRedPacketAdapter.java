/*
 * Backs a list view with red packet rows held in one list that getCount and getView read and
 * addList extends. The isSend flag, fixed at construction, picks the icon drawn beside every row's
 * name. Each row caches its seven text views in a ViewHolder tag, shows name, goal, amount and a
 * weekday, time and date derived from a time in seconds, and labels the row by its type.
 */
package com.app.tanqo.Adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.tanqo.R;
import com.app.tanqo.entity.MyPacketEntity;
import com.app.tanqo.tools.AnimUtils;

import java.util.List;

public class MyRedPacketAdapter extends BaseAdapter{
	static final class ViewHolder {
		TextView week;
		TextView menyValue;
		TextView Time;
		TextView name;
		TextView goal;
		TextView date;
		TextView type;
	}
	
	private List<MyPacketEntity> list=null;
	private Context mContext;
	/**
	 * Decides one icon for the whole list; changing it needs a new adapter, since nothing else
	 * writes it.
	 */
	boolean isSend;
	public MyRedPacketAdapter(Context context,List<MyPacketEntity> mlist,boolean isSend) {
		super();
		this.mContext=context;
		this.list=mlist;
		this.isSend=isSend;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public void addList(List<MyPacketEntity> addlist)
	{
		// Appends to the existing list rather than replacing it, so calling this twice with the
		// same page shows those rows twice.
		this.list.addAll(addlist);
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adp_my_packet_item, null);
            viewHolder.week = (TextView) view.findViewById(R.id.week);
            viewHolder.menyValue = (TextView) view.findViewById(R.id.menyValue);
            viewHolder.Time = (TextView) view.findViewById(R.id.Time);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.goal = (TextView) view.findViewById(R.id.goal);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.type = (TextView) view.findViewById(R.id.type);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        MyPacketEntity enry=list.get(pos);
        int imageID;
        if(isSend)
        {
        	imageID=R.drawable.ico_faqiren;
        }
        else
        {
        	imageID=R.drawable.ico_fqr;
        }
        // Places the chosen icon to the left of the name text with no top, right or bottom
        // drawable.
        viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(imageID, 0, 0, 0);
        viewHolder.name.setText(enry.getName());
        viewHolder.goal.setText(enry.getGoal());
        viewHolder.menyValue.setText("￥"+enry.getMoney());
        // Seconds times 1000 gives the milliseconds the formatters take, e.g. "1500000000" becomes
        // 1500000000000.
        viewHolder.week.setText(AnimUtils.getWeekendByTimestamp(Long.parseLong(enry.getTime())*1000));
        viewHolder.Time.setText(AnimUtils.msToDate(Long.parseLong(enry.getTime())*1000,"HH:mm")+"");
        viewHolder.date.setText(AnimUtils.msToDate(Long.parseLong(enry.getTime())*1000,"yyyy-MM-dd")+"");
		// Only the exact string "party" gets the blind-date label; any other type, including
		// different letter case, gets the other string, and a null type throws.
		if(enry.getType().equals("party"))
			viewHolder.type.setText(mContext.getString(R.string.myblindpackage));
		else
			viewHolder.type.setText(mContext.getString(R.string.myredpakacge));
		return view;
	}

}
