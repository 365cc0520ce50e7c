package com.ralnoro.jms.jsbridge;

/** Receives the answer to a bridge call. */
public interface CallBackFunction {
	/**
	 * data is null when the answer had no responseData or it was JSON null.
	 */
	void onCallBack(String data);
}
