package com.veldetix.sdk.util;

/** Measures the milliseconds between start() and stop() (or now, while running). */
public class AFStopwatch {
	private long startTime, stopTime;
	private boolean running;

	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop() {
		if (running) {
			stopTime = System.currentTimeMillis();
			running = false;
		}
	}

	public long getElapsedTime() {
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}
}
