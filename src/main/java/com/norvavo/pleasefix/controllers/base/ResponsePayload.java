package com.norvavo.pleasefix.controllers.base;

/**
 * Outcome of a controller request handed to its RequestListener. Status 0 means success.
 */
public class ResponsePayload {

	private int status = 0;
	private String message;
	private Exception exception;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
