/*
 * Holds the full city list and a separate result list that only a Filter fills; the list view
 * shows just the results, which start empty. getFilter builds a new Filter on each call. Its
 * performFiltering matches the typed text, and its publishResults swaps in the matches and
 * notifies the view.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索结果适配器
 */
public class SearchCityAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private LayoutInflater mInflater;
    List<City> mAllCities;
    List<City> mResultCities;

    public SearchCityAdapter(Context c, List<City> datas) {

        mContext = c;
        mAllCities = datas;
        mResultCities = new ArrayList<City>();
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {

        return mResultCities.size();
    }

    public Filter getFilter() {

        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Only the query is lowercased; py, pinyin and name are searched as stored, so a
                // match needs the same case in the city field. An empty query matches every city,
                // since indexOf of an empty string is 0.
                String n = constraint.toString().toLowerCase();

                FilterResults result = new FilterResults();
                ArrayList<City> datas = new ArrayList<City>();
                if (mAllCities != null && mAllCities.size() != 0) {
                    for (City city : mAllCities) {
                        // A city is kept when any of the three fields contains the query, so "sh"
                        // keeps a city whose pinyin contains "sh" even if its name does not.
                        if (city.getPy().indexOf(n) > -1 || city.getPinyin().indexOf(n) > -1
                                || city.getName().indexOf(n) > -1) {
                            datas.add(city);
                        }
                    }
                }
                result.values = datas;
                result.count = datas.size();
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                mResultCities = (ArrayList<City>) results.values;
                // Zero matches invalidate the data set instead of just notifying a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        };
        return filter;
    }

    @Override
    public City getItem(int position) {

        return mResultCities.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions within the current results.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_city_item, null);
        }

        TextView prov = (TextView) convertView.findViewById(R.id.search_province);
        TextView city = (TextView) convertView.findViewById(R.id.column_title);
        prov.setText(mResultCities.get(position).getProvince());
        city.setText(mResultCities.get(position).getName());
        
        return convertView;
    }

}
