// Stand-in for the outside SDK's network layer: a named request goes to the server stand-in
// (PlatformStandIn, in memory) and its JSON answer comes back parsed, posted to the main looper.
package com.tuya.smart.android.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.Map;

public class Business {

    public interface ResultListener<T> {
        void onFailure(BusinessResponse bizResponse, T bizResult, String message);

        void onSuccess(BusinessResponse bizResponse, T bizResult, String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;

    /** Sends apiName with params; the answer is parsed into type. Nothing answers once canceled. */
    protected <T> void asyncRequest(String apiName, Map<String, Object> params, Class<T> type,
                                    ResultListener<T> listener) {
        handler.post(() -> {
            if (canceled) {
                return;
            }
            String json;
            try {
                json = PlatformStandIn.answer(apiName, params);
            } catch (PlatformStandIn.Failure e) {
                listener.onFailure(new BusinessResponse(), null, e.getMessage());
                return;
            }
            listener.onSuccess(new BusinessResponse(), JSON.parseObject(json, type), null);
        });
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Drops every pending answer; later requests are not answered either. */
    public void onDestroy() {
        canceled = true;
        handler.removeCallbacksAndMessages(null);
    }
}
