/*
 * Lets the user pick a city from a sectioned, letter-indexed list of all cities, from a filtered
 * search list, or from the city last stored by location lookup. onCreate runs initView before
 * initData because initData fills list views and labels that initView looks up. Typing in the
 * search box swaps the full list for a search list filtered by a fresh adapter. Tapping any row or
 * the location button leads to onCitySelected, which reloads the City record by name, may save it
 * to AppConfig, returns id and name as the activity result and closes. A broadcast receiver and a
 * NetBcReceiver listener entry are held for the activity's life and released in onDestroy.
 */
package com.tencent.yuezhan.view.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.CityAdapter;
import com.tencent.yuezhan.adapter.SearchCityAdapter;
import com.tencent.yuezhan.bean.City;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.common.NetBcReceiver;
import com.tencent.yuezhan.helper.CityHelper;
import com.tencent.yuezhan.widget.pinlistview.BladeView;
import com.tencent.yuezhan.widget.pinlistview.PinnedHeaderListView;

import java.util.List;
import java.util.Map;

public class SelectCityActivity extends Activity
implements TextWatcher, View.OnClickListener, NetBcReceiver.EventHandler
{
    public static final int GET_CITY_IN_ADD_STADIUM = 101;  
	

	private ImageButton 				btnLeft; 
	private TextView 					mTitleTextView;

	AppConfig 							mAppConfig;
	private AppContext					mAppContext;
	EditText 							mSearchEditText;
	private ImageButton					mClearSearchBtn;
	TextView 							mBtnStart;
	CityAdapter							mCityAdapter;
	SearchCityAdapter	 				mSearchCityAdapter;
    InputMethodManager    				mInputMethodManager;
    PinnedHeaderListView 				mCityListView;
    private ListView 					mSearchListView;
    private BladeView  					mLetter;
    /**
     * Maps a section letter to the list position to jump to; filled in initData from CityHelper
     * and read by the letter bar's click handler.
     */
    Map<String, Integer> 				mIndexer;
    private View						mCityContainer;
    private View						mSearchContainer;
    
    private CityHelper 					mCityHelper;
    private List<City> 					mCities;
    private List<String> 				mSections;
    private Map<String, List<City>>		mMap;
    private List<Integer> 				mPositions;
    /**
     * Read from the "operation_type" extra; 0, also the value when the extra is absent, means the
     * chosen city is saved to AppConfig as well as returned to the caller, while any other value
     * only returns it.
     */
    private int 						operatyionType;

    
    /**
     * Created and registered in initData, unregistered in onDestroy when non-null.
     */
    private BroadcastReceiver mReceiver;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "SelectCityActivity",""); 
		setContentView(R.layout.activity_select_city);
		// Adds this activity to a shared static listener list so onNetChange is called on it;
		// onDestroy removes it again, otherwise the list would keep referencing the closed
		// activity.
		NetBcReceiver.mListeners.add(this);
		initView();
		initData();
	}
	
    private void initData() 
    { 
    	mAppConfig           		= AppConfig.getInstance(this);
    	mInputMethodManager  		= (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mCityHelper 			 	= CityHelper.getInstance(this);
    	mAppContext 				= (AppContext) getApplicationContext(); 
		    	
    	// Handles a location result that arrives while the screen is open by putting the newly
    	// stored city name on the location button; an empty name leaves the label as it was.
    	mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("BC_BAIDU_LOCATION_GOT"))
				{
					String baiduCity = mAppConfig.getBaiduCityName();
					if(!TextUtils.isEmpty(baiduCity))
					{
						mBtnStart.setText(baiduCity);
					}
				}				
			}    		
    	};
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("BC_BAIDU_LOCATION_GOT");
    	registerReceiver(mReceiver, filter);
    	   	
    	// The title shows the currently saved city, if one is set.
    	if(!TextUtils.isEmpty(mAppConfig.getCityName()))
    		mTitleTextView.setText(mAppConfig.getCityName());
    	
		// All five structures come from the same CityHelper, so sections, positions and the letter
		// index line up with the order of mCities that the adapter displays.
		mCities 		= mCityHelper.getCityList();
		mSections		= mCityHelper.getSections();
		mMap 			= mCityHelper.getMap();
		mPositions 		= mCityHelper.getPositions();
		mIndexer 		= mCityHelper.getIndexer();
		
		mCityAdapter = new CityAdapter(this, mCities, mMap, mSections, mPositions);		
		mCityListView.setAdapter(mCityAdapter);
		// The adapter is also the scroll listener so the pinned header can follow the section
		// being scrolled past.
		mCityListView.setOnScrollListener(mCityAdapter);
		mCityListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
		        R.layout.list_group_item, mCityListView, false));  
		// The letter bar is hidden in initView and shown only here, after mIndexer is filled, so
		// its click handler cannot run while mIndexer is still null.
		mLetter.setVisibility(View.VISIBLE);			
		
		// Covers a location that was already known before the screen opened; the receiver handles
		// one that arrives later.
		if(!TextUtils.isEmpty(mAppConfig.getBaiduCityName()))
		{
			mBtnStart.setText(mAppConfig.getBaiduCityName());
		}
		
		operatyionType = getIntent().getIntExtra("operation_type", 0);
	}

	private void initView() 
    { 
    	btnLeft = (ImageButton) findViewById(R.id.main_header_left);
    	btnLeft.setOnClickListener(this);
    	mTitleTextView = (TextView) findViewById(R.id.title_name);
    	
    	mSearchEditText 			= (EditText) findViewById(R.id.search_edit);
    	mSearchEditText.addTextChangedListener(this);
    	mClearSearchBtn 			= (ImageButton) findViewById(R.id.ib_clear_text);
    	mBtnStart 					= (TextView) findViewById(R.id.btn_get_location);
    	mBtnStart.setOnClickListener(this);
    	mClearSearchBtn.setOnClickListener(this);
    	mCityContainer 				= findViewById(R.id.city_content_container);
    	mSearchContainer 			= findViewById(R.id.search_content_container);
    	mCityListView 				= (PinnedHeaderListView) findViewById(R.id.citys_list);
    	mCityListView.setEmptyView(findViewById(R.id.citys_list_empty));
    	
		mLetter	= (BladeView) findViewById(R.id.citys_bladeview);
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener(){
			@Override
			public void onItemClick(String s) {
				// Letters with no entry in mIndexer are ignored, so tapping a letter that has no
				// cities does nothing.
				if(mIndexer.get(s)!=null)
				{
					mCityListView.setSelection(mIndexer.get(s));
				}	
			}		
		});
		mLetter.setVisibility(View.GONE);
    	
    	mSearchListView = (ListView)findViewById(R.id.search_list);
    	mSearchListView.setEmptyView(findViewById(R.id.search_empty));
    	mSearchContainer.setVisibility(View.GONE);
    	// Touching the search results hides the soft keyboard; returning false lets the list still
    	// handle the touch as a scroll or click.
    	mSearchListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                mInputMethodManager.hideSoftInputFromWindow(
                		mSearchEditText.getWindowToken(), 0);
				return false;
			}		
		});
    	
	    mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	// Both lists pass only the city name; onCitySelected re-reads the full City from
	        	// the city database by that name.
	        	L.d(mCityAdapter.getItem(position).toString());
	    		onCitySelected(mCityAdapter.getItem(position).getName());
	        } 
	    });
	    mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
               L.d(mSearchCityAdapter.getItem(position).toString());
           		onCitySelected(mSearchCityAdapter.getItem(position).getName());
            }
        });
    }

	/**
	 * Does nothing if the database returns no City for the name, so the screen stays open.
	 * Otherwise it saves name and number when operatyionType is 0, then returns the number as a
	 * string (a number of 101 becomes "101") together with the name under RESULT_OK and finishes.
	 */
	final void onCitySelected(String cityName)
	{
		City city = mCityHelper.getCityDB().getCity(cityName);
		if(city!=null)
		{
			if(operatyionType==0)
			{
				mAppConfig.setCityName(city.getName());
				mAppConfig.setCityId(city.getNumber());
			}
    		Intent intent = new Intent();
    		intent.putExtra("select_city_id", ""+city.getNumber());
    		intent.putExtra("select_city_name", city.getName());
    		setResult(RESULT_OK, intent);
    		finish();
    		// Called right after finish so the closing screen slides out to the right; the back
    		// key and the header back button do the same.
    		overridePendingTransition(0, R.anim.slide_out_to_right);			
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);	
	}
	
	@Override
	public void onNetChange() { } 
	

	@Override
	public void onClick(View v) 
	{
		if(v==btnLeft)
		{
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);			
		}
		else if(v==mClearSearchBtn)
		{
			// Clearing only happens when there is text; setText("") triggers onTextChanged, which
			// restores the full list and hides the clear button.
			if(!TextUtils.isEmpty(mSearchEditText.getText().toString()))
			{
				mSearchEditText.setText("");
                mInputMethodManager.hideSoftInputFromWindow(
                		mSearchEditText.getWindowToken(), 0);
			}
		}
		else if(v == mBtnStart)
		{
			// While the button still shows the start label, a tap only switches it to the
			// in-progress label and starts nothing here; once the receiver or initData has put a
			// city name on it, a tap selects the stored location city.
			if(mBtnStart.getText().equals("开始定位")) 
			{
		    	mBtnStart.setText("定位中..."); 
			}
			else
			{
				String cityName = mAppConfig.getBaiduCityName();
				onCitySelected(cityName);
			}
		}
		
	}
	
	@Override
	public void afterTextChanged(Editable s) { }
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Each change builds a fresh adapter over the full city list, so every filter starts from
		// all cities rather than from the previous result.
		mSearchCityAdapter 		= new SearchCityAdapter(this, mCities);
		mSearchListView.setAdapter(mSearchCityAdapter);
		mSearchListView.setTextFilterEnabled(true);
		// The search view is shown only when cities exist and the query is non-empty; deleting the
		// last character gives an empty s, which brings back the sectioned list and hides the
		// clear button.
		if (!(mCities.size() < 1) && !TextUtils.isEmpty(s))
        {
			mClearSearchBtn.setVisibility(View.VISIBLE);
			mCityContainer.setVisibility(View.INVISIBLE);
			mSearchContainer.setVisibility(View.VISIBLE);
			mSearchCityAdapter.getFilter().filter(s);
        }
        else
        {
			mCityContainer.setVisibility(View.VISIBLE);
			mSearchContainer.setVisibility(View.INVISIBLE);
			mClearSearchBtn.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        if(mReceiver!=null)
        {
        	unregisterReceiver(mReceiver);
        }
        NetBcReceiver.mListeners.remove(this);
    }
}
