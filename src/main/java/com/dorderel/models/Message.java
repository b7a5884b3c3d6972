/*
 * Persists one message record through ORMLite: a type code, a parameter and text, the operator
 * code, its date, and the adminMessage and processed flags. The static int codes are values of the
 * same type as messageType; 12 and 14 to 18 have no constant here.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Message {

    static public final int PING = 0;
    static public final int GET_VERSION = 1;
    static public final int UPDATE_CONFIG = 2;
    static public final int NON_QUERY = 3;
    static public final int QUERY = 4;
    static public final int NOTIFICATION = 5;
    static public final int DOWNLOAD_IMAGE = 6;
    static public final int UPLOAD_DATABASE = 7;
    static public final int UPLOAD_FILE = 8;
    static public final int SYNC_ALL = 9;
    static public final int VERIFY_PERMISSIONS = 10;
    static public final int RESEND_FIRMAS = 11;
    static public final int RESEND_ENGRASE = 13;
    static public final int SINCRONIZAR_CHECKLIST = 19;

    /**
     * id = true marks this as the primary key without generation. The caller must set a distinct
     * id before creating the row, and a second row with the same id fails on the key.
     */
    @DatabaseField(id = true)
    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @DatabaseField
    Date messageDate;

    public Date getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    @DatabaseField
    String codigoOperario;

    public String getCodigoOperario() {
        return codigoOperario;
    }

    public void setCodigoOperario(String codigoOperario) {
        this.codigoOperario = codigoOperario;
    }

    /**
     * Stored as a plain int, so any value is accepted, not only the codes declared above.
     */
    @DatabaseField
    int messageType;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @DatabaseField
    String messageParam;

    public String getMessageParam() {
        return messageParam;
    }

    public void setMessageParam(String messageParam) {
        this.messageParam = messageParam;
    }

    @DatabaseField
    String messageText;

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    @DatabaseField
    boolean adminMessage;

    public boolean isAdminMessage() {
        return adminMessage;
    }

    public void setAdminMessage(boolean adminMessage) {
        this.adminMessage = adminMessage;
    }

    /**
     * False on a new instance until setProcessed(true) is called.
     */
    @DatabaseField
    boolean processed;

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
