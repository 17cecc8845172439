package sdk.common.download.api.base.info;

import sdk.common.download.api.base.download.DownloadInfo;
import sdk.common.download.api.base.download.DownloadStatus;

/**
 * One bound download as it runs: the system download behind it (-1 while none), its bytes and
 * its status.
 */
public class DownloadTask {
    public final DownloadInfo info;
    public long downloadId = -1;
    public long totalBytes;
    public long currentBytes;
    public DownloadStatus status = DownloadStatus.IDLE;

    public DownloadTask(DownloadInfo info) {
        this.info = info;
    }

    /**
     * 0 while the size is unknown.
     */
    public int getPercent() {
        return totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
    }
}
