/*
 * Carries one request's outcome: a success flag, an error code, parsed JSON or raw bytes, a
 * message and a token-lost flag, tagged with the request type. Parsing is delegated to an attached
 * ResponseParser, which receives this whole object and builds the result.
 */
package com.elmetia.network;

import org.json.JSONObject;

public class Response {
	private boolean success;
	private int errorCode;
	private JSONObject jsonData;
	private byte[] rawData;
	
	private String message;
	private boolean tokenLost;
	private int requestType;
	private ResponseParser parser;
	/**
	 * Returns null when no parser is set; otherwise it returns whatever the parser builds from
	 * this response.
	 */
	public Object parseResult(){
		Object res = null;
		if(this.parser!=null){
			res = this.parser.parse(this);
		}
		return res;
	}
	
	public void setTokenLost(boolean tokenLost){
		this.tokenLost = tokenLost;
	}
	/**
	 * This constructor leaves requestType and errorCode at their default of 0.
	 */
	public Response(boolean isSuccess) {
		this.success = isSuccess;
	}
	
	public Response(int requestType, boolean isSuccess) {
		this.requestType = requestType;
		this.success = isSuccess;
		this.errorCode = 0;
	}

	/**
	 * The error code is stored as given, whatever the success flag says.
	 */
	public Response(int requestType, boolean isSuccess, int errorCode) {
		this.requestType = requestType;
		this.success = isSuccess;
		this.errorCode = errorCode;
	}

	public int getRequestType() {
		return this.requestType;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(boolean isSuccess) {
		this.success = isSuccess;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public JSONObject getJsonData() {
		return this.jsonData;
	}

	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}

	public byte[] getRawData() {
		return this.rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setParser(ResponseParser parser) {
		this.parser = parser;
		
	}
}
