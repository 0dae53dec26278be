package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.MyChatView;
import com.velnonex.mengmengda.R;

/**
 * 粉丝群聊天的第一页表情：点选的表情交给所在Activity的getChat，插入到输入框
 */
public class BiaoQingFensOneFragment extends Fragment {
	private View v;
	private MyChatView chatView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_biaoqingone, null);
		chatView = (MyChatView) v.findViewById(R.id.one_frag_chatview);
		chatView.setOnGetChatListener((MyChatView.OnGetChatListener) getActivity());
		return v;
	}
}
