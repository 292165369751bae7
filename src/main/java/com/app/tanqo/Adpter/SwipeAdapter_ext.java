/*
 * Backs a message list whose rows use one of three layouts chosen by each MesList's type. getView
 * records the type in the row's ViewHolder so a recycled row is reused only for a message of the
 * same type; otherwise a fresh layout is inflated. Shared fields are filled only when the layout
 * has them, then a per-type block sets icon, subject, amount, name and, for types 1 and 2, whether
 * the current user sent or received the item. The logged-in user's id comes from the application
 * object.
 */
package com.app.tanqo.Adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.tanqo.R;
import com.app.tanqo.entity.MesList;
import com.app.tanqo.tools.AnimUtils;

import java.util.List;

public class SwipeAdapter_ext extends BaseAdapter  {
	private Context mContext = null;
	private List<MesList> data;

	private int mRightWidth = 0;
	private onRightItemClickListener mListener = null;

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public interface onRightItemClickListener {

		void onRightItemClick(View v, int position);
	}

	public SwipeAdapter_ext(Context ctx,
			List<MesList> data) {
		mContext = ctx;
		this.data = data;
	}

	private int selectIndex;

	/**
	 * Stores the index and asks the list to redraw.
	 */
	public void setSelection(int selection) {
		selectIndex = selection;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MesList msg=data.get(position);
		ViewHolder holder;
		// reuse the cached row only if it was inflated for the same message type
		if (convertView != null && ((ViewHolder) convertView.getTag()).type == msg.getType()) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Types 5 and 6 use the tip layout with just a subject; 0 and 4 use the plain item
			// layout; any other type uses the gift-or-party layout, which adds the name and the
			// sent/received text.
			if(msg.getType()==5||msg.getType()==6){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_frist_tip, parent, false);
				holder.mSubject =  (TextView) convertView.findViewById(R.id.tv_subject);
			}else if(msg.getType()==0||msg.getType()==4){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item, parent, false);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_gift_or_party, parent, false);
				holder.send_or_rec =  (TextView) convertView.findViewById(R.id.send_or_rec);
				holder.mName =  (TextView) convertView.findViewById(R.id.tv_name);
				holder.mSubject =  (TextView) convertView.findViewById(R.id.tv_subject);
			}
			
			// These ids are looked up in whichever layout was inflated; findViewById returns null
			// for ids a layout lacks, which is why the shared fields below are null-checked.
			holder.new_bg =  (ImageView) convertView.findViewById(R.id.iv_new);
			holder.item_left =  (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.week = (TextView) convertView.findViewById(R.id.week);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			
			// Recorded so the reuse check at the top can compare a recycled row's layout against
			// the next message's type.
			holder.type=msg.getType();
			convertView.setTag(holder);
		}
		
		
		if(holder.tv_title!=null)
			holder.tv_title.setText(msg.getNameOrType());
		
		// This first value is overwritten a few lines down by the HH:mm form whenever tv_time
		// exists.
		if(holder.tv_time!=null)
			holder.tv_time.setText(msg.getTime());
		Log.i("qianmo2", "msg.getTime()=="+msg.getTime());
		// getStringToDate turns the message's time string into the timestamp that the weekday and
		// date formatters take.
		if(holder.week!=null)
			holder.week.setText(AnimUtils
        		.getWeekendByTimestamp(
        				AnimUtils.getStringToDate(msg.getTime())
        				));
		
		if(holder.tv_time!=null)
			holder.tv_time.setText(AnimUtils.msToDate(AnimUtils
            		.getStringToDate(msg.getTime()), "HH:mm"));
		if(holder.date!=null)
			holder.date.setText(AnimUtils.msToDate(AnimUtils
                .getStringToDate(msg.getTime()), "yyyy-MM-dd"));
		

		// Types 5 and 6 show a fixed subject and icon; their tip layout has no name or
		// sent/received views, so only mSubject and iv_icon are touched.
		if(msg.getType()==5)
		{
			
			holder.mSubject.setText("红包");
			holder.iv_icon.setBackgroundResource(R.drawable.hongbao_72);
			
		}
		else if(msg.getType()==6)
		{
			holder.mSubject.setText("相亲会");
			holder.iv_icon.setBackgroundResource(R.drawable.xiangqing_72);
		}
		else if(msg.getType() == 3)
		{
			holder.iv_icon.setBackgroundResource(R.drawable.xiangqing_72);
			holder.tv_msg.setText("¥"+msg.getMsgOrMoney());
			holder.mName.setText(msg.getName());
			holder.mSubject.setText(msg.getSubject());
			holder.send_or_rec.setText("");
		}
		else if(msg.getType() == 2||msg.getType()==1)
		{
			holder.iv_icon.setBackgroundResource(R.drawable.hongbao_72);
			holder.tv_msg.setText("¥"+msg.getMsgOrMoney());
			holder.mName.setText(msg.getName());
			holder.mSubject.setText(msg.getSubject());
			TanQoApplication app= ((TanQoApplication) mContext.getApplicationContext());
			String myUid =app.getmUserEntry().getUid();
			String sendorrec;
			if (msg.getUserid().equals(myUid)) {
				sendorrec="送出";
			}else{
				sendorrec="收到";
			}
			
			holder.send_or_rec.setText(sendorrec);
			// Visibility is set in both branches because recycled rows keep whatever the previous
			// message left.
			if(msg.isGiftUnread()){
				holder.new_bg.setVisibility(View.VISIBLE);
			}else{
				holder.new_bg.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	// 点击
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * One per inflated row; fields the row's layout lacks stay null, and type names the layout the
	 * row was built for.
	 */
	static class ViewHolder {
		TextView tv_title, tv_msg, tv_time, item_right_txt;
		RelativeLayout item_left, item_right;
		ImageView iv_icon,new_bg;
		int type;
		TextView week,date,mName,send_or_rec;
		TextView mSubject;
	}

	

}
