/*
 * Immutable outcome of one shell command: exit code plus captured stdout and stderr, which
 * ShellSession leaves null when the process did not start or the wait was interrupted.
 */
package com.valroren.system.app.remover;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public final class CommandResult {
	public final Integer exitCode;
	public final String output;
	public final String error;
    final RootChecker owner;

	CommandResult(RootChecker owner, final Integer exitCode, final String output, final String error) {
		//exitCode null means the process failed to start or was interrupted.
		this.exitCode = exitCode;
        this.owner = owner;
		this.output = output;
		this.error = error;
	}

	public final boolean isSuccess() {
		// A null exit code counts as failure, and checking it first avoids unboxing null.
		return this.exitCode != null && this.exitCode == 0;
	}
}
