package com.norvavo.pleasefix.activities;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvavo.pleasefix.models.Model;
import com.norvavo.pleasefix.views.View;

/**
 * Screen with one list: the adapter is made from its class through its (Context) constructor and
 * set on the list of the given id, under headerView() when that is not null. onLoaded is called
 * each time the adapter reloads its rows, with true when it has any.
 */
public abstract class BaseListActivity<V extends View, M extends Model, A extends ListAdapter> extends BaseActivity<V>
		implements AdapterView.OnItemClickListener {

	private final Class<A> _adapterClass;
	private final int _listViewId;

	protected ListView listView;
	protected A adapter;

	protected BaseListActivity(Class<V> viewClass, Class<A> adapterClass, int layout, int menu, int listViewId) {
		super(viewClass, layout, menu, 0, 0);
		_adapterClass = adapterClass;
		_listViewId = listViewId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(_listViewId);
		try {
			adapter = _adapterClass.getConstructor(Context.class).newInstance(this);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot make " + _adapterClass.getName(), e);
		}
		android.view.View header = headerView();
		if (header != null) {
			listView.addHeaderView(header);
		}
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				onLoaded(!adapter.isEmpty());
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * A view shown above the rows, or null for none.
	 */
	protected abstract android.view.View headerView();

	protected abstract void onLoaded(boolean loaded);
}
