// Stand-in for Glide 3.7.0's com.bumptech.glide.RequestManager under the shortened member names: hands on to the served one.
package com.bumptech.glide;

public class RequestManagerWrapper {

    private final RequestManager manager;

    RequestManagerWrapper(RequestManager manager) {
        this.manager = manager;
    }

    /** RequestManager#load(String). */
    public DrawableRequestWrapper<String> a(String url) {
        return new DrawableRequestWrapper<String>(manager.load(url));
    }

    /** RequestManager#load(Integer): a resource id. */
    public DrawableRequestWrapper<Integer> a(Integer resourceId) {
        return new DrawableRequestWrapper<Integer>(manager.load(resourceId));
    }

    /** RequestManager#onLowMemory(): clears Glide's memory caches. */
    public void f() {
        manager.onLowMemory();
    }
}
