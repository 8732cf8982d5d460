package com.calbevex.simpletools.common.exception;

/**
 * The server answered a request with an error status.
 */
public class ServerErrorException extends Exception {

	public ServerErrorException(String detailMessage) {
		super(detailMessage);
	}
}
