package com.milevo.mobill.net;

/** The answer of an asynchronous billing request: its body, or the exception that ended it. */
public interface ResponseListener<T> {
	void onComplete(T result);

	void onException(Exception e);
}
