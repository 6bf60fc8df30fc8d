/*
 * Callbacks that DetectHandler runs on the main thread for a Detect result and its completion.
 */
package com.galnelia.util.upgrade;

import com.galnelia.util.http.HttpRequestException;

public interface OnDetectListener {

    void onSuccess(LastVersionInfo result);

    void onFailed(HttpRequestException x);

    void onComplete();

}
