/*
 * Callback for asynchronous work that returns nothing, with a single completion hook.
 */
package com.dorrenex.dorrenex.models.interfaces;

public interface OnAsyncEventListener {
    //callback method
    public void onPostExecute();
}
