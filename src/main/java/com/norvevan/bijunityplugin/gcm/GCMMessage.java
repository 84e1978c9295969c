/*
 * Carries one push message's texts, image URL and two flags between the GCM extras, the dialog
 * intent and the UI. deserialize reads string extras under fixed key names, and serialize writes
 * the same keys back. This lets a message survive the trip from the service to
 * AlertDialogActivity.
 */
package com.norvevan.bijunityplugin.gcm;

import android.content.Intent;
import android.os.Bundle;

public class GCMMessage {
	private String message;
	private String title;
	private String ok;
	private String cancel;
	private String url;
    private boolean forceFlag;
    private boolean signFlag;

	protected GCMMessage() {
		super();
	}

    /**
     * Treats null, and any object whose text is empty, as empty.
     */
    private static boolean isEmpty(Object obj) {
        return (obj == null) ? true : "".equals(obj.toString());
    }

    private static String toSS(Object obj) {
        return isEmpty(obj) ? "" : obj.toString();
    }

	/**
	 * The getters never return null; a missing field comes back as an empty string.
	 */
	public String getMessage() {
		return toSS(this.message);
	}

	public String getTitle() {
		return toSS(this.title);
	}

	public String getOk() {
		return toSS(this.ok);
	}

	public String getCancel() {
		return toSS(this.cancel);
	}

	public String getUrl() {
		return toSS(this.url);
	}

	public boolean isForce() {
		return this.forceFlag;
	}

	public boolean isSigned() {
		return this.signFlag;
	}

    /**
     * Returns the default v only when the key is absent or reading fails. A key that is present
     * with a null value yields an empty string.
     */
    private static String getBundleValue(Bundle extras, String name, String v) {
        String value = v;
        try {
            if (extras.containsKey(name)) {
                value = toSS(extras.getCharSequence(name));
            }
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Null values are stored as empty strings, and any errors are swallowed.
     */
    private static void setBundleValue(Bundle extras, String name, String v) {
        try {
            extras.putCharSequence(name, toSS(v));
        } catch (Exception ex) {
        }
	}

    public static GCMMessage deserialize(Bundle extras) {
		GCMMessage m = new GCMMessage();
	    // A null or empty bundle gives a message whose fields are all null and whose flags are
	    // false.
	    if (extras != null && !extras.isEmpty()) {
            m.message = getBundleValue(extras, "message", null);
            m.title = getBundleValue(extras, "title", null);
            m.ok = getBundleValue(extras, "ok", null);
            m.cancel = getBundleValue(extras, "cancel", null);
            m.url = getBundleValue(extras, "url", null);
            // forceFlag is set only for the text true in any letter case, and signFlag only when
            // key equals bij_notify ignoring case. Anything else, including a missing key, gives
            // false.
            m.forceFlag = "true".compareToIgnoreCase(getBundleValue(extras, "forceFlag", "")) == 0;
			m.signFlag = "bij_notify".compareToIgnoreCase(getBundleValue(extras, "key", "")) ==0;
        }
		return m;
	}

	public static GCMMessage deserialize(Intent intent) {
		return deserialize(intent.getExtras());
	}

	public void serialize(Bundle extras) {
        if(extras != null) {
            setBundleValue(extras, "message", this.message);
            setBundleValue(extras, "title", this.title);
            setBundleValue(extras, "ok", this.ok);
            setBundleValue(extras, "cancel", this.cancel);
            setBundleValue(extras, "url", this.url);
            // Flags are written as text so deserialize can read them back: "true" or "false" for
            // force, and key bij_notify only for a signed message. Null fields are written as
            // empty strings, which the getters report the same way.
            setBundleValue(extras, "forceFlag", this.forceFlag ? "true" : "false");
			setBundleValue(extras, "key", this.signFlag ? "bij_notify" : "");
        }
	}

	/**
	 * Builds a fresh bundle and merges it into the intent's extras. Other extras already on the
	 * intent are kept unless they share a key.
	 */
	public void serialize(Intent intent) {
        Bundle extras = new Bundle();
		serialize(extras);
        intent.putExtras(extras);
	}

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("message: ").append(this.message).append('\n');
        buf.append("title: ").append(this.title).append('\n');
        buf.append("ok: ").append(this.ok).append('\n');
        buf.append("cancel: ").append(this.cancel).append('\n');
        buf.append("url: ").append(this.url).append('\n');
        buf.append("forceFlag: ").append(this.forceFlag).append('\n');
		buf.append("signFlag: ").append(this.signFlag).append('\n');
        return buf.toString();
    }
}
