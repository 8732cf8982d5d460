/*
 * Receives send results; codes 1 and 2 mean bad parameters and read failures.
 */
package com.eltador.cache;

public interface SendEnvelopeListener {
	public void onEnvelopeSent(int errorCode, String errorMsg, SendEnvelopeEntity entity);
}
