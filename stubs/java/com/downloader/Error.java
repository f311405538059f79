/*
 * Stand-in written for this project: the error value of the PRDownloader library (com.downloader,
 * not served by any registry), as DownloadRequest hands it to the app.
 */
package com.downloader;

/** Why a download failed: a non-2xx answer (server error) or no answer at all (connection error). */
public class Error {
    private final int responseCode;
    private final String serverErrorMessage;

    Error(int responseCode, String serverErrorMessage) {
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
    }

    /** The HTTP status of a server error, 0 for a connection error. */
    public int getResponseCode() {
        return responseCode;
    }

    /** The server's answer body for a server error, the exception message for a connection error. */
    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
