package sdk.common.download.api.base.download;

/**
 * Where one bound app download stands.
 */
public enum DownloadStatus {
    IDLE, DOWNLOADING, PAUSED, FAILED, FINISHED, INSTALLED
}
