package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner: loading an ad shows a plain placeholder banner with
 * the word "Ad". No network.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing; the real banner requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
        setGravity(Gravity.CENTER);
        setPadding(0, 30, 0, 30);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}
