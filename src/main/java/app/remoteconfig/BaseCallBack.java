package app.remoteconfig;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

/**
 * Base handling for the app's requests: logs the answer or the error.
 */
public class BaseCallBack extends SimpleCallBack {
    private static final String logTag = BaseCallBack.class.getSimpleName();

    /**
     * Only logs the answer; a request that needs to act on it must override this.
     */
    @Override
    public void onSuccess(Object response) {
        LogUtil.log(logTag, "response=" + response);
    }

    @Override
    public void onError(ApiException e) {
        LogUtil.log(logTag, "error=" + e.getMessage());
    }
}
