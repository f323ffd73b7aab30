// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Runs the downloads of an index on its own thread, as media3's DownloadManager does: requests are
// queued, run by the factory's downloaders while downloads are not paused and the requirements are
// met, and removed; listeners hear of each change on the thread that made the manager. The engine
// opens what media3 keeps private: the internal handler and its hooks, the requirements watcher.
package com.bitmovin.media3.exoplayer.offline;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bitmovin.media3.exoplayer.scheduler.Requirements;
import com.bitmovin.media3.exoplayer.scheduler.RequirementsWatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadManager {
    /**
     * Listener has four callbacks. media3's Listener also reports changes to the paused state, the
     * requirements state and waiting for requirements, and this stub never sends any of those.
     */
    public interface Listener {
        default void onInitialized(DownloadManager downloadManager) {}

        default void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {}

        default void onDownloadRemoved(DownloadManager downloadManager, Download download) {}

        default void onIdle(DownloadManager downloadManager) {}
    }

    public static final Requirements DEFAULT_REQUIREMENTS = new Requirements(Requirements.NETWORK);

    private static final int MSG_INITIALIZED = 0;
    private static final int MSG_PROCESSED = 1;
    private static final int MSG_DOWNLOAD_UPDATE = 2;

    private static final int MSG_INITIALIZE = 0;
    private static final int MSG_SET_DOWNLOADS_PAUSED = 1;
    private static final int MSG_SET_NOT_MET_REQUIREMENTS = 2;
    private static final int MSG_ADD_DOWNLOAD = 6;
    private static final int MSG_REMOVE_DOWNLOAD = 7;
    private static final int MSG_TASK_STOPPED = 9;
    private static final int MSG_RELEASE = 12;

    protected final Context context;
    protected final InternalHandler internalHandler;
    protected final RequirementsWatcher.Listener requirementsListener;
    protected RequirementsWatcher requirementsWatcher;
    protected int pendingMessages;
    protected boolean downloadsPaused;
    private final WritableDownloadIndex downloadIndex;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private boolean initialized;
    private int notMetRequirements;
    private List<Download> downloads = Collections.emptyList();

    public DownloadManager(Context context, WritableDownloadIndex downloadIndex, DownloaderFactory downloaderFactory) {
        this.context = context.getApplicationContext();
        this.downloadIndex = downloadIndex;
        downloadsPaused = true;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler mainHandler = new Handler(looper, this::handleMainMessage);
        HandlerThread internalThread = new HandlerThread("ExoPlayer:DownloadManager");
        internalThread.start();
        internalHandler = createInternalHandler(internalThread, downloadIndex, downloaderFactory, mainHandler);
        requirementsListener = this::onRequirementsStateChanged;
        requirementsWatcher = createRequirementsWatcher(this.context, requirementsListener, getRequirements());
        notMetRequirements = requirementsWatcher.start();
        pendingMessages = 1;
        internalHandler.obtainMessage(MSG_INITIALIZE, notMetRequirements, 0).sendToTarget();
    }

    protected InternalHandler createInternalHandler(HandlerThread internalThread, WritableDownloadIndex downloadIndex,
            DownloaderFactory downloaderFactory, Handler mainHandler) {
        return new InternalHandler(internalThread, downloadIndex, downloaderFactory, mainHandler,
                getMaxParallelDownloads(), getMinRetryCount(), downloadsPaused);
    }

    protected RequirementsWatcher createRequirementsWatcher(Context context, RequirementsWatcher.Listener listener,
            Requirements requirements) {
        return new RequirementsWatcher(context, listener, requirements);
    }

    /**
     * This getter always returns DEFAULT_REQUIREMENTS, even after setRequirements has installed a
     * watcher for other requirements. media3 returns the current watcher's requirements instead.
     */
    public Requirements getRequirements() {
        return DEFAULT_REQUIREMENTS;
    }

    public void setRequirements(Requirements requirements) {
        requirementsWatcher.stop();
        requirementsWatcher = createRequirementsWatcher(context, requirementsListener, requirements);
        onRequirementsStateChanged(requirementsWatcher, requirementsWatcher.start());
    }

    public int getNotMetRequirements() {
        return notMetRequirements;
    }

    /**
     * This getter is fixed at 3 and has no setter, and getMinRetryCount below is fixed at 5 the
     * same way. media3 has setMaxParallelDownloads and setMinRetryCount.
     */
    public int getMaxParallelDownloads() {
        return 3;
    }

    public int getMinRetryCount() {
        return 5;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public DownloadIndex getDownloadIndex() {
        return downloadIndex;
    }

    public List<Download> getCurrentDownloads() {
        return downloads;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isIdle() {
        return pendingMessages == 0 && internalHandler.activeTaskCount() == 0;
    }

    public boolean isWaitingForRequirements() {
        if (!downloadsPaused && notMetRequirements != 0) {
            for (Download download : downloads) {
                if (download.state == Download.STATE_QUEUED) return true;
            }
        }
        return false;
    }

    public boolean getDownloadsPaused() {
        return downloadsPaused;
    }

    public void pauseDownloads() {
        setDownloadsPaused(true);
    }

    public void resumeDownloads() {
        setDownloadsPaused(false);
    }

    private void setDownloadsPaused(boolean paused) {
        if (downloadsPaused == paused) return;
        downloadsPaused = paused;
        pendingMessages++;
        internalHandler.obtainMessage(MSG_SET_DOWNLOADS_PAUSED, paused ? 1 : 0, 0).sendToTarget();
    }

    public void addDownload(DownloadRequest request) {
        pendingMessages++;
        internalHandler.obtainMessage(MSG_ADD_DOWNLOAD, request).sendToTarget();
    }

    public void removeDownload(String id) {
        pendingMessages++;
        internalHandler.obtainMessage(MSG_REMOVE_DOWNLOAD, id).sendToTarget();
    }

    /**
     * The stub posts MSG_RELEASE and returns at once, while the internal thread may still be
     * cancelling tasks. media3's release blocks until the internal handler has released.
     */
    public void release() {
        requirementsWatcher.stop();
        internalHandler.obtainMessage(MSG_RELEASE).sendToTarget();
    }

    protected void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int notMetRequirements) {
        if (this.notMetRequirements == notMetRequirements) return;
        this.notMetRequirements = notMetRequirements;
        pendingMessages++;
        internalHandler.obtainMessage(MSG_SET_NOT_MET_REQUIREMENTS, notMetRequirements, 0).sendToTarget();
    }

    @SuppressWarnings("unchecked")
    private boolean handleMainMessage(Message message) {
        switch (message.what) {
            case MSG_INITIALIZED:
                initialized = true;
                downloads = Collections.unmodifiableList((List<Download>) message.obj);
                for (Listener listener : listeners) listener.onInitialized(this);
                break;
            case MSG_PROCESSED:
                pendingMessages -= message.arg1;
                break;
            case MSG_DOWNLOAD_UPDATE:
                DownloadUpdate update = (DownloadUpdate) message.obj;
                downloads = Collections.unmodifiableList(update.downloads);
                for (Listener listener : listeners) {
                    if (update.isRemove) {
                        listener.onDownloadRemoved(this, update.download);
                    } else {
                        listener.onDownloadChanged(this, update.download, update.finalException);
                    }
                }
                break;
            default:
                return false;
        }
        if (isIdle()) {
            for (Listener listener : listeners) listener.onIdle(this);
        }
        return true;
    }

    public static final class DownloadUpdate {
        public final Download download;
        public final boolean isRemove;
        public final List<Download> downloads;
        public final Exception finalException;

        public DownloadUpdate(Download download, boolean isRemove, List<Download> downloads, Exception finalException) {
            this.download = download;
            this.isRemove = isRemove;
            this.downloads = downloads;
            this.finalException = finalException;
        }
    }

    /** Keeps the downloads and runs their tasks on the manager's own thread. */
    public static class InternalHandler extends Handler {
        protected final WritableDownloadIndex downloadIndex;
        protected final Handler mainHandler;
        protected final ArrayList<Download> downloads = new ArrayList<>();
        private final HandlerThread thread;
        private final DownloaderFactory downloaderFactory;
        private final HashMap<String, Task> activeTasks = new HashMap<>();
        private volatile int activeTaskCount;
        private boolean downloadsPaused;
        private int notMetRequirements;

        /**
         * This constructor ignores maxParallelDownloads and minRetryCount. As a result, syncTasks
         * starts every download that may run, all at once, and onDownloadTaskStopped marks a
         * download failed on its first exception. media3 caps running downloads at the maximum and
         * retries a failing download before it fails.
         */
        public InternalHandler(HandlerThread thread, WritableDownloadIndex downloadIndex, DownloaderFactory downloaderFactory,
                Handler mainHandler, int maxParallelDownloads, int minRetryCount, boolean downloadsPaused) {
            super(thread.getLooper());
            this.thread = thread;
            this.downloadIndex = downloadIndex;
            this.downloaderFactory = downloaderFactory;
            this.mainHandler = mainHandler;
            this.downloadsPaused = downloadsPaused;
        }

        int activeTaskCount() {
            return activeTaskCount;
        }

        @Override
        public void handleMessage(Message message) {
            boolean processedExternalMessage = true;
            switch (message.what) {
                case MSG_INITIALIZE:
                    notMetRequirements = message.arg1;
                    // getDownloads() with no states reads every stored download, so completed and
                    // failed ones join the current list and getCurrentDownloads. media3 reads only
                    // unfinished states at start and sets any stored as downloading back to
                    // queued.
                    try (DownloadCursor cursor = downloadIndex.getDownloads()) {
                        if (cursor.moveToFirst()) {
                            do {
                                downloads.add(cursor.getDownload());
                            } while (cursor.moveToNext());
                        }
                    } catch (IOException e) {
                        downloads.clear();
                    }
                    mainHandler.obtainMessage(MSG_INITIALIZED, new ArrayList<>(downloads)).sendToTarget();
                    syncTasks();
                    break;
                case MSG_SET_DOWNLOADS_PAUSED:
                    downloadsPaused = message.arg1 != 0;
                    syncTasks();
                    break;
                case MSG_SET_NOT_MET_REQUIREMENTS:
                    notMetRequirements = message.arg1;
                    syncTasks();
                    break;
                case MSG_ADD_DOWNLOAD:
                    addDownload((DownloadRequest) message.obj);
                    break;
                case MSG_REMOVE_DOWNLOAD:
                    removeDownload((String) message.obj);
                    break;
                case MSG_TASK_STOPPED:
                    onTaskStopped((Task) message.obj);
                    processedExternalMessage = false;
                    break;
                case MSG_RELEASE:
                    for (Task task : activeTasks.values()) task.downloader.cancel();
                    activeTasks.clear();
                    thread.quit();
                    return;
                default:
                    handleCustomMessage(message);
                    break;
            }
            mainHandler.obtainMessage(MSG_PROCESSED, processedExternalMessage ? 1 : 0, downloads.size()).sendToTarget();
        }

        /** Messages of the engine's subclasses. */
        protected void handleCustomMessage(Message message) {}

        protected boolean canDownloadsRun() {
            return !downloadsPaused && notMetRequirements == 0;
        }

        protected int getDownloadIndex(String id) {
            for (int i = 0; i < downloads.size(); i++) {
                if (downloads.get(i).request.id.equals(id)) return i;
            }
            return -1;
        }

        /** A current download, or a finished one from the index. */
        private Download getDownload(String id) {
            int index = getDownloadIndex(id);
            if (index >= 0) return downloads.get(index);
            try {
                return downloadIndex.getDownload(id);
            } catch (IOException e) {
                return null;
            }
        }

        private void addDownload(DownloadRequest request) {
            Download existing = getDownload(request.id);
            long now = System.currentTimeMillis();
            // A request for an id that is already known replaces the old download. The old
            // request's stream keys and progress are dropped, and only the start time is kept.
            // media3 merges the new request into the existing download and keeps its progress.
            Download download = new Download(request, Download.STATE_QUEUED, existing != null ? existing.startTimeMs : now,
                    now, -1, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE, new DownloadProgress());
            putDownload(download);
            syncTasks();
        }

        private void removeDownload(String id) {
            Download download = getDownload(id);
            if (download == null) return;
            Task task = activeTasks.remove(id);
            if (task != null) task.downloader.cancel();
            putDownload(new Download(download.request, Download.STATE_REMOVING, download.startTimeMs,
                    System.currentTimeMillis(), download.contentLength, download.stopReason,
                    Download.FAILURE_REASON_NONE, download.progress));
            syncTasks();
        }

        private void putDownload(Download download) {
            int index = getDownloadIndex(download.request.id);
            if (index >= 0) {
                downloads.set(index, download);
            } else {
                downloads.add(download);
            }
            try {
                downloadIndex.putDownload(download);
            } catch (IOException e) {
                // the download is kept in memory
            }
            mainHandler.obtainMessage(MSG_DOWNLOAD_UPDATE,
                    new DownloadUpdate(download, false, new ArrayList<>(downloads), null)).sendToTarget();
        }

        /** Starts the tasks that may run now and stops the downloads that may not. */
        protected void syncTasks() {
            for (Download download : new ArrayList<>(downloads)) {
                Task task = activeTasks.get(download.request.id);
                if (download.state == Download.STATE_REMOVING) {
                    if (task == null) startTask(download, true);
                } else if (download.state == Download.STATE_QUEUED || download.state == Download.STATE_DOWNLOADING) {
                    if (canDownloadsRun()) {
                        if (task == null) {
                            putDownload(new Download(download.request, Download.STATE_DOWNLOADING, download.startTimeMs,
                                    System.currentTimeMillis(), download.contentLength, download.stopReason,
                                    Download.FAILURE_REASON_NONE, download.progress));
                            startTask(downloads.get(getDownloadIndex(download.request.id)), false);
                        }
                    } else if (task != null) {
                        activeTasks.remove(download.request.id);
                        task.downloader.cancel();
                        putDownload(new Download(download.request, Download.STATE_QUEUED, download.startTimeMs,
                                System.currentTimeMillis(), download.contentLength, download.stopReason,
                                Download.FAILURE_REASON_NONE, download.progress));
                    }
                }
            }
            activeTaskCount = activeTasks.size();
        }

        private void startTask(Download download, boolean isRemove) {
            Task task = new Task(download, downloaderFactory.createDownloader(download.request), isRemove);
            activeTasks.put(download.request.id, task);
            activeTaskCount = activeTasks.size();
            task.start();
        }

        private void onTaskStopped(Task task) {
            if (activeTasks.get(task.download.request.id) != task) return;
            activeTasks.remove(task.download.request.id);
            activeTaskCount = activeTasks.size();
            int index = getDownloadIndex(task.download.request.id);
            if (index < 0) return;
            if (task.isRemove) {
                Download download = downloads.remove(index);
                try {
                    downloadIndex.removeDownload(download.request.id);
                } catch (IOException e) {
                    // the index keeps the entry
                }
                mainHandler.obtainMessage(MSG_DOWNLOAD_UPDATE,
                        new DownloadUpdate(download, true, new ArrayList<>(downloads), null)).sendToTarget();
            } else {
                onDownloadTaskStopped(downloads.get(index), task.finalException);
            }
            syncTasks();
        }

        /** Marks the download completed, or failed with the task's exception. */
        protected void onDownloadTaskStopped(Download download, Exception finalException) {
            Download stopped = new Download(download.request,
                    finalException == null ? Download.STATE_COMPLETED : Download.STATE_FAILED, download.startTimeMs,
                    System.currentTimeMillis(), download.contentLength, download.stopReason,
                    finalException == null ? Download.FAILURE_REASON_NONE : 1, download.progress);
            downloads.remove(getDownloadIndex(download.request.id));
            try {
                downloadIndex.putDownload(stopped);
            } catch (IOException e) {
                // the update is still sent
            }
            mainHandler.obtainMessage(MSG_DOWNLOAD_UPDATE,
                    new DownloadUpdate(stopped, false, new ArrayList<>(downloads), finalException)).sendToTarget();
        }

        private final class Task extends Thread implements Downloader.ProgressListener {
            final Download download;
            final Downloader downloader;
            final boolean isRemove;
            volatile Exception finalException;

            Task(Download download, Downloader downloader, boolean isRemove) {
                this.download = download;
                this.downloader = downloader;
                this.isRemove = isRemove;
            }

            @Override
            public void run() {
                try {
                    if (isRemove) {
                        downloader.remove();
                    } else {
                        downloader.download(this);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    finalException = e;
                }
                obtainMessage(MSG_TASK_STOPPED, this).sendToTarget();
            }

            @Override
            public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
                download.progress.bytesDownloaded = bytesDownloaded;
                download.progress.percentDownloaded = percentDownloaded;
            }
        }
    }
}
