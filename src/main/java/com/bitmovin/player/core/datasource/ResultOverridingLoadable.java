/*
 * Copies a parsing loadable's data source, spec, type, parser, task id and current result into a
 * new loadable, whose result can then be replaced through setResult.
 */
package com.bitmovin.player.core.datasource;

import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

public class ResultOverridingLoadable<T> extends ParsingLoadable<T> {
    public ResultOverridingLoadable(ParsingLoadable<T> loadable) {
        super(loadable.dataSource, loadable.dataSpec, loadable.type, loadable.parser, loadable.loadTaskId);
        this.result = loadable.getResult();
    }

    public void setResult(T result) {
        this.result = result;
    }
}
