/*
 * Shows a list of Gzh entries through an adapter that also receives the Gzh rows stored in the
 * local database, and opens SubscribeListActivity for a tapped entry. The full list and a Handler
 * come through the constructor. resetUserList reloads the stored rows in place, so dataChange can
 * refresh them, notify the handler and redraw without handing the adapter a new list.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.SubscribeListActivity;
import com.ralnoro.jms.adapter.AddSubscribeConnectAdapter;
import com.ralnoro.jms.model.Gzh;
import com.ralnoro.jms.model.Subscribe;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AddSubscribeConnectFragment extends Fragment implements AdapterView.OnItemClickListener{
	private DbUtils db;
	private AddSubscribeConnectAdapter adapter;
	/**
	 * Request code passed to the activity's startActivityForResult, so the result reaches the
	 * activity rather than this fragment.
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	private static final int DATA_CHANGE = 958;

	/**
	 * Gzh rows read from the local database; the adapter holds this same list object.
	 */
	private List<Gzh> userList;
	@ViewInject(R.id.add_subscribe_connect_listview) private ListView add_subscribe_connect_listview;
	
	private List<Gzh> list;
	
	private Handler mHandler;
	
	public AddSubscribeConnectFragment() {
		super();
	}

	public AddSubscribeConnectFragment(List<Gzh> list, Handler mHandler) {
		super();
		this.list = list;
		this.mHandler = mHandler;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_subscribe_connect_layout, null);
		
		ViewUtils.inject(this, view);
		
		return view;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Loads userList and sets db before the adapter is built, since both are passed to it.
		resetUserList();
		adapter = new AddSubscribeConnectAdapter(db, getActivity(), list, userList, mHandler);
		add_subscribe_connect_listview.setAdapter(adapter);
		add_subscribe_connect_listview.setOnItemClickListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Gzh gzh = list.get(position);
		// Only gzhid and sourcename are copied; the Subscribe goes to the next screen as a JSON
		// string under the "subscribe" extra.
		Subscribe subscribe = new Subscribe();
		subscribe.setGzhid(gzh.getGzhid());
		subscribe.setSourcename(gzh.getSourcename());
		
		Intent intent = new Intent(getActivity(), SubscribeListActivity.class);
		
		intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
		getActivity().startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
		
	}
	
	
	public void dataChange() {
		resetUserList();
		mHandler.sendEmptyMessage(DATA_CHANGE);
		adapter.notifyDataSetChanged();
	}
	
	private final void resetUserList() {
		if (userList != null) {
			// Clearing the existing list instead of replacing it keeps the adapter's reference to
			// userList valid.
			userList.clear();
		} else {
			userList = new ArrayList<Gzh>();
		}
		
		db = Womedia.getInstance(getActivity()).getApp().getDb();
		
		List<Gzh> list = null;
		try {
			list = db.findAll(Gzh.class);
		} catch (DbException e) {
			// On a database error the stack trace is printed and userList stays empty.
			e.printStackTrace();
		}
		
		if (list != null)
			userList.addAll(list);
		
	}

}
