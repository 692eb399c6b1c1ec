/*
 * Gives fragments a context captured at creation, plus static helpers that show long or short
 * toasts from any thread by posting the work to the main looper. The resource-id overloads resolve
 * the text through the application context and forward to the string overloads, so both paths end
 * in the same posted runnable.
 */
package com.dorrenex.dorrenex.modules.UI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrenex.dorrenex.DorrenexApplication;

public class BaseFragment extends Fragment {
    private static final String LOG_TAG = BaseFragment.class.getSimpleName();

    /**
     * Set in onCreate: the hosting activity when getActivity() returns one, otherwise the
     * application context.
     */
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            mContext = getActivity();
        } else {
            mContext = DorrenexApplication.getContext();
        }
    }

    /**
     * Resolves the id with application resources, so it works whether or not a fragment or
     * activity is attached.
     */
    public static void makeShortToast(int stringId) {
        String message = DorrenexApplication.getContext().getResources().getString(stringId);
        makeShortToast(message);
    }

    public static void makeToast(int stringId) {
        String message = DorrenexApplication.getContext().getResources().getString(stringId);
        makeToast(message);
    }

    public static void makeToast(final String message) {
        // Prepares a looper only when the calling thread has none, because calling Looper.prepare
        // twice on one thread throws a RuntimeException.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // The toast is shown on the main looper so worker threads can call this. The method
        // returns before the toast appears.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from building or showing the toast is logged and swallowed on the
                // main thread, so it never reaches the caller.
                try {
                    Toast.makeText(DorrenexApplication.getContext(), message, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Same path as makeToast(String) but with LENGTH_SHORT.
     */
    public static void makeShortToast(final String message) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(DorrenexApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.getMessage());
                }
            }
        });
    }
}
