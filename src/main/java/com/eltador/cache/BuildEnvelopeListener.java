/*
 * Callback through which BuildEnvelopeThread reports a build's result code: 0 on success, 1 to 5
 * for failures.
 */
package com.eltador.cache;

public interface BuildEnvelopeListener {
	public void onEnvelopeBuilt(int errorCode, String errorMsg, BuildEnvelopeEntity envelopeEntity);
}
