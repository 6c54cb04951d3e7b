// Stand-in for xUtils 2 (com.lidroid.xutils): the result handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
