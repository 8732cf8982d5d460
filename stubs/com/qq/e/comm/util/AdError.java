package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT ad SDK (not served): the error handed to onNoAD; the app reads
 * nothing from it.
 */
public class AdError {
}
