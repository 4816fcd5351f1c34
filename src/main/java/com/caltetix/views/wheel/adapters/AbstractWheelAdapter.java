package com.caltetix.views.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base wheel adapter keeping the data set observers.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	private List<DataSetObserver> dataSetObservers;

	/**
	 * No padding row by default; the wheel leaves those rows blank.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (dataSetObservers == null) {
			dataSetObservers = new LinkedList<DataSetObserver>();
		}
		dataSetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (dataSetObservers != null) {
			dataSetObservers.remove(observer);
		}
	}

	// Tells the observers the data changed
	protected void notifyDataChangedEvent() {
		if (dataSetObservers != null) {
			for (DataSetObserver observer : dataSetObservers) {
				observer.onChanged();
			}
		}
	}

	// Tells the observers the data is no longer valid
	protected void notifyDataInvalidatedEvent() {
		if (dataSetObservers != null) {
			for (DataSetObserver observer : dataSetObservers) {
				observer.onInvalidated();
			}
		}
	}
}
