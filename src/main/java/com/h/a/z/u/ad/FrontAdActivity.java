/*
 * Builds its layout in code: a black FrameLayout holds a full-size, centred LinearLayout for Promo
 * to fill with images, and a close button pinned at the top right. Promo.showFront gets this
 * activity and that container and answers whether it showed anything.
 */
package com.h.a.z.u.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.ads.Promo;

/**
 * The front ad: a full screen of the promo's ad images for the apps not installed, each opening its
 * app's link when tapped, with a close button. It closes at once when the promo has no such app.
 */
public class FrontAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        LinearLayout images = new LinearLayout(this);
        images.setGravity(Gravity.CENTER);
        // The images are added before the close button, so the button is drawn above them and
        // stays tappable.
        root.addView(images, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
        // A false answer finishes the activity at once, so the player is not left on a black
        // screen with only a close button.
        if (!Promo.Instance().showFront(this, images)) {
            finish();
        }
    }
}
