/*
 * A checked exception whose four constructors only forward to Exception, so it can carry a
 * message, a cause, both or neither.
 */
package com.calbevex.simpletools.common.exception;

public class OpenSuModeFailureException extends Exception {

    public OpenSuModeFailureException() {
        super();
    }

    public OpenSuModeFailureException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OpenSuModeFailureException(String detailMessage) {
        super(detailMessage);
    }

    public OpenSuModeFailureException(Throwable throwable) {
        super(throwable);
    }
}
