/* Stand-in for the download library's DownloadProgressListener (com.androidnetworking), which no reachable registry serves. */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
