/*
 * Reacts to system broadcasts. On boot completion it starts NetworkService. On a connectivity
 * change it starts the service only when an active, available network exists, and otherwise only
 * logs. Repeated starts reach NetworkService.onStartCommand, which retries the server connection.
 */
package com.calrefen.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrefen.log.Logger;

/**
 * 接受广播的类
 */
public class BroadcastReceiver extends android.content.BroadcastReceiver {
    /**
     * 连接管理器
     */
    private ConnectivityManager connectivityManager;

    /**
     * 网络信息对象
     */
    private NetworkInfo networkInfo;

    /**
     * 重写此方法收到系统广播
     * @param context 上下文
     * @param intent 意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机启动
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            context.startService(new Intent(context, NetworkService.class));
        }
        // 网络状态发生改变
        else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means no active network, so the service is not started.
            if (networkInfo != null && networkInfo.isAvailable()) {
                Logger.debug("当前网络名称：%s", networkInfo.getTypeName());
                context.startService(new Intent(context, NetworkService.class));
            } else {
                Logger.debug("没有可用网络。");
            }
        }
    }
}
