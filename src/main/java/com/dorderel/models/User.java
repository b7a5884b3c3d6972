/*
 * ORMLite entity for an operator account. It holds credentials and access token, device id,
 * contact data, warehouse, delegation, zone and department codes, parte number counters, engrase
 * counts and permission flags. Only username, name, password, accessToken, codigoAlmacen,
 * numParteAviso, numParteParte and totalEngrasesMes have setters. codigoZona, codDepartamento and
 * vehiculo have no accessor at all.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Operator account; username is the operator code the app logs in with.
 */
public class User {

    /**
     * ORMLite generates this id on insert. username, not id, is the indexed column.
     */
    @DatabaseField(generatedId = true) int id;
    /**
     * index = true makes ORMLite create an index on this column. It is not declared unique, so two
     * rows can share a username.
     */
    @DatabaseField(index = true) String username;
    @DatabaseField String name;
    @DatabaseField String password;
    @DatabaseField String alias;
    @DatabaseField String accessToken;
    @DatabaseField String deviceId;
    @DatabaseField String tipo;
    @DatabaseField String telefono;
    @DatabaseField String codigoAlmacen;
    @DatabaseField String codigoAlmacen2;
    @DatabaseField String codigoDelegacion;
    @DatabaseField String codigoZona;
    @DatabaseField String codDepartamento;
    @DatabaseField String vehiculo;
    /**
     * Both parte numbers are strings with setters. Any numeric step, such as "41" to "42", means
     * parsing and reformatting the value.
     */
    @DatabaseField String numParteAviso;
    @DatabaseField String numParteParte;
    /**
     * totalEngrases has only a getter, while totalEngrasesMes can also be set. Code here can
     * therefore change the monthly count but not the total.
     */
    @DatabaseField int totalEngrases;
    @DatabaseField int totalEngrasesMes;
    /**
     * None of the permission flags has a setter, and each is false on a new User object.
     */
    @DatabaseField boolean pda;
    @DatabaseField boolean supervisor;
    @DatabaseField boolean autonomo;
    @DatabaseField boolean checkParte;
    @DatabaseField boolean preparaMaterial;
    @DatabaseField boolean inventario;

    public User() {
    }

    public int getId() { return id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getAlias() { return alias; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getDeviceId() { return deviceId; }
    public String getTipo() { return tipo; }
    public String getTelefono() { return telefono; }
    public String getCodigoAlmacen() { return codigoAlmacen; }
    public void setCodigoAlmacen(String codigoAlmacen) { this.codigoAlmacen = codigoAlmacen; }
    public String getCodigoAlmacen2() { return codigoAlmacen2; }
    public String getCodigoDelegacion() { return codigoDelegacion; }
    public String getNumParteAviso() { return numParteAviso; }
    public void setNumParteAviso(String numParteAviso) { this.numParteAviso = numParteAviso; }
    public String getNumParteParte() { return numParteParte; }
    public void setNumParteParte(String numParteParte) { this.numParteParte = numParteParte; }
    public int getTotalEngrases() { return totalEngrases; }
    public int getTotalEngrasesMes() { return totalEngrasesMes; }
    public void setTotalEngrasesMes(int totalEngrasesMes) { this.totalEngrasesMes = totalEngrasesMes; }
    public boolean isPda() { return pda; }
    public boolean isSupervisor() { return supervisor; }
    public boolean isAutonomo() { return autonomo; }
    public boolean isCheckParte() { return checkParte; }
    public boolean isPreparaMaterial() { return preparaMaterial; }
    public boolean isInventario() { return inventario; }
}
