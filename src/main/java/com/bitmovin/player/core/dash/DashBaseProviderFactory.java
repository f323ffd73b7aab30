/*
 * Supplies DashBase instances to Dagger: get() takes a BaseUrlExclusionList from the stored
 * provider and passes it to the static createDashBase. That method wraps the list in a new
 * DashBase.
 */
package com.bitmovin.player.core.dash;

import com.bitmovin.media3.exoplayer.dash.BaseUrlExclusionList;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DashBaseProviderFactory implements Factory<DashBase> {
    private final Provider<BaseUrlExclusionList> baseUrlExclusionListProvider;

    public DashBaseProviderFactory(Provider<BaseUrlExclusionList> providerSource) {
        this.baseUrlExclusionListProvider = providerSource;
    }

    public static DashBase createDashBase(BaseUrlExclusionList baseUrlExclusionList) {
        return new DashBase(baseUrlExclusionList);
    }

    /**
     * Static counterpart of the constructor; the provider is only stored here and is first queried
     * in get().
     */
    public static DashBaseProviderFactory createFromProviders(Provider<BaseUrlExclusionList> providerSource) {
        return new DashBaseProviderFactory(providerSource);
    }

    @Override // dagger.internal.Factory
    public DashBase get() {
        // A new DashBase is built on every call; whether the exclusion list is shared across calls
        // depends on how its provider is bound.
        return createDashBase(this.baseUrlExclusionListProvider.get());
    }
}
