/*
 * Shows a help page in an embedded WebView with JavaScript enabled, keeping followed links inside
 * the same view. The page is loaded on resume only while the view has no URL yet, so coming back
 * to this screen keeps the current page. Both the system back key and the header button close the
 * screen with a slide-out-to-right animation.
 */
package com.tencent.yuezhan.view.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.view.base.BaseActivity;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btnLeft;
	private WebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "HelpActivity", "");
		setContentView(R.layout.activity_help);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}

	private void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a custom client, tapped links would open outside the app.
		webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//覆写shouldOverrideUrlLoading实现内部显示网页
                view.loadUrl(url);// 设置外部使用外层的WebView加载页面
                return super.shouldOverrideUrlLoading(view, url);
            }});

	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		btnLeft = (ImageButton) findViewById(R.id.main_header_left);

		btnLeft.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.webview);
		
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
	public void onResume() {
		super.onResume();
		// A null URL means nothing has loaded yet; later resumes keep whatever page the user
		// navigated to.
		if (webView.getUrl() == null) {
			webView.loadUrl("http://help.example/yuezhan/share/help/help_list.html");
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling so the closing animation replaces the default one.
		HelpActivity.this.overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		if(v == btnLeft){
			this.finish();
			HelpActivity.this.overridePendingTransition(0, R.anim.slide_out_to_right);
		}
	}
}
