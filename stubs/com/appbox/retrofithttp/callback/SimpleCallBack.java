// Stand-in for the HTTP library's callback type, which cannot be had here.
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

public abstract class SimpleCallBack {
    public abstract void onSuccess(Object response);

    public abstract void onError(ApiException e);
}
