/*
 * Holds a single process-wide XMPP connection built lazily over TCP, and exposes opening, login,
 * closing and presence on it. getConnection creates the connection on first use. openConnection
 * connects through it and logs in with the stored user id and a hashed stored secret when both are
 * present. A failed connect or a close drops the reference, so the next getConnection builds a
 * fresh one. Presence is not sent at login, so sendOnlinePresence must be called to appear
 * available.
 */
package com.alvalio.hookup.dating.trans.IM;

import android.util.Log;

import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.Constants;
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppConnection {
    private static final String TAG = "XmppConnection";

    private final static String SERVER_NAME = "transx";
    private final static String SERVER_HOST = "msg.chat-service.example";
    private final static String SERVER_HOST_TEST = "devchat.chat-service.example";

    public final static String XMPP_DOMAIN = "msg.chat-service.example";
    public final static String XMPP_DOMAIN_TEST = "devchat.chat-service.example";
    private final static int SERVER_PORT = 5222;

    /**
     * Created eagerly at class load; the wrapped connection is created later by getConnection.
     */
    private static XmppConnection instance = new XmppConnection();
    private AbstractXMPPConnection connection = null;

    public static XmppConnection getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls build a single connection. If building throws, the
     * error is logged and null is returned; in openConnection that makes connect throw, which its
     * catch turns into false.
     */
    public synchronized AbstractXMPPConnection getConnection() {
        if (connection == null) {
            try {
                createConnection();
            } catch (Exception e) {
                Log.e(TAG, "Create xmpp connection failed.", e);
            }
        }
        return connection;
    }

    private void createConnection() throws UnknownHostException, XmppStringprepException {
        // Create configuration
        SmackConfiguration.DEBUG = true;
        // The socket address comes from Constants.XMPP_HOST and XMPP_PORT, while the XMPP domain
        // is SERVER_HOST, so the two can differ. Resolving the host can throw
        // UnknownHostException, which getConnection catches. TLS is required, and
        // setSendPresence(false) keeps login from announcing the user as available.
        XMPPTCPConnectionConfiguration conConfig = XMPPTCPConnectionConfiguration
                .builder()
                .setHostAddress(InetAddress.getByName(Constants.XMPP_HOST))
                .setPort(Constants.XMPP_PORT)
                .setXmppDomain(SERVER_HOST)
                .setResource("android") // Client kind (phone, pc, web)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(false)
                .setCompressionEnabled(false)
                .setDebuggerEnabled(true)
                .build();
        connection = new XMPPTCPConnection(conConfig);
        // Synchronous requests whose reply takes longer than 10000 ms (10 seconds) fail with a
        // timeout.
        connection.setPacketReplyTimeout(10000);
    }

    public boolean openConnection() {
        try {
            getConnection().connect();

            // Without both a stored user_id and im, this returns true after connecting only,
            // leaving the connection unauthenticated. With both, the result is that of login,
            // using MD5Util.encode of im as the password.
            if (!Common.empty(PreferenceUtil.getSharedPreference("user_id")) && !Common.empty(PreferenceUtil.getSharedPreference("im"))){
                return login(PreferenceUtil.getSharedPreference("user_id"), MD5Util.encode(PreferenceUtil.getSharedPreference("im")));
            }else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Open connection failed: " + e.getMessage());
            // A connect failure clears the reference so the next getConnection builds a new
            // connection. A login failure never reaches this catch, because login handles its own
            // exceptions and returns false.
            connection = null;
        }

        return false;
    }

    public boolean login(String user, String password) {
        try {
            // Only checks that a reference exists; any failure from connection.login is logged and
            // reported as false.
            if (connection == null) {
                return false;
            }
            connection.login(user, password);

        } catch (Exception e) {
            Log.e(TAG, "Xmpp Login failed, user: " + user, e);
            return false;
        }

        return true;
    }

    /**
     * Any exception from disconnect is swallowed, and in that case the reference is not cleared.
     */
    public void closeConnection() {
        try {
            if (connection != null) {
                if (connection.isConnected()) {
                    connection.disconnect();
                }
                connection = null;
            }
            Log.i(TAG, "XMPP Connection is closed!");
        } catch (Exception e) {
        }
    }

    /**
     * Sends an available presence with no status text. It does nothing without a connection, and
     * send errors are only logged.
     */
    public void sendOnlinePresence() {
        if (connection != null) {
            try {
                Log.i(TAG, "Sending online presence.");
                Presence presence = new Presence(Presence.Type.available);
                connection.sendStanza(presence);
            } catch (Exception e) {
                Log.e(TAG, "Send online presence failed.", e);
            }
        }
    }
}
