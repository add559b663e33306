/*
 * Stand-in for BlurBehind (not served): takes a picture of an activity's window, blurs it by
 * scaling it down and up again, and lays it, at a chosen alpha, behind the next activity.
 */
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BlurBehind {

    private static final int SCALE = 8;
    private static BlurBehind instance;

    private Bitmap blurred;
    private int alpha = 255;

    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), SCALE);
        int height = Math.max(decor.getHeight(), SCALE);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        Bitmap small = Bitmap.createScaledBitmap(shot, width / SCALE, height / SCALE, true);
        blurred = Bitmap.createScaledBitmap(small, width, height, true);
        listener.onBlurComplete();
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public void setBackground(Activity activity) {
        if (blurred != null) {
            BitmapDrawable background = new BitmapDrawable(activity.getResources(), blurred);
            background.setAlpha(alpha);
            activity.getWindow().setBackgroundDrawable(background);
        }
    }
}
