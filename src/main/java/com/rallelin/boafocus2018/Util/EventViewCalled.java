package com.rallelin.boafocus2018.Util;

/**
 * Callback of GetEventDetail: the body of event/view when its flag is true, otherwise null.
 */
public interface EventViewCalled {
    public void onEventLoaded(String response);
}
