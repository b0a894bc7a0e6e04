/*
 * Lists the apps installed on the device and the APK files in /system/app, and uses a root shell
 * to uninstall, enable, disable, clear the data of, back up and restore them. onCreate checks for
 * root and finds the /system device in /proc/mounts. It then remounts /system read-write through
 * su, confirms /system/app is writable, and starts background loaders. Loader runnables given this
 * activity fill systemApps and userApps, which are then sorted and wrapped in adapters. A list tap
 * stores the chosen AppInfo as the tag of the current tab's button, and dialogClick reads it back
 * to act on it. Copy and delete commands go through runCommand, which adds a busybox prefix when
 * that preference is set.
 */
package com.valroren.system.app.remover;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SystemAppRemover extends ListActivity implements View.OnClickListener {
    /**
     * Backups live in this folder on external storage. The path ends with a slash, so a bare file
     * name can be appended to it directly. Backup, restore, the scan dialog and getBackupStatus
     * all use this path.
     */
    private static final String backupDir = Environment.getExternalStorageDirectory() + "/SystemAppBackup/";
    static StringBuilder logBuffer = new StringBuilder();

    /**
     * Places where hasBusybox looks for the binary. Only whether a file exists at one of these
     * paths matters, and the first hit ends the search.
     */
    static final String[] busyboxPaths = new String[] {

        "/sbin/busybox",
        "/system/bin/busybox",
        "/system/xbin/busybox",
        "/data/local/xbin/busybox",
        "/data/local/bin/busybox",
        "/system/sd/xbin/busybox",
        "/system/bin/failsafe/busybox",
        "/data/local/busybox"
    };

    /**
     * One dialog is built in onCreate and reused for every tapped app: onListItemClick sets its
     * title, message and icon before showing it, and dialogClick dismisses it in its finally
     * block.
     */
    AlertDialog infoDialog;
    boolean helpEnabled;
    Button infoButton;
    SharedPreferences prefs;
    ProgressDialog loadingDialog;
    Button userAppsButton;
    ArrayAdapter userAdapter;
    Button restoreButton;
    /**
     * Set once in onCreate from shell.hasRootAccess(). It decides which dialog buttons are
     * enabled, which menu entries appear, and whether pm commands are run for user apps.
     */
    boolean rooted;
    /**
     * Tells which list is current. dialogClick uses it to choose the button whose tag holds the
     * selected app and the adapter to refresh, and onListItemClick uses it to choose the list to
     * index.
     */
    boolean showingSystemApps;
    Button systemAppsButton;
    ArrayAdapter systemAdapter;
    /**
     * Becomes true only when `test -w /system/app/` succeeds through su after the remount attempt.
     */
    boolean systemMounted;
    /**
     * The first whitespace-separated field of the first /proc/mounts line containing "/system". It
     * stays null when no such line is read or reading fails.
     */
    String systemPartition;
    TextView versionText;
    /**
     * Filled by the loader runnables that are handed this activity, then sorted by name before the
     * adapter is built. Callers clear it before a reload, so entries do not pile up across loads.
     */
    List systemApps = new ArrayList();
    ArrayList userApps = new ArrayList();
    /**
     * Collects mount diagnostics during onCreate: the /proc/mounts lines read, the remount command
     * tried, and whether /system ended up writable.
     */
    StringBuilder logText = new StringBuilder();
    RootChecker shell = new RootChecker();
    /**
     * loadSystemApps sends message 0 after a successful load and 1 when /system/app cannot be
     * listed.
     */
    private Handler handler = new UiHandler(this);

    /**
     * Reports "已找到" only when the backup APK exists and, if an odex sits beside the app in
     * /system/app, a backup odex exists as well. Example: Foo.apk is backed up,
     * /system/app/Foo.odex exists, but no Foo.odex is in the backup folder, so the result is
     * "未找到".
     */
    private static String getBackupStatus(AppInfo app) {
        String name = new File(app.fileName).getName();
        File f = new File(backupDir + name);
        File b = new File(backupDir + name.replace("apk", "odex"));
        File s = new File("/system/app/" + app.fileName.replace("apk", "odex"));
        return f.exists() ? (s.exists() && !b.exists()) ? "未找到" : "已找到" : "未找到";
    }

    /**
     * Wraps the text in single quotes and turns each inner quote into '\'' (close quote, escaped
     * quote, reopen), so the shell takes the whole value as one word. Example: it's becomes
     * 'it'\''s'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * A status of 1 tints the button background with a multiply color filter, and any other value
     * removes the filter. onClick clears both tab buttons first and then highlights the one that
     * opened the list.
     */
    static void setButtonHighlight(Button b, int status) {
        if(status == 1) {
            b.getBackground().setColorFilter(-12763843, PorterDuff.Mode.MULTIPLY);
            return;
        }
        b.getBackground().setColorFilter(null);
    }

    /**
     * The parent directory is resolved to its canonical form first, so the canonical and absolute
     * paths differ only when the last path component is itself a link. Example: if /a/link points
     * to /b/target, the canonical path is /b/target and the absolute path is /a/link, so the
     * method returns true.
     */
    public static boolean isSymbolicLink(File file) throws IOException {
        if(file == null) {
            throw new NullPointerException("File must not be null");
        }
        if(file.getParent() != null) {
            file = new File(file.getParentFile().getCanonicalFile(), file.getName());
        }
        return !file.getCanonicalFile().equals(file.getAbsoluteFile());
    }

    /**
     * Runs on the caller's thread and blocks it. One thread per installed package runs
     * InstalledAppLoader. The threads are joined one after another, and userApps is then sorted
     * and wrapped in a new user adapter.
     */
    final void loadInstalledPackages() {
        List packages = getPackageManager().getInstalledPackages(0);
        PackageManager pm = getPackageManager();
        List threads = new ArrayList();
        Iterator iter = packages.iterator();
        while(iter.hasNext()) {
            Thread t = new Thread(new InstalledAppLoader(this, ((PackageInfo)iter.next()), pm));
            threads.add(t);
            t.start();
        }
        for(Iterator threadIter = threads.iterator(); threadIter.hasNext();) {
            Thread thread = (Thread)threadIter.next();
            try {
                // Each join waits at most 5000 ms. A thread still running after that is left
                // running, and the loop moves on to the next one.
                thread.join(5000);
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(userApps, new AppNameComparator(this));
        userAdapter = new AppListAdapter(this, false);
    }

    /**
     * With the busybox preference on, the command is run as a busybox applet, so cmd must start
     * with an applet name such as cp, rm or mount. Either way it runs in the su session.
     */
    final void runCommand(String cmd) {
        if(prefs.getBoolean("prefs_use_busybox", false)) {
            shell.suSession.run("busybox " + cmd);
        }
        else {
            shell.suSession.run(cmd);
        }
    }

    /**
     * Builds up raw HTML markup in the TextView's text one line at a time and converts it with
     * Html.fromHtml only at the end. BusyBox counts as found here only when root is available and
     * the binary is in /system/bin or /system/xbin, a narrower check than hasBusybox.
     */
    private void updateStatus() {
        TextView statusbox = (TextView)findViewById(R.id.statusbox);
        statusbox.setText("<u>状态</u><br/>");
        statusbox.setText(statusbox.getText() + "ROOT 权限 : " + (rooted ? "已找到" : "未找到") + "<br/>");
        statusbox.setText(statusbox.getText() + "系统 : " + (systemMounted ? "已挂载" : "未挂载") + "<br/>");
        File f1 = new File("/system/bin/busybox");
        File f2 = new File("/system/xbin/busybox");
        boolean busybox = rooted && (f1.exists() || f2.exists());
        statusbox.setText(statusbox.getText() + "BusyBox : " + (busybox ? "已找到" : "未找到") + (prefs.getBoolean("prefs_use_busybox", false) ? "(已启用)" : "(未启用)"));
        statusbox.setText(Html.fromHtml(statusbox.getText().toString()));
    }

    /**
     * Returns true as soon as any path in busyboxPaths exists, and false when none does.
     */
    private static boolean hasBusybox() {
        boolean found = false;
        for(String path : busyboxPaths) {
            if(new File(path).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Starts one SystemAppArchiveLoader thread for each file that ApkFilter accepts in
     * /system/app, joins each thread with a 5-second limit, sorts the list and builds the system
     * adapter. File.list returns null when the directory cannot be read, which leads to the error
     * toast and message 1 instead.
     */
    public final void loadSystemApps() {
        File appDir = new File("/system/app/");
        PackageManager pm = getPackageManager();
        String files[] = appDir.list(new ApkFilter(this));
        ArrayList threads = new ArrayList();
        if (files != null) {
            int len = files.length;
            for(int i = 0; i < len; i++) {
                Thread t = new Thread(new SystemAppArchiveLoader(this, pm, files[i]));
                threads.add(t);
                t.start();
            }
            for(Iterator threadIter = threads.iterator(); threadIter.hasNext();) {
                Thread thread = (Thread)threadIter.next();
                try {
                    thread.join(5000);
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(systemApps, new AppNameComparator(this));
            this.systemAdapter = new AppListAdapter(this, true);
            this.handler.sendEmptyMessage(0);

        } else {
            Toast.makeText(this, R.string.file_read_error, Toast.LENGTH_LONG).show();
            this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * The text field is prefilled with the given title, and SendLogListener receives the field so
     * it can read the reason the user typed.
     */
    public final void showSendLogDialog(String title) {
        EditText edit = new EditText(this);
        edit.setText(title);
        new AlertDialog.Builder(this).setMessage("请在下方输入发送日志的原因").setView(edit).setPositiveButton("确定", new SendLogListener(this,edit)
                ).setNegativeButton("取消", null).show();
    }

    /**
     * For a system app, the backup APK (and its odex, if one was backed up) is copied into
     * /system/app as root. For a user app, the package installer is opened on the backup file, and
     * its result reaches onActivityResult, which reloads the user list.
     */
    public final void restoreApp(String appname, boolean system) {
        String f = backupDir + appname;
        if(system) {
            String b = backupDir + appname.replace("apk", "odex");
            String f2 = "/system/app/" + appname;
            String b2 = "/system/app/" + appname.replace("apk", "odex");
            runCommand("cp " + shellQuote(f) + " " + shellQuote(f2));
            if(new File(b).exists()) {
                runCommand("cp " + shellQuote(b) + " " + shellQuote(b2));
                // When an odex was restored, success means both files are present at the
                // destination. The list is not reloaded on this path.
                if(new File(f2).exists() && new File(b2).exists()) {
                    showToast("恢复成功");
                    return;
                }

                showToast("恢复失败");
                return;

            }
            // Parses the copied APK. A null result skips the wait below entirely.
            PackageInfo pkgInfo = getPackageManager().getPackageArchiveInfo(f2, 0);
            long start = System.currentTimeMillis();
            // Wait up to a second for the package manager to see the restored package
            do {
                // The wait ends when there is no package info or 1000 ms have passed. A
                // NameNotFoundException means the package manager does not know the package yet,
                // so the loop tries again. A non-null icon ends the loop.
                if(pkgInfo == null || System.currentTimeMillis() - start >= 1000) break;
                try {
                    while(getPackageManager().getApplicationIcon(pkgInfo.packageName) == null) {
                    }
                }
                catch(PackageManager.NameNotFoundException e) {
                    continue;
                }
                break;
            }
            while(true);
            // Success is judged only by the APK being present in /system/app.
            if(new File(f2).exists()) {
                showToast("恢复成功");
                // The loaders only append to the list, so it is cleared before reloading. The new
                // adapter is shown only if the system tab is active.
                this.systemApps.clear();
                loadSystemApps();
                if(this.showingSystemApps) {
                    setListAdapter(this.systemAdapter);
                }
                return;
            }

            showToast("恢复失败");
            return;
        }
        // User apps are reinstalled through the system installer, with request code 0.
        Intent t = new Intent(Intent.ACTION_VIEW);
        t.setDataAndType(Uri.fromFile(new File(f)), "application/vnd.android.package-archive");
        startActivityForResult(t, 0);
    }

    /**
     * Labels are taken in userApps order, so the index MoveAppListener receives matches a position
     * in userApps.
     */
    public final void showUserAppPicker() {
        String items[] = new String[userApps.size()];
        int i = 0;
        while (i < userApps.size()) {
            items[i] = ((AppInfo) userApps.get(i)).label;
            i++;
        }
        new AlertDialog.Builder(this).setTitle("请选择应用程序").setItems(items,new MoveAppListener(this) )
                .show();
    }

    public final void showToast(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the app that onListItemClick stored as a button tag and acts on it according to the id
     * of the pressed view. A ClassCastException from a tag of another type ends the method
     * quietly. The finally block dismisses the dialog on every path.
     */
    public void dialogClick(View v) {

        AppInfo app;
        try {
            if(showingSystemApps) {
                app = ((AppInfo)this.systemAppsButton.getTag());
            }
            else {
                app = ((AppInfo)this.userAppsButton.getTag());
            }
            switch(v.getId()) {
                case R.id.mUninstall:
                    // A user app is removed through the system uninstall screen, and
                    // onActivityResult reloads the list afterwards.
                    if(!showingSystemApps) {
                        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName));
                        startActivityForResult(intent, 0);
                    }
                    else {
                        // For system entries, label is used as the path of the APK. The odex is
                        // removed first, and the entry leaves the list only when neither file
                        // exists afterwards.
                        File f = new File(app.label);
                        File b = new File(app.label.replace("apk", "odex"));
                        if(b.exists()) {
                            runCommand("rm " + shellQuote(b.toString()));
                        }
                        runCommand("rm " + shellQuote(f.toString()));
                        if(!f.exists() && !b.exists()) {
                            // "n/a" marks an entry with no package name, so it is only dropped
                            // from the list. Otherwise the system uninstall screen also opens for
                            // the package.
                            if(app.packageName.equals("n/a")) {
                                Toast.makeText(this, "应用程序已卸载", Toast.LENGTH_SHORT).show();
                                systemApps.remove(app);
                                systemAdapter.notifyDataSetChanged();
                            }
                            else {
                                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName));
                                startActivity(intent);
                                systemApps.remove(app);
                                systemAdapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(this, "无法删除文件，请重试。", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.enable:
                    // The state is set and a toast is shown even when no pm command runs, which
                    // happens for a user app without root.
                    app.enabledState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    if(this.showingSystemApps) {
                        shell.suSession.run("pm enable " + app.packageName);
                        this.systemAdapter.notifyDataSetChanged();
                    }
                    else if(this.rooted) {
                        shell.suSession.run("pm enable " + app.packageName);
                        this.userAdapter.notifyDataSetChanged();
                    }

                    Toast.makeText(this, "应用程序已启用", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.muninstall:
                    // Without root, this button is labelled "详情" (set in onCreate) and opens the
                    // app's settings page instead. With root, the package is disabled through pm.
                    if(!rooted) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    } else {
                        app.enabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                        if(showingSystemApps) {
                            shell.suSession.run("pm disable " + app.packageName);
                            systemAdapter.notifyDataSetChanged();
                        }
                        else if(rooted) {
                            shell.suSession.run("pm disable " + app.packageName);
                            userAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(this, "应用程序已禁用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.disable:
                    // Deletes the contents of the app's data folder as root. It then counts the
                    // data as cleared only if `ls` on the folder prints nothing.
                    File g = new File("/data/data/" + app.packageName);
                    if(g.exists()) {
                        shell.suSession.run("rm -r " + g + "/*");
                        if(shell.suSession.run("ls " + g).output.trim().equals("")) {
                            Toast.makeText(this, "应用程序数据已清除", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(this, "应用程序数据未清除", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(this, "应用程序数据未清除", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.backup:
                    // The source path is label for system entries and fileName for user entries,
                    // matching how each list stores the APK path.
                    String aPath = showingSystemApps ? app.label : app.fileName;
                    File f2 = new File(aPath);
                    File b2 = new File(f2.toString().replace("apk", "odex"));
                    File b1 = new File(backupDir + f2.getName());
                    File o = new File(backupDir + b2.getName());
                    File oPath = new File(backupDir);
                    // mkdir creates only the last folder, so the external storage root must
                    // already exist.
                    if(!oPath.exists()) {
                        oPath.mkdir();
                    }
                    if(b2.exists()) {
                        runCommand("cp " + shellQuote(b2.toString()) + " " + shellQuote(o.toString()));
                    }
                    runCommand("cp " + shellQuote(f2.toString()) + " " + shellQuote(b1.toString()));
                    // A backup counts as saved only when the copied APK matches the source length
                    // and, if an odex exists, its copy does too. Example: a 1000-byte APK copied
                    // at 1000 bytes passes, but a present 500-byte odex with no copy makes saved
                    // false.
                    boolean saved = b1.exists() && f2.length() == b1.length();
                    if(b2.exists() && !(o.exists() && b2.length() == o.length())) {
                        saved = false;
                    }
                    if(!saved) {
                        Toast.makeText(this, "备份失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "备份成功", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
        catch (ClassCastException e) {
            return;
        }
        finally {
            infoDialog.dismiss();
        }
    }

    /**
     * Any returning activity, whether uninstall or install, triggers a full reload of the user
     * list. Exceptions during the reload are swallowed, and the new adapter is shown only while
     * the user tab is active.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.userApps.clear();
        this.userAdapter.clear();
        try {  loadInstalledPackages();
        }
        catch (Exception e) {
        }

        if(!this.showingSystemApps) {
            setListAdapter(this.userAdapter);
        }
    }

    /**
     * Each tab button shows the hidden list, hides the list when pressed again on its own tab, or
     * plays the exit animation and lets a listener swap the adapter when switching tabs. Both
     * highlights are cleared first.
     */
    @Override
    public void onClick(View v) {
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.appear);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.anim);
        setButtonHighlight(systemAppsButton, 0);
        setButtonHighlight(userAppsButton, 0);
        File f;
        switch(v.getId()) {

            case R.id.systemApps:
                if(this.getListView().getVisibility() == View.GONE) {
                    this.getListView().setVisibility(View.VISIBLE);
                    this.getListView().startAnimation(anim1);
                    setListAdapter(this.systemAdapter);
                    setButtonHighlight(this.systemAppsButton, 1);
                }
                else if(!this.showingSystemApps) {
                    this.getListView().startAnimation(anim2);
                    anim2.setAnimationListener(new SwitchToSystemAppsListener(this, anim1));
                }
                else {
                    this.getListView().startAnimation(anim2);
                    this.getListView().setVisibility(View.GONE);
                }

                // The flag changes at once, before the switch listener runs at the end of the exit
                // animation.
                this.showingSystemApps = true;
                break;
            case R.id.userApps:
                if(this.getListView().getVisibility() == View.GONE) {
                    this.getListView().setVisibility(View.VISIBLE);
                    this.setButtonHighlight(this.userAppsButton, 1);
                    this.getListView().startAnimation(anim1);
                    this.setListAdapter(this.userAdapter);
                }
                else if(this.showingSystemApps) {
                    this.getListView().startAnimation(anim2);
                    anim2.setAnimationListener(new SwitchToUserAppsListener(this, anim1));

                }
                else {
                    this.getListView().startAnimation(anim2);
                    this.getListView().setVisibility(View.GONE);
                }

                this.showingSystemApps = false;
                break;
            case R.id.scan:
                f = new File(backupDir);
                if(!f.exists()) {
                    Toast.makeText(this, "未找到备份的应用程序。", Toast.LENGTH_LONG).show();

                }  else if(f.list().length == 0) {
                    Toast.makeText(this, "未找到备份的应用程序。", Toast.LENGTH_LONG).show();
                }  else {
                    // The listed names come from SystemApkFilter and are sorted, and
                    // SystemConfirmListener receives the same sorted array, so a tapped index maps
                    // to the right name.
                    String arr[] = f.list(new SystemApkFilter(this));
                    if (arr != null) {
                        Arrays.sort(arr);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请选择要恢复的应用程序").setItems(arr,new SystemConfirmListener(this, arr)
                        );
                        // The backup warning appears only the first time. Its OK button shows the
                        // restore list through DialogShowListener, and the stored flag makes later
                        // scans skip straight to the list.
                        if(!this.prefs.getBoolean("prefs_shown_backup_warning", false)) {
                            new AlertDialog.Builder(this).setMessage(R.string.dialog_backup_warning).setCancelable(false).setPositiveButton("确定", new DialogShowListener(this, builder)).show();
                            SharedPreferences.Editor editor = this.prefs.edit();
                            editor.putBoolean("prefs_shown_backup_warning", true);
                            editor.commit();
                        }  else {
                            builder.show();
                        }
                    }
                }
                break;
            case R.id.instruction:
                // The warning dialog's OK button hands control to ScanClickListener.
                new AlertDialog.Builder(this).setMessage(R.string.dialog_warning).setCancelable(true).setPositiveButton("确定", new ScanClickListener(this)).show();
                break;


        }
    }

    /**
     * Sets up the views, preferences and version text, then checks for root and builds the shared
     * app dialog. With root it finds and remounts /system and checks that it is writable. Without
     * root it shows a help dialog and disables the system-related buttons. It ends by starting the
     * loaders and filling the status box.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        this.systemAppsButton = ((Button)this.findViewById(R.id.systemApps));
        this.systemAppsButton.setOnClickListener(this);
        this.userAppsButton = ((Button)this.findViewById(R.id.userApps));
        this.userAppsButton.setOnClickListener(this);
        this.restoreButton = ((Button)this.findViewById(R.id.scan));
        this.restoreButton.setOnClickListener(this);
        this.infoButton = ((Button)this.findViewById(R.id.instruction));
        this.infoButton.setOnClickListener(this);
        this.versionText = ((TextView)this.findViewById(R.id.version));
        this.prefs = this.getPreferences(MODE_PRIVATE);
        ((TextView)this.findViewById(R.id.change)).setText(Html.fromHtml("<u>本次更新内容</u><br/>- 修复无法开/关 BusyBox 的问题<br/>- 日志中增加命令和输出内容<br/>- 重新加入移动应用程序功能<br/>"));
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = "[v" + info.versionName + "]";
            this.versionText.setText(String.format(this.getString(R.string.Version), version));
        }
        catch (PackageManager.NameNotFoundException e) {
            // Used only if the app's own package info cannot be found.
            this.versionText.setText("v4");
        }
        // The flag is looked up by reflection since older platforms lack it
        try {
            Field flag = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
            int flag2 = flag.getInt(null);
            this.getWindow().setFlags(flag2, flag2);
        }
        catch (Exception e) {
        }



        this.rooted = this.shell.hasRootAccess();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = View.inflate(this, R.layout.dialog, null);
        // Data clearing, backup and system uninstall need root, so their buttons stay disabled
        // without it.
        dialogLayout.findViewById(R.id.disable).setEnabled(this.rooted);
        dialogLayout.findViewById(R.id.backup).setEnabled(this.rooted);
        dialogLayout.findViewById(R.id.mUninstall).setEnabled(this.rooted);
        if(!this.rooted) {
            ((TextView)dialogLayout.findViewById(R.id.muninstall)).setText("详情");
        }
        builder.setView(dialogLayout);
        builder.setInverseBackgroundForced(true);
        this.infoDialog = builder.create();
        String partitions = null;
        if(this.rooted) {
            this.logText.append("Finding partitions :\n");
            try {
                String line;
                // Reading stops at the first line mentioning /system, leaving that line in line.
                // If the end of the file is reached first, line is null.
                BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
                while((line = reader.readLine()) != null) {
                    this.logText.append(line + "\n");
                    if(line.contains("/system")) {
                        break;
                    }
                }
                if(line != null) {
                    partitions = line.trim();
                    if(!partitions.equals("")) {
                        // The first field is the device. Example: "/dev/block/mtdblock3 /system
                        // yaffs2 ro 0 0" gives "/dev/block/mtdblock3".
                        this.systemPartition = partitions.split(" ")[0];
                    }
                }
                reader.close();
            }catch (IOException e) {

            }
            // BusyBox is turned on by default only when the preference was never set and a binary
            // exists, so a user's earlier choice is kept.
            if(!this.prefs.contains("prefs_use_busybox") && SystemAppRemover.hasBusybox()) {
                this.prefs.edit().putBoolean("prefs_use_busybox", true).commit();
            }
            // The busybox remount names only the mount point, while the plain remount also passes
            // the device found above.
            if(this.prefs.getBoolean("prefs_use_busybox", false)) {
                this.logText.append("Trying to mount partitions (busybox) :\n");
                this.logText.append("busybox mount -o remount,rw /system\n");
                this.shell.suSession.run("busybox mount -o remount,rw /system");
            }
            else {
                this.logText.append("Trying to mount partitions (normal) :\n");
                this.logText.append("mount -o rw,remount " + this.systemPartition + " /system\n");
                this.shell.suSession.run("mount -o rw,remount " + this.systemPartition + " /system");
            }

            // Root does the writes in /system/app, so su tells whether the remount made it writable
            if(this.shell.suSession.run("test -w /system/app/").isSuccess()) {
                this.logText.append("System mounted : true\n");
                this.systemMounted = true;
            }
            else {
                // Without a writable /system, the system list, restore and instruction buttons are
                // disabled.
                this.showToast("System could not be mounted as read/write");
                this.showToast("您无法卸载系统程序");
                this.systemAppsButton.setEnabled(false);
                this.infoButton.setEnabled(false);
                this.restoreButton.setEnabled(false);
                this.logText.append("System mounted : false\n");
            }
            if(this.systemMounted) {
                // The loading dialog cannot be cancelled, and WarningDismissListener runs when it
                // is dismissed.
                this.loadingDialog = new ProgressDialog(this);
                this.loadingDialog.setMessage("正在载入应用程序...");
                this.loadingDialog.setCancelable(false);
                this.loadingDialog.show();
                this.loadingDialog.setOnDismissListener(new WarningDismissListener(this));

            }
            // An environment that already sets LD_LIBRARY_PATH needs no extra library path for su
            String vars[] = this.shell.shSession.run("env").output.split("\\n");
            for(String v1 : vars) {
                if(v1.contains("LD_LIBRARY_PATH")) {
                    this.shell.suSession.useVendorLibs = false;
                    break;
                }
            }
        }
        else {
            new AlertDialog.Builder(this).setTitle(R.string.rootDialogTitle).setMessage(getString(R.string.dialog_no_root)).setCancelable(true).setNeutralButton("发送日志", new NoRootListener(this)).setNegativeButton("未 ROOT", null).setPositiveButton("如何 ROOT", new RootSearchListener(this)).show();
            this.systemAppsButton.setEnabled(false);
            this.restoreButton.setEnabled(false);
            this.infoButton.setEnabled(false);
        }
        // System apps are loaded only when /system could be made writable, while
        // ReloadAppsRunnable starts in every case.
        if(this.rooted && this.systemMounted) {
            new Thread(new LoadAppsRunnable(this)).start();
        }
        new Thread(new ReloadAppsRunnable(this)).start();
        this.updateStatus();
    }

    /**
     * Menu ids: 0 exits, 1 toggles BusyBox, 2 sends the log, 3 toggles help. Ids 1 and 3 appear
     * only with root. Order values 0, 1, 1 and 2 put the BusyBox entry first and Exit last.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 2, "退出");
        if(this.rooted) {
            String title = (this.rooted) && this.prefs.getBoolean("prefs_use_busybox", false) ? "BusyBox 已打开" : "BusyBox 已关闭";
            menu.add(0, 1, 0, title);
        }
        menu.add(0, 2, 1, "发送日志");
        if(this.rooted) {
            menu.add(0, 3, 1, this.helpEnabled ? "帮助已打开" : "帮助已关闭");
        }

        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AppInfo app;
        if(this.showingSystemApps) {
            app = ((AppInfo)this.systemApps.get(position));
            this.systemAppsButton.setTag(app);

        }  else {
            app = ((AppInfo)this.userApps.get(position));
            this.userAppsButton.setTag(app);
        }

        this.infoDialog.setTitle(this.showingSystemApps ? app.fileName : app.label);
        if(this.rooted) {
            // The backup line is set only with root. Without root, the dialog keeps whatever
            // message it had before.
            this.infoDialog.setMessage("备份 : " + getBackupStatus(app));
        }
        this.infoDialog.setIcon(app.icon);
        this.infoDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case 0:
                if(this.rooted) {
                    // With root, /system is remounted read-only before the activity finishes.
                    this.runCommand("mount -o ro,remount " + this.systemPartition + " /system");
                }
                this.finish();
                break;
            case 1:
                SharedPreferences.Editor editor = this.prefs.edit();
                // Turning BusyBox on requires that hasBusybox finds a binary. Otherwise the
                // install prompt appears and the menu item is disabled. updateStatus then
                // refreshes the BusyBox line.
                if(this.prefs.getBoolean("prefs_use_busybox", false)) {
                    editor.putBoolean("prefs_use_busybox", false);
                    item.setTitle("BusyBox 已关闭");
                    editor.commit();

                }
                else if((SystemAppRemover.hasBusybox()) && this.rooted) {
                    Toast.makeText(this, "BusyBox 已打开", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("prefs_use_busybox", true);
                    item.setTitle("BusyBox 已打开");
                    editor.commit();
                }
                else if(this.rooted) {
                    Toast.makeText(this, "未找到 BusyBox", Toast.LENGTH_SHORT).show();
                    new AlertDialog.Builder(this).setMessage("未找到 BusyBox。点击“确定”前往电子市场安装，或按返回键返回应用程序。").setCancelable(true).setPositiveButton("确定", new BusyBoxInstallListener(this)).show();
                    item.setTitle("BusyBox 已关闭");
                    item.setEnabled(false);
                }
                updateStatus();
                break;
            case 2:
                showSendLogDialog("");
                break;
            case 3:
                // Turning help off re-sets the system adapter when that list is visible. Turning
                // it on shows the colour legend, whose OK button runs ResetListListener.
                if(this.helpEnabled) {
                    this.helpEnabled = false;
                    if(this.showingSystemApps) {
                        if(this.getListView().getVisibility() == View.VISIBLE) {
                            this.setListAdapter(this.systemAdapter);
                        }

                    }
                }
                else {
                    this.helpEnabled = true;
                    new AlertDialog.Builder(this).setMessage("卸载颜色标记:\n\n红色: 危险的程序\n黄色: 可能危险的程序\n绿色: 可能安全的程序\n\n警告 - 这里所说的“危险”，仅仅是依靠经验来判断的，因此卸载前还请务必仔细检查。").setCancelable(false).setPositiveButton("确定", new ResetListListener(this)).show();
                }
                item.setTitle(this.helpEnabled ? "帮助已打开" : "帮助已关闭");
                break;
            default:
                // Unknown ids return false so that the platform handles the item.
                return false;
        }
        return true;
    }
}
