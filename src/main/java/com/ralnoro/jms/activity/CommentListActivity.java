/*
 * Shows the comments on one post, loads them page by page from the comments endpoint, and lets the
 * signed-in user add a new one. onCreate reads the post id and builds the failure image, then init
 * sets up the image loader and the list and requests page 1. loadComments always sends the current
 * pageno: onRefresh sets it back to 1 so the list is replaced, and onLastItemVisible raises it
 * until it reaches pagecount so pages are appended. The send button first checks for a user;
 * without one it opens LoginActivity, and onActivityResult then sends the comment with the
 * returned id. A comment that is accepted is added to the top of the list.
 */
package com.ralnoro.jms.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.CommentAdapter;
import com.ralnoro.jms.model.Comment;
import com.ralnoro.jms.model.Comments;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.List;

import org.json.JSONObject;

/**
 * 评论列表界面
 *
 */
@ContentView(R.layout.activity_news_comment_list_layout)
public class CommentListActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> , PullToRefreshBase.OnLastItemVisibleListener{
	
	@ViewInject(R.id.comments_pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;

	/**
	 * Holds the comments that are shown; page 1 replaces its list and later pages append to it.
	 */
	private CommentAdapter adapter;
	private BitmapUtils mBitmapUtils;
	
	/**
	 * The post id from the launching intent; every list and add request sends it as post_id.
	 */
	private String id;
	private LayoutInflater inflater;
	/**
	 * Shown as the list's empty view only after a request has failed.
	 */
	private ImageView load_failure_image;
	
	/**
	 * The 1-based page that the next loadComments call asks for.
	 */
	private int pageno = 1;
	/**
	 * Stays at Integer.MAX_VALUE until a short page shows where the last page is.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;
	
	private static final int LOGIN_REQUEST = 1003;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
		
		id = getIntent().getStringExtra("id");
		
		if(inflater == null){
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Inflated with a null parent because it is only handed to setEmptyView later.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		
		init();
	};
	
	private void settingActionBar(){
		// 设置返回键
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentListActivity.this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});

		// 设置右边控件
		right.setVisibility(View.GONE);

		actionBarTitle.setVisibility(View.GONE);
	}
	
	private void init() {
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		// The head icon is used both while a head image loads and when it fails to load.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);    
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils.configThreadPoolSize(20);
		
		
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		
		adapter = new CommentAdapter(this, mBitmapUtils);
		
		mPullRefreshListView.setAdapter(adapter);
		
		// The two flags tell the listener to keep loading images during a normal scroll and to
		// pause only during a fling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		loadComments();
	}

	private void loadComments(){
		
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		// The page size of 20 must match the size < 20 check in onSuccess, which is how the last
		// page is found.
		params.put("per", 20);
		params.put("page", pageno);
		params.put("post_id", id);
		params.put("db", "jamus");
		
		String url = "http://m.campus-news.example/api/c/comments.ashx";
		// The endpoint and the parameters are combined into one GET URL by the app's getUrl.
		url = Womedia.getInstance(this).getApp().getUrl(url, params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The list shows the failure image only when it has no rows; rows that are already
				// shown stay in place.
				mPullRefreshListView.setEmptyView(load_failure_image);
				// Stops the refresh spinner, which would keep turning if the request fails.
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(CommentListActivity.this).toast(R.string.http_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					
					Comments comments = JsonParser.parseJsonStrToBean(arg0.result, Comments.class);
					
					// When error is not 0 the list is left unchanged, and finally still stops the
					// refresh.
					if(comments.getError() == 0){
						
						List<Comment> list = comments.getData();
						
						// A null page or one with fewer than 20 items is the last page. For
						// example, page 3 returning 7 comments sets pagecount to 3, so the next
						// onLastItemVisible shows the last-page toast.
						if(list == null || list.size() < 20){
							pagecount = pageno;
						}
						
						if(pageno == 1){
							adapter.setList(list);
						}else{
							if(list != null){
								// Each comment is appended in the order the server sent it. A null
								// page adds nothing.
								for(Comment cmt : list){
									adapter.getList().add(cmt);
								}
							}
						}
						
						adapter.notifyDataSetChanged();
						
						// Checks the adapter's whole list rather than the page just received, so
						// the empty notice appears only when no comments are shown at all.
						if(adapter.getList().size() == 0){
							alert_tv.setVisibility(View.VISIBLE);
							alert_tv.setText(R.string.comment_list_null);
						}else{
							alert_tv.setVisibility(View.GONE);
						}
					}
					
				} catch (Exception e) {
					Womedia.getInstance(CommentListActivity.this).toast(R.string.json_error);
				} finally{
					// Runs on both the parse-error path and the success path, so the
					// pull-to-refresh header is always reset.
					mPullRefreshListView.onRefreshComplete();
				}
			}});
	}

	@Override
	public void onLastItemVisible() {
		// Loads the next page only while pageno is below pagecount. Otherwise it shows a toast and
		// closes the refresh state.
		if (pageno < pagecount) {
			pageno += 1;
			loadComments();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete(); 
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);

		// Going back to page 1 makes onSuccess replace the list instead of appending to it.
		pageno = 1;
		loadComments();
	}

	@OnClick(R.id.send_comment_tv)
	public void onClick(View v){
		if(v.getId() == R.id.send_comment_tv){
			
			User user = Womedia.getInstance(this).getApp().getUser_2();

			// A missing user or an empty user_id counts as not signed in.
			if (user == null || TextUtils.isEmpty(user.getUser_id())) {
				Intent intent = new Intent(CommentListActivity.this, LoginActivity.class);

				// The text stays in comment_content_et while the login screen is open, so
				// sendComment can still read it after the login returns.
				startActivityForResult(intent, LOGIN_REQUEST);// 使用startActivityForResult，因为需要返回数据

				overridePendingTransition(R.anim.in_from_right, R.anim.no_change);// 动画
				return ;
			} else {
				String comment_content = comment_content_et.getText().toString().trim();
				
				if(TextUtils.isEmpty(comment_content)){
					Womedia.getInstance(CommentListActivity.this).toast(R.string.comment_null_alert);
					return ;
				}
				
				sendComment(user.getUser_id());
			}
		}
	}

	/**
	 * Reads the comment text from the edit field at the moment of sending and posts it as a GET
	 * request with action add.
	 */
	private void sendComment(String user_id){
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "add");
		params.put("comment_content", comment_content_et.getText().toString().trim());
		params.put("post_id", id);
		params.put("user_id", user_id);
		params.put("db", "jamus");
		
		String url = "http://m.campus-news.example/api/c/comments.ashx";
		url = Womedia.getInstance(this).getApp().getUrl(url, params);
		
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Womedia.getInstance(CommentListActivity.this).toast(R.string.http_error);
				progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				// The progress dialog is created on the first send and then shown again for later
				// sends.
				if(progressDialog == null){
					progressDialog = ProgressDialog.show(CommentListActivity.this, null, CommentListActivity.this.getString(R.string.sending));
				}else{
					progressDialog.setMessage(CommentListActivity.this.getString(R.string.sending));
					progressDialog.show();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					
					// The reply is read as a raw JSONObject. Any missing key or a null data array
					// throws and ends in the json_error toast.
					JSONObject jsonObject = new JSONObject(arg0.result);
					
					if(jsonObject.getInt("error") == 0){
						User user = Womedia.getInstance(CommentListActivity.this).getApp().getUser_2();
						
						JSONObject data0 = jsonObject.getJSONArray("data").getJSONObject(0);
						
						Comment comment = new Comment();
						comment.setComment_ID(data0.getString("comment_ID"));
						comment.setComment_post_ID(data0.getString("comment_post_ID"));
						comment.setComment_author(data0.getString("comment_author"));
						comment.setComment_date(data0.getString("comment_date"));
						comment.setComment_content(data0.getString("comment_content"));
						comment.setUser_id(data0.getString("user_id"));
						comment.setComment_approved(data0.getString("comment_approved"));
						comment.setComment_author_email(data0.getString("comment_author_email"));
						comment.setComment_parent(data0.getString("comment_parent"));
						
						// The head image comes from the signed-in user, not from the reply.
						comment.setUser_head(user.getUser_head());
						
						// Index 0 puts the new comment at the top, above the comments that were
						// loaded.
						adapter.getList().add(0,comment);
						
						adapter.notifyDataSetInvalidated();
						
						// The input is cleared only after the server has accepted the comment, so
						// a failed send keeps the text.
						comment_content_et.setText("");
						
						Womedia.getInstance(CommentListActivity.this).toast(R.string.comment_suc);
					}else{
						Womedia.getInstance(CommentListActivity.this).toast(R.string.comment_fail);
					}
					
				} catch (Exception e) {
					Womedia.getInstance(CommentListActivity.this).toast(R.string.json_error);
				} finally{
					progressDialog.dismiss();
				}
			}});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful return from the login started by onClick sends the comment, using the
		// user_id that LoginActivity passed back.
		if(requestCode == LOGIN_REQUEST && resultCode == RESULT_OK){
			String user_id = data.getStringExtra("user_id");
			
			sendComment(user_id);
		}
		
		
	}
	
}
