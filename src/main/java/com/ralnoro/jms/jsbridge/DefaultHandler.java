package com.ralnoro.jms.jsbridge;

/** Answers bridge calls that name no registered handler. */
public class DefaultHandler implements BridgeHandler {
	@Override
	public void handler(String data, CallBackFunction function) {
		// Always answers with this fixed text; the page sees it only if it passed a callback.
		function.onCallBack("DefaultHandler response data");
	}
}
