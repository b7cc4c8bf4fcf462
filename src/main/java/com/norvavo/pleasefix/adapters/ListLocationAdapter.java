package com.norvavo.pleasefix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.LocationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the location change screen: row 0 picks a place on the map, row 1 shows all reports,
 * and the rows after them are the location history, one LocationEntity each.
 */
public class ListLocationAdapter extends BaseAdapter {

	/**
	 * Number of fixed rows before the history.
	 */
	private static final int FIXED_ROWS = 2;

	private Context _context;
	private List<LocationEntity> _locations = new ArrayList<LocationEntity>();

	public ListLocationAdapter(Context context) {
		_context = context;
	}

	/**
	 * Reloads the history from the location table.
	 */
	public void refresh() {
		_locations = Database.mLocationDao.fetchAllLocations();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return FIXED_ROWS + _locations.size();
	}

	/**
	 * The fixed rows have no entity and give null.
	 */
	@Override
	public Object getItem(int position) {
		if (position < FIXED_ROWS) {
			return null;
		}
		return _locations.get(position - FIXED_ROWS);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		if (position == 0) {
			text.setText(R.string.location_row_map);
		} else if (position == 1) {
			text.setText(R.string.location_row_all_reports);
		} else {
			text.setText(((LocationEntity) getItem(position)).getLocationName());
		}
		return convertView;
	}
}
