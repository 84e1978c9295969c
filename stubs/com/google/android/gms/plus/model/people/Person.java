/*
 * Stand-in for Google Play services' plus Person: a person's id, display name, name, gender and
 * image, each of which may be missing (has... tells).
 */
package com.google.android.gms.plus.model.people;

public class Person {
    public static final int GENDER_NONE = -1;
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_OTHER = 2;

    /**
     * Has no getters such as getGivenName or getFamilyName, unlike the Play services Person.Name,
     * which offers them; here only toString reads the names.
     */
    public static class Name {
        private final String mGivenName;
        private final String mFamilyName;

        public Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        /**
         * The given and family name, space separated.
         */
        @Override
        public String toString() {
            String given = mGivenName == null ? "" : mGivenName;
            String family = mFamilyName == null ? "" : mFamilyName;
            return (given + " " + family).trim();
        }
    }

    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public boolean hasUrl() {
            return mUrl != null;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final String mId;
    private final String mDisplayName;
    private final Name mName;
    private final int mGender;
    private final Image mImage;

    /**
     * null, or GENDER_NONE for gender, leaves that field missing.
     */
    public Person(String id, String displayName, Name name, int gender, Image image) {
        mId = id;
        mDisplayName = displayName;
        mName = name;
        mGender = gender;
        mImage = image;
    }

    public boolean hasId() {
        return mId != null;
    }

    public String getId() {
        return mId;
    }

    public boolean hasDisplayName() {
        return mDisplayName != null;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasName() {
        return mName != null;
    }

    public Name getName() {
        return mName;
    }

    public boolean hasGender() {
        return mGender != GENDER_NONE;
    }

    public int getGender() {
        return mGender;
    }

    public boolean hasImage() {
        return mImage != null;
    }

    public Image getImage() {
        return mImage;
    }

    @Override
    public String toString() {
        return "Person{id=" + mId + ", displayName=" + mDisplayName + "}";
    }
}
