/*
 * Two-level picker that returns a city. The screen first lists PROVINCES; a tap swaps the content
 * to the matching CITIES row, and a tap there sets RESULT_OK with the city in "cityname" and
 * finishes. Both levels live in one activity by calling setContentView again. showCity records
 * which level is on screen, so Back returns from cities to provinces instead of closing.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnonex.mengmengda.R;

/**
 * 选择地区：先选省份，再选城市，返回 "cityname"
 */
public class provinceList extends Activity {
	private static final String[] PROVINCES = { "北京", "上海", "天津", "重庆",
			"河北", "山西", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建",
			"江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川",
			"贵州", "云南", "陕西", "甘肃" };
	/**
	 * Row i holds the cities of PROVINCES[i], so both arrays must keep the same order and length
	 * (26), because a list position is used directly as the index.
	 */
	private static final String[][] CITIES = {
			{ "北京" }, { "上海" }, { "天津" }, { "重庆" },
			{ "石家庄", "唐山", "保定", "邯郸" },
			{ "太原", "大同", "运城" },
			{ "沈阳", "大连", "鞍山" },
			{ "长春", "吉林" },
			{ "哈尔滨", "齐齐哈尔", "大庆" },
			{ "南京", "苏州", "无锡", "常州" },
			{ "杭州", "宁波", "温州", "绍兴" },
			{ "合肥", "芜湖", "蚌埠" },
			{ "福州", "厦门", "泉州" },
			{ "南昌", "九江", "赣州" },
			{ "济南", "青岛", "烟台", "潍坊" },
			{ "郑州", "洛阳", "开封" },
			{ "武汉", "宜昌", "襄阳" },
			{ "长沙", "株洲", "岳阳" },
			{ "广州", "深圳", "珠海", "佛山", "东莞" },
			{ "南宁", "桂林", "柳州" },
			{ "海口", "三亚" },
			{ "成都", "绵阳", "乐山" },
			{ "贵阳", "遵义" },
			{ "昆明", "大理", "丽江" },
			{ "西安", "宝鸡", "咸阳" },
			{ "兰州", "天水" } };
	private boolean showCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProvinces();
	}

	private void showProvinces() {
		showCity = false;
		// Each call replaces the whole layout and builds a fresh list and listener, so nothing
		// from the city screen is reused.
		setContentView(R.layout.activity_provincelist);
		ListView list = (ListView) findViewById(R.id.listview_province);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PROVINCES));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, position 4 is 河北, so its list shows 石家庄, 唐山, 保定 and 邯郸.
				showCities(CITIES[position]);
			}
		});
	}

	private void showCities(final String[] cities) {
		showCity = true;
		setContentView(R.layout.activity_citylist);
		ListView list = (ListView) findViewById(R.id.listview_city);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("cityname", cities[position]);
				// The caller reads the chosen name from the "cityname" extra. Pressing Back on the
				// province list leaves without a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (showCity) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
