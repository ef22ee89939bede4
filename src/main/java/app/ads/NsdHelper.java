/*
 * Advertises this device over DNS-SD and finds peers doing the same on "_nsdchat._tcp.". Found
 * services whose names contain serviceName are queued and resolved one at a time, each finished
 * resolve starting the next. A resolved peer with a host other than this device's Wi-Fi address is
 * stored in AppConfig.devicesById under its full service name, and a broadcast tells receivers
 * that the map changed. Lost services are removed the same way. startDiscovery empties the map and
 * replaces any earlier discovery listener, and registerService replaces any earlier registration.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import com.common.module.storage.AppPref;
import com.sm.tvfiletansfer.datalayers.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NsdHelper {

    /**
     * Prefix of this device's service name. Discovery keeps only services whose names contain it,
     * and registration appends "_" and the device model.
     */
    public String serviceName = "NsdChat";
    /**
     * Queue of found services waiting to be resolved; its head is the one being resolved. Every
     * access holds the list's monitor, because NSD callbacks may arrive on other threads.
     */
    private final List<NsdServiceInfo> services = new ArrayList<>();
    private NsdManager nsdManager;
    private NsdManager.DiscoveryListener discoveryListener;
    private Context context;
    /**
     * The registration the system confirmed, set by onServiceRegistered.
     */
    NsdServiceInfo serviceInfo;
    NsdManager.RegistrationListener registrationListener;
    String deviceModel;

    /**
     * The advertised model comes from the AppPref key "model", with Build.MODEL as the fallback.
     */
    public NsdHelper(Context mContext) {
        context = mContext;
        deviceModel = AppPref.getInstance(mContext).getValue("model", Build.MODEL);
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Called when the head's resolve ends, whether it failed or succeeded: drops the head and
     * resolves the next one. The lock is released before resolving. An empty queue ends the chain,
     * and the next onServiceFound starts it again.
     */
    private void resolveNextService() {
        synchronized (services) {
            services.remove(0);
            if (services.size() == 0) {
                return;
            }
        }
        resolveFirstService();
    }

    /**
     * Resolves only the head, so one resolve runs at a time; every outcome calls
     * resolveNextService to move on.
     */
    private void resolveFirstService() {
        NsdServiceInfo service;
        synchronized (services) {
            service = services.get(0);
        }
        nsdManager.resolveService(service, new NsdManager.ResolveListener() {

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                resolveNextService();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo result) {
                // The peer's display name is the second piece when the name is split on "_":
                // "NsdChat_TV" gives "TV". A name without "_" is skipped, but the queue still
                // moves on.
                String[] subItems;
                subItems = result.getServiceName().split("_");
                if (subItems.length < 2) {
                    resolveNextService();
                    return;
                }
                Device device = new Device(subItems[1], "", result.getHost(), result.getPort());
                // A peer with no host is not stored. A peer whose address equals this device's
                // Wi-Fi IP is this device's own registration, so it is not listed either. Entries
                // are keyed by full service name, so a peer found again overwrites its old entry.
                if (result.getHost() != null && !AppUtils.getIpAddress(context).trim().equals(result.getHost().getHostAddress().trim())) {
                    AppConfig.devicesById.put(result.getServiceName(), device);
                    sendDiscoveryBroadcast();
                }
                resolveNextService();
            }
        });
    }

    /**
     * The broadcast carries no data, so receivers read AppConfig.devicesById again.
     */
    private void sendDiscoveryBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.sm.tvfiletansfer.Broadcast");
        context.sendBroadcast(intent);
    }

    /**
     * Empties the peer map and stops any earlier discovery before starting. Each start gets a
     * fresh listener, since a listener already in use cannot be passed to discoverServices again.
     */
    public void startDiscovery() {
        AppConfig.devicesById.clear();
        stopDiscovery();
        createDiscoveryListener();
        nsdManager.discoverServices("_nsdchat._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void createDiscoveryListener() {
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String regType) {
                Log.d("NsdHelper", "Service discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                // Only a service added to an empty queue starts resolving; later ones wait for the
                // running resolve to move the chain on.
                if (service.getServiceName().contains(serviceName)) {
                    boolean needsToResolve;
                    synchronized (services) {
                        needsToResolve = (services.size() == 0);
                        services.add(service);
                    }
                    if (needsToResolve) {
                        resolveFirstService();
                    }
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                // Removes the lost peer by service name and notifies receivers; nothing happens
                // while the map is empty.
                Map<String, Device> peerMap = AppConfig.devicesById;
                if (peerMap.size() > 0) {
                    peerMap.remove(service.getServiceName());
                    sendDiscoveryBroadcast();
                    if (serviceInfo == service) {
                        serviceInfo = null;
                    }
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i("NsdHelper", "Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("NsdHelper", "Discovery failed: Error code:" + errorCode);

            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("NsdHelper", "Discovery failed: Error code:" + errorCode);
                // A failure from an earlier listener must not stop the discovery started after it
                if (discoveryListener == this) {
                    stopDiscovery();
                }
            }
        };
    }

    /**
     * Only a successful registration is recorded; failures and unregistration are ignored.
     */
    public void createRegistrationListener() {
        registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                // The registered name may differ from the requested one, so the registration
                // actually used is kept. serviceName stays the prefix that discovery matches peers by.
                NsdHelper.this.serviceInfo = serviceInfo;
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
    }

    /**
     * Drops any earlier registration first, so the helper advertises at most one service. Peers
     * reach this device on the given port once they resolve it.
     */
    public void registerService(int port) {
        unregisterService();
        createRegistrationListener();
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setPort(port);
        serviceInfo.setServiceName(serviceName + "_" + deviceModel);
        serviceInfo.setServiceType("_nsdchat._tcp.");
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
    }

    /**
     * The listener is cleared even when stopping throws, so the next startDiscovery always creates
     * a new one.
     */
    public void stopDiscovery() {
        if (discoveryListener != null) {
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Exception ignore) {
            }
            discoveryListener = null;
        }
    }

    /**
     * Also stops discovery. If unregistering throws, discovery keeps running and the listener is
     * kept.
     */
    public void unregisterService() {
        if (registrationListener != null) {
            try {
                nsdManager.unregisterService(registrationListener);
                stopDiscovery();
                registrationListener = null;
            } catch (Exception ignore) {
            }
        }
    }
}
