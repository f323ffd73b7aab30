/*
 * Creates DefaultTrackSelectionController objects for Dagger from an id provider and a SourceStore
 * provider; get() resolves both and passes them to newInstance(), which calls the constructor.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.player.core.store.SourceStore;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class DefaultTrackSelectionControllerFactory implements Factory<DefaultTrackSelectionController> {

    public static DefaultTrackSelectionController newInstance(String id, SourceStore sourceStore) {
        return new DefaultTrackSelectionController(id, sourceStore);
    }

    private final Provider<String> idProvider;
    /**
     * Supplies the SourceStore despite its name; it becomes the sourceStore constructor argument.
     */
    private final Provider<SourceStore> settingsProvider;

    public DefaultTrackSelectionControllerFactory(Provider<String> idProvider, Provider<SourceStore> settingsProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
    }

    public static DefaultTrackSelectionControllerFactory create(Provider<String> idProvider, Provider<SourceStore> settingsProvider) {
        return new DefaultTrackSelectionControllerFactory(
            idProvider,
            settingsProvider
        );
    }

    @Override
    public DefaultTrackSelectionController get() {
        // The id comes first and the store second, matching the constructor; swapped arguments
        // would not compile because the types differ.
        return newInstance(this.idProvider.get(), this.settingsProvider.get());
    }
}
