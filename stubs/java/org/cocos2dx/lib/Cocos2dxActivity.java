// Stand-in for the Cocos2d-x engine's Java side: an Activity with a plain view where the game's
// GL view would be; not the real engine.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
    private boolean mEnableVirtualButton = true;

    /** false hides the navigation bar over the game view. */
    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);

        // A plain frame with the app's label, where Cocos2d-x builds its GL surface view.
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(0xff1e2430);
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextColor(Color.WHITE);
        name.setTextSize(28);
        frame.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (!mEnableVirtualButton) {
            frame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        setContentView(frame);
    }
}
