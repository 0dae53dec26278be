/*
 * A LinearLayout that shows a paged picker of expression images, with indicator dots, and reports
 * the picked expression as a SpannableString. Construction inflates the layout and fills the first
 * grid with entries 0–7; the second grid starts empty and is filled with entries 8–15 each time
 * page 1 is selected. A cell click takes the name from expressionImageNamesZiMu at the matching
 * index and turns it into a SpannableString with ExpressionUtil, passing the shared cache and
 * drawables. The result goes to the OnGetChatListener set through setOnGetChatListener.
 */
package com.example.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.example.a.ExpressionUtil;
import com.example.a.GifDrawalbe;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MyChatView4 extends LinearLayout {
	private static final String TAG = "MyChatView3";
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private ArrayList<GridView> grids;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;

	private ImageView page0, page1, page2;
	private Button btn1, btn2, btn3, btn4;

	/**
	 * May be null until setOnGetChatListener is called; clicks made before then still build the
	 * SpannableString, but it is dropped.
	 */
	OnGetChatListener chatListener;
	/**
	 * Both grids pass these two collections to every ExpressionUtil.getExpressionString call, so
	 * whatever one click stores in them is seen by later clicks.
	 */
	private Vector<GifDrawalbe> drawables = new Vector<GifDrawalbe>();
	private Hashtable<Integer, GifDrawalbe> cache = new Hashtable<Integer, GifDrawalbe>();
	public static SpannableString editTempData = null;

	private int[] expressionImages;
	private String[] expressionImageNames;
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;
	private View chatView;
	private Context context;
	private String[] expressionImageNamesZiMu;

	public MyChatView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViewPager(context);
	}

	public MyChatView4(Context context) {
		super(context);
		this.context = context;
		initViewPager(context);
	}

	/**
	 * The order matters: views are looked up in chatView, the arrays are bound before any grid
	 * reads them, and chatView is added to this layout only after the pager has its adapter.
	 */
	private void initViewPager(final Context context) {

		inflater = LayoutInflater.from(context);
		chatView = inflater.inflate(R.layout.chatview, null);

		page0 = (ImageView) chatView.findViewById(R.id.page0_select_f);
		page1 = (ImageView) chatView.findViewById(R.id.page1_select_f);
		page2 = (ImageView) chatView.findViewById(R.id.page2_select_f);


		// Only two grids are added to the pager, so the third dot is hidden and two dots show.
		page2.setVisibility(View.GONE);
		// The three arrays must line up by index: expressionImages and expressionImageNames give
		// the icon and label shown, while expressionImageNamesZiMu gives the name sent when that
		// cell is clicked.
		expressionImages = ChatsDyna.expressionImgs_xingxing;
		expressionImageNames = ChatsDyna.expressionImg_Names_xingxing;
		expressionImageNamesZiMu = ChatsDyna.expressionImgNamesXingXing;

		viewPager = (ViewPager) chatView.findViewById(R.id.fabuact_chat_viewpager_f);

		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.chatgridxm1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Reads indexes 0 to 7, so each array must hold at least 8 entries.
		for (int i = 0; i < 8; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			// Drops the first and last character of the name: a 6-character name shows its
			// characters 1 through 4.
			listItem.put("name", expressionImageNames[i].substring(1,
					expressionImageNames[i].length() - 1));

			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				getContext(),
				listItems,
				R.layout.singleexpressionxm,
				new String[] { "image", "name" },
				new int[] { R.id.xmimage,
						R.id.xmname });
		gView1.setAdapter(simpleAdapter);

		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In the first grid the cell position (0–7) is the array index itself.
				String name = expressionImageNamesZiMu[position].substring(1,
						expressionImageNamesZiMu[position].length() - 1);

				SpannableString spannableString = ExpressionUtil.getExpressionString(context, name, cache, drawables);

				if (chatListener != null) {
					chatListener.getChat(spannableString);
				}
			};

		});

		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.chatgridxm1, null);
		// Added with no adapter, so the page shows nothing until onPageSelected(1) fills it.
		grids.add(gView2);

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			// instantiateItem returns the grid view itself as the page key, so a plain identity
			// check is enough here.
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public int getCount() {
				return grids.size();
			}

			// Removes the view from the pager only; the grid stays in grids and is added back by
			// instantiateItem when the page returns.
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));

			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);

			}
		};

		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		this.addView(chatView);

	}

	public void setOnGetChatListener(OnGetChatListener listener) {
		this.chatListener = listener;
	}

	public interface OnGetChatListener {
		public void getChat(SpannableString spannableString);
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each case gives the selected page's dot the focused drawable and the other dots the
			// unfocused one.
			switch (position) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				// Indexes 8 to 15, so the arrays need at least 16 entries for this page.
				for (int i = 8; i < 16; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages[i]);
					listItem.put("name", expressionImageNames[i].substring(1,
							expressionImageNames[i].length() - 1));

					listItems1.add(listItem);
				}
				// A new adapter and click listener are created each time page 1 is selected,
				// replacing the ones set before.
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(getContext(), listItems1, R.layout.singleexpressionxm, new String[] { "image", "name" }, new int[] { R.id.xmimage,
								R.id.xmname });
				gView2.setAdapter(simpleAdapter1);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The offset of 8 maps a cell in the second grid back to the full array:
						// position 3 reads index 11.
						String name = expressionImageNamesZiMu[position + 8]
								.substring(
										1,
										expressionImageNamesZiMu[position + 8]
												.length() - 1);


						SpannableString spannableString = ExpressionUtil.getExpressionString(context, name, cache, drawables);
						if(chatListener != null){
							chatListener.getChat(spannableString);
						}
						
					}
				});
				break;
			case 2:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				// Reads indexes 16 to 20, five entries in all.
				for (int i = 16; i < 21; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages[i]);
					listItem.put("name", expressionImageNames[i].substring(1,
							expressionImageNames[i].length() - 1));

					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter2 = new SimpleAdapter(
						getContext(),
						listItems2,
						R.layout.singleexpressionxm,
						new String[] { "image", "name" },
						new int[] { R.id.xmimage,
								R.id.xmname });
				gView3.setAdapter(simpleAdapter2);
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
				break;
			}

		}

	}
}
