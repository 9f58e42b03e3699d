/* Stand-in for the download library's AnalyticsListener (com.androidnetworking), which no reachable registry serves. */
package com.androidnetworking.interfaces;

public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
