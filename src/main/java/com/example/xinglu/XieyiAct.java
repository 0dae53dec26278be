/*
 * Shows the user agreement, held in a constant, inside a scrollable TextView built in code without
 * a layout file.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 用户使用协议
 */
public class XieyiAct extends Activity {
	private static final String XIEYI = "用户使用协议\n\n"
			+ "1. 注册时请填写真实有效的信息，并妥善保管账号和密码；因账号被他人使用造成的后果由用户自行承担。\n\n"
			+ "2. 用户不得利用本应用发布违法、侵权、色情、暴力或骚扰他人的内容；违反者我们有权删除相关内容并停用账号。\n\n"
			+ "3. 用户上传的头像、照片和动态，用户应拥有其合法权利；其他用户可按用户设置的权限查看。\n\n"
			+ "4. 我们会保护用户的个人信息，除法律要求外，不会向第三方提供。\n\n"
			+ "5. 虚拟币、道具和会员服务仅限在本应用内使用，购买后不予退换。\n\n"
			+ "6. 我们可以根据需要修改本协议，修改后的协议在应用内公布后生效；继续使用即视为同意。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ScrollView lets the long text scroll on small screens. The padding values are raw
		// pixels, not dp.
		TextView text = new TextView(this);
		text.setPadding(30, 30, 30, 30);
		text.setText(XIEYI);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
