/*
 * Opens an OPDS catalog address over HTTP and returns the response body as a stream, unzipped when
 * the server sends gzip. The public connect runs the private recursive connect on one worker
 * thread, stores the resulting connection and its streams in fields, and close releases them in
 * reverse order; getDataLength reads the stored connection. The private connect builds a request
 * with proxy settings, credentials, shared cookies and fixed headers, then acts on the status. On
 * 401 or 407 it retries itself with basic or digest credentials, and on 301/302/303/307 it follows
 * Location. Any other status but 200 ends with null and a message in lastError.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import android.text.TextUtils;
import android.util.Log;

import com.albroco.barebonesdigest.DigestAuthentication;
import com.obrovex.mainApp;
import com.obrovex.utils.Base64;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.Second.AuthFieldNew;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.Second.ProxyParameters;
import com.vallezo.neverland.alreaderpro.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

public class OPDSConnectionHUC extends OPDSConnectionBase {

	/**
	 * private def for connect() return
	 */
	private HttpURLConnection connMain = null;
	/**
	 * Raw body stream of connMain, kept so close can shut it even when connGZipIS wraps it.
	 */
	private InputStream connMainIS = null;
	/**
	 * Non-null only when the response declared gzip encoding; it then wraps connMainIS and is what
	 * connect returns.
	 */
	private InputStream connGZipIS = null;
	
	static final String COOKIES_HEADER_GET = "Set-Cookie";
	static final String COOKIES_HEADER_PUT = "Cookie";
	/**
	 * Shared by every instance and created on the first request; it accepts all cookies and is
	 * keyed by the catalog path, so cookies from one response go out with later requests to the
	 * same catalog.
	 */
	private static CookieManager cookieManager;
	
	// host of the requested address; credentials are only sent to this host
	private String authHost = null;
	
	/**
	 * With authHost null (start address not parsed) this is always false, so no credentials are
	 * sent.
	 */
	private boolean isAuthHost(URL url) {
		return authHost != null && url.getHost() != null && url.getHost().equalsIgnoreCase(authHost);
	}
	
	// mode 1 - basic authorization, mode 2 - digest authorization
	private void addAuth(int mode, HttpURLConnection conn, String headerProperty, String user, String password, AuthFieldNew authf, String host) {
		// Basic mode sends "Basic " plus the Base64 of "user:password"; for user a and password b
		// that encodes "a:b". A null user leaves the header unset. Digest mode asks the stored
		// challenge object for the header value, passing host as its URI; callers pass the request
		// path for the server and the proxy host for the proxy.
		switch (mode) {
		case 1:
			if (user != null) {
				String basicAuth = null;
				try {
					basicAuth = "Basic " + Base64.encodeBytes((user + ":" + password).getBytes(), 16);
				} catch (IOException e) {e.printStackTrace();}
				// If encoding threw, no header is set and the request goes out without
				// credentials.
				if (basicAuth != null)
					conn.setRequestProperty(headerProperty, basicAuth);
			}
			break;
		case 2:
			try {
				// A failure to build the digest answer is only logged, so the retry is sent
				// without this header.
				conn.setRequestProperty(headerProperty, authf.authObj.getAuthorizationForRequest("GET", host));
			} catch (Exception e) {e.printStackTrace();}
			break;			
		}
	}
	
	@Override
	void close() {
		// Closes the gzip wrapper, then the raw stream, then disconnects; each field is nulled, so
		// repeated calls are harmless.
		if (connGZipIS != null) {
			try {
				connGZipIS.close();
			} catch (IOException e) {e.printStackTrace();}			
		}
		connGZipIS = null;
		if (connMainIS != null) {
			try {
				connMainIS.close();
			} catch (IOException e) {e.printStackTrace();}			
		}
		connMainIS = null;
		if (connMain != null) {
			connMain.disconnect();
		}
		connMain = null;		
	}
	
	@Override
	InputStream connect(final OPDSCatalogData library, final String adr) {
		// Fails before any thread is started when there is no network.
		if (!TCustomDevice.isNetworkAvailable()) {
			lastError = mainApp.resources.getString(R.string.netlib_error_notnetwork);
			return null;
		}
		
		URL startUrl = getUrl(adr);
		// authHost comes from the first address only; redirects and retries inside the worker
		// compare against it, so a redirect to another host drops the catalog credentials.
		authHost = startUrl == null ? null : startUrl.getHost();
		
		// connect on a worker thread and wait for it at most 30 seconds
		ExecutorService ex = Executors.newSingleThreadExecutor();
		Future<HttpURLConnection> future = null;
		try {
			future = ex.submit(new Callable<HttpURLConnection>() {
	           @Override
	           public HttpURLConnection call() {
	        	   HttpURLConnection httpsConnection = null;
	        	   try {
	        		   httpsConnection = connect(library, adr, null, null);
	        	   } catch (Exception e) {}
	        	   // After a timeout the future is cancelled with interrupt, so a connection that
	        	   // arrives too late is disconnected here instead of being left open.
	        	   if (httpsConnection != null && Thread.currentThread().isInterrupted()) {
	        		   httpsConnection.disconnect();
	        		   httpsConnection = null;
	        	   }
	        	   return httpsConnection;
	           }
	        });			
			// Waits at most 30 s for the worker, and that limit covers every retry and redirect
			// together. A timeout or interrupt cancels the worker and sets the error message.
			connMain = ((HttpURLConnection)future.get(30000, TimeUnit.MILLISECONDS));
			// Cancelling a finished future has no effect; it only guards the success path.
			future.cancel(true);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			if (future != null)
				future.cancel(true);
			lastError = mainApp.resources.getString(e instanceof TimeoutException ? R.string.netlib_error_timeout : R.string.netlib_error_notconnected);
		}
		ex.shutdown();
		
		if (connMain == null)
			return null;
		
		connMainIS = null;
		try {
			connMainIS = connMain.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			lastError = mainApp.resources.getString(R.string.netlib_error_getdata);
			connMain.disconnect();
			
			return null;
		}
		
		try {
			String enc = connMain.getContentEncoding();
			// The comparison ignores case, so "GZIP" also triggers unzipping; any other encoding
			// is passed through raw. Building GZIPInputStream reads the gzip header at once, so a
			// corrupt body fails here rather than in the caller.
			if (enc != null && "gzip".equalsIgnoreCase(enc))
				connGZipIS = new GZIPInputStream(connMainIS);
		} catch (Exception e) {
			e.printStackTrace();
			lastError = mainApp.resources.getString(R.string.netlib_error_getdata);
			connMain.disconnect();
			return null;
		}
		
		return connGZipIS == null ? connMainIS : connGZipIS;
	}
	
	@Override
	int getDataLength() {
		// Content-Length is -1 when absent; for a gzip response it is the compressed size, not the
		// length of the stream connect returned.
		if (connMain != null)
			return connMain.getContentLength();
		
		return -1;
	}
	
    /**
     * Makes one request and recurses for auth retries and redirects, returning a connection with
     * status 200, or null. On the first call auth and proxyAuth are null. A non-null value without
     * authObj means basic and one with authObj means digest. A retry always passes a non-null
     * value, so the 401 and 407 branches run at most once each along a chain; redirects pass the
     * current values on.
     */
    private HttpURLConnection connect(final OPDSCatalogData library, final String adr, final AuthFieldNew auth, final AuthFieldNew proxyAuth) {
		// Cleared first so a success carries no message from an earlier attempt.
		lastError = null;
		int authMode = 0;
		int proxyAuthMode = 0;
		
		if (auth != null)
			authMode = auth.authObj == null ? 1 : 2;
		
		if (proxyAuth != null)
			proxyAuthMode = proxyAuth.authObj == null ? 1 : 2;
		
		URL url = getUrl(adr);
		if (url == null) {
			lastError = mainApp.resources.getString(R.string.netlib_error_urldefective);
			return null;
		}

		Log.e("OPDSs", adr);
		
		String user = null;
		String password = null;
		URLConnection proxConnection = null;
		
		// The field holds "user:password" split at the first colon, so "bob:pa:ss" gives user bob
		// and password "pa:ss"; without a colon no credentials are used.
		int i = library.password.indexOf(':');
		if (i != -1) {
			user = library.password.substring(0, i);
			password = library.password.substring(i + 1);
		}
		if (user != null && !isAuthHost(url)) {
			user = null;
			password = null;
		}

		ProxyParameters PP = ProxyParameters.initProxy(library);
		try {
			// A non-zero internalType selects the proxy; if its Proxy object is missing,
			// proxConnection stays null and the request ends below. Otherwise a direct connection
			// is opened.
			if (PP != null && PP.internalType != 0) {
				if (PP.proxy != null) {
					proxConnection = url.openConnection(PP.proxy);
					Log.d("use proxy ", PP.getString());
				}
			} else
				proxConnection = url.openConnection();
		} catch (SecurityException e) {
			lastError = mainApp.resources.getString(R.string.netlib_error_proxy_authentification);
			return null;
		} catch (SocketTimeoutException e) {
	   		lastError = mainApp.resources.getString(R.string.netlib_error_timeout);
			return null;
		} catch (IOException e) {
	   		lastError = mainApp.resources.getString(R.string.netlib_error_notconnected);
	   		e.printStackTrace();
			return null;
		} catch (Exception e) {
	   		lastError = mainApp.resources.getString(R.string.netlib_error_notconnected);
	   		e.printStackTrace();
			return null;
		}
		
		// Only HTTP and HTTPS connections go on; anything else, including no connection, returns
		// null.
		if (!(proxConnection instanceof HttpURLConnection))
			return null;
		
		HttpURLConnection conn = (HttpURLConnection) proxConnection;
		
		if (proxyAuthMode != 0) { 
			// Proxy credentials are sent only for proxy type 1 that has a Proxy object, using the
			// proxy's own user and password.
			if (PP != null && PP.proxy != null && PP.internalType == 1) {
				addAuth(proxyAuthMode, conn, "Proxy-Authorization", PP.user, PP.password, proxyAuth, PP.host);
			}
		}		
		if (authMode != 0) {
			if (user != null)
				addAuth(authMode, conn, "Authorization", user, password, auth, conn.getURL().getFile());
		}
		
		// If creation throws, this request simply goes out without cookies.
		if (OPDSConnectionHUC.cookieManager == null) {
		    try {
				OPDSConnectionHUC.cookieManager = new CookieManager();
				OPDSConnectionHUC.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		    } catch (Exception e) {
				e.printStackTrace();
		    }
	    }
		if (OPDSConnectionHUC.cookieManager != null) {
			try {
				// Cookies are found by the catalog's root path, not the current address, so all
				// pages and redirects of a catalog share one set, joined with ";".
				List<HttpCookie> cookies = OPDSConnectionHUC.cookieManager.getCookieStore().get(URI.create(library.path));
				if (cookies != null && cookies.size() > 0) {
					String cookieStr = TextUtils.join(";",cookies);
					conn.setRequestProperty(COOKIES_HEADER_PUT, cookieStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}		

		try {
			// Sends only the language code of the device locale, for example "en".
			conn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
		} catch (Exception e) {}
		
    	// Asking for gzip is why the public connect checks Content-Encoding and wraps the stream.
    	conn.setRequestProperty("Accept-Encoding", "gzip, identity");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("User-Agent", "AlReaderX");
		
		// HttpURLConnection follows same-protocol redirects itself; the Location handling below
		// covers those it leaves, such as http to https.
		conn.setInstanceFollowRedirects(true);
		conn.setAllowUserInteraction(false);
		// 10 s to connect and 12 s per read; the 30 s wait in the public connect limits the total
		// over all retries.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(12000);
		conn.setDoInput(true);
		
		// Reset so a failure before getResponseCode leaves -1 rather than an earlier status.
		respCode = -1;

		try {
			
			// getResponseCode sends the request, so every request property must be set above this
			// call.
			respCode = conn.getResponseCode();
			Log.w("getResponseMessage", conn.getResponseMessage() + " -> " + Integer.toString(respCode));

			Map<String, List<String>> headerFields = conn.getHeaderFields();
			if (headerFields != null) {
				for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
					Log.e("OPDSs", "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
				}
				if (OPDSConnectionHUC.cookieManager != null) {
					List<String> refsCookiesStr = headerFields.get(COOKIES_HEADER_GET);
					if (refsCookiesStr != null) {
						for (String cookieStr : refsCookiesStr) {
							List<HttpCookie> refsCookies = HttpCookie.parse(cookieStr);
							// Only the first cookie parsed from each Set-Cookie header is kept. It
							// is stored under the catalog's root path, which suits the lookup by the
							// catalog path below.
							try {
								OPDSConnectionHUC.cookieManager.getCookieStore().add(URI.create(library.path), refsCookies.get(0));
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// A 503 is reported with any Retry-After values, each followed by a space, for example
			// ", Retry-After: 120 ".
			if (respCode == 503) {
				conn.disconnect();
				
				StringBuilder sb = null;
				if (headerFields != null) {
					List<String> sl = headerFields.get("Retry-After");
					if (sl == null)
						sl = headerFields.get("retry-after");
					
					if (sl != null) {
						sb = new StringBuilder();
						
						sb.setLength(0);
						for (i = 0; i < sl.size(); i++) {
							sb.append(sl.get(i));
							sb.append(' ');
						}
					}
				}
				
		   		lastError = mainApp.resources.getString(R.string.netlib_error_response_code) + " \"" + Integer.toString(respCode) + "\"";
		   		if (sb != null && sb.length() > 0)
		   			lastError += ", Retry-After: " + sb.toString();
		   		
				return null;
			}
			
			// A 407 is answered once, and only with a proxy user and an HTTP proxy. A challenge
			// starting "Basic " retries with an empty AuthFieldNew, so addAuth uses the proxy user
			// and password. One starting "Digest " parses the challenge, fills in those
			// credentials and retries only if it can respond. Anything else gives the proxy error.
			if (respCode == 407 && proxyAuthMode == 0) {
				AuthFieldNew proxyAuth0 = new AuthFieldNew();
				String addH = conn.getHeaderField("Proxy-Authenticate");
				if (addH == null)
					addH = conn.getHeaderField("proxy-authenticate");
				
				if (addH != null && PP != null && PP.user != null && PP.proxy != null && PP.proxy.type() == Proxy.Type.HTTP) {
					if (addH.indexOf("Basic ") == 0) {
						HttpURLConnection c = connect(library, adr, auth, proxyAuth0);
						if (c == null)
					   		lastError = mainApp.resources.getString(R.string.netlib_error_only_authorized);
						
						conn.disconnect();
						return c;
					}
					if (addH.indexOf("Digest ") == 0) {
						try {
							proxyAuth0.authObj = DigestAuthentication.fromResponse(conn); 
						} catch (Exception e) {
							e.printStackTrace();
						}
					
						HttpURLConnection c = null;
						if (proxyAuth0.authObj != null) {
							proxyAuth0.authObj.username(PP.user).password(PP.password);
							if (proxyAuth0.authObj.canRespond()) {
								c = connect(library, adr, auth, proxyAuth0);
							}
						}
					
						if (c == null)
					   		lastError = mainApp.resources.getString(R.string.netlib_error_proxy_only_authorized);
										
						conn.disconnect();					
						return c;
					}
				}
		   		lastError = mainApp.resources.getString(R.string.netlib_error_proxy_only_authorized);
				conn.disconnect();
				return null;
			}
			
			// A 401 is answered once with the catalog credentials: "Basic" retries in basic mode,
			// "Digest" builds digest state from this response and retries if it can respond. Any
			// other scheme, or no user, gives the authorization error.
			if (respCode == 401 && authMode == 0) {
				AuthFieldNew auth0 = new AuthFieldNew();
				String addH = conn.getHeaderField("WWW-Authenticate");
				if (addH == null)
					addH = conn.getHeaderField("www-authenticate");
				
				if (addH != null && user != null) {
					if (addH.indexOf("Basic") == 0) {
						HttpURLConnection c = connect(library, adr, auth0, proxyAuth);
						if (c == null)
					   		lastError = mainApp.resources.getString(R.string.netlib_error_only_authorized);
						
						conn.disconnect();
						return c;
					}
					if (addH.indexOf("Digest") != 0) {
				   		lastError = mainApp.resources.getString(R.string.netlib_error_only_authorized);
						conn.disconnect();
						
						return null;
					}
					
					try {
						auth0.authObj = DigestAuthentication.fromResponse(conn); 
					} catch (Exception e) {
						e.printStackTrace();
					}

					HttpURLConnection c = null;
					if (auth0.authObj != null) {
						auth0.authObj.username(user).password(password);
						if (auth0.authObj.canRespond()) {
							c = connect(library, adr, auth0, proxyAuth);
						}
					}
							
					if (c == null)
				   		lastError = mainApp.resources.getString(R.string.netlib_error_only_authorized);
									
					conn.disconnect();					
					return c;
				}
				
		   		lastError = mainApp.resources.getString(R.string.netlib_error_only_authorized);
				conn.disconnect();				
				return null;
			}
			
			// Only these four codes are followed; a redirect without Location falls through to the
			// error below.
			if (respCode == 302 || respCode == 301 || respCode == 307 || respCode == 303) {
				String addH = conn.getHeaderField("Location");
				if (addH != null) {
					
					Log.w("redirect new url", addH);
					conn.disconnect();
					
					return connect(library, addH, auth, proxyAuth);
				}
			}
			
			// Every status but 200, other 2xx included, is an error; 401 and 407 reach here after
			// a retry has already been made.
			if (respCode != 200) {
				conn.disconnect();
				
				if (respCode == 407)
			   		lastError = mainApp.resources.getString(R.string.netlib_error_proxy_authentification);
				else if (respCode == 401)
			   		lastError = mainApp.resources.getString(R.string.netlib_error_only_authorized);
				else if (respCode == 402)
			   		lastError = mainApp.resources.getString(R.string.netlib_error_server_wants_money);
				else
			   		lastError = mainApp.resources.getString(R.string.netlib_error_response_code) + " \"" + Integer.toString(respCode) + "\"";
				
				return null;
			}
			
		} catch (SecurityException e1) {
	   		lastError = mainApp.resources.getString(R.string.netlib_error_proxy_authentification);
			conn.disconnect();
			
			return null;
		} catch (SocketTimeoutException e1) {
	   		lastError = mainApp.resources.getString(R.string.netlib_error_timeout);
			conn.disconnect();
			
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
	   		// The generic message carries no code, since respCode may still be -1 when the failure
	   		// came before a status.
	   		lastError = mainApp.resources.getString(R.string.netlib_error_response_code);
			conn.disconnect();
			
			return null;
		} catch (Exception e1) {
			e1.printStackTrace();
	   		lastError = mainApp.resources.getString(R.string.netlib_error_response_code);
			conn.disconnect();
			
			return null;
		}
		
		// Returned with status 200; the caller reads and closes its body.
		return conn;
	}
}
