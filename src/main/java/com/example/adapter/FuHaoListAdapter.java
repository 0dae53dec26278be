/*
 * Fills a ranking list of users, marking the first three rows with gold, silver and copper badges
 * and numbering the rest from 4. The type string picks the board: "renqibang" shows role level
 * from Levels.role_levelsImgs with meili, and "fuhaobang" shows user level from
 * Levels.user_levelsImgs with money. Avatar loads run one at a time on a single-thread executor
 * owned by each adapter. Tapping the avatar opens the user's profile; tapping the row opens the
 * game page on "renqibang" and the profile on other boards.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ui.Levels;
import com.example.xinglu.EveryOneInfoActivity;
import com.example.xinglu.GameShouYeAct;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FuHaoListAdapter extends BaseAdapter{
	private List<User> users = new ArrayList<User>();
	private Context context;
	private int[] rolelevelsImages;
	private int[] userlevelsImages;
	/**
	 * Static, so one map is shared by every adapter instance; getView builds a row only while the
	 * map has no view under key 0.
	 */
	public static Map<Integer,View> views=new HashMap<Integer, View>();
	private String slevel="";
	private String ulevel="";
	/**
	 * Board type; it must not be null, since getView and the row click call equals on it.
	 */
	private String type="";
	
	ExecutorService pool = Executors.newSingleThreadExecutor();
	
	public FuHaoListAdapter(Context context,List<User> users,String type) {
		this.context=context;
		this.users=users;
		this.type=type;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When key 0 holds a view, nothing is built and convertView is returned as it was passed
		// in.
		if(views.get(0)==null){
			convertView =LayoutInflater.from(context).inflate(R.layout.playlastlistitem, null);
				
			TextView num=(TextView)convertView.findViewById(R.id.fuhao_num);
			ImageView iv=(ImageView)convertView.findViewById(R.id.fuhao_img);
			ImageView vip=(ImageView) convertView.findViewById(R.id.playlast_vip_img);
			ImageView level=(ImageView) convertView.findViewById(R.id.playlast_level_img);
			ImageView header_iv=(ImageView) convertView.findViewById(R.id.playlastlistitem_header_iv);
			TextView name=(TextView) convertView.findViewById(R.id.playladtitem_qinmi_tv);
			TextView meili=(TextView) convertView.findViewById(R.id.playlast_meili_tv);
			
			// The listener reads users at tap time, so it opens whoever is at that index when
			// tapped.
			header_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("otherid", users.get(position).getUid());
					intent.setClass(context, EveryOneInfoActivity.class);
					context.startActivity(intent);
				}
			});
			
			 // A null vip keeps the badge as the layout sets it; 1 and 2 pick the small badges,
			 // and any other value makes it visible with no background set here.
			 if(users.get(position).getVip()!=null)
			 {
				 Log.e("yan", "@@");
				 vip.setVisibility(View.VISIBLE);
			 if(users.get(position).getVip().intValue()==1)
			 {
				 vip.setBackgroundResource(R.drawable.vipsmallone);				 
			 }
			 else if(users.get(position).getVip().intValue()==2)
			 {
				 vip.setBackgroundResource(R.drawable.vipsmalltwo);
			 }	 
			 }
			 
				// Shows meili in parentheses, or "(0)" when absent; on "fuhaobang" the money
				// branch below overwrites it.
				if(users.get(position).getMeili()==null)
				{
					meili.setText("(0)");
				}
				else
				{
					meili.setText("("+users.get(position).getMeili()+")");
				}
			 
			 if(type.equals("renqibang"))
			 {
				 slevel = users.get(position).getSlevel();
					//用户等级
				rolelevelsImages=Levels.role_levelsImgs;		
				if(slevel==null)
				{
					level.setImageResource(rolelevelsImages[0]);

				}
				else
				{
					// The level string is used as an index into the image array, so "3" shows the
					// fourth image; a null level shows the first.
					level.setImageResource(rolelevelsImages[Integer.parseInt(slevel)]);

				}
				
				if(users.get(position).getMeili()==null)
				{
					meili.setText("(0)");
				}
				else
				{
					meili.setText("("+users.get(position).getMeili()+")");
				}

			 }
			 else if(type.equals("fuhaobang"))
			 {
				 // Same scheme as the role level, but indexed into the user level images.
				 ulevel=users.get(position).getUlevel();
				//用户等级
				 userlevelsImages=Levels.user_levelsImgs;				
				if(ulevel==null)
				{
					level.setImageResource(userlevelsImages[0]);
				}
				else
				{
					level.setImageResource(userlevelsImages[Integer.parseInt(ulevel)]);
				}	

				if(users.get(position).getMoney()==null)
				{
					meili.setText("(0)");
				}
				else
				{
					meili.setText("("+users.get(position).getMoney()+")");
				}
			 }
			 name.setText(users.get(position).getName()); 
			 
			
			 String header = users.get(position).getMphoto();
			 if(header!=null)
			 {
				 GetHBitmapTask task=new GetHBitmapTask(header_iv);
				 task.executeOnExecutor(pool, header);
			 }
			 
				LinearLayout ranklayout = (LinearLayout) convertView.findViewById(R.id.rank_layout);
				ranklayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(type.equals("renqibang"))
						{
							// An absent grole, zero or less means no game to open.
							if(users.get(position).getGrole()!=null&&Integer.parseInt(users.get(position).getGrole())>0)
							{
							Intent intent=new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", users.get(position));
							intent.setClass(context, GameShouYeAct.class);
							intent.putExtras(bundle);
							context.startActivity(intent);	
							}
							else
							{
								Toast.makeText(context, "抱歉，暂时还没有ta的游戏", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Intent intent=new Intent();
							intent.putExtra("otherid", users.get(position).getUid());
							intent.setClass(context, EveryOneInfoActivity.class);
							context.startActivity(intent);
						}
						
					}
				});
			 
			 
			 
			 // Indexes 0 to 2 hide the number and show a medal image instead.
			 if (position==0) {
			   	num.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mark_glodn);
				
				} else if (position==1) {
				    	num.setVisibility(View.GONE);
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.mark_silver);
				   
				} else if (position==2) {
				    	num.setVisibility(View.GONE);
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.mark_copper);
				    
				}else{
					    // Rows count from 1, so index 3 shows "4".
					    num.setText(position+1+"");
					    if(num.getText().equals("3"))
						{
					    	num.setTextColor(context.getResources().getColor(R.color.blue));
						}
				}
		}
		
		return convertView;
	}
}
