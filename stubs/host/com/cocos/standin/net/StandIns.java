// Stand-in for the outside servers the code calls at fixed https URLs: one HTTPS front on this
// machine's port 443 (certificate and hosts file made by build/aar.sh) that hands each request, by
// its Host, to the game's backend stand-in or to one of the two chain node stand-ins.
// It lives outside Robolectric's sandbox, so the start and every test class share the one server.
package com.cocos.standin.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandIns {
    public static final Backend backend = new Backend();
    public static final ChainNode bsc = new ChainNode("bsc", 56, "0x55d398326f99059fF775485246999027B3197955");
    public static final ChainNode eth = new ChainNode("eth", 1, "0xdAC17F958D2ee523a2206206994597C13D831ec7");
    private static final Map<String, Dispatcher> hosts = Map.of(
            "www.app-backend.example", backend,
            "bsc-mainnet.nodereal.io", bsc,
            "eth-pokt.nodies.app", eth);
    private static MockWebServer server;

    /** Starts the front once, serves files from {@code servedDir} and (re)loads both ledgers from {@code seed}. */
    public static synchronized void start(Path servedDir, Path seed) throws Exception {
        backend.serve(servedDir);
        bsc.load(seed);
        eth.load(seed);
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
                Dispatcher target = hosts.get(host);
                // A Host outside the three mapped names gets a 421 from this front instead of
                // reaching any real server.
                return target == null ? new MockResponse().setResponseCode(421).setBody("no stand-in for host " + host) : target.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }
}
