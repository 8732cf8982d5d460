package com.calbevex.simpletools.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList. getItemId(position) names the row layout: getView inflates it
 * when there is no row to reuse, and getItemView fills the row.
 */
public abstract class BaseAdatperImpl<T> extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; changes to it show after notifyDataSetChanged.
	 */
	protected ArrayList<T> list;

	public BaseAdatperImpl(ArrayList<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// getItemId must return a layout resource id. A reused row keeps the layout it was
			// first inflated with, since one view type is reported.
			convertView = LayoutInflater.from(parent.getContext()).inflate((int) getItemId(position), parent, false);
		}
		return getItemView(position, convertView, parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
