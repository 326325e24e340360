/*
 * Renders chat messages in a ListView, with two view types so own messages (right layout) and
 * others' (left layout) are recycled separately. getView marks each shown message read, saves it
 * through DBManager, then fills in text, image or voice content and the sender's avatar. Image
 * taps go to the adapter's own onClick, which opens the image viewer using the path stored in the
 * view's tag. Voice taps go to a listener that addPlayVoice installs once per inflated row and
 * that reads the Message from the tag. mediaPlayer and playingView are shared by all rows.
 */
package com.jalvitix.carcar.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorridex.carcar.Message;
import cn.dorridex.carcar.Profile;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.ImageScanerActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.expression.ExpressionUtil;
import com.jalvitix.carcar.model.ScanImageType;
import com.jalvitix.carcar.ui.im.IMFriendProfileActivity;
import com.jalvitix.carcar.ui.im.model.IMMessageType;
import com.jalvitix.carcar.util.FileUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.ImageUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class IMMessageAdapter extends BaseAdapter implements View.OnClickListener{

	List<Message> mList;
	Context mContext;
	
	
	public IMMessageAdapter(List<Message> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}
	
	@Override
	public int getItemViewType(int position) {
		Message msg = mList.get(position);
		// Returns 0 for messages the user sent and 1 otherwise. ListView recycles only within a
		// type, so a convertView passed to getView has the left or right layout that matches the
		// item.
		return msg.getMsg_self()?0:1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views; it is stored as the row's tag when the row is inflated and read
	 * back when the row is recycled.
	 */
	class ViewHolder{
		TextView textView;
		ImageView imageView;
		ImageView voiceView;
		ImageView headerImageView;
	}

	/**
	 * Shared by every voice bubble. Each tap releases the previous player, resets the bubble it was
	 * playing for and creates a new player; a player is also released once it completes or fails.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * The bubble the current player was started for, so the next tap can return its icon to the
	 * static frame.
	 */
	ImageView playingView;

	/**
	 * Called once per inflated row. The listener reads the Message from the view's tag at tap
	 * time, so it stays correct after getView rebinds the recycled row.
	 */
	private void addPlayVoice(final View layout){
		final ImageView voiceView = (ImageView) layout.findViewById(R.id.voice_content);
		voiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = (Message) v.getTag();
				// Stops any previous clip and resets the previously tapped bubble's icon before a
				// new player is made.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					playingView.setImageResource(R.drawable.voice_play_3);
				}
				mediaPlayer = new MediaPlayer();
				playingView = (ImageView) v;

				try {
					// The message's resource string is the audio file name that FileUtil resolves
					// to a local file.
					File file = FileUtil.openAudioWithName(message.getMsg_resource(), mContext);
					mediaPlayer.setDataSource(file.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					// The animated drawable runs while the clip plays; the completion listener
					// stops it and restores the static icon on voiceView, the bubble this listener
					// belongs to.
					final AnimationDrawable drawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.voice_play);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							drawable.stop();
							voiceView.setImageResource(R.drawable.voice_play_3);
							mp.release();
						}
					});
					((ImageView)v).setImageDrawable(drawable);
					drawable.start();
				}  catch (IOException e) {
					Log.e("voice", "播放失败");
					mediaPlayer.release();
					((ImageView)v).setImageResource(R.drawable.voice_play_3);
				} catch (Exception e) {
					e.printStackTrace();
					mediaPlayer.release();
					((ImageView)v).setImageResource(R.drawable.voice_play_3);
				}
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Message item = mList.get(position);
		// Displaying a message is what marks it read: the first getView for an unread message sets
		// the flag and writes it back, and later calls skip the database.
		if(!item.getMsg_read()){
			item.setMsg_read(true);
			DBManager.getInstance().updateEntity(item);
		}
		
		ViewHolder viewHolder;
		
		if(convertView == null){
			
			if(item.getMsg_self())
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item_right, parent, false);
			else
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item_left, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text_content);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_content);
			viewHolder.voiceView = (ImageView) convertView.findViewById(R.id.voice_content);
			// Own-message voice icons are rotated 180 degrees. This is set only at inflation,
			// which holds because own and other rows are never recycled into each other.
			if(item.getMsg_self())
				viewHolder.voiceView.setRotation(180);
			viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.headerImageView);
			convertView.setTag(viewHolder);
			
			// Listeners are attached only when a row is created; per-item data reaches them
			// through tags set on every bind.
			addPlayVoice(convertView);
			viewHolder.imageView.setOnClickListener(this);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each branch sets the visibility of all three content views, since a recycled row may
		// have shown a different kind. A type matching none of the three leaves the recycled
		// visibility as it was.
		if(item.getMsg_type().equals(IMMessageType.TEXT.getStrValue())){
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.voiceView.setVisibility(View.GONE);
			viewHolder.textView.setVisibility(View.VISIBLE);
			SpannableString spannableString = ExpressionUtil.getInstance().getExpressionString(mContext, item.getMsg_resource());
			viewHolder.textView.setText(spannableString);
		}else if(item.getMsg_type().equals(IMMessageType.IMG.getStrValue())){
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.voiceView.setVisibility(View.GONE);
			viewHolder.textView.setVisibility(View.GONE);
			// onClick reads this resource name back from the tag to open the full image.
			viewHolder.imageView.setTag(item.getMsg_resource());
			
			// The thumbnail is stored under the resource name plus the suffix _thumbnail.
			Bitmap bitmap = FileUtil.readImageWithName(item.getMsg_resource() + "_thumbnail", mContext);

			if (bitmap != null) {
				ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();
				// Keeps the bitmap's aspect ratio at the current width, e.g. width 200 with a
				// 400x300 bitmap gives 200*300/400 = 150. Integer division truncates.
				lp.height = lp.width * bitmap.getHeight() / bitmap.getWidth();
				viewHolder.imageView.setLayoutParams(lp);

				viewHolder.imageView.setImageBitmap(bitmap);
			} else {
				// No thumbnail: the row drops the picture and height a recycled view showed.
				ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				viewHolder.imageView.setLayoutParams(lp);
				viewHolder.imageView.setImageBitmap(null);
			}
		}else if(item.getMsg_type().equals(IMMessageType.VOICE.getStrValue())){
			// Resets to the static frame so a recycled row does not keep another bubble's playing
			// animation.
			viewHolder.voiceView.setImageResource(R.drawable.voice_play_3);
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.voiceView.setVisibility(View.VISIBLE);
			viewHolder.voiceView.setTag(item);
			viewHolder.textView.setVisibility(View.GONE);
		}
		
		Profile senderProfile;
		// Own messages use the logged-in user's cached profile; others use the profile of the
		// message's contact.
		if(item.getMsg_self()){
			senderProfile = MemoryCache.getInstance().getUser().getProfile();
		}else{
			senderProfile = item.getContact().getProfile();
		}
		final String userId = senderProfile.getUser_id();
		// A fresh listener is set on every bind so a header tap opens this row's sender, not the
		// sender the recycled row showed before.
		viewHolder.headerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, IMFriendProfileActivity.class);
				intent.putExtra("userID", userId);
				intent.putExtra("notFriend", false);
				intent.putExtra("from", "message");
				mContext.startActivity(intent);
			}
		});
		// A remote avatar loads through ImageLoader with the 20-corner options; without one, the
		// default head is rounded locally with radius 20 to match.
		if(senderProfile.getAvatar() != null){
			ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(senderProfile.getAvatar()), viewHolder.headerImageView, ImageLoaderUtil.ImageOptionsCorner20);
		}else{
			viewHolder.headerImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_head), 20));
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Only image content views register this listener. A row that has not shown an image yet
		// has a null tag, and the tap does nothing.
		if(v instanceof ImageView){
			if (v.getTag() != null) {
				String iname = (String) v.getTag();

				Intent intent = new Intent(mContext, ImageScanerActivity.class);
				intent.putExtra("type", ScanImageType.IMAGEPATH.getIntType());
				intent.putExtra("image", iname);
				mContext.startActivity(intent);
			}
		}
	}
}
