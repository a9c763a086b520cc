// Stand-in for okhttputils (com.zhy.http.okhttp): a callback that gets the answer as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * Reads the answer's body as text. Subclasses take it in onResponse(String, int), or override
 * onResponse(Object, int) (the project's code does both) and get the same String there.
 */
public abstract class StringCallback extends Callback<Object> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    public void onResponse(String response, int id) {
    }
}
