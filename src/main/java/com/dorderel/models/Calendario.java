package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Calendar day (holiday, shift or, with tipo "V", holidays of the operator).
 */
public class Calendario {

    /**
     * The id is generated, so the key does not stop two rows for the same fecha.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField int dia;
    @DatabaseField int ejercicio;
    @DatabaseField Date fecha;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;
    @DatabaseField String tipo;
    @DatabaseField String tipoHorario;

    public Calendario() {
    }
}
