/*
 * Turns a Response into a result object for Response.parseResult.
 */
package com.elmetia.network;

public interface ResponseParser {
	Object parse(Response response);
}
