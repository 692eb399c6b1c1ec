// Stand-in for the Google Mobile Ads SDK's MediaView: the FrameLayout an ad row reserves for the
// ad's media (blank ads from the stand-in have none).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
