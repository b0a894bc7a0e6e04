/*
 * Robolectric test of the launch path. With one system app on disk, Main starts Target and
 * finishes itself. Target, built from that same intent, must then show the version, the change
 * text and the status box.
 */
package com.ixvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valroren.system.app.remover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void tearDown() {
		// Deletes the /system and /data folders that the test made on this machine, so the next
		// test starts without them.
		Phone.removeRootFolders();
	}

	@Test
	public void mainStartsTargetWhichShowsVersionAndStatus() throws Exception {
		// Makes a fresh /system/app holding a 1024-byte Browser.apk; Target's status text then
		// reflects a found system folder.
		Phone.systemApps("Browser.apk");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// getNextStartedActivity takes the intent off the queue, so it can be read only once.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Target.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Target gets Main's intent, so it sees whatever extras Main put on it.
		Target target = Robolectric.buildActivity(Target.class, next).setup().get();
		assertEquals("版本 [v4.0]", ((TextView) target.findViewById(R.id.version)).getText().toString());
		assertTrue(((TextView) target.findViewById(R.id.change)).getText().toString().startsWith("本次更新内容"));
		assertEquals("状态\nROOT 权限 : 已找到\n系统 : 已挂载\nBusyBox : 未找到(未启用)",
				((TextView) target.findViewById(R.id.statusbox)).getText().toString());
	}
}
