/*
 * Reads the server definitions under /config/network on first use, then creates, configures and
 * starts each server and its services. It keeps the servers in a case-insensitive map by name for
 * getServer lookups. Server and service classes are loaded by name through reflection, so the
 * config decides which implementations are used. It also checks connectivity: on Android by asking
 * the application object, and elsewhere by pinging an address and looking for a reply in the
 * output.
 */
package com.calrefen.net;

import com.calrefen.Config;
import com.calrefen.Result;
import com.calrefen.Runtime;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.dom4j.Node;

public class Network {
    /**
     * Read from the default attribute of the network node when servers load, and used by
     * getServer().
     */
    private static String defaultServerName;
    private static Map<String, Server> servers;
    /**
     * Built on the first call. If the network node or its server elements are missing, the map
     * stays null and the config is read again on the next call. Once the map is built, the same
     * map is returned even if every entry was skipped.
     */
    public static Map<String, Server> getServers() {
        if (servers == null) {
            Node networkNode = Config.selectSingleNode("/config/network");
            if (networkNode != null) {
                List<?> nodes = Config.selectNodes(networkNode, "server");
                if (nodes != null && nodes.size() > 0) {
                    defaultServerName = Config.getString(networkNode, "@default");
                    servers = new CaseInsensitiveMap<String, Server>();
                    for (Object item : nodes) {
                        Node node = (Node)item;
                        String name = Config.getString(node, "@name");
                        if (StringUtils.isNullOrEmpty(name)) {
                            Logger.error("Can't find name in server config %s", node.asXML());
                            continue;
                        }
                        // A missing type means socket. Any other type leaves server null, so the
                        // entry is dropped without a log line.
                        String type = Config.getString(node, "@type");
                        if (StringUtils.isNullOrEmpty(type)) {
                            type = Server.TYPE_SOCKET;
                        }

                        Server server = null;
                        if (Server.TYPE_SOCKET.equalsIgnoreCase(type)) {
                            Integer port = Config.getInteger(node, "@port");
                            // Only ports 1025 through 65534 are accepted; a missing or
                            // out-of-range port skips this server.
                            if (port == null || port <= 1024 || port >= 65535) {
                                Logger.error("Port is error in server config %s", node.asXML());
                                continue;
                            }
                            try {
                                // The class is loaded by name and constructed with the port
                                // through ClassUtils; a missing class is printed and the server is
                                // skipped.
                                Class<?> clz = Class.forName("com.calrefen.net.SocketServer");
                                server = (Server)ClassUtils.createInstance(clz, port);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        if (server != null) {
                            List<?> serviceNodes = Config.selectNodes(node, "service");
                            if (serviceNodes != null && serviceNodes.size() > 0) {
                                //服务配置
                                for (Object serviceNodeObject : serviceNodes) {
                                    Node serviceNode = (Node)serviceNodeObject;

                                    String serviceType = Config.getString(serviceNode, "@type");
                                    Service service = null;
                                    // A notification type maps to
                                    // com.calrefen.net.services.NotificationService. Any other
                                    // type is treated as a class name, and the service is built
                                    // from its node by Config.getObject.
                                    if (Message.TYPE_NOTIFICATION.equalsIgnoreCase(serviceType)) {
                                        try {
                                            Class<?> clz = Class.forName("com.calrefen.net.services.NotificationService");
                                            service = (Service)Config.getObject(serviceNode, clz);
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            Class<?> clz = Class.forName(serviceType);
                                            service = (Service)Config.getObject(serviceNode, clz);
                                        } catch (ClassNotFoundException e) {
                                            Logger.error("Can't found class %s", serviceType);
                                        }
                                    }
                                    // Services without a name are dropped. Each remaining service
                                    // gets initConfig with its node before addService registers it
                                    // and links it to the server.
                                    if (service != null && !StringUtils.isNullOrEmpty(service.getName())) {
                                        service.initConfig(serviceNode);
                                        server.addService(service.getName(), service);
                                    }
                                }
                            }
                            // The server is started before it is stored, so every server in the
                            // map has already had start() called.
                            server.start();
                            servers.put(name, server);
                        }
                    }
                }
            }
        }

        return servers;
    }

    /**
     * Prefers the configured default name. Otherwise it returns whichever server the map iterates
     * first, or null when none loaded.
     */
    public static Server getServer() {
        Map<String, Server> servers = getServers();
        if (servers != null && servers.size() > 0) {
            if (!StringUtils.isNullOrEmpty(defaultServerName) && servers.containsKey(defaultServerName)) {
                return servers.get(defaultServerName);
            }
            return servers.values().iterator().next();
        }
        return null;
    }

    public static Server getServer(String name) {
        Map<String, Server> servers = getServers();
        if (servers != null && servers.size() > 0) {
            return servers.get(name);
        }
        return null;
    }

    /**
     * 判断某个地址是否可以连接并返回结果
     * @param address ip 地址或主机地址
     * @return 是否可以连接成功
     */
    public static boolean isReachable(String address) {
        Result<String> result = null;
        // the address is passed as its own argument so no shell interprets it
        if (Runtime.isWindows()) {
            result = Runtime.run(new String[] {"ping", "-n", "1", address});
        } else {
            result = Runtime.run(new String[] {"ping", "-c", "1", address});
        }

        // A failed command or empty output counts as unreachable.
        if (!result.isSuccess() || StringUtils.isNullOrEmpty(result.getReturnValue())) {
            return false;
        }

        // The address counts as reachable only when the output contains ttl= followed by digits,
        // which ping prints on reply lines. Matching ignores case, so both TTL= and ttl= are
        // found.
        return Pattern.compile("ttl\\=\\d+", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE).matcher(result.getReturnValue()).find();
    }

    public static boolean isNetworkConnected() {
        if (Runtime.isAndroid()) {
            // On Android the answer comes from the application object's isNetworkConnected,
            // reached by reflection. A missing instance or any result other than Boolean.TRUE
            // gives false.
            Object application = ClassUtils.invoke("com.calrefen.android.Application", "getInstance", new Class[] {}, true);
            if (application != null) {
                Object obj = ClassUtils.invoke(application, "isNetworkConnected", new Class[] {});
                return Boolean.TRUE.equals(obj);
            }
            return false;
        } else {
            // Outside Android, reachability of an address is taken as connectivity: the
            // ping-address of /config/network, else a public one.
            String address = Config.getString("/config/network/@ping-address");
            return isReachable(StringUtils.isNullOrEmpty(address) ? "8.8.8.8" : address);
        }
    }

    /**
     * Prints the connectivity check result.
     */
    public static void main(String[] args) {
        Logger.debug("isNetworkConnected:" + isNetworkConnected());
    }

}
