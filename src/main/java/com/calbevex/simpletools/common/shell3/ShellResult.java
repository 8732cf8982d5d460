/*
 * Holds one exec call's byte counts and text for stdout and stderr; a count of -1 means the stream
 * was null.
 */
package com.calbevex.simpletools.common.shell3;

public class ShellResult {

	public int sAvailable;
	public String sOutput;

	public int eAvailable;
	public String eOutput;

}
