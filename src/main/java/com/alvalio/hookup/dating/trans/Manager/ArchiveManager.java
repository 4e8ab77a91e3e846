package com.alvalio.hookup.dating.trans.Manager;

import android.content.Context;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.MyApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local message archive. Messages are stored at once, so a caller that posts an event right
 * after finds them stored; read marks go to the database and to the server on a worker thread.
 */
public class ArchiveManager {
    private Context mContext;
    private ExecutorService worker = Executors.newSingleThreadExecutor();

    public ArchiveManager(Context context) {
        mContext = context;
    }

    public void storeMessage(ChatMessage message) {
        MyApp.getDatabaseService().storeMessage(message);
    }

    public void markMessageAsRead(final String uid, final long messageId) {
        worker.execute(() -> {
            MyApp.getDatabaseService().markReadForMessage(String.valueOf(messageId));
            MessageUtils.markMessageAsRead(XmppConnection.getInstance().getConnection(), uid,
                    String.valueOf(messageId));
        });
    }

    /**
     * Everything uid sent to the current user becomes read.
     */
    public void markAllMessageAsRead(final String uid) {
        worker.execute(() -> {
            MyApp.getDatabaseService().markReadForUser(uid);
            MessageUtils.markMessageAsRead(XmppConnection.getInstance().getConnection(), uid, null);
        });
    }

    public void onDestroy() {
        worker.shutdown();
    }
}
