package com.albroco.barebonesdigest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for bare-bones-digest's DigestAuthentication (not on Maven Central): reads the Digest
 * challenge of a 401 (WWW-Authenticate) or 407 (Proxy-Authenticate) answer and computes the
 * Authorization value for a request (RFC 7616: MD5 or SHA-256, each also as -sess; qop auth or
 * none).
 */
public class DigestAuthentication {
    private final Map<String, String> challenge;
    private String username;
    private String password;
    private int nonceCount = 0;

    private DigestAuthentication(Map<String, String> challenge) {
        this.challenge = challenge;
    }

    /**
     * Throws IOException when the answer carries no Digest challenge.
     */
    public static DigestAuthentication fromResponse(HttpURLConnection connection) throws IOException {
        String header = connection.getResponseCode() == 407 ? "Proxy-Authenticate" : "WWW-Authenticate";
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() == null || !e.getKey().equalsIgnoreCase(header))
                continue;
            for (String value : e.getValue()) {
                if (value.regionMatches(true, 0, "Digest ", 0, 7))
                    return new DigestAuthentication(parse(value.substring(7)));
            }
        }
        throw new IOException("No digest challenge in " + header);
    }

    public DigestAuthentication username(String username) {
        this.username = username;
        return this;
    }

    public DigestAuthentication password(String password) {
        this.password = password;
        return this;
    }

    /**
     * True when credentials are set and the challenge asks for an algorithm and qop this class
     * computes.
     */
    public boolean canRespond() {
        String qop = challenge.get("qop");
        return username != null && password != null && challenge.get("nonce") != null
                && hashName() != null && (qop == null || qopAuth(qop));
    }

    public String getAuthorizationForRequest(String requestMethod, String digestUri) {
        String realm = challenge.containsKey("realm") ? challenge.get("realm") : "";
        String nonce = challenge.get("nonce");
        String algorithm = challenge.get("algorithm");
        boolean qop = challenge.get("qop") != null;
        String nc = String.format(Locale.US, "%08x", ++nonceCount);
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String cnonce = hex(random);

        String ha1 = hash(username + ":" + realm + ":" + password);
        if (algorithm != null && algorithm.toLowerCase(Locale.US).endsWith("-sess"))
            ha1 = hash(ha1 + ":" + nonce + ":" + cnonce);
        String ha2 = hash(requestMethod + ":" + digestUri);
        String response = qop ? hash(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)
                : hash(ha1 + ":" + nonce + ":" + ha2);

        StringBuilder sb = new StringBuilder("Digest ");
        sb.append("username=\"").append(username).append("\",realm=\"").append(realm)
                .append("\",nonce=\"").append(nonce).append("\",uri=\"").append(digestUri)
                .append("\",response=\"").append(response).append('"');
        if (algorithm != null)
            sb.append(",algorithm=").append(algorithm);
        if (challenge.get("opaque") != null)
            sb.append(",opaque=\"").append(challenge.get("opaque")).append('"');
        if (qop)
            sb.append(",qop=auth,nc=").append(nc).append(",cnonce=\"").append(cnonce).append('"');
        return sb.toString();
    }

    /**
     * The JDK digest name for the challenge's algorithm (MD5 when none is given), or null when
     * it is not supported.
     */
    private String hashName() {
        String algorithm = challenge.get("algorithm");
        if (algorithm == null)
            return "MD5";
        String a = algorithm.toUpperCase(Locale.US);
        if (a.endsWith("-SESS"))
            a = a.substring(0, a.length() - 5);
        return a.equals("MD5") || a.equals("SHA-256") ? a : null;
    }

    private String hash(String s) {
        try {
            return hex(MessageDigest.getInstance(hashName()).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean qopAuth(String qop) {
        for (String q : qop.split(","))
            if (q.trim().equalsIgnoreCase("auth"))
                return true;
        return false;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /**
     * name=token and name="quoted string" pairs, separated by commas; names in lower case.
     */
    private static Map<String, String> parse(String s) {
        Map<String, String> params = new HashMap<>();
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            if (eq < 0)
                break;
            String name = s.substring(i, eq).replace(",", " ").trim().toLowerCase(Locale.US);
            StringBuilder value = new StringBuilder();
            i = eq + 1;
            while (i < s.length() && s.charAt(i) == ' ')
                i++;
            if (i < s.length() && s.charAt(i) == '"') {
                for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\' && i + 1 < s.length())
                        i++;
                    value.append(s.charAt(i));
                }
                i++;
            } else {
                for (; i < s.length() && s.charAt(i) != ','; i++)
                    value.append(s.charAt(i));
            }
            params.put(name, value.toString().trim());
            while (i < s.length() && (s.charAt(i) == ',' || s.charAt(i) == ' '))
                i++;
        }
        return params;
    }
}
