package com.bitmovin.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.event.Event;
import com.bitmovin.player.api.event.PlayerEvent;
import com.bitmovin.player.api.ui.PlayerViewConfig;
import com.bitmovin.player.api.ui.UiConfig;
import com.bitmovin.player.api.ui.UserInterfaceApi;
import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.EventEmitter;
import com.bitmovin.player.core.view.PlayerViewSide;
import com.bitmovin.player.ui.web.controller.PlayerViewConfigKt;
import com.bitmovin.player.ui.web.controller.WebUiController;

import kotlin.Unit;

/**
 * The view that shows a player's video and its user interface: the video's surface at the bottom,
 * a shutter over it until the first frame is rendered, the player's ads over both, and the UI's
 * container on top. The player
 * renders to the surface through its view side. Unless the player's style config disables it, the
 * web UI shows in the UI's container, driven by the player's events and acting on the player.
 */
public class PlayerView extends FrameLayout implements UserInterfaceApi {
    private final Player player;
    private final PlayerViewSide viewSide;
    private final SurfaceView surfaceView;
    private final View shutter;
    private final FrameLayout uiContainer;
    // The UI's own events (fullscreen), which the web UI passes on to its page.
    private final EventEmitter<Event> uiEventEmitter = new EventEmitter<>(new Handler(Looper.getMainLooper()));
    private final WebUiController webUiController;
    private boolean fullscreen;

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
        UiConfig uiConfig = PlayerViewConfigKt.merge(new PlayerViewConfig(), player.getConfig().getStyleConfig())
                .getUiConfig();
        if (uiConfig instanceof UiConfig.WebUi) {
            webUiController = new WebUiController(context, this, uiEventEmitter, ScopeProvider.create(),
                    view -> {
                        uiContainer.removeView(view);
                        return Unit.INSTANCE;
                    },
                    view -> {
                        uiContainer.addView(view);
                        return Unit.INSTANCE;
                    },
                    action -> {
                        post(action::invoke);
                        return Unit.INSTANCE;
                    });
            webUiController.attachPlayer(player, (UiConfig.WebUi) uiConfig);
        } else {
            webUiController = null;
        }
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

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    /** The view keeps the state and tells the UI; laying the view out over the screen is the app's. */
    @Override
    public void enterFullscreen() {
        if (fullscreen) return;
        fullscreen = true;
        uiEventEmitter.emit(new PlayerEvent.FullscreenEnter());
    }

    @Override
    public void exitFullscreen() {
        if (!fullscreen) return;
        fullscreen = false;
        uiEventEmitter.emit(new PlayerEvent.FullscreenExit());
    }

    /** Picture-in-picture is the activity's mode, which the view does not ask for: never available. */
    @Override
    public boolean isPictureInPicture() {
        return false;
    }

    @Override
    public boolean isPictureInPictureAvailable() {
        return false;
    }

    @Override
    public void enterPictureInPicture() {
    }

    @Override
    public void exitPictureInPicture() {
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

    /** The view is done with: its web UI is released (the app destroys the player itself). */
    public void onDestroy() {
        if (webUiController != null) webUiController.release();
    }

    /** The view no longer shows: the player gives up its surface and the shutter covers the video. */
    public void onStop() {
        viewSide.getSurfaceHandler().detach();
        viewSide.getRenderHandler().detach();
    }
}
