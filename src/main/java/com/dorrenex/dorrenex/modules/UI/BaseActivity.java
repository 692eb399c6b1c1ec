package com.dorrenex.dorrenex.modules.UI;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for the app's activities: gives subclasses a context and the same toast helpers as
 * BaseFragment. Subclasses call init() themselves from onCreate, once their layout is set.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
    }

    public abstract void init();

    public static void makeToast(int stringId) {
        BaseFragment.makeToast(stringId);
    }

    public static void makeToast(String message) {
        BaseFragment.makeToast(message);
    }
}
