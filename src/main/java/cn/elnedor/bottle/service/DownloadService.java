/*
 * Downloads an APK update through the system DownloadManager and then opens it in the package
 * installer. onStartCommand reads the url and versionNo extras, builds the file name and checks
 * storage permission before startDownload enqueues the request and keeps its id in enqueue. A
 * receiver registered in onCreate matches completion broadcasts against that id and, after a
 * delay, calls installNewApp, which on Android O and later either installs or posts InstallEvent
 * type 1 when install permission is missing. A type 2 InstallEvent over EventBus calls install
 * directly. handlerInstall checks that the archive is signed like the running app, and stops the
 * service whether or not it installs.
 */
package cn.elnedor.bottle.service;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.utils.AppUtils;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.PermissionUtils;
import cn.elnedor.bottle.utils.StorageUtil;
import cn.elnedor.bottle.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {
    private DownloadManager dm;
    private NotificationManager nm;
    /**
     * Id returned by dm.enqueue; completion broadcasts carrying any other id are ignored, so
     * unrelated downloads never start an install.
     */
    private long enqueue;
    private BroadcastReceiver receiver;
    private Notification notification;
    private String apkUrl;
    /**
     * Reset on each start command, e.g. versionNo "2.1" gives bottle_2.1.apk; startDownload and
     * handlerInstall both resolve it inside the public Downloads directory, so they must see the
     * same value.
     */
    public static String fileName;
    private String filePath;
    /**
     * Created when the service object is built, so the delayed install runnables run on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.InstallEvent event) {
        // Type 2 goes straight to install without re-checking canRequestPackageInstalls; type 1 is
        // what installNewApp posts when that permission is missing.
        if (event.type == 2) {
            install(this);
        }
    }

    private void installNewApp(Context context) {
        // The per-app install permission exists only from API 26; earlier versions install without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                LogUtil.d("没有权限");
                EventBus.getDefault().post(new Event.InstallEvent(1));
            } else {
                LogUtil.d("有权限");
                install(context);
            }
        } else {
            LogUtil.d("不用权限安装");
            install(context);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.d("DownloadService onCreate()");
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        EventBus.getDefault().register(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // A broadcast without the extra yields -1, which never equals a real enqueue id.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueue) {
                    return;
                }
                LogUtil.d("下载完成");
                // This 1200 ms delay adds to the 1200 ms inside install, so handlerInstall runs
                // about 2.4 s after the broadcast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        installNewApp(context);
                    }
                },1200);
            }
        };

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("DownloadService onStartCommand()");
        // A null intent arrives when a START_STICKY service is restarted; the url is lost then, so
        // the service just stops.
        if (intent == null) {
            stopSelf();
        } else {
            String downloadPath = StorageUtil.getWritePath(this);
            apkUrl = intent.getStringExtra("url");
            fileName = "bottle_" + intent.getStringExtra("versionNo") + ".apk";
            filePath = downloadPath + fileName;
            // An empty url starts no download, and the service keeps running.
            if (!TextUtils.isEmpty(apkUrl)) {
                checkPermissions(this);
            }
        }
        return START_STICKY;
    }

    private void startDownload() {
        ToastUtil.show("正在后台下载...");
        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setMimeType("application/vnd.android.package-archive");
        // Removing any old file first keeps the download at exactly fileName, the path
        // handlerInstall later opens.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(getString(R.string.app_name) + "下载更新");
        // Must be stored before the broadcast arrives, since the receiver compares against it.
        enqueue = dm.enqueue(request);
    }


    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private PendingIntent getContentIntent() {
        File apkFile = new File(filePath);
        PendingIntent pendingIntent;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri
                .parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");

        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        startActivity(intent);
        return pendingIntent;
    }

    public void install(final Context context) {
        // Uses the field handler rather than the caller's thread, so installation always runs on
        // that handler's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlerInstall(context);
            }
        },1200);
    }

    private void handlerInstall (Context context){
        LogUtil.d("安装文件:" + fileName);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),fileName);
        // Refuses to launch the installer unless the archive matches this app's package and
        // signers; the service stops either way.
        if (!isSignedAsThisApp(context, file)) {
            LogUtil.d("安装包签名不一致:" + fileName);
            stopSelf();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri = AppUtils.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants the content URI to every activity that can handle the view intent, so whichever
        // installer the user picks can read the file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK was added
        // above.
        BottleApplication.getApp().startActivity(intent);
        LogUtil.d("安装文件2");
        stopSelf();
    }

    private boolean isSignedAsThisApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, carries no signatures or declares a different
        // package name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compares signers as sets, so order does not matter but counts must match: installed
            // {A} against archive {A, B} is false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void checkPermissions(final Context context) {
        // Only external storage write access is requested before the download.
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionUtils.checkAndRequestPermissions(context, permissions, new PermissionUtils.PermissionCheckCallBack() {

            @Override
            public void onHasPermission(String... permission) {
                // The download starts only on this path; both denial callbacks just show tips and
                // leave the service running.
                startDownload();
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                PermissionUtils.showNoPermissionTips(context);
                for (String p : permission) {
                    LogUtil.d(p);
                }
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.showNoPermissionTips(context);
            }
        });
    }

}
