/*
 * Shows a fixed list of 22 chart and tag titles and sends taps to ChartItemClickListener.
 * onCreateView inflates the layout and keeps its ListView. onActivityCreated then stores the
 * activity, binds a new SimpleAdapter over an empty list, attaches the listener and fills the list
 * through loadCharts. The listener's position checks depend on the row order that loadCharts uses.
 * onResume only clears a first-import flag in shared preferences.
 */
package com.obsatix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obsatix.app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ChartListFragment extends Fragment {
	
	 /**
	  * Built once in the constructor and bound to this fragment, so it outlives view re-creation
	  * and is reattached in each onActivityCreated.
	  */
	 final AdapterView.OnItemClickListener itemClickListener;
	 /**
	  * Row data. Each element is a map holding one title under key_row_title, which the adapter
	  * writes into row_title.
	  */
	 ArrayList chartItems;
	 SimpleAdapter adapter;
	 ListView listView;
	 Context activity;
	 
	public ChartListFragment()
	{
		itemClickListener = new ChartItemClickListener(this);
	}
	
	static ChartListFragment newInstance()
	{
		return new ChartListFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chart,
				container, false);
		listView = (ListView)v.findViewById(R.id.lv_library);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Kept as a Context for the click listener and for onResume, which both run after this
		// point.
		activity = getActivity();
		
		// A fresh list each time, so a second onActivityCreated on the same instance does not
		// append the 22 rows twice.
		chartItems = new ArrayList();
		adapter = new SimpleAdapter(activity, chartItems,R.layout.chart_row, new String[] { "key_row_title" }, new int[] { R.id.row_title });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);
		
		// Must run after the adapter exists, since loadCharts ends by calling notifyDataSetChanged
		// on it.
		loadCharts();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	 	SharedPreferences prefs = activity.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
		// The flag defaults to true when absent. On the first run with a mounted SD card it is
		// written as false, and later calls find false and skip the block.
		boolean firstImport = prefs.getBoolean("is_first_import", true);
		if (firstImport && AppUtils.isSdCardMounted(activity))
		{

				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("is_first_import", false);
				ed.apply();
		}
	}

	/**
	 * Adds the rows in a fixed order. The index each title lands at, from 0 for the first to 21
	 * for the last, is the position ChartItemClickListener maps to a URL. Insert or reorder rows
	 * only together with that mapping.
	 */
	void loadCharts() {
		HashMap item1 = new HashMap();
		item1.put("key_row_title", getString(R.string.chart_name_om));
		chartItems.add(item1);

		HashMap item2 = new HashMap();
		item2.put("key_row_title", getString(R.string.chart_name_zg));
		chartItems.add(item2);

		HashMap item3 = new HashMap();
		item3.put("key_row_title", getString(R.string.chart_name_rh));
		chartItems.add(item3);

		HashMap item4 = new HashMap();
		item4.put("key_row_title", getString(R.string.chart_name_bb));
		chartItems.add(item4);

		HashMap item5 = new HashMap();
		item5.put("key_row_title", getString(R.string.chart_name_uk));
		chartItems.add(item5);
		
		HashMap item6 = new HashMap();
		item6.put("key_row_title", getString(R.string.chart_name_country));
		chartItems.add(item6);
		
		HashMap item7 = new HashMap();
		item7.put("key_row_title", getString(R.string.chart_name_Latin));
		chartItems.add(item7);
		
		HashMap item8 = new HashMap();
		item8.put("key_row_title", getString(R.string.chart_name_Jazz));
		chartItems.add(item8);
		
		HashMap item9 = new HashMap();
		item9.put("key_row_title", getString(R.string.chart_name_Rap));
		chartItems.add(item9);
		
		HashMap item10 = new HashMap();
		item10.put("key_row_title", getString(R.string.chart_name_Rock));
		chartItems.add(item10);
		
		HashMap item11 = new HashMap();
		item11.put("key_row_title", getString(R.string.chart_name_Electronic));
		chartItems.add(item11);
		
		HashMap item12 = new HashMap();
		item12.put("key_row_title", getString(R.string.chart_name_Hip_Hop));
		chartItems.add(item12);

		HashMap item13 = new HashMap();
		item13.put("key_row_title", getString(R.string.chart_name_Classic));
		chartItems.add(item13);
		
		HashMap item14 = new HashMap();
		item14.put("key_row_title", getString(R.string.chart_name_English));
		chartItems.add(item14);
		
		HashMap item15 = new HashMap();
		item15.put("key_row_title", getString(R.string.chart_name_French));
		chartItems.add(item15);
		
		HashMap item16 = new HashMap();
		item16.put("key_row_title", getString(R.string.chart_name_German));
		chartItems.add(item16);
		
		HashMap item17 = new HashMap();
		item17.put("key_row_title", getString(R.string.chart_name_Spanish));
		chartItems.add(item17);
		
		HashMap item18 = new HashMap();
		item18.put("key_row_title", getString(R.string.chart_name_Italian));
		chartItems.add(item18);

		HashMap item19 = new HashMap();
		item19.put("key_row_title", getString(R.string.chart_name_Japanese));
		chartItems.add(item19);
		
		HashMap item20 = new HashMap();
		item20.put("key_row_title", getString(R.string.chart_name_SK));
		chartItems.add(item20);
		
		HashMap item21 = new HashMap();
		item21.put("key_row_title", getString(R.string.chart_name_Russian));
		chartItems.add(item21);
		
		HashMap item22 = new HashMap();
		item22.put("key_row_title", getString(R.string.chart_name_India));
		chartItems.add(item22);

		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Percent-encodes the text's GBK bytes for a query string. On UnsupportedEncodingException it
	 * prints the trace and returns the empty string it started with, never null.
	 */
	public String encodeUrl(String keywords){
		String retStr = "";
		try {
			retStr = URLEncoder.encode(keywords, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	 
}
