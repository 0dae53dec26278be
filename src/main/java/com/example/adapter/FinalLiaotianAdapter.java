/*
 * Builds each chat row for a list of MessageEntity items, putting messages whose sender id equals
 * MyMsg's id in the right-hand layout and all others in the left, with sound, photo, sticker or
 * text content. getView hands off to getMessageView, which returns a finished row from ViewCache
 * keyed by message id, or else inflates and fills one and stores it there. A time header shows
 * when a message is more than two minutes after the time last saved under "time" in the "timesp"
 * preferences, so each new row is measured against whichever row was built just before it. Images
 * load on a shared thread pool, and voice clips download through DynamicYuyinUtil and play when
 * its reply reaches the listener's handler.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.a.MyTextViewEx;
import com.example.ui.ShowOneBigPicturePop;
import com.example.ui.ViewCache;
import com.example.xinglu.EveryOneInfoActivity;
import com.example.xinglu.ShowOnePicAct;
import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.MessageEntity;
import com.alnemex.newstarway.utils.DynamicYuyinUtil;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.GetSystemMediaVolume;
import com.velnonex.mengmengda.R;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinalLiaotianAdapter extends BaseAdapter
{

		private Context context;
		private List<MessageEntity> messages;
		private LayoutInflater  inflater;
		private String tag = "FinalLiaotianAdapter";
		/**
		 * Fixed pool of 15 threads shared by every avatar and photo load that any chat adapter
		 * starts; extra tasks wait in its queue.
		 */
		private static ExecutorService pool = Executors.newFixedThreadPool(15);
		/**
		 * Set again on each inflate to that row's right sticker view, so it only ever holds the
		 * view of the row built most recently.
		 */
		private MyTextViewEx rightgiftext;
		/**
		 * Id of the other chat user; an empty string turns off taps on the left avatar. It must
		 * not be null, since getMessageView calls equals on it.
		 */
		private String otherid;
		ShowOneBigPicturePop showOneBigPicturePop;
		
		public FinalLiaotianAdapter(Context context,List<MessageEntity> messages,String otherid)
		{
			this.context=context;
			this.messages=messages;
			this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.otherid = otherid;
		}
		
		
		/**
		 * Swaps in the new list and redraws; a message id already in ViewCache still gets its row
		 * as first built.
		 */
		public void updateListView(List<MessageEntity> list)
		{  
			this.messages=list;  
			notifyDataSetChanged();  
		} 
		
		
		@Override
		public int getCount()
		{
			return messages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return messages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		 /**
		  * Returns false for every row, so the list itself takes no taps; taps reach only the
		  * avatar, photo and voice listeners set inside each row.
		  */
		 @Override  
		 public boolean isEnabled(int position)
		 {  
			 return false;  
		 }
		
		  @Override
		public View getView(int position, View convertView, ViewGroup parent)
		 {
				MessageEntity msg=messages.get(position);
				return getMessageView(msg);
		 }

		  /**
		   * Voice bubble width in pixels is a fifth of the screen width plus 10 per second; on a
		   * 1080 wide screen a 6 second clip gives 216 + 60 = 276.
		   */
		  private int getVoicetextLength(int seconds) {
			  int width = DeviceInfo.getInstance(context).getDeviceWidth();
			  int fen = width/5;
				return seconds*10+fen;
			}
		  
		private View getMessageView(MessageEntity msg)
		{   
			try {
				// A cached row comes back untouched, so its time header and content keep what they
				// got when first built.
				View view=ViewCache.getView(msg.getMsgId());
				if (view==null) {
					view=inflater.inflate(R.layout.message_list_item, null);
					LinearLayout left_layout=(LinearLayout) view.findViewById(R.id.liaotian_item_message_left_layout);
					LinearLayout right_layout=(LinearLayout) view.findViewById(R.id.liaotian_item_message_right_layout);
					TextView timetv=(TextView) view.findViewById(R.id.liaotian_item_message_timetv);
					
					SharedPreferences getpreferences = context.getSharedPreferences("timesp", Context.MODE_PRIVATE);

					// Zero means no time has been saved yet, which takes the else branch and
					// always shows the header.
					Long lasttime=getpreferences.getLong("time", 0L);
					// A time in another form shows as it came and leaves the stored one as it was.
					try {
					if(lasttime!=0)
					{
					String timestr=msg.getTime();
					// Needs "yyyy-mm-dd hh:mm:ss" form; anything after its 19 characters is dropped.
					String time1= timestr.length()>19 ? timestr.substring(0,19) : timestr;
					// Timestamp.valueOf throws IllegalArgumentException for a string not in that
					// form, which sends control to the catch below.
					Timestamp timeStemp1 = Timestamp.valueOf(time1);
					long curtime = timeStemp1.getTime(); 

					SharedPreferences postpreferences = context.getSharedPreferences("timesp", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = postpreferences.edit();
					// This message's time is saved before the gap is checked, so the next row that
					// gets built measures its gap from this one.
					editor.putLong("time", curtime);
					
					editor.commit();						
					
					Long dis = curtime-lasttime;
					// The header shows only for a gap over 120000 ms; 10:00:00 then 10:01:30 gives
					// 90000 and hides it, while 10:03:00 gives 180000 and shows it.
					if(dis>120000)
					{
						timetv.setText(time1+"");
						timetv.setVisibility(View.VISIBLE);

					}
					else
					{
						timetv.setVisibility(view.GONE);
					}
					}
					else
					{
						
						String timestr=msg.getTime();
						String time1= timestr.length()>19 ? timestr.substring(0,19) : timestr;
						Timestamp timeStemp1 = Timestamp.valueOf(time1);
						long curtime = timeStemp1.getTime(); 
						
						SharedPreferences postpreferences = context.getSharedPreferences("timesp", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = postpreferences.edit();
						editor.putLong("time", curtime);
						editor.commit();
						timetv.setText(time1+"");
						timetv.setVisibility(View.VISIBLE);

						
					}
					} catch (IllegalArgumentException e) {
						timetv.setText(msg.getTime());
						timetv.setVisibility(View.VISIBLE);
					}
					
					
					TextView leftnametv=(TextView) view.findViewById(R.id.liaotian_item_left_name);
					ImageView leftheaderiv=(ImageView) view.findViewById(R.id.liaotian_item_message_left_header);
					TextView leftcontenttv=(TextView) view.findViewById(R.id.liaotian_item_message_left_content);
					
					MyTextViewEx leftgiftext=(MyTextViewEx) view.findViewById(R.id.liaotian_item_message_left_content_text);
					rightgiftext=(MyTextViewEx) view.findViewById(R.id.liaotian_item_message_right_content_text);

					ImageView rightheaderiv=(ImageView) view.findViewById(R.id.liaotian_item_message_right_header);
					
					// Left avatar taps open the other user's profile only when an id was given.
					if(!otherid.equals(""))
					{
						
					leftheaderiv.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View arg0)
						{
							Intent intent=new Intent();

							intent.putExtra("otherid", otherid);
							intent.setClass(context, EveryOneInfoActivity.class);
							context.startActivity(intent);	
							
							Log.e("yan", "idd"+otherid);
							
						}
					});
					}

					
					// Right avatar taps open the current user's own profile, since right rows are
					// always the user's own.
					rightheaderiv.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View arg0)
						{
							Intent intent=new Intent();

							intent.putExtra("otherid", MyMsg.getInstance().getId());
							intent.setClass(context, EveryOneInfoActivity.class);
							context.startActivity(intent);
							
							
						}
					});
					
					TextView rightcontenttv=(TextView) view.findViewById(R.id.liaotian_item_message_right_content);
					ImageView leftimageiv=(ImageView) view.findViewById(R.id.liaotian_item_message_left_img);
					ImageView rightimgiv=(ImageView) view.findViewById(R.id.liaotian_item_message_right_img);
					
					String type=msg.getcType();
					String suheader=msg.getSuheader();
					String suname=msg.getSuname();
					String ext=msg.getExt();
					String giftag = msg.getGiftag();
				
					// getSuid must not be null; a match puts the message in the right layout and
					// hides the left one.
					if(msg.getSuid().equals(MyMsg.getInstance().getId()))
					{
						
						if(type.equals("sound"))
						{
							rightcontenttv.setVisibility(View.VISIBLE);
							rightimgiv.setVisibility(View.GONE);
							String len = msg.getLength();
							// A missing length, or one that is not a whole number, keeps the
							// default width.
							if(len!=null && len.matches("\\d+"))
							{
								Log.e(tag, "the length:"+len);
								int seconds = Integer.valueOf(len);
								rightcontenttv.setWidth(getVoicetextLength(seconds));
							}
							rightcontenttv.setGravity(Gravity.RIGHT);
							// The bubble reads as the length followed by an apostrophe, then the
							// voice icon added below.
							rightcontenttv.setText(len+"'");
							// The icon span covers every character of the voice string, so that
							// text shows as the icon image.
							rightcontenttv.append(getAudioString(msg.getVoice(),"right"));
							rightcontenttv.setOnClickListener(new OnPlayTxtClick(msg.getVoice()));
						}
						
						else if(type.equals("photo"))
						{
							
							// getPhoto must not be null; an empty photo id sends the row to the
							// sticker view instead of the image view.
							if(!msg.getPhoto().equals(""))
							{
							rightcontenttv.setVisibility(View.GONE);
							rightimgiv.setVisibility(View.VISIBLE);
							final String photo=msg.getPhoto();
							GetHBitmapTask task=new GetHBitmapTask(rightimgiv);
							
							task.executeOnExecutor(pool, photo);
							rightimgiv.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View arg0)
								{
									Intent intent=new Intent(context,ShowOnePicAct.class);
									intent.putExtra("fid", photo);
									context.startActivity(intent);
									
								}
							});
							}
							else
							{
								Log.e("yan", "gif");
								rightcontenttv.setVisibility(View.GONE);
								rightimgiv.setVisibility(View.GONE);
								rightgiftext.setVisibility(View.VISIBLE);
								//gift chat
								// The local store keeps no giftag, so a sticker read back offline has
								// none. A tag starting with "[" leaves the gif view visible but empty.
								if(giftag != null && !giftag.startsWith("["))
								{
									rightgiftext.insertGif(giftag);
								}
							}
							
						}
						else if(type.equals("text")){
							
							
							rightcontenttv.setVisibility(View.VISIBLE);
							rightimgiv.setVisibility(View.GONE);

							SpannableString spannableString = getExpressionString(context, msg.getContent());
							rightcontenttv.setText(spannableString);
						}
						Log.d(tag,"entry the runnable"+suheader);
						// The avatar loads only when a header is set; otherwise the layout's
						// default image stays.
						if(msg.getSuheader()!=null)
						{
							GetBitmapTask task=new GetBitmapTask(rightheaderiv);
							task.executeOnExecutor(pool, msg.getSuheader());
							
						}
						left_layout.setVisibility(View.GONE);
						
					}
					else
					{
						
						// Messages from anyone else hide the right layout and show the sender's
						// name on the left.
						right_layout.setVisibility(View.GONE);
						leftnametv.setText(suname);
						
						
                        if(type.equals("sound"))
						{
							leftcontenttv.setVisibility(View.VISIBLE);
							leftimageiv.setVisibility(View.GONE);
							String len = msg.getLength();
							// Same rule as the right side: the width changes only for a length
							// made of digits.
							if(len!=null && len.matches("\\d+"))
							{
								Log.e(tag, "the length:"+len);
								int seconds = Integer.valueOf(len);
								leftcontenttv.setWidth(getVoicetextLength(seconds));
							}
							leftcontenttv.setGravity(Gravity.LEFT);
							leftcontenttv.setText(len+"'");
							leftcontenttv.append(getAudioString(msg.getVoice(),"left"));
							leftcontenttv.setOnClickListener(new OnPlayTxtClick(msg.getVoice()));
						}
                        
						else if(type.equals("photo"))
						{
							// The local store keeps no ext, so offline a sticker takes the photo branch.
							if("gif".equals(ext))
							{
								Log.e("yan", "gif");
								leftcontenttv.setVisibility(View.GONE);
								leftimageiv.setVisibility(View.GONE);
								leftgiftext.setVisibility(View.VISIBLE);
								//gift chat
								if(giftag != null && !giftag.startsWith("["))
								{
									leftgiftext.insertGif(giftag);
								}
								
							}
							else
							{
							Log.e("yan", "hhhhhhh");
							leftcontenttv.setVisibility(View.GONE);
							leftimageiv.setVisibility(View.VISIBLE);
							final String photo=msg.getPhoto();
							GetHBitmapTask task=new GetHBitmapTask(leftimageiv);
							task.executeOnExecutor(pool, photo);
							leftimageiv.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View arg0)
								{
									Intent intent=new Intent(context,ShowOnePicAct.class);
									intent.putExtra("fid", photo);
									context.startActivity(intent);
									
									
								}
							});
							}
							
						
					
						}
						else if(type.equals("text")){
							
							
							leftcontenttv.setVisibility(View.VISIBLE);
							leftimageiv.setVisibility(View.GONE);
							SpannableString spannableString = getExpressionString(context, msg.getContent());
							leftcontenttv.setText(spannableString);
						}
						
                        // The left avatar shows the sender's header, loaded on the same shared
                        // pool.
                        if(msg.getSuheader()!=null)
						{
						GetBitmapTask task=new GetBitmapTask(leftheaderiv);
						task.executeOnExecutor(pool, msg.getSuheader());
						}
					}
					
					
					// The row is cached under its message id, so later getView calls for that id
					// skip all of the work above.
					ViewCache.saveView(msg.getMsgId(), view);
				}
				return view;
			} catch (Exception e) {
				// Any exception while building is logged, and the method returns null for that
				// row.
				Log.e(tag, "get the view error : "+e.getMessage());
			}
			return null;
		}

		//创建音频图标
		private SpannableString getAudioString(String str,String fangxiang){
			Bitmap bit = null;
			if(fangxiang.equals("left"))
			{
				 bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.yunyintubiao);
			}
			else
			{
				 bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.liaotian_right_yuyin);
			}
			
			ImageSpan span = new ImageSpan(context,bit);
			SpannableString spannableString = new SpannableString(str);     
			spannableString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			return spannableString;
		}

		//创建表情
		public SpannableString getExpressionString(Context context,String str){
			SpannableString spannableString = new SpannableString(str);  
			// Matches "[" followed by one or more characters other than "]" and then "]".
			Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]",Pattern.CASE_INSENSITIVE);
			try {
				dealExpression(context, spannableString, sinaPatten, 0);
			} catch (Exception e) {
				Log.e("dealExpression", e.getMessage());
			}

			return spannableString;
		}

		/**
		 * Scans for matches, skipping any before start, any key with no map entry and any name
		 * with no drawable. At the first usable match it sets the span, recurses from just after
		 * it and stops its own loop. For "a[x]b[y]" it sets [x] at 1 to 4, recurses with start 4,
		 * skips [x] as before 4, and sets [y] at 5 to 8.
		 */
		private void dealExpression(Context context,SpannableString spannableString, Pattern patten, int start) throws Exception {
			Matcher matcher = patten.matcher(spannableString);
			while (matcher.find()) {
				String key = matcher.group();
				if (matcher.start() < start) {
					continue;
				}

				String value =Constants. CHATMAP.get(key);
				if (TextUtils.isEmpty(value)) {
					continue;
				}

				// getIdentifier returns 0 when the package has no drawable with that name, and
				// that key is skipped.
				int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());

				if (resId == 0) {
					continue;
				}

				Bitmap originalBm=BitmapFactory.decodeResource(context.getResources(), resId); //待处理的图片
				// Every emoticon is scaled to 100 by 100 pixels whatever the screen density.
				Bitmap bitmap = Bitmap.createScaledBitmap(originalBm, 100, 100, true);
				
				ImageSpan imageSpan = new ImageSpan(bitmap); 
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					dealExpression(context, spannableString,  patten, end);
				}
				break;
			}
		}

		//显示原图  
	    private void showBigPic(View v,String fid){  
	            showOneBigPicturePop = new ShowOneBigPicturePop(context,fid);  
	              
	            // 设置layout在PopupWindow中显示的位置  
	            showOneBigPicturePop.showAtLocation(v,Gravity.CENTER, 0, 0);  
	    } 
	    
		/**
		 * One listener per voice bubble, holding that bubble's voice id for the download it
		 * starts.
		 */
		class OnPlayTxtClick implements View.OnClickListener {
			private String voice;
			
			public OnPlayTxtClick(String voice)
			{
				this.voice = voice;
			}
			/**
			 * Created along with the listener in getMessageView, so it is bound to that thread's
			 * looper and handleMessage runs there. A what of 1 with a non-null obj passes obj's
			 * string to playVoice; a null obj shows a failure toast.
			 */
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch(msg.what)
					{
					case 1:
						if(msg.obj!=null)
						{
							Log.d(tag, "WE GET THE INPUTSTREAM");
							final String fid = msg.obj.toString();
							
							// A zero media volume only adds a warning toast; playback still
							// starts.
							if(GetSystemMediaVolume.getInt(context) == 0) {
								Toast.makeText(context, "当前媒体音量为0，设置媒体音量", Toast.LENGTH_SHORT).show();
							}
							DynamicYuyinUtil.playVoice(fid);
						}
						else{
							Toast.makeText(context, "获取语音文件失败", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
				}
			};
		

			@Override
			public void onClick(View v) {
				// A tap while any clip is playing in DynamicYuyinUtil's shared player only stops
				// it, even if another bubble started it; the next tap downloads and plays this
				// bubble's clip.
				if(DynamicYuyinUtil.mp!=null && DynamicYuyinUtil.mp.isPlaying()){
					DynamicYuyinUtil.stopVoice();
				}
				else{
					
					DynamicYuyinUtil.downLoad(voice, handler);
	
				}
			}
		};

}
