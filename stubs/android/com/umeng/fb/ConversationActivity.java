/*
 * Stand-in for Umeng feedback's conversation screen: a text box and a send button. The text is
 * logged on the device and sent nowhere off the machine.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setHint("请输入反馈内容");
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(text.getText())) {
                    Toast.makeText(ConversationActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("Feedback", text.getText().toString());
                Toast.makeText(ConversationActivity.this, "已发送", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }
}
