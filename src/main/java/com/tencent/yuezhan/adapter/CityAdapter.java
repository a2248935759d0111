/*
 * Feeds a PinnedHeaderListView with one row per city and a letter heading over the first row of
 * each section. The section starts come from the positions list: ascending row indices, one for
 * each entry of sections. getView and configurePinnedHeader both map a row to its section through
 * the same scan. The adapter also listens to scrolling, so the list's pinned header is set again
 * for the first visible row.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.City;
import com.tencent.yuezhan.widget.pinlistview.PinnedHeaderListView;

import java.util.List;
import java.util.Map;

/**
 * City rows, each section's first row under its letter; the pinned header follows the scroll.
 */
public class CityAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    private final Context mContext;
    private final List<City> mCities;
    private final List<String> mSections;
    /**
     * Row index where each section begins, ascending and parallel to mSections.
     */
    private final List<Integer> mPositions;

    public CityAdapter(Context context, List<City> cities, Map<String, List<City>> map, List<String> sections,
            List<Integer> positions) {
        mContext = context;
        mCities = cities;
        mSections = sections;
        mPositions = positions;
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public City getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans for the last section whose start is at or before position. With starts 0, 3, 7, row 5
     * gives section 1 and row 9 gives section 2; with no starts the result is 0.
     */
    private int getSectionForPosition(int position) {
        int section = 0;
        while (section + 1 < mPositions.size() && mPositions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_city, parent, false);
        }
        TextView group = (TextView) view.findViewById(R.id.group_title);
        int section = getSectionForPosition(position);
        // The heading shows only on a section's first row. It is hidden otherwise because a
        // recycled view may still carry one.
        if (!mSections.isEmpty() && mPositions.get(section) == position) {
            group.setVisibility(View.VISIBLE);
            group.setText(mSections.get(section));
        } else {
            group.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.city_name)).setText(getItem(position).getName());
        return view;
    }

    @Override
    public boolean configurePinnedHeader(View header, int position) {
        // False with no sections or a row outside the list; otherwise the header shows the letter
        // of that row's section.
        if (mSections.isEmpty() || position < 0 || position >= getCount()) {
            return false;
        }
        ((TextView) header.findViewById(R.id.group_title)).setText(mSections.get(getSectionForPosition(position)));
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView is told the new first visible row; other list types are
        // ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}
