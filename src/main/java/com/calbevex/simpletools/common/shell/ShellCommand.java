/*
 * Holds the command and subcommand words that ShellExecutor joins into shell command lines.
 */
package com.calbevex.simpletools.common.shell;

public interface ShellCommand {

	String CHMOD = "chmod";
	String PM = "pm";
	String PM_ENABLE = "enable";
	String PM_DISABLE = "disable";
	String CD = "cd";
}
