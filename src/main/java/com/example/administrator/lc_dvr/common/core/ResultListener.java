/*
 * Callback contract through which NetworkRequest delivers a response body, a failure and
 * completion.
 */
package com.example.administrator.lc_dvr.common.core;

public interface ResultListener {
    void onSuccess(Object s);
    void onFinally();
    void onFail(Object e);
}
