package com.dorderel.models;

import com.dorderel.utils.GsonHelper;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Value of one technical variable for one lift, keyed by an Id that comes from the data rather
 * than being generated.
 */
public class VariableTecnicaAparato {

    /*	CONF	Id	int, ID Main, no nulo, único
        CONF	aparatoId	Varchar, ID del aparato
        CONF	variableId	Varchar, Identificador del campo
        CONF	valor	Varchar, Valor de la variable en este aparato concreto
        CONF	observaciones	Varchar, Comentarios
        CONF	variable	LineaPlantillaDatosTecnicos, definición del campo*/

    @DatabaseField(id = true)
    int Id;
    /**
     * Field names start with capitals, and those names are the ORMLite column names and the Gson
     * keys.
     */
    @DatabaseField String AparatoId;
    @DatabaseField String VariableId;
    @DatabaseField String Valor;
    @DatabaseField String Observaciones;
    @DatabaseField Date fechaModificacion;

    /**
     * Definition of the field; it is not persisted and is excluded from Gson, so it has to be
     * attached after loading.
     */
    @GsonHelper.GSonExclude LineaPlantillaDatosTecnicos variable;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getAparatoId() {
        return AparatoId;
    }

    public void setAparatoId(String aparatoId) {
        AparatoId = aparatoId;
    }

    public String getVariableId() {
        return VariableId;
    }

    public void setVariableId(String variableId) {
        VariableId = variableId;
    }

    public String getValor() {
        return Valor;
    }

    public void setValor(String valor) {
        Valor = valor;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public LineaPlantillaDatosTecnicos getVariable() {
        return variable;
    }

    public void setVariable(LineaPlantillaDatosTecnicos variable) {
        this.variable = variable;
    }

    public Date getFechaModificacion() {
        return fechaModificacion;
    }

    public void setFechaModificacion(Date fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

}
