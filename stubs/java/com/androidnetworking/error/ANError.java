/* Stand-in for the download library's ANError (com.androidnetworking), which no reachable registry serves. */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorDetail;

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
