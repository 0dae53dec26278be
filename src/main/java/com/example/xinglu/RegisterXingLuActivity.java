/*
 * Collects an account name and a password typed twice, checks them locally, and sends them as JSON
 * on a background thread. On a success reply it stores the returned id, k and type in MyMsg and
 * opens TianXieActivity with the name. Two TextWatchers keep passwordValid and repeatPasswordValid
 * at 0 or 1 from each field's length, and toggle the onered/twored images to match. onClick reads
 * those flags, so a field the user never typed in leaves its flag at 0. The worker thread only
 * posts the raw reply as a REGIST message, so JSON parsing and all UI changes run on the main
 * thread.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.SignUpCompleteWindow;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterXingLuActivity extends Activity implements OnClickListener {
	private EditText nameedt;
	private EditText pwedt;
	private EditText repeatedt;
	private Button next;
	private TextView xieyi;
	private Context mContext;
	private String name;
	private String pw;
	private String repw;
	private SignUpCompleteWindow window;
	/**
	 * The message code signThread posts and the handler switches on; any other code falls through
	 * to default and is ignored.
	 */
	private static final int REGIST=101;
	/**
	 * Starts at 0, so the submit check fails until the repeat field has held 6 to 12 characters at
	 * least once.
	 */
	private Integer repeatPasswordValid = 0;
	private Integer passwordValid=0;
	private InputMethodManager imm;
	private ImageView onered;
	private ImageView twored;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_xinglu);
		mContext=this;
		findView();
		imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);   
		//显示键盘
		imm.showSoftInput(nameedt, InputMethodManager.SHOW_FORCED);
	}
	private void findView() {
		nameedt=(EditText)findViewById(R.id.xinglu_zhanghao);
		pwedt=(EditText)findViewById(R.id.xinglu_pw);
		repeatedt=(EditText)findViewById(R.id.repeat_xinglu_pw);
		next=(Button)findViewById(R.id.register_xinglu_complete);
		xieyi=(TextView)findViewById(R.id.xinglu_xieyi);
		onered=(ImageView)findViewById(R.id.pw_one_red);
		twored=(ImageView)findViewById(R.id.repeat_pw_red);
		// setFlags replaces every paint flag with the underline flag alone, rather than adding to
		// the existing ones.
		xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		xieyi.setOnClickListener(this);
		next.setOnClickListener(this);
		pwedt.addTextChangedListener(mTextWatcher);
		repeatedt.addTextChangedListener(repeatTextWatcher);
		FrameLayout back=(FrameLayout)findViewById(R.id.registerxinglu_back_layout);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_xinglu_complete:
			name=nameedt.getText().toString();
			pw=pwedt.getText().toString();
			repw=repeatedt.getText().toString();
			//填写姓名。密码不可为空，两次密码要相符，这些在跳转到下一个页面时都应该考虑
			if (name.trim().equals("")) {
				Toast.makeText(this, "姓名不可为空", Toast.LENGTH_SHORT).show();
			}
			else if(!(repw.equals(pw))){
				Toast.makeText(this, "两次密码不一样", Toast.LENGTH_SHORT).show();
			}
			else if(pw.trim().equals("")){
				Toast.makeText(this, "密码不可为空", Toast.LENGTH_SHORT).show();
			}
			else {
				String str=nameedt.getText().toString();
				// The whole name must be 6 to 12 ASCII letters or digits: "abc123" passes, "abc12"
				// and "abc_123" fail. The password's content is never matched here; only the
				// length flags are checked.
				Pattern p = Pattern.compile("[a-zA-Z0-9]{6,12}");  
				Matcher m = p.matcher(str);  
				// Worked case: name "abc123" with "secret1" (7 chars) in both password fields sets
				// both flags to 1, so the request is sent; a 5-char password leaves its flag at 0
				// and shows the toast.
				if (!(m.matches())|| name.getBytes().length<6||name.getBytes().length>12||repeatPasswordValid==0|| passwordValid==0) {
					Toast.makeText(this, "请输入6~12个字符，字母和数字相结合", Toast.LENGTH_SHORT).show();
				}
				else{
					// Android rejects network I/O on the main thread, so the request runs on
					// signThread.
					signThread thread=new signThread(name, pw);
					thread.start();
				}
			}
			break;
		case R.id.xinglu_xieyi:
			Intent intent2=new Intent(mContext, XieyiAct.class);
			startActivity(intent2);
			break;
		//点击弹窗中继续，跳转到填写资料页面	
		case R.id.signupcompletepop_button:
			if (window !=null) {
				window.dismiss();
			}
			//点击确定后跳转
			Intent intent=new Intent(this, TianXieActivity.class);
			//填写资料只需要的参数为用户的名字
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		}
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			String c="";
			String m="";
			String id="";
			String k="";
			String type="";
			switch (msg.what) {
			case REGIST:
				// A null reply is shown as a network error; otherwise c and m default to empty
				// strings when missing, so a reply without c shows m.
				if (msg.obj!=null) {
					String data=msg.obj.toString();
					try {
						JSONObject object=new JSONObject(data);
						if (object.has("c")) {
							c=object.getString("c");
						}
						if (object.has("m")) {
							m=object.getString("m");
						}
						if (c.equals("1")) {
							Log.e("devlog", "2");
							if (object.has("user")) {
								JSONObject user=object.getJSONObject("user");
							
							if (user.has("type")) {
								type=user.getString("type");
							}
							if (user.has("k")) {
								k=user.getString("k");
							}
							if (user.has("id")) {
								id=user.getString("id");
							}
							// These go into the MyMsg singleton, the same instance SearchAct later
							// reads the u and k request fields from.
							MyMsg.getInstance().setId(id);
							MyMsg.getInstance().setKey(k);
							MyMsg.getInstance().setType(type);
							Intent intent=new Intent(RegisterXingLuActivity.this, TianXieActivity.class);
							intent.putExtra("name", name);
							startActivity(intent);
								
							}
							
						}
						else{
							Toast.makeText(RegisterXingLuActivity.this, m, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				else{
					Toast.makeText(RegisterXingLuActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Takes its own copies of name and password at click time, so editing the fields afterwards
	 * does not change the request.
	 */
	class signThread extends Thread{
		String name;
		String password;
		public signThread(String name,String password) {
			this.name=name;
			this.password=password;
		}
		public void run() {
			super.run();
			try {
				JSONObject object=new JSONObject();
				object.put("account", name);
				object.put("password", password);
				String result=HttpUtil.execute("https://data.service.example/api/v2_user_acc_reg", object.toString(), null,0 ,0 );
				Log.e("devlog", "注册");
				// The reply, possibly null, becomes msg.obj; the handler treats null as a
				// connection failure.
				handler.sendMessage(handler.obtainMessage(REGIST, result));
				
			} catch (JSONException e) {}
		}
	}
	
	/**
	 * 获取密码栏中的内容
	 */
	TextWatcher mTextWatcher=new TextWatcher() {
		private int editStart ;
		private int editEnd ;
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps a reference to the latest text, which afterTextChanged measures: 5 chars hides
			// onered and sets the flag to 0, 6 to 12 shows it and sets 1, 13 hides it again.
			temp=s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() < 6 || temp.length() > 12) {
				onered.setVisibility(View.GONE);
				passwordValid = 0;
			} else {
				onered.setVisibility(View.VISIBLE);
				passwordValid=1;
			} 
		}
	};
	/**
	 * Same length rule for the repeat field; whether the two passwords are equal is checked only
	 * in onClick.
	 */
	TextWatcher repeatTextWatcher=new TextWatcher() {
		private int editStart ;
		private int editEnd ;
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp=s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() < 6 || temp.length() > 12) {
				twored.setVisibility(View.GONE);
				repeatPasswordValid = 0;
			} else {
				twored.setVisibility(View.VISIBLE);
				repeatPasswordValid = 1;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
