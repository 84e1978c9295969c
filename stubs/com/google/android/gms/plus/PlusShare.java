/*
 * Stand-in for Google Play services' PlusShare: its Builder makes a share Intent (ACTION_SEND, or
 * ACTION_SEND_MULTIPLE for several streams) from the text, type, streams, content url, deep link
 * and call-to-action it is given.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class PlusShare {
    public static final String EXTRA_SENDER_PACKAGE = "com.google.android.gms.plus.extra.SENDER_PACKAGE";
    public static final String EXTRA_CONTENT_URL = "com.google.android.gms.plus.extra.CONTENT_URL";
    public static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.gms.plus.extra.CONTENT_DEEP_LINK_ID";
    /** A Bundle with "title", "description" and "thumbnailUri" (each only when given). */
    public static final String EXTRA_CONTENT_DEEP_LINK_METADATA = "com.google.android.gms.plus.extra.CONTENT_DEEP_LINK_METADATA";
    /** A Bundle with "label", "uri" and "deepLinkId". */
    public static final String EXTRA_CALL_TO_ACTION = "com.google.android.gms.plus.extra.CALL_TO_ACTION";

    public static class Builder {
        private final Activity mActivity;
        private final ArrayList<Uri> mStreams = new ArrayList<Uri>();
        private String mType = null;
        private CharSequence mText = null;
        private Uri mContentUrl = null;
        private String mDeepLinkId = null;
        private Bundle mDeepLinkMetadata = null;
        private Bundle mCallToAction = null;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder addStream(Uri uri) {
            mStreams.add(uri);
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            mCallToAction = new Bundle();
            mCallToAction.putString("label", label);
            mCallToAction.putParcelable("uri", uri);
            mCallToAction.putString("deepLinkId", deepLinkId);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mContentUrl = uri;
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
            mDeepLinkId = deepLinkId;
            mDeepLinkMetadata = new Bundle();
            if (title != null) {
                mDeepLinkMetadata.putString("title", title);
            }
            if (description != null) {
                mDeepLinkMetadata.putString("description", description);
            }
            if (thumbnailUri != null) {
                mDeepLinkMetadata.putParcelable("thumbnailUri", thumbnailUri);
            }
            return this;
        }

        /**
         * A new Intent on each call. Without a type it is text/plain, or any type with streams.
         */
        public Intent getIntent() {
            // No checks are made here, so a call-to-action with no content url, or with several
            // streams, still gives an intent; the Play services Builder throws
            // IllegalStateException in these cases instead.
            Intent intent;
            if (mStreams.size() > 1) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(mStreams));
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                if (mStreams.size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, mStreams.get(0));
                }
            }
            if (mType != null) {
                intent.setType(mType);
            } else {
                intent.setType(mStreams.isEmpty() ? "text/plain" : "*/*");
            }
            if (mText != null) {
                intent.putExtra(Intent.EXTRA_TEXT, mText);
            }
            if (mContentUrl != null) {
                intent.putExtra(EXTRA_CONTENT_URL, mContentUrl);
            }
            if (mDeepLinkId != null) {
                intent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, mDeepLinkId);
            }
            if (mDeepLinkMetadata != null) {
                intent.putExtra(EXTRA_CONTENT_DEEP_LINK_METADATA, new Bundle(mDeepLinkMetadata));
            }
            if (mCallToAction != null) {
                intent.putExtra(EXTRA_CALL_TO_ACTION, new Bundle(mCallToAction));
            }
            intent.putExtra(EXTRA_SENDER_PACKAGE, mActivity.getPackageName());
            return intent;
        }
    }
}
