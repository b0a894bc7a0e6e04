/*
 * Click handler that gathers a bug report and hands it to an email chooser. It dumps logcat, keeps
 * the part from this app's latest process start, and joins the typed reason, the HTML command log
 * from logBuffer as plain text, device info and the remover's own log text into the message body.
 * The subject carries the version text shown on screen.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressWarnings("UnusedDeclaration")
final class SendLogListener implements DialogInterface.OnClickListener {
	final SystemAppRemover remover;
	private final EditText reasonField;

	SendLogListener(SystemAppRemover remover, EditText reasonField) {
		this.remover = remover;
		this.reasonField = reasonField;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BufferedReader br = null;
		try {
			// logcat -d prints the current buffer and exits, so the read loop ends at end of
			// stream.
			Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
			br = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
			StringBuilder logBuilder = new StringBuilder();
			String line;
			String NL = System.getProperty("line.separator");
			while ((line = br.readLine()) != null) {
				logBuilder.append(line);
				logBuilder.append(NL);
			}
			// Keep only the log since this app's process last started
			int startText = logBuilder.lastIndexOf("Start proc com.valroren.system.app.remover");
			// lastIndexOf returns -1 when no start line is found, and then the whole dump from
			// index 0 is kept.
			if (startText == -1)
				startText = 0;
			String logText = "Log : " + NL
					+ logBuilder.substring(startText) + NL
					+ this.remover.logText;
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("plain/text");
			mailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{"developer@mail.example"});
			mailIntent.putExtra(
					Intent.EXTRA_SUBJECT,
					"SystemApp Remover Log "
							+ this.remover.versionText.getText().toString());
			String deviceInfo = "Device : " + Build.DEVICE + "\n" + "Fingerprint: "
					+ Build.FINGERPRINT + NL + NL;
			mailIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"Reason : "
									+ reasonField.getText().toString()
									+ "\n\n"
									+ Html.fromHtml(
											SystemAppRemover.logBuffer.toString())
											.toString() + "\n" + deviceInfo + "\n" + logText);

			this.remover.startActivity(Intent.createChooser(mailIntent, "发送电子邮件..."));
		} catch (IOException e) {
			if (br != null)
				try {
					br.close();
				} catch (IOException ignored) {
				}
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException ignored) {
				}
		}
	}
}
