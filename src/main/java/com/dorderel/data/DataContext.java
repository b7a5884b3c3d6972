/*
 * Lazily builds and caches one repository object per data area, each held in a private static
 * field and handed out by a public static getter. Every getter takes the same path: if its field
 * is still null, it obtains a helper from DatabaseHelper.getInstance using the application
 * context, passes that helper to the repository constructor, stores the result and returns the
 * field. Later calls return the stored object. The fields share no state, so getters can be called
 * in any order, and only the areas actually requested are ever built. Nothing in the class clears
 * a field once it is set.
 */
package com.dorderel.data;

import com.dorderel.app.DorderelApplication;
import com.dorderel.data.pci.RepoAgentes;
import com.dorderel.data.pci.RepoCargas;
import com.dorderel.data.pci.RepoEficacias;
import com.dorderel.data.pci.RepoLongitudes;
import com.dorderel.data.pci.RepoMarcas;
import com.dorderel.data.pci.RepoModelos;
import com.dorderel.data.pci.RepoOTPCI;

/**
 * Every member is static and no constructor is declared, so Java supplies a public no-argument
 * one. An instance would carry no state, and the getters are reached through the class name, for
 * example DataContext.getAvisos().
 */
public class DataContext {

    /**
     * Static reference fields default to null, and that null is the only signal each getter uses
     * to decide that its repository still has to be built. The fields are private and have no
     * setters, so the only way one gets a value is through its own getter's construction, and
     * nothing here resets it afterwards.
     */
    private static RepoUsers users;
    private static RepoSesiones sesiones;
    private static RepoPartes partes;
    private static RepoAparatos aparatos;
    private static RepoEngrases engrases;
    private static RepoGrupoEngrases grupoEngrases;
    private static RepoGrupoOT grupoOTs;
    private static RepoStock stock;
    private static RepoArticulos articulos;
    /**
     * The getters below do not follow field order; getPartesDiarios, for instance, sits near the
     * end of the class. Searching for a field's name is the quickest way to pair it with the
     * getter that fills it.
     */
    private static RepoPartesDiarios partesDiarios;
    private static RepoDepartamentos departamentos;
    private static RepoChecklist checklist;
    private static RepoChecklistDef checklistDef;
    private static RepoTiposPlanning tiposPlanning;
    private static RepoAuditorias auditorias;
    private static RepoRecordatorios recordatorios;
    private static RepoEmpresas empresas;
    private static RepoDelegaciones delegaciones;
    private static RepoVehiculos vehiculos;
    private static RepoConceptos conceptos;
    private static RepoFichajesVehiculo fichajesVehiculo;
    private static RepoTrabajosOperario trabajosOperario;
    private static RepoAverias averias;
    private static RepoMotivos motivos;
    private static RepoFirmasExternas firmasExternas;
    private static RepoEquipoMedicion equipoMedicion;
    private static RepoEmplazamiento emplazamiento;
    private static RepoEquipoMedicionList equipoMedicionList;
    private static RepoContactos contactos;
    private static RepoZonas zonas;
    private static RepoFotos fotos;
    private static RepoFotosAparato fotosAparato;
    private static RepoAlmacenes almacenes;
    private static RepoMateriales materiales;
    private static RepoFichajes fichajes;
    private static RepoParametros parametros;
    private static RepoAvisos avisos;
    private static RepoOrdenesTrabajo ordenesTrabajo;
    private static RepoAnomalias anomalias;
    private static RepoProveedores proveedores;
    private static RepoPedidos pedidos;
    private static RepoConfig config;
    private static RepoVerifylistDef verifylistDef;
    private static RepoVerifylist verifylist;
    private static RepoMessages messages;
    private static RepoFacturas facturas;
    private static RepoTareas tareas;
    private static RepoParteMateriales parteMateriales;
    private static RepoRepasos repasos;
    private static RepoMaterialesTraspasados materialesTraspasados;
    /**
     * movimientos is filled and returned by getMovimientosStock, not by a getter named after the
     * field.
     */
    private static RepoMovimientosStock movimientos;
    private static RepoTipoRecordatorios tipoRecordatorios;
    private static RepoGps gps;
    private static RepoTipoSesiones tipoSesiones;
    private static RepoChecklistOT checklistOT;
    private static RepoIncidencias incidencias;
    private static RepoDatosTecnicos datosTecnicos;
    private static RepoExtintores extintores;
    /**
     * The field name checklistSeguridadDef swaps the word order used by its type
     * RepoChecklistDefSeguridad and its getter getChecklistDefSeguridad. It is a separate cache
     * from checklistSeguridad below, so building one leaves the other null.
     */
    private static RepoChecklistDefSeguridad checklistSeguridadDef;
    private static RepoChecklistSeguridad checklistSeguridad;
    private static RepoActas actas;
    private static RepoAdministrador administradores;
    private static RepoMando mandos;
    private static RepoMantenimientoPlus mantenimientosPlus;
    /**
     * tiposAvisos and the next field, tiposAparatos, are plural, while their types and their
     * getters, getTipoAviso and getTipoAparato, use the singular.
     */
    private static RepoTipoAviso tiposAvisos;
    private static RepoTipoAparato tiposAparatos;
    private static RepoMotivoParadoConflictivo motivoParadoConflictivo;
    private static RepoResolucionAviso resolucionAviso;
    private static RepoEfectoAviso efectoAviso;
    private static RepoCausaAviso causaAviso;
    private static RepoRegistroOperario registroOperarios;
    private static RepoMaterialesAlmacen materialesAlmacen;
    private static RepoAtrapamientos atrapamientos;
    /**
     * documentos is declared among the middle fields, but its getter getDocumentos comes late in
     * the class, just after getPresupuestos.
     */
    private static RepoDocumentos documentos;
    private static RepoAppLog appLog;
    /**
     * Returned by getSolicitudPresupuesto, whose name is singular although this field and its type
     * are plural.
     */
    private static RepoSolicitudesPresupuesto solicitudesPresupuesto;
    /**
     * texto is singular, while its type RepoTextos and its getter getTextos are plural.
     */
    private static RepoTextos texto;
    private static RepoCliente clientes;
    private static RepoRemesa remesas;
    private static RepoGastos gastos;
    private static RepoCuestionario cuestionario;
    private static RepoPresencias presencias;
    private static RepoNegocios negocios;
    private static RepoEstadoRecordatorio estadoRecordatorios;
    private static RepoComunicado comunicados;
    private static RepoPlantillaDatosTecnicos plantillasDatosTecnicos;
    /**
     * These seven fields, otpci through marcas, are the only ones whose types come from the
     * imported pci subpackage. Every other Repo type here, and DatabaseHelper, is used without an
     * import and so resolves within this package.
     */
    private static RepoOTPCI otpci;
    private static RepoCargas cargas;
    private static RepoAgentes agentes;
    private static RepoEficacias eficacias;
    private static RepoLongitudes longitudes;
    private static RepoModelos modelos;
    private static RepoMarcas marcas;
    private static RepoCards cards;
    private static RepoCalendario calendario;
    /**
     * llamada is returned by getLlamadas, a plural getter name over a singular field and type.
     */
    private static RepoLlamada llamada;
    private static RepoLineaRevision lineaRevision;
    private static RepoLineaAveria lineaAveria;
    /**
     * Holds a RepoFrecuenciasMantenimiento, plural in the type, and is returned by the
     * singular-named getFrecuenciaMantenimiento.
     */
    private static RepoFrecuenciasMantenimiento frecuenciaMantenimiento;
    /**
     * presupuesto is returned by getPresupuestos. Do not confuse it with solicitudesPresupuesto,
     * which has its own type, field and getter.
     */
    private static RepoPresupuesto presupuesto;
    private static RepoUbicacionArticulo ubicacionArticulo;
    private static RepoInventario inventario;
    private static RepoAres ares;
    private static RepoEstudioSeguridad estudioSeguridad;
    private static RepoChecklistEstudioSeguridad checklistEstudioSeguridad;
    private static RepoLineaSeguridad lineaSeguridad;


    /**
     * The first call needs DorderelApplication.getAppContext() to be available, because the
     * repository is built from DatabaseHelper.getInstance with that context. Calling any getter
     * before the application context exists hands that value straight to DatabaseHelper on first
     * use. Later calls skip the construction and return the cached instance.
     */
    public static RepoUsers getUsers() {
        // The null test is the entire caching rule. If DatabaseHelper.getInstance or the RepoUsers
        // constructor throws, the assignment never runs, users stays null and the exception
        // reaches the caller. The next call then retries the whole construction rather than
        // returning a half-built object.
        if (users == null)
            users = new RepoUsers(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        // A normal return is never null: either the field was already set, or it was just assigned
        // the result of new, which cannot be null. Two successful calls therefore return the same
        // reference, so getUsers() == getUsers() holds.
        return users;
    }

    /**
     * Worked trace of the shared pattern: the first getAvisos call finds avisos null, builds a
     * RepoAvisos around the helper returned for the application context, stores it and returns it.
     * A second call finds the field set and returns that same RepoAvisos without calling
     * DatabaseHelper again.
     */
    public static RepoAvisos getAvisos() {
        if (avisos == null)
            avisos = new RepoAvisos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return avisos;
    }

    /**
     * Each getter calls DatabaseHelper.getInstance on its own first call rather than sharing a
     * stored helper. Whether those calls hand back one shared helper is decided inside
     * DatabaseHelper, not here.
     */
    public static RepoAparatos getAparatos() {
        if (aparatos == null)
            aparatos = new RepoAparatos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return aparatos;
    }

    /**
     * Building one repository here never builds another: getEngrases touches only engrases, so a
     * caller that needs several repositories must request each one.
     */
    public static RepoEngrases getEngrases() {
        if (engrases == null)
            engrases = new RepoEngrases(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return engrases;
    }

    /**
     * grupoEngrases is cached independently of engrases; calling getGrupoEngrases leaves engrases
     * null until getEngrases is called.
     */
    public static RepoGrupoEngrases getGrupoEngrases() {
        if (grupoEngrases == null)
            grupoEngrases = new RepoGrupoEngrases(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return grupoEngrases;
    }

    /**
     * Cached apart from ordenesTrabajo and otpci; each of the three getters builds its own
     * repository type.
     */
    public static RepoGrupoOT getGrupoOTs() {
        if (grupoOTs == null)
            grupoOTs = new RepoGrupoOT(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return grupoOTs;
    }

    /**
     * articulos is a separate cache from stock, ubicacionArticulo and inventario, each of which is
     * built only by its own getter.
     */
    public static RepoArticulos getArticulos() {
        if (articulos == null)
            articulos = new RepoArticulos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return articulos;
    }

    /**
     * The return type is the concrete repository class. Using a different implementation means
     * changing the constructor call here, because no setter or parameter exists to swap one in.
     */
    public static RepoTiposPlanning getTiposPlanning() {
        if (tiposPlanning == null)
            tiposPlanning = new RepoTiposPlanning(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return tiposPlanning;
    }

    /**
     * equipoMedicion and equipoMedicionList, built in getEquipoMedicionList below, are distinct
     * fields with distinct repository types.
     */
    public static RepoEquipoMedicion getEquipoMedicion() {
        if (equipoMedicion == null)
            equipoMedicion = new RepoEquipoMedicion(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return equipoMedicion;
    }

    public static RepoEmplazamiento getEmplazamiento() {
        if (emplazamiento == null)
            emplazamiento = new RepoEmplazamiento(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return emplazamiento;
    }

    public static RepoEquipoMedicionList getEquipoMedicionList() {
        if (equipoMedicionList == null)
            equipoMedicionList = new RepoEquipoMedicionList(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return equipoMedicionList;
    }

    /**
     * One of six checklist caches, alongside checklist, checklistOT, checklistSeguridad,
     * checklistSeguridadDef and checklistEstudioSeguridad; none shares an instance with another.
     */
    public static RepoChecklistDef getChecklistDef() {
        if (checklistDef == null)
            checklistDef = new RepoChecklistDef(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return checklistDef;
    }

    /**
     * Like the rest, this getter does nothing beyond construction and caching; all further
     * behaviour comes from the returned RepoGps object.
     */
    public static RepoGps getGps() {
        if (gps == null)
            gps = new RepoGps(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return gps;
    }

    /**
     * materiales is one of four material-related caches, with materialesAlmacen,
     * materialesTraspasados and parteMateriales, each with its own getter and type.
     */
    public static RepoMateriales getMateriales() {
        if (materiales == null)
            materiales = new RepoMateriales(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return materiales;
    }

    public static RepoChecklist getChecklist() {
        if (checklist == null)
            checklist = new RepoChecklist(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return checklist;
    }

    /**
     * The blank line after the signature, as in getRecordatorios, changes nothing; the body
     * follows the same lazy pattern. fotosAparato is cached separately by getFotosAparato.
     */
    public static RepoFotos getFotos() {

        if (fotos == null)
            fotos = new RepoFotos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return fotos;
    }

    public static RepoZonas getZonas() {
        if (zonas == null)
            zonas = new RepoZonas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return zonas;
    }

    public static RepoContactos getContactos() {
        if (contactos == null)
            contactos = new RepoContactos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return contactos;
    }

    /**
     * Because nothing here replaces a built repository, whatever the RepoParametros instance holds
     * internally is kept for as long as the class stays loaded.
     */
    public static RepoParametros getParametros() {
        if (parametros == null)
            parametros = new RepoParametros(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return parametros;
    }


    /**
     * recordatorios, tipoRecordatorios and estadoRecordatorios are three independent caches, built
     * by getRecordatorios, getTipoRecordatorios and getEstadoRecordatorios respectively.
     */
    public static RepoRecordatorios getRecordatorios() {

        if (recordatorios == null)
            recordatorios = new RepoRecordatorios(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return recordatorios;
    }

    public static RepoAnomalias getAnomalias() {
        if (anomalias == null)
            anomalias = new RepoAnomalias(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return anomalias;
    }

    /**
     * ordenesTrabajo is filled only here; grupoOTs and checklistOT are built by their own getters
     * and are never created as a side effect of this one.
     */
    public static RepoOrdenesTrabajo getOrdenesTrabajo() {
        if (ordenesTrabajo == null)
            ordenesTrabajo = new RepoOrdenesTrabajo(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return ordenesTrabajo;
    }

    public static RepoFirmasExternas getFirmasExternas() {
        if (firmasExternas == null)
            firmasExternas = new RepoFirmasExternas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return firmasExternas;
    }

    public static RepoConceptos getConceptos() {
        if (conceptos == null)
            conceptos = new RepoConceptos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return conceptos;
    }

    /**
     * fichajes and fichajesVehiculo are separate fields, so creating one through getFichajes
     * leaves getFichajesVehiculo to build the other on its own first call.
     */
    public static RepoFichajes getFichajes() {
        if (fichajes == null)
            fichajes = new RepoFichajes(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return fichajes;
    }

    public static RepoAuditorias getAuditorias() {
        if (auditorias == null)
            auditorias = new RepoAuditorias(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return auditorias;
    }

    public static RepoPresencias getPresencias() {
        if (presencias == null)
            presencias = new RepoPresencias(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return presencias;
    }

    /**
     * getVehiculos fills only vehiculos; it does not create fichajesVehiculo, and
     * getFichajesVehiculo does not create this one.
     */
    public static RepoVehiculos getVehiculos() {
        if (vehiculos == null)
            vehiculos = new RepoVehiculos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return vehiculos;
    }

    public static RepoFichajesVehiculo getFichajesVehiculo() {
        if (fichajesVehiculo == null)
            fichajesVehiculo = new RepoFichajesVehiculo(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return fichajesVehiculo;
    }

    public static RepoTrabajosOperario getTrabajosOperario() {
        if (trabajosOperario == null)
            trabajosOperario = new RepoTrabajosOperario(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return trabajosOperario;
    }

    /**
     * partes, partesDiarios and parteMateriales differ only in suffix, yet they are three
     * unrelated caches; each getter tests and fills just its own field.
     */
    public static RepoPartes getPartes() {
        if (partes == null)
            partes = new RepoPartes(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return partes;
    }

    /**
     * averias and lineaAveria are separate caches, so getAverias fills only averias.
     */
    public static RepoAverias getAverias() {
        if (averias == null)
            averias = new RepoAverias(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return averias;
    }

    public static RepoMotivos getMotivos() {
        if (motivos == null)
            motivos = new RepoMotivos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return motivos;
    }

    public static RepoEmpresas getEmpresas() {
        if (empresas == null)
            empresas = new RepoEmpresas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return empresas;
    }

    public static RepoDepartamentos getDepartamentos() {
        if (departamentos == null)
            departamentos = new RepoDepartamentos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return departamentos;
    }

    public static RepoAlmacenes getAlmacenes() {
        if (almacenes == null)
            almacenes = new RepoAlmacenes(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return almacenes;
    }

    /**
     * sesiones and tipoSesiones, built in getTipoSesiones, are independent; neither getter calls
     * the other.
     */
    public static RepoSesiones getSesiones() {
        if (sesiones == null)
            sesiones = new RepoSesiones(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return sesiones;
    }

    public static RepoProveedores getProveedores() {
        if (proveedores == null)
            proveedores = new RepoProveedores(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return proveedores;
    }

    public static RepoPedidos getPedidos() {
        if (pedidos == null)
            pedidos = new RepoPedidos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return pedidos;
    }

    public static RepoFotosAparato getFotosAparato() {
        if (fotosAparato == null)
            fotosAparato = new RepoFotosAparato(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return fotosAparato;
    }

    /**
     * config keeps a single RepoConfig for as long as the class stays loaded. A later call does
     * not rebuild it even if the application context has since changed, because the null test
     * alone decides whether construction happens.
     */
    public static RepoConfig getConfig() {
        if (config == null)
            config = new RepoConfig(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return config;
    }

    public static RepoMessages getMessages() {
        if (messages == null)
            messages = new RepoMessages(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return messages;
    }

    /**
     * getVerifylistDef and getVerifylist each build only their own field, so requesting one leaves
     * the other null until its getter runs.
     */
    public static RepoVerifylistDef getVerifylistDef() {
        if (verifylistDef == null)
            verifylistDef = new RepoVerifylistDef(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return verifylistDef;
    }

    public static RepoVerifylist getVerifylist() {
        if (verifylist == null)
            verifylist = new RepoVerifylist(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return verifylist;
    }

    public static RepoFacturas getFacturas() {
        if (facturas == null)
            facturas = new RepoFacturas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return facturas;
    }

    public static RepoParteMateriales getParteMateriales() {
        if (parteMateriales == null)
            parteMateriales = new RepoParteMateriales(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return parteMateriales;
    }

    public static RepoRepasos getRepasos() {
        if (repasos == null)
            repasos = new RepoRepasos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return repasos;
    }

    /**
     * The getter name adds Stock to the field name movimientos. stock itself is cached separately
     * by getStock, just below.
     */
    public static RepoMovimientosStock getMovimientosStock() {
        if (movimientos == null)
            movimientos = new RepoMovimientosStock(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return movimientos;
    }

    public static RepoStock getStock() {
        if (stock == null)
            stock= new RepoStock(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return stock;
    }

    public static RepoTipoRecordatorios getTipoRecordatorios() {
        if (tipoRecordatorios == null)
            tipoRecordatorios = new RepoTipoRecordatorios(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return tipoRecordatorios;
    }

    public static RepoTareas getTareas() {
        if (tareas == null)
            tareas = new RepoTareas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return tareas;
    }

    public static RepoTipoSesiones getTipoSesiones() {
        if (tipoSesiones == null)
            tipoSesiones = new RepoTipoSesiones(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return tipoSesiones;
    }

    public static RepoChecklistOT getChecklistOT() {
        if (checklistOT == null)
            checklistOT = new RepoChecklistOT(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return checklistOT;
    }

    public static RepoMaterialesTraspasados getMaterialesTraspasados() {
        if (materialesTraspasados == null)
            materialesTraspasados = new RepoMaterialesTraspasados(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return materialesTraspasados;
    }

    /**
     * incidencias, datosTecnicos and extintores follow the same test-then-build rule: the first
     * call of each pays the construction cost, and later calls only read the field.
     */
    public static RepoIncidencias getIncidencias() {
        if (incidencias== null)
            incidencias= new RepoIncidencias(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return incidencias;
    }

    public static RepoDatosTecnicos getDatosTecnicos() {
        if (datosTecnicos== null)
            datosTecnicos= new RepoDatosTecnicos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return datosTecnicos;
    }

    public static RepoExtintores getExtintores() {
        if (extintores== null)
            extintores= new RepoExtintores(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return extintores;
    }

    /**
     * Fills checklistSeguridadDef, the field whose name orders its words differently from this
     * getter.
     */
    public static RepoChecklistDefSeguridad getChecklistDefSeguridad() {
        if (checklistSeguridadDef == null)
            checklistSeguridadDef = new RepoChecklistDefSeguridad(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return checklistSeguridadDef;
    }

    public static RepoChecklistSeguridad getChecklistSeguridad() {
        if (checklistSeguridad == null)
            checklistSeguridad = new RepoChecklistSeguridad(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return checklistSeguridad;
    }

    public static RepoActas getActas() {
        if (actas == null)
            actas = new RepoActas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return actas;
    }

    public static RepoAdministrador getAdministradores() {
        if (administradores == null)
            administradores = new RepoAdministrador(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return administradores;
    }

    public static RepoMando getMandos() {
        if (mandos == null)
            mandos = new RepoMando(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return mandos;
    }

    public static RepoMantenimientoPlus getMantenimientosPlus() {
        if (mantenimientosPlus == null)
            mantenimientosPlus = new RepoMantenimientoPlus(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return mantenimientosPlus;
    }

    /**
     * One of five aviso-related caches, with avisos, resolucionAviso, efectoAviso and causaAviso;
     * each is built only when its own getter first runs.
     */
    public static RepoTipoAviso getTipoAviso() {
        if (tiposAvisos == null)
            tiposAvisos = new RepoTipoAviso(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return tiposAvisos;
    }

    public static RepoTipoAparato getTipoAparato() {
        if (tiposAparatos == null)
            tiposAparatos = new RepoTipoAparato(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return tiposAparatos;
    }

    /**
     * motivoParadoConflictivo is separate from motivos, which is built by getMotivos; each holds
     * its own repository type.
     */
    public static RepoMotivoParadoConflictivo getMotivoParadoConflictivo() {
        if (motivoParadoConflictivo == null)
            motivoParadoConflictivo = new RepoMotivoParadoConflictivo(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return motivoParadoConflictivo;
    }

    public static RepoResolucionAviso getResolucionAviso() {
        if (resolucionAviso == null)
            resolucionAviso = new RepoResolucionAviso(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return resolucionAviso;
    }

    public static RepoEfectoAviso getEfectoAviso() {
        if (efectoAviso == null)
            efectoAviso = new RepoEfectoAviso(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return efectoAviso;
    }

    public static RepoCausaAviso getCausaAviso() {
        if (causaAviso == null)
            causaAviso = new RepoCausaAviso(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return causaAviso;
    }

    /**
     * The getter name is plural, matching the field registroOperarios, while the type
     * RepoRegistroOperario is singular.
     */
    public static RepoRegistroOperario getRegistroOperarios() {
        if (registroOperarios == null)
            registroOperarios = new RepoRegistroOperario(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return registroOperarios;
    }

    public static RepoMaterialesAlmacen getMaterialesAlmacen() {
        if (materialesAlmacen == null)
            materialesAlmacen = new RepoMaterialesAlmacen(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return materialesAlmacen;
    }

    public static RepoAtrapamientos getAtrapamientos() {
        if (atrapamientos == null)
            atrapamientos = new RepoAtrapamientos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return atrapamientos;
    }

    public static RepoPartesDiarios getPartesDiarios() {
        if (partesDiarios == null)
            partesDiarios = new RepoPartesDiarios(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return partesDiarios;
    }

    public static RepoDelegaciones getDelegaciones() {
        if (delegaciones == null)
            delegaciones = new RepoDelegaciones(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return delegaciones;
    }

    /**
     * appLog is built on first use like the rest, so a caller that needs it before any other
     * repository still gets a complete object; nothing here requires another getter to run first.
     */
    public static RepoAppLog getAppLog() {
        if (appLog == null)
            appLog = new RepoAppLog(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return appLog;
    }

    /**
     * Returns solicitudesPresupuesto; note the singular getter name when searching for callers.
     */
    public static RepoSolicitudesPresupuesto getSolicitudPresupuesto() {
        if (solicitudesPresupuesto == null)
            solicitudesPresupuesto = new RepoSolicitudesPresupuesto(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return solicitudesPresupuesto;
    }

    /**
     * Fills the field named texto, not textos.
     */
    public static RepoTextos getTextos() {
        if (texto == null)
            texto = new RepoTextos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return texto;
    }

    public static RepoCliente getClientes() {
        if (clientes == null)
            clientes = new RepoCliente(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return clientes;
    }

    public static RepoRemesa getRemesas() {
        if (remesas == null)
            remesas = new RepoRemesa(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return remesas;
    }

    /**
     * A caller that keeps the returned reference and a caller that asks again later both use the
     * same RepoGastos object, since the field is built at most once per successful construction.
     */
    public static RepoGastos getGastos() {
        if (gastos == null)
            gastos = new RepoGastos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return gastos;
    }

    public static RepoCuestionario getCuestionario() {
        if (cuestionario == null)
            cuestionario = new RepoCuestionario(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return cuestionario;
    }

    public static RepoNegocios getNegocios() {
        if (negocios == null)
            negocios = new RepoNegocios(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return negocios;
    }

    /**
     * estadoRecordatorios is the third of the Recordatorio caches, and building it depends on
     * neither recordatorios nor tipoRecordatorios having been built.
     */
    public static RepoEstadoRecordatorio getEstadoRecordatorios() {
        if (estadoRecordatorios == null)
            estadoRecordatorios = new RepoEstadoRecordatorio(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return estadoRecordatorios;
    }


    public static RepoComunicado getComunicados() {
        if (comunicados == null)
            comunicados = new RepoComunicado(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return comunicados;
    }


    public static RepoPlantillaDatosTecnicos getPlantillasDatosTecnicos() {
        if (plantillasDatosTecnicos == null)
            plantillasDatosTecnicos = new RepoPlantillaDatosTecnicos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return plantillasDatosTecnicos;
    }


    /**
     * The getters from here through getMarcas use the same pattern with the imported pci
     * repository types; they differ from the rest only in where their types are declared.
     */
    public static RepoOTPCI getOTPCI() {
        if (otpci == null)
            otpci = new RepoOTPCI(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return otpci;
    }

    public static RepoCargas getCargas() {
        if (cargas == null)
            cargas = new RepoCargas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return cargas;
    }

    public static RepoAgentes getAgentes() {
        if (agentes == null)
            agentes = new RepoAgentes(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return agentes;
    }

    public static RepoEficacias getEficacias() {
        if (eficacias == null)
            eficacias = new RepoEficacias(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return eficacias;
    }

    public static RepoLongitudes getLongitudes() {
        if (longitudes == null)
            longitudes = new RepoLongitudes(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return longitudes;
    }

    public static RepoModelos getModelos() {
        if (modelos == null)
            modelos = new RepoModelos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return modelos;
    }

    public static RepoMarcas getMarcas() {
        if (marcas == null)
            marcas = new RepoMarcas(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return marcas;
    }


    /**
     * cards is cached like the others; if its constructor throws, cards stays null and the next
     * getCards call retries the construction.
     */
    public static RepoCards getCards() {
        if (cards == null)
            cards = new RepoCards(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return cards;
    }

    public static RepoCalendario getCalendario() {
        if (calendario == null)
            calendario = new RepoCalendario(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return calendario;
    }

    /**
     * Builds and returns the field llamada, despite the plural getter name.
     */
    public static RepoLlamada getLlamadas() {
        if (llamada == null)
            llamada = new RepoLlamada(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return llamada;
    }


    /**
     * lineaRevision, lineaAveria and lineaSeguridad are three independent caches; each getter
     * builds only its own Linea repository type.
     */
    public static RepoLineaRevision getLineaRevision() {
        if (lineaRevision == null)
            lineaRevision = new RepoLineaRevision(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return lineaRevision;
    }

    public static RepoLineaAveria getLineaAveria() {
        if (lineaAveria == null)
            lineaAveria = new RepoLineaAveria(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return lineaAveria;
    }

    public static RepoFrecuenciasMantenimiento getFrecuenciaMantenimiento() {
        if (frecuenciaMantenimiento == null)
            frecuenciaMantenimiento = new RepoFrecuenciasMantenimiento(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return frecuenciaMantenimiento;
    }


    /**
     * Fills presupuesto; solicitudesPresupuesto is built separately by getSolicitudPresupuesto.
     */
    public static RepoPresupuesto getPresupuestos() {
        if (presupuesto == null)
            presupuesto = new RepoPresupuesto(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return presupuesto;
    }


    /**
     * getDocumentos sits here, away from where documentos is declared, but follows the identical
     * lazy pattern.
     */
    public static RepoDocumentos getDocumentos() {
        if (documentos == null)
            documentos = new RepoDocumentos(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return documentos;
    }

    public static RepoUbicacionArticulo getUbicacionArticulo() {
        if (ubicacionArticulo == null)
            ubicacionArticulo= new RepoUbicacionArticulo(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return ubicacionArticulo;
    }

    /**
     * inventario is separate from articulos, stock and ubicacionArticulo; requesting it builds
     * only a RepoInventario.
     */
    public static RepoInventario getInventario() {
        if (inventario == null)
            inventario= new RepoInventario(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return inventario;
    }

    public static RepoAres getAres() {
        if (ares == null)
            ares = new RepoAres(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return ares;
    }

    public static RepoEstudioSeguridad getEstudioSeguridad() {
        if (estudioSeguridad == null)
            estudioSeguridad = new RepoEstudioSeguridad(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return estudioSeguridad;
    }

    /**
     * Distinct from both estudioSeguridad and checklistSeguridad: this field has its own
     * RepoChecklistEstudioSeguridad type and is built only by this getter.
     */
    public static RepoChecklistEstudioSeguridad getChecklistEstudioSeguridad() {
        if (checklistEstudioSeguridad == null)
            checklistEstudioSeguridad = new RepoChecklistEstudioSeguridad(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return checklistEstudioSeguridad;
    }

    /**
     * The last getter. As with every other, a normal return is a non-null cached object, and a
     * failed construction leaves lineaSeguridad null so the next call retries.
     */
    public static RepoLineaSeguridad getLineaSeguridad() {
        if (lineaSeguridad == null)
            lineaSeguridad = new RepoLineaSeguridad(DatabaseHelper.getInstance(DorderelApplication.getAppContext()));

        return lineaSeguridad;
    }
}
