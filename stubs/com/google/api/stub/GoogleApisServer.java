/*
 * Stand-in for Google's web APIs at https://www.googleapis.com that the Play Games plugin calls:
 * the OAuth token endpoint (POST /oauth2/v4/token), which trades a server auth code issued by the
 * Games stand-in, for the registered server client id and secret, for an access token; and the
 * Games management resets (POST /games/v1management/achievements/{id}/reset and
 * /games/v1management/achievements/reset), which accept only unexpired tokens issued here (401
 * otherwise).
 * It serves HTTPS on 127.0.0.1:443 with the key store named by javax.net.ssl.keyStore; the JVM
 * reaches it through jdk.net.hosts.file and trusts it through javax.net.ssl.trustStore (pom.xml).
 */
package com.google.api.stub;

import com.google.android.gms.games.Games;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GoogleApisServer {
    private static final String RESET = "/games/v1management/achievements(/[^/]+)?/reset";

    private final String mClientId;
    private final String mClientSecret;
    private final long mTokenMillis;
    /**
     * Issued access tokens, each with the time it expires.
     */
    private final Map<String, Long> mTokens = new HashMap<String, Long>();
    private final SecureRandom mRandom = new SecureRandom();
    private HttpsServer mServer;

    /**
     * clientId and clientSecret: the game's server client, as registered with Google; tokenSeconds:
     * how long an access token is accepted (0: expired at once).
     */
    public GoogleApisServer(String clientId, String clientSecret, int tokenSeconds) {
        mClientId = clientId;
        mClientSecret = clientSecret;
        mTokenMillis = tokenSeconds * 1000L;
    }

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"error\":\"method_not_allowed\"}";
        } else if ("/oauth2/v4/token".equals(path)) {
            Map<String, String> form;
            try (InputStream in = exchange.getRequestBody()) {
                form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            String codeClient = Games.redeemServerAuthCode(String.valueOf(form.get("code")));
            if (!mClientId.equals(form.get("client_id")) || !mClientSecret.equals(form.get("client_secret"))) {
                status = 401;
                body = "{\"error\":\"invalid_client\"}";
            } else if (!"authorization_code".equals(form.get("grant_type")) || !mClientId.equals(codeClient)) {
                status = 400;
                body = "{\"error\":\"invalid_grant\"}";
            } else {
                byte[] bytes = new byte[32];
                mRandom.nextBytes(bytes);
                String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                synchronized (mTokens) {
                    mTokens.put(token, System.currentTimeMillis() + mTokenMillis);
                }
                status = 200;
                body = "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                        + mTokenMillis / 1000 + "}";
            }
        } else if (path.matches(RESET)) {
            Long expires;
            synchronized (mTokens) {
                expires = mTokens.get(parse(exchange.getRequestURI().getRawQuery()).get("access_token"));
            }
            boolean valid = expires != null && System.currentTimeMillis() < expires;
            status = valid ? 200 : 401;
            body = valid ? "{}" : "{\"error\":\"invalid_token\"}";
        } else {
            status = 404;
            body = "{\"error\":\"not_found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> ret = new HashMap<String, String>();
        for (String pair : String.valueOf(form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                ret.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return ret;
    }
}
