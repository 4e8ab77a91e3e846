package com.alvalio.hookup.dating.trans.host;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import stubserver.api.ApiServer;
import stubserver.firebase.InstallationsServer;
import stubserver.xmpp.XmppServer;

/**
 * Starts the replacement servers from stubs/server once per JVM and points the app at them through
 * the system properties that Utils/Constants reads (app.api.base, app.image.base, app.xmpp.host,
 * app.xmpp.port).
 * Call it before the app's Constants class loads: from a main method, or a test's @BeforeClass.
 *
 * Robolectric may load this class again in each sandbox class loader, so the "started" mark is a
 * system property (shared by every loader), not a static field. The servers run in the loader that
 * started them; the app only reaches them over the network.
 */
public final class Servers {

    private static final String STARTED = "host.servers.started";
    private static final String FIREBASE_INSTALLATIONS = "firebaseinstallations.googleapis.com";

    private Servers() {
    }

    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("the API server did not start", e);
            }
            System.setProperty("app.api.base", ApiServer.baseUrl());
            System.setProperty("app.image.base", ApiServer.imageBaseUrl());
            startChatServer();
            System.setProperty("app.xmpp.host", "127.0.0.1");
            routeFirebaseInstallations();
            System.setProperty(STARTED, "true");
        }
    }

    /**
     * Firebase asks its installation service at a fixed address before it asks Play services for a
     * push token; on this machine that address leads to the replacement (stubs/server). Other https
     * addresses keep the JVM's own handler.
     */
    private static void routeFirebaseInstallations() {
        try {
            InstallationsServer.start();
            URL https = new URL("https://localhost/"); // made before the factory: the JVM's handler
            String local = InstallationsServer.baseUrl();
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return u.getHost().equals(FIREBASE_INSTALLATIONS) ? new URL(local + u.getFile()).openConnection()
                            : new URL(https, u.toString()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("the Firebase installation service did not start", e);
        }
    }

    /** The chat server, on a free port of this machine, which the app.xmpp.port setting names. */
    private static void startChatServer() {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("app.xmpp.port", String.valueOf(free.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException("no free port for the chat server", e);
        }
        try {
            XmppServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("the chat server did not start", e);
        }
    }
}
