/*
 * Holds one row of settings that ORMLite persists: each annotated field is a column, and the id
 * string is the primary key that identifies the row. The values are booleans, integers, strings
 * and one date. Each is read and written through plain get/is and set accessors, which store and
 * return the field unchanged with no validation or derived values. ORMLite creates instances
 * through the no-argument constructor and fills the fields directly. Instances share no state and
 * need no particular order of calls.
 */
package com.dorderel.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * No field gives a columnName, so ORMLite names each column after the Java field exactly as
 * written, including the capital first letter. Renaming a field therefore changes the column it
 * reads and writes, and rows already stored under the old name would no longer be matched to it.
 */
public class Config {

    /**
     * Because of id=true this string is the primary key, and lookups and updates match rows on it.
     * Two Config objects with the same id describe the same row, and creating a second row with an
     * id already stored fails on the key. Nothing in this class assigns it, so it stays null until
     * setId is called.
     */
    @DatabaseField(id=true)
    String id;

    /**
     * The primitive int and boolean fields start at 0 and false in a new instance, so any setting
     * that is never assigned is saved as 0 or false rather than null. The String fields and the
     * Date field start as null instead.
     */
    @DatabaseField
    int SyncInterval;

    /**
     * String settings are stored as text columns and may hold null or an empty string; no format
     * check happens anywhere in this class.
     */
    @DatabaseField
    String SyncUrl;

    /**
     * The accessors for this field sit near those of SyncWifis further down, because the order of
     * the accessors does not follow the order of the fields.
     */
    @DatabaseField
    int ModoFichajesRevisiones;

    @DatabaseField
    boolean RequerirSesion;

    @DatabaseField
    boolean ModificarContactos;

    @DatabaseField
    boolean MostrarPrecioMateriales;

    @DatabaseField
    boolean PermitirCB;

    @DatabaseField
    boolean RequerirFirmante;

    @DatabaseField
    boolean RequerirPiso;

    @DatabaseField
    boolean RequerirFirmanteAusente;

    @DatabaseField
    boolean RequerirPisoAusente;

    @DatabaseField
    boolean RequerirFirmanteSinAcceso;

    @DatabaseField
    boolean RequerirPisoSinAcceso;

    @DatabaseField
    boolean RequerirFirmanteFirmaAgrupada;

    @DatabaseField
    boolean RequerirPisoFirmaAgrupada;

    /**
     * This is the only public field, so other code may read or assign it directly as well as
     * through getModoSeleccionAparato and setModoSeleccionAparato, and both routes touch the same
     * value. The remaining fields are package-private and can be reached directly only from inside
     * com.dorderel.models.
     */
    @DatabaseField
    public int ModoSeleccionAparato;

    @DatabaseField
    boolean RequerirEditarAvisosConCB;

    @DatabaseField
    boolean RequerirCBEnAvisos;

    @DatabaseField
    boolean RequerirFinalizarAvisosConCB;

    @DatabaseField
    boolean PedirParametrosAvisos;

    @DatabaseField
    boolean MultiplesOperariosAvisos;

    @DatabaseField
    boolean ImprimirTicketsAviso;

    @DatabaseField
    boolean ImprimirTicketsEngrase;

    @DatabaseField
    int TipoChecklist;

    @DatabaseField
    int TipoVerificacionChecklist;

    @DatabaseField
    boolean ChecklistPorUbicacion;

    @DatabaseField
    String TituloTicket;

    @DatabaseField
    String SubtituloTicket;

    @DatabaseField
    boolean MostrarNombreOperarioTicket;

    @DatabaseField
    boolean MostrarHorasTicket;

    @DatabaseField
    boolean ModificarAlmacen;

    @DatabaseField
    boolean MostrarFirmasTicket;

    /**
     * This is a second URL string kept alongside SyncUrl. The class stores the two independently
     * and never copies one into the other or falls back from one to the other.
     */
    @DatabaseField
    String SyncUrl2;

    @DatabaseField
    String SyncWifis;

    @DatabaseField
    boolean ImprimirFotosParte;

    @DatabaseField
    String PasswordPurgarDatos;

    @DatabaseField
    boolean MostrarChecklistTicket;

    /**
     * The width and height of the ticket signature are two independent ints with no range check,
     * so a config that never sets them carries 0 for both.
     */
    @DatabaseField
    int AnchoFirmaTicket;

    @DatabaseField
    int AltoFirmaTicket;

    @DatabaseField
    boolean MostrarFacturacion;

    @DatabaseField
    boolean ModificarHorasFichajes;

    @DatabaseField
    String TextoFirmaCliente;

    @DatabaseField
    boolean MostrarSegundoOperario;

    @DatabaseField
    boolean PermitirModificarDesplazamiento;

    @DatabaseField
    boolean ImprimirLogoTicket;

    @DatabaseField
    boolean ContactosPorAparato;

    @DatabaseField
    int TipoSeleccionArticulos;

    @DatabaseField
    boolean NoPermitirArticulosIncodificados;

    @DatabaseField
    boolean VerTodosContactos;

    @DatabaseField
    boolean VerTodosRecordatorios;

    @DatabaseField
    boolean OcultarDatosTelefono;

    @DatabaseField
    boolean OcultarMaterialesEnEngrase;

    @DatabaseField
    boolean MostrarChecklistSeguridad;

    @DatabaseField
    int TipoImpresora;

    @DatabaseField
    boolean VerDatosTecnicos;

    @DatabaseField
    boolean CheckFichajesAbiertos;


    /**
     * The constructor is kept explicit because ORMLite builds each loaded Config through a
     * no-argument constructor before it fills the fields. If another constructor were added
     * without this one, Java would drop the implicit default and loading rows would fail.
     */
    public Config() {
    }

    /**
     * Setters store the argument as given and getters return the field as it is. ORMLite reads and
     * writes the fields directly by default rather than calling these methods, so any logic added
     * to an accessor would not run when a row is loaded or saved.
     */
    public boolean isCheckFichajesAbiertos() {
        return CheckFichajesAbiertos;
    }

    public void setCheckFichajesAbiertos(boolean checkFichajesAbiertos) {
        CheckFichajesAbiertos = checkFichajesAbiertos;
    }

    /**
     * Returns the primary key, or null for an object that has not yet been given an id.
     */
    public String getId() {
        return id;
    }

    /**
     * Changing the id of a loaded object makes later updates and refreshes target the row with the
     * new id, if one exists, instead of renaming the row already stored.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored integer unchanged. This class applies no unit, default or lower bound, so
     * a config that never set the value returns 0.
     */
    public int getSyncInterval() {
        return SyncInterval;
    }

    public void setSyncInterval(int syncInterval) {
        SyncInterval = syncInterval;
    }

    public String getSyncUrl() {
        return SyncUrl;
    }

    public void setSyncUrl(String syncUrl) {
        SyncUrl = syncUrl;
    }

    public boolean isRequerirSesion() {
        return RequerirSesion;
    }

    public void setRequerirSesion(boolean requerirSesion) {
        RequerirSesion = requerirSesion;
    }

    public boolean isModificarContactos() {
        return ModificarContactos;
    }

    public void setModificarContactos(boolean modificarContactos) {
        ModificarContactos = modificarContactos;
    }

    public boolean isMostrarPrecioMateriales() {
        return MostrarPrecioMateriales;
    }

    public void setMostrarPrecioMateriales(boolean mostrarPrecioMateriales) {
        MostrarPrecioMateriales = mostrarPrecioMateriales;
    }

    public boolean isPermitirCB() {
        return PermitirCB;
    }

    public void setPermitirCB(boolean permitirCB) {
        PermitirCB = permitirCB;
    }

    public boolean isRequerirFirmante() {
        return RequerirFirmante;
    }

    public void setRequerirFirmante(boolean requerirFirmante) {
        RequerirFirmante = requerirFirmante;
    }

    public boolean isRequerirPiso() {
        return RequerirPiso;
    }

    public void setRequerirPiso(boolean requerirPiso) {
        RequerirPiso = requerirPiso;
    }

    public boolean isRequerirFirmanteAusente() {
        return RequerirFirmanteAusente;
    }

    public void setRequerirFirmanteAusente(boolean requerirFirmanteAusente) {
        RequerirFirmanteAusente = requerirFirmanteAusente;
    }

    public boolean isRequerirPisoAusente() {
        return RequerirPisoAusente;
    }

    public void setRequerirPisoAusente(boolean requerirPisoAusente) {
        RequerirPisoAusente = requerirPisoAusente;
    }

    public boolean isRequerirFirmanteSinAcceso() {
        return RequerirFirmanteSinAcceso;
    }

    public void setRequerirFirmanteSinAcceso(boolean requerirFirmanteSinAcceso) {
        RequerirFirmanteSinAcceso = requerirFirmanteSinAcceso;
    }

    public boolean isRequerirPisoSinAcceso() {
        return RequerirPisoSinAcceso;
    }

    public void setRequerirPisoSinAcceso(boolean requerirPisoSinAcceso) {
        RequerirPisoSinAcceso = requerirPisoSinAcceso;
    }

    public boolean isRequerirFirmanteFirmaAgrupada() {
        return RequerirFirmanteFirmaAgrupada;
    }

    public void setRequerirFirmanteFirmaAgrupada(boolean requerirFirmanteFirmaAgrupada) {
        RequerirFirmanteFirmaAgrupada = requerirFirmanteFirmaAgrupada;
    }

    public boolean isRequerirPisoFirmaAgrupada() {
        return RequerirPisoFirmaAgrupada;
    }

    public void setRequerirPisoFirmaAgrupada(boolean requerirPisoFirmaAgrupada) {
        RequerirPisoFirmaAgrupada = requerirPisoFirmaAgrupada;
    }

    /**
     * Reads the same field that other code can also read or assign directly, since
     * ModoSeleccionAparato is public.
     */
    public int getModoSeleccionAparato() {
        return ModoSeleccionAparato;
    }

    /**
     * The value is accepted without a range check, so any int, including negative numbers, is
     * stored as given.
     */
    public void setModoSeleccionAparato(int modoSeleccionAparato) {
        ModoSeleccionAparato = modoSeleccionAparato;
    }

    public boolean isRequerirEditarAvisosConCB() {
        return RequerirEditarAvisosConCB;
    }

    public void setRequerirEditarAvisosConCB(boolean requerirEditarAvisosConCB) {
        RequerirEditarAvisosConCB = requerirEditarAvisosConCB;
    }

    public boolean isRequerirCBEnAvisos() {
        return RequerirCBEnAvisos;
    }

    public void setRequerirCBEnAvisos(boolean requerirCBEnAvisos) {
        RequerirCBEnAvisos = requerirCBEnAvisos;
    }

    public boolean isRequerirFinalizarAvisosConCB() {
        return RequerirFinalizarAvisosConCB;
    }

    public void setRequerirFinalizarAvisosConCB(boolean requerirFinalizarAvisosConCB) {
        RequerirFinalizarAvisosConCB = requerirFinalizarAvisosConCB;
    }

    public boolean isPedirParametrosAvisos() {
        return PedirParametrosAvisos;
    }

    public void setPedirParametrosAvisos(boolean pedirParametrosAvisos) {
        PedirParametrosAvisos = pedirParametrosAvisos;
    }

    public boolean isMultiplesOperariosAvisos() {
        return MultiplesOperariosAvisos;
    }

    public void setMultiplesOperariosAvisos(boolean multiplesOperariosAvisos) {
        MultiplesOperariosAvisos = multiplesOperariosAvisos;
    }

    public boolean isImprimirTicketsAviso() {
        return ImprimirTicketsAviso;
    }

    public void setImprimirTicketsAviso(boolean imprimirTicketsAviso) {
        ImprimirTicketsAviso = imprimirTicketsAviso;
    }

    public boolean isImprimirTicketsEngrase() {
        return ImprimirTicketsEngrase;
    }

    public void setImprimirTicketsEngrase(boolean imprimirTicketsEngrase) {
        ImprimirTicketsEngrase = imprimirTicketsEngrase;
    }

    public int getTipoChecklist() {
        return TipoChecklist;
    }

    public void setTipoChecklist(int tipoChecklist) {
        TipoChecklist = tipoChecklist;
    }

    public int getTipoVerificacionChecklist() {
        return TipoVerificacionChecklist;
    }

    public void setTipoVerificacionChecklist(int tipoVerificacionChecklist) {
        TipoVerificacionChecklist = tipoVerificacionChecklist;
    }

    public boolean isChecklistPorUbicacion() {
        return ChecklistPorUbicacion;
    }

    public void setChecklistPorUbicacion(boolean checklistPorUbicacion) {
        ChecklistPorUbicacion = checklistPorUbicacion;
    }

    public String getTituloTicket() {
        return TituloTicket;
    }

    public void setTituloTicket(String tituloTicket) {
        TituloTicket = tituloTicket;
    }

    public String getSubtituloTicket() {
        return SubtituloTicket;
    }

    public void setSubtituloTicket(String subtituloTicket) {
        SubtituloTicket = subtituloTicket;
    }

    public boolean isMostrarNombreOperarioTicket() {
        return MostrarNombreOperarioTicket;
    }

    public void setMostrarNombreOperarioTicket(boolean mostrarNombreOperarioTicket) {
        MostrarNombreOperarioTicket = mostrarNombreOperarioTicket;
    }

    public boolean isMostrarHorasTicket() {
        return MostrarHorasTicket;
    }

    public void setMostrarHorasTicket(boolean mostrarHorasTicket) {
        MostrarHorasTicket = mostrarHorasTicket;
    }

    public boolean isModificarAlmacen() {
        return ModificarAlmacen;
    }

    public void setModificarAlmacen(boolean modificarAlmacen) {
        ModificarAlmacen = modificarAlmacen;
    }

    public boolean isMostrarFirmasTicket() {
        return MostrarFirmasTicket;
    }

    public void setMostrarFirmasTicket(boolean mostrarFirmasTicket) {
        MostrarFirmasTicket = mostrarFirmasTicket;
    }

    public String getSyncUrl2() {
        return SyncUrl2;
    }

    public void setSyncUrl2(String syncUrl2) {
        SyncUrl2 = syncUrl2;
    }

    public String getSyncWifis() {
        return SyncWifis;
    }

    public void setSyncWifis(String syncWifis) {
        SyncWifis = syncWifis;
    }

    /**
     * These are the accessors for ModoFichajesRevisiones, whose field is declared near the top of
     * the field list rather than next to them.
     */
    public int getModoFichajesRevisiones() {
        return ModoFichajesRevisiones;
    }

    public void setModoFichajesRevisiones(int modoFichajesRevisiones) {
        ModoFichajesRevisiones = modoFichajesRevisiones;
    }

    public boolean isImprimirFotosParte() {
        return ImprimirFotosParte;
    }

    public void setImprimirFotosParte(boolean imprimirFotosParte) {
        ImprimirFotosParte = imprimirFotosParte;
    }

    /**
     * Returns the string exactly as stored, or null if it was never set; no comparison or
     * transformation happens here.
     */
    public String getPasswordPurgarDatos() {
        return PasswordPurgarDatos;
    }

    public void setPasswordPurgarDatos(String passwordPurgarDatos) {
        PasswordPurgarDatos = passwordPurgarDatos;
    }

    public boolean isMostrarChecklistTicket() {
        return MostrarChecklistTicket;
    }

    public void setMostrarChecklistTicket(boolean mostrarChecklistTicket) {
        MostrarChecklistTicket = mostrarChecklistTicket;
    }

    public int getAnchoFirmaTicket() {
        return AnchoFirmaTicket;
    }

    public void setAnchoFirmaTicket(int anchoFirmaTicket) {
        AnchoFirmaTicket = anchoFirmaTicket;
    }

    public int getAltoFirmaTicket() {
        return AltoFirmaTicket;
    }

    public void setAltoFirmaTicket(int altoFirmaTicket) {
        AltoFirmaTicket = altoFirmaTicket;
    }

    public boolean isMostrarFacturacion() {
        return MostrarFacturacion;
    }

    public void setMostrarFacturacion(boolean mostrarFacturacion) {
        MostrarFacturacion = mostrarFacturacion;
    }

    public boolean isModificarHorasFichajes() {
        return ModificarHorasFichajes;
    }

    public void setModificarHorasFichajes(boolean modificarHorasFichajes) {
        ModificarHorasFichajes = modificarHorasFichajes;
    }

    public String getTextoFirmaCliente() {
        return TextoFirmaCliente;
    }

    public void setTextoFirmaCliente(String textoFirmaCliente) {
        TextoFirmaCliente = textoFirmaCliente;
    }

    public boolean isMostrarSegundoOperario() {
        return MostrarSegundoOperario;
    }

    public void setMostrarSegundoOperario(boolean mostrarSegundoOperario) {
        MostrarSegundoOperario = mostrarSegundoOperario;
    }

    public boolean isPermitirModificarDesplazamiento() {
        return PermitirModificarDesplazamiento;
    }

    public void setPermitirModificarDesplazamiento(boolean permitirModificarDesplazamiento) {
        PermitirModificarDesplazamiento = permitirModificarDesplazamiento;
    }

    public boolean isImprimirLogoTicket() {
        return ImprimirLogoTicket;
    }

    public void setImprimirLogoTicket(boolean imprimirLogoTicket) {
        ImprimirLogoTicket = imprimirLogoTicket;
    }

    public boolean isContactosPorAparato() {
        return ContactosPorAparato;
    }

    public void setContactosPorAparato(boolean contactosPorAparato) {
        ContactosPorAparato = contactosPorAparato;
    }

    /**
     * Like the other integer modes, TipoSeleccionArticulos is returned as stored; nothing in this
     * class limits it to a fixed set of values.
     */
    public int getTipoSeleccionArticulos() {
        return TipoSeleccionArticulos;
    }

    public void setTipoSeleccionArticulos(int tipoSeleccionArticulos) {
        TipoSeleccionArticulos = tipoSeleccionArticulos;
    }

    public boolean isNoPermitirArticulosIncodificados() {
        return NoPermitirArticulosIncodificados;
    }

    public void setNoPermitirArticulosIncodificados(boolean noPermitirArticulosIncodificados) {
        NoPermitirArticulosIncodificados = noPermitirArticulosIncodificados;
    }

    public boolean isVerTodosContactos() {
        return VerTodosContactos;
    }

    public void setVerTodosContactos(boolean verTodosContactos) {
        VerTodosContactos = verTodosContactos;
    }

    public boolean isVerTodosRecordatorios() {
        return VerTodosRecordatorios;
    }

    public void setVerTodosRecordatorios(boolean verTodosRecordatorios) {
        VerTodosRecordatorios = verTodosRecordatorios;
    }

    public boolean isOcultarDatosTelefono() {
        return OcultarDatosTelefono;
    }

    public void setOcultarDatosTelefono(boolean ocultarDatosTelefono) {
        OcultarDatosTelefono = ocultarDatosTelefono;
    }

    public boolean isOcultarMaterialesEnEngrase() {
        return OcultarMaterialesEnEngrase;
    }

    public void setOcultarMaterialesEnEngrase(boolean ocultarMaterialesEnEngrase) {
        OcultarMaterialesEnEngrase = ocultarMaterialesEnEngrase;
    }

    public boolean isMostrarChecklistSeguridad() {
        return MostrarChecklistSeguridad;
    }

    public void setMostrarChecklistSeguridad(boolean mostrarChecklistSeguridad) {
        MostrarChecklistSeguridad = mostrarChecklistSeguridad;
    }

    /**
     * TipoImpresora starts at 0 when it is never set, so readers of this value receive 0 rather
     * than null for a fresh config.
     */
    public int getTipoImpresora() {
        return TipoImpresora;
    }

    public void setTipoImpresora(int tipoImpresora) {
        TipoImpresora = tipoImpresora;
    }

    public boolean isVerDatosTecnicos() {
        return VerDatosTecnicos;
    }

    public void setVerDatosTecnicos(boolean verDatosTecnicos) {
        VerDatosTecnicos = verDatosTecnicos;
    }

    /**
     * Last time ActivityService saw the operator move.
     */
    @DatabaseField
    Date LastMoveStep;

    /**
     * Stores the given Date reference without copying it. If the caller changes that Date object
     * before the config is saved, the saved value changes with it.
     */
    public void setLastMoveStep(Date lastMoveStep) {
        LastMoveStep = lastMoveStep;
    }
}
