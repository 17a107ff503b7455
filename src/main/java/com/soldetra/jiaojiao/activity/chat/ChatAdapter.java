/*
 * Feeds a list view with chat messages, using one of two row layouts chosen by whether the
 * message's user id equals the "user_id" stored through ShareParam. setData supplies the list, and
 * getView inflates or reuses a row, caches its views in a ViewHolder, then fills it according to
 * the numeric message type: 1 is text and 2 is picture. For own picture messages the content is a
 * JSON array of entries carrying pic_path, pic_width and pic_height. Incoming text passes through
 * parseMessage, which turns bracketed names into drawable spans. Taps on own pictures are sent as
 * broadcasts, and onClick forwards by view id to the two listener interfaces.
 */
package com.soldetra.jiaojiao.activity.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter implements View.OnClickListener
{

	private final String TAG = getClass().getName();
	private Context context;
	private List<ChatMessage> chatList;
	private LayoutInflater mInflater;
	private ImageWidthClickListener imageWidthClickListener;
	private ImageHeightClickListener imageHeightClickListener;
	/**
	 * 70% of the screen width in pixels, truncated; a 1080 px wide screen gives 756.
	 */
	private int mMaxIItemWidth;
	/**
	 * 15% of the screen width; 1080 px gives 162.
	 */
	private int mMinItemWidth;

	public ChatAdapter(Context context, ImageWidthClickListener imageWidthClickListener,
					   ImageHeightClickListener imageHeightClickListener)
	{
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.imageWidthClickListener = imageWidthClickListener;
		this.imageHeightClickListener = imageHeightClickListener;

		// The display width is read once here, so the two widths above keep the size measured at
		// construction.
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mMaxIItemWidth = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
	}

	@Override
	public int getCount()
	{
		// Reports zero rows until setData has supplied a list.
		return chatList != null ? chatList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Gives null when no list is set, because chatList itself is then null.
		return chatList != null ? chatList.get(position) : chatList;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// Two row types, the incoming and the outgoing layout, so a recycled view always has the
	// layout of the message it shows.
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 1 marks the local user's own messages and type 0 marks others; this test must match
		// the layout choice in getView.
		return chatList.get(position).getUserId().equals(ShareParam
				.getStringParam(context, "user_id")) ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		for (int i = 0; i < chatList.size(); i++)
		{
			LogJJ.d(TAG, "getView***" + chatList.get(i).getContent());
		}
		// A recycled view keeps the layout it was first inflated with; getItemViewType makes it
		// one of the same sender side.
		if (convertView == null)
		{
			holder = new ViewHolder();
			// If an id is absent from the inflated layout, findViewById returns null and the
			// holder field stays null; the null checks below rely on this to tell the two layouts
			// apart.
			if (!chatList.get(position).getUserId().equals(ShareParam
					.getStringParam(context, "user_id")))
			{
				convertView = mInflater.inflate(R.layout.item_chat_other, null);
			} else
			{
				convertView = mInflater.inflate(R.layout.item_chat_me, null);
			}
			holder.chat_other_msg_text = convertView
					.findViewById(R.id.chat_other_msg_text);
			holder.chat_other_icon_image = convertView
					.findViewById(R.id.chat_other_icon_image);
			holder.other_about_mask_ll = convertView
					.findViewById(R.id.other_about_mask_ll);
			holder.other_about_mask_text = convertView
					.findViewById(R.id.other_about_mask_text);
			holder.chat_other_time_text = convertView
					.findViewById(R.id.chat_other_time_text);
			holder.other_pic_image = convertView.findViewById(R.id.other_pic_image1);
			holder.chat_me_msg_text = convertView
					.findViewById(R.id.chat_me_msg_text);
			holder.chat_me_icon_image = convertView
					.findViewById(R.id.chat_me_icon_image);
			holder.me_about_mask_ll = convertView
					.findViewById(R.id.me_about_mask_ll);
			holder.me_about_mask_text = convertView
					.findViewById(R.id.me_about_mask_text);
			holder.me_pic_image1 = convertView.findViewById(R.id.me_pic_image1);
			holder.me_pic_image2 = convertView.findViewById(R.id.me_pic_image2);

			holder.chat_me_time_text = convertView
					.findViewById(R.id.chat_me_time_text);
			// Storing the holder on the row lets a reused row skip all these lookups.
			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (!chatList.get(position).getUserId().equals(ShareParam
				.getStringParam(context, "user_id")))
		{
			if (holder.chat_other_msg_text != null
					&& holder.chat_other_icon_image != null)
			{
				// The message type is a numeric string, and parseInt throws NumberFormatException
				// if it holds anything else.
				if (Integer.parseInt(chatList
						.get(position).getMsgType()) == 1)
				{
					holder.chat_other_msg_text.setVisibility(View.VISIBLE);
					holder.other_pic_image.setVisibility(View.GONE);
				} else if (Integer.parseInt(chatList
						.get(position).getMsgType()) == 2)
				{
					holder.other_pic_image.setVisibility(View.VISIBLE);
					holder.chat_other_msg_text.setVisibility(View.GONE);
					// The anonymous target can only capture a final variable, so the holder is
					// copied here.
					final ViewHolder finalHolder = holder;
					// Incoming picture messages always show the bundled secret_word1 drawable,
					// loaded as a bitmap and set on the view when Glide delivers it.
					Glide.with(context)
							.load(R.drawable.secret_word1)
							.asBitmap()
							.into(new SimpleTarget<Bitmap>()
							{
								@TargetApi(19)
								@Override
								public void onResourceReady(Bitmap resource,
															GlideAnimation<?
																	super Bitmap>
																	glideAnimation)
								{
									int width = resource.getWidth();
									int height = resource.getHeight();
									Log.d(TAG, "*** width " + width);
									Log.d(TAG, "*** height " + height);
									// Width and height are set to the bitmap's current size, so it
									// keeps its dimensions; these setters require API 19, which
									// the annotation declares.
									resource.setWidth(width);
									resource.setHeight(height);

									finalHolder.other_pic_image
											.setImageBitmap(resource);
								}
							});
				} else if (Integer.parseInt
						(chatList.get(position).getMsgType()) == 2)
				{
					holder.chat_other_msg_text.setVisibility(View.GONE);
					holder.chat_other_share_rel.setVisibility(View.VISIBLE);
				}
				// Plain text is set first, then parseMessage replaces it with a spannable copy in
				// which emoticon names become images.
				if (chatList.get(position).getContent() != null)
				{
					holder.chat_other_msg_text
							.setText(chatList.get(position).getContent());

					parseMessage(
							chatList.get(position).getContent(),
							holder.chat_other_msg_text
					);

				}

				// Avatars are fixed bundled drawables (chichi for others, ailu for the user),
				// cropped to a circle.
				Glide.with(context)
						.load(R.drawable.chichi)
						.centerCrop()
						.transform(new GlideCircleTransform(context))
						.into(holder.chat_other_icon_image);
			}
		} else
		{
			if (chatList.get(position).getUserId().equals(ShareParam
					.getStringParam(context, "user_id"))
					&& holder.chat_me_msg_text != null
					&& holder.chat_me_icon_image != null)
			{
				LogJJ.d(TAG, "msgType:" + Integer
						.parseInt(chatList.get(position).getMsgType()));
				if (Integer.parseInt(chatList
						.get(position).getMsgType()) == 1)
				{
					holder.chat_me_msg_text.setVisibility(View.VISIBLE);

					holder.me_pic_image1.setVisibility(View.GONE);
					holder.me_pic_image2.setVisibility(View.GONE);
				} else if (Integer.parseInt(chatList
						.get(position).getMsgType()) == 2)
				{
					holder.chat_me_msg_text.setVisibility(View.GONE);

					try
					{
						// Each array element is itself a JSON string. Every entry rewrites the
						// visibility of both image views, so with several entries the last one
						// decides which view stays visible. Any malformed entry stops the loop,
						// and the exception is only printed.
						JSONArray jsonArray = new JSONArray(chatList
								.get(position).getContent());
						for (int i = 0; i < jsonArray.length(); i++)
						{
							String single = jsonArray.getString(i);
							LogJJ.d(TAG, "chat info ssss:" + single);
							JSONObject jsonObject = new JSONObject(single);
							String pic_path = jsonObject.getString("pic_path");
							String height = jsonObject.getString("pic_height");
							String width = jsonObject.getString("pic_width");
							LogJJ.d(TAG, "pic_path: " + pic_path);
							LogJJ.d(TAG, "pic_height: " + height);
							LogJJ.d(TAG, "pic_width: " + width);

							// A strictly wider picture goes to me_pic_image1: 800×600 takes that
							// view, while 600×800 or a square 600×600 takes me_pic_image2.
							if (Integer.parseInt(width) > Integer
									.parseInt(height))
							{
								holder.me_pic_image1.setVisibility(View.VISIBLE);
								holder.me_pic_image2.setVisibility(View.GONE);
								Glide.with(context)
										.load(pic_path)
										.crossFade()
										.into(holder.me_pic_image1);
							} else
							{
								holder.me_pic_image1.setVisibility(View.GONE);
								holder.me_pic_image2.setVisibility(View.VISIBLE);
								Glide.with(context)
										.load(pic_path)
										.crossFade()
										.into(holder.me_pic_image2);
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Own messages show the content as plain text without emoticon spans; for picture
				// messages this is the raw JSON, held in a hidden view.
				if (chatList.get(position).getContent() != null)
				{
					holder.chat_me_msg_text
							.setText(chatList.get(position).getContent());
					String content = chatList.get(position).getContent();

					holder.chat_me_msg_text.setText(content);

				}
				Glide.with(context)
						.load(R.drawable.ailu)
						.centerCrop()
						.transform(new GlideCircleTransform(context))
						.into(holder.chat_me_icon_image);

				// The time view displays the message id.
				holder.chat_me_time_text.setText("" + chatList.get(position).getId());

				// Listeners are set again on every bind so that they capture this row's position;
				// the broadcast carries the whole content string, and only the portrait variant
				// also sends the position.
				holder.me_pic_image1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.setAction("chat_click_width_pic");
						intent.putExtra("imagePath", chatList.get(position).getContent());
						context.sendBroadcast(intent);
					}
				});

				holder.me_pic_image2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.setAction("chat_click_height_pic");
						intent.putExtra("position", position);
						intent.putExtra("imagePath", chatList.get(position).getContent());
						context.sendBroadcast(intent);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * The caller's list is kept as it is, and notifyDataSetChanged makes the list view redraw from
	 * it.
	 */
	public void setData(List<ChatMessage> mList)
	{
		this.chatList = mList;
		notifyDataSetChanged();
	}

	/**
	 * getView fills only the text, avatar, time, mask and picture fields; the map, gift and share
	 * fields are not assigned in this class.
	 */
	public static class ViewHolder
	{
		public RelativeLayout map_rel;
		public ImageView item_map_image;
		public TextView map_title;
		public TextView map_content;
		public View length;
		public RelativeLayout gift_item_rel;
		public ImageView me_gif_image;
		public TextView gold_price_text;
		public ImageView gold_icon_image;
		public TextView seconds;
		public TextView send_gift_to_who_text;
		public TextView send_gift_name_text;

		public TextView chat_me_msg_text;
		public ImageView chat_me_icon_image;

		public LinearLayout me_about_mask_ll;

		public ImageView me_pic_image1;
		public ImageView me_pic_image2;
		public TextView me_about_mask_text;
		public TextView chat_me_time_text;
		public TextView chat_other_msg_text;
		public ImageView chat_other_icon_image;
		public TextView chat_other_time_text;
		public LinearLayout other_about_mask_ll;
		public TextView other_about_mask_text;
		public ImageView other_pic_image;
		public ImageView chat_other_share_image;
		public ImageView chat_other_share_team_image;
		public TextView chat_other_share_title_text;
		public TextView chat_other_share_comment_text;
		public TextView chat_other_share_time_text;
		public RelativeLayout chat_other_share_rel;
		public ImageView chat_me_share_image;
		public ImageView chat_me_share_team_image;
		public TextView chat_me_share_title_text;
		public TextView chat_me_share_comment_text;
		public TextView chat_me_share_time_text;
		public RelativeLayout chat_me_share_rel;
	}

	@Override
	public void onClick(View v)
	{
		// Forwards to a listener by the clicked view's id, so the matching listener must be
		// non-null when this handler is attached to those views.
		switch (v.getId())
		{
			case R.id.me_pic_image1:
				imageWidthClickListener.imageWidthClickListener(v);
				break;
			case R.id.me_pic_image2:
				imageHeightClickListener.imageHeightClickListener(v);
				break;
		}
	}

	public interface ImageWidthClickListener
	{
		abstract void imageWidthClickListener(View v);
	}

	public interface ImageHeightClickListener
	{
		abstract void imageHeightClickListener(View v);
	}

	// Replaces every "[name]" in the message with the drawable of that name
	private void parseMessage(String msg, TextView mTv)
	{
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(msg);
		// A non-greedy match of non-space characters between brackets: in "hi [smile]" it matches
		// start 3, end 10, and the key becomes "smile".
		String regexStr = "\\[(\\S+?)\\]";

		Pattern p = Pattern.compile(regexStr);
		Matcher m = p.matcher(msg);
		while (m.find())
		{
			int start = m.start();
			int end = m.end();
			String key = m.group();
			key = msg.substring(start + 1, end - 1);
			Log.e("399", key);
			// getIdentifier returns 0 when no drawable has that name, so unknown names stay as
			// literal bracketed text.
			int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
			if (resId == 0)
			{
				continue;
			}
			Drawable d = context.getResources().getDrawable(resId);
			// 25 dp converted to pixels; at density 3.0 the icon is 75 px square.
			int iconSize = (int) (25 * context.getResources().getDisplayMetrics().density);
			d.setBounds(0, 0, iconSize, iconSize);
			ImageSpan span = new ImageSpan(d);
			// The span covers the brackets as well, so the whole "[smile]" is drawn as a single
			// image.
			stringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mTv.setText(stringBuilder, TextView.BufferType.SPANNABLE);
	}
}
