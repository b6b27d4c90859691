package com.android.http;

import com.android.common.Logger;

import java.util.HashMap;

/**
 * run() calls prepare(), then GETs with paramArray if set, else POSTs params, else sends a plain
 * GET; when prepare() throws, onError gets 0 and nothing is sent. Subclasses set these fields in
 * prepare() and handle the response.
 */
public abstract class HttpTask implements HttpUtil.ResponseCallback, Runnable {

    protected HashMap<String, String> params;
    protected String[] paramArray;
    public int timeout = 10000;
    public String url;

    public HttpTask(String url) {
        this.url = url;
    }

    public void prepare() {
    }

    @Override
    public void onError(int error, String message) {
        Logger.log("Server#Url: " + url + " \n Error: " + error + "\n Exception: " + message);
    }

    @Override
    public void run() {
        try {
            prepare();
        } catch (Exception | Error e) {
            e.printStackTrace();
            onError(0, e.toString());
            return;
        }

        if (paramArray != null) {
            HttpUtil.get(url, timeout, this, paramArray);
        } else if (params != null) {
            HttpUtil.post(url, timeout, this, params);
        } else {
            HttpUtil.get(url, timeout, this);
        }
    }
}
