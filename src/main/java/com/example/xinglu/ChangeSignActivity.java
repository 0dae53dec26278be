/*
 * Edits the user's signature text. The confirm button reads the text box and, if it is not empty,
 * starts a thread that posts the id, the key, the same id again as uid, and the new text. The
 * thread forwards the raw reply to changeSignHandler as message 4. The handler runs on the main
 * thread and parses c and m. On c equal to "1" it copies the text into the MyMsg singleton, toasts
 * and closes the screen; other codes toast m and keep the screen open. signString is the state
 * shared by all three steps: written on click, read by the worker and read again by the handler.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSignActivity extends Activity {

    /**
     * signString holds the text from the latest confirm click; dataString keeps the last raw reply
     * seen by the handler.
     */
    private String signString, dataString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changesign);
        findView();
    }

    public void findView() {
        FrameLayout back = (FrameLayout) findViewById(R.id.changesign_back_layout);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button com = (Button) findViewById(R.id.changesign_com);
        com.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read here on the UI thread before the worker starts, so the worker
                // uses only the copied string and never the view.
                EditText signedt = (EditText) findViewById(R.id.change_sign_edit);
                signString = signedt.getText().toString();
                // Only the exact empty string is refused with a toast; spaces alone are sent as a
                // signature.
                if (!signString.equals("")) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("u", MyMsg.getInstance().getId());
                                object.put("k", MyMsg.getInstance().getKey());
                                object.put("uid", MyMsg.getInstance().getId());
                                object.put("signs", signString);
                                // The request sits inside the try, so if building the body throws,
                                // neither the request nor the handler message is sent.
                                String resultString = HttpUtil.execute("https://data.service.example/xl/user_b_edit02", object.toString(), null, 0, 0);
                                changeSignHandler.sendMessage(changeSignHandler.obtainMessage(4, resultString));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                } else {
                    Toast.makeText(ChangeSignActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    Handler changeSignHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 4:
                String mm = "";
                String cc = "";
                // A null reply shows a network error toast instead of being parsed.
                if (msg.obj != null) {
                    dataString = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(dataString);
                        if (HttpUtil.getReturnValue(object.toString(), new String[] { "c" }) != null) {
                            cc = object.getString("c");
                        }
                        if (HttpUtil.getReturnValue(object.toString(), new String[] { "m" }) != null) {
                            mm = object.getString("m");
                        }
                        // The cached signature in MyMsg is updated only on code "1", and it uses
                        // signString rather than anything in the reply. Any other code, including
                        // a missing c, toasts m, which may be empty.
                        if (cc.equals("1")) {
                            MyMsg.getInstance().setSign(signString);
                            Toast.makeText(ChangeSignActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ChangeSignActivity.this, mm, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                   
                }
                else {
                	Toast.makeText(ChangeSignActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}

                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
