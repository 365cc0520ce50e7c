/*
 * Feeds a ListView of subscriptions, where each row shows a head image, a source name and a nested
 * list of entries built by MySubscribeSubAdapter. Tapping the row header opens
 * SubscribeListActivity. Tapping an entry stores it in the subscribe field, prepares the row's
 * X5WebView and opens SubscribeDetailsActivity. Both paths pass a Subscribe serialized to JSON
 * under the "subscribe" extra. When a page finishes in that web view, MyWebViewClient hands its
 * body HTML to InJavaScriptLocalObj.showSource, which either launches a weixin-scheme link cut
 * from the page or opens SubscribeDetailsActivity with the stored subscribe. The context must be
 * an Activity, because it is cast to one to start activities.
 */
package com.ralnoro.jms.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.SubscribeDetailsActivity;
import com.ralnoro.jms.activity.SubscribeListActivity;
import com.ralnoro.jms.model.MySubscribe;
import com.ralnoro.jms.model.MySubscribeSub;
import com.ralnoro.jms.model.Subscribe;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.view.X5WebView;
import com.ralnoro.jms.widget.ChildListView;

import java.util.List;

public class MySubscribeAdapter extends BaseAdapter {

    private Context context;

    private BitmapUtils mBitmapUtils;

	private List<MySubscribe> list;
	
	private LayoutInflater mInflater;

	/**
	 * Written by the entry click handler and read later by showSource, so it holds the most
	 * recently tapped entry.
	 */
	private Subscribe subscribe;

	private WebSettings webSettings;

	/**
	 * Shared across rows, it holds whichever holder getView bound last. The click listeners and
	 * showSource read this field when they run, not the holder of the row they were created for.
	 */
	private ViewHolder viewHolder;


	/**
	 * Request codes passed to startActivityForResult, so the host Activity can tell the list
	 * screen's result (1013) from the details screen's result (1014).
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013 ;

	private static final int SUBSCRIBE_DETAILS_REQUEST = 1014 ;
	
	public MySubscribeAdapter(Context context,BitmapUtils bitmapUtils,LayoutInflater mInflater){
		super();
        this.context = context;
        this.mBitmapUtils = bitmapUtils;
        this.mInflater = mInflater;
	}
	
	/**
	 * 获取列表数量
	 */
	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	/**
	 * 根据索引位置获取item
	 */
	@Override
	public Object getItem(int position) {
		return list==null ? null : list.get(position);
	}

	/**
	 * 根据索引位置获取item Id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position,  View convertView,  ViewGroup parent) {
		
		// Reused rows carry their holder in the view tag set below, while new rows inflate the
		// layout and look up their views once.
		if(convertView!=null){
			viewHolder = (ViewHolder)convertView.getTag();
		}else {
			viewHolder = new ViewHolder();
			//加载布局 LayoutInflater.
			convertView = mInflater.inflate(R.layout.mysubscribe_listview_item, parent, false);
			viewHolder.headimage_iv = convertView.findViewById(R.id.headimage_iv);
			viewHolder.sourcename_tv = convertView.findViewById(R.id.sourcename_tv);
			viewHolder.sub_listview = convertView.findViewById(R.id.sub_listview);
			viewHolder.mysubWebview = convertView.findViewById(R.id.mysub_webview);
			viewHolder.progressbar = convertView.findViewById(R.id.progressbar);
			viewHolder.top_rl = convertView.findViewById(R.id.top_rl);
			
			convertView.setTag(viewHolder);
		}
		
		// getCount returns 0 while list is null, so no row is requested in that case.
		final MySubscribe mySubscribe = list.get(position);

		//头像
        mBitmapUtils.display(viewHolder.headimage_iv,mySubscribe.getHeadimage());

		final List<MySubscribeSub> infolist = mySubscribe.getInfolist();

		// A fresh sub-adapter, with its own image loader, is created on every bind, including
		// binds of recycled rows.
		MySubscribeSubAdapter mySubscribeSubAdapter = new MySubscribeSubAdapter(context,infolist,mInflater);

		viewHolder.sub_listview.setAdapter(mySubscribeSubAdapter);
		
		viewHolder.sourcename_tv.setText(mySubscribe.getSourcename());
		
		//设置标题栏点击监听
		viewHolder.top_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //跳转SubscribeListActivity
                Intent intent ;
                intent = new Intent(context,SubscribeListActivity.class);
				Subscribe subscribe = new Subscribe();
				// The subscription's id is passed as gzhid, and only gzhid, image link and source
				// name are filled in for the list screen.
				subscribe.setGzhid(mySubscribe.getId());
				subscribe.setImglink(mySubscribe.getHeadimage());
				subscribe.setSourcename(mySubscribe.getSourcename());

				intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));

                ((Activity) context).startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);

				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });

		//设置listView点击事件
		viewHolder.sub_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The progress bar is shown and hidden within this same call, around the web view
				// setup and the activity start.
				viewHolder.progressbar.setVisibility(View.VISIBLE);
				//配置WebView
				setWebView(viewHolder.mysubWebview,viewHolder);

				// The tapped entry is taken from the sub-adapter of the list that was clicked, so
				// position counts within that nested list.
				MySubscribeSub mySubscribeSub = ((MySubscribeSubAdapter) parent.getAdapter()).getList().get(position);

				// Kept in the field rather than a local, so showSource can send the same entry
				// once a page finishes loading.
				subscribe = new Subscribe();
				subscribe.setGzhid(mySubscribeSub.getGzhid());
				subscribe.setImglink(mySubscribeSub.getImglink());
				subscribe.setSourcename(mySubscribeSub.getSourcename());
				subscribe.setCartid(mySubscribeSub.getCartid());
				subscribe.setTitle(mySubscribeSub.getTitle());
				subscribe.setUrl(mySubscribeSub.getUrl());

				//跳转SubscribeDetailsActivity

				Intent intent ;
				intent = new Intent(context,SubscribeDetailsActivity.class);
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
				((Activity) context).startActivityForResult(intent, SUBSCRIBE_DETAILS_REQUEST);

				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				viewHolder.progressbar.setVisibility(View.GONE);
			}
		});



		return convertView;
		
	}

	/**
     * 获取list
     *
     * @return
     */
	public List<MySubscribe> getList() {
		return list;
	}

    /**
     * 设置list
     *
     * @param list
     */
	public void setList(List<MySubscribe> list) {
		this.list = list;
	}

	  /** 
     * 动态设置listview高度 
     * @param listView 
     */  
    private void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        // Each child is measured unconstrained and the heights are summed, then one divider is
        // added between each pair. For example, three 100 px items with a 2 px divider give 300 +
        // 2 * 2 = 304 px. The method returns early when the list has no adapter, and it relies on
        // the list already having layout params.
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高   
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  

        listView.setLayoutParams(params);  
    }





	//配置WebView
	private void setWebView(X5WebView x5WebView,ViewHolder viewHolder){
		//获取WebSettings
		webSettings = x5WebView.getSettings();
		//如果访问的页面中有Javascript，则webview必须设置支持Javascript。
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The name local_obj must match the object called by the script that MyWebViewClient runs
		// when a page finishes.
		x5WebView.addJavascriptInterface(new InJavaScriptLocalObj(),"local_obj");
		//其他细节操作
		webSettings.setLoadsImagesAutomatically(false);        //不自动加载图片
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		x5WebView.setWebViewClient(new MyWebViewClient());


		// Cache, history and form data are cleared on every setup, so each tapped entry starts
		// from an empty state in this web view.
		x5WebView.clearCache(true);
		x5WebView.clearHistory();
		x5WebView.clearFormData();

		// The progress callback has an empty body, and progress is shown only through the row's
		// progress bar.
		x5WebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});


	}

	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public void showSource(String html) {
			Log.e("HTML",html);

			// The URL is cut from the page HTML: it starts at the first "weixin", ends before the
			// next quote, and must lie before "weui"; a page without them in that order is shown
			// in the app.
			int from = html.indexOf("weixin"), to = html.indexOf("weui");
			if (html.contains("去微信中打开") && from >= 0 && to > from && html.substring(from, to).indexOf("\"") > 0){
				String substring = html.substring(html.indexOf("weixin"), html.indexOf("weui"));
				final String lastUrl = substring.substring(substring.indexOf("weixin"), substring.indexOf("\""));
				// Posted to the web view, so the activity start and the progress bar change run on
				// the UI thread.
				viewHolder.mysubWebview.post(new Runnable() {
					@Override
					public void run() {
						Uri uri = Uri.parse(lastUrl);
						// Only a URL whose scheme is weixin, compared without case, is opened; any
						// other result just hides the progress bar.
						if (!"weixin".equalsIgnoreCase(uri.getScheme())) {
							viewHolder.progressbar.setVisibility(View.GONE);
							return;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,uri);
						// When no app handles the scheme, startActivity throws
						// ActivityNotFoundException, which is turned into a toast instead.
						try {
							context.startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							Womedia.getInstance(context).toast("未安装微信");
						}
						viewHolder.progressbar.setVisibility(View.GONE);
					}
				});
			} else {
				//跳转SubscribeDetailsActivity
				Intent intent ;
				intent = new Intent(context,SubscribeDetailsActivity.class);
				// Uses the subscribe last set in onItemClick; this call runs off the UI thread, so
				// the view change is posted to it.
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
				((Activity) context).startActivityForResult(intent, SUBSCRIBE_DETAILS_REQUEST);
				viewHolder.mysubWebview.post(new Runnable() {
					@Override
					public void run() {
						viewHolder.progressbar.setVisibility(View.GONE);
					}
				});
			}

		}

	}


	final class MyWebViewClient extends WebViewClient {
		/**
		 * Runs after every finished load in the web view, so each load produces one showSource
		 * call.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			//页面加载完成后，把页面内容回传给 local_obj.showSource
			view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
			super.onPageFinished(view, url);

		}
	}

    /**
     * Holds the views of one mysubscribe_listview_item row and is stored as that row view's tag.
     */
    static class ViewHolder {
        ImageView headimage_iv;
        TextView sourcename_tv;
        ChildListView sub_listview;
		X5WebView mysubWebview;
		ProgressBar progressbar;
		RelativeLayout top_rl;

    }
	
}
