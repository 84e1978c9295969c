/*
 * Stand-in for Google Play services' games Achievements API: the signed-in player's unlocked
 * achievements and step counts, kept in memory for the life of the process.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.PLAYER_ID";
    public static final String EXTRA_UNLOCKED = "com.google.android.gms.games.UNLOCKED";

    private final Set<String> mUnlocked = new HashSet<String>();
    private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

    Achievements() {
    }

    /**
     * Throws IllegalStateException while the client is not connected.
     */
    public synchronized void unlock(GoogleApiClient client, String id) {
        Games.checkConnected(client);
        mUnlocked.add(id);
    }

    /**
     * Adds numSteps (positive) to the achievement's count. Throws IllegalStateException while the
     * client is not connected.
     */
    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        Games.checkConnected(client);
        if (numSteps <= 0) {
            throw new IllegalArgumentException("numSteps must be positive: " + numSteps);
        }
        mSteps.put(id, getSteps(id) + numSteps);
    }

    /**
     * The intent of the achievements screen for the signed-in player, naming the unlocked ones.
     * Throws IllegalStateException while the client is not connected.
     */
    public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.setPackage("com.google.android.gms");
        intent.putExtra(EXTRA_PLAYER_ID, Players.CURRENT_PLAYER_ID);
        intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(mUnlocked));
        return intent;
    }

    /**
     * For tests: whether unlock was called for id.
     */
    public synchronized boolean isUnlocked(String id) {
        return mUnlocked.contains(id);
    }

    /**
     * For tests: the steps incremented so far for id (0 when none).
     */
    public synchronized int getSteps(String id) {
        Integer steps = mSteps.get(id);
        return steps == null ? 0 : steps;
    }

    /**
     * For tests: forgets every unlock and step.
     */
    public synchronized void reset() {
        mUnlocked.clear();
        mSteps.clear();
    }
}
