/*
 * Builds an emoji picker panel: a ViewPager of three grids, each showing 24 images taken from the
 * parallel image and name arrays in Chats, with indicator dots under it. Tapping an image creates
 * a SpannableString whose text is the emoji's name and whose whole length is drawn as that image.
 * The span is stored in the static editTempData and handed to the OnGetChatListener if one is set.
 * The first grid is filled at construction, while the second and third get their adapter and click
 * handler each time their page is selected in GuidePageChangeListener.
 */
package com.example.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChatView extends LinearLayout {
	private static final String TAG = "MyChatView";
	private LayoutInflater inflater;
	private View chatView;
	/**
	 * Image resource ids, one array per page; each index pairs with the same index in the matching
	 * names array.
	 */
	private int[] expressionImages;       //所有表情ID
	private int[] expressionImages1;
	private int[] expressionImages2;
	private String[] expressionImageNames;
	private String[] expressionImageNames1;
	private String[] expressionImageNames2;
	private ViewPager viewPager;          //注册表情的viewpager控件
	private ArrayList<GridView> grids;    //全部的表情变量
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private Button btn1,btn2,btn3,btn4;
	private ImageView page0,page1,page2;  //表情旁边的小原点


	public MyChatView(Context context) {
		super(context);
		initViewPager(context);
	}

	public MyChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewPager(context);
	}

	/**
	 * Must run from each constructor. It inflates chatview, wires the pager to the three grids and
	 * adds the inflated view as a child of this layout.
	 */
	private void initViewPager(Context context) {
		inflater = LayoutInflater.from(context);
		// 初始化界面
		chatView = inflater.inflate(R.layout.chatview, null);
		//找到表情打底的小原点
		page0 = (ImageView) chatView.findViewById(R.id.page0_select_f);
		page1 = (ImageView) chatView.findViewById(R.id.page1_select_f);
		page2 = (ImageView) chatView.findViewById(R.id.page2_select_f);
		//从工具类中获取表情的数据源
		expressionImages=Chats.expressionImgs;
		expressionImageNames=Chats.expressionImgNames;

		expressionImages1=Chats.expressionImgs1;
		expressionImageNames1=Chats.expressionImgNames1;

		expressionImages2=Chats.expressionImgs2;
		expressionImageNames2=Chats.expressionImgNames2;

		//找到viewpager控件
		viewPager = (ViewPager) chatView.findViewById(R.id.fabuact_chat_viewpager_f);
		// 装载表情的数组里存入gridview
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.chatgrid1, null);
		List<Map<String, Object>> listItems=new ArrayList<Map<String,Object>>();
		// Assumes the page-one arrays hold at least 24 entries; a shorter array throws
		// ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < 24; i++)
		{
			Map<String, Object> listItem=new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		// Each map's "image" value is bound to the R.id.image view of singleexpression, so grid
		// position i shows expressionImages[i].
		SimpleAdapter simpleAdapter=new SimpleAdapter(this.getContext(), listItems, R.layout.singleexpression, new String[]{"image"}, new int[]{R.id.image});
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				//将点击的表情转化为一个SapnableString
				Bitmap bitmaptu = BitmapFactory.decodeResource(getResources(),expressionImages[position%expressionImages.length]);
				ImageSpan imageSpantu=new ImageSpan(getContext(),bitmaptu);
				Log.e("devtag", imageSpantu+"tupian");
				SpannableString spannableString=new SpannableString(expressionImageNames[position].substring(0, expressionImageNames[position].length()));
				// The span covers every character of the name, so the text displays only the image
				// while the name stays in the string; substring(0, length) yields the whole name.
				spannableString.setSpan(imageSpantu, 0, expressionImageNames[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Log.e("devtag", spannableString+"8888");
				editTempData=spannableString;
				//如果监听器不为空，将点击的数据传回
				if (chatListener!=null) {
					chatListener.getChat(editTempData);
				}
			}
		});
		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.chatgrid2, null);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.chatgrid3, null);
		grids.add(gView3);
		// The pager adds a grid to the container when a page is built and removes that same grid
		// when the page is destroyed. Because instantiateItem returns the grid itself,
		// isViewFromObject can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		// Without this listener, pages two and three would never receive an adapter.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		addView(chatView);
	}

	/**
	 * Static, so it holds the span from the last tap in any MyChatView instance; it is assigned in
	 * the click handlers and never cleared here.
	 */
	public static SpannableString editTempData=null;
	OnGetChatListener chatListener;

	public void setOnGetChatListener(OnGetChatListener listener){
		this.chatListener = listener;
	}
	/**
	 * Receives each picked emoji as a span ready to insert into text. Only one listener is held,
	 * and setting another replaces it.
	 */
	public static interface OnGetChatListener{
		public void getChat(SpannableString editTempData);
	}
	/**
	 * Keeps the indicator dots in step with the page. For pages 1 and 2, it builds that grid's
	 * 24-item adapter and click handler each time the page is selected, so returning to a page
	 * rebuilds them.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				List<Map<String, Object>> listItems1=new ArrayList<Map<String,Object>>();

				for (int i = 0; i < 24; i++)
				{
					Map<String, Object> listItem=new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter1=new SimpleAdapter(getContext(), listItems1, R.layout.singleexpression, new String[]{"image"}, new int[]{R.id.image});
				gView2.setAdapter(simpleAdapter1);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Same span-building steps as on the first page, but reading
						// expressionImages1 and expressionImageNames1.
						Bitmap bitmaptu = BitmapFactory.decodeResource(getResources(), expressionImages1[position%expressionImages1.length]);
						ImageSpan imageSpantu=new ImageSpan(getContext(),bitmaptu);
						SpannableString spannableString=new SpannableString(expressionImageNames1[position].substring(0, expressionImageNames1[position].length()));
						spannableString.setSpan(imageSpantu, 0, expressionImageNames1[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						editTempData=spannableString;
						if (chatListener!=null) {
							chatListener.getChat(editTempData);
						}
					}
				});
				break;
			case 2:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				List<Map<String, Object>> listItems2=new ArrayList<Map<String,Object>>();
				for (int i = 0; i < 24; i++)
				{
					Map<String, Object> listItem=new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter2=new SimpleAdapter(getContext(), listItems2, R.layout.singleexpression, new String[]{"image"}, new int[]{R.id.image});
				gView3.setAdapter(simpleAdapter2);
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						// Same steps again over the third page's arrays, expressionImages2 and
						// expressionImageNames2.
						Bitmap bitmaptu = BitmapFactory.decodeResource(getResources(), expressionImages2[position%expressionImages2.length]);
						ImageSpan imageSpantu=new ImageSpan(getContext(),bitmaptu);
						SpannableString spannableString=new SpannableString(expressionImageNames2[position].substring(0, expressionImageNames2[position].length()));
						spannableString.setSpan(imageSpantu, 0, expressionImageNames2[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						editTempData=spannableString;
						if (chatListener!=null) {
							chatListener.getChat(editTempData);
						}
					}
				});
				break;
			}
		}

		/**
		 * Scroll progress is not used; only page selection drives the dots and adapters.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
