// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Keeps downloads in a table of the provider's SQLite database. The engine opens tableName, which
// subclasses may replace before the first use (the table is made on first use).
package com.bitmovin.media3.exoplayer.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bitmovin.media3.common.StreamKey;
import com.bitmovin.media3.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike media3's DefaultDownloadIndex, this stub records no schema version for its table, so a
 * table already there with another layout is kept as it is rather than dropped and rebuilt.
 */
public class DefaultDownloadIndex implements WritableDownloadIndex {
    private static final String COLUMNS = "(id TEXT PRIMARY KEY NOT NULL, mime_type TEXT, uri TEXT NOT NULL, "
            + "stream_keys TEXT NOT NULL, custom_cache_key TEXT, data BLOB NOT NULL, state INTEGER NOT NULL, "
            + "start_time_ms INTEGER NOT NULL, update_time_ms INTEGER NOT NULL, content_length INTEGER NOT NULL, "
            + "stop_reason INTEGER NOT NULL, failure_reason INTEGER NOT NULL, percent_downloaded REAL NOT NULL, "
            + "bytes_downloaded INTEGER NOT NULL, key_set_id BLOB)";

    private final DatabaseProvider databaseProvider;
    protected String tableName;
    private boolean initialized;

    public DefaultDownloadIndex(DatabaseProvider databaseProvider, String name) {
        this.databaseProvider = databaseProvider;
        this.tableName = "ExoPlayerDownloads" + name;
    }

    /**
     * Database errors from this method and its callers reach the caller as Android's own
     * SQLException, whereas media3's index wraps them in a DatabaseIOException.
     */
    private synchronized SQLiteDatabase writable() {
        SQLiteDatabase database = databaseProvider.getWritableDatabase();
        if (!initialized) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " " + COLUMNS);
            initialized = true;
        }
        return database;
    }

    @Override
    public Download getDownload(String id) {
        List<Download> downloads = query("id = ?", new String[] {id});
        return downloads.isEmpty() ? null : downloads.get(0);
    }

    @Override
    public DownloadCursor getDownloads(int... states) {
        if (states.length == 0) return new DownloadCursor(query(null, null));
        StringBuilder selection = new StringBuilder("state IN (");
        String[] args = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = Integer.toString(states[i]);
        }
        return new DownloadCursor(query(selection.append(')').toString(), args));
    }

    @Override
    public void putDownload(Download download) {
        DownloadRequest request = download.request;
        ContentValues values = new ContentValues();
        values.put("id", request.id);
        values.put("mime_type", request.mimeType);
        values.put("uri", request.uri.toString());
        values.put("stream_keys", encodeStreamKeys(request.streamKeys));
        values.put("custom_cache_key", request.customCacheKey);
        values.put("data", request.data);
        values.put("state", download.state);
        values.put("start_time_ms", download.startTimeMs);
        values.put("update_time_ms", download.updateTimeMs);
        values.put("content_length", download.contentLength);
        values.put("stop_reason", download.stopReason);
        values.put("failure_reason", download.failureReason);
        values.put("percent_downloaded", download.getPercentDownloaded());
        values.put("bytes_downloaded", download.getBytesDownloaded());
        values.put("key_set_id", request.keySetId);
        writable().replaceOrThrow(tableName, null, values);
    }

    @Override
    public void removeDownload(String id) {
        writable().delete(tableName, "id = ?", new String[] {id});
    }

    private List<Download> query(String selection, String[] args) {
        List<Download> downloads = new ArrayList<>();
        try (Cursor cursor = writable().query(tableName, null, selection, args, null, null, "start_time_ms ASC")) {
            while (cursor.moveToNext()) {
                DownloadRequest request = new DownloadRequest.Builder(
                                cursor.getString(cursor.getColumnIndexOrThrow("id")),
                                Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("uri"))))
                        .setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")))
                        .setStreamKeys(decodeStreamKeys(cursor.getString(cursor.getColumnIndexOrThrow("stream_keys"))))
                        .setCustomCacheKey(cursor.getString(cursor.getColumnIndexOrThrow("custom_cache_key")))
                        .setKeySetId(cursor.getBlob(cursor.getColumnIndexOrThrow("key_set_id")))
                        .setData(cursor.getBlob(cursor.getColumnIndexOrThrow("data")))
                        .build();
                DownloadProgress progress = new DownloadProgress();
                progress.bytesDownloaded = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_downloaded"));
                progress.percentDownloaded = cursor.getFloat(cursor.getColumnIndexOrThrow("percent_downloaded"));
                downloads.add(new Download(request,
                        cursor.getInt(cursor.getColumnIndexOrThrow("state")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("start_time_ms")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("update_time_ms")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("content_length")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("stop_reason")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("failure_reason")),
                        progress));
            }
        }
        return downloads;
    }

    private static String encodeStreamKeys(List<StreamKey> streamKeys) {
        StringBuilder builder = new StringBuilder();
        for (StreamKey key : streamKeys) {
            if (builder.length() > 0) builder.append(',');
            builder.append(key.periodIndex).append('.').append(key.groupIndex).append('.').append(key.streamIndex);
        }
        return builder.toString();
    }

    private static List<StreamKey> decodeStreamKeys(String encoded) {
        List<StreamKey> streamKeys = new ArrayList<>();
        if (encoded.isEmpty()) return streamKeys;
        for (String key : encoded.split(",")) {
            String[] parts = key.split("\\.");
            streamKeys.add(new StreamKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        return streamKeys;
    }
}
