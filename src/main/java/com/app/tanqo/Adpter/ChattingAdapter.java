/*
 * Renders a chat history, inflating an incoming or an outgoing bubble layout for each row
 * according to the message type. Incoming rows also show the other person's avatar. It is loaded
 * once from the local file cache through ChatActivity.fileExist and kept in mAvatar. Until that
 * succeeds, a default picked by sex is shown and ChatActivity.DownLoadPic is asked to fill the
 * ImageView.
 */
package com.app.tanqo.Adpter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanqo.ChatActivity;
import com.app.tanqo.R;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;

import java.util.List;

/**
 * 聊天记录列表：对方的消息用 chatting_item_from（带对方头像），我的消息用 chatting_item_to
 */
public class ChattingAdapter extends BaseAdapter {
	/**
	 * Keeps the row's child views in the view tag, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView time;
		TextView content;
		ImageView avatar;
	}

	private ChatActivity mContext;
	private List<ChatMessage> mMessages;
	private String mImageUrl;	// 对方头像地址
	private String mSex;		// 对方性别
	/**
	 * Filled only from a local file; once set, later rows reuse it without touching the disk.
	 */
	private Bitmap mAvatar;		// 已下载的对方头像

	public ChattingAdapter(ChatActivity context, List<ChatMessage> messages, String imageUrl, String sex) {
		mContext = context;
		mMessages = messages;
		mImageUrl = imageUrl;
		mSex = sex;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep incoming and outgoing rows in separate recycle pools, so a recycled
		// convertView always has the layout this row needs.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mMessages.get(position).getType() == ChatMessage.MESSAGE_TO ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage msg = mMessages.get(position);
		boolean from = getItemViewType(position) == 0;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					from ? R.layout.chatting_item_from : R.layout.chatting_item_to, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.chatting_time_tv);
			holder.content = (TextView) convertView.findViewById(R.id.chatting_content_itv);
			holder.avatar = (ImageView) convertView.findViewById(R.id.chatting_state_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time view is hidden, not removed, so a recycled row must reset its visibility either
		// way.
		if (msg.isShowTime()) {
			holder.time.setText(msg.getTime());
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		holder.content.setText(msg.getMsg());
		if (from && holder.avatar != null) {
			showAvatar(holder.avatar);
		}
		return convertView;
	}

	// 对方头像：本地已有则直接显示，否则先显示默认头像再下载
	private void showAvatar(ImageView avatar) {
		if (mAvatar == null && mImageUrl != null && mImageUrl.length() > 0) {
			String localPath = mContext.fileExist(mImageUrl);
			if (localPath != null) {
				try {
					byte[] data = Constant.getByteFromFile(localPath);
					mAvatar = AnimUtils.toRoundBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (mAvatar != null) {
			avatar.setImageBitmap(mAvatar);
		} else {
			// Only an mSex equal to "女" gets the woman icon; any other value, null included, gets
			// the man icon.
			avatar.setImageResource("女".equals(mSex) ? R.drawable.woman_72 : R.drawable.man_72);
			// Runs for every incoming row while mAvatar is unset, since a downloaded bitmap is not
			// stored back here.
			mContext.DownLoadPic(mImageUrl, avatar);
		}
	}
}
