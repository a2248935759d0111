/*
 * Shows a form with district and stadium drop-down pickers, cost and hint inputs, a start button
 * and a link to the add-stadium form. initData turns two string-array resources into index-keyed
 * maps and builds one PopupListView over each. A tap on txtDistrict or txtStadium opens the
 * matching popup under it through showSpinWindow, and a pick writes the chosen name into that view
 * with an ok icon. Since onCreate runs initView before initData, the popups exist only once
 * creation has finished. Each onResume redraws the logged-in user's face.
 */
package com.tencent.yuezhan.view.stadium;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.SpinerAbstractAdapter;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.FaceWidget;
import com.tencent.yuezhan.widget.InputWidget;
import com.tencent.yuezhan.widget.PopupListView;

import java.util.HashMap;
import java.util.Map;

public class SelectStadiumActivityOld extends BaseActivity implements View.OnClickListener {
	/**
	 * Type codes for showSpinWindow, one per popup.
	 */
	private static final int POPUP_DISTRICT = 0;
	private static final int POPUP_STADIUM = 1;

	private ImageView btnClose;
	private Button btnStartGame;
	private TextView txtDistrict;
	private TextView txtStadium;
	private TextView txtAddStadium;
	private InputWidget inputCost;
	private InputWidget inputHint;
	private PopupListView districtPopup;
	private PopupListView stadiumPopup;
	private FaceWidget btnFace;
	
	/**
	 * Keys are the array indices 0 to n-1, matching the positions the popups report.
	 */
	private final Map<Integer, String> districtList = new HashMap<Integer, String>();
	private final Map<Integer, String> stadiumList = new HashMap<Integer, String>();

	private void initData() {
		String[] districts = getResources().getStringArray(R.array.districts);
		for (int i = 0; i < districts.length; i++)
			districtList.put(i, districts[i]);
		String[] stadiums = getResources().getStringArray(R.array.stadiums);
		for (int i = 0; i < stadiums.length; i++)
			stadiumList.put(i, stadiums[i]);

		districtPopup = new PopupListView(this);
		districtPopup.refreshData(districtList, 0);
		districtPopup.setItemListener(new DistrictSelectListener());

		stadiumPopup = new PopupListView(this);
		stadiumPopup.refreshData(stadiumList, 0);
		stadiumPopup.setItemListener(new StadiumSelectListener());
	}

	/**
	 * setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size first,
	 * or the icon would not show.
	 */
	private void setInputOK(TextView tx) {		
		Drawable drawable = getResources().getDrawable(R.drawable.btn_ok);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tx.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Each popup takes the width of the view it opens under; a type code not listed here opens
	 * nothing.
	 */
	private void showSpinWindow(int type) {
		switch (type) {
		case POPUP_DISTRICT:
			districtPopup.setWidth(txtDistrict.getWidth());
			districtPopup.showAsDropDown(txtDistrict);
			break;
		case POPUP_STADIUM:
			stadiumPopup.setWidth(txtStadium.getWidth());
			stadiumPopup.showAsDropDown(txtStadium);
			break;
		}
	}

	public void initView() {
		btnFace = (FaceWidget) findViewById(R.id.face_widget);
		btnClose = (ImageView) findViewById(R.id.btn_close);
		btnStartGame = (Button) findViewById(R.id.btn_start);
		txtAddStadium = (TextView) findViewById(R.id.btn_add_stadium);
		txtDistrict = (TextView) findViewById(R.id.tx_district);
		txtStadium = (TextView) findViewById(R.id.tx_charge);
		inputCost = (InputWidget) findViewById(R.id.input_cost);
		inputHint = (InputWidget) findViewById(R.id.input_hint);
		
		btnClose.setOnClickListener(this);
		btnStartGame.setOnClickListener(this);
		txtAddStadium.setOnClickListener(this);
		txtDistrict.setOnClickListener(this);
		txtStadium.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key slides this screen down, while the close button slides it to the right.
		this.overridePendingTransition(0, R.anim.slide_out_to_down);
	}

	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			finish();
			this.overridePendingTransition(0, R.anim.slide_out_to_right);
		} else if (v == btnStartGame) {
			// 开始按钮暂不处理
		} else if (v == txtAddStadium) {
			// Started without a request code, so no result comes back to this screen.
			Intent mIntent = new Intent (this, AddStadiumActivityOld.class);
			startActivity(mIntent);
			// The form enters from the left, and this screen gets no exit animation.
			overridePendingTransition(R.anim.slide_in_from_left, 0);
		} else if (v == txtDistrict) {
			showSpinWindow(POPUP_DISTRICT);
		} else if (v == txtStadium) {
			showSpinWindow(POPUP_STADIUM);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "SelectStadiumActivity", "");
		setContentView(R.layout.activity_select_stadium_old);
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
	
	private class DistrictSelectListener implements SpinerAbstractAdapter.IOnItemSelectListener {
		public void onItemClick(int pos) {
			setInputOK(txtDistrict);
			// pos indexes districtList; a position with no key would give null, and toString would
			// throw.
			txtDistrict.setText(districtList.get(pos).toString());
			txtDistrict.invalidate();
		}
	}

	private class StadiumSelectListener implements SpinerAbstractAdapter.IOnItemSelectListener {
		public void onItemClick(int pos) {
			setInputOK(txtStadium);
			// The same lookup for stadiumList, keyed by the position picked in stadiumPopup.
			txtStadium.setText(stadiumList.get(pos).toString());
			txtStadium.invalidate();
		}
	}

	public void onResume(){
		super.onResume();
		// mAppContext comes from BaseActivity; the face is redrawn on each return to this screen.
		mAppContext.displayLoginUserFace(btnFace.getImageView());
	}
}
