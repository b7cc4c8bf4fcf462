/*
 * refresh reads every category from Database.mCategoryDao, puts an all_categories entry first, and
 * notifies observers. Until refresh runs, the list is empty and getCount is 0. Each row shows the
 * category title in the platform's simple_list_item_1 layout.
 */
package com.norvavo.pleasefix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories to filter the reports by. The first entry, id 0 titled all_categories, stands for
 * no filter.
 */
public class CategorySpinnerAdater extends BaseAdapter {
	private Context mContext;
	private List<CategoryEntity> mCategories = new ArrayList<CategoryEntity>();
	/**
	 * Counted before the extra entry is added: with 3 stored categories, getSize gives 3 and
	 * getCount gives 4.
	 */
	private int mSize = 0;

	public CategorySpinnerAdater(Context context) {
		mContext = context;
	}

	/**
	 * Reloads the stored categories.
	 */
	public void refresh() {
		List<CategoryEntity> categories = Database.mCategoryDao.fetchAllCategories();
		mSize = categories.size();
		CategoryEntity all = new CategoryEntity();
		all.setCategoryId(0);
		all.setCategoryTitle(mContext.getString(R.string.all_categories));
		// Inserts into the list the DAO returned, so that list must accept additions.
		categories.add(0, all);
		mCategories = categories;
		notifyDataSetChanged();
	}

	/**
	 * The number of stored categories, without the all_categories entry.
	 */
	public int getSize() {
		return mSize;
	}

	/**
	 * The CategoryEntity shown at position.
	 */
	public Object getTag(int position) {
		return mCategories.get(position);
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position 0 gives id 0, which stands for the all_categories entry.
		return mCategories.get(position).getCategoryId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only its text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mCategories.get(position).getCategoryTitle());
		return convertView;
	}
}
