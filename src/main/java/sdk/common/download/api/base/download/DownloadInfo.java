package sdk.common.download.api.base.download;

/**
 * What was bound for one download: the caller's id, the APK address, the file name to save it
 * under and the package the APK installs.
 */
public class DownloadInfo {
    public final long id;
    public final String url;
    public final String fileName;
    public final String packageName;

    public DownloadInfo(long id, String url, String fileName, String packageName) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.packageName = packageName;
    }
}
