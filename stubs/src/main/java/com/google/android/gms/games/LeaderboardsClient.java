// Stand-in for the Play Games leaderboards client: no service, so nothing is sent.
package com.google.android.gms.games;

public class LeaderboardsClient {
    public void submitScore(String id, long score) {
    }
}
