/*
 * Stand-in for Umeng feedback's conversation screen: the messages sent so far, a text box and a send
 * button. A sent message is kept on the device, in the stand-in's own preferences, and shown in the
 * conversation; it is sent nowhere off the machine.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ConversationActivity extends Activity {

    private static final String MESSAGES = "messages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences("umeng_fb_stand_in", MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView conversation = new TextView(this);
        conversation.setText(prefs.getString(MESSAGES, ""));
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
                String messages = (conversation.length() > 0 ? conversation.getText() + "\n" : "") + text.getText();
                prefs.edit().putString(MESSAGES, messages).commit();
                conversation.setText(messages);
                text.setText("");
                Toast.makeText(ConversationActivity.this, "已发送", Toast.LENGTH_SHORT).show();
            }
        });
        layout.addView(conversation);
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }
}
