package com.yc.video.subtitle.control;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolver for the subtitle hosts that DownloadUtil special-cases: the system's answer with its
 * IPv4 addresses first. The system property montage.subtitle.dns, when set, is the address every
 * host resolves to (a stand-in server on this machine).
 */
public class OnlineSubtitleDns implements Dns {
    /** System property: the address (e.g. 127.0.0.1) to give for every host. */
    public static final String ADDRESS_PROPERTY = "montage.subtitle.dns";

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String address = System.getProperty(ADDRESS_PROPERTY);
        if (address != null) {
            return Collections.singletonList(InetAddress.getByName(address));
        }
        List<InetAddress> addresses = new ArrayList<>(Dns.SYSTEM.lookup(hostname));
        Collections.sort(addresses, new Comparator<InetAddress>() {
            @Override
            public int compare(InetAddress o1, InetAddress o2) {
                return Boolean.compare(o2 instanceof Inet4Address, o1 instanceof Inet4Address);
            }
        });
        return addresses;
    }
}
