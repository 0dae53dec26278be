/*
 * Lists game roles with the same rows and picture loading as DuiZhanListAdapter, unchanged.
 */
package com.example.adapter;

import android.content.Context;

import com.alnemex.newstarway.entity.User;

import java.util.List;

/**
 * 游戏角色列表：角色的头像、名字和亲密度（与对战列表同一种条目）
 */
public class RoleListAdapter extends DuiZhanListAdapter {

	public RoleListAdapter(Context context, List<User> users) {
		super(context, users);
	}
}
