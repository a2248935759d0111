/*
 * Sends one test request and shows the reply text on screen. initData takes the shared Dianping
 * instance and makes an AsyncHttpHelper with this activity as both its parser and its shower. The
 * request button passes that helper to requestTestApi, tagged REQ_DIANPING_DATA_TEST, and the
 * reply returns to parseData under the same tag. The header's left button and the back key both
 * close the screen with a slide to the right.
 */
package com.tencent.yuezhan.view.stadium;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.Dianping;
import com.tencent.yuezhan.view.base.BaseActivity;

public class DianpingActivity extends BaseActivity implements
		View.OnClickListener, AsyncDataParser, AsyncDataShower {

	private ImageButton btnLeft;
	private TextView txResult;
	private Button btnStart;
	private Dianping dianping;
	private AsyncHttpHelper mHttper;

	private void initData() {
		dianping = Dianping.getInstance();
		// This activity is passed twice, as the AsyncDataParser and as the AsyncDataShower, so
		// replies come back to parseData and showData here.
		mHttper = new AsyncHttpHelper(this, this);
	}

	public void initView() {
		btnLeft = (ImageButton) findViewById(R.id.main_header_left);
		btnStart = (Button) findViewById(R.id.btn_request);
		txResult = (TextView) findViewById(R.id.tx_result);

		btnLeft.setOnClickListener(this);
		btnStart.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
			this.overridePendingTransition(0, R.anim.slide_out_to_right);
		} else if (v == btnStart) {
			// The request tag is the value that parseData switches on; a reply under any other tag
			// would not be shown.
			dianping.requestTestApi(mHttper, AppConfig.REQ_DIANPING_DATA_TEST);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs a custom event named for this screen to the stat service each time it is created.
		StatService.trackCustomEvent(this, "DianpingActivity", "");
		setContentView(R.layout.activity_dianping);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yue, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void parseData(int requestType, Object requestCookie,
			String responseString) {
		switch (requestType) {
		case AppConfig.REQ_DIANPING_DATA_TEST:
			// An empty or null reply leaves the previous text in place.
			if (!TextUtils.isEmpty(responseString)) {
				txResult.setText(responseString);
			}
			break;
		}
	}

	/**
	 * Left empty: parseData writes the reply text itself, so there is no parsed object to show.
	 */
	@Override
	public void showData(int requestType, Object requestCookie,
			Object responseObject) {
	}

	public void onResume() {
		super.onResume();
	}
}
