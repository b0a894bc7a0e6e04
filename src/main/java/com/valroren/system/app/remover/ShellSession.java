/*
 * Runs one command per call in a fresh shell process, sh or su, by writing an exec line to the
 * shell's stdin and closing it. run reads stderr on the calling thread and stdout on a helper
 * thread, waits for the exit code, and appends the command and its output to the shared HTML
 * logBuffer. Results come back as a CommandResult whose fields stay null when the process could
 * not start.
 */
package com.valroren.system.app.remover;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

@SuppressWarnings({"UnusedDeclaration", "BooleanMethodIsAlwaysInverted"})
public final class ShellSession {
	final RootChecker owner;
	// Replaced by the constructor; the value is the program Runtime.exec starts.
	private String shell = "sh";
	// When false, an LD_LIBRARY_PATH export is written before the command.
	protected boolean useVendorLibs = true;

	public ShellSession(RootChecker owner, String shellName) {
		this.owner = owner;
		shell = shellName;
	}

	// Reads to the end of the stream. It returns an empty string, never null, when nothing was
	// written or on error.
	private static String readStream(InputStream is) {
		final DataInputStream reader = new DataInputStream(is);
		StringBuffer sb = null;
		try {
			String line = reader.readLine();
			// Lines are rejoined with \n and the final newline is dropped, e.g. "a\nb\n" gives
			// "a\nb".
			if (line != null) {
				sb = new StringBuffer(line);
				while ((line = reader.readLine()) != null) {
					sb.append("\n").append(line);
				}
			}
			reader.close();
		} catch (Exception e) {
			Log.e("SystemAppRemover", e.getMessage());
		}
		return sb != null ? sb.toString() : "";
	}

	// Asynchronous
	private Process exec(String cmd) {
		Process suProcess = null;
		try {
			suProcess = Runtime.getRuntime().exec(shell);
			final DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
			if (!useVendorLibs) {
				os.writeBytes("export LD_LIBRARY_PATH=/vendor/lib:/system/libval \n");
			}
			// exec replaces the shell with the command, so the exit code from waitFor is the
			// command's own.
			os.writeBytes("exec " + cmd + "\n");
			os.flush();
			// Closing stdin gives the shell end of input, so it runs only this one line.
			os.close();
		} catch (Exception e) {
			// A failed start, such as su not being found, yields null, which run reports as a
			// result with every field null.
			suProcess = null;
		}
		return suProcess;
	}

	public final CommandResult run(String cmd) {
		String STDout = null;
		String STDerr = null;
		Integer exitCode = null;

		SystemAppRemover.logBuffer.append("<u><b>Command</b></u><br />"+cmd+"<br />");
		final Process suProcess = exec(cmd);
		
		if (suProcess != null) {
			try {
				// Both outputs are read while the command runs, stdout on a thread of its own, so
				// neither pipe fills up and blocks the command.
				final String[] out = new String[1];
				Thread outReader = new Thread(new Runnable() {
					public void run() {
						out[0] = readStream(suProcess.getInputStream());
					}
				});
				outReader.start();
				STDerr = readStream(suProcess.getErrorStream());
				// join comes before reading out[0], so the helper thread's write is visible here.
				outReader.join();
				STDout = out[0];
				exitCode = suProcess.waitFor();

				SystemAppRemover.logBuffer.append("<u><b>Output</b></u><br />"+STDout + (STDout.length()>0?"<br />":""));
				SystemAppRemover.logBuffer.append(STDerr + (STDerr.length()>0?"<br /><br />":"<br />"));
			} catch (InterruptedException e) {
				Log.e("SystemAppRemover", "runWaitFor " + e.toString());
			} catch (NullPointerException e) {
				Log.e("SystemAppRemover", "runWaitFor " + e.toString());
			}
		}
		return new CommandResult(owner, exitCode, STDout, STDerr);
	}

}
