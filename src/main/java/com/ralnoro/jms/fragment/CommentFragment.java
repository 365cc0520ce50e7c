/*
 * Lists the comments for one post, identified by the "id" argument, in a pull-to-refresh list
 * paged 20 at a time, and lets a logged-in user post a new comment. Pulling down reloads page 1,
 * and reaching the last item requests the next page until a short page marks the end; both paths
 * share loadComments. Posting goes through sendComment, which shows a progress dialog while the
 * request runs and inserts the returned comment at the top of the list. Users without an id are
 * sent to LoginActivity instead.
 */
package com.ralnoro.jms.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.adapter.CommentAdapter;
import com.ralnoro.jms.model.Comment;
import com.ralnoro.jms.model.Comments;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> , PullToRefreshBase.OnLastItemVisibleListener {
	@ViewInject(R.id.comments_pull_to_refresh_listview) private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.alert_tv) private TextView alert_tv;
	@ViewInject(R.id.comment_content_et) private EditText comment_content_et;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater inflater;
	private CommentAdapter adapter;
	private String id;
	private ImageView load_failure_image;
	/**
	 * Page to request next; a value of 1 means a fresh load that replaces the list.
	 */
	private int pageno = 1;
	/**
	 * Last page number, unknown until a response returns fewer than 20 comments.
	 */
	private int pagecount = Integer.MAX_VALUE;
	private ProgressDialog progressDialog;
	private static final int LOGIN_REQUEST = 1003;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_news_comment_list_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment must be created with an "id" argument, which becomes post_id in both the
		// list request and the add request.
		id = getArguments().getString("id");
		if (inflater == null) {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Inflated once here, and shown as the list's empty view only after a failed load.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		init();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	private void init() {
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		// The default head icon stands in while an avatar loads and when loading fails.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils.configThreadPoolSize(20);
		// Only pull-down refresh is enabled; further pages load through onLastItemVisible instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new CommentAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// Image loading pauses while the list flings, but not during normal scrolling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		loadComments();
	}
	
	private void loadComments() {
		
		ArrayMap<String, Object> requestMap = new ArrayMap<String, Object>();
		requestMap.put("action", "list");
		// The page size of 20 must match the short-page check in onSuccess.
		requestMap.put("per", 20);
		requestMap.put("page", pageno);
		requestMap.put("post_id", id);
		requestMap.put("db", "jamus");
		
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsportal.example/api/c/comments.ashx", requestMap);
		
		HttpUtils http = HttpUtilsClient.getHttpClient(getActivity());
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Comments comments = JsonParser.parseJsonStrToBean(responseInfo.result, Comments.class);
					
					if (comments.getError() == 0) {
						List<Comment> lists = comments.getData();
						
						// 不足一页时视为最后一页
						if (lists == null || lists.size() < 20) {
							// Example: 45 comments arrive as pages of 20, 20 and 5, so the third
							// response sets pagecount to 3, and onLastItemVisible then shows the
							// last-page toast.
							pagecount = pageno;
						}
						
						// Page 1 replaces the adapter's list, so a refresh drops earlier pages;
						// later pages are appended to it.
						if (pageno == 1) {
							adapter.setList(lists);
						} else if (lists != null) {
							for (Comment comment:lists) {
								adapter.getList().add(comment);
							}
						}
						
						adapter.notifyDataSetChanged();
						
						// The empty-list notice appears only after a successful response that
						// leaves no comments at all.
						if (adapter.getList().size() == 0) {
							alert_tv.setVisibility(View.VISIBLE);
							alert_tv.setText(R.string.comment_list_null);
						} else {
							alert_tv.setVisibility(View.GONE);
						}
					} 
				} catch (Exception e) {
					// Any parse or field error ends in the JSON error toast; the finally block
					// still stops the refresh spinner.
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// After a network failure the failure image becomes the empty view, while any
				// comments already loaded stay in the list.
				mPullRefreshListView.setEmptyView(load_failure_image);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}

		});
	}

	@Override
	public void onLastItemVisible() {
		// Past the known last page no request is sent, but onRefreshComplete still runs to end any
		// pending refresh state.
		if (pageno < pagecount) {
			pageno++;
			loadComments();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current date and time become the pull header's last-updated label before page 1 is
		// reloaded.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1;
		loadComments();
	}

	@OnClick(R.id.send_comment_tv)
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.send_comment_tv:
			User user = Womedia.getInstance(getActivity()).getApp().getUser_2();
			// A missing user or a blank user id counts as not logged in.
			if (user == null || TextUtils.isEmpty(user.getUser_id())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent, LOGIN_REQUEST); // LiveActivity.onActivityResult(1003) sends the comment
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			} else {
				// The content is trimmed, so whitespace-only text is rejected before any request
				// is sent.
				if (TextUtils.isEmpty(comment_content_et.getText().toString().trim())) {
					Womedia.getInstance(getActivity()).toast(R.string.comment_null_alert);
				} else {
					sendComment(user.getUser_id());
				}
			}
				
			break;
		}
	}

	public void sendComment(String user_id) {
		ArrayMap<String, Object> requestMap = new ArrayMap<String, Object>();
		requestMap.put("action", "add");
		// The trimmed text is read when the request is built, so later edits do not change what is
		// sent.
		requestMap.put("comment_content", comment_content_et.getText().toString().trim());
		requestMap.put("post_id", id);
		requestMap.put("user_id", user_id);
		requestMap.put("db", "jamus");
		
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsportal.example/api/c/comments.ashx", requestMap);
		
		HttpUtils http = HttpUtilsClient.getHttpClient(getActivity());
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					if (obj.getInt("error") == 0) {
						
    					// Only the first element of data is used, and the current user's head
    					// image is added locally because none of the response fields read here
    					// carries it.
    					User u = Womedia.getInstance(getActivity()).getApp().getUser_2();
    					
    					JSONArray array = obj.getJSONArray("data");
    					JSONObject jo = array.getJSONObject(0);
    					Comment comment = new Comment();
    					comment.setComment_ID(jo.getString("comment_ID"));
    					comment.setComment_post_ID(jo.getString("comment_post_ID"));
    					comment.setComment_author(jo.getString("comment_author"));
    					comment.setComment_date(jo.getString("comment_date"));
    					comment.setComment_content(jo.getString("comment_content"));
    					comment.setUser_id(jo.getString("user_id"));
    					comment.setComment_approved(jo.getString("comment_approved"));
    					comment.setComment_author_email(jo.getString("comment_author_email"));
    					comment.setComment_parent(jo.getString("comment_parent"));
    					comment.setUser_head(u.getUser_head());
    					
    					// The new comment goes to index 0, the top of the list, and the input box
    					// is cleared only on success.
    					adapter.getList().add(0, comment);
    					adapter.notifyDataSetInvalidated();
    					comment_content_et.setText("");
    					Womedia.getInstance(getActivity()).toast(R.string.comment_suc);
					} else {
						Womedia.getInstance(getActivity()).toast(R.string.comment_fail);
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					// The dialog is dismissed on every outcome, both here and in onFailure.
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onStart() {
				// The dialog is created on the first send and reused on later sends.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sending));
				} else {
					progressDialog.setMessage(getString(R.string.sending));
					progressDialog.show();
				}
			}

		});
	}
	

}
