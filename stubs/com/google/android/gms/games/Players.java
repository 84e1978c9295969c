/*
 * Stand-in for Google Play services' games Players API: the device has one signed-in player,
 * whom getCurrentPlayer returns and loadPlayer finds by id; any other id fails to load.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Players {
    public static final String CURRENT_PLAYER_ID = "g10000000000000000001";
    public static final String CURRENT_PLAYER_NAME = "Device Player";

    public interface LoadPlayersResult extends Result {
        PlayerBuffer getPlayers();
    }

    Players() {
    }

    /**
     * The signed-in player, or null while the client is not connected.
     */
    public Player getCurrentPlayer(GoogleApiClient client) {
        Games.checkApi(client);
        if (!client.isConnected()) {
            return null;
        }
        return new Player(CURRENT_PLAYER_ID, CURRENT_PLAYER_NAME);
    }

    /**
     * Succeeds with the signed-in player for its id; fails for any other id, or while the client
     * is not connected.
     */
    public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
        Games.checkApi(client);
        List<Player> found = new ArrayList<Player>();
        Status status;
        if (!client.isConnected()) {
            status = Games.notConnected();
        } else if (CURRENT_PLAYER_ID.equals(playerId)) {
            found.add(new Player(CURRENT_PLAYER_ID, CURRENT_PLAYER_NAME));
            status = new Status(Status.SUCCESS);
        } else {
            status = new Status(Status.ERROR, "No player with id " + playerId + ".");
        }
        return new PendingResult<LoadPlayersResult>(new LoadResult(status, new PlayerBuffer(found)));
    }

    private static final class LoadResult implements LoadPlayersResult {
        private final Status mStatus;
        private final PlayerBuffer mPlayers;

        LoadResult(Status status, PlayerBuffer players) {
            mStatus = status;
            mPlayers = players;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public PlayerBuffer getPlayers() {
            return mPlayers;
        }

        @Override
        public String toString() {
            return "LoadPlayersResult{" + mStatus + "}";
        }
    }
}
