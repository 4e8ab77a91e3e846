/*
 * Runs the product's chat traffic through Vysper handlers, all of which read and write the one
 * Archive given at construction, together with the friend list kept in the API server's store. An
 * outbound chat message passes through ChatMessageHandler in a fixed order: it is archived first
 * so that its id and time exist, then cloned with those stamps, relayed, and answered with an
 * acknowledgement. supportMessage builds the same stamped stanza for the support uid itself. The
 * IQ handlers share ProductIQHandler's element matching and reply building, and answer from the
 * archive: contact and lastmsg report last messages, history returns the newest count messages or
 * clears the conversation, and unread sets read marks. Relaying uses the runtime context that
 * initialize stores, so initialize has to run before any message is relayed.
 */
package stubserver.xmpp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.MessageHandler;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

import stubserver.api.ApiServer;
import stubserver.api.Store;

/**
 * The product's own part of the chat server, as Vysper handlers (the app's IM/Provider parsers
 * and listeners are the contract; replies have no whitespace between tags):
 * - a chat message is archived, stamped with a numeric messageid (urn:xmpp:property) and with its
 *   archive time (a urn:xmpp:delay stamp, which keeps that time when it is delivered later, from
 *   offline storage, and matches the history's), and relayed;
 *   the sender gets the acknowledgement it waits for, a normal message echoing the sent stanza's
 *   id, from the recipient;
 * - urn:xmpp:friendship: contact (friends and their last message), lastmsg, and friend with
 *   action delete or stickytop, which send the peer a normal message holding delete or stickytop;
 * - urn:xmpp:archive: history (with, count; clear="1"), unread (read marks).
 */
class ChatModule extends DefaultModule {
    static final String FRIENDSHIP = "urn:xmpp:friendship";
    static final String ARCHIVE = "urn:xmpp:archive";
    static final String PROPERTY = "urn:xmpp:property";
    static final String DELAY = "urn:xmpp:delay";
    static final String SUPPORT = "1";

    private final Archive archive;
    private ServerRuntimeContext context;

    ChatModule(Archive archive) {
        this.archive = archive;
    }

    public String getName() {
        return "chat";
    }

    public String getVersion() {
        return "1";
    }

    @Override
    public void initialize(ServerRuntimeContext serverRuntimeContext) {
        context = serverRuntimeContext;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new DefaultHandlerDictionary(Arrays.asList(new ChatMessageHandler(),
                new ContactHandler(), new LastMessageHandler(), new FriendHandler(),
                new HistoryHandler(), new UnreadHandler())));
    }

    void supportMessage(String uid, String text) {
        Archive.Msg m = archive.add(SUPPORT, uid, text, "1", null, "1");
        Stanza message = new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                .addAttribute("from", jid(SUPPORT).getFullQualifiedName())
                .addAttribute("to", jid(uid).getFullQualifiedName())
                .addAttribute("type", "chat")
                .startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(text).endInnerElement()
                .startInnerElement("messageid", PROPERTY).addText(String.valueOf(m.id)).endInnerElement()
                .startInnerElement("delay", DELAY).addAttribute("stamp", stamp(m.time)).endInnerElement()
                .build();
        relay(uid, message);
    }

    // ---- messages ----------------------------------------------------------------------------

    /** Chat messages: those a user sends are archived, stamped, relayed and acknowledged. */
    class ChatMessageHandler extends MessageHandler {
        @Override
        protected boolean verifyType(Stanza stanza) {
            return super.verifyType(stanza) && "chat".equals(stanza.getAttributeValue("type"));
        }

        @Override
        protected Stanza executeCore(XMPPCoreStanza stanza, ServerRuntimeContext serverRuntimeContext,
                                     boolean isOutboundStanza, SessionContext sessionContext) {
            Entity to = stanza.getTo();
            if (!isOutboundStanza || to == null || to.getNode() == null) {
                return super.executeCore(stanza, serverRuntimeContext, isOutboundStanza, sessionContext);
            }
            String sender = sessionContext.getInitiatingEntity().getNode();
            XMLElement ext = child(stanza, "ext-info");
            Archive.Msg m = archive.add(sender, to.getNode(), text(stanza, "body"), text(ext, "msg_type"),
                    text(ext, "voice_length"), text(ext, "unlock"));
            ApiServer.store().addFriend(sender, to.getNode());

            StanzaBuilder relayed = StanzaBuilder.createClone(stanza, true, null);
            relayed.startInnerElement("messageid", PROPERTY).addText(String.valueOf(m.id)).endInnerElement();
            relayed.startInnerElement("delay", DELAY).addAttribute("stamp", stamp(m.time)).endInnerElement();
            super.executeCore(XMPPCoreStanza.getWrapper(relayed.build()), serverRuntimeContext, true,
                    sessionContext);

            StanzaBuilder ack = new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                    .addAttribute("from", to.getBareJID().getFullQualifiedName())
                    .addAttribute("to", extractSenderJID(stanza, sessionContext).getFullQualifiedName())
                    .addAttribute("type", "normal");
            if (stanza.getID() != null) ack.addAttribute("id", stanza.getID());
            return ack.build();
        }
    }

    // ---- IQs -------------------------------------------------------------------------------

    /** An IQ whose one child is the given element of the given namespace. */
    abstract class ProductIQHandler extends DefaultIQHandler {
        private final String element;
        private final String namespace;

        ProductIQHandler(String element, String namespace) {
            this.element = element;
            this.namespace = namespace;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, namespace);
        }

        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            return verifyInnerElementWorker(stanza, element);
        }

        String me(SessionContext sessionContext) {
            return sessionContext.getInitiatingEntity().getNode();
        }

        StanzaBuilder result(IQStanza stanza) {
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT);
        }

        /** A child element holding only text (none when the value is empty). */
        void leaf(StanzaBuilder b, String name, String value) {
            b.startInnerElement(name, namespace);
            if (value != null && !value.isEmpty()) b.addText(value);
            b.endInnerElement();
        }
    }

    /** get contact page num: the user's friends with profile, lock state and last message. */
    class ContactHandler extends ProductIQHandler {
        ContactHandler() {
            super("contact", FRIENDSHIP);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
                                   SessionContext sessionContext) {
            String me = me(sessionContext);
            Store store = ApiServer.store();
            XMLElement query = stanza.getFirstInnerElement();
            int page = Archive.toInt(query.getAttributeValue("page"), 1);
            int num = Archive.toInt(query.getAttributeValue("num"), 500);

            List<String> friends = new ArrayList<>(store.friendsOf(me));
            if (archive.last(me, SUPPORT) != null) friends.add(0, SUPPORT);
            int from = Math.min(Math.max(page - 1, 0) * num, friends.size());
            friends = friends.subList(from, Math.min(from + num, friends.size()));

            StanzaBuilder b = result(stanza).startInnerElement("contact", FRIENDSHIP);
            for (String f : friends) {
                boolean support = SUPPORT.equals(f);
                b.startInnerElement("friend", FRIENDSHIP);
                leaf(b, "uid", f);
                leaf(b, "nickname", store.nickname(f));
                leaf(b, "headimg", store.avatar(f));
                leaf(b, "date", localTime(support ? archive.between(me, f).get(0).time
                        : store.friendSince(me, f) * 1000));
                leaf(b, "vip", String.valueOf(store.isVip(f)));
                leaf(b, "status", archive.unlocked(me, f) ? "1" : "0");
                Archive.Msg m = archive.last(me, f);
                if (m != null) {
                    b.startInnerElement("last_message", FRIENDSHIP);
                    leaf(b, "msgid", String.valueOf(m.id));
                    leaf(b, "msg_type", String.valueOf(m.type));
                    leaf(b, "body", m.body);
                    leaf(b, "sender", m.sender);
                    leaf(b, "receiver", m.receiver);
                    leaf(b, "time", gmtTime(m.time));
                    b.endInnerElement();
                }
                b.endInnerElement();
            }
            return b.endInnerElement().build();
        }
    }

    /** get lastmsg with userid children: the last message with each of those users. */
    class LastMessageHandler extends ProductIQHandler {
        LastMessageHandler() {
            super("lastmsg", FRIENDSHIP);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
                                   SessionContext sessionContext) {
            String me = me(sessionContext);
            StanzaBuilder b = result(stanza).startInnerElement("lastmsg", FRIENDSHIP);
            for (XMLElement user : stanza.getFirstInnerElement().getInnerElementsNamed("userid")) {
                String peer = text(user);
                Archive.Msg m = archive.last(me, peer);
                if (m == null) continue;
                b.startInnerElement("last_message", FRIENDSHIP);
                leaf(b, "id", String.valueOf(m.id));
                leaf(b, "userid", peer);
                leaf(b, "sender", m.sender);
                leaf(b, "message", m.body);
                leaf(b, "time", localTime(m.time));
                b.endInnerElement();
            }
            return b.endInnerElement().build();
        }
    }

    /** set friend action delete|stickytop with user2: the peer is told; delete ends the friendship. */
    class FriendHandler extends ProductIQHandler {
        FriendHandler() {
            super("friend", FRIENDSHIP);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
                                   SessionContext sessionContext) {
            String me = me(sessionContext);
            XMLElement query = stanza.getFirstInnerElement();
            String action = query.getAttributeValue("action");
            String peer = text(child(query, "user2"));
            if (("delete".equals(action) || "stickytop".equals(action)) && peer != null) {
                if ("delete".equals(action)) ApiServer.store().removeFriend(me, peer);
                relay(peer, new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                        .addAttribute("from", jid(me).getFullQualifiedName())
                        .addAttribute("to", jid(peer).getFullQualifiedName())
                        .addAttribute("type", "normal")
                        .startInnerElement(action, FRIENDSHIP).endInnerElement()
                        .build());
            }
            return result(stanza).build();
        }
    }

    /** get history with count: the conversation, oldest first; with clear="1" it is cleared instead. */
    class HistoryHandler extends ProductIQHandler {
        HistoryHandler() {
            super("history", ARCHIVE);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
                                   SessionContext sessionContext) {
            String me = me(sessionContext);
            XMLElement query = stanza.getFirstInnerElement();
            String with = query.getAttributeValue("with");
            if (with == null) return result(stanza).build();
            if ("1".equals(query.getAttributeValue("clear"))) {
                archive.clear(me, with);
                return result(stanza).build();
            }
            List<Archive.Msg> list = archive.between(me, with);
            int count = Archive.toInt(query.getAttributeValue("count"), list.size());
            list = list.subList(Math.max(0, list.size() - count), list.size());

            StanzaBuilder b = result(stanza).startInnerElement("history", ARCHIVE).addAttribute("with", with);
            for (Archive.Msg m : list) {
                b.startInnerElement("message", ARCHIVE);
                leaf(b, "id", String.valueOf(m.id));
                leaf(b, "msg_type", String.valueOf(m.type));
                leaf(b, "body", m.body);
                leaf(b, "sender", m.sender);
                leaf(b, "time", gmtTime(m.time));
                leaf(b, "voice_length", String.valueOf(m.voiceLength));
                b.endInnerElement();
            }
            return b.endInnerElement().build();
        }
    }

    /** set unread sender [messageid]: what sender sent me is read (one message, or all). */
    class UnreadHandler extends ProductIQHandler {
        UnreadHandler() {
            super("unread", ARCHIVE);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
                                   SessionContext sessionContext) {
            XMLElement query = stanza.getFirstInnerElement();
            String id = query.getAttributeValue("messageid");
            archive.markRead(me(sessionContext), query.getAttributeValue("sender"),
                    id == null ? null : (long) Archive.toInt(id, -1));
            return result(stanza).build();
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    void relay(String uid, Stanza stanza) {
        try {
            // as a message stanza, which offline storage keeps for a user who is not logged in
            context.getStanzaRelay().relay(jid(uid), XMPPCoreStanza.getWrapper(stanza),
                    IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Entity jid(String uid) {
        return new EntityImpl(uid, XmppServer.DOMAIN, null);
    }

    static XMLElement child(XMLElement parent, String name) {
        if (parent == null) return null;
        List<XMLElement> l = parent.getInnerElementsNamed(name);
        return l.isEmpty() ? null : l.get(0);
    }

    static String text(XMLElement parent, String name) {
        return text(child(parent, name));
    }

    static String text(XMLElement element) {
        if (element == null) return null;
        XMLText t = element.getFirstInnerText();
        return t == null ? "" : t.getText();
    }

    static String gmtTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** An XEP-0082 time stamp, as the delay element carries it. */
    static String stamp(long millis) {
        return gmtTime(millis).replace(' ', 'T') + "Z";
    }

    static String localTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
