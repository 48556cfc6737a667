/*
 * Blocking HTTP helpers that return a reply body as a String, or null on any failure. doGet,
 * doPost and the two-argument uploadFile each build a fresh Apache HttpClient per call and return
 * the body, decoded as UTF-8, only for status 200. The three-argument uploadFile instead streams
 * the bytes over HttpURLConnection and reports progress through FileUploadListener. Each call
 * blocks until the reply has been read or the request has failed.
 */
package com.belretro.kstool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class KHttpUtil {

    private static KHttpUtil instance = null;

    /**
     * Callbacks for the streaming uploadFile, all made on the calling thread: onStart first with
     * the full length, onUpload after each full 1024-byte chunk, then onEnd on success or onError
     * with the count written so far.
     */
    public interface FileUploadListener {
        public void onStart(String url, int allSize);

        public void onUpload(String url, int uploadSize, int allSize);

        public void onEnd(String url, int allSize);

        public void onError(String url, int uploadSize, int allSize);
    }

    /**
     * Creates the shared instance lazily on the first call. Later calls return the same object,
     * which carries no state of its own.
     */
    public static KHttpUtil open() {
        if (instance == null) {
            instance = new KHttpUtil();
        }
        return instance;
    }

    /**
     * Returns the body of a 200 reply decoded as UTF-8. Any other status, a failed connect or a
     * failed read gives null. The 10000 ms limit covers opening the connection only, not waiting
     * for data.
     */
    public String doGet(String url) {
        String resultSTR = null;

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

        HttpGet get = new HttpGet(url);
        HttpClient hc = new DefaultHttpClient(httpParameters);

        HttpResponse hr;

        KLog.logV("url", url);
        try {
            hr = hc.execute(get);
        } catch (ClientProtocolException e) {

            return null;
        } catch (Exception e) {

            return null;
        }

        // A non-200 reply falls through with resultSTR still null, and read errors are swallowed
        // the same way.
        try {
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                resultSTR = EntityUtils.toString(hr.getEntity(), "utf-8");

            }
        } catch (ParseException e) {

        } catch (Exception e) {

        }
        return resultSTR;
    }

    /**
     * Sends filebyte as the raw POST body with no content type set. Returns the UTF-8 body of a
     * 200 reply, and otherwise logs and returns null.
     */
    public String uploadFile(String url, byte[] filebyte) {

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

        HttpPost post = new HttpPost(url);

        post.setEntity(new ByteArrayEntity(filebyte));

        HttpClient hc = new DefaultHttpClient(httpParameters);

        HttpResponse hr;
        try {
            hr = hc.execute(post);
        } catch (ClientProtocolException e) {
            KLog.logV("set entity pro", e.getMessage().toString());
            return null;
        } catch (IOException e) {

            KLog.logV("io", e.getMessage().toString());
            return null;
        }

        try {
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                return EntityUtils.toString(hr.getEntity(), "utf-8");


            }
        } catch (ParseException e) {

            KLog.logV("set entityparse", e.getMessage().toString());


        } catch (IOException e) {

            KLog.logV("ecxdasd", e.getMessage().toString());

        }
        // Reached for a non-200 status or a failed body read, and the status code is logged in
        // both cases.
        KLog.logV("post error", " " + hr.getStatusLine().getStatusCode());
        return null;

    }

    /**
     * Streams the bytes through HttpURLConnection so progress can be reported, and returns the
     * whole reply. filebyte must be non-null, because its length is read before
     * the try.
     */
    public String uploadFile(String url, byte[] filebyte, FileUploadListener listener) {
        int uploadLen = 0;
        int totalLen = filebyte.length;

        // onStart fires before any connection is attempted, so a listener sees it even when the
        // URL turns out to be malformed.
        if (listener != null) listener.onStart(url, totalLen);
        try {

            URL actionUrl = new URL(url);
            HttpURLConnection actionConn = (HttpURLConnection) actionUrl.openConnection();

            actionConn.setDoInput(true);
            // Requesting output makes HttpURLConnection send the body as a POST.
            actionConn.setDoOutput(true);

            actionConn.setConnectTimeout(10000);
            OutputStream dos = actionConn.getOutputStream();

            try {
                // write in 1024-byte chunks, reporting progress after each full chunk
                while (uploadLen < totalLen) {
                    // Example for 2500 bytes: the first two chunks report 1024 and 2048, then the
                    // last 452 bytes are written with no onUpload call, leaving uploadLen at 2500.
                    // An empty array skips the loop and goes straight to reading the reply.
                    if (totalLen - uploadLen >= 1024) {
                        dos.write(filebyte, uploadLen, 1024);
                        uploadLen += 1024;
                        if (listener != null) listener.onUpload(url, uploadLen, totalLen);
                    } else {
                        dos.write(filebyte, uploadLen, totalLen - uploadLen);
                        uploadLen = totalLen;
                    }
                }
                dos.flush();
                dos.close();
            } catch (IOException exc) {
                if (listener != null) listener.onError(url, uploadLen, totalLen);
                return null;
            }
            if (uploadLen != totalLen) {
                if (listener != null) listener.onError(url, uploadLen, totalLen);
                return null;
            }
            // Waits for the server's reply. An error status makes getInputStream throw, which
            // lands in the outer catch and ends in onError.
            InputStream istream = actionConn.getInputStream();
            // The reply is read to its end. The bytes are decoded with the platform default charset.
            try {
                // readStream also closes istream. An empty reply counts as a failure.
                byte[] buf = KImageUtil.readStream(istream);
                if (buf.length == 0) {
                    if (listener != null) listener.onError(url, uploadLen, totalLen);
                    return null;
                } else {
                    String result = new String(buf);
                    if (listener != null) listener.onEnd(url, totalLen);
                    return result;
                }
            } catch (IOException exc) {
                if (listener != null) listener.onError(url, uploadLen, totalLen);
                return null;
            }

        } catch (Exception ep) {
            ep.printStackTrace();
        }


        // Reached only from the outer catch, for example after a bad URL, a failed connect, or a
        // listener callback that throws.
        if (listener != null) listener.onError(url, uploadLen, totalLen);
        return null;

    }


    /**
     * Form-encodes postdata as UTF-8 and posts it, returning the UTF-8 body of a 200 reply and
     * null otherwise. This client gets no connect timeout, so it uses the library default.
     */
    public String doPost(String url, List<NameValuePair> postdata) {


        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(postdata, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            KLog.logV("set entity", e.getMessage().toString());

            return null;
        }

        HttpClient hc = new DefaultHttpClient();

        HttpResponse hr;
        try {
            hr = hc.execute(post);
        } catch (ClientProtocolException e) {
            KLog.logV("set entity pro", e.getMessage().toString());
            return null;
        } catch (IOException e) {

            KLog.logV("io", e.getMessage().toString());
            return null;
        }

        try {
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                return EntityUtils.toString(hr.getEntity(), "utf-8");


            }
        } catch (ParseException e) {

            KLog.logV("set entityparse", e.getMessage().toString());


        } catch (IOException e) {

            KLog.logV("ecxdasd", e.getMessage().toString());

        }
        KLog.logV("post error", " " + hr.getStatusLine().getStatusCode());
        return null;

    }
}
