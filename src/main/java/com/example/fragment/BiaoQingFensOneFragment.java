package com.example.fragment;

/**
 * 粉丝群聊天的第一页表情：与聊天的表情页相同，点选的表情交给所在Activity的getChat，插入到输入框
 */
public class BiaoQingFensOneFragment extends BiaoQingOneFragment {
}
