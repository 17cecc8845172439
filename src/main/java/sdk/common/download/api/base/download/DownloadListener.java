package sdk.common.download.api.base.download;

import sdk.common.download.api.base.info.DownloadTask;

/**
 * State changes of a bound app download, on the main thread. progress is in percent.
 */
public interface DownloadListener {
    void onIdle();

    void onDownloadStart(DownloadInfo info, DownloadStatus status);

    void onDownloadActive(DownloadTask task, int progress);

    void onDownloadPaused(DownloadTask task, int progress);

    void onDownloadFailed(DownloadTask task);

    void onDownloadFinished(DownloadTask task);

    void onInstalled(DownloadTask task);
}
