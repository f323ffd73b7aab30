/*
 * Supplies the default, main and IO coroutine dispatchers through DispatcherProvider. Each one is
 * read from kotlinx Dispatchers once, when the object is built, so every call to a getter on one
 * instance returns that same dispatcher object.
 */
package com.bitmovin.player.base.scope;

import com.bitmovin.player.base.internal.util.DispatcherProvider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class DispatcherProviderImpl implements DispatcherProvider {
    private final CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    private final MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
    private final CoroutineDispatcher ioDispatcher = Dispatchers.getIO();

    @Override
    public MainCoroutineDispatcher getMain() {
        return this.mainDispatcher;
    }

    @Override
    public CoroutineDispatcher getDefault() {
        return this.defaultDispatcher;
    }

    @Override
    public CoroutineDispatcher getIo() {
        return this.ioDispatcher;
    }
}
