/*
 * Builds a paged sticker picker from three parallel arrays of images, names and tags. For every
 * eight images it inflates a GridView whose cells show each image and its name without the first
 * and last characters, and collects the grids in a list that a ViewPager pages through, with three
 * indicator dots following the selected page. A tap looks up the tag at the same overall index,
 * strips its first and last characters, turns it into a SpannableString through ExpressionUtil and
 * hands it to the listener set by setOnGetChatListener. The cache and drawables collections last
 * as long as the view and are shared by every tap.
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

/**
 * Sticker picker for the xiongmao (xm) set: a ViewPager of GridViews, eight stickers per page.
 * A click passes the sticker's tag, as a SpannableString showing the sticker, to the
 * OnGetChatListener.
 */
public class MyChatView2 extends LinearLayout {
	private static final int PAGE_SIZE = 8;
	private ArrayList<GridView> grids = new ArrayList<GridView>();
	/**
	 * Indicator dots for at most three pages; the dots past the number of grids are hidden once
	 * the grids are built.
	 */
	private ImageView[] pages;
	/**
	 * Passed, together with cache, to every ExpressionUtil call, so whatever ExpressionUtil stores
	 * in them carries over from one tap to the next.
	 */
	private Vector<GifDrawalbe> drawables = new Vector<GifDrawalbe>();
	private Hashtable<Integer, GifDrawalbe> cache = new Hashtable<Integer, GifDrawalbe>();
	private OnGetChatListener chatListener;

	public MyChatView2(Context context, AttributeSet attrs) {
		this(context, attrs, ChatsDyna.expressionImgs, ChatsDyna.expressionImg_Names,
				ChatsDyna.expressionImgNames);
	}

	/**
	 * The same picker for another sticker set (MyChatView3): images, the names shown under them
	 * and the tags sent, each in brackets.
	 */
	MyChatView2(Context context, AttributeSet attrs, int[] images, String[] names, String[] tags) {
		super(context, attrs);
		initViewPager(context, images, names, tags);
	}

	/**
	 * names and tags must be at least as long as images, and every entry must have at least two
	 * characters, or substring throws while the grid is built or when a cell is tapped.
	 */
	private void initViewPager(final Context context, int[] images, String[] names,
			final String[] tags) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View chatView = inflater.inflate(R.layout.chatview, null);
		pages = new ImageView[] { (ImageView) chatView.findViewById(R.id.page0_select_f),
				(ImageView) chatView.findViewById(R.id.page1_select_f),
				(ImageView) chatView.findViewById(R.id.page2_select_f) };

		// 每页一个 GridView，最后一页放剩下的表情
		for (int start = 0; start < images.length; start += PAGE_SIZE) {
			// A final copy of the page's first index, needed because the click listener captures
			// it while start keeps changing; with 20 images the pages start at 0, 8 and 16, and
			// the last page holds 4 stickers.
			final int from = start;
			GridView grid = (GridView) inflater.inflate(R.layout.chatgridxm1, null);
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			for (int i = from; i < Math.min(from + PAGE_SIZE, images.length); i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", images[i]);
				listItem.put("name", names[i].substring(1, names[i].length() - 1));
				listItems.add(listItem);
			}
			grid.setAdapter(new SimpleAdapter(context, listItems, R.layout.singleexpressionxm,
					new String[] { "image", "name" }, new int[] { R.id.xmimage, R.id.xmname }));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position counts from the start of this page, so from plus position gives the
					// overall index: a tap on the third cell of the page that starts at 8 reads
					// tags[10].
					String tag = tags[from + position];
					SpannableString spannableString = ExpressionUtil.getExpressionString(context,
							tag.substring(1, tag.length() - 1), cache, drawables);
					if (chatListener != null) {
						chatListener.getChat(spannableString);
					}
				}
			});
			grids.add(grid);
		}
		// With one grid (8 or fewer images) this hides dots 1 and 2; with three or more grids it
		// hides nothing.
		for (int i = grids.size(); i < pages.length; i++) {
			pages[i].setVisibility(View.GONE);
		}

		ViewPager viewPager = (ViewPager) chatView.findViewById(R.id.fabuact_chat_viewpager_f);
		viewPager.setAdapter(new PagerAdapter() {
			public boolean isViewFromObject(View view, Object object) {
				// Identity is enough here because instantiateItem returns the grid itself as the
				// page key.
				return view == object;
			}

			public int getCount() {
				return grids.size();
			}

			// The grid is only detached from the pager; it stays in grids and is added again when
			// its page comes back.
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Marks only the dot at the selected index as focused and every other dot as
				// unfocused.
				for (int i = 0; i < pages.length; i++) {
					pages[i].setImageDrawable(getResources().getDrawable(
							i == position ? R.drawable.page_focused : R.drawable.page_unfocused));
				}
			}
		});
		addView(chatView);
	}

	public void setOnGetChatListener(OnGetChatListener listener) {
		this.chatListener = listener;
	}

	public interface OnGetChatListener {
		public void getChat(SpannableString spannableString);
	}
}
