/*
 * Stand-in for the Unity engine's UnityPlayerActivity: the game's activity. Key, touch and generic
 * motion events reach the game here; they are logged and reported as handled.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class UnityPlayerActivity extends Activity {
    private boolean deliver(Object event) {
        Log.i("UnityPlayer", "input to the game: " + event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return deliver(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return deliver(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return deliver(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return deliver(event);
    }
}
