/*
 * Callback for asynchronous work, with hooks for a result object, an error message and completion.
 */
package com.dorrenex.dorrenex.models.interfaces;

public interface OnAsyncEventWithResultListener {
    //callback method
    public void onResult(Object result);
    public void onError(String error);
    public void onPostExecute();
}
