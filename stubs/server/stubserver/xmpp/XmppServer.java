package stubserver.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

/**
 * The replacement chat server: Apache Vysper on 127.0.0.1 (port: the app.xmpp.port setting, default
 * 5222) for the domain the app logs in to,
 * offering STARTTLS with the key pair kept in the JVM's trust store file (javax.net.ssl.trustStore,
 * made by the build), so the app's JVM trusts the certificate it is shown. Accounts are checked
 * against the API server's store (StoreAccounts); the product's own stanzas are ChatModule's.
 * Start it after ApiServer.start(port); each start begins with an empty message archive.
 */
public class XmppServer {
    public static final String DOMAIN = "msg.chat-service.example";

    private static XMPPServer server;
    private static ChatModule chat;

    public static synchronized void start() throws IOException {
        stop();
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        if (keyStore == null) {
            throw new IllegalStateException("set javax.net.ssl.trustStore to the chat server's key store");
        }
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new StoreAccounts());
        storage.add(new MemoryRosterManager());
        storage.add(new MemoryOfflineStorageProvider());

        String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        server = new XMPPServer(DOMAIN);
        server.addEndpoint(new LoopbackEndpoint());
        server.setStorageProviderRegistry(storage);
        server.setTLSCertificateInfo(new File(keyStore), password);
        try {
            server.start();
        } catch (Exception e) {
            throw new IOException("the chat server did not start", e);
        }
        SSLContext tls = tls12(keyStore, password);
        ((DefaultServerRuntimeContext) server.getServerRuntimeContext()).setTlsContextFactory(() -> tls);
        chat = new ChatModule(new Archive());
        server.addModule(new XmppPingModule());
        server.addModule(chat);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
            chat = null;
        }
    }

    /**
     * A message from the support team (user id "1", which has no account) to a user: archived,
     * so the user's contact list and history show the support conversation, and delivered.
     */
    public static synchronized void supportMessage(String uid, String text) {
        chat.supportMessage(uid, text);
    }

    /**
     * The key store's TLS context, with engines that speak TLS 1.2 only: the SSL filter of the
     * MINA version Vysper 0.7 runs on stops reading when a TLS 1.3 client's last handshake message
     * and its first data arrive together, and that client then waits for ever.
     */
    private static SSLContext tls12(String keyStore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS classes initialise with the first engine; done here, before a
            // Robolectric sandbox puts Conscrypt first among the providers (their EC parameters
            // fail with Conscrypt's), so they work for the whole JVM.
            tls.createSSLEngine();
            return new SSLContext(new SSLContextSpi() {
                protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
                }

                protected SSLSocketFactory engineGetSocketFactory() {
                    return tls.getSocketFactory();
                }

                protected SSLServerSocketFactory engineGetServerSocketFactory() {
                    return tls.getServerSocketFactory();
                }

                protected SSLEngine engineCreateSSLEngine() {
                    SSLEngine engine = tls.createSSLEngine();
                    engine.setEnabledProtocols(new String[]{"TLSv1.2"});
                    return engine;
                }

                protected SSLEngine engineCreateSSLEngine(String host, int port) {
                    SSLEngine engine = tls.createSSLEngine(host, port);
                    engine.setEnabledProtocols(new String[]{"TLSv1.2"});
                    return engine;
                }

                protected SSLSessionContext engineGetServerSessionContext() {
                    return tls.getServerSessionContext();
                }

                protected SSLSessionContext engineGetClientSessionContext() {
                    return tls.getClientSessionContext();
                }
            }, tls.getProvider(), "TLSv1.2") {
            };
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("the chat server's key store " + keyStore + " is not usable", e);
        }
    }

    /**
     * Vysper's TCPEndpoint, bound to the loopback address, with two changes to Vysper 0.7: each
     * connection's stanzas are handled in the order they arrive (Vysper hands them to a pool of
     * threads, which now and then answers a stream restart or a login step before the step it
     * follows, and the client waits for an answer that never comes); and the server answers a
     * client's closing stream tag (a TODO in Vysper's decoder), which Smack's disconnect waits for.
     */
    static class LoopbackEndpoint implements Endpoint {
        private static final String STREAM_END = "</stream:stream>";

        private ServerRuntimeContext serverRuntimeContext;
        private NioSocketAcceptor acceptor;

        public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
            this.serverRuntimeContext = serverRuntimeContext;
        }

        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            acceptor.getFilterChain().addLast("streamEnd", new IoFilterAdapter() {
                @Override
                public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
                    boolean end = false;
                    if (message instanceof IoBuffer) {
                        byte[] bytes = new byte[((IoBuffer) message).remaining()];
                        ((IoBuffer) message).duplicate().get(bytes);
                        end = new String(bytes, StandardCharsets.UTF_8).contains(STREAM_END);
                    }
                    next.messageReceived(session, message);
                    if (end) {
                        session.write(IoBuffer.wrap(STREAM_END.getBytes(StandardCharsets.UTF_8)));
                        session.close(false);
                    }
                }
            });
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            final ProtocolWorker worker = new ProtocolWorker();
            XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter() {
                @Override
                public void messageReceived(IoSession ioSession, Object message) throws Exception {
                    if (message instanceof Stanza) {
                        worker.processStanza(serverRuntimeContext,
                                (SessionContext) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSION), (Stanza) message,
                                (SessionStateHolder) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
                    } else {
                        super.messageReceived(ioSession, message);
                    }
                }
            };
            adapter.setServerRuntimeContext(serverRuntimeContext);
            acceptor.setHandler(adapter);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("app.xmpp.port", 5222)));
        }

        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
