/*
 * Base for a server that owns named services and a clients map, can start and stop, and sends
 * messages; subclasses supply the clients and the transport. Services live in a case-insensitive
 * map created on first access, and addService links each service back to this server before
 * storing it.
 */
package com.calrefen.net;

import com.calrefen.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public abstract class Server {
    public static final String TYPE_SOCKET = "socket";


    private String name;
    public String getName() { return name; }
    public void setName(String value) { name = value; }

    private Map<String, Service> services;
    public Map<String, Service> getServices() {
        if (services == null) {
            services = new CaseInsensitiveMap<String, Service>();
        }
        return services;
    }

    /**
     * The given map is used as is, so name lookups are case-insensitive only if that map is.
     */
    public void setServices(Map<String, Service> value) {
        services = value;
    }

    public abstract Map<String, Client> getClients();

    public void addService(String name, Service service) {
        service.setServer(this);
        getServices().put(name, service);
    }

    public Service getService(String name) {
        if (getServices().containsKey(name)) {
            return getServices().get(name);
        }
        return null;
    }

    /**
     * Collects the services whose class is the given class or a subtype of it; the list is empty
     * when none match.
     */
    public List<Service> getServices(Class<?> serviceClass) {
        List<Service> list = new ArrayList<Service>();
        for (Map.Entry<String, Service> entry : getServices().entrySet()) {
            if (serviceClass.isAssignableFrom(entry.getValue().getClass())) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * A client is online when its uuid is a key of getClients(); a null clients map means offline.
     */
    public boolean isOnLine(String uuid) {
        if (getClients() != null) {
            return getClients().containsKey(uuid);
        }
        return false;
    }

    public abstract void start();
    public abstract void stop();
    public abstract Result<?> send(Message message);
}
