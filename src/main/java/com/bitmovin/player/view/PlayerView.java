package com.bitmovin.player;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bitmovin.player.api.Player;
import com.bitmovin.player.core.view.PlayerViewSide;

/**
 * The view that shows a player's video and its user interface: the video's surface at the bottom,
 * a shutter over it until the first frame is rendered, the player's ads over both, and the UI's
 * container on top. The player
 * renders to the surface through its view side.
 */
public class PlayerView extends FrameLayout {
    private final Player player;
    private final PlayerViewSide viewSide;
    private final SurfaceView surfaceView;
    private final View shutter;
    private final FrameLayout uiContainer;

    public PlayerView(Context context, Player player) {
        super(context);
        if (!(player instanceof PlayerViewSide)) {
            throw new IllegalArgumentException("A PlayerView shows a player made by Player.create");
        }
        this.player = player;
        viewSide = (PlayerViewSide) player;
        surfaceView = new SurfaceView(context);
        shutter = new View(context);
        shutter.setBackgroundColor(Color.BLACK);
        uiContainer = new FrameLayout(context);
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(shutter, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewSide.getAdContainer(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(uiContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewSide.getSurfaceHandler().attach(surfaceView.getHolder());
        viewSide.getRenderHandler().attach(shutter);
        viewSide.getUiHandler().attach(uiContainer);
    }

    public Player getPlayer() {
        return player;
    }

    /** Whether the player's user interface shows. */
    public boolean isUiVisible() {
        return viewSide.getUiHandler().isUiVisible();
    }

    public void setUiVisible(boolean uiVisible) {
        viewSide.getUiHandler().setUiVisible(uiVisible);
    }

    /** Whether the screen stays on while this view shows. */
    public boolean isKeepScreenOn() {
        return getKeepScreenOn();
    }

    /**
     * A paused activity may still show (a dialog over it, another window beside it), so the view
     * keeps its surface and its UI; the player itself is paused by its own call.
     */
    public void onPause() {
    }

    /** The view no longer shows: the player gives up its surface and the shutter covers the video. */
    public void onStop() {
        viewSide.getSurfaceHandler().detach();
        viewSide.getRenderHandler().detach();
    }
}
