/*
 * Holds one image request for KImageUtil's queue: the URL, the cache flag, the listener, a caller
 * tag, and the bitmap that the worker sets for requests without the cache flag.
 */
package com.belretro.kstool;

import android.graphics.Bitmap;

public class KLoadImageInfo {

    private String url = null;
    /**
     * Chooses the worker's path: true goes through the memory and file cache, false downloads
     * afresh.
     */
    private boolean isCache=false;
    private Bitmap bmp = null;
    /**
     * Not read by KImageUtil; it reaches the listener inside info for the caller's own use.
     */
    private Object tag=null;
    private KImageUtil.OnImageLoadListener listener = null;

    public KLoadImageInfo(){

    }

    public KLoadImageInfo(String u, KImageUtil.OnImageLoadListener l){
        setUrl(u);
        setListener(l);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public KImageUtil.OnImageLoadListener getListener() {
        return listener;
    }

    public void setListener(KImageUtil.OnImageLoadListener listener) {
        this.listener = listener;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
