/*
 * News channel tab. id, cart and isshow come from the channel list, while subscription, orderId
 * and lastTime are set locally; only lastTime of the local fields can be read back through this
 * class.
 */
package com.ralnoro.jms.model;

/** A news channel (tab); id is its DB key, subscription/orderId/lastTime are kept locally. */
public class NewsClassify {
    private String id;
    private String cart;
    private String isshow;
    /**
     * subscription and orderId have setters only, so they are written for storage and never read
     * here.
     */
    private boolean subscription;
    private int orderId;
    private long lastTime;

    public String getId() { return id; }
    public String getCart() { return cart; }
    public void setCart(String cart) { this.cart = cart; }
    public void setSubscription(boolean subscription) { this.subscription = subscription; }
    public void setOrderId(int orderId) { this.orderId = orderId; }
    public long getLastTime() { return lastTime; }
    public void setLastTime(long lastTime) { this.lastTime = lastTime; }
}
