/*
 * Lists districts fetched from the server and returns the tapped DistrictEntity to the caller
 * under "selected_district" with RESULT_OK. Callers start it through the static
 * startActivityForResult, which passes the current district under "current_district" for the
 * title. onCreate sets the layout, reads that extra, builds the list and then requests the data.
 * The adapter starts empty and is filled only when the reply parses with error "0"; network and
 * parse failures leave it empty without any message.
 */
package com.ralnoro.jms.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.SelectDistrictAdapter;
import com.ralnoro.jms.listener.OnItemClickListener;
import com.ralnoro.jms.model.DistrictEntity;
import com.ralnoro.jms.model.DistrictSet;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.List;

/**
 * 地区选择页面，选中后把地区返回给调用方
 */
public class SelectDistrictActivity extends ActionBarBaseActivity {

    private RecyclerView mRecyclerView;
    private SelectDistrictAdapter mSelectDistrictAdapter;
    private String mCurrentDistrict;
    private ActionBar mActionBar;
    /**
     * The activity itself, used as the context for building the URL and getting the HTTP client in
     * loadData.
     */
    private Context mContext = this;

    /**
     * Launches through the fragment, so the result is delivered to that fragment's
     * onActivityResult with the given request code.
     */
    public static void startActivityForResult(Fragment fragment, String currentDistrict, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), SelectDistrictActivity.class);
        intent.putExtra("current_district", currentDistrict);
        fragment.startActivityForResult(intent, requestCode);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up recycler_view in it.
		setContentView(R.layout.activity_select_district);
		mCurrentDistrict = getIntent().getStringExtra("current_district");
		initView();
		loadData();
	}

	private void initView(){
		mActionBar = getActionBar();
		// If the "current_district" extra is missing, mCurrentDistrict is null and the title ends
		// with the text "null".
		String title = getString(R.string.current_selection)+mCurrentDistrict;
        actionBarTitle.setText(title);
		right.setVisibility(View.GONE);
		mRecyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
		mRecyclerView.setLayoutManager(layoutManager);
		mSelectDistrictAdapter = new SelectDistrictAdapter(this);
		mRecyclerView.setAdapter(mSelectDistrictAdapter);
		mSelectDistrictAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(DistrictEntity districtEntity) {
				Intent intent = new Intent();
				// The entity is put into the intent directly, so DistrictEntity must be
				// Serializable or Parcelable for putExtra to accept it.
				intent.putExtra("selected_district", districtEntity);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void loadData(){
		ArrayMap<String, Object> map = new ArrayMap<String, Object>();
		map.put("action", "list");
		map.put("db", "jamus");
		String url = Womedia.getInstance(mContext).getApp().getUrl("http://m.newsportal.example/api/c/area.ashx", map);
		HttpUtilsClient.getHttpClient(mContext).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					DistrictSet districtSet = JsonParser.parseJsonStrToBean(responseInfo.result, DistrictSet.class);
					// "error" is compared as the string "0". Any other value, or a null result,
					// leaves the adapter empty.
					if(districtSet!=null && "0".equals(districtSet.getError())){
						List<DistrictEntity> districtEntities = districtSet.getData();
						// Replaces the adapter's data with the parsed list, which may itself be
						// null if the reply has no "data".
						mSelectDistrictAdapter.setData(districtEntities);
					}
				} catch (Exception e) {
				}
			}
			// Failures are ignored, so the screen stays with an empty list and the user can only
			// go back.
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}
}
