/*
 * Callback through which a request reports how it ended: a result, a failure code with message and
 * object, or cancellation.
 */
package com.quabevia.framework.network.http;

/**
 * Result of a request. onSuccess may get null (an unparsed reply); onFailed code -6 is a
 * network error, any other code a request error.
 */
public interface IProviderCallback<T> {

	void onSuccess(T result);

	void onFailed(int code, String msg, Object obj);

	void onCancel();
}
