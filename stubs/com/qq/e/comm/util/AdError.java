package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT ad SDK (not served): the error handed to onNoAD.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMsg;
    }
}
