/*
 * Turns a list of users into home-screen rows of image tiles: row 0 shows the first user alone,
 * row 1 shows users 1 and 2 side by side, and each later row shows up to three more. getCount
 * derives the row count from the list size. getView builds each row once, stores it in views by
 * position and returns the stored view afterwards, ignoring convertView. Images load through tasks
 * queued on one worker thread, and tapping a tile opens GameShouYeAct with that user under the
 * extra "user"; releaseView trims distant rows after each getView and notifyDataSetChanged empties
 * the cache.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xinglu.GameShouYeAct;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShouYeAdapter extends BaseAdapter{
	
	/**
	 * The caller's own list, not a copy, so later changes to it are seen by getCount and by the
	 * click handlers, which look users up only when tapped.
	 */
	private List<User> users;
	private Context context;
	/**
	 * All image loads of this adapter run on this one thread, one after another in the order the
	 * rows are built.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();
	private Integer count;
	/**
	 * This adapter's row cache keyed by row position. Rows are built once for the current data
	 * and later calls return the cached view, never convertView.
	 */
	public Map<Integer,View>views=new HashMap<Integer, View>();
	
	public ShouYeAdapter(Context context,List<User>users2) {
		users=new ArrayList<User>();
		this.context=context;
		this.users=users2;
	}

	@Override
	public int getCount() {
		// Row 0 holds one user, row 1 two, each later row three. Worked: 0 or 1 users give 1 row,
		// 2 users give 0+2 = 2, 4 users give 1+2 = 3 (user 3 alone in the last row), and 6 users
		// give 2+1 = 3 with no partial row.
		if(users.size()%3!=0 && users.size()!=1){
			count=users.size()/3+2;
		}else{
			count=users.size()/3+1;
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rootView1,rootView2;
        
	    // 第一次创建view,以后直接从集合中拿
		//获取屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
        int height = wm.getDefaultDisplay().getHeight(); // 屏幕高度（像素）
		
		// Row 0 is built only while no cached view exists; with an empty list the bare top layout
		// is still inflated and cached.
		if(position==0&&views.get(0)==null){
			View rootView = LayoutInflater.from(context).inflate(R.layout.shouyetopitem, null);
			
			if(users.size()>0){
				ImageView topimg=(ImageView)rootView.findViewById(R.id.top_img); 
				Log.e("yan", "搞"+topimg.getHeight());
				TextView topname=(TextView)rootView.findViewById(R.id.top_name);
				topname.setText(users.get(0).getName());
				topimg.setPadding(15,15, 15, 15);
				//异步加载图片
				String header=users.get(0).getPoster();
				if(header!=null){
					Log.e("yan","1111");
					// The top tile loads the poster through GetBitmapTask, while every other tile
					// loads getSphoto through GetHBitmapTask; a null value only skips the image,
					// and the tile still gets its name and click handler.
					GetBitmapTask task=new GetBitmapTask(topimg);
					task.executeOnExecutor(pool, header);
				}
				//设置点击事件
				topimg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						Log.e("yan", "users.get"+users.get(0));
						// The user is fetched at tap time, so the Bundle carries whatever sits at
						// index 0 then; putSerializable requires User to be Serializable.
						bundle.putSerializable("user", users.get(0));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
			}
			views.put(0, rootView);
		}else{
			rootView1=views.get(0);
		}
		 
		// Row 1 needs at least two users; with one user getCount returns 1, so this row is never
		// requested.
		if(position==1&&users.size()>1&&views.get(position)==null){
			View rootView = LayoutInflater.from(context).inflate(R.layout.shouyemiddleitem,null );
			views.put(position, rootView);
			ImageView iv1=(ImageView)rootView.findViewById(R.id.shouye_middle_one); 
			ImageView iv2=(ImageView)rootView.findViewById(R.id.shouye_middle_two); 
			FrameLayout frameone=(FrameLayout)rootView.findViewById(R.id.middle_layout_one);
			FrameLayout frametwo=(FrameLayout)rootView.findViewById(R.id.middle_layout_two);
			// Each tile is a square of half the screen width less 30px, e.g. (1080-30)/2 = 525px;
			// the third argument is the layout weight.
			frameone.setLayoutParams(new LinearLayout.LayoutParams((width-30)/2,(width-30)/2,17.0F));
			frametwo.setLayoutParams(new LinearLayout.LayoutParams((width-30)/2,(width-30)/2,17.0F));
			TextView topnameone=(TextView)rootView.findViewById(R.id.middle_name_one);
			TextView topnametwo=(TextView)rootView.findViewById(R.id.middle_name_two);
			iv1.setPadding(15, 15, 7, 15);
			iv2.setPadding(7,15, 15, 15);
			//先判断是否超过三个朋友，如果超过就正常显示，否则只显示一个
			if(users.size()>=3){
			  String header1 = users.get(1).getSphoto();
			  if( header1!= null){
				  GetHBitmapTask task=new GetHBitmapTask(iv1);
				  task.executeOnExecutor(pool, header1);
			  }
			  String header2 = users.get(2).getSphoto();
			  if( header2!= null){
				  GetHBitmapTask task=new GetHBitmapTask(iv2);
				  task.executeOnExecutor(pool, header2);
			  }
				topnameone.setText(users.get(1).getName());
				topnametwo.setText(users.get(2).getName());
				//设置监听器,点去第一个图片
				iv1.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get(1));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				//点去第二个图片
				iv2.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get(2));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				
			}else if(users.size()==2){
				//如果只有两个朋友，则让第二个图片消失
	            String header1 = users.get(1).getSphoto();
	            if (header1 != null) {
	            	GetHBitmapTask task=new GetHBitmapTask(iv1);
					task.executeOnExecutor(pool, header1);
				}
				FrameLayout middlelayouttwo=(FrameLayout)rootView.findViewById(R.id.middle_layout_two);
				// With exactly two users the second tile is set to GONE, so it takes no space in
				// the row.
				middlelayouttwo.setVisibility(View.GONE);
				topnameone.setText(users.get(1).getName());
				//设置监听器,点去第一个图片
				iv1.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get(1));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				
			}
			
		}else if(position>1&&views.get(position)==null){
			View rootView = LayoutInflater.from(context).inflate(R.layout.shouyebottomitem,null );
			views.put(position, rootView);
			ImageView iv1=(ImageView)rootView.findViewById(R.id.shouye_bottom_one); 
			ImageView iv2=(ImageView)rootView.findViewById(R.id.shouye_bottom_two); 
			ImageView iv3=(ImageView)rootView.findViewById(R.id.shouye_bottom_three); 
			TextView bottomnameone=(TextView)rootView.findViewById(R.id.bottom_name_one);
			TextView bottomnametwo=(TextView)rootView.findViewById(R.id.bottom_name_two);
			TextView bottomnamethree=(TextView)rootView.findViewById(R.id.bottom_name_three);
	        
	        // 40dp in pixels. At density 3 that is 120px.
	        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());  
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,17.0F); 
	        // Bottom tiles are squares of a third of DeviceInfo's width after the 40dp margin: at
	        // 1080px and density 3, (1080-120)/3 = 320px. One params object is shared by all three
	        // frames.
	        params.width = (DeviceInfo.getInstance(context).getDeviceWidth() - padding) / 3;
			params.height = (DeviceInfo.getInstance(context).getDeviceWidth() - padding) / 3;
			FrameLayout framelayout1=(FrameLayout)rootView.findViewById(R.id.framelayout1);
			FrameLayout framelayout2=(FrameLayout)rootView.findViewById(R.id.framelayout2);
			FrameLayout framelayout3=(FrameLayout)rootView.findViewById(R.id.framelayout3);
			framelayout1.setLayoutParams(params);
			framelayout2.setLayoutParams(params);
			framelayout3.setLayoutParams(params);
			
			// A full three-user row needs the row to lie within size/3 and at least six users;
			// otherwise the row is treated as the partial last row. Worked: with 8 users size/3 =
			// 2, so row 2 shows users 3 to 5 and row 3 falls to the size%3 == 2 branch with users
			// 6 and 7; with 4 users row 2 falls to size%3 == 1 and shows user 3.
			if(position<=(users.size()/3) && users.size()>=6){
				// Rows 0 and 1 hold users 0 to 2, so row p starts at index (p-1)*3: row 2 at 3,
				// row 3 at 6.
				String header1=users.get((position-1)*3).getSphoto();
				if( header1!= null){
					GetHBitmapTask task= new GetHBitmapTask(iv1);
					task.executeOnExecutor(pool, header1);
				}
				String header2=users.get((position-1)*3+1).getSphoto();
				if( header2!= null){
					GetHBitmapTask task= new GetHBitmapTask(iv2);
					task.executeOnExecutor(pool, header2);
				}
				String header3=users.get((position-1)*3+2).getSphoto();
				if( header3!= null){
					GetHBitmapTask task= new GetHBitmapTask(iv3);
					task.executeOnExecutor(pool, header3);
				}
				
				bottomnameone.setText(users.get((position-1)*3).getName());
				bottomnametwo.setText(users.get((position-1)*3+1).getName());
				bottomnamethree.setText(users.get((position-1)*3+2).getName());
				//设置图片的点去事件
				iv1.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get((position-1)*3));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				iv2.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get((position-1)*3+1));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				iv3.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get((position-1)*3+2));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				
			}
			//最后一行只有一个用户
			else if(users.size()%3==1){
				// Only the first tile is filled; the other two are left as inflated, with no name,
				// image or click handler.
				bottomnameone.setText(users.get((position-1)*3).getName());
				String header1=users.get((position-1)*3).getSphoto();
				if( header1!= null){
					GetHBitmapTask task= new GetHBitmapTask(iv1);
					task.executeOnExecutor(pool, header1);
				}
				iv1.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get((position-1)*3));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
			}else if(users.size()%3==2){
				//最后一行只有两个用户
				String header1=users.get((position-1)*3).getSphoto();
				if( header1!= null){
					GetHBitmapTask task= new GetHBitmapTask(iv1);
					task.executeOnExecutor(pool, header1);
				}
				String header2=users.get((position-1)*3+1).getSphoto();
				if( header2!= null){
					GetHBitmapTask task= new GetHBitmapTask(iv2);
					task.executeOnExecutor(pool, header2);
				}
				bottomnameone.setText(users.get((position-1)*3).getName());
				bottomnametwo.setText(users.get((position-1)*3+1).getName());
				//设置图片点击事件
				iv1.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get((position-1)*3));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				iv2.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("user", users.get((position-1)*3+1));
						intent.setClass(context, GameShouYeAct.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				
			}
			
		}else{
			rootView2=views.get(position);
		}
		// Trimming runs after the row is cached and only removes keys up to position-10 or from
		// position+5, so the key for this position survives and the lookup below always finds a
		// view.
		releaseView(position);
		// A row that releaseView removed earlier was rebuilt from scratch above, which starts its
		// image loads again.
		return views.get(position);
	}
  /**
* 从缓存中移除离当前位置较远的view：
* 角标小于i-10的，以及从i+5开始的
*/
private void releaseView(int i){
	// Nothing is evicted before position 10. The first loop removes keys position-10 down to 1 and
	// keeps key 0, so the top row always stays; at position 12 it removes keys 2 and 1.
	if(i>=10){
		for(int j=i-10;j>0;j--){
			views.remove(j);
			}
		// Up to the last row's key.
		for(int j=i+5;j<getCount();j++){
			views.remove(j);
			}
		}
	}

/**
 * Decodes an image file downsampled by a power of two so its longer side lands near two thirds of
 * imageWidth (integer math: 600 gives 400); returns null when the file cannot be opened.
 */
public static Bitmap decodeFile(String f,int imageWidth){
    Bitmap b = null;
    // Find the correct scale value. It should be the power of 2.
     File file=new File(f);
		int IMAGE_MAX_SIZE = imageWidth * 2/3;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f, o);
            double scale = 1.0;
            
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
               // The exponent is log2 of longest side over the limit, rounded. Worked: limit 400
               // and a 1600x1200 picture give 0.25, exponent 2, sample 4, decoding at 400x300; a
               // 450px side gives 0.89, exponent 0, and stays full size.
               scale = Math.pow(2.0, (int) Math.round(Math.log((double) IMAGE_MAX_SIZE / Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = (int) scale;
            // Second pass decodes the pixels with the chosen sample size; a missing file lands in
            // the FileNotFoundException catch and null is returned.
            FileInputStream fis = new FileInputStream(file);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
			e.printStackTrace();
		}
        return b;
    }


	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache forces every row to be rebuilt from the current list on the
		// next getView.
		super.notifyDataSetChanged();
		views.clear();
	}	

}
