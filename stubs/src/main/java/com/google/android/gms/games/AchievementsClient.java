// Stand-in for the Play Games achievements client: no service, so nothing is sent.
package com.google.android.gms.games;

public class AchievementsClient {
    public void unlockImmediate(String id) {
    }

    public void setStepsImmediate(String id, int steps) {
    }
}
