/*
 * Holds the process-wide Application instance and offers static helpers that all reach the system
 * through getInstance(), so they work only after onCreate has stored that instance. onCreate also
 * starts NetworkService. The helpers cover app directories, a device id kept in the private
 * "device" preferences, checks for network and foreground state, and toasts posted to the main
 * thread. showNotification is an instance method that posts panel notifications under an
 * increasing per-instance id.
 */
package com.calrefen.android;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calrefen.entities.Notification;
import com.calrefen.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 应用程序类
 */
public class Application extends android.app.Application {

    /**
     * 应用程序单例对象
     */
    private static Application application;

    /**
     * 获取应用程序单例对象
     *
     * @return 对象
     */
    public static Application getInstance() {
        // Null until onCreate runs, and every static helper below dereferences this result.
        return application;
    }

    /**
     * 获取应用程序数据目录（/data/data/包名）
     *
     * @return 目录路径
     */
    public static String getAppDataDirectory() {
        // Joins the system data root, "data" and the package name, e.g. "/data" + "/data/" +
        // "com.calrefen.android". The result of mkdirs is not checked, so the path is returned
        // either way.
        File file = new File(Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator + getInstance().getPackageName());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取应用程序存储目录（外部存储/包名最后一段）
     *
     * @return 目录路径
     */
    public static String getAppStorageDirectory() {
        String appStorageName = getInstance().getPackageName();
        // Keeps only the text after the last dot, e.g. "com.calrefen.android" gives "android". A
        // name without a dot is used whole.
        int index = appStorageName.lastIndexOf(".");
        if (index > 0) {
            appStorageName = appStorageName.substring(index + 1);
        }
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appStorageName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取UUID
     *
     * @return UUID字符串
     */
    public static String getUUID() {
        // The empty default makes a missing value look like no id, which triggers generation
        // below.
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = null;
        if (sharedPreferences != null) {
            uuid = sharedPreferences.getString("uuid", "");
        }
        if (StringUtils.isNullOrEmpty(uuid)) {
            // The random UUID has its hyphens stripped, leaving 32 hex characters. It is stored at
            // once, so later calls return the same id.
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            setUUID(uuid);
        }
        return uuid;
    }

    /**
     * 设置UUID
     *
     * @param uuid UUID字符串
     */
    public static void setUUID(String uuid) {
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("uuid", uuid);
        // commit writes synchronously, so the id is persisted before getUUID returns it.
        editor.commit();
    }

    /**
     * 判断网络是否可用
     *
     * @return 布尔值
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which yields false.
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 获取前台显示的Activity
     *
     * @return 活动名
     */
    public static String getTopActivityName() {
        ActivityManager activityManager = (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the first task, in the list's order, whose top or base activity belongs to this
        // package. It returns that task's top activity class name, which can belong to another
        // package when only the base matched. Returns null when no task matches.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1000);
        String myPackageName = getInstance().getPackageName();
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            if (runningTaskInfo.topActivity.getPackageName().equals(myPackageName) || runningTaskInfo.baseActivity.getPackageName().equals(myPackageName)) {
                return runningTaskInfo.topActivity.getClassName();
            }
        }
        return null;
    }

    /**
     * 获取应用程序的主Activity类名
     *
     * @return 活动类名
     */
    public static String getMainActivityName() {
        final PackageManager packageManager = getInstance().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        String myPackageName = getInstance().getPackageName();
        // Lists every activity that answers ACTION_MAIN and returns the first one from this
        // package, in the order the package manager gives. Returns null if there is none.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.equals(myPackageName)) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * 程序是否运行在后台
     *
     * @return 布尔值
     */
    public static boolean isRunInBackground() {
        ActivityManager activityManager = (ActivityManager) getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String myPackageName = getInstance().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
            // Finds the process named after the package. The app counts as background when that
            // process is neither foreground nor visible. If no such process is listed, the result
            // is false.
            if (appProcessInfo.processName.equals(myPackageName)) {
                return (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
            }
        }
        return false;
    }

    /**
     * 从其他线程中显示Toast
     *
     * @param text 提示信息
     * @param duration 显示时间（Toast.LENGTH_LONG或Toast.LENGTH_SHORT）
     */
    public static void showToast(final String text, final int duration) {
        // The handler is bound to the main looper, so callers on any thread get the Toast shown on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getInstance().getApplicationContext(), text, duration).show();
            }
        });
    }

    /**
     * Increments after each post, so notifications get ids 0, 1, 2 and stack rather than replace
     * one another.
     */
    int notificationId = 0;

    /**
     * 在通知面板显示通知
     *
     * @param notification 通知
     * @param pendingIntent 返回点击事件
     */
    public void showNotification(Notification notification, PendingIntent pendingIntent) {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(getInstance().getApplicationContext());

        // Without a title, the content becomes the title and no text line is set. Otherwise the
        // title is shown, plus the content when it is non-empty.
        if (StringUtils.isNullOrEmpty(notification.getTitle())) {
            builder.setContentTitle(notification.getContent());
        }
        else {
            builder.setContentTitle(notification.getTitle());
            if (!StringUtils.isNullOrEmpty(notification.getContent())) {
                builder.setContentText(notification.getContent());
            }
        }
        //图标
        int notificationIcon = getResources().getIdentifier("logo", "drawable", getApplicationInfo().packageName);
        // The icon is looked up by the drawable name "logo"; getIdentifier returns 0 when no such
        // resource exists.
        builder.setSmallIcon(notificationIcon);
        //点击事件
        builder.setContentIntent(pendingIntent);
        // DEFAULT_ALL applies the default sound, vibration and lights.
        builder.setDefaults(android.app.Notification.DEFAULT_ALL);
        //点击后消失
        builder.setAutoCancel(true);

        android.app.Notification n = builder.build();
        //消息面板的id
        NotificationManager notificationManager = (NotificationManager)getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment means the first call uses id 0 and the next uses 1.
        notificationManager.notify(notificationId++, n);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before the service starts, because NetworkService calls the
        // static helpers, which need it.
        application = this;
        Intent intent = new Intent(getApplicationContext(), NetworkService.class);
        startService(intent);
    }
}
