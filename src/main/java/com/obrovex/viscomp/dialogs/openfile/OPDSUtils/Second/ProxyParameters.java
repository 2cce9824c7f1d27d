/*
 * Parses a proxy setting of the form host:port[:user[:password]] from the catalog data into a
 * ProxyParameters. It builds a java.net.Proxy for the chosen type. getString() renders the result
 * as a short diagnostic label. Any parse failure, including a missing setting, gives null rather
 * than throwing.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils.Second;

import android.os.Build;

import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyParameters {
    /**
     * Internal proxy kinds kept in internalType; SOCKS4 versus SOCKS5 is decided only by whether a
     * user name was supplied.
     */
    public static final int NONE = 0;
    public static final int HTTP = 1;
    public static final int SOCKS4 = 2;
    public static final int SOCKS5 = 3;
    public static final int SOCKSORBOT = 4;


    public String host = null;
    public int port = -1;
    public String user = null;
    public String password = null;

    /**
     * Stays NONE, with proxy left null, when the proxy type is unrecognised or SOCKS is requested
     * below API 23.
     */
    public int internalType = NONE;

    public Proxy proxy = null;

    /**
     * Returns null when the string has fewer than two parts, the port is not a number, the port is
     * outside 1..65535 or the host is empty. Exceptions, including a null data.proxy, are
     * swallowed into that same null.
     */
    public static ProxyParameters initProxy(OPDSCatalogData data) {
        try {
            String sp[] = data.proxy.split("\\:");
            if (sp.length >= 2) {
                ProxyParameters res = new ProxyParameters();

                res.host = sp[0].trim();
                if ("localhost".equalsIgnoreCase(res.host))
                    res.host = "127.0.0.1";
                res.port = Integer.parseInt(sp[1].trim());

                if (res.port > 0 && res.port < 65536 && res.host.length() > 0) {
                    // Extra fields are taken as given, without trimming; a fifth or later part is
                    // ignored.
                    if (sp.length >= 3)
                        res.user = sp[2];
                    if (sp.length >= 4)
                        res.password = sp[3];

                    // Any other proxyType1 value still returns res, but with no Proxy and type
                    // NONE.
                    switch (data.proxyType1) {
                        case 1: // HTTP proxy
                            res.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(res.host, res.port));
                            res.internalType = ProxyParameters.HTTP;
                            break;
                        case 2: // SOCKS proxy, only on API 23+
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                res.proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(res.host, res.port));
                                res.internalType = ProxyParameters.SOCKS4;
                                // With host:port:u, or with a password too, the type becomes
                                // SOCKS5; with host:port alone it is SOCKS4.
                                if (res.user != null) {
                                    res.internalType = ProxyParameters.SOCKS5;
                                }
                            }
                            break;
                    }

                    return res;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Produces the socket address, a space, the Proxy type, a slash and internalType, for example
     * "... SOCKS/SOCKS5", or "NULL PROXY" when no Proxy was built.
     */
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (proxy != null) {
            sb.append(proxy.address());
            sb.append(' ');
            switch (proxy.type()) {
                case HTTP:
                    sb.append("HTTP");
                    break;
                case SOCKS:
                    sb.append("SOCKS");
                    break;
                case DIRECT:
                    sb.append("Direct");
                    break;
                default:
                    sb.append("Unk");
                    break;
            }
            sb.append('/');

            switch (internalType) {
                case NONE:
                    sb.append("Direct");
                    break;
                case HTTP:
                    sb.append("HTTP");
                    break;
                case SOCKS4:
                    sb.append("SOCKS4");
                    break;
                case SOCKS5:
                    sb.append("SOCKS5");
                    break;
                default:
                    sb.append("Unk");
                    break;
            }
        } else {
            sb.append("NULL PROXY");
        }
        return sb.toString();
    }

}
