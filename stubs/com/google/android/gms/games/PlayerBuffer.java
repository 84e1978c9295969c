/*
 * Stand-in for Google Play services' PlayerBuffer: the players a load returned, readable until
 * close().
 */
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuffer {
    private final List<Player> mPlayers;
    private boolean mClosed = false;

    PlayerBuffer(List<Player> players) {
        mPlayers = new ArrayList<Player>(players);
    }

    public synchronized int getCount() {
        return mClosed ? 0 : mPlayers.size();
    }

    public synchronized Player get(int position) {
        if (mClosed) {
            throw new IllegalStateException("PlayerBuffer is closed.");
        }
        // Returned players stay usable after close() here, unlike Play services, where items from
        // a closed buffer become invalid.
        return mPlayers.get(position);
    }

    public synchronized void close() {
        mClosed = true;
    }
}
