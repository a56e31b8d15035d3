/*
 * Contract through which the tasks hand results to UI code: onSuccess carries data and a list
 * position, onFailure carries data.
 */
package com.rallelin.boafocus2018.AsyncTask;

public interface OnApiCalled {
    public void onSuccess(String data, int position);
    public void onFailure(String data);
}
