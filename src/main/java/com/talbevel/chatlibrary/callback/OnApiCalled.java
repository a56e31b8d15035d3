/*
 * Reports an upload's result: success gets a path, error gets a message.
 */
package com.talbevel.chatlibrary.callback;

public interface OnApiCalled {
    void onSuccess(String url);
    void onError(String error);
}
