package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Questionnaire header; its lines (LineaCuestionario) name it by cuestionarioId.
 */
public class Cuestionario {

    /**
     * The id is text and is not generated. LineaCuestionario rows point to it through
     * cuestionarioId.
     */
    @DatabaseField(id = true) String id;
    @DatabaseField String tipoCuestionarioId;
    @DatabaseField String tipoDestinatario;
    @DatabaseField String descripcion;
    @DatabaseField Date fechaInicio;
    @DatabaseField Date fechaFin;

    public Cuestionario() {
    }
}
