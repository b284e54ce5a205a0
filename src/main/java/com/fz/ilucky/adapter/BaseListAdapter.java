/*
 * Generic base for list adapters that keeps rows in a mutable List and leaves getView to
 * subclasses. The constructor casts the context to Activity to get its LayoutInflater, so it must
 * be built with an Activity. The add, remove and replace helpers only change the list; callers
 * must notify the adapter themselves for the view to refresh.
 */
package com.fz.ilucky.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public abstract class BaseListAdapter<T> extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<T> data = new ArrayList<T>();

	public Context getContext() {
		return context;
	}

	public void setContext(Context mContext) {
		context = mContext;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * Adopts the caller's list by reference; a null argument gives a fresh empty list, so data
	 * stays non-null through this setter.
	 */
	public void setData(List<T> tagList) {
		if (tagList != null) {
			data = tagList;
		} else {
			data = new ArrayList<T>();
		}

	}

	public void addData(List<T> mList) {
		if (mList != null) {
			data.addAll(mList);
		}
	}

	/**
	 * An index greater than the current size throws from the list's addAll.
	 */
	public void addData(int index, List<T> mList) {
		if (mList != null) {
			data.addAll(index, mList);
		}
	}

	public void addData(T data) {
		if (data != null) {
			this.data.add(data);
		}
	}

	public void addData(int index, T data) {
		if (data != null) {
			this.data.add(index, data);
		}
	}

	/**
	 * Indices at or beyond the count are ignored.
	 */
	public void removeData(int index) {
		if (getCount() > index) {
			data.remove(index);
		}
	}

	/**
	 * The replacement removes the entry and then inserts at the same index, so the size is
	 * unchanged. Unlike addData, a null value is accepted here.
	 */
	public void replaceData(int index, T data) {
		if (getCount() > index) {
			getData().remove(index);
			getData().add(index, data);
		}
	}

	public void clearData() {
		data.clear();
	}

	public BaseListAdapter(Context context) {
		this.context = context;
		// Throws ClassCastException if the context is not an Activity.
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	public T getLastItem() {
		if (data != null && data.size() > 0) {
			return data.get(data.size() - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Because ids equal positions, this returns the id itself when it is in range and -1
	 * otherwise: id 3 with five rows gives 3, and id 7 gives -1.
	 */
	public int getPositionByItemId(long id) {
		for (int i = 0; i < getCount(); i++) {
			if (getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);
}
