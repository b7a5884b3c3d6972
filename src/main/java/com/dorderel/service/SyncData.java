package com.dorderel.service;

/**
 * Holds the relative endpoint paths, notification identifiers, broadcast action names and result
 * markers used for synchronisation. Every path starts with a slash and carries no host, so the
 * base address must come from elsewhere.
 */
public class SyncData {

    /**
     * This path sits apart from the data endpoints because it serves the token request rather than
     * a data exchange.
     */
    private static final String LOGIN_URL = "/Account/Token";

    //region Webapi URLs
    //DATA
    private static final String ANOMALIAS_SEND_URL = "/Anomalias/Update";
    /**
     * A SyncState path exists for several entities (Anomalias, Engrases, IncidenciasPDA, Avisos,
     * OT, PCI, MandosMaber, Firmas). Each one is separate, so changing one route never moves the
     * others.
     */
    private static final String ANOMALIAS_SYNCSTATE_URL="/Anomalias/SyncState";

    private static final String APPLOG_SEND_URL = "/AppLog/Update";    //Enviar Logs de error al servidor
    private static final String ACTAS_SEND_URL = "/Actas/Update";
    private static final String ACTAS_CHECKSTATE_URL = "/Actas/CheckState";
    private static final String ACTAS_PUNTOS_URL = "/Actas/Puntos";
    private static final String ENICRES_URL = "/Actas/Enicres";
    private static final String AVERIAS_URL = "/Data/Averias";
    private static final String CHECKLISTDEF_URL = "/Data/ChecklistDef";
    private static final String CHECKLISTDEF_APARATOS_URL = "/Data/ChecklistDefAparatos";
    private static final String CHECKLISTDEF_SEGURIDAD_URL = "/Data/ChecklistDefSeguridad";
    private static final String CONFIG_URL = "/Data/Config";
    private static final String CUESTIONARIO_URL = "/Data/Cuestionario";
    private static final String LINEA_CUESTIONARIO_URL = "/Data/LineaCuestionario";
    private static final String PREGUNTA_CUESTIONARIO_URL = "/Data/PreguntaCuestionario";

    /**
     * The upload path is camel-cased after the slash, unlike most Data routes. Keep the exact
     * casing when editing in case the server matches paths case-sensitively.
     */
    private static final String DATABASE_SEND_URL = "/Data/uploadFile";
    private static final String AVISOS_24H_SERKI  = "/Avisos/Get24Horas";
    private static final String AVISOS_MATERIALES = "/Avisos/GetPrecioArticulos";
    private static final String PRESUPUESTOS_GET_URL = "/Presupuestos/Get";
    private static final String PRESUPUESTOS_SEND_URL = "/Presupuestos/Update";
    private static final String PRESUPUESTOS_SEND_MAIL_URL = "/Presupuestos/EnviarMail";
    private static final String PRESUPUESTOS_DESESTIMA_URL = "/Presupuestos/Desestima";
    private static final String PRESUPUESTOS_ANULA_URL = "/Presupuestos/Anula";
    private static final String ESTADO_RECORDATORIOS_GET = "/Data/EstadosRecordatorios";
    private static final String MOVIMIENTOS_STOCK_SEND_URL = "/MovimientoStock/Update";
    private static final String MOVIMIENTOS_STOCK_VALIDAR_URL = "/MovimientoStock/verificarEntrada";
    private static final String PEDIDOS_NUMERO_URL = "/Pedidos/ReservaNumero";
    private static final String PEDIDOS_SEND_URL = "/Pedidos/Update";
    private static final String PRESENCIAS_SEND_URL = "/Presencias/Update";
    private static final String FICHAJES_SEND_URL = "/Fichajes/Update";
    private static final String FICHAJES_VEHICULO_SEND_URL = "/FichajesVehiculo/Update";
    private static final String FIRMASEXTERNAS_SYNCSTATE_URL = "/Firmas/SyncState";
    private static final String FIRMASEXTERNAS_SEND_URL = "/Firmas/Update";
    private static final String GPS_SEND_URL = "/Data/sendGPS";
    private static final String RECORDATORIOS_SEND_URL = "/Recordatorios/Update";
    private static final String RECORDATORIOS_FOR_PARTE = "/Recordatorios/setForParte";
    private static final String RECORDATORIOS_CHANGE_USER_URL = "/Recordatorios/ChangeUser";
    private static final String ENVIOCORREO_URL = "/Data/enviocorreoDatosTecnicos";
    private static final String GET_INVENTARIOS = "/Inventarios/Get";
    private static final String DELETE_INVENTARIOS = "/Inventarios/Delete";
    private static final String IIM_SEND_URL = "/IIM/Update";

    private static final String FOTOS_SEND_URL = "/Fotos/Update";
    private static final String FOTOS_EXISTS_URL = "/Fotos/Exists";
    private static final String FOTOS_RECUPERAR_SEND_URL = "/Fotos/Recuperar";

    private static final String DATOS_TECNICOS_GET_URL = "/DatosTecnicos/GetVariables";
    private static final String DATOS_TECNICOS_SEND_URL = "/DatosTecnicos/UpdateVariables";
    private static final String DATOS_TECNICOS_APA_URL = "/DatosTecnicos/GetAPA";
    private static final String DATOS_TECNICOS_APA_SEND_URL = "/DatosTecnicos/UpdateAPA";
    private static final String DATOS_TECNICOS_BT_URL = "/DatosTecnicos/GetBT";
    private static final String DATOS_TECNICOS_BT_SEND_URL = "/DatosTecnicos/UpdateBT";
    private static final String DATOS_TECNICOS_CT_URL = "/DatosTecnicos/GetCT";
    private static final String DATOS_TECNICOS_CT_SEND_URL = "/DatosTecnicos/UpdateCT";
    private static final String DATOS_TECNICOS_PTA_URL = "/DatosTecnicos/GetPTA";
    private static final String DATOS_TECNICOS_PTA_SEND_URL = "/DatosTecnicos/UpdatePTA";

    private static final String DATOS_TECNICOS_TEAMS_URL = "/DatosTecnicos/GetApaTec";
    private static final String DATOS_TECNICOS_TEAMS_SEND_URL = "/DatosTecnicos/UpdateApaTec";
    private static final String DATOS_TECNICOS_ASGONZA_URL = "/DatosTecnicos/GetApaTecAsgonza";
    private static final String DATOS_TECNICOS_ASGONZA_SEND_URL = "/DatosTecnicos/UpdateApaTecAsgonza";
    private static final String DATOS_TECNICOS_LAZARO_URL = "/DatosTecnicos/GetApaTecLazaro";
    /**
     * The update route drops the "Tec" that the matching get route has. Edit each of the pair on
     * its own and do not derive one from the other.
     */
    private static final String DATOS_TECNICOS_LAZARO_SEND_URL = "/DatosTecnicos/UpdateApaLazaro";

    private static final String CHECK_SYNC_PDA_URL = "/Data/SyncPDA";
    //ENGRASES
    private static final String ENGRASES_CHECKLISTDEF_URL = "/Engrases/GetChecklist";
    private static final String ENGRASES_SEND_URL = "/Engrases/Update";
    private static final String ENGRASES_UPDATE_URL = "/Engrases/Check";
    private static final String ENGRASES_DESPLANIFICAR_URL = "/Engrases/Desplanificar";
    private static final String ENGRASES_SYNCSTATE_URL="/Engrases/SyncState";
    private static final String ENGRASES_RESEND_FIRMAS_URL = "/Engrases/SendFirmas";
    private static final String ENGRASES_SEND_FENG_URL = "/Engrases/SendFENG";
    private static final String ENGRASES_CHECKSTATE_URL = "/Engrases/CheckState";
    private static final String ENGRASES_CHECKSTATE_OLDER_URL = "/Engrases/GetNumOlderPending";
    private static final String ENGRASES_CHECKSTATE_ALAPONT_URL = "/Engrases/CheckStateAlapontNew";
    private static final String ENGRASES_GET_TOTAL_MES_URL = "/Engrases/GetTotalMes";
    private static final String ENGRASES_GET_GPS_PROXIMOS = "/Engrases/GpsProximos";
    private static final String ENGRASES_CHANGE_USER_URL = "/Engrases/ChangeUser";
    private static final String ENGRASES_CHANGE_MULTIPLE_USER_URL = "/Engrases/ChangeMultipleUser";
    private static final String CHECK_ENGRASES_URL = "/Engrases/Get";
    private static final String CHECK_ENGRASES_ID_URL = "/Engrases/GetById";
    private static final String CHECK_ENGRASES_SINGLE_URL = "/Engrases/GetSingle";
    private static final String CHECK_TAREAS_URL = "/Tareas/Get";
    private static final String CHECK_INCIDENCIAS_URL = "/IncidenciasPDA/Get";
    private static final String CHECK_METRO_URL = "/Incidencias/Get";
    private static final String CHECK_OTPCI_URL = "/PCI/Get";
    private static final String CHECK_OT_URL = "/OT/Get";
    private static final String CHECK_AVISOS_URL = "/Avisos/Get";
    private static final String CHECK_AVISOSOLD_URL = "/Avisos/CheckOld";
    private static final String CHECK_ATRAPAMIENTOS_URL = "/Atrapamientos/Get";
    private static final String CHECK_CONTACTOS_URL = "/Contactos/Get";
    private static final String CHECK_REPASOS_URL = "/Repasos/Get";
    private static final String CHECK_RECORDATORIOS_URL = "/Recordatorios/Get";    //Recibir Recordatorios del servidor
    private static final String CHECK_MESSAGE_URL = "/Messages/Get";            //Recibir Mensajes del servidor
    private static final String CHECK_ACTAS_URL = "/Actas/Get";
    private static final String CHECK_SUPERVISIONES_URL = "/Supervisiones/Get";
    private static final String CHECK_ANOMALIAS_URL = "/Anomalias/Get";
    private static final String LONGITUDES_URL = "/Data/Longitudes";
    //Update items to get from server
    private static final String REPASOS_UPDATE_URL = "/Repasos/Check";
    private static final String RECORDATORIOS_UPDATE_URL = "/Recordatorios/Check";
    private static final String INCIDENCIAS_UPDATE_URL = "/IncidenciasPDA/Check";
    private static final String INCIDENCIAS_READED_URL = "/IncidenciasPDA/MarkAsReaded";
    private static final String INCIDENCIAS_CHANGE_USER_URL = "/IncidenciasPDA/ChangeUser";
    private static final String INCIDENCIAS_SEND_URL = "/IncidenciasPDA/Update";
    private static final String INCIDENCIAS_SEND_NEW_URL = "/IncidenciasPDA/AddNew";
    private static final String INCIDENCIAS_SYNCSTATE_URL = "/IncidenciasPDA/SyncState";
    private static final String OTPCI_UPDATE_URL = "/PCI/Check";
    private static final String ATRAPAMIENTOS_UPDATE_URL = "/Atrapamientos/Check";
    private static final String AVISOS_UPDATE_URL = "/Avisos/Check";
    private static final String AVISOS_RESEND_FIRMAS_URL = "/Avisos/SendFirmas";
    private static final String AVISOS_CHANGE_USER_URL = "/Avisos/ChangeUser";
    private static final String AVISOS_CHECK_CONCEPTO_URL = "/Avisos/GetCodigoConcepto";
    private static final String AVISOS_CHECK_NEW_AVISO_ENIER_URL = "/Avisos/NuevoAvisoEnier";
    private static final String AVISOS_CHECK_NEW_AVISO_IS_VALID = "/Avisos/NuevoAvisoIsValid";

    private static final String AVISOS_SYNCSTATE_URL = "/Avisos/SyncState";
    private static final String AVISOS_SEND_URL = "/Avisos/Update";
    private static final String AVISOS_SEND_NEW_URL = "/Avisos/AddNew";
    private static final String AVISOS_READED_URL = "/Avisos/MarkAsReaded";
    private static final String AVISOS_STARTED_URL = "/Avisos/MarkAsStarted";
    private static final String AVISOS_JUSTIFICADOS_URL = "/Avisos/MarkAsJustificados";
    private static final String OT_UPDATE_URL = "/OT/Check";
    private static final String OT_SYNCSTATE_URL="/OT/SyncState";
    private static final String OT_SEND_URL = "/OT/Update";
    private static final String OT_SEND_NEW_URL = "/OT/AddNew";
    private static final String OT_CHANGE_USER_URL = "/OT/ChangeUser";
    private static final String OT_MARK_AS_READED = "/OT/UpdateFechaLectura";
    private static final String OT_MATERIALES = "/OT/GetPrecioArticulos";
    private static final String OT_GETALL_URL = "/OT/GetAll";
    private static final String ORDEN_TRABAJO_RESEND_FIRMAS_URL = "/OT/SendFirmas";
    private static final String OTPCI_SYNCSTATE_URL="/PCI/SyncState";
    private static final String OTPCI_SEND_URL = "/PCI/Update";
    private static final String OTPCI_ASIGNA_FROM_ALBARAN = "/PCI/AssignFromAlbaran";
    /**
     * This constant has the same value as ATRAPAMIENTOS_SEND_URL. Editing only one of the two
     * makes them differ.
     */
    private static final String ATRAPAMIENTOS_SEND_NEW_URL = "/Atrapamientos/Update";
    private static final String ATRAPAMIENTOS_SEND_URL = "/Atrapamientos/Update";
    private static final String ATRAPAMIENTOS_READED_URL = "/Atrapamientos/MarkAsLlegada";
    private static final String PARTES_SEND_URL = "/Partes/Update";
    private static final String PARTES_RESEND_FIRMAS_URL = "/Partes/SendFirmas";
    private static final String PARTESDIARIOS_SEND_URL = "/PartesDiarios/Update";
    private static final String PARTESMATERIAL_SEND_NEW_URL = "/ParteMaterial/AddNew";
    private static final String REPASOS_SEND_URL = "/Repasos/Update";
    private static final String REPASOS_SEND_NEW_URL = "/Repasos/AddNew";
    private static final String REPASOS_READED_URL = "/Repasos/MarkAsReaded";
    private static final String REPASOS_CHANGE_USER_URL = "/Repasos/ChangeUser";
    private static final String MANDOS_URL = "/Mandos/Get";
    private static final String MANDOS_UPDATE_URL = "/Mandos/Check";
    private static final String MANDOS_SEND_URL = "/Mandos/Update";
    private static final String MANDOS_MABER_URL = "/MandosMaber/Get";
    private static final String MANDOS_MABER_UPDATE_URL = "/MandosMaber/Check";
    private static final String MANDOS_MABER_SEND_URL = "/MandosMaber/Update";
    private static final String MANDOS_MABER_SEND_NEW_URL = "/MandosMaber/AddNew";
    private static final String MANDOS_MABER_SYNCSTATE_URL = "/MandosMaber/SyncState";
    private static final String RECORDATORIOS_READED_URL = "/Recordatorios/MarkAsReaded";
    private static final String MESSAGE_SEND_URL = "/Messages/Update";           //Enviar Mensaje al servidor
    private static final String REGISTRO_OPERARIO_SEND_URL="/Data/SendRegistroOperario";
    private static final String FOTOSAPARATO_SEND_URL = "/FotosAparato/Update";
    private static final String CARDS_URL = "/Cards/Get";
    private static final String CARDS_SEND_URL = "/Cards/UpdateTarea";
    private static final String DOCUMENTOS_SEND_URL = "/GestionDocumental/AddNew";
    private static final String CONTACTOS_SEND_URL = "/Contactos/Update";
    private static final String CONTACTOS_DELETE_URL = "/Contactos/deleteByIdDorderel";

    private static final String GASTOS_SEND_URL = "/Gastos/Update";
    private static final String GASTOS_GET_URL = "/Gastos/Get";
    private static final String LLAMADAS_GET_URL = "/Llamadas/Get";
    /**
     * This is the only Data route written with a lowercase "data" segment. Keep the casing as
     * written.
     */
    private static final String DEUDA_URL = "/data/DeudaCliente";

    private static final String MANTENIMIENTO_PLUS_ADD_NEW = "/MantenimientoPlus/AddNew";
    private static final String MANTENIMIENTOPLUS_SEND_URL = "/MantenimientoPlus/Update";
    private static final String CHECK_MANTENIMIENTOPLUS_URL = "/MantenimientoPlus/Get";

    private static final String RESOLUCIONES_AVISO_URL="/Data/ResolucionesAviso";
    private static final String CAUSAS_AVISO_URL="/Data/TiposAviso";
    private static final String DEPARTAMENTOS_URL="/Data/Departamentos";
    private static final String DELEGACIONES_URL="/Data/Delegaciones";
    private static final String EFECTOS_AVISO_URL="/Data/EfectosAviso";
    private static final String MOTIVOS_PARADO_URL="/Data/TiposParado";
    private static final String MOTIVOS_CONFLICTIVO_URL="/Data/TiposConflictivo";
    private static final String MOTIVOS_URL="/Data/Motivos";
    private static final String REMESAS_URL="/Data/Remesas";
    private static final String AUDITORIAS_SEND_URL = "/AuditoriasAsmon/Update";
    private static final String CLIENTES_URL="/Data/Clientes";
    private static final String EMPRESAS_URL="/Data/Empresas";
    /**
     * This route differs from EMPRESAS_URL only by a trailing "c" and lowercase letters, so the
     * two are easy to swap by mistake.
     */
    private static final String EMPRESASC_URL="/Data/empresasc";
    private static final String ALMACENES_URL="/Data/Almacenes";
    private static final String AGENTES_URL="/Data/Agentes";
    private static final String ADMINISTRADORES_URL="/Data/Administradores";
    private static final String LINEA_PLANTILLA_DATOS_TECNICOS_URL = "/Data/LineaPlantillaDatosTecnicos";
    private static final String OBSERVACIONES_LEVES_GRAVES = "/Data/getObservacionesLevesGraves";

    private static final String MODELOS_URL="/Data/Modelos";
    private static final String PROVEEDORES_URL="/Data/Proveedores";
    private static final String MARCAS_URL="/Data/Marcas";
    private static final String PRODUCTOS_URL="/Data/Productos";
    private static final String ARTICULOS_URL="/Data/Articulos";
    private static final String ARTICULOS_TODOS_URL="/Data/ArticulosTodos";
    private static final String EFICACIAS_URL="/Data/Eficacias";
    private static final String CONCEPTOS_URL="/Data/Conceptos";
    private static final String CONTADORES_URL="/Data/Contadores";
    private static final String PARAMETERS_URL="/Data/Parametros";
    private static final String CARGAS_URL = "/Data/Cargas";
    private static final String NEGOCIOS_URL = "/Data/Negocios";
    private static final String MATERIALES_ALMACEN_SEND_URL = "/MaterialesAlmacen/Update";
    /**
     * The Check route here concerns materials moved from the manager into the warehouse, as the
     * trailing note says. Its Get and Update routes follow below.
     */
    private static final String MATERIALES_TRASPASADOS_UPDATE_URL = "/MaterialesTraspasados/Check"; //traspasados del gestor al almacen
    private static final String MATERIALES_TRASPASADOS_SEND_URL = "/MaterialesTraspasados/Update";

    private static final String CHECK_MATERIALES_ALMACEN_URL = "/MaterialesAlmacen/Get"; //materiales comprados en el almacen
    private static final String CHECK_MATERIALES_TRASPASADOS_URL = "/MaterialesTraspasados/Get"; //materiales comprados en el gestor e/c almacen
    private static final String EMPLAZAMIENTO_TODOS_URL="/Data/Emplazamiento";

    private static final String EQUIPOS_MEDICION_TODOS_URL="/Data/EquipoMedicion";
    private static final String CALENDARIO_LABORAL_URL="/Data/CalendarioLaboral";
    private static final String CALENDARIO_VACACIONES_URL="/Data/CalendarioVacaciones";

    private static final String CHECK_HORARIO_LABORAL_INMAPE = "/Data/CheckCalendarioLaboral";
    private static final String CHECK_FIRMASEXTERNAS = "/Firmas/Get";

    private static final String OT_ADD_OPERARIOS_OT = "/OT/AddOperariosToOT";
    /************* MATERIALES ALMACEN *************/
    private static final String MATERIALES_GET_STOCK_ALMACEN_URL="/Data/GetStock";
    private static final String OT_GET_MATERIALES_OT_URL="/OT/MaterialesOT";
    private static final String MATERIALES_ALMACEN_REBAJR_URL="/MaterialesAlmacen/Rebajar";
    private static final String MATERIALES_ALMACEN_ANULA_URL="/MaterialesAlmacen/Anula";
    private static final String MATERIALES_ALMACEN_CHANGE_USER_URL="/MaterialesAlmacen/CambiarOperario";

    private static final String APARATOS_SEND_URL = "/Aparatos/Update";
    private static final String APARATOS_URL = "/Aparatos/Get";
    private static final String APARATOS_PAGINATION_URL = "/Aparatos/GetWithPagination";


    private static final String COTIZACIONES_GET_URL = "/Presupuestos/GetCotizaciones";

    private static final String APARATO_CHECK_LAST_ENGRASE_URL = "/Aparatos/UltimoEngrase";
    private static final String APARATO_CHECK_NEXT_ENGRASE_URL = "/Aparatos/ProximoEngrase";
    private static final String APARATO_GET_NUMFACTURAS = "/Aparatos/CheckFacturas";
    /**
     * The controller segment is written in capitals here, unlike the "/Avisos" prefix used
     * everywhere else in this class.
     */
    private static final String APARATO_GET_NUMAVISOSACUMULADOS = "/AVISOS/getNumAcumulados";
    private static final String MOBILE_NUMBER_GESDO = "/Mobile/NumberOfDOCS";

    private static final String OT_GET_TRRABAJOS = "/OT/GetTrabajos";
    private static final String OT_ACTUALIZA_PENDIENTEVERIFICAR="/OT/actualizaPendienteVerificar";
    private static final String MOVIMIENTOS_STOCK_HERRAMIENTAS_GET_URL="/MovimientoStock/GetHerramientas";

    /**
     * This controller segment is written "Ot", not the "OT" used by the other work-order routes.
     */
    private static final String NUM_OTS_SUPERVISAR = "/Ot/NumSupervisar";

    private static final String OT_UPDATE_MATERIALPEDIDORECIBIDO ="/OT/updateMaterialPedidoRecibido";
    /**
     * These action strings are public, so senders and receivers must use exactly this text.
     * Renaming one breaks any receiver filtering on the old value.
     */
    public static final String BROADCAST_SYNC_NEW_ITEMS_RECEIVED="com.dorderel.service.NewItemsReceived";
    public static final String BROADCAST_SYNC_NEW_ITEMS_SENDED="com.dorderel.service.NewItemsSended";
    /**
     * Notification identifiers must stay distinct. Two kinds sharing a value would make one
     * notification replace the other. The sequence skips 13, so 12 jumps to 14.
     */
    public static final int NEW_AVISO_NOTIFICATION = 1;
    public static final int NEW_ENGRASES_NOTIFICATION = 2;
    public static final int NEW_VERSION_NOTIFICATION = 3;
    //Notificación para añadir mensajes
    public static final int NEW_MESSAGE_NOTIFICATION = 4;
    //Notificación para añadir Ordenes de trabajo
    public static final int NEW_OT_NOTIFICATION = 5;
    //Notificación para añadir Avisos pendientes
    public static final int AVISOS_PENDIENTES_NOTIFICATION = 6;
    //Notificación para añadir Repasos
    public static final int NEW_REPASO_NOTIFICATION = 7;
    //Notificación para añadir Tareas
    public static final int NEW_TAREA_NOTIFICATION = 8;
    //Notificación para añadir Incidencias
    public static final int NEW_INCIDENCIA_NOTIFICATION = 9;
    //Notificación para añadir Recordatorios
    public static final int NEW_RECORDATORIO_NOTIFICATION = 10;
    //Notificación para añadir Actas
    public static final int NEW_ACTA_NOTIFICATION = 11;
    //Notificación para añadir Aviso de mantenimiento plus
    public static final int NEW_MTOPLUS_NOTIFICATION = 12;
    //Notificación para indicar si hay algún aparato sin sincronizar
    public static final int NEW_NOSYNC_NOTIFICATION = 14;
    //Notificación para indicar si hay algún aparato con un nuevo aviso de atrapamiento
    public static final int NEW_ATRAPAMIENTO_NOTIFICATION = 15;
    //Notificación para ir a llamar al cliente del aviso
    public static final int NEW_LLAMADA_AVISO_NOTIFICATION = 16;
    //Notificación para añadir OT de PCI
    public static final int NEW_OTPCI_NOTIFICATION = 17;
    /**
     * This is the highest identifier in use. A new notification kind needs a value not already
     * taken above, such as 19.
     */
    public static final int NEW_TRABAJO_OT_NOTIFICATION = 18;
    /**
     * These two private ints, 1 and 2, are separate from the notification identifiers even though
     * the values overlap. They belong to a different set.
     */
    private static final int ADD_TYPE = 1;
    private static final int REPEAT_TYPE = 2;
    /**
     * The plain "1" carries no separator, while the variants below add "," or ";". A response
     * compared against "1" exactly would not equal "1,"; one that only starts with "1" would match
     * both. Keep this difference in mind when changing how results are checked.
     */
    private static final String OK_RESULT = "1";
    /**
     * For example, "1," followed by extra text and "1;" followed by extra text differ only in the
     * separator. Matching on the full prefix is what tells them apart.
     */
    private static final String OK_RESULT_WITH = "1,";
    /**
     * This marker starts with "2", so it can never be confused with the "1" forms.
     */
    private static final String OK_RESULT2_WITH = "2,";
    private static final String OK_RESULT3_WITH = "1;";
    //endregion
}
