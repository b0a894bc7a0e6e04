/*
 * Robolectric tests that drive SystemAppRemover, built as a Target activity, against packages
 * installed in the shadow package manager and files set up by Phone for /system/app. setUp
 * installs four packages whose apks are 2048-byte files in a temp folder, and tearDown removes
 * those files, the root folders and the backup folder so no test sees another's files. launch
 * starts the activity with or without a working su and waits for loading to end. tap, press and
 * click then open a list, a row's app dialog, a dialog button, and idle the main looper so the
 * results can be asserted. SystemAppRemover.logBuffer is static, so text logged by earlier
 * launches stays in it unless a test clears it.
 */
package com.valroren.system.app.remover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.Phone;
import com.ixvoro.Target;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoverTest {
	/**
	 * Temp folder that holds the sourceDir file of each package install adds, so a test can check
	 * a file there, such as the link that moving an app leaves.
	 */
	Path apks;

	@Before
	public void setUp() throws Exception {
		// Files for the system app folder; the system list expects two rows from these, A.apk and
		// b.apk, so neither A.odex nor c.APK is shown as an app.
		Phone.systemApps("b.apk", "A.apk", "A.odex", "c.APK");
		apks = Files.createTempDirectory("apks");
		install("com.example.zeta", "Zeta", 0);
		install("com.example.alpha", "alpha", 0);
		// FLAG_SYSTEM keeps this package out of the user list, and the label of the next package
		// keeps it out as well, which leaves three user rows.
		install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.android", "Android 系统", 0);
	}

	@After
	public void tearDown() throws Exception {
		Phone.removeRootFolders();
		Phone.delete(backups());
		Phone.delete(apks.toFile());
	}

	/**
	 * Builds a PackageInfo with version "1.2" and the given label and flags and registers it with
	 * the shadow package manager.
	 */
	void install(String pkg, String label, int flags) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.2";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		// 2048 zero bytes: the size the user row shows and the length a backup or a move to
		// /system/app must keep.
		info.applicationInfo.sourceDir = Files.write(apks.resolve(pkg + ".apk"), new byte[2048]).toString();
		shadowOf(Phone.context().getPackageManager()).installPackage(info);
	}

	/**
	 * Returns once userAdapter exists and, when the system folder was mounted, the loading dialog
	 * has closed.
	 */
	static SystemAppRemover launch(boolean rooted) throws Exception {
		ActivityController<Target> controller = Robolectric.buildActivity(Target.class);
		SystemAppRemover t = controller.get();
		if (!rooted) {
			// Must run after get() and before setup(): the su session is swapped for one running
			// "false" before the activity's start code asks for root.
			t.shell.suSession = new ShellSession(t.shell, "false");
		}
		controller.setup();
		Phone.waitFor(() -> t.userAdapter != null && (!t.systemMounted || !t.loadingDialog.isShowing()));
		return t;
	}

	/** SystemAppBackup on the SD card as the class first saw it */
	static File backups() throws Exception {
		// backupDir is a private static field, so it is read by reflection with a null instance,
		// giving the path the class computed when it first loaded.
		java.lang.reflect.Field dir = SystemAppRemover.class.getDeclaredField("backupDir");
		dir.setAccessible(true);
		return new File((String) dir.get(null));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Runs what the click posted to the main looper, so the next dialog or toast exists before
		// the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** shows a list and taps the row of that title, then returns the app dialog */
	static AlertDialog tap(SystemAppRemover t, boolean system, String title) {
		// Only switches lists when none is shown or the other kind is, because pressing the button
		// of the list already on screen hides it again, as
		// userAppsListSortedWithoutSystemAndAndroidSystem shows.
		if (t.getListView().getVisibility() == View.GONE || t.showingSystemApps != system) {
			t.onClick(system ? t.systemAppsButton : t.userAppsButton);
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}
		java.util.List apps = system ? t.systemApps : t.userApps;
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = (AppInfo) apps.get(i);
			// System rows are matched by file name and user rows by label; there is no break, so
			// if two rows matched, the dialog of the last one is returned.
			if ((system ? app.fileName : app.label).equals(title)) {
				shadowOf(t.getListView()).performItemClick(i);
			}
		}
		ShadowLooper.idleMainLooper();
		return t.infoDialog;
	}

	/** the titles of the rows the list on screen holds, each tapped to check that it opens its own app */
	static java.util.List<String> rowsOpenTheirApps(SystemAppRemover t) {
		android.widget.ListView list = t.getListView();
		java.util.List<String> titles = new java.util.ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so each title is read from a
			// new view.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			shadowOf(list).performItemClick(i);
			// Each tap replaces infoDialog, so its title must equal the row just clicked.
			assertEquals(titles.get(i), shadowOf(t.infoDialog).getTitle().toString());
		}
		return titles;
	}

	static void press(SystemAppRemover t, int id) throws Exception {
		t.infoDialog.findViewById(id).performClick();
		Phone.waitFor(() -> true);
	}

	@Test
	public void startWithoutRoot() throws Exception {
		SystemAppRemover t = launch(false);
		AlertDialog d = dialog();
		assertEquals(t.getString(R.string.dialog_no_root), shadowOf(d).getMessage().toString());
		assertEquals("未 ROOT", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Without root the system list, restore and info buttons all stay disabled.
		assertFalse(t.systemAppsButton.isEnabled() || t.restoreButton.isEnabled() || t.infoButton.isEnabled());
		click(d, DialogInterface.BUTTON_NEUTRAL);
		// The neutral button opens a dialog whose view is an EditText filled with the no-root
		// text.
		assertEquals("未找到 ROOT 权限", ((EditText) shadowOf(dialog()).getView()).getText().toString());
		// d is still the first dialog; its positive button starts a web search for rooting this
		// device model and finishes the activity.
		click(d, DialogInterface.BUTTON_POSITIVE);
		Intent search = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("ROOT " + Build.MANUFACTURER + " " + Build.MODEL, search.getStringExtra("query"));
		assertTrue(t.isFinishing());
	}

	@Test
	public void withoutRootTheDisableButtonOpensDetails() throws Exception {
		SystemAppRemover t = launch(false);
		tap(t, false, "alpha");
		// Without root the muninstall button shows a details label and opens the system's app
		// details screen, and backup is disabled.
		assertEquals("详情", ((TextView) t.infoDialog.findViewById(R.id.muninstall)).getText().toString());
		assertFalse(t.infoDialog.findViewById(R.id.backup).isEnabled());
		press(t, R.id.muninstall);
		Intent details = shadowOf(t).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.alpha", details.getData().toString());
	}

	@Test
	public void rootedStartMountsLoadsAndWarnsOnce() throws Exception {
		SystemAppRemover t = launch(true);
		// A rooted start logs a read-write remount command.
		assertTrue(t.logText.toString().contains("mount -o rw,remount"));
		assertEquals("正在载入应用程序...", shadowOf(t.loadingDialog).getMessage().toString());
		assertFalse(t.loadingDialog.isShowing());
		AlertDialog warning = dialog();
		assertEquals(t.getString(0x7f060001), shadowOf(warning).getMessage().toString());
		// The newest dialog of a second rooted launch is its own loading dialog, so no further
		// warning dialog followed it.
		assertSame(launch(true).loadingDialog, dialog());

		// no /system/app that root can write: not mounted, and no mode is changed
		Phone.removeRootFolders();
		// logBuffer is static and still holds the earlier launches' text, so it is emptied before
		// the chmod check.
		SystemAppRemover.logBuffer.setLength(0);
		SystemAppRemover r = launch(true);
		assertFalse(r.systemMounted || r.systemAppsButton.isEnabled());
		assertFalse(SystemAppRemover.logBuffer.toString().contains("chmod"));
	}

	@Test
	public void shellReadsOutputLongerThanThePipeHolds() throws Exception {
		CommandResult[] result = new CommandResult[1];
		// seq 30000 writes far more than a pipe buffer holds. The run sits on a daemon thread
		// joined for at most 10 s, so a session that stops reading fails assertNotNull instead of
		// hanging the test run or the JVM.
		Thread run = new Thread(() -> result[0] = new RootChecker().suSession.run("seq 30000"));
		run.setDaemon(true);
		run.start();
		run.join(10000);
		assertNotNull(result[0]);
		assertTrue(result[0].output.startsWith("1\n2\n") && result[0].output.endsWith("\n30000"));
	}

	@Test
	public void userAppsListSortedWithoutSystemAndAndroidSystem() throws Exception {
		SystemAppRemover t = launch(true);
		t.onClick(t.userAppsButton);
		assertEquals(View.VISIBLE, t.getListView().getVisibility());
		assertSame(t.userAdapter, t.getListAdapter());
		// Of the five packages seen (four installed and the app's own), the system one and the one
		// labelled "Android 系统" drop out, leaving three.
		assertEquals(3, t.userAdapter.getCount());
		// "alpha" comes before "Zeta" although 'Z' sorts before 'a' in plain char order, so the
		// list is sorted without regard to case; the app's own label is expected last.
		String[] labels = {"alpha", "Zeta", t.getString(R.string.app_name)};
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], ((AppInfo) t.userAdapter.getItem(i)).label);
		}
		View row = t.userAdapter.getView(0, null, t.getListView());
		assertEquals("alpha", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("1.2", ((TextView) row.findViewById(R.id.version)).getText().toString());
		assertEquals("已启用", ((TextView) row.findViewById(R.id.state)).getText().toString());
		assertEquals(Formatter.formatFileSize(t, 2048), ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable());

		t.onClick(t.systemAppsButton);
		// Lets the posted work of switching to the system list run before the adapter is checked.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertSame(t.systemAdapter, t.getListAdapter());
		// Pressing the system button while the system list is shown hides the list.
		t.onClick(t.systemAppsButton);
		assertEquals(View.GONE, t.getListView().getVisibility());
	}

	@Test
	public void systemAppsListIsTheApksOfSystemApp() throws Exception {
		SystemAppRemover t = launch(true);
		t.onClick(t.systemAppsButton);
		assertSame(t.systemAdapter, t.getListAdapter());
		assertEquals(2, t.systemAdapter.getCount());
		// Row 1 is b.apk, so A.apk is row 0.
		View row = t.systemAdapter.getView(1, null, t.getListView());
		assertEquals("b.apk", ((TextView) row.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void rowTapShowsAppDialog() throws Exception {
		SystemAppRemover t = launch(true);
		AlertDialog d = tap(t, true, "A.apk");
		assertTrue(d.isShowing());
		assertEquals("A.apk", shadowOf(d).getTitle().toString());
		assertEquals("备份 : 未找到", shadowOf(d).getMessage().toString());
		d.dismiss();
		assertEquals("alpha", shadowOf(tap(t, false, "alpha")).getTitle().toString());
	}

	@Test
	public void uninstallUserAppOpensSystemUninstallAndSystemAppRemovesFiles() throws Exception {
		SystemAppRemover t = launch(true);
		tap(t, false, "alpha");
		// For a user app mUninstall starts the system's delete screen; for a system app it deletes
		// the apk and its odex and drops the row, starting no activity.
		press(t, R.id.mUninstall);
		Intent delete = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.alpha", delete.getData().toString());

		tap(t, true, "A.apk");
		press(t, R.id.mUninstall);
		assertFalse(new File("/system/app/A.apk").exists() || new File("/system/app/A.odex").exists());
		assertEquals("应用程序已卸载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals(1, t.systemApps.size());
		assertEquals("b.apk", ((AppInfo) t.systemApps.get(0)).fileName);
	}

	@Test
	public void disableAndEnableRunPmThroughSuAndShowTheState() throws Exception {
		SystemAppRemover t = launch(true);
		tap(t, false, "alpha");
		press(t, R.id.muninstall);
		assertEquals("应用程序已禁用", ShadowToast.getTextOfLatestToast());
		assertTrue(SystemAppRemover.logBuffer.toString().contains("pm disable com.example.alpha"));
		View row = t.userAdapter.getView(0, null, t.getListView());
		assertEquals("已禁用", ((TextView) row.findViewById(R.id.state)).getText().toString());
		tap(t, false, "alpha");
		press(t, R.id.enable);
		assertEquals("应用程序已启用", ShadowToast.getTextOfLatestToast());
		assertTrue(SystemAppRemover.logBuffer.toString().contains("pm enable com.example.alpha"));
		row = t.userAdapter.getView(0, null, t.getListView());
		assertEquals("已启用", ((TextView) row.findViewById(R.id.state)).getText().toString());
	}

	@Test
	public void clearDataEmptiesTheDataFolder() throws Exception {
		File data = new File("/data/data/com.example.alpha/files");
		data.mkdirs();
		Files.write(new File(data, "a.txt").toPath(), new byte[10]);
		SystemAppRemover t = launch(true);
		tap(t, false, "alpha");
		press(t, R.id.disable);
		// The package's data folder is left with no entries at all, not only an empty files
		// folder.
		assertEquals(0, new File("/data/data/com.example.alpha").list().length);
		assertEquals("应用程序数据已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupCopiesTheApkAndShowsInTheStatus() throws Exception {
		SystemAppRemover t = launch(true);
		File backups = backups();
		tap(t, false, "alpha");
		press(t, R.id.backup);
		assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
		// A user app is backed up as <package>.apk with the 2048 bytes of its source file; a
		// system app's odex is copied next to its apk.
		assertEquals(2048, new File(backups, "com.example.alpha.apk").length());
		assertEquals("备份 : 已找到", shadowOf(tap(t, false, "alpha")).getMessage().toString());
		tap(t, true, "A.apk");
		press(t, R.id.backup);
		assertTrue(new File(backups, "A.apk").exists() && new File(backups, "A.odex").exists());
	}

	@Test
	public void restoreCopiesBackToSystemOrOpensTheInstaller() throws Exception {
		SystemAppRemover t = launch(true);
		t.onClick(t.systemAppsButton);
		t.onClick(t.restoreButton);
		assertEquals("未找到备份的应用程序。", ShadowToast.getTextOfLatestToast());
		backups().mkdirs();
		// resources.ap_ is a real package archive, so this backup can be restored and installed;
		// Z.apk later is only 100 zero bytes.
		Files.copy(new File("target/resources.ap_").toPath(), new File(backups(), "R.apk").toPath());
		t.onClick(t.restoreButton);
		assertEquals(t.getString(R.string.dialog_backup_warning), shadowOf(dialog()).getMessage().toString());
		// The restore flow: warning dialog, pick a file from the list, then say whether it is a
		// system app; positive copies it into /system/app and adds a third system row.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("这是一个系统程序吗？", shadowOf(dialog()).getMessage().toString());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File("/system/app/R.apk").exists());
		java.util.List<String> rows = rowsOpenTheirApps(t);
		assertTrue(rows.size() == 3 && rows.contains("R.apk"));

		t.onClick(t.restoreButton);
		assertEquals("R.apk", shadowOf(dialog()).getItems()[0].toString());
		shadowOf(dialog()).clickOnItem(0);
		// Answering no to the system question sends the backup to the package installer instead.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent install = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(backups(), "R.apk").getPath(), install.getData().getPath());
		// A cancelled install still leaves three system rows, each opening its own dialog.
		shadowOf(t).receiveResult(install, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(3, rowsOpenTheirApps(t).size());
		tap(t, true, "R.apk");
		press(t, R.id.mUninstall);
		// The expected uninstall target is this activity's own package name.
		assertEquals("package:" + t.getPackageName(), shadowOf(t).getNextStartedActivity().getDataString());

		// a backup that is no apk: copied back, with no package to wait for
		Files.write(new File(backups(), "Z.apk").toPath(), new byte[100]);
		t.onClick(t.restoreButton);
		// Z.apk is expected as item 1, after R.apk.
		shadowOf(dialog()).clickOnItem(1);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File("/system/app/Z.apk").exists());
	}

	@Test
	public void moveCopiesUserAppIntoSystemAndLinksIt() throws Exception {
		SystemAppRemover t = launch(true);
		t.onClick(t.infoButton);
		assertEquals(t.getString(R.string.dialog_warning), shadowOf(dialog()).getMessage().toString());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("alpha", shadowOf(dialog()).getItems()[0].toString());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(2048, new File("/system/app/com.example.alpha.apk").length());
		// The apk is copied into /system/app and its old sourceDir path is replaced by a symbolic
		// link to it.
		assertTrue(Files.isSymbolicLink(apks.resolve("com.example.alpha.apk")));
		assertEquals("应用程序已被移动并创建链接", ShadowToast.getTextOfLatestToast());

		// moved again: the link already points at the copy, which stays
		t.onClick(t.infoButton);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("文件已被创建链接", ShadowToast.getTextOfLatestToast());
		assertEquals(2048, new File("/system/app/com.example.alpha.apk").length());
	}

	@Test
	public void menuTogglesBusyBoxAndHelpAndExits() throws Exception {
		new File("/system/xbin").mkdirs();
		// A one-byte busybox file in /system/xbin is enough for the status to show it found and
		// enabled; menu item 1 toggles it off, then on again.
		Files.write(new File("/system/xbin/busybox").toPath(), new byte[1]);
		SystemAppRemover t = launch(true);
		TextView status = (TextView) t.findViewById(R.id.statusbox);
		assertTrue(status.getText().toString().endsWith("BusyBox : 已找到(已启用)"));
		shadowOf(t).clickMenuItem(1);
		assertTrue(status.getText().toString().endsWith("(未启用)"));
		shadowOf(t).clickMenuItem(1);
		assertEquals("BusyBox 已打开", ShadowToast.getTextOfLatestToast());
		assertTrue(status.getText().toString().endsWith("(已启用)"));

		// Menu item 3 toggles help, opening a dialog the first time; menu item 0 remounts
		// read-only and finishes.
		shadowOf(t).clickMenuItem(3);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("卸载颜色标记"));
		assertTrue(t.helpEnabled);
		shadowOf(t).clickMenuItem(3);
		assertFalse(t.helpEnabled);

		shadowOf(t).clickMenuItem(0);
		assertTrue(SystemAppRemover.logBuffer.toString().contains("mount -o ro,remount"));
		assertTrue(t.isFinishing());
	}

	@Test
	public void sendLogMailsReasonCommandsDeviceAndLogSinceStart() throws Exception {
		// Only log lines after the line that starts this app's process belong in the mail, so
		// "I/old" must be left out and "I/new" kept.
		Files.writeString(new File("target/logcat.buffer").toPath(), "I/old: before\n"
				+ "I/ActivityManager: Start proc com.valroren.system.app.remover for activity\nI/new: after\n");
		SystemAppRemover t = launch(true);
		shadowOf(t).clickMenuItem(2);
		((EditText) shadowOf(dialog()).getView()).setText("列表为空");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The started activity carries the mail intent as EXTRA_INTENT; its text begins with the
		// typed reason, then the commands.
		Intent mail = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Reason : 列表为空\n\nCommand"));
		assertTrue(text.contains("Device : " + Build.DEVICE));
		assertTrue(text.contains("I/new: after") && !text.contains("I/old: before"));
		assertTrue(text.contains("Finding partitions"));
	}

	@Test
	public void helpColoursSystemRowsByThePackageArrays() throws Exception {
		SystemAppRemover t = launch(true);
		shadowOf(t).clickMenuItem(3);
		String[] packages = {"com.android.phone", "com.android.contacts", "com.example.other"};
		// Expected row backgrounds for the three package names, one colour each, while help is on.
		String[] colours = {"#5f070c", "#977500", "#0e4e21"};
		for (int i = 0; i < 3; i++) {
			((AppInfo) t.systemApps.get(0)).packageName = packages[i];
			View row = t.systemAdapter.getView(0, null, t.getListView());
			assertEquals(android.graphics.Color.parseColor(colours[i]),
					((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
		}
	}

	@Test
	public void failedRemovalClearAndBusyBoxSearchTellTheUser() throws Exception {
		new File("/system/app/b.apk").delete();
		// b.apk becomes a folder that holds a subfolder, so deleting it fails and both system rows
		// remain.
		new File("/system/app/b.apk/lib").mkdirs();
		SystemAppRemover t = launch(true);
		tap(t, true, "b.apk");
		press(t, R.id.mUninstall);
		assertEquals("无法删除文件，请重试。", ShadowToast.getTextOfLatestToast());
		assertEquals(2, t.systemApps.size());
		// b.odex gives the backup a second file to copy while b.apk is still a folder, and the
		// backup reports failure.
		Files.write(new File("/system/app/b.odex").toPath(), new byte[10]);
		tap(t, true, "b.apk");
		press(t, R.id.backup);
		assertEquals("备份失败，请重试", ShadowToast.getTextOfLatestToast());
		// No data folder was made for Zeta, so clearing its data reports failure.
		tap(t, false, "Zeta");
		press(t, R.id.disable);
		assertEquals("应用程序数据未清除", ShadowToast.getTextOfLatestToast());

		// No busybox file was written in this test, so menu item 1 reports none found and its
		// dialog's positive button opens a market search.
		shadowOf(t).clickMenuItem(1);
		assertEquals("未找到 BusyBox", ShadowToast.getTextOfLatestToast());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=busybox", shadowOf(t).getNextStartedActivity().getDataString());
	}
}
