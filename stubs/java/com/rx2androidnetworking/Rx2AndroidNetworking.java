/* Stand-in for the download library's Rx2AndroidNetworking (com.rx2androidnetworking), which no reachable registry serves. */
package com.rx2androidnetworking;

public final class Rx2AndroidNetworking {
    private Rx2AndroidNetworking() {
    }

    public static Rx2ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new Rx2ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
