package com.bitmovin.player.core.dash;

import com.bitmovin.media3.exoplayer.dash.BaseUrlExclusionList;

import factory.ValueFactory;
import provider.ProviderSource;

/**
 * Each get() reads the BaseUrlExclusionList from its provider and wraps it in a new DashBase, so
 * separate calls never share a DashBase.
 */
public final class DashBaseProviderFactory implements ValueFactory<DashBase> {
    private final ProviderSource<BaseUrlExclusionList> baseUrlExclusionListProvider;

    public DashBaseProviderFactory(ProviderSource<BaseUrlExclusionList> providerSource) {
        this.baseUrlExclusionListProvider = providerSource;
    }

    public static DashBase createDashBase(BaseUrlExclusionList baseUrlExclusionList) {
        return new DashBase(baseUrlExclusionList);
    }

    public static DashBaseProviderFactory createFromProviders(ProviderSource<BaseUrlExclusionList> providerSource) {
        return new DashBaseProviderFactory(providerSource);
    }

    @Override // factory.ValueFactory
    public DashBase get() {
        return createDashBase(this.baseUrlExclusionListProvider.get());
    }
}
