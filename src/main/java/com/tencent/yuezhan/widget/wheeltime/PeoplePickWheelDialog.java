/*
 * Shows a dialog with two number wheels for picking a lower and an upper count of people, each
 * wheel built over START_PEOPLE to END_PEOPLE. The nested Builder gathers the title, button texts,
 * listeners and two starting counts in a DatePickParams, and create() builds the dialog and copies
 * those values into it through apply(). The values wait in dialog fields until onCreate, which
 * sets the layout, binds the views, attaches listeners and turns the wheels to the starting
 * counts. Wheel listeners record the selected indexes, and getLessPeople and getMorePeople turn
 * them back into counts.
 */
package com.tencent.yuezhan.widget.wheeltime;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.widget.CustomDialog;

/**
 * A dialog with two wheels for picking a lower and an upper number of people.
 */
public class PeoplePickWheelDialog extends CustomDialog{

	public static class Builder {
		private final DatePickParams P;

		public Builder(Context context, int theme, int people1, int people2) {
			P = new DatePickParams(context, theme, people1, people2);
		}

		/**
		 * The params are applied right after construction, so the texts and listeners are stored
		 * before onCreate reads them when the dialog is first shown.
		 */
		public PeoplePickWheelDialog create() {
			final PeoplePickWheelDialog dialog = new PeoplePickWheelDialog(
					P.mContext, P.mTheme, P.mPeople1, P.mPeople2);
			P.apply(dialog);
			return dialog;
		}

		public Builder setIcon(int resId) {
			P.mIconId = resId;
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				View.OnClickListener listener) {
			P.mNegativeButtonText = text;
			P.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				View.OnClickListener listener) {
			P.mPositiveButtonText = text;
			P.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setTitle(CharSequence text) {
			P.mTitle = text;
			return this;
		}

	}

	public static class DatePickParams {

		public final Context mContext;

		public int mIconId;
		public final int mTheme;
		public final int mPeople1;
		public final int mPeople2;
		
		private CharSequence mNegativeButtonText;
		public View.OnClickListener mNegativeButtonListener;

		private CharSequence mPositiveButtonText;
		public View.OnClickListener mPositiveButtonListener;

		private CharSequence mTitle;

		public DatePickParams(Context context, int theme, int people1, int people2) {
			mContext = context;
			mTheme = theme;
			mPeople1 = people1;
			mPeople2 = people2;
		}

		/**
		 * Apply the params to the dialog
		 * 
		 * @param dialog
		 */
		public void apply(PeoplePickWheelDialog dialog) {

			// The title goes both to the platform dialog title and to the field that findView
			// later writes into the custom title view.
			if (null != mTitle) {
				dialog.setTitle(mTitle);
				dialog.setMyTitle(mTitle);
			}

			// A button is configured only when its text was set; its listener may be null, in
			// which case setListener makes that button dismiss the dialog.
			if (null != mPositiveButtonText)
				dialog.setPositiveButton(mPositiveButtonText,
						mPositiveButtonListener);

			if (null != mNegativeButtonText)
				dialog.setNegativeButton(mNegativeButtonText,
						mNegativeButtonListener);

			dialog.setInitData(mPeople1, mPeople2);
		}
	}

	/**
	 * Wheel index 0 stands for this count, so wheel indexes and people counts differ by this value
	 * throughout the class.
	 */
	private static int START_PEOPLE = 2;
	private static int END_PEOPLE = 30;

	private final Context mContext;
	private WheelView wvPeople1, wvPeople2;
	private TextView txt_title;
	private TextView btn_sure;
	private TextView btn_cancel;

	private View.OnClickListener negativeClickListener;
	private View.OnClickListener positiveClickListener;
	private CharSequence negativeText;
	private CharSequence positiveText;
	private CharSequence title;
	int people1;
	int people2;

	private PeoplePickWheelDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	private PeoplePickWheelDialog(Context context, int theme, int people1,
			int people2) {
		this(context, theme);
		this.people1 = people1;
		this.people2 = people2;
	}

	/**
	 * Modify the view.
	 */
	private void adjustView() {
		// Both wheels share one text size, 13 multiplied by the screen density through
		// pixelsToDip.
		wvPeople1.TEXT_SIZE = wvPeople2.TEXT_SIZE = pixelsToDip(
				mContext.getResources(), 13);
	}

	/**
	 * Find the View from layout.
	 */
	private void findView() {
		// Each wheel gets its own adapter over the same range, so the lower and upper choices
		// offer the same counts.
		wvPeople1 = (WheelView) findViewById(R.id.year);
		wvPeople1.setAdapter(new NumericWheelAdapter(START_PEOPLE,
				END_PEOPLE));
		wvPeople1.setLabel("人");
		wvPeople2 = (WheelView) findViewById(R.id.month);
		wvPeople2.setAdapter(new NumericWheelAdapter(START_PEOPLE,
				END_PEOPLE));
		wvPeople2.setLabel("人");

		txt_title = (TextView) findViewById(R.id.input_widget_title);
		txt_title.setText(title);
		btn_sure = (TextView) findViewById(R.id.btn_datetime_sure);
		// Each button is made visible and labelled only when a text was supplied for it.
		if (null != positiveText) {
			btn_sure.setVisibility(View.VISIBLE);
			btn_sure.setText(positiveText);
		}

		btn_cancel = (TextView) findViewById(R.id.btn_datetime_cancel);
		if (null != negativeText) {
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(negativeText);
		}
	}

	// dismiss the dialog when click the negative button or the positive button
	// unless a listener was given for that button.
	private final View.OnClickListener dismissListener = new View.OnClickListener() {

		public void onClick(View view) {
			dismiss();
		}
	};

	/**
	 * Multiplies by the display density and adds .5 before the int cast to round to the nearest
	 * whole number; for example 13 at density 1.5 gives 19.5 + .5 = 20.
	 */
	public static int pixelsToDip(Resources resrouces, int pixels) {
		final float density = resrouces.getDisplayMetrics().density;
		return (int) (pixels * density + .5f);
	}

	/**
	 * Set listener of the widget
	 */
	private void setListener() {
		wvPeople1.addChangingListener(wheelListener_year);
		wvPeople2.addChangingListener(wheelListener_month);
		// A supplied listener replaces dismissal, so that listener must call dismiss itself if the
		// dialog should close on the click.
		if (null != negativeClickListener)
			btn_cancel.setOnClickListener(negativeClickListener);
		else {
			btn_cancel.setOnClickListener(dismissListener);
		}
		if (null != positiveClickListener)
			btn_sure.setOnClickListener(positiveClickListener);
		else {
			btn_sure.setOnClickListener(dismissListener);
		}

	}

	/**
	 * Move the wheels to the current values
	 */
	public PeoplePickWheelDialog init() {

		// Converts counts to wheel indexes; for example people1 of 5 selects index 3, which
		// getLessPeople turns back into 3 + 2 = 5.
		wvPeople1.setCurrentItem(people1 - START_PEOPLE);
		wvPeople2.setCurrentItem(people2 - START_PEOPLE);
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must be found before adjustView, setListener and init touch the wheels and
		// buttons.
		setContentView(R.layout.dialog_people);
		findView();
		adjustView();
		setListener();
		init();
	}

	/**
	 * Set the title
	 * 
	 * @param title
	 */
	private void setMyTitle(CharSequence title) {
		this.title = title;
	}

	/**
	 * Set the negative button
	 * 
	 * @param negativeText
	 * @param listener
	 */
	private void setNegativeButton(CharSequence negativeText,
			View.OnClickListener listener) {
		this.negativeText = negativeText;
		this.negativeClickListener = listener;
	}

	/**
	 * Set positive button
	 * 
	 * @param positiveText
	 * @param listener
	 */
	private void setPositiveButton(CharSequence positiveText,
			View.OnClickListener listener) {
		this.positiveText = positiveText;
		this.positiveClickListener = listener;
	}

	/**
	 * Only stores the counts; once onCreate has run, the wheels move to them only when init is
	 * called again.
	 */
	public void setInitData(int people1, int people2) {
		this.people1 = people1;
		this.people2 = people2;
	}

	/**
	 * Store the selected wheel index when a wheel is changed
	 */
	private final OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		// Stores the wheel index, not the count; START_PEOPLE is added back in the getters.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			people1 = newValue;
		}
	};

	private final OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			people2 = newValue;
		}
	};

	/**
	 * Returns the lower wheel's count, computed as the stored value plus START_PEOPLE.
	 */
	public int getLessPeople() {
		return people1 + START_PEOPLE;
	}

	public int getMorePeople() {
		return people2 + START_PEOPLE;
	}
}
