/*
 * Stand-in for Google Play services' plus PersonBuffer: the people a load returned, readable until
 * close().
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
    private final List<Person> mPeople;
    private boolean mClosed = false;

    public PersonBuffer(List<Person> people) {
        mPeople = new ArrayList<Person>(people);
    }

    public synchronized int getCount() {
        return mClosed ? 0 : mPeople.size();
    }

    public synchronized Person get(int position) {
        if (mClosed) {
            throw new IllegalStateException("PersonBuffer is closed.");
        }
        return mPeople.get(position);
    }

    public synchronized void close() {
        mClosed = true;
    }
}
