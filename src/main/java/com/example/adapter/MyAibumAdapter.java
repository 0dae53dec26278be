/*
 * Shows a user's albums as a grid. Row 0 is a profile header with background, avatar, name,
 * signature and an add button, and each later row holds up to three albums side by side. getCount
 * turns the album count into the header plus enough rows. getView maps row p to album indexes
 * (p-1)*3 through (p-1)*3+2 and fills a partial last row when the count is not a multiple of
 * three. Every call inflates a fresh row, ignoring convertView, and queues its picture loads on
 * one single-thread executor, so pictures load one at a time in call order. Tapping an album opens
 * the album screen with the owner's uid and that album.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.CircleImageView;
import com.example.xinglu.AddInfoActivity;
import com.example.xinglu.AlbumPictwoActivity;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.CopyOfGetBitmapSrcTask;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyAibumAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Holds the value last computed by getCount.
	 */
	private int count;
	private List<PhotoAibum> aibumList=new ArrayList<PhotoAibum>();
	private TextView name;
	private ImageView image;
	private int width;
	private String uid;
	private String username;
	private String headerfid;
	private String sign;
	private String bg = "";
	/**
	 * The album list is kept as given. uid, headerfid, name, sign and bg describe the profile
	 * shown in the header row.
	 */
	public MyAibumAdapter(List<PhotoAibum> list,Context context,String uid,String headerfid,String name,String sign,String bg){
		this.aibumList=list;
		this.context=context;
		this.uid=uid;
		this.headerfid=headerfid;
		this.username=name;
		this.sign=sign;
		this.bg=bg;
	}
	@Override
	public int getCount() {
		// One header row plus ceil(size / 3) album rows. For example, 0 albums give 1, 6 albums
		// give 6/3+1 = 3, and 7 albums give 7/3+2 = 4.
		if(aibumList.size()==0){
			count=1;
		}else if(aibumList.size()%3==0){
			count=aibumList.size()/3+1;
		}else{
			count=aibumList.size()/3+2;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	Map<Integer,View> views;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Re-created here if it was set to null, so every load has an executor to run on.
		if(pool==null){
			pool=Executors.newSingleThreadExecutor();
		}
		// Read on every call so that the cell size follows the current device width.
		width=DeviceInfo.getInstance(context).getDeviceWidth();
		if(position==0){
			Log.e("yan", "2222");
			// The header row is inflated anew each time it is shown, so its background and avatar
			// loads are queued again on every call.
			convertView=LayoutInflater.from(context).inflate(R.layout.gameuser_head_view, null);
			ImageView workslistbg=(ImageView) convertView.findViewById(R.id.workslist_bg);
			Log.e("yan","北京"+bg);
			// A null background skips the load and leaves the layout's default image.
			if(bg!=null){
				new CopyOfGetBitmapSrcTask(workslistbg, context).executeOnExecutor(pool, bg);
			}
			// Stores the avatar view in a field, so the field always points to the most recently
			// built header row.
			header=(CircleImageView) convertView.findViewById(R.id.workslist__gameuser_head);
			TextView whosealbum=(TextView) convertView.findViewById(R.id.whose_album);
			TextView whosealbumsign=(TextView) convertView.findViewById(R.id.workslist_gameuser_qianming);
			whosealbumsign.setText(sign);
			if(username!=null){
				// The name gets a fixed suffix here; the plain name is also set on a separate view
				// below.
				whosealbum.setText(username+"的相册");
			}
			if(headerfid!=null){
				GetHBitmapTask task=new GetHBitmapTask(header);
				task.executeOnExecutor(pool,headerfid);
			}
			TextView name=(TextView) convertView.findViewById(R.id.workslist_gameuser_name);
			name.setText(username);
			ImageView add=(ImageView) convertView.findViewById(R.id.workslist_add_albm);
			TextView add_text=(TextView) convertView.findViewById(R.id.add_text);
			// The add button and its label are hidden unless the current user's
			// id matches uid. The listener below is still attached, but hidden views get no
			// clicks.
			if(!MyMsg.getInstance().getId().equals(uid)){
				add_text.setVisibility(View.GONE);
				add.setVisibility(View.GONE);
			}
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, AddInfoActivity.class);
					context.startActivity(intent);
				}
			});
			
		}else if(position>0){
			Log.e("yan", "3333");
			convertView=LayoutInflater.from(context).inflate(R.layout.caiyiitemtwo, null);
			TextView tv=(TextView) convertView.findViewById(R.id.caiyiitem_tv_one);
			TextView tvtwo=(TextView) convertView.findViewById(R.id.caiyiitem_tv_two);
			TextView tvthree=(TextView) convertView.findViewById(R.id.caiyiitem_tv_three);
			ImageView iv1=(ImageView) convertView.findViewById(R.id.caiyiitem_img_one);
			ImageView iv2=(ImageView) convertView.findViewById(R.id.caiyiitem_img_two);
			ImageView iv3=(ImageView) convertView.findViewById(R.id.caiyiitem_img_three);
			FrameLayout layout1=(FrameLayout) convertView.findViewById(R.id.myaibum_layout_one);
			FrameLayout layout2=(FrameLayout) convertView.findViewById(R.id.myaibum_layout_two);
			FrameLayout layout3=(FrameLayout) convertView.findViewById(R.id.myaibum_layout_three);
			// Each cell is a square one third of the screen wide, for example 360 x 360 px on a
			// 1080 px screen. The 10 px padding on each side leaves 340 px for content.
			layout1.setLayoutParams(new LinearLayout.LayoutParams(width/3, width/3));
			layout2.setLayoutParams(new LinearLayout.LayoutParams(width/3, width/3));
			layout3.setLayoutParams(new LinearLayout.LayoutParams(width/3, width/3));
			//设置内边距 
			layout1.setPadding(10, 10, 10, 10);
			layout2.setPadding(10, 10, 10, 10);
			layout3.setPadding(10, 10, 10, 10);
			Log.e("yan", "size"+aibumList.size());
			// Full rows are those with p <= size / 3. With 7 albums, rows 1 and 2 are full and
			// show albums 0 to 5, and row 3 falls to the branches below.
			if(position<=aibumList.size()/3&&aibumList.size()>=3){
				Log.e("yan", "4444");
				GetHBitmapTask task=new GetHBitmapTask(iv1);
				task.executeOnExecutor(pool,aibumList.get((position-1)*3).getPhoto());
				GetHBitmapTask task2=new GetHBitmapTask(iv2);
				task2.executeOnExecutor(pool,aibumList.get((position-1)*3+1).getPhoto());
				GetHBitmapTask task3=new GetHBitmapTask(iv3);
				task3.executeOnExecutor(pool,aibumList.get((position-1)*3+2).getPhoto());
				tv.setText(aibumList.get((position-1)*3).getName());
				tvtwo.setText(aibumList.get((position-1)*3+1).getName());
				tvthree.setText(aibumList.get((position-1)*3+2).getName());
				iv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,AlbumPictwoActivity.class);
						intent.putExtra("user", uid);
						// position is final, so the album is looked up again when the click
						// happens.
						intent.putExtra("album",aibumList.get((position-1)*3));
						context.startActivity(intent);
					}
				});
				iv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,AlbumPictwoActivity.class);
						intent.putExtra("user", uid);
						intent.putExtra("album",aibumList.get((position-1)*3+1));
						context.startActivity(intent);
					}
				});
				iv3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,AlbumPictwoActivity.class);
						intent.putExtra("user", uid);
						intent.putExtra("album",aibumList.get((position-1)*3+2));
						context.startActivity(intent);
					}
				});
			}else if(aibumList.size()%3==1){
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				GetHBitmapTask task=new GetHBitmapTask(iv1);
				task.executeOnExecutor(pool,aibumList.get((position-1)*3).getPhoto());
				tv.setText(aibumList.get((position-1)*3).getName());
				tvtwo.setVisibility(View.GONE);
				tvthree.setVisibility(View.GONE);
				iv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,AlbumPictwoActivity.class);
						intent.putExtra("user", uid);
						intent.putExtra("album",aibumList.get((position-1)*3));
						context.startActivity(intent);
					}
				});
			}else if(aibumList.size()%3==2){
				Log.e("yan", "22222");
				layout3.setVisibility(View.GONE);
				GetHBitmapTask task=new GetHBitmapTask(iv1);
				task.executeOnExecutor(pool,aibumList.get((position-1)*3).getPhoto());
				GetHBitmapTask task2=new GetHBitmapTask(iv2);
				task2.executeOnExecutor(pool,aibumList.get((position-1)*3+1).getPhoto());
				tv.setText(aibumList.get((position-1)*3).getName());
				tvtwo.setText(aibumList.get((position-1)*3+1).getName());
				tvthree.setVisibility(View.GONE);
				iv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,AlbumPictwoActivity.class);
						intent.putExtra("user", uid);
						intent.putExtra("album",aibumList.get((position-1)*3));
						context.startActivity(intent);
					}
				});
				iv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,AlbumPictwoActivity.class);
						intent.putExtra("user", uid);
						intent.putExtra("album",aibumList.get((position-1)*3+1));
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
	/**
	 * Avatar view of the header row, set each time row 0 is built.
	 */
	private CircleImageView header;
	private void setMenuHeader() {
		if(MyMsg.getInstance().getHeader()!=null){
			final String fid;
			fid=MyMsg.getInstance().getHeader();
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpUtil.getFileById(fid, MyMsg.getInstance().getId(), MyMsg.getInstance().getKey());
				}
			}).start();
		}
	}
	
	/**
	 * One executor shared by every row of this adapter.
	 */
	ExecutorService pool=Executors.newSingleThreadExecutor();
	
	public void getUserHeaderbg(){
		new Thread(new Runnable() {
			private InputStream in;

			@Override
			public void run() {
				in=HttpUtil.getFileById(bg, MyMsg.getInstance().getId(), MyMsg.getInstance().getKey());
			}
		}).start();
	}
}
