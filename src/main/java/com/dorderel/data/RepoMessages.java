/*
 * Stores Message and MessageResult rows in the local database through ORMLite. It creates,
 * updates, lists and deletes messages, and removes a message's results together with it. Messages
 * with processed false are listed for processing, and results with no fechaTraspaso are listed for
 * sending. SQLExceptions are logged and become 0 or null.
 */
package com.dorderel.data;

import com.dorderel.models.Message;
import com.dorderel.models.MessageResult;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoMessages {
    private static final String TAG = "RepoMessages";
    Dao<Message, String> msgDao;
    Dao<MessageResult, String> msgResultDao;

    public RepoMessages(DatabaseHelper helper) {
        try {
            this.msgDao = helper.getMessageDao();
            this.msgResultDao = helper.getMessageResultDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Message msg) {
        try {
            int rowsChanged = msgDao.create(msg);
            // refresh re-reads the inserted message by id so values set by the database show on
            // the passed object.
            msgDao.refresh(msg);
            return rowsChanged;
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(Message msg) {
        try {
            return msgDao.createOrUpdate(msg).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int update(MessageResult r) {
        try {
            return msgResultDao.createOrUpdate(r).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public int delete(Message msg) {
        if (msg == null)
            return 0;

        try {
            // The message's results are removed first by message_id, then the message itself. The
            // returned count covers the message only.
            msgDao.executeRaw("DELETE FROM messageResult WHERE message_id = " + String.valueOf(msg.getId()));
            return msgDao.delete(msg);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    /**
     * Deletes the messages dated before the given day, and their results first. With a null date
     * the cut-off is "2020-01-01". The count returned is for messages only.
     */
    public int deleteOlderThan(Date date) {
        try {
            // Locale.US keeps the formatted date in ASCII digits, so the text compared with
            // messageDate is in yyyy-MM-dd form.
            String sDate = date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : "2020-01-01";
            msgDao.executeRaw("DELETE FROM messageResult WHERE message_id IN (SELECT id FROM message WHERE messageDate < ?)", sDate);
            return msgDao.executeRaw("DELETE FROM message WHERE messageDate < ?", sDate);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return 0;
        }
    }

    public Message getById(Integer msgId) {
        try {
            // The String-keyed DAO needs the id as text. A null msgId throws NullPointerException,
            // which is not caught.
            return msgDao.queryForId(msgId.toString());
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Message> getAll() {
        try {
            return msgDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<Message> getAllProcessingPending() {
        try {
            QueryBuilder<Message, String> queryBuilder = msgDao.queryBuilder();
            // Messages with processed false are the ones still to be handled.
            queryBuilder.where().eq("processed", false);
            PreparedQuery<Message> query = queryBuilder.prepare();

            return msgDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public List<MessageResult> getAllSendingPending() {
        try {
            QueryBuilder<MessageResult, String> queryBuilder = msgResultDao.queryBuilder();
            // A result is pending send while its fechaTraspaso is null.
            queryBuilder.where().isNull("fechaTraspaso");
            PreparedQuery<MessageResult> query = queryBuilder.prepare();

            return msgResultDao.query(query);
        } catch (SQLException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public void addSyncConfigMessage() {
        Message m = new Message();
        // A fixed id of -1 means repeated calls go through createOrUpdate onto the same row
        // instead of adding new ones.
        m.setId(-1);
        m.setCodigoOperario("*");
        m.setMessageDate(new Date());
        m.setMessageType(2);
        // The DAO result is ignored, so a failed save is only logged.
        update(m);
    }
}
