package com.ralnoro.jms.model;

/** Audio/video list response: {"error": "0", "data": [{"list": [...]}, ...]}. */
public class ResponseData<T> extends ListResult<Data<T>> {
}
