/*
 * Shows the comments of one DynamicEntity as rows of tappable text. getView builds an HTML string
 * in which the commenter's name, an optional reply marker with the replied-to name, and the
 * comment body are each an anchor whose href is a fixed keyword. Html.fromHtml turns these anchors
 * into URLSpans, and the code then swaps each one for a MyclickSpan over the same range.
 * MyclickSpan picks a colour from the keyword and, for the two name links, opens
 * EveryOneInfoActivity for that user. Row count, items and click targets all read the entity's
 * comment list at the time of each call.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xinglu.EveryOneInfoActivity;
import com.alnemex.newstarway.entity.DynamicEntity;
import com.alnemex.newstarway.entity.PingLunEntity;
import com.alnemex.newstarway.entity.User;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestAdapter extends BaseAdapter{
	 public static Map<Integer, View> views = new HashMap<Integer, View>();
	 private Context context ; 
	 private DynamicEntity dynamicEntity;
	 private User user;
	//用用户信息实体类存放用户信息
	private List<User> users = new ArrayList<User>();
	//评论实体类
	private List<PingLunEntity> PingLuns = new ArrayList<PingLunEntity>();
	
	
   private ViewHolder viewHolder;
   
   /**
    * Only the entity reference is kept, so getCount, getItem, getView and every click read
    * getCommentEntities() afresh each time.
    */
   public TestAdapter(Context context ,DynamicEntity dynamicEntity){  
       this.context = context ; 
       this.dynamicEntity = dynamicEntity;
       
   }

   
  
	@Override
	public int getCount() {
		
		// One row per comment, so an empty comment list gives an empty list view.
		return dynamicEntity.getCommentEntities().size();
	}
	



	@Override
	public Object getItem(int position) {
		
		return dynamicEntity.getCommentEntities().get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is just the position, so ids are not stable if comments are inserted or
		// removed.
		return position;
	}
	

     
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row gets a holder stored in its tag, and a recycled row reads that holder back.
		// The shared viewHolder field is reassigned on every call before it is used.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment_reply, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.comment_reply_writer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The href values are keywords, not addresses, and MyclickSpan reads them back through
		// getURL. htmlEncode escapes user text so that a name or body containing < or & stays
		// plain text.
		StringBuilder actionText = new StringBuilder();
		actionText.append("<a style=\"text-decoration:none;\" href='username'>"
						  + TextUtils.htmlEncode(dynamicEntity.getCommentEntities().get(position).getUname())+ " </a>");
		//被回复的用户名不为空且和评论者不一样
		if (dynamicEntity.getCommentEntities().get(position).getPuname() != null&&
				!(dynamicEntity.getCommentEntities().get(position).getUname().equals
						(dynamicEntity.getCommentEntities().get(position).getPuname())))
		{
			// Reply form: commenter A replying to B with "hi" renders as "A 回复 B : hi". When
			// puname is null or equals uname, the else branch renders just "A : hi".
			actionText.append("<a style=\"text-decoration:none;\" href='text'>回复 </a>");
			actionText.append("<a style=\text-decoration:none;\" href='singstar'> "
							  +TextUtils.htmlEncode(dynamicEntity.getCommentEntities().get(position).getPuname())+"</a>");
			actionText.append(" : <a style=\"text-decoration:none;\" href='star'>"
							  +TextUtils.htmlEncode(dynamicEntity.getCommentEntities().get(position).getContent())+" </a>");
		}
		else
		{
			actionText.append
			(": <a style=\"text-decoration:none;\" href='star'>"+
			TextUtils.htmlEncode(dynamicEntity.getCommentEntities().get(position).getContent())+" </a>");
		}
		
		// The ImageGetter returns null, so any img tag in the text gets no drawable. The null tag
		// handler means only standard tags are handled.
		viewHolder.text.setText(Html.fromHtml(actionText.toString(),
			new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					
					return null;
				}
			}, null));
		
		// ClickableSpan.onClick only fires when the TextView has a LinkMovementMethod.
		viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = viewHolder.text.getText();
		int ends = text.length();
		// After setMovementMethod the TextView holds a Spannable buffer, and this cast depends on
		// that.
		Spannable spannable =(Spannable)viewHolder.text.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// The copy keeps the characters but drops every span, so the URLSpans from fromHtml are
		// gone and only the MyclickSpans added below remain, each over its anchor's original
		// range.
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();//rmb the link clicked color not change 
		for(URLSpan url : urlspan){
			// Each span captures this row's position, so a tap resolves to the comment bound at
			// that position when the row was filled.
			MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),context,viewHolder.text,position);
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		viewHolder.text.setText(stylesBuilder);
		return convertView;
	}
	

	public class ViewHolder {
        private LinearLayout comLayout;
        private TextView text;
        
    }
	/**
	 * The content field holds the anchor keyword, which decides both the link colour and what a
	 * tap does.
	 */
	class MyclickSpan extends ClickableSpan {  
		
		private TextView textview;
		private String content;
	    private int position; 
	    private int gposition; 
		  private Context context;
	      
	    MyclickSpan(String content, Context context,TextView textview,int position) {  
	    this.content = content ;  
	    this.context = context;  
	    this.textview = textview;
	    this.gposition = gposition;
	    this.position = position;
	    }

		@Override
	    public void updateDrawState(TextPaint ds) {  
	        super.updateDrawState(ds);
	          
	    //去除链接的下划线  
	    ds.setUnderlineText(false);  
	     // "username" and "singstar" links are drawn red; every other keyword, such as "text" and
	     // "star", is drawn black.
	     if(content.equals("username")){  
	            ds.setColor(Color.RED);  
	        }  
	     else if(content.equals("singstar"))
	      {
	    	 ds.setColor(Color.RED); 
	      }
	     else
	     {
	    	 ds.setColor(Color.BLACK);
	     }
	    } 
	   
	    @Override  
	     public void onClick(View widget) {  
	      // "username" sends the commenter's uid and "singstar" sends the replied-to puid, both as
	      // the "otherid" extra. Taps on any other keyword do nothing.
	      if (content.equals("username")) 
	      {        
	    	   Intent intent = new Intent();
	    	   
	    	   intent.putExtra("otherid",dynamicEntity.getCommentEntities().get(position).getUid());
	    	   intent.setClass(context, EveryOneInfoActivity.class);
	    	   context.startActivity(intent);
	           // After launching the profile, the whole TextView is set not clickable.
	           textview.setClickable(false);
	      }  
	       else if(content.equals("singstar"))
	       {
	    	    Intent intent = new Intent();
	    	    intent.putExtra("otherid",dynamicEntity.getCommentEntities().get(position).getPuid());
	            intent.setClass(context, EveryOneInfoActivity.class);
	            context.startActivity(intent);
	            textview.setClickable(false);
	       }
	     } 
	   
	   }
}
