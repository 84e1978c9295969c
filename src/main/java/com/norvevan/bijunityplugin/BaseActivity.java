/*
 * Extends the Unity player activity so that Android lifecycle callbacks are forwarded to social
 * plugins kept in a static map keyed by service name. Construction fills the map with the Google
 * Play Game Services and Google+ plugin instances. Each overridden callback calls the superclass
 * first and then loops over the map, skipping null entries and catching any Throwable per plugin,
 * so one failing plugin does not stop the others. Because the map is static and shared, every new
 * instance clears it and refills it with plugins bound to itself. checkPlayServices reports
 * whether Google Play services are usable.
 */
package com.norvevan.bijunityplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvevan.bijunityplugin.social.GooglePlayGameServicesPlugin;
import com.norvevan.bijunityplugin.social.GooglePlusPlugin;
import com.norvevan.bijunityplugin.social.SocialPlugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends UnityPlayerActivity {

    private static final String LOG_TAG = "bijunityplugin";

    /** Google Play Game Services */
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Keys into PLUGINS; getGooglePlayGameServicesPlugin looks its plugin up by the first one.
     */
    public static final String SNS_GOOGLE_PLAY_GAME_SERVICES = "GooglePlayGameServices";
    public static final String SNS_GOOGLE_PLUS = "GooglePlus";

    /** Plugin Setting */
    protected static final Map<String, SocialPlugin> PLUGINS = new HashMap<>();

    /** Init Plugins */
    public BaseActivity() {
        super();
        // Runs during construction, so the map is filled before onCreate forwards to any plugin. A
        // subclass override of initPlugins runs before that subclass's own field initializers.
        initPlugins();
    }

    // プラグインを設定する
    protected void initPlugins() {
        // Clearing first means the most recently constructed activity's plugins replace any left
        // over from an earlier instance.
        PLUGINS.clear();
        // Google Play Game Services
        PLUGINS.put(
                SNS_GOOGLE_PLAY_GAME_SERVICES,
                GooglePlayGameServicesPlugin.getInstance(this));
        // Google+
        PLUGINS.put(
                SNS_GOOGLE_PLUS,
                GooglePlusPlugin.getInstance(this));
    }

    /** Get Plugins */
    public static GooglePlayGameServicesPlugin getGooglePlayGameServicesPlugin() {
        GooglePlayGameServicesPlugin ret = null;
        try {
            // A missing key gives null. A value of another SocialPlugin type would throw
            // ClassCastException, which the empty catch also turns into null.
            ret = (GooglePlayGameServicesPlugin)BaseActivity.PLUGINS.get(BaseActivity.SNS_GOOGLE_PLAY_GAME_SERVICES);
        }
        catch(Exception e) {
        }
        return ret;
    }

    protected boolean checkPlayServices() {
        // Returns true only for SUCCESS and false for every other code. Recoverable codes first
        // show the Play services error dialog with request code 9000, and its result later arrives
        // through onActivityResult.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(LOG_TAG, "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }

    /** Unity Life Cycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG,"BaseActivity.onCreate called!");
        super.onCreate(savedInstanceState);
        // Declared outside the try so that the catch can name the plugin that failed.
        String _sns = "";
        // HashMap iteration order is unspecified, so plugins are not called in any fixed order.
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onCreate(savedInstanceState);
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onCreate: " + _sns + " is failed.", e);
            }
        }
    }

    /**
     * Plugins receive onDestroy only after the Unity player has already handled it.
     */
    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG,"BaseActivity.onDestroy called!");
        super.onDestroy();
        String _sns = "";
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onDestroy();
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onDestroy: " + _sns + " is failed.", e);
            }
        }
    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG,"BaseActivity.onStart called!");
        super.onStart();
        String _sns = "";
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onStart();
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onStart: " + _sns + " is failed.", e);
            }
        }
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG,"BaseActivity.onStop called!");
        super.onStop();
        String _sns = "";
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onStop();
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onStop: " + _sns + " is failed.", e);
            }
        }
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG,"BaseActivity.onPause called!");
        super.onPause();
        String _sns = "";
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onPause();
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onPause: " + _sns + " is failed.", e);
            }
        }
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG,"BaseActivity.onResume called!");
        super.onResume();
        String _sns = "";
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onResume();
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onResume: " + _sns + " is failed.", e);
            }
        }
    }

    /**
     * Plugins are notified after the Unity player's own back handling has run.
     */
    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG,"BaseActivity.onBackPressed called!");
        super.onBackPressed();
        String _sns = "";
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onBackPressed();
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onBackPressed: " + _sns + " is failed.", e);
            }
        }
    }

    /**
     * Every plugin receives every result, so each plugin has to check requestCode itself,
     * including 9000 from checkPlayServices.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        Log.d(LOG_TAG,"BaseActivity.onActivityResult called!");
        super.onActivityResult(requestCode, resultCode, data);
        String _sns = "";
        for (Map.Entry<String, SocialPlugin> _entry : PLUGINS.entrySet()) {
            try {
                _sns = _entry.getKey();
                SocialPlugin p = _entry.getValue();
                if (p != null) {
                    p.onActivityResult(requestCode,resultCode,data);
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "onActivityResult: " + _sns + " is failed.", e);
            }
        }
    }
}
