package stubserver.xmpp;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;

import stubserver.api.ApiServer;

/**
 * Vysper's accounts, read from the API server's store: a chat account is a user made by sign_up,
 * and its password is the MD5 hex the HTTP side keeps (changed by update_password and
 * set_password), which is what the app logs in with. Accounts are never made here.
 */
class StoreAccounts implements UserAuthorization, AccountManagement {

    public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
        return ApiServer.store().checkChatLogin(jid.getNode(), passwordCleartext);
    }

    public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
        return verifyCredentials(EntityImpl.parseUnchecked(username), passwordCleartext, credentials);
    }

    public boolean verifyAccountExists(Entity jid) {
        return jid.getNode() != null && ApiServer.store().userExists(jid.getNode());
    }

    public void addUser(Entity username, String password) throws AccountCreationException {
        throw new AccountCreationException("accounts are made by the API server's sign_up");
    }

    public void changePassword(Entity username, String password) throws AccountCreationException {
        throw new AccountCreationException("passwords are changed through the API server");
    }
}
