/*
 * Keeps one SocketClient to the server named by the address and port attributes of /config/server.
 * Each start command runs connectServer on a new thread. The receiver lists are static and outlive
 * service instances. Every incoming Message goes to all message receivers first. A
 * Notification-typed message then goes to the notification receivers, or, if none are registered,
 * is posted to the panel with an intent that reopens the app's top or main activity.
 */
package com.calrefen.android;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.calrefen.Config;
import com.calrefen.entities.Notification;
import com.calrefen.log.Logger;
import com.calrefen.net.Client;
import com.calrefen.net.Message;
import com.calrefen.net.SocketClient;
import com.calrefen.net.SocketDelegate;
import com.calrefen.utils.StringUtils;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Node;

/**
 * 通知服务
 */
public class NetworkService extends Service {

    /**
     * 通知接收器列表
     */
    private static List<NotificationReceiver> notificationReceivers = new CopyOnWriteArrayList<NotificationReceiver>();

    /**
     * 消息接收器列表
     */
    private static List<MessageReceiver> messageReceivers = new CopyOnWriteArrayList<MessageReceiver>();

    /**
     * 注册一个通知接收器
     *
     * @param receiver 接收器
     */
    public static void registerNotificationReceiver(NotificationReceiver receiver) {
        // CopyOnWriteArrayList lets registration happen while the socket callback iterates.
        // Registering a receiver twice makes it get each item twice.
        notificationReceivers.add(receiver);
    }

    /**
     * 注册一个消息接收器
     *
     * @param receiver 接收器
     */
    public static void registerMessageReceiver(MessageReceiver receiver) {
        messageReceivers.add(receiver);
    }

    /**
     * 服务单例
     */
    public static NetworkService instance;

    /**
     * 获取单例
     *
     * @return 服务对象
     */
    public static NetworkService getInstance() {
        // Null until onCreate or onStartCommand has run.
        return instance;
    }

    /**
     * Socket客户端对象
     */
    private SocketClient socketClient;

    /**
     * Socket客户端推送消息Bundle的关键字
     */
    public final static String EXTRA_NOTIFICATION = "notification";

    /**
     * 获取Socket客户端对象
     *
     * @return Socket客户端对象
     */
    public SocketClient getSocketClient() {
        return socketClient;
    }

    /**
     * 连接服务器
     */
    public synchronized void connectServer() {
        // synchronized together with the null check means concurrent start commands create only
        // one client. Later calls use the existing client's getSocket instead.
        if (this.socketClient == null) {
            Node node = Config.selectSingleNode("/config/server");
            if (node == null) {
                // When the config node, address or port is missing, socketClient stays null, so
                // the next start command reads the config again.
                return;
            }
            String serverAddress = Config.getString(node, "@address");
            Integer serverPort = Config.getInteger(node, "@port");
            if (serverAddress != null && serverPort != null) {
                // The client identifies itself with type "android", the brand and model as its
                // name, and the persisted UUID, so the server sees the same id after restarts.
                this.socketClient = new SocketClient(serverAddress, serverPort, new Client() {{
                    this.setType("android");
                    this.setName(String.format("%s %s", Build.BRAND, Build.MODEL));
                    this.setUuid(Application.getUUID());
                }}, new SocketDelegate() {
                    @Override
                    public void closed(Socket socket) {
                        Logger.debug("服务器关闭了");
                    }

                    @Override
                    public void connected(Socket socket) {
                        Logger.debug("Notification server connected");
                    }

                    @Override
                    public void received(Socket socket, byte[] data) {
                        // Raw byte payloads are only logged and toasted with their length.
                        Logger.debug("收到数据，长度为" + data.length);
                        Application.showToast("收到数据，长度为" + data.length, 2);
                    }

                    @Override
                    public void received(Socket socket, Message message) {
                        // 发送给消息接收器
                        if (messageReceivers.size() > 0) {
                            for (MessageReceiver receiver : messageReceivers) {
                                Logger.debug("收到消息通知，并发送给通知接收器了。");
                                receiver.onReceived(message);
                            }
                        }
                        // The type is matched case-insensitively against the simple class name
                        // "Notification".
                        if (Notification.class.getSimpleName().equalsIgnoreCase(message.getType())) {
                            Notification notification = (Notification) message.getContent(Notification.class);
                            if (notification != null) {
                                // 发送给通知接收器
                                if (notificationReceivers.size() > 0) {
                                    for (NotificationReceiver receiver : notificationReceivers) {
                                        Logger.debug("收到消息通知，并发送给通知接收器了。");
                                        receiver.onReceived(notification);
                                    }
                                    // Registered notification receivers consume the notification,
                                    // so no panel notification is shown.
                                    return;
                                }
                                // 显示通知
                                String activityName = Application.getTopActivityName();
                                // Falls back to the launcher activity when no task of this app is
                                // found.
                                activityName = StringUtils.isNullOrEmpty(activityName) ? Application.getMainActivityName() : activityName;
                                if (!StringUtils.isNullOrEmpty(activityName)) {
                                    Class<?> activityClass = null;
                                    Intent intent = null;
                                    try {
                                        // Resolves the activity class by name through reflection.
                                        activityClass = Class.forName(activityName);
                                        intent = new Intent(Application.getInstance().getApplicationContext(), activityClass);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(EXTRA_NOTIFICATION, notification);
                                    intent.putExtras(bundle);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    // NEW_TASK is needed to start an activity from a non-activity
                                    // context. SINGLE_TOP reuses an instance that is already on
                                    // top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                    // 点击Notification后的返回动作
                                    PendingIntent pendingIntent = PendingIntent.getActivity(Application.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    // 在通知面板显示通知
                                    Application.getInstance().showNotification(notification, pendingIntent);
                                    Logger.debug("收到消息通知，显示在通知栏。");
                                }
                            }
                        }
                    }
                });
            }
        } else {
            this.socketClient.getSocket();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service through getInstance.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, since Android forbids network work on it.
                connectServer();
            }
        }).start();
        // Returns the default start mode from the superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
