/*
 * Lays out an album for AlbumPictwoActivity as a list. Row 0 is a header with an add button, shown
 * only to the album owner, and, when photos exist, the first photo. Each later row shows up to
 * three photos side by side. Every getView inflates a new row and loads images through
 * GetHBitmapTask on one single-thread executor. Tapping a photo opens PhotoAvatarDetailActivity
 * with the photo's index, the album and the size value that getCount stores, so getCount must run
 * before any tap.
 */
package com.example.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.xinglu.AlbumPictwoActivity;
import com.example.xinglu.PhotoAvatarDetailActivity;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.PhotoInfo;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.XiTongAlbumActivity;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XiangcetwoAdapter extends BaseAdapter {

	private AlbumPictwoActivity context;
	private List<PhotoInfo> photos;
	private PhotoAibum album;
	private String ownerId;
	public static final String TAG = "XiangceAdapter";
	private int size;
	/**
	 * Device width in pixels, read once here and used to size each photo cell to a third of it.
	 */
	int width = 0;
	private int count =0;
	/**
	 * One worker thread, so all bitmap loads for this adapter run in submission order.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();

	public XiangcetwoAdapter(AlbumPictwoActivity context,
			List<PhotoInfo> photos, PhotoAibum album,String ownerId) {
		this.context = context;
		this.photos = photos;
		this.album = album;
		this.ownerId = ownerId;
		this.width = DeviceInfo.getInstance(context).getDeviceWidth();

	}

	@Override
	public int getCount() {
		// Row 0 is the header, so the count is one plus the number of photo rows. For example, 0
		// photos give 1, 6 photos give 6/3+1 = 3, and 7 photos give 7/3+2 = 4, where the extra row
		// holds the leftover photo.
		if(photos.size()==0){
			this.count = 1;
		}else if(photos.size()%3==0){
			this.count = (photos.size()/3)+1;
		}else{
			this.count = (photos.size()/3)+2;
		}
		// size is cached here because the click listeners send it as the "count" extra.
		this.size = photos.size();
		Log.e("jiang", count+"");
		return count;
	}

	@Override
	public Object getItem(int position) {
		// A row has no single backing item, since it is either the header or a group of up to
		// three photos.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("yan", "!!!!");
		// The header row is always inflated anew. Its add-button wiring is the same whether or not
		// the album is empty; only the non-empty case also loads and links the first photo.
		if (position == 0) {
			if(photos.size()==0){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.xiangcetopitem, null); 
				Button xiangcetop_add = (Button) convertView
						.findViewById(R.id.xiangcetop_add_btn);
				Log.e("yan", "usssssss" + ownerId);
				// The add button stays visible only when ownerId equals the current user's id from
				// MyMsg. Tapping it opens XiTongAlbumActivity with the album and finishes this
				// activity.
				if (!ownerId.equals(MyMsg.getInstance().getId().toString())) {
					xiangcetop_add.setVisibility(View.GONE);
				}
				xiangcetop_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("album", album);
						intent.setClass(context, XiTongAlbumActivity.class);
						context.startActivity(intent);
						context.finish();
					}
				});
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.xiangcetopitem, null);
				ImageView iv = (ImageView) convertView
						.findViewById(R.id.xiangcetop_item_img);
				GetHBitmapTask task = new GetHBitmapTask(iv);
				// The header shows photos.get(0), which is also the first cell of row 1.
				task.executeOnExecutor(pool, photos.get(0).getImg());
				Button xiangcetop_add = (Button) convertView
						.findViewById(R.id.xiangcetop_add_btn);
				if (!ownerId.equals(MyMsg.getInstance().getId().toString())) {
					xiangcetop_add.setVisibility(View.GONE);
				}
				xiangcetop_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("album", album);
						intent.setClass(context, XiTongAlbumActivity.class);
						context.startActivity(intent);
						context.finish();
					}
				});
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the header image opens the detail view at index 0.
						Intent intent = new Intent();
						intent.putExtra("position", 0);
						intent.putExtra("album", album);
						intent.putExtra("count", size);
						intent.setClass(context, PhotoAvatarDetailActivity.class);
						context.startActivity(intent);
					}
				});
			}
			

		} else if (position > 0) {
			Log.e("yan", "~!");
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xiangceitem, null);
			ImageView iv1 = (ImageView) convertView
					.findViewById(R.id.xiangce_first_img);
			ImageView iv2 = (ImageView) convertView
					.findViewById(R.id.xiangce_second_img);
			ImageView iv3 = (ImageView) convertView
					.findViewById(R.id.xiangce_third_img);
			LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.xiagnce_one_linear);
			LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.xiagnce_two_linear);
			LinearLayout layout3 = (LinearLayout) convertView.findViewById(R.id.xiagnce_three_linear);
			
			// Each cell is a square of width/3 pixels with 10px padding on every side.
			layout1.setLayoutParams(new LinearLayout.LayoutParams(width/3, width/3));
			layout2.setLayoutParams(new LinearLayout.LayoutParams(width/3, width/3));
			layout3.setLayoutParams(new LinearLayout.LayoutParams(width/3, width/3));
			layout1.setPadding(10, 10, 10, 10);
			layout2.setPadding(10, 10, 10, 10);
			layout3.setPadding(10, 10, 10, 10);
			// Row r is full when r <= size/3 and shows indices (r-1)*3 to (r-1)*3+2. For example,
			// with 7 photos rows 1 and 2 are full (indices 0 to 5), and row 3 falls to the else
			// branch.
			if(position<=photos.size()/3){
				String header1 = photos.get((position - 1) * 3)
						.getImg(); 
				GetHBitmapTask task1 = new GetHBitmapTask(iv1);
				task1.executeOnExecutor(pool, header1);
				String header2 = photos.get((position - 1) * 3+1)
						.getImg(); 
				GetHBitmapTask task2 = new GetHBitmapTask(iv2);
				task2.executeOnExecutor(pool, header2);
				String header3 = photos.get((position - 1) * 3+2)
						.getImg(); 
				GetHBitmapTask task3 = new GetHBitmapTask(iv3);
				task3.executeOnExecutor(pool, header3);
				iv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first cell's index is (position-1)*3, so row 2 opens index 3.
						Log.e("yan", "position"+(position - 1) * 3);
						Intent intent = new Intent();
						intent.putExtra("position", (position - 1) * 3);
						intent.putExtra("album", album);
						intent.putExtra("count", size);
						intent.setClass(context,
								PhotoAvatarDetailActivity.class);
						context.startActivity(intent);
					}
				});
				iv2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("yan", "position"+(position - 1) * 3+1);
						Intent intent = new Intent();
						intent.putExtra("position", (position - 1) * 3+1);
						intent.putExtra("album", album);
						intent.putExtra("count", size);
						intent.setClass(context,
								PhotoAvatarDetailActivity.class);
						context.startActivity(intent);
					}
				});
				iv3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("position", (position - 1) * 3+2);
						intent.putExtra("album", album);
						intent.putExtra("count", size);
						intent.setClass(context,
								PhotoAvatarDetailActivity.class);
						context.startActivity(intent);
					}
				});
			}else{
				// With one leftover photo, only the first cell of the last row is kept. With 7
				// photos, row 3 shows index 6.
				if(photos.size()%3==1){
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
					String header1 = photos.get((position - 1) * 3)
							.getImg(); 
					GetHBitmapTask task1 = new GetHBitmapTask(iv1);
					task1.executeOnExecutor(pool, header1);
					iv1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("position", (position - 1) * 3);
							intent.putExtra("album", album);
							intent.putExtra("count", size);
							intent.setClass(context,
									PhotoAvatarDetailActivity.class);
							context.startActivity(intent);
						}
					});
				}else
				if(photos.size()%3==2){
					Log.e("yan", "111111111");
					// With two leftover photos, only the third cell is hidden. With 8 photos, row
					// 3 shows indices 6 and 7.
					layout3.setVisibility(View.GONE);
					String header1 = photos.get((position - 1) * 3)
							.getImg(); 
					GetHBitmapTask task1 = new GetHBitmapTask(iv1);
					task1.executeOnExecutor(pool, header1);
					String header2 = photos.get((position - 1) * 3+1)
							.getImg(); 
					GetHBitmapTask task2 = new GetHBitmapTask(iv2);
					task2.executeOnExecutor(pool, header2);
					iv1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("position", (position - 1) * 3);
							intent.putExtra("album", album);
							intent.putExtra("count", size);
							intent.setClass(context,
									PhotoAvatarDetailActivity.class);
							context.startActivity(intent);
						}
					});
					iv2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("position", (position - 1) * 3+1);
							intent.putExtra("album", album);
							intent.putExtra("count", size);
							intent.setClass(context,
									PhotoAvatarDetailActivity.class);
							context.startActivity(intent);
						}
					});
				}
			}
		}
		// The convertView passed in is always replaced by a fresh inflation in both branches, so
		// rows are never reused.
		return convertView;
	}

}
