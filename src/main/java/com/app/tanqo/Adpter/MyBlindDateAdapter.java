/*
 * Backs a list view with MyBlindDateEntity rows held in one list that getCount and getView both
 * read and addList refills. Each row inflates its layout once, caches its six text views in a
 * ViewHolder stored as the view's tag, and then fills in the name, the address, the amount with a
 * currency sign, and a weekday, clock time and date. All three time fields come from the entity's
 * single time value, which is in seconds.
 */
package com.app.tanqo.Adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.tanqo.R;
import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.tools.AnimUtils;

import java.util.List;

public class MyBlindDateAdapter extends BaseAdapter{
	static final class ViewHolder {
		TextView week;
		TextView menyValue;
		TextView Time;
		TextView name;
		TextView goal;
		TextView date;
	}
	
	private List<MyBlindDateEntity> list=null;
	private Context mContext;
	public MyBlindDateAdapter(Context context,List<MyBlindDateEntity> mlist) {
		super();
		this.mContext=context;
		this.list=mlist;
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addList(List<MyBlindDateEntity> addlist)
	{
		// The list passed to the constructor is cleared and refilled in place, so the caller's
		// list changes too; if addlist is that same list, clear empties it before addAll runs.
		list.clear();
		list.addAll(addlist);
		notifyDataSetChanged();
	}
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
        // Recycled rows already carry their ViewHolder in the tag, so the findViewById lookups
        // happen only when a row is first inflated.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adp_my_blinddate_item, null);
            viewHolder.week = (TextView) view.findViewById(R.id.week);
            viewHolder.menyValue = (TextView) view.findViewById(R.id.menyValue);
            viewHolder.Time = (TextView) view.findViewById(R.id.Time);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.goal = (TextView) view.findViewById(R.id.goal);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        MyBlindDateEntity enry=list.get(pos);
        viewHolder.name.setText(enry.getName());
        viewHolder.goal.setText(enry.getAddress());
        viewHolder.menyValue.setText("￥"+enry.getMoney());
        // The time is a string of seconds; times 1000 gives milliseconds, e.g. "1500000000"
        // becomes 1500000000000. A non-numeric time makes Long.parseLong throw.
        viewHolder.week.setText(AnimUtils.getWeekendByTimestamp(Long.parseLong(enry.getTime())*1000));
        viewHolder.Time.setText(AnimUtils.msToDate(Long.parseLong(enry.getTime())*1000,"HH:mm")+"");
        viewHolder.date.setText(AnimUtils.msToDate(Long.parseLong(enry.getTime())*1000,"yyyy-MM-dd")+"");
		
		
		return view;
	}

}
