package stubserver.xmpp;

import java.io.File;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.server.XMPPServer;

/**
 * The replacement chat server: Apache Vysper on port 5222 for the domain the app logs in to,
 * offering STARTTLS with the key pair kept in the JVM's trust store file (javax.net.ssl.trustStore,
 * made by the build), so the app's JVM trusts the certificate it is shown. Accounts are checked
 * against the API server's store (StoreAccounts); the product's own stanzas are ChatModule's.
 * Start it after ApiServer.start(port); each start begins with an empty message archive.
 */
public class XmppServer {
    public static final String DOMAIN = "msg.chat-service.example";

    private static XMPPServer server;
    private static ChatModule chat;

    public static synchronized void start() throws Exception {
        stop();
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        if (keyStore == null) {
            throw new IllegalStateException("set javax.net.ssl.trustStore to the chat server's key store");
        }
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new StoreAccounts());
        storage.add(new MemoryRosterManager());
        storage.add(new MemoryOfflineStorageProvider());

        server = new XMPPServer(DOMAIN);
        server.addEndpoint(new TCPEndpoint());
        server.setStorageProviderRegistry(storage);
        server.setTLSCertificateInfo(new File(keyStore),
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit"));
        server.start();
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
}
