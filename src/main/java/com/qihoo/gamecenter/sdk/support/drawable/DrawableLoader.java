package com.qihoo.gamecenter.sdk.support.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.io.InputStream;

/**
 * Loads the SDK's drawables by their numeric ids, each from the image assets/sdk_res/<id>.png.
 */
public class DrawableLoader {

    private static DrawableLoader instance;

    private final Context context;

    private DrawableLoader(Context context) {
        this.context = context;
    }

    public static synchronized DrawableLoader getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DrawableLoader(appContext);
        }
        return instance;
    }

    /**
     * Returns null when the image is missing or cannot be read.
     */
    private Drawable getDrawable(int id) {
        try {
            InputStream in = context.getAssets().open("sdk_res/" + id + ".png");
            try {
                return Drawable.createFromResourceStream(context.getResources(), null, in, null);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setBackgroundDrawable(View view, int id) {
        view.setBackgroundDrawable(getDrawable(id));
    }

    /**
     * Sets a background that shows the pressed image while pressed and the disabled image while
     * disabled.
     */
    public void setStateDrawable(View view, int normalId, int pressedId, int disabledId) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {-android.R.attr.state_enabled}, getDrawable(disabledId));
        drawable.addState(new int[] {android.R.attr.state_pressed}, getDrawable(pressedId));
        drawable.addState(new int[0], getDrawable(normalId));
        view.setBackgroundDrawable(drawable);
    }
}
