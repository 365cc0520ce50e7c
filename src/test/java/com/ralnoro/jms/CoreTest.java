package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;

import androidx.collection.ArrayMap;

import org.junit.Test;

public class CoreTest extends AppTestCase {

    /** getUrl adds the parameters to the query, after a query the url already has, with their values encoded. */
    @Test
    public void getUrlBuildsTheQuery() {
        WomediaApplication womedia = Womedia.getInstance(app).getApp();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("title", "新闻 a&b");
        // The space becomes %20 rather than "+", and "&" becomes %26 so it cannot split the query;
        // each Chinese character goes as its three UTF-8 bytes.
        assertEquals("http://h.example/a.ashx?title=%E6%96%B0%E9%97%BB%20a%26b", womedia.getUrl("http://h.example/a.ashx", params));
        assertEquals("http://h.example/a.ashx?db=jamus&title=%E6%96%B0%E9%97%BB%20a%26b",
                womedia.getUrl("http://h.example/a.ashx?db=jamus", params));
        // An empty map leaves the url as it is, with no trailing "?".
        assertEquals("http://h.example/a.ashx", womedia.getUrl("http://h.example/a.ashx", new ArrayMap<>()));
    }
}
