/*
 * Stand-in for the AMap SDK's offline map manager: "downloads" a city's map package by writing a
 * fixed-size file to files/offlinemap/<city>.dat, reporting progress to a listener.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.maps.AMapException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OfflineMapManager {

    /** Download status values passed to the listener. */
    private static final int STATUS_ERROR = -1;
    private static final int STATUS_LOADING = 0;
    private static final int STATUS_UNZIP = 1;
    private static final int STATUS_SUCCESS = 4;

    /** Size of every city package: 1.5 MB, written in CHUNKS parts. */
    private static final long PACKAGE_SIZE = 1536 * 1024;
    private static final int CHUNKS = 10;

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completed, String downloadName);
    }

    private final Context context;
    private final OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Returns true while the city's package has not been downloaded yet. */
    public boolean updateOfflineCityByName(String city) throws AMapException {
        checkNetwork();
        return !packageFile(city).exists();
    }

    /** Starts writing the city's package on a background thread. */
    public void downloadByCityName(final String city) throws AMapException {
        checkNetwork();
        new Thread() {

            @Override
            public void run() {
                download(city);
            }
        }.start();
    }

    public OfflineMapCity getItemByCityName(String city) {
        return new OfflineMapCity(city, PACKAGE_SIZE);
    }

    private void download(String city) {
        File target = packageFile(city);
        File temp = new File(target.getPath() + ".tmp");
        int percent = 0;
        try {
            File dir = target.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            OutputStream out = new FileOutputStream(temp);
            try {
                for (int i = 0; i < CHUNKS; i++) {
                    // Chunk sizes add up to exactly PACKAGE_SIZE.
                    long chunk = PACKAGE_SIZE * (i + 1) / CHUNKS - PACKAGE_SIZE * i / CHUNKS;
                    out.write(new byte[(int) chunk]);
                    percent = (i + 1) * 100 / CHUNKS;
                    notify(STATUS_LOADING, percent, city);
                }
            }
            finally {
                out.close();
            }
            notify(STATUS_UNZIP, 100, city);
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot rename " + temp + " to " + target);
            }
            notify(STATUS_SUCCESS, 100, city);
        }
        catch (IOException e) {
            temp.delete();
            notify(STATUS_ERROR, percent, city);
        }
    }

    private void notify(int status, int completed, String city) {
        if (listener != null) {
            listener.onDownload(status, completed, city);
        }
    }

    private File packageFile(String city) {
        return new File(new File(context.getFilesDir(), "offlinemap"), city + ".dat");
    }

    private void checkNetwork() throws AMapException {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new AMapException("No network connection");
        }
    }
}
