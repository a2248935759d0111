/*
 * Shows a form with close and add buttons, a district picker and three text inputs, and fills the
 * picker's drop-down list from a string-array resource. onCreate inflates the layout, then
 * initView binds the views and click handlers, then initData builds the lookup maps and the popup.
 * A tap on the district text opens the popup under that text. Picking an entry writes the district
 * name into the text and puts an ok icon at its right. Each onResume redraws the logged-in user's
 * face in the face widget.
 */
package com.tencent.yuezhan.view.stadium;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.SpinerAbstractAdapter;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.FaceWidget;
import com.tencent.yuezhan.widget.InputWidget;
import com.tencent.yuezhan.widget.PopupListView;

import java.util.HashMap;
import java.util.Map;

public class AddStadiumActivityOld extends BaseActivity implements
		View.OnClickListener {
	private static final int POPUP_DISTRICT = 0;

	private ImageView btnClose;
	private Button btnAddStadium;
	private TextView txtDistrict;
	private InputWidget inputStadium;
	private InputWidget inputAddress;
	private InputWidget inputPhone;
	private PopupListView districtPopup;
	private FaceWidget btnFace;

	/**
	 * Keys are the array indices 0 to n-1, so a position picked in the popup maps straight to its
	 * name.
	 */
	private final Map<Integer, String> districtList = new HashMap<Integer, String>();
	private final Map<Integer, String> stadiumList = new HashMap<Integer, String>();

	/**
	 * Copies each resource array into its map by index, then creates the district popup over
	 * districtList and attaches the listener that handles a pick.
	 */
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
	}

	/**
	 * setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to its
	 * minimum size first; without that the icon would have zero size and not show.
	 */
	private void setInputOK(TextView tx) {
		Drawable drawable = getResources().getDrawable(R.drawable.btn_ok);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tx.setCompoundDrawables(null, null, drawable, null);
	}

	private void showSpinWindow(int type) {
		switch (type) {
		case POPUP_DISTRICT:
			// The width is matched to the district text so the drop-down lines up under it.
			districtPopup.setWidth(txtDistrict.getWidth());
			districtPopup.showAsDropDown(txtDistrict);
			break;
		}
	}

	public void initView() {
		btnFace = (FaceWidget) findViewById(R.id.face_widget);
		btnClose = (ImageView) findViewById(R.id.btn_close);
		btnAddStadium = (Button) findViewById(R.id.btn_add_stadium);
		txtDistrict = (TextView) findViewById(R.id.tx_district);
		inputStadium = (InputWidget) findViewById(R.id.input_stadium);
		inputAddress = (InputWidget) findViewById(R.id.input_address);
		inputPhone = (InputWidget) findViewById(R.id.input_phone);

		btnClose.setOnClickListener(this);
		btnAddStadium.setOnClickListener(this);
		txtDistrict.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			finish();
			// Exit animation only: 0 leaves the next screen without an enter animation while this
			// one slides down.
			this.overridePendingTransition(0, R.anim.slide_out_to_down);
		} else if (v == txtDistrict) {
			showSpinWindow(POPUP_DISTRICT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_stadium_old);
		// The keyboard stays hidden on entry although the form has inputs; it opens only when an
		// input is tapped.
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

	public void onResume() {
		super.onResume();
		// mAppContext comes from BaseActivity; the face is redrawn on each return to this screen,
		// not only on creation.
		mAppContext.displayLoginUserFace(btnFace.getImageView());
	}
}
