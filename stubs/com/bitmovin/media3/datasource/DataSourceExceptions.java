// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's data sources declare no checked exceptions: an IOException passes through them unchecked.
package com.bitmovin.media3.datasource;

final class DataSourceExceptions {
    private DataSourceExceptions() {
    }

    /** Throws the exception as it is, without declaring it; the return type lets callers write `throw`. */
    static RuntimeException unchecked(Throwable throwable) {
        return DataSourceExceptions.<RuntimeException>sneakyThrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
