/*
 * Loads bitmaps from assets, a file cache directory and the network, keeping decoded results in a
 * map of soft references keyed by asset name or URL. Callers queue KLoadImageInfo tasks with
 * addTask, and a single background thread drains the queue in order. For each task it fetches the
 * image either through the memory, file and network chain of loadImageFromUrl or straight from the
 * network. It then calls the task's listener on that thread, but only when a bitmap was obtained.
 * The queue and the worker field are guarded by the object's own lock.
 */
package com.belretro.kstool;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KImageUtil {

    /**
     * Called from the background worker thread, not from the thread that queued the task.
     */
    public static interface OnImageLoadListener {
        public void onLoadOver(KLoadImageInfo info);
    }

    /**
     * The VM may clear soft references under memory pressure, so a key can be present while its
     * reference is empty. Lookups check s.get() for that reason. The worker thread and the
     * callers both use it, so it is synchronized.
     */
    private Map<String, SoftReference<Bitmap>> images = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    /**
     * Pending tasks, taken from index 0 so they run in the order they were added.
     */
    private SafeList<KLoadImageInfo> list = new SafeList<>();
    private Application app = null;
    /**
     * The running worker, or null once it has drained the queue and exited.
     */
    private Thread backThread = null;
    /**
     * Prefix joined directly to the mapped URL, so it needs a trailing separator to name a file
     * inside the directory.
     */
    private String cacheDir = null;

    public KImageUtil() {}

    public KImageUtil(String cd){
        cacheDir=cd;
        KLog.log("cache dir", cacheDir);
    }

    /**
     * Copies the stream to its end in 1024-byte reads and returns the bytes. The input stream is
     * closed here, so callers must not read it again. An empty stream gives a zero-length array.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Decodes the asset into the map unless a live bitmap is already there. A failed open leaves
     * no entry, while a failed decode stores an empty reference that the next call retries.
     */
    public void addImage(Context c, String name) {
        SoftReference<Bitmap> s = images.get(name);
        if (s == null || s.get() == null) {
            if (s != null) images.remove(name);
            try {
                InputStream is1 = c.getAssets().open(name);
                images.put(name, new SoftReference<Bitmap>(BitmapFactory.decodeStream(is1)));
                is1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup as addImage, but it returns the bitmap: the live entry if there is one,
     * otherwise a fresh decode. If the asset cannot be opened or decoded, the result is null.
     */
    public Bitmap getFromAssets(Context c, String name) {
        SoftReference<Bitmap> s = images.get(name);
        if (s == null || s.get() == null) {
            if (s != null) images.remove(name);
            try {
                InputStream is1 = c.getAssets().open(name);
                s = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is1));
                images.put(name, s);
                is1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (s == null)
                return null;
            else
                return s.get();

        } else
            return s.get();


    }

    /**
     * Puts addr's bitmap in memory: file cache first, then the network, and a download is written
     * to the file cache. A present key counts as loaded even if its reference was cleared. A reply
     * that is not an image is not stored and gives false, so a later call tries again.
     */
    public boolean loadImageFromUrl(String addr) {
        if (addr != null && addr.length() > 0) {
            SoftReference<Bitmap> s = images.get(addr);
            if ( s == null) {
                try {
                    // The file cache is checked before any network access. A zero-length cache
                    // file is deleted there and counts as a miss.
                    Bitmap bmp = getCachedImgBitmap(cacheDir, addr);
                    if (bmp == null) {
                        URL url = new URL(addr);
                        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
                        InputStream in = hc.getInputStream();
                        bmp = BitmapFactory.decodeStream(in);
                        in.close();
                        hc.disconnect();
                        // cacheImg ignores a null bitmap, so a reply that is not an image writes
                        // no file.
                        cacheImg(bmp, cacheDir, addr);
                    }
                    if (bmp == null)
                        return false;
                    images.put(addr, new SoftReference<Bitmap>(bmp));
                    return true;

                } catch (IOException e) {
                    KLog.logV("load picture", e.getMessage().toString());

                } catch (Exception e) {
                    KLog.logV("load picture", "error");

                }
                return false;
            } else
                return true;
        } else
            return false;
    }

    /**
     * Uses the memory and file cache only, never the network. It returns the live bitmap, else
     * decodes the cache file and re-adds it to the map, else null. Unlike loadImageFromUrl, an
     * entry whose reference was cleared counts as a miss here.
     */
    public Bitmap loadImage(String addr){
        if (addr != null && addr.length() > 0) {
            SoftReference<Bitmap> s = images.get(addr);
            if ( s == null || s.get()==null) {
                try {
                    Bitmap bmp = getCachedImgBitmap(cacheDir, addr);
                    if(bmp!=null)
                        images.put(addr, new SoftReference<Bitmap>(bmp));
                    return bmp;

                } catch (Exception e) {
                    KLog.logV("load picture", "error");

                }
                return null;
            } else
                return s.get();
        } else
            return null;
    }

    /**
     * Starts a worker that takes tasks from the head of the queue and exits as soon as the queue
     * is empty. Taking a task and ending hold the same lock as addTask and stop, so no task is
     * left queued with no worker and none is taken twice.
     */
    public void init() {


        backThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    KLoadImageInfo info;
                    synchronized (KImageUtil.this) {
                        if (list.size() == 0) {
                            backThread = null;
                            return;
                        }
                        info = list.get(0);
                        list.remove(0);
                    }
                    // Tasks without the cache flag download afresh each time and hand the bitmap
                    // back on info itself. Nothing goes to the map or the file cache.
                    if(!info.isCache()) {

                        info.setBmp(downloadImageWithoutCache(info.getUrl()));

                        if (info.getBmp() != null) {
                            try {
                                // A missing listener or an exception from it is swallowed, so the
                                // worker moves on to the next task.
                                info.getListener().onLoadOver(info);
                            } catch (Exception e) {

                            }
                        }
                    }else {
                        // With the cache flag, info's bitmap is left unset. The listener finds the
                        // bitmap in the map under the URL, for example through loadImage.
                        if (loadImageFromUrl(info.getUrl())) {
                            try {
                                info.getListener().onLoadOver(info);
                            } catch (Exception e) {

                            }

                        }
                    }
                }
            }
        };
        backThread.start();

    }

    /**
     * Fetches and decodes addr with no lookups and no caching. Returns null for an empty address,
     * a failed request or a body that does not decode. The logged length is -1 when the server
     * sends none.
     */
    public Bitmap downloadImageWithoutCache(String addr)
    {
        if (addr != null && addr.length() > 0) {

                try {
                    Bitmap bmp = null;
                        URL url = new URL(addr);
                        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
                        KLog.log("ImageLen:"+hc.getContentLength());
                        InputStream in = hc.getInputStream();
                        bmp = BitmapFactory.decodeStream(in);
                        in.close();
                        hc.disconnect();

                    return bmp;

                } catch (IOException e) {
                    KLog.logV("load picture", "error");

                } catch (Exception e) {
                    KLog.logV("load picture", "error");

                }
                return null;

        } else
            return null;
    }

    /**
     * Drops all queued tasks. A task the worker has already taken still runs and may still call
     * its listener.
     */
    public synchronized void stop() {
        list.clear();
    }

    public synchronized void addTask(KLoadImageInfo info) {
        list.add(info);
        // The worker ends when the queue empties and then clears backThread, so a new one is
        // started whenever none is running.
        if (backThread == null || !backThread.isAlive()) {
            KLog.log("add task init");
            init();
        }

    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    // cache file name: url with '/' -> '_', ':' -> '-', '?' -> '~', appended to dir
    public static String getCachedImgPath(String dir, String url)
    {
        return dir + url.replaceAll("/", "_").replaceAll(":", "-").replaceAll("\\?", "~");
    }

    /**
     * Writes bmp as PNG to the mapped path, deleting any old file first; PNG ignores the quality
     * value of 0. Returns false for a null bitmap or when opening or compressing throws, and true
     * otherwise.
     */
    public boolean cacheImg(Bitmap bmp, String dir, String url) {

        KLog.log("cache", url);
        boolean b = false;
        if (bmp != null) {

            FileOutputStream fos = null;
            try {
                String cachePicName = dir + url.replaceAll("/", "_").replaceAll(":", "-").replaceAll("\\?", "~");

                File f = new File(cachePicName);
                if (f.exists()) f.delete();

                f = new File(cachePicName);
                fos = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
            } catch (Exception ep) {
                return false;
            }


            b = true;
            try {
                fos.close();
            } catch (Exception ep) {

            }
        }
        return b;
    }

    /**
     * Checks only that the mapped file exists. An empty file still counts here, though
     * getCachedImgBitmap treats it as a miss.
     */
    public boolean isExistCachedImg(String dir, String url)
    {
        try {
            String cachePicName = dir + url.replaceAll("/", "_").replaceAll(":", "-").replaceAll("\\?", "~");

            File f = new File(cachePicName);
            if (f.exists()){

                return true;
            }
        } catch (Exception ep) {

        }
        return false;
    }


    /**
     * Decodes the mapped file, or returns null if it is missing, is empty, or any step throws. A
     * zero-length file is deleted so it is not tried again. A file that fails to decode is kept
     * and gives null.
     */
    public Bitmap getCachedImgBitmap(String dir, String url)
    {
        FileInputStream fis=null;
        try {
            KLog.log("get", dir+url);
            String cachePicName = dir + url.replaceAll("/", "_").replaceAll(":", "-").replaceAll("\\?", "~");

            File f = new File(cachePicName);
            if (f.exists()){
                if(f.length()<=0) {
                    f.delete();
                    return null;
                }
                fis = new FileInputStream(f);

                Bitmap bmp = BitmapFactory.decodeStream(fis);

                try {
                    fis.close();
                } catch (Exception ep) {

                }

                return bmp;
            }
        } catch (Exception ep) {

        }
        return null;
    }




}
