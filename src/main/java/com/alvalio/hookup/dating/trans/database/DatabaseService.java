/*
 * Reads and writes the app's local SQLite data through the database handle inherited from
 * DatabaseAccess: chat messages in a message table, friends in a friend table tied to the
 * signed-in account, and country, state and city rows returned as location nodes. Each public
 * method opens the database, runs its query or write, and closes the database again in a finally
 * block, so no cursor or handle outlives a call. Most writes run inside a transaction that is
 * marked successful only after the statement completes. Most failures are logged and become a
 * null, empty, false or -1 result instead of being thrown. The current user's id comes from
 * UserInfoHolder in most methods, and from the "user_id" shared preference in
 * clearChatMessageHistory and markReadForUser.
 */
package com.alvalio.hookup.dating.trans.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DatabaseService extends DatabaseAccess {
    /**
     * Column order fixes the cursor indexes getAllFriends reads: 0 uid, 1 nickname, 2 headimg, 3
     * birthday, 4 gender, 5 match_time, 6 active, 7 verify, 8 vip_status. The single argument is
     * the signed-in account id, so friends saved under another account are not returned.
     */
    private static final String QUERY_FRIENDS = "SELECT uid, nickname, headimg, birthday, gender, " +
            "match_time, active, verify, vip_status FROM friend WHERE " + "account = ?";
    /**
     * Selects the same columns without uid, so every index is one lower than in QUERY_FRIENDS
     * (nickname 0, vip_status 7). The arguments are the friend's uid, then the account id.
     */
    private static final String QUERY_FRIEND_BY_ID = "SELECT nickname, headimg, birthday, gender, " +
            "match_time, active, verify, vip_status FROM friend WHERE uid = ? " + "AND account = ?";

    private static final String WHERE_CLEAR_MESSAGE_HISTORY =
            "(sender = ? AND receiver = ?) OR " + "(receiver = ? AND sender = ?)";

    /**
     * Picks unread messages from one sender to one receiver. markReadForUser passes the other user
     * as sender and the current user as receiver, so only incoming messages match.
     */
    private static final String CLAUSE_MARK_READ_FOR_USER =
            "sender = ? AND " + "receiver = ? AND is_read = 0";

    /**
     * In this select, is_read is index 5 and the extended JSON is index 6. ORDER BY time returns
     * the conversation oldest first.
     */
    private static final String QUERY_MESSAGE_HISTORY = "SELECT msgid, sender, receiver, message, " +
            "time, is_read, extended FROM message WHERE " + "(sender = ? AND receiver = ?) OR " +
            "(receiver = ? AND sender = ?) ORDER BY time";

    /**
     * The subquery finds the msgid of the newest row in either direction, and the outer query
     * reads that row. is_read is not selected, so extended sits at index 5 here.
     */
    private static final String QUERY_LAST_MESSAGE = "SELECT msgid, sender, receiver, message, " +
            "time, extended FROM message WHERE msgid IN " + "(SELECT msgid FROM message WHERE " +
            "(sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?) " +
            "ORDER BY time DESC LIMIT 1)";

    /**
     * Selects only the five columns the five-argument ChatMessage constructor takes, so a message
     * loaded by id carries no read flag or extended type data.
     */
    private static final String QUERY_MESSAGE_BY_ID = "SELECT msgid, sender, receiver, message, " +
            "time FROM message WHERE msgid = ?";

    public DatabaseService(Context context) {
        super(context);
    }

    /**
     * Returns the row id from replace, or -1 when the message is empty, its id is already stored,
     * or the write throws.
     */
    public long storeMessage(ChatMessage msg) {
        if (Common.empty(msg)) {
            return -1;
        }

        // An id of 0 skips the duplicate check, while a nonzero id that is already stored returns
        // -1 without writing. The check runs before openDatabase because getMessageById opens and
        // closes the database itself.
        if (msg.getId() != 0) {
            if (getMessageById(msg.getId()) != null) {
                return -1;
            }
        }

        long id = -1;
        try {
            openDatabase();
            mDatabase.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("msgid", msg.getId());
            cv.put("sender", msg.getSender());
            cv.put("receiver", msg.getReceiver());
            cv.put("message", msg.getMessage());
            cv.put("time", msg.getTime());
            // SENDED and READED are both stored as is_read 1, and every other status as 0.
            // getChatMessageHistory reads 1 back as READED, so a message stored as SENDED comes
            // back as READED.
            cv.put("is_read", (msg.getStatus() == ChatMessage.Status.SENDED ||
                    msg.getStatus() == ChatMessage.Status.READED) ? 1 : 0);

            // The type, plus the length for voice messages, is packed into one JSON string in the
            // extended column, which getLastMessage and getChatMessageHistory parse back.
            JSONObject extraJson = new JSONObject();
            extraJson.put("type", msg.getType());
            // type 3 is a voice message
            if (msg.getType() == 3) {
                extraJson.put("voice_length", msg.getVoiceLength());
            }

            cv.put("extended", extraJson.toString());
            Log.d("storeMessage", "Insert message success");
            // replace inserts the row, or replaces a row that conflicts on a unique key, and
            // returns the new row id or -1 on error.
            id = mDatabase.replace("message", null, cv);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w(TAG, "Insert message failed, message: " + msg.getMessage() + "sender: " +
                    msg.getSender());
            // The early return still runs the finally block, which ends the transaction without it
            // being marked successful, so the write is not committed.
            return -1;
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
        return id;
    }

    /**
     * Returns the first row with this msgid, or null when none matches or the query throws.
     */
    public ChatMessage getMessageById(long messageId) {
        ChatMessage msg = null;

        Cursor cursor = null;
        try {
            openDatabase();
            String[] selectionArgs = {Long.valueOf(messageId).toString()};
            cursor = mDatabase.rawQuery(QUERY_MESSAGE_BY_ID, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                msg = new ChatMessage(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
            }
        } catch (Exception e) {
            Log.e(TAG, "Get message by id " + messageId + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return msg;
    }

    /**
     * Returns the newest message exchanged with uid in either direction, with its type read from
     * the extended JSON, or null when there is none or the query fails.
     */
    public ChatMessage getLastMessage(String uid) {
        ChatMessage msg = null;

        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments (uid, me, me, uid) fill the query's two (sender, receiver) pairs:
            // first messages from uid to me, then messages from me to uid.
            String[] selectionArgs = {
                    uid, UserInfoHolder.getInstance().getProfile().getId(),
                    UserInfoHolder.getInstance().getProfile().getId(), uid
            };
            cursor = mDatabase.rawQuery(QUERY_LAST_MESSAGE, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                msg = new ChatMessage(cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4));
                // A bad extended value is caught here, so the message is still returned with its
                // type left unchanged. A JSON object with no type key sets type 1.
                try {
                    JSONObject extraJson = new JSONObject(cursor.getString(5));
                    msg.setType(extraJson.optInt("type", 1));
                } catch (Exception e) {
                    Log.e(TAG, "Parse extra info of last message failed, msgid:" + msg.getId(), e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed get message for " + uid + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return msg;
    }

    /**
     * Returns the whole conversation with uid as new ChatMessage objects, oldest first. It returns
     * an empty list when there are no rows, and whatever was read before an SQLException when one
     * stops the loop.
     */
    public List<ChatMessage> getChatMessageHistory(String uid) {
        List<ChatMessage> messages = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();
            String[] selectionArgs = {
                    UserInfoHolder.getInstance().getProfile().getId(), uid,
                    UserInfoHolder.getInstance().getProfile().getId(), uid
            };
            cursor = mDatabase.rawQuery(QUERY_MESSAGE_HISTORY, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage msg =
                            new ChatMessage(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getString(3), cursor.getString(4));
                    // is_read 1 maps to READED, and any other value maps to SENDED.
                    msg.setStatus(
                            (cursor.getInt(5) == 1) ? ChatMessage.Status.READED : ChatMessage.Status.SENDED);
                    // Each row's JSON is parsed in its own try, so a bad extended value loses only
                    // that message's type and not the rest of the history. A missing type gives 1,
                    // and a voice row with no length gives a length of 1.
                    try {
                        JSONObject extraJson = new JSONObject(cursor.getString(6));
                        int type = extraJson.optInt("type", 1);
                        Log.d("history_type", extraJson.toString() + "-----" + type + "-----DatebaseService");
                        msg.setType(type);
                        if (type == 3) {
                            msg.setVoiceLength(extraJson.optInt("voice_length", 1));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Parse extra info of history failed, msgid:" + msg.getId(), e);
                    }
                    messages.add(msg);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Get chat history with " + uid + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return messages;
    }

    /**
     * Deletes every message between the current user and uid in both directions in one
     * transaction. Failures are logged, not thrown.
     */
    public void clearChatMessageHistory(String uid) {
        try {
            openDatabase();

            String[] whereArgs = new String[4];
            // The current user id is read from the shared preference here, so the delete matches
            // only rows whose sender or receiver equals that stored value.
            whereArgs[0] = PreferenceUtil.getSharedPreference("user_id");
            whereArgs[1] = uid;
            whereArgs[2] = PreferenceUtil.getSharedPreference("user_id");
            whereArgs[3] = uid;

            mDatabase.beginTransaction();
            mDatabase.delete("message", WHERE_CLEAR_MESSAGE_HISTORY, whereArgs);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Clear chat message history with " + uid + " failed: " + e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Sets is_read to 1 on each unread message uid sent to the current user. Messages the current
     * user sent are left as they are.
     */
    public void markReadForUser(String uid) {
        try {
            openDatabase();

            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);

            String[] whereArgs = {uid, PreferenceUtil.getSharedPreference("user_id")};

            mDatabase.beginTransaction();
            mDatabase.update("message", cv, CLAUSE_MARK_READ_FOR_USER, whereArgs);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Mark read for " + uid + " failed: " + e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Marks one message read by msgid. An id with no matching row updates nothing and raises no
     * error.
     */
    public void markReadForMessage(String msgId) {
        try {
            openDatabase();

            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);

            String[] whereArgs = {msgId};
            String whereClause = "msgid = ?";

            mDatabase.beginTransaction();
            mDatabase.update("message", cv, whereClause, whereArgs);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Mark read for message #" + msgId + " failed: " + e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Lists the friends saved under the signed-in account, turning the active flag into locked and
     * the birthday into an age. On an exception it returns the friends read so far.
     */
    public List<Friend> getAllFriends() {
        List<Friend> friends = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();
            String[] selectionArgs = {UserInfoHolder.getInstance().getProfile().getId()};
            cursor = mDatabase.rawQuery(QUERY_FRIENDS, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The constructor takes uid, nickname, head image and gender (index 4).
                    // Birthday, at index 3, is converted to an age further down.
                    Friend friend =
                            new Friend(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getInt(4));
                    friend.setMatchTime(cursor.getString(5));
                    friend.setVipStatus(cursor.getInt(8));
                    // active 0 means locked and any other value means unlocked, which matches
                    // storeFriend writing 1 for unlocked.
                    friend.setLocked(cursor.getInt(6) == 0);
                    friend.setVerifyStatus(cursor.getInt(7));
                    friend.setAge(ProfileHelper.getAge(cursor.getString(3)));
                    friends.add(friend);
                    Log.d("isverify", cursor.getInt(7) + "-------------getAllFriends");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Get all friends failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return friends;
    }

    /**
     * True only when getFriend finds a row for uid under the current account. A failed query also
     * gives false, because getFriend returns null on any exception.
     */
    public boolean isFriend(String uid) {
        return getFriend(uid) != null;
    }

    /**
     * Loads one friend of the current account by uid, or returns null when there is none or the
     * query throws.
     */
    public Friend getFriend(String uid) {
        Friend friend = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String[] selectionArgs = {uid, UserInfoHolder.getInstance().getProfile().getId()};
            cursor = mDatabase.rawQuery(QUERY_FRIEND_BY_ID, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                // Indexes are one lower than in getAllFriends because uid is not selected; the uid
                // argument supplies the id instead.
                friend = new Friend(uid, cursor.getString(0), cursor.getString(1), cursor.getInt(3));
                friend.setMatchTime(cursor.getString(4));
                friend.setVipStatus(cursor.getInt(7));
                friend.setLocked(cursor.getInt(5) == 0);
                friend.setVerifyStatus(cursor.getInt(6));
                friend.setAge(ProfileHelper.getAge(cursor.getString(2)));
                Log.d("isverify_ver",
                        friend.getVipStatus() + "---" + friend.getVerifyStatus() + "---" + friend.getNickname());
            }
        } catch (Exception e) {
            Log.e(TAG, "Get friend by id " + uid + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return friend;
    }

    /**
     * Inserts or replaces the current account's row for this friend. active is written as 1 for an
     * unlocked friend and 0 for a locked one. Failures other than SQLException propagate after the
     * finally block.
     */
    public void storeFriend(Friend friend) {
        try {
            openDatabase();

            ContentValues cv = new ContentValues();
            cv.put("uid", friend.getId());
            cv.put("account", UserInfoHolder.getInstance().getProfile().getId());
            cv.put("nickname", friend.getNickname());
            cv.put("gender", friend.getGender());
            cv.put("vip_status", friend.getVipStatus());
            cv.put("active", !friend.isLocked() ? 1 : 0);
            int isverify = friend.getVerifyStatus();
            cv.put("verify", isverify);
            Log.e("isverify", "Save friend " + friend.getNickname() + " ---- " + isverify);

            // Head image and match time are added only when non-empty, so this call never writes
            // an empty value into those columns.
            if (!Common.empty(friend.getHeadImage())) {
                cv.put("headimg", friend.getHeadImage());
                Log.e(TAG, "Save friend " + friend.getNickname() + " failed: " + friend.getHeadImage());
            }

            if (!Common.empty(friend.getMatchTime())) {
                cv.put("match_time", friend.getMatchTime());
            }

            mDatabase.beginTransaction();
            mDatabase.replace("friend", null, cv);
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Save friend " + friend.getNickname() + " failed: " + e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }
    /**
     * Sets active to 1 on every friend row with this uid. The where clause does not include
     * account, so the uid's rows under any account change.
     */
    public void unlockFriend(String uid) {
        try {
            openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("active", 1);
            String whereClause = "uid = ?";
            String[] whereArgs = {uid};
            mDatabase.beginTransaction();
            mDatabase.update("friend", cv, whereClause, whereArgs);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Unlock friend  id#" + uid + " failed: " + e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }
    /**
     * Sets active to 0 on every friend row with this uid, under any account, which getAllFriends
     * and getFriend then report as locked.
     */
    public void lockFriend(String uid) {
        try {
            openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            String whereClause = "uid = ?";
            String[] whereArgs = {uid};
            mDatabase.beginTransaction();
            mDatabase.update("friend", cv, whereClause, whereArgs);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Lock friend  id#" + uid + " failed: " + e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }
    /**
     * Overwrites nickname, head image, verify and vip status for the friend's uid, leaving active,
     * gender, birthday and match time as they are. Unlike storeFriend, it writes the head image
     * even when empty, and it adds no row when none exists.
     */
    public void updateFriend(Friend friend) {
        try {
            openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("nickname", friend.getNickname());
            cv.put("headimg", friend.getHeadImage());
            cv.put("verify", friend.getVerifyStatus());
            cv.put("vip_status", friend.getVipStatus());
            String whereClause = "uid = ?";
            String[] whereArgs = {friend.getId()};
            mDatabase.beginTransaction();
            mDatabase.update("friend", cv, whereClause, whereArgs);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "update friend  id#" + friend.getId() + " failed: " + e.getMessage());
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns false only when the delete throws SQLException; a uid with no rows still returns
     * true. Messages exchanged with that user stay in the message table.
     */
    public boolean deleteFriend(String uid) {
        try {
            openDatabase();

            String whereClause = "uid = ?";
            String[] whereArgs = {uid};

            mDatabase.beginTransaction();
            mDatabase.delete("friend", whereClause, whereArgs);
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Delete friend failed, uid=" + uid + " reason: " + e.getMessage());
            return false;
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }

        return true;
    }

    /**
     * Returns the name column of the row with this id, or an empty string when id is null or empty
     * or no row matches. If several rows match, the last one read wins.
     */
    public String getNameById(String id, String table) {
        String name = "";

        if (id != null && !"".equals(id)) {
            // The table name is joined into the SQL text because placeholders can bind only
            // values, not identifiers; only id is bound.
            String selectSql = "SELECT * FROM " + table + " WHERE id = ?";
            Cursor cursor = null;
            try {
                openDatabase();
                String[] selectionArgs = {id};
                cursor = mDatabase.rawQuery(selectSql, selectionArgs);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        name = cursor.getString(cursor.getColumnIndex("name"));
                    }
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }

        return name;
    }

    /**
     * Reads every country into nodes with id, name and iso, sorted by name. Exceptions are not
     * caught, but the cursor and database are still closed.
     */
    public List<LocationNode> getAllCountries() {
        String selectSql = "SELECT * FROM country ORDER BY name";

        List<LocationNode> nodes = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = mDatabase.rawQuery(selectSql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocationNode node = new LocationNode();
                    // Columns are found by name, so SELECT * works whatever order the table's
                    // columns are in.
                    node.id = cursor.getString(cursor.getColumnIndex("id"));
                    node.name = cursor.getString(cursor.getColumnIndex("name"));
                    node.iso = cursor.getString(cursor.getColumnIndex("iso"));
                    nodes.add(node);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return nodes;
    }

    /**
     * With table "state" the filter is on country_id, and with any other table it is on state_id.
     * For example, ("12", "city") returns the cities whose state_id is "12". Each node's parent is
     * set to the id passed in.
     */
    public List<LocationNode> getAllStateOrCities(String id, String table) {
        String selectSql = "SELECT * FROM " + table + " WHERE " +
                (table.equals("state") ? "country_id" : "state_id") + " = ? ORDER BY name";

        List<LocationNode> nodes = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String[] selectionArgs = {id};
            cursor = mDatabase.rawQuery(selectSql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocationNode node = new LocationNode();
                    node.id = cursor.getString(cursor.getColumnIndex("id"));
                    node.name = cursor.getString(cursor.getColumnIndex("name"));
                    node.parent = id;

                    nodes.add(node);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return nodes;
    }

    /**
     * Returns null for an empty iso. Otherwise it returns a node filled from the first country
     * with that code, or an unfilled node rather than null when none matches, so callers must
     * check its fields.
     */
    public LocationNode getCountryFromCode(String iso) {
        if (Common.empty(iso)) {
            return null;
        }

        Cursor cursor = null;

        LocationNode node = new LocationNode();
        try {
            openDatabase();

            String selectSql = "SELECT * FROM country WHERE iso = ?";
            String[] selectionArgs = {iso};
            cursor = mDatabase.rawQuery(selectSql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    node.id = cursor.getString(cursor.getColumnIndex("id"));
                    node.name = cursor.getString(cursor.getColumnIndex("name"));
                    node.iso = iso;
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return node;
    }

    /**
     * filed names the column that holds the parent's id. Like getCountryFromCode, this returns an
     * unfilled node when no row under parent has this name, or parent is null.
     */
    public LocationNode getStateOrCityFromName(String name, String table, String filed, LocationNode parent) {
        if (Common.empty(name)) {
            return null;
        }

        Cursor cursor = null;

        LocationNode node = new LocationNode();
        try {
            openDatabase();
            String selectSql = "SELECT * FROM " + table + " WHERE name = ?";
            String[] selectionArgs = {name};
            cursor = mDatabase.rawQuery(selectSql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Several rows can share one name under different parents, so the loop keeps
                    // the first row whose parent column equals parent.id and stops there.
                    if (parent != null && cursor.getString(cursor.getColumnIndex(filed)).equals(parent.id)) {
                        node.id = cursor.getString(cursor.getColumnIndex("id"));
                        node.name = name;
                        node.parent = parent.id;
                        break;
                    }
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return node;
    }

    /**
     * Empties the friend and message tables for every account and leaves the location tables
     * untouched. The two deletes are not grouped in a transaction, so if the message delete
     * throws, the friend rows are already gone.
     */
    public void clearDatabase() {
        try {
            openDatabase();
            mDatabase.delete("friend", null, null);
            mDatabase.delete("message", null, null);
        } catch (SQLException e) {
            Log.e(TAG, "Clear database failed: " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }
}
