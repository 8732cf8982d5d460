/*
 * Keeps a Boolean list beside the item list, one entry per position, and sets each row's check box
 * from it whenever the row is drawn. toggle flips one entry and updates the visible row directly
 * before telling the listener. setChecked changes an entry and redraws the whole list, and
 * getCheckedItem collects the items whose entry is true. The two lists must be the same length;
 * the one-argument constructor and setList ensure this by building an all-false list.
 */
package com.calbevex.simpletools.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;

/**
 * List adapter whose rows carry a check box (id cb_checked); it keeps the checked state of each
 * position.
 */
public abstract class CheckboxListViewAdapter<T> extends BaseAdatperImpl<T> {
	private ArrayList<Boolean> checkeds;
	private OnCheckedChangeListener onCheckedChangeListener;

	public CheckboxListViewAdapter(ArrayList<T> list) {
		super(list);
		checkeds = uncheckedFor(list);
	}

	/**
	 * The given list is used as it is and needs one entry per item; if it is shorter, getView
	 * throws for the positions past its end.
	 */
	public CheckboxListViewAdapter(ArrayList<T> list, ArrayList<Boolean> checkeds) {
		super(list);
		this.checkeds = checkeds;
	}

	private static ArrayList<Boolean> uncheckedFor(ArrayList<?> list) {
		ArrayList<Boolean> checkeds = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			checkeds.add(false);
		}
		return checkeds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The box is set after the base class inflates or reuses the row, so a recycled row never
		// keeps the check of the position it showed before.
		View row = super.getView(position, convertView, parent);
		((CheckBox) row.findViewById(R.id.cb_checked)).setChecked(checkeds.get(position));
		return row;
	}

	/**
	 * Flips the check of the row at listPosition, shows it on the row and tells the listener.
	 */
	public void toggle(View row, int listPosition) {
		boolean isChecked = !checkeds.get(listPosition);
		checkeds.set(listPosition, isChecked);
		((CheckBox) row.findViewById(R.id.cb_checked)).setChecked(isChecked);
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChange(listPosition, isChecked, getItem(listPosition));
		}
	}

	public void setChecked(int listPosition, boolean isChecked) {
		checkeds.set(listPosition, isChecked);
		notifyDataSetChanged();
	}

	public ArrayList<T> getCheckedItem() {
		ArrayList<T> checkedItems = new ArrayList<T>();
		for (int i = 0; i < list.size(); i++) {
			if (checkeds.get(i)) {
				checkedItems.add(list.get(i));
			}
		}
		return checkedItems;
	}

	/**
	 * Shows another list, with nothing checked.
	 */
	public void setList(ArrayList<T> list) {
		this.list = list;
		checkeds = uncheckedFor(list);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChange(int listPosition, boolean isChecked, Object item);
	}
}
