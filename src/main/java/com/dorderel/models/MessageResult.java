/*
 * ORMLite row for an operator's reply to a Message, holding who answered, when, a numeric result
 * type and free text. The class exposes setters only, so code here fills a reply; fechaTraspaso
 * stays null until a transfer date is set.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Answer of the operator to a Message, sent while fechaTraspaso is null.
 */
public class MessageResult {

    @DatabaseField(generatedId = true) int id;
    /**
     * With foreign = true, ORMLite stores only the Message's id in this row. canBeNull lets a
     * reply be saved with no linked Message.
     */
    @DatabaseField(foreign = true, canBeNull = true) Message message;
    @DatabaseField String codigoOperario;
    @DatabaseField Date resultDate;
    @DatabaseField int resultType;
    @DatabaseField String resultText;
    @DatabaseField Date fechaTraspaso;

    public MessageResult() {
    }

    public void setMessage(Message message) { this.message = message; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public void setResultDate(Date resultDate) { this.resultDate = resultDate; }
    public void setResultType(int resultType) { this.resultType = resultType; }
    public void setResultText(String resultText) { this.resultText = resultText; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
}
