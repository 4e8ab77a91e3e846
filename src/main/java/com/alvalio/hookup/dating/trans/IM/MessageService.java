/*
 * Runs one XMPP session on a dedicated background thread. start() queues a connect when there is
 * no connected session. The connect step opens and authenticates the XmppConnection, enables
 * automatic reconnection, registers custom parsers and stanza listeners, starts server pings, and
 * then loads conversations and requests contacts. All connection work is posted to one Handler, so
 * connect attempts run one at a time in order. ChatConnectionListener and the ping-failure
 * callback re-enter through initXMPP() or start(). stop() detaches everything, closes the
 * connection and ends the thread.
 */
package com.alvalio.hookup.dating.trans.IM;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.alvalio.hookup.dating.trans.IM.Listener.IQStanzaListener;
import com.alvalio.hookup.dating.trans.IM.Listener.MessageStanzaListener;
import com.alvalio.hookup.dating.trans.IM.Provider.ContactIQProvider;
import com.alvalio.hookup.dating.trans.IM.Provider.HistoryMessageIQProvider;
import com.alvalio.hookup.dating.trans.IM.Provider.LastMessageIQProvider;
import com.alvalio.hookup.dating.trans.IM.Provider.PlainTextElementProvider;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class MessageService {
    private static final String TAG = "MessageService";

    public static final String XMLNS_PROPERTY = "urn:xmpp:property";
    public static final String XMLNS_FRIENDSHIP = "urn:xmpp:friendship";
    public static final String XMLNS_ARCHIVE = "urn:xmpp:archive";

    public static final String TAG_X = "x";
    public static final String TAG_MESSAGE_ID = "messageid";

    public static final String TAG_CONTACT = "contact";
    public static final String TAG_HISTORY = "history";

    public static final String TAG_USERID = "userid";
    public static final String TAG_MESSAGE_NICK = "sender_nick";
    public static final String TAG_MESSAGE_HEAD = "sender_headimg";
    public static final String TAG_FRIEND = "friend";
    public static final String TAG_MSG_TYPE = "msg_type";
    public static final String TAG_VOICE_LENGTH = "voice_length";

    /**
     * These element names are paired with the namespaces above in registerProviders; lastmsg and
     * contact both live under the friendship namespace.
     */
    public static final String TAG_LAST_MSG = "lastmsg";
    public static final String TAG_UNREAD = "unread";
    public static final String STICKY = "stickytop";
    public static final String TAG_MSG_UNLOCK = "unlock";
    public static final String TAG_EXT_INFO = "ext-info";
    public static final String DELETE = "delete";

    public static final int NUM_CONTACT_PER_PAGE = 500;

    private Context mContext;
    private XmppConnection connection;
    private ChatConnectionListener connectionListener;
    private StanzaListener messageStanzaListener;
    private StanzaListener iqStanzaListener;
    /**
     * The filters route Message stanzas to messageStanzaListener and IQ stanzas to
     * iqStanzaListener when the listeners are added in connectOpenfire.
     */
    private StanzaTypeFilter messageFilter = new StanzaTypeFilter(Message.class);
    private StanzaTypeFilter iqFilter = new StanzaTypeFilter(IQ.class);
    /**
     * A failed server ping calls start(), which reconnects only if the connection is missing or
     * not connected.
     */
    private PingFailedListener pingFailedListener = () -> start();

    private HandlerThread handlerThread;
    private Handler mHandler;

    public MessageService(Context context) {
        mContext = context;
        initService();
    }

    public void initService() {
        connection = XmppConnection.getInstance();
        connectionListener = new ChatConnectionListener(this);
        messageStanzaListener = new MessageStanzaListener();
        iqStanzaListener = new IQStanzaListener();

        initWorkerThread();
    }

    private void initWorkerThread() {
        handlerThread = new HandlerThread("MessageServiceBackend");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public void start() {
        // stop() quits the HandlerThread, and a Java thread cannot be restarted, so a new thread
        // and Handler are built here to let start() work again after stop().
        if (!handlerThread.isAlive()) {
            initWorkerThread();
        }

        // The check runs on the worker thread, so it sees the state left by any connect already
        // queued ahead of it.
        mHandler.post(() -> {
            if (connection.getConnection() == null ||
                    !connection.getConnection().isConnected()) {
                Log.i(TAG, "Initializing XMPP...");
                initXMPP();
            }
        });
    }

    /**
     * If getConnection() returns null, the first call throws; the catch only logs it, and finally
     * still quits the worker thread.
     */
    public void stop() {
        try {
            connection.getConnection().removeAsyncStanzaListener(messageStanzaListener);
            connection.getConnection().removeAsyncStanzaListener(iqStanzaListener);
            connection.getConnection().removeConnectionListener(connectionListener);
            connection.closeConnection();
        } catch (Exception e) {
            Log.e(TAG, "Error occured on Xmpp connect closing: " + e.getMessage());
        } finally {
            // Quitting the looper drops tasks still waiting in the queue, such as a pending
            // connect or history request.
            handlerThread.quit();
        }
    }

    public void initXMPP() {
        try {
            // The try/catch covers only the post call; connectOpenfire runs later on the worker
            // thread, outside it.
            mHandler.post(() -> {
                connectOpenfire();
            });
        } catch(Exception e) {

        }
    }

    public StanzaListener getMessageStanzaListener() {
        return messageStanzaListener;
    }

    public StanzaListener getIqStanzaListener() {
        return iqStanzaListener;
    }

    public XmppConnection getConnection() {
        return connection;
    }

    /**
     * Does nothing when the wrapped connection is null or already connected.
     */
    private void connectOpenfire() {
        if (connection.getConnection() != null &&
                !connection.getConnection().isConnected()) {
            Log.i(TAG, "Opening IM connection");
            // Setup continues only when openConnection() reports success and the session is
            // authenticated; otherwise nothing is registered and a later start() must retry.
            if (connection.openConnection() &&
                    connection.getConnection().isAuthenticated()) {
                enableReconnection();
                // Parsers are registered before the listeners are added and before doInitTask
                // sends the contact IQ, so replies are parsed by the custom providers.
                registerProviders();
                // ChatConnectionListener removes these three listeners before asking for a new
                // connect, so each reconnect adds them exactly once more.
                connection.getConnection().addConnectionListener(connectionListener);
                connection.getConnection().addAsyncStanzaListener(messageStanzaListener, messageFilter);
                connection.getConnection().addAsyncStanzaListener(iqStanzaListener, iqFilter);
                initPingServer();
                doInitTask();
            }
        }
    }

    private void initPingServer() {
        PingManager pingManager = PingManager.getInstanceFor(connection.getConnection());
        // PingManager counts this interval in seconds.
        pingManager.setPingInterval(10);

        try {
            pingManager.pingMyServer();
        } catch (Exception e) {
            Log.e(TAG, "XMPP server is not connected, can not ping.");
            // A failed first ping queues another connect check; the failure listener below is
            // still registered.
            start();
        }

        // Unregistering first keeps repeated connects on the same connection from stacking
        // registrations of the same listener.
        pingManager.unregisterPingFailedListener(pingFailedListener);
        pingManager.registerPingFailedListener(pingFailedListener);
    }

    private void enableReconnection() {
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection.getConnection());
        reconnectionManager.enableAutomaticReconnection();
        // With this policy the wait before each attempt grows and is randomised;
        // ChatConnectionListener.reconnectingIn is told of each scheduled attempt.
        reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
    }

    /**
     * ProviderManager is global, so each pair is removed before being added; running this on every
     * connect then replaces rather than duplicates the provider.
     */
    private void registerProviders() {
        ProviderManager.removeExtensionProvider(TAG_MESSAGE_ID, MessageService.XMLNS_PROPERTY);
        ProviderManager.addExtensionProvider(TAG_MESSAGE_ID, MessageService.XMLNS_PROPERTY, new PlainTextElementProvider());

        ProviderManager.removeIQProvider(TAG_LAST_MSG, MessageService.XMLNS_FRIENDSHIP);
        ProviderManager.addIQProvider(TAG_LAST_MSG, MessageService.XMLNS_FRIENDSHIP, new LastMessageIQProvider());

        ProviderManager.removeIQProvider(TAG_HISTORY, MessageService.XMLNS_ARCHIVE);
        ProviderManager.addIQProvider(TAG_HISTORY, MessageService.XMLNS_ARCHIVE, new HistoryMessageIQProvider());

        ProviderManager.removeIQProvider(TAG_CONTACT, MessageService.XMLNS_FRIENDSHIP);
        ProviderManager.addIQProvider(TAG_CONTACT, MessageService.XMLNS_FRIENDSHIP, new ContactIQProvider());
    }

    public void getMessageHistory(XMPPConnection connection, String uid) {
        // The request waits behind any connect already queued on the worker thread; it uses the
        // connection passed in, not the field.
        mHandler.post(() -> {
            MessageUtils.getMessageHistory(connection, uid);
        });
    }

    public void sendContactIQ(XMPPConnection connection) {
        mHandler.post(() -> {
            MessageUtils.sendContactIQ(connection);
        });
    }

    /**
     * Called on the worker thread from connectOpenfire, so the contact IQ below is sent directly
     * rather than posted.
     */
    public void doInitTask() {
        Log.i(TAG, "Current conversations count: " + AppChatManager.getInstance().getAllConversations().size());
        AppChatManager.getInstance().loadAllConversations();
        Log.i(TAG, "Current conversations count after load: " + AppChatManager.getInstance().getAllConversations().size());

        Log.i(TAG, "Call Contact list IQ");
        // The reply is parsed by ContactIQProvider and delivered to iqStanzaListener.
        MessageUtils.sendContactIQ(getConnection().getConnection());

        // Online presence is sent last, after conversations are loaded and contacts requested.
        if (connection != null)
            connection.sendOnlinePresence();
    }
}
