/*
 * Binds a list of MesList messages to rows for MessageListActivity, picking one of three row
 * layouts from the message type. Types 5 and 6 use the tip layout, 0 and 4 use list_item, and
 * every other type uses the gift-or-party layout. Each row's view lookups are cached in a
 * ViewHolder stored as the view's tag, together with the type it was built for. A recycled row is
 * reused only when that type matches. Binding then fills the time fields, the icon and the
 * per-type text. The activity serves as the inflation context, the local-file lookup and the
 * picture downloader.
 */
package com.app.tanqo.swipelist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.tanqo.MessageListActivity;
import com.app.tanqo.R;
import com.app.tanqo.entity.MesList;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {

	/**
	 * Besides inflating layouts, this activity is called for fileExist, DownLoadPic and
	 * getApplication, so it must be the live MessageListActivity.
	 */
	private MessageListActivity mContext = null;
	/**
	 * The caller's list is stored as is, not copied, so getCount and getView always read its
	 * current contents.
	 */
	private List<MesList> data;
	private int selectIndex;
	private int mRightWidth = 0;
	private onRightItemClickListener mListener = null;

	public SwipeAdapter(MessageListActivity ctx, List<MesList> contents) {
		mContext = ctx;
		data = contents;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; row data is reached only through the list itself.
		return null;
	}

	public void setSelection(int selectPosition) {
		selectIndex = selectPosition;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MesList msg = data.get(position);
		ViewHolder holder;
		if (convertView != null) {
			// Every convertView is assumed to carry a ViewHolder tag from this adapter. Layouts
			// differ by type, so a recycled row is reused only when its recorded type equals this
			// message's type; otherwise a new view is inflated.
			ViewHolder tag = (ViewHolder) convertView.getTag();
			if (tag.type == msg.getType()) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				// Types 5 and 6 get the tip layout with only a subject. Types 0 and 4 get
				// list_item. Any other type gets the gift layout with send_or_rec, name and
				// subject.
				if ((msg.getType() == 5) || (msg.getType() == 6)) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_item_frist_tip, parent, false);
					holder.mSubject = (TextView) convertView
							.findViewById(R.id.tv_subject);
				} else {
					if ((msg.getType() == 0) || (msg.getType() == 4)) {
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.list_item, parent, false);
					} else {
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.list_item_gift_or_party, parent, false);
						holder.send_or_rec = (TextView) convertView.findViewById(R.id.send_or_rec);
						holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
						holder.mSubject = (TextView) convertView
								.findViewById(R.id.tv_subject);
					}
				}
				// findViewById returns null for ids missing from the chosen layout, which is why
				// title, time, week and date are null-checked before binding.
				holder.new_bg = (ImageView) convertView
						.findViewById(R.id.iv_new);
				holder.item_left = (RelativeLayout) convertView
						.findViewById(R.id.item_left);

				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_msg = (TextView) convertView
						.findViewById(R.id.tv_msg);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				
				holder.week = (TextView) convertView
						.findViewById(R.id.week);
				holder.date = (TextView) convertView
						.findViewById(R.id.date);
				// Recording the type lets the next recycle of this view compare it against the
				// incoming message.
				holder.type = msg.getType();
				convertView.setTag(holder);
			}
		} else {
			// This repeats the layout choice and lookups of the mismatched-recycle branch, so a
			// change to one must be made in both.
			holder = new ViewHolder();

			if ((msg.getType() == 5) || (msg.getType() == 6)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_frist_tip, parent, false);
				holder.mSubject = (TextView) convertView
						.findViewById(R.id.tv_subject);
			} else {
				if ((msg.getType() == 0) || (msg.getType() == 4)) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_item, parent, false);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_item_gift_or_party, parent, false);
					holder.send_or_rec = (TextView) convertView.findViewById(R.id.send_or_rec);
					holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.mSubject = (TextView) convertView
							.findViewById(R.id.tv_subject);
				}
			}

			holder.new_bg = (ImageView) convertView.findViewById(R.id.iv_new);
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.week = (TextView) convertView
					.findViewById(R.id.week);
			holder.date = (TextView) convertView
					.findViewById(R.id.date);
			holder.type = msg.getType();
			convertView.setTag(holder);
		}
		
		if (holder.tv_title != null) {
			holder.tv_title.setText(msg.getNameOrType());
		}
		
		if (holder.tv_time != null) {
			// The raw time string set here is overwritten with an HH:mm form below whenever the
			// time is non-empty.
			holder.tv_time.setText(msg.getTime());
		}
		Log.i("qianmo2","msg.getTime()=="+msg.getTime());
		// getTime must not return null here, because equals is called on it.
		boolean timed = !msg.getTime().equals(""); // a row with no time shows none
		if (holder.week != null && timed) {
			// The same time string is turned into a timestamp and shown three ways: the weekday in
			// week, HH:mm in tv_time and yyyy-MM-dd in date.
			holder.week.setText(AnimUtils.getWeekendByTimestamp(AnimUtils.getStringToDate(msg.getTime())));
		}
		if (holder.tv_time != null && timed) {
			holder.tv_time.setText(AnimUtils.msToDate(AnimUtils.getStringToDate(msg.getTime()), "HH:mm"));
		}
		if (holder.date != null && timed) {
			holder.date.setText(AnimUtils.msToDate(AnimUtils.getStringToDate(msg.getTime()), "yyyy-MM-dd"));
		}
		

		if ((msg.getType() == 0) || (msg.getType() == 4)) {

			// A null local path means the icon is not cached yet, so the placeholder resource is
			// shown and the activity is asked to download into this ImageView. If reading the file
			// throws, data stays null and the icon keeps whatever the recycled view last showed.
			String localPath = mContext.fileExist(msg.getIcon_url());
			if (localPath == null) {
				holder.iv_icon.setImageResource(msg.getIcon_id());
				mContext.DownLoadPic(msg.getIcon_url(), holder.iv_icon);
			} else {
				byte[]data= null;
				try {
					data = Constant.getByteFromFile(localPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					holder.iv_icon.setImageBitmap(AnimUtils
							.toRoundBitmap(bitmap));
				}
			}

			holder.tv_msg.setText(msg.getMsgOrMoney());
			// The new badge is shown for type 4 and hidden for type 0.
			if (msg.getType() == 4) {
				holder.new_bg.setVisibility(View.VISIBLE);
			} else if (msg.getType() == 0) {
				holder.new_bg.setVisibility(View.GONE);
			}
		} else if (msg.getType() == 5) {
			holder.mSubject.setText("红包");
			holder.iv_icon.setBackgroundResource(R.drawable.hongbao_72);
			if (msg.isGiftUnread()) {
				holder.new_bg.setVisibility(View.VISIBLE);
			} else {
				holder.new_bg.setVisibility(View.GONE);
			}
		} else if (msg.getType() == 6) {
			// Type 6 never touches new_bg, so the badge keeps the visibility left by the layout or
			// by an earlier binding of the same view.
			holder.mSubject.setText("相亲会");
			holder.iv_icon.setBackgroundResource(R.drawable.xiangqing_72);
		} else if (msg.getType() == 3) {
			holder.iv_icon.setBackgroundResource(R.drawable.xiangqing_72);
			// Type 3 prefixes the amount with a currency sign and clears the send-or-receive
			// label.
			holder.tv_msg.setText("¥"+msg.getMsgOrMoney());
			holder.mName.setText(msg.getName());
			holder.mSubject.setText(msg.getSubject());
			holder.send_or_rec.setText("");
		}else if ((msg.getType() == 2)||(msg.getType() == 1)) {
			holder.iv_icon.setBackgroundResource(R.drawable.hongbao_72);
			holder.tv_msg.setText("¥"+msg.getMsgOrMoney());
			holder.mName.setText(msg.getName());
			holder.mSubject.setText(msg.getSubject());
			// For types 1 and 2, the label depends on whether the message's user id equals the
			// logged-in user's uid: equal selects 送出, any other id selects 收到.
			TanQoApplication app = (TanQoApplication) mContext.getApplication();
			String myUid = app.getmUserEntry().getUid();
			
			String sendorrec;
			if(msg.getUserid().equals(myUid)){
				sendorrec = "送出";
			}else{
				sendorrec = "收到";
			}
			
			holder.send_or_rec.setText(sendorrec);
			if (msg.isGiftUnread()) {
				holder.new_bg.setVisibility(View.VISIBLE);
			} else {
				holder.new_bg.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public static interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
	/**
	 * Caches one row's view lookups. Fields absent from that row's layout stay null, and type
	 * names the layout the row was inflated for.
	 */
	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_msg;
		TextView tv_time;
		TextView week;
		TextView date;
		TextView send_or_rec;
		RelativeLayout item_right;
		RelativeLayout item_left;
		TextView item_right_txt;
		int type;
		ImageView new_bg;
		TextView mName;
		TextView mSubject;
	}
}
