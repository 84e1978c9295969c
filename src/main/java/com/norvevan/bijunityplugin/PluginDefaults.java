/*
 * Looks up app resources by name at runtime, with fallbacks, and builds common dialog texts and
 * icons from them. The static getResourceIdentifier resolves a name and Type to an id through
 * Resources.getIdentifier. getString and getDrawable return the caller's fallback when the id is
 * RESID_NONE or a lookup throws. The instance methods apply these lookups to the Context held by
 * the single shared instance.
 */
package com.norvevan.bijunityplugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

public final class PluginDefaults {
    private static final String TAG = "PluginDefaults";

    /**
     * 0 is never a valid resource id, and getIdentifier returns it when no resource matches.
     */
    public static final int RESID_NONE = 0;

    private final Context mContext;


    /**
     * There is one shared instance: the first Context is kept, and later ones are ignored.
     */
    private static PluginDefaults mInstance = null;

    private PluginDefaults(Context context) {
        mContext = context;
    }

    public static synchronized PluginDefaults getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PluginDefaults(context);
        }
        return mInstance;
    }

    /**
     * Turns null into an empty string.
     */
    private static String toSS(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Each constant's toString is the resource type name passed to getIdentifier.
     */
    public static enum Type {
        STRING("string"),
        DRAWABLE("drawable");

        private final String mType;

        private Type(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

    public static int getResourceIdentifier(
            Context ctx, String id, Type type) {
        // RESID_NONE is also returned when the lookup throws; for example, a null ctx causes a
        // NullPointerException that is caught here.
        int resId = RESID_NONE;
        try {
            Resources res = ctx.getResources();
            resId = res.getIdentifier(id, type.toString(), ctx.getPackageName());
        } catch (Exception e) {
            Log.w(TAG, "Could not find the resource identifier: name=" + id + " type=" + type, e);
        }
        return resId;
    }

    public static String getString(Context ctx, String id) {
        return getString(ctx, id, "");
    }

    /**
     * alt is returned unless a string resource named id exists. For example, getString(ctx, "ok",
     * "OK") returns the app's "ok" string if it is defined, otherwise "OK". Every call is logged
     * at info level.
     */
    public static String getString(Context ctx, String id, String alt) {
        String ss = alt;
        try {
            Log.i(TAG, "PluginDefaults.getString " + id + "  [" + alt + "]");
            Resources res = ctx.getResources();
            int resId = getResourceIdentifier(ctx, id, Type.STRING);
            if (resId != RESID_NONE) {
                ss = res.getString(resId);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not find the resource string: name=" + id);
        }
        return ss;
    }

    public static Drawable getDrawable(Context ctx, String id) {
        return getDrawable(ctx, id, null);
    }

    /**
     * Follows the same pattern as getString and returns null when no drawable is found and alt is
     * null.
     */
    public static Drawable getDrawable(Context ctx, String id, Drawable alt) {
        Drawable d = alt;
        try {
            Resources res = ctx.getResources();
            int resId = getResourceIdentifier(ctx, id, Type.DRAWABLE);
            if (resId != RESID_NONE) {
                d = res.getDrawable(resId);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not find the resource drawable: name=" + id);
        }
        return d;
    }

    public String getAppName() {
        String ret = "";
        if(mContext == null) return ret;
        ret = toSS(getString(mContext, "app_name"));
        Log.d(TAG, "getAppName: " + ret);
        return ret;
    }

    /**
     * These resolve the id through the matching *Res method and pass it straight to getDrawable,
     * with no fallback or catch.
     */
    public Drawable getAppIcon() {
    	return mContext == null ? null : mContext.getResources().getDrawable(getAppIconRes());
    }
    public Drawable getAppSmallIcon() {
    	return mContext == null ? null : mContext.getResources().getDrawable(getAppSmallIconRes());
    }
    public Drawable getAppLargeIcon() {
    	return mContext == null ? null : mContext.getResources().getDrawable(getAppLargeIconRes());
    }

    /**
     * Decode a Bitmap from the same resource id the matching Drawable getter uses.
     */
    public Bitmap getAppIconBitmap() {
    	return mContext == null ? null : BitmapFactory.decodeResource(mContext.getResources(), getAppIconRes());
    }
    public Bitmap getAppSmallIconBitmap() {
        return mContext == null ? null : BitmapFactory.decodeResource(mContext.getResources(), getAppSmallIconRes());
    }
    public Bitmap getAppLargeIconBitmap() {
        return mContext == null ? null : BitmapFactory.decodeResource(mContext.getResources(), getAppLargeIconRes());
    }

    public int getAppIconRes() {
        int ret = getResourceIdentifier(mContext, "app_icon", Type.DRAWABLE);
        Log.d(TAG, "getAppIconRes: 0x" + Integer.toHexString(ret));
        return ret;
    }
    /**
     * Looks up the same "app_icon" name as getAppIconRes, so all three icon getters return the
     * same resource.
     */
    public int getAppSmallIconRes() {
        int ret = getResourceIdentifier(mContext, "app_icon", Type.DRAWABLE);
        Log.d(TAG, "getAppIconRes: 0x" + Integer.toHexString(ret));
        return ret;
    }
    public int getAppLargeIconRes() {
        int ret = getResourceIdentifier(mContext, "app_icon", Type.DRAWABLE);
        Log.d(TAG, "getAppIconRes: 0x" + Integer.toHexString(ret));
        return ret;
    }

    public String getTitle() {
        String ret = "";
        if(mContext == null) return ret;
        ret = toSS(getString(mContext, "app_name"));
        Log.d(TAG, "getTitle: " + ret);
        return ret;
    }
    /**
     * The text is chosen in this order: the app's own "ok" string, else the platform's
     * android.R.string.ok, else the literal "OK" if that is empty. getCancel follows the same
     * order with "cancel".
     */
    public String getOk() {
        String ret = "";
        if(mContext == null) return ret;
        String alt = mContext.getResources().getString(android.R.string.ok);
        if(alt == null || "".equals(alt)) alt = "OK";
        ret = toSS(getString(mContext, "ok", alt));
        Log.d(TAG, "getOk: " + ret);
        return ret;
    }
    public String getCancel() {
        String ret = "";
        if(mContext == null) return ret;
        String alt = mContext.getResources().getString(android.R.string.cancel);
        if(alt == null || "".equals(alt)) alt = "Cancel";
        ret = toSS(getString(mContext, "cancel", alt));
        Log.d(TAG, "getCancel: " + ret);
        return ret;
    }
}
