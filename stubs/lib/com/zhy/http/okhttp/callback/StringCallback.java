// Stand-in for okhttputils (com.zhy.http.okhttp): a callback that gets the answer as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * Reads the answer's body as text, which subclasses take in onResponse(String, int).
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
