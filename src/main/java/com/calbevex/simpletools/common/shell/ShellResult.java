/*
 * Carries the text read from the su shell's stdout and stderr for one executeCommand call; a field
 * stays null when its stream was not read.
 */
package com.calbevex.simpletools.common.shell;

import java.io.Serializable;

public class ShellResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String standardResult;
	private String errorResult;

	public String getStandardResult() {
		return standardResult;
	}

	public void setStandardResult(String standardResult) {
		this.standardResult = standardResult;
	}

	public String getErrorResult() {
		return errorResult;
	}

	public void setErrorResult(String errorResult) {
		this.errorResult = errorResult;
	}

}
