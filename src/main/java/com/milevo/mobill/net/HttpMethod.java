package com.milevo.mobill.net;

/** The HTTP methods of the billing connections. */
public enum HttpMethod {
	GET, POST
}
