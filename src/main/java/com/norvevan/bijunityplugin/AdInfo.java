/*
 * Holds an ad identifier and an enabled flag as a mutable bean, and renders both as a small
 * JSON-like string.
 */
package com.norvevan.bijunityplugin;

public class AdInfo {

    private String mId;
    private boolean mEnabled;

    public AdInfo() {
        this("", false);
    }

    public AdInfo(String id, boolean enabled) {
        mId = id;
        mEnabled = enabled;
    }

    @Override
    public String toString() {
        // The id is wrapped in quotes and Enabled is written as a bare literal, so id "a1" with
        // enabled true gives { "Id":"a1", "Enabled":true }.
        return String.format(
                "{ \"Id\":\"%s\", \"Enabled\":%s }",
                getId(),
                isEnabled()
        );
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

}
