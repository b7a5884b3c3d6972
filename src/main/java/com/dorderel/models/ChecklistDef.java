/*
 * ORMLite entity for a checklist template line. It holds the period, zone and device it applies
 * to, plus many device-feature columns. Only a few fields have getters.
 * Checklist.mapFromChecklistDef reads descripcion, ubicacion and idDorderel to seed an answer.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Checklist template item, chosen by device type, period, zone and device features.
 */
public class ChecklistDef {

    /**
     * Database-generated local key, distinct from idDorderel.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField int idDorderel;
    @DatabaseField String descripcion;
    @DatabaseField String tipo;
    @DatabaseField int numLinea;
    @DatabaseField String ubicacion;
    @DatabaseField String modelo;
    @DatabaseField int ejercicio;
    @DatabaseField int mes;
    @DatabaseField String codigoZona;
    @DatabaseField String codigoAparato;
    @DatabaseField String codigoVisita;
    @DatabaseField String opEspecial;
    @DatabaseField String tipoPlanning;
    /**
     * The feature columns from here down are plain text. None has a getter except
     * ubicacionContrapeso.
     */
    @DatabaseField String tipoTelefono;
    @DatabaseField String tipoParacaidas;
    @DatabaseField String tipoSalaMaquinas;
    @DatabaseField String situacionSalaMaquinas;
    @DatabaseField String grupoTractor;
    @DatabaseField String guiasCabina;
    @DatabaseField String tipoSuspension;
    @DatabaseField String guiasContrapeso;
    @DatabaseField String ubicacionContrapeso;
    @DatabaseField String limiteCabina;

    public ChecklistDef() {
    }

    public int getId() { return id; }
    public int getIdDorderel() { return idDorderel; }
    public String getDescripcion() { return descripcion; }
    public String getTipo() { return tipo; }
    public int getNumLinea() { return numLinea; }
    public String getUbicacion() { return ubicacion; }
    public String getModelo() { return modelo; }
    public String getUbicacionContrapeso() { return ubicacionContrapeso; }
}
