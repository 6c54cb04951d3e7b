/*
 * Single-method callback; JSonManager calls it with a Boolean success flag on the main looper.
 */
package com.jieli.util.json.listener;

public interface OnCompletedListener<T> {
    void onCompleted(T result);
}
