package com.qq.e.ads.nativ;

/**
 * Stand-in for the Tencent GDT ad SDK (not served): the requested size of a native ad.
 */
public class ADSize {

    /**
     * Width and height are dropped in this stub; the SDK's ADSize keeps them.
     */
    public ADSize(int width, int height) {
    }
}
