/*
 * Links Java and the loaded page through JSON messages. Calls from callHandler and answers to page
 * calls go through dispatch, which queues them until loadBridge (run by BridgeWebViewClient after
 * a page finishes) has injected BRIDGE_JS; after that it evaluates them at once. Page messages
 * arrive through AndroidBridge.send and are posted to the UI thread. There, receive either
 * completes a waiting Java callback or runs the named or default handler.
 */
package com.ralnoro.jms.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.ralnoro.jms.view.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * X5 WebView with a JavaScript bridge: each loaded page gets window.WebViewJavascriptBridge; JSON
 * messages go through the "AndroidBridge" object and back through WebViewJavascriptBridge._handle.
 */
public class BridgeWebView extends X5WebView {
	/**
	 * Script injected into each page. It returns early if a bridge already exists. Its _handle
	 * either resolves a pending JS callback by responseId or runs the named handler, falling back
	 * to the one given to init, and replies only when the message carried a callbackId.
	 */
	private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var h={},c={},n=0,d;function s(m){AndroidBridge.send(JSON.stringify(m));}"
			+ "window.WebViewJavascriptBridge={init:function(f){d=f;},registerHandler:function(k,f){h[k]=f;},"
			+ "callHandler:function(k,data,cb){var m={handlerName:k,data:data};if(cb){m.callbackId='js_'+(++n);c[m.callbackId]=cb;}s(m);},"
			+ "send:function(data,cb){this.callHandler(null,data,cb);},"
			+ "_handle:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}"
			+ "var g=h[m.handlerName]||d;if(g)g(m.data,function(r){if(m.callbackId)s({responseId:m.callbackId,responseData:r});});}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

	/**
	 * A later registerHandler with the same name replaces the earlier handler.
	 */
	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	/**
	 * Each callback is removed when its answer arrives, so it runs at most once; callbacks that
	 * are never answered stay here.
	 */
	private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
	private BridgeHandler defaultHandler = new DefaultHandler();
	/**
	 * Queue that lasts until the first loadBridge sets it to null. It is not re-created, so
	 * messages for later pages are evaluated directly.
	 */
	private List<String> startupMessages = new ArrayList<String>();
	/**
	 * For example, the first callHandler with a callback uses the id java_cb_1.
	 */
	private long uniqueId;

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void send(final String message) {
				// post runs receive on the UI thread, so both maps are only touched there.
				post(new Runnable() {
					@Override
					public void run() {
						receive(message);
					}
				});
			}
		}, "AndroidBridge");
		setWebViewClient(new BridgeWebViewClient(this));
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	/** Calls the page's handler handlerName with data; its answer comes back to callBack. */
	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		JSONObject m = new JSONObject();
		try {
			m.put("handlerName", handlerName);
			m.put("data", data);
			if (callBack != null) {
				String id = "java_cb_" + (++uniqueId);
				callbacks.put(id, callBack);
				m.put("callbackId", id);
			}
		} catch (JSONException e) {
			return;
		}
		dispatch(m);
	}

	private void dispatch(JSONObject message) {
		String js = "WebViewJavascriptBridge._handle(" + message + ");";
		if (startupMessages != null) {
			startupMessages.add(js);
		} else {
			evaluateJavascript(js, null);
		}
	}

	/** Puts the bridge into the page that has just loaded, then runs the calls that waited for it. */
	void loadBridge() {
		evaluateJavascript(BRIDGE_JS, null);
		if (startupMessages != null) {
			// The field is nulled before replaying so that any dispatch during the replay
			// evaluates directly, rather than growing the list being iterated.
			List<String> waiting = startupMessages;
			startupMessages = null;
			for (String js : waiting) {
				evaluateJavascript(js, null);
			}
		}
	}

	private void receive(String json) {
		try {
			JSONObject m = new JSONObject(json);
			if (m.has("responseId")) {
				CallBackFunction f = callbacks.remove(m.getString("responseId"));
				if (f != null) {
					f.onCallBack(text(m, "responseData"));
				}
				return;
			}
			final String callbackId = text(m, "callbackId");
			String name = text(m, "handlerName");
			// A message with no handlerName, as from the page's send, or with an unknown name
			// falls back to defaultHandler.
			BridgeHandler handler = name == null ? null : handlers.get(name);
			(handler != null ? handler : defaultHandler).handler(text(m, "data"), new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					// The page asked for no reply, so the data is dropped.
					if (callbackId == null) {
						return;
					}
					JSONObject answer = new JSONObject();
					try {
						answer.put("responseId", callbackId);
						answer.put("responseData", data);
					} catch (JSONException e) {
						return;
					}
					dispatch(answer);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String text(JSONObject m, String key) {
		Object v = m.opt(key);
		// Absent keys and JSON null become Java null; any other value becomes its toString text.
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}
}
