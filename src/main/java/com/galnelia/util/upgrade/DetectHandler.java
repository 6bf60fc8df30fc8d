/*
 * Carries Detect's messages from the worker thread to the OnDetectListener on the main thread. The
 * handler is bound to the context's main looper, so every callback runs on the UI thread, and each
 * message code selects one callback with a payload cast to the matching type.
 */
package com.galnelia.util.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galnelia.util.http.HttpRequestException;

class DetectHandler extends Handler {

    private OnDetectListener mListener;

    public DetectHandler(Context context, OnDetectListener listener) {
        // Binding to the main looper is what moves the callbacks off Detect's background thread.
        super(context.getMainLooper());
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // The casts rely on Detect pairing each code with its payload type; unknown codes are
        // ignored.
        switch (msg.what) {
            case Detect.RET_DETECT_SUCCESS:
                onSuccess((LastVersionInfo) msg.obj);
                break;
            case Detect.RET_DETECT_FAILED:
                onFailed((HttpRequestException) msg.obj);
                break;
            case Detect.RET_DETECT_COMPLETE:
                onComplete();
                break;
            default:
                break;
        }
    }

    private void onSuccess(LastVersionInfo lastVersionInfo) {
        // A null listener causes every message to be dropped.
        if (mListener != null) {
            mListener.onSuccess(lastVersionInfo);
        }
    }

    private void onFailed(HttpRequestException x) {
        if (mListener != null) {
            mListener.onFailed(x);
        }
    }

    private void onComplete() {
        if (mListener != null) {
            mListener.onComplete();
        }
    }
}
