/*
 * Holds one shared, mutable static setting that starts at 0.
 */
package com.brilanor.supercleaner.base;

public class Constants {

    public static int rateThreshold = 0;

}
