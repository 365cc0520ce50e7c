package com.ralnoro.jms.jsbridge;

/** Java handler that the page calls by name; it answers through function.onCallBack. */
public interface BridgeHandler {
	/**
	 * data is null when the page sent none; the answer is dropped if the page passed no callback.
	 */
	void handler(String data, CallBackFunction function);
}
