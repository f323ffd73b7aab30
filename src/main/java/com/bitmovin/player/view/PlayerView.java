package com.bitmovin.player;

import android.content.Context;
import android.widget.FrameLayout;

import com.bitmovin.player.api.Player;

/**
 * The view that shows a player's video and its user interface.
 */
public class PlayerView extends FrameLayout {
    private final Player player;
    private boolean uiVisible = true;

    public PlayerView(Context context, Player player) {
        super(context);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Whether the player's user interface shows. */
    public boolean isUiVisible() {
        return uiVisible;
    }

    public void setUiVisible(boolean uiVisible) {
        this.uiVisible = uiVisible;
    }

    /** Whether the screen stays on while this view shows. */
    public boolean isKeepScreenOn() {
        return getKeepScreenOn();
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
