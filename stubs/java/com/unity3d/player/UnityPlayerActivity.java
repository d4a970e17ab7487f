/*
 * Stand-in for the Unity engine's player activity (com.unity3d.player), which is not rebuilt here:
 * it shows the placeholder UnityPlayer view.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        // Unlike Unity's activity, pause, resume and destroy reach no player.
        setContentView(mUnityPlayer);
    }
}
