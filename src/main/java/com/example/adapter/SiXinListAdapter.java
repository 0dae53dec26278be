/*
 * Builds the rows of a private-message list from Sixin entries, each showing an avatar, a name,
 * the message text or a label for voice and picture messages, and an unread marker. The marker
 * depends on two SharedPreferences files: "sixin" holds an entry per suid, and "mytalk" holds a
 * "tixing" flag that hides every marker when it is "true". Avatars come from ImgManager by name
 * when cached, otherwise from a task on a single worker thread.
 */
package com.example.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.CircleImageView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.Sixin;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.ImgManager;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SiXinListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself; the constructor replaces this initial ArrayList.
	 */
	private List<Sixin> sixins=new ArrayList<Sixin>();
	private Context context;
	/**
	 * These view fields are reassigned on every getView and only refer to the most recently built
	 * row.
	 */
	private ImageView hasSiliaoImageView;
	private CircleImageView header;
	private TextView text,name;
	ExecutorService pool = Executors.newSingleThreadExecutor();
	public  SiXinListAdapter(Context context,List<Sixin> sixins){
		this.context=context;
		this.sixins=sixins;
	}
	@Override
	public int getCount() {
		return sixins.size();
	}

	@Override
	public Object getItem(int position) {
		return sixins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call; convertView is ignored and both preference files
		// are read again each time.
		View view=LayoutInflater.from(context).inflate(R.layout.sixinlistitem, null);
		//如果TIXING是TRUE，就不显示信息提醒
		SharedPreferences sp=context.getSharedPreferences("mytalk", Context.MODE_PRIVATE);
		String tixing=sp.getString("tixing", "");
		//从SHAREPREFERENCE中去读取KEY为SUID的value
		SharedPreferences share=context.getSharedPreferences("sixin", Context.MODE_PRIVATE);
		Log.e("yan","share"+share.toString());
		// Any non-empty value stored under this row's suid counts as unread; the empty default
		// means no entry.
		String unread=share.getString(sixins.get(position).getSuid(),"");
		Log.e("yan","suidddd"+unread);
		
		hasSiliaoImageView=(ImageView)view.findViewById(R.id.sixinlistitem_hasxinxi_img);//是否有新消息的小感叹号
		
		if(unread.equals("") || tixing.equals("true")){
			//如果没有设置这个key，说明没有添加这个频道
			hasSiliaoImageView.setVisibility(View.INVISIBLE);
		}else{
			//设置这个频道，按照正常的显示
			hasSiliaoImageView.setVisibility(View.VISIBLE);
		}
		header=(CircleImageView)view.findViewById(R.id.sixinlistitem_header_iv);
		text=(TextView)view.findViewById(R.id.sixinlistitem_text);
		name=(TextView)view.findViewById(R.id.sixinlistitem_name_tv);
		// When the current user's MyMsg id equals the suid, the row shows the a-side's name and
		// avatar; otherwise it shows the su-side's.
		if(MyMsg.getInstance().getId().equals(sixins.get(position).getSuid())){
			// The bitmap cache is keyed by display name; on a miss the header value is handed to
			// GetHBitmapTask instead.
			if(ImgManager.getBitmap(sixins.get(position).getAname())!=null){
				header.setImageBitmap(ImgManager.getBitmap(sixins.get(position).getAname()));
			}else{
				GetHBitmapTask task=new GetHBitmapTask(header);
				task.executeOnExecutor(pool, sixins.get(position).getAheader());
			}
			name.setText(sixins.get(position).getAname());
			text.setText(sixins.get(position).getText());
			// Sound and photo messages replace the text with a fixed label; any other ctype keeps
			// getText.
			if(sixins.get(position).getCtype().equals("sound")){
				text.setText("语音");				
			}else if(sixins.get(position).getCtype().equals("photo")){
				text.setText("图片");		
			}
		}else{
			if(ImgManager.getBitmap(sixins.get(position).getSuname())!=null){
				header.setImageBitmap(ImgManager.getBitmap(sixins.get(position).getSuname()));
			}else{
				GetHBitmapTask task=new GetHBitmapTask(header);
				task.executeOnExecutor(pool, sixins.get(position).getSuheader());
			}
			name.setText(sixins.get(position).getSuname());
			text.setText(sixins.get(position).getText());
			if(sixins.get(position).getCtype().equals("sound")){
				text.setText("语音");				
			}else if(sixins.get(position).getCtype().equals("photo")){
				text.setText("图片");		
			}
		}
		
		return view;
	}
}
