/*
 * Wraps an HTTP data source to record the timing and outcome of each request in a
 * RequestTimingRecord, while delegating every operation to the upstream source. open starts a new
 * record with the request type, URL and start time, then fills in the final URL and response code.
 * read adds byte counts, and close stamps the end time and hands the record to the optional close
 * listener. An exception from open, read or close marks the record unsuccessful before it is
 * rethrown. open must run before read or close, since both update the record that open creates.
 */
package com.bitmovin.player.core.datasource;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.HttpDataSource;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.player.api.network.HttpRequestType;

import java.util.List;
import java.util.Map;

public class MetricsDataSource implements HttpDataSource {

    /**
     * Receives the finished record once per close, whether or not closing the upstream threw.
     */
    public interface CloseListener {
        void onClosed(MetricsDataSource source, RequestTimingRecord record);
    }

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MetricsDataSource.class);

    private final HttpDataSource upstream;
    private final HttpRequestType requestType;
    private MetricsDataSource.CloseListener closeListener;
    /**
     * Replaced on every open; read and close update whichever record the latest open created.
     */
    private RequestTimingRecord currentRecord;

    public MetricsDataSource(HttpRequestType requestType, HttpDataSource upstream, MetricsDataSource.CloseListener closeListener) {
        this.requestType = requestType;
        this.upstream = upstream;
        this.closeListener = closeListener;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        this.upstream.addTransferListener(transferListener);
    }

    @Override
    public void clearAllRequestProperties() {
        this.upstream.clearAllRequestProperties();
    }

    @Override
    public void clearRequestProperty(String name) {
        this.upstream.clearRequestProperty(name);
    }

    @Override
    public void close() {
        try {
            this.upstream.close();
        } catch (Exception e) {
            // A failing close still marks the record failed. The finally block then stamps the end
            // time and notifies the listener before the exception propagates.
            this.currentRecord.setSuccess(false);
            throw e;
        } finally {
            this.currentRecord.setEndTime(System.currentTimeMillis());
            if (this.closeListener != null) {
                this.closeListener.onClosed(this, this.currentRecord);
            }
        }
    }

    @Override
    public int getResponseCode() {
        return this.upstream.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public long open(DataSpec dataSpec) {
        // The start time is taken before the upstream open, so the recorded duration includes
        // connection setup.
        this.currentRecord = new RequestTimingRecord(this.requestType, dataSpec.uri.toString(), System.currentTimeMillis());

        try {
            // upstream.open declares no checked exceptions; this unreachable throw lets the handler below compile
            if (false) {
                throw (HttpDataSource.InvalidResponseCodeException) null;
            }
            long result = this.upstream.open(dataSpec);

            // The upstream's URI after opening is stored as the final URL and may differ from the
            // requested URL stored when the record was created.
            this.currentRecord.setFinalUrl(this.upstream.getUri().toString());

            // Clamped so that a negative response code from the upstream is recorded as 0.
            int responseCode = Math.max(0, this.upstream.getResponseCode());
            this.currentRecord.setResponseCode(responseCode);

            return result;
        } catch (HttpDataSource.InvalidResponseCodeException e) {
            // An HTTP error response still carries its status code, for example 404, so that code
            // is kept on the failed record.
            this.currentRecord.setSuccess(false);
            this.currentRecord.setResponseCode(e.responseCode);

            // sneakyThrow rethrows the checked exception unchanged and never returns; the throw
            // keyword here only satisfies the compiler.
            throw sneakyThrow(e);
        } catch (Exception e) {
            this.currentRecord.setSuccess(false);

            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        try {
            int read = this.upstream.read(buffer, offset, readLength);
            // A negative return, such as end of input, counts as zero bytes, so the running total
            // never shrinks.
            this.currentRecord.addBytesRead(Math.max(read, 0));

            return read;
        } catch (Exception e) {
            this.currentRecord.setSuccess(false);

            throw e;
        }
    }

    @Override
    public void setRequestProperty(String name, String value) {
        this.upstream.setRequestProperty(name, value);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
