package stubserver.xmpp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every chat message relayed by the server, in order, with its numeric id (the messageid stamped
 * on the relayed stanza). A user's clear of a conversation hides it from that user only.
 */
class Archive {

    static class Msg {
        long id;
        String sender, receiver, body;
        int type = 1;
        int voiceLength;
        boolean unlock;          // sent with unlock 1
        long time;               // epoch millis
        boolean read;            // marked read by the receiver
        final Set<String> clearedBy = new HashSet<>();

        boolean between(String me, String peer) {
            return !clearedBy.contains(me) && ((sender.equals(me) && receiver.equals(peer))
                    || (sender.equals(peer) && receiver.equals(me)));
        }
    }

    private final List<Msg> messages = new ArrayList<>();
    private long nextId = 1;

    synchronized Msg add(String sender, String receiver, String body, String type, String voiceLength,
                         String unlock) {
        Msg m = new Msg();
        m.id = nextId++;
        m.sender = sender;
        m.receiver = receiver;
        m.body = body == null ? "" : body;
        m.type = toInt(type, 1);
        m.voiceLength = toInt(voiceLength, 0);
        m.unlock = "1".equals(unlock);
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    /** The conversation as me sees it, oldest first. */
    synchronized List<Msg> between(String me, String peer) {
        List<Msg> r = new ArrayList<>();
        for (Msg m : messages) {
            if (m.between(me, peer)) r.add(m);
        }
        return r;
    }

    synchronized Msg last(String me, String peer) {
        List<Msg> l = between(me, peer);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    synchronized void clear(String me, String peer) {
        for (Msg m : between(me, peer)) m.clearedBy.add(me);
    }

    /** Marks what sender sent to me as read: the one message, or all of them when id is null. */
    synchronized void markRead(String me, String sender, Long id) {
        for (Msg m : messages) {
            if (m.sender.equals(sender) && m.receiver.equals(me) && (id == null || m.id == id)) m.read = true;
        }
    }

    /** True once a message between the two was sent with unlock 1 (a VIP sender, or a gift). */
    synchronized boolean unlocked(String a, String b) {
        for (Msg m : messages) {
            if (m.unlock && ((m.sender.equals(a) && m.receiver.equals(b))
                    || (m.sender.equals(b) && m.receiver.equals(a)))) return true;
        }
        return false;
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
