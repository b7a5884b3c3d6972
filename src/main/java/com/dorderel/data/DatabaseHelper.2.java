package com.dorderel.data;
import android.database.sqlite.SQLiteDatabase;

import com.dorderel.models.Acta;
import com.dorderel.models.Administrador;
import com.dorderel.models.Almacen;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.AparatoTecAPA;
import com.dorderel.models.AparatoTecAsgonza;
import com.dorderel.models.AparatoTecBT;
import com.dorderel.models.AparatoTecCT;
import com.dorderel.models.AparatoTecLazaro;
import com.dorderel.models.AparatoTecPTA;
import com.dorderel.models.AparatoTecTeams;
import com.dorderel.models.AppLog;
import com.dorderel.models.Articulo;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Auditoria;
import com.dorderel.models.Averia;
import com.dorderel.models.Aviso;
import com.dorderel.models.Calendario;
import com.dorderel.models.Card;
import com.dorderel.models.CausasAviso;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistDefAparato;
import com.dorderel.models.ChecklistDefSeguridad;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.ChecklistParte;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Cilindro;
import com.dorderel.models.Cliente;
import com.dorderel.models.Comunicado;
import com.dorderel.models.Concepto;
import com.dorderel.models.Config;
import com.dorderel.models.Contacto;
import com.dorderel.models.Cuestionario;
import com.dorderel.models.DateSyncAvisos;
import com.dorderel.models.Delegacion;
import com.dorderel.models.Departamento;
import com.dorderel.models.EfectosAviso;
import com.dorderel.models.Emplazamiento;
import com.dorderel.models.Empresa;
import com.dorderel.models.EmpresaEC;
import com.dorderel.models.Engrase;
import com.dorderel.models.Enicre;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.EstadoRecordatorio;
import com.dorderel.models.Extintor;
import com.dorderel.models.Factura;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Foto;
import com.dorderel.models.FotoAparato;
import com.dorderel.models.FrecuenciaMantenimiento;
import com.dorderel.models.Gasto;
import com.dorderel.models.Gps;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.GrupoOT;
import com.dorderel.models.Incidencia;
import com.dorderel.models.Inventario;
import com.dorderel.models.LineaActa;
import com.dorderel.models.LineaAveria;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaCard;
import com.dorderel.models.LineaCuestionario;
import com.dorderel.models.LineaCuestionarioParte;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaEntregaMaterialAlmacen;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.LineaInventario;
import com.dorderel.models.LineaMando;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaParteDiario;
import com.dorderel.models.LineaParteMaterial;
import com.dorderel.models.LineaPlantillaDatosTecnicos;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.LineaRevision;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Llamada;
import com.dorderel.models.Mando;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.Material;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.Message;
import com.dorderel.models.MessageResult;
import com.dorderel.models.Motivo;
import com.dorderel.models.MotivoConflictivo;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.Negocio;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Parametro;
import com.dorderel.models.Parte;
import com.dorderel.models.ParteDiario;
import com.dorderel.models.ParteMaterial;
import com.dorderel.models.Pedido;
import com.dorderel.models.Presencia;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Proveedor;
import com.dorderel.models.PuntoActa;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.RegistroOperario;
import com.dorderel.models.Remesa;
import com.dorderel.models.Repaso;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.models.Sesion;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.models.Stock;
import com.dorderel.models.Tarea;
import com.dorderel.models.TipoAparato;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.models.TipoSesion;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.UbicacionArticulo;
import com.dorderel.models.User;
import com.dorderel.models.VariableTecnicaAparato;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.models.Verifylist;
import com.dorderel.models.VerifylistDef;
import com.dorderel.models.Zona;
import com.dorderel.models.pci.Agente;
import com.dorderel.models.pci.Carga;
import com.dorderel.models.pci.Eficacia;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.EquipoOTPCICS;
import com.dorderel.models.pci.EquipoOTPCIDT;
import com.dorderel.models.pci.EquipoOTPCIDTINV;
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.EquipoOTPCIGABOMJOC;
import com.dorderel.models.pci.EquipoOTPCIGADEPAGU;
import com.dorderel.models.pci.EquipoOTPCIGAGRUDIE;
import com.dorderel.models.pci.EquipoOTPCIGAGRUELE;
import com.dorderel.models.pci.LineaParteOTPCI;
import com.dorderel.models.pci.Longitud;
import com.dorderel.models.pci.Marca;
import com.dorderel.models.pci.Modelo;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.utils.Log;
import com.dorderel.utils.Storage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/**
	 * SQLiteOpenHelper calls this only when the database file has no schema version yet, meaning a
	 * fresh install or cleared data. Existing installs never pass through here, so a table added
	 * to this list also needs a matching step in the upgrade path, or older devices will never get
	 * it.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, final ConnectionSource source)
	{
		try
		{
			// Marks in the log that a full schema creation happened, as opposed to an upgrade.
			Log.i(DatabaseHelper.class.getName(),  "onCreate");
			// Each createTable issues a plain CREATE TABLE built from the class's ORMLite
			// annotations and throws SQLException if the table already exists. This method must
			// therefore only ever run against an empty database, which is the case when
			// SQLiteOpenHelper calls it.
			TableUtils.createTable(source, User.class);
			TableUtils.createTable(source, Aparato.class);
			TableUtils.createTable(source, Articulo.class);
			TableUtils.createTable(source, EquipoMedicion.class);
			TableUtils.createTable(source, EquipoMedicionList.class);
			TableUtils.createTable(source, Emplazamiento.class);
			TableUtils.createTable(source, Aviso.class);
			TableUtils.createTable(source, LineaAviso.class);
			TableUtils.createTable(source, Engrase.class);
			TableUtils.createTable(source, GrupoEngrase.class);
			TableUtils.createTable(source, LineaEngrase.class);
			TableUtils.createTable(source, Material.class);
			TableUtils.createTable(source, ChecklistDef.class);
			TableUtils.createTable(source, Checklist.class);
			TableUtils.createTable(source, Gps.class);
			TableUtils.createTable(source, Foto.class);
			TableUtils.createTable(source, Zona.class);
			TableUtils.createTable(source, Contacto.class);
			TableUtils.createTable(source, Parametro.class);
			TableUtils.createTable(source, Recordatorio.class);
			TableUtils.createTable(source, OrdenTrabajo.class);
			TableUtils.createTable(source, LineaOT.class);
			TableUtils.createTable(source, LineaTrabajoOT.class);
			TableUtils.createTable(source, FirmaExterna.class);
			TableUtils.createTable(source, Concepto.class);
			TableUtils.createTable(source, Fichaje.class);
			TableUtils.createTable(source, Vehiculo.class);
			TableUtils.createTable(source, FichajeVehiculo.class);
			TableUtils.createTable(source, ChecklistDefAparato.class);
			TableUtils.createTable(source, TrabajoOperario.class);
			TableUtils.createTable(source, Parte.class);
			TableUtils.createTable(source, Averia.class);
			TableUtils.createTable(source, Empresa.class);
			TableUtils.createTable(source, EmpresaEC.class);
			TableUtils.createTable(source, Almacen.class);
			TableUtils.createTable(source, Sesion.class);
			TableUtils.createTable(source, Proveedor.class);
			TableUtils.createTable(source, Pedido.class);
			TableUtils.createTable(source, FotoAparato.class);
			TableUtils.createTable(source, Config.class);
			TableUtils.createTable(source, Message.class);
			TableUtils.createTable(source, MessageResult.class);
			TableUtils.createTable(source, VerifylistDef.class);
			TableUtils.createTable(source, Verifylist.class);
			TableUtils.createTable(source, Factura.class);
			TableUtils.createTable(source, ParteMaterial.class);
			TableUtils.createTable(source, LineaParteMaterial.class);
			TableUtils.createTable(source, Repaso.class);
			TableUtils.createTable(source, LineaRepaso.class);
			TableUtils.createTable(source, MovimientoStock.class);
			TableUtils.createTable(source, Stock.class);
			TableUtils.createTable(source, TipoRecordatorio.class);
			TableUtils.createTable(source, Tarea.class);
			TableUtils.createTable(source, TipoSesion.class);
			TableUtils.createTable(source, ChecklistOT.class);
			TableUtils.createTable(source, MaterialTraspasado.class);
			TableUtils.createTable(source, Incidencia.class);
			TableUtils.createTable(source, LineaIncidencia.class);
			TableUtils.createTable(source, VehiculoCarburante.class);
			// The AparatoTec* classes each get their own table, created alongside the others.
			// Adding another variant means adding another line here.
			TableUtils.createTable(source, AparatoTecAPA.class);
			TableUtils.createTable(source, AparatoTecCT.class);
			TableUtils.createTable(source, AparatoTecBT.class);
			TableUtils.createTable(source, AparatoTecPTA.class);
			TableUtils.createTable(source, Extintor.class);
			TableUtils.createTable(source, ChecklistDefSeguridad.class);
			TableUtils.createTable(source, ChecklistSeguridad.class);
			TableUtils.createTable(source, Acta.class);
			TableUtils.createTable(source, LineaActa.class);
			TableUtils.createTable(source, PuntoActa.class);
			TableUtils.createTable(source, Administrador.class);
			TableUtils.createTable(source, Mando.class);
			TableUtils.createTable(source, AparatoTecTeams.class);
			TableUtils.createTable(source, Enicre.class);
			TableUtils.createTable(source, Cilindro.class);
			TableUtils.createTable(source, MantenimientoPlus.class);
			TableUtils.createTable(source, LineaMantenimientoPlus.class);
			TableUtils.createTable(source, TipoAviso.class);
			TableUtils.createTable(source, DateSyncAvisos.class);
			TableUtils.createTable(source, RegistroOperario.class);
			TableUtils.createTable(source, MaterialAlmacen.class);
			TableUtils.createTable(source, LineaMaterialAlmacen.class);
			TableUtils.createTable(source, LineaEntregaMaterialAlmacen.class);
			TableUtils.createTable(source, Atrapamiento.class);
			TableUtils.createTable(source, ParteDiario.class);
			TableUtils.createTable(source, LineaParteDiario.class);
			TableUtils.createTable(source, Delegacion.class);
			TableUtils.createTable(source, AppLog.class);
			TableUtils.createTable(source, SolicitudPresupuesto.class);
			TableUtils.createTable(source, Remesa.class);
			TableUtils.createTable(source, Cliente.class);
			TableUtils.createTable(source, Gasto.class);
			TableUtils.createTable(source, Cuestionario.class);
			TableUtils.createTable(source, LineaCuestionario.class);
			TableUtils.createTable(source, LineaCuestionarioParte.class);
			TableUtils.createTable(source, LineaMando.class);
			TableUtils.createTable(source, Negocio.class);
			TableUtils.createTable(source, EstadoRecordatorio.class);
			TableUtils.createTable(source, Comunicado.class);
			TableUtils.createTable(source, LineaPlantillaDatosTecnicos.class);
			TableUtils.createTable(source, VariableTecnicaAparato.class);
			TableUtils.createTable(source, LineaPlantillaDatosTecnicosParte.class);
			TableUtils.createTable(source, AparatoTecAsgonza.class);
			TableUtils.createTable(source, AparatoTecLazaro.class);
			// The OTPCI, LineaParteOTPCI and EquipoOTPCI* classes come from the models.pci package
			// and are created in the same transaction as the core tables.
			TableUtils.createTable(source, OTPCI.class);
			TableUtils.createTable(source, LineaParteOTPCI.class);
			TableUtils.createTable(source, EquipoOTPCIEX.class);
			TableUtils.createTable(source, EquipoOTPCIBI.class);
			TableUtils.createTable(source, EquipoOTPCIDT.class);
			TableUtils.createTable(source, EquipoOTPCIDTINV.class);
			TableUtils.createTable(source, EquipoOTPCIGA.class);
			TableUtils.createTable(source, EquipoOTPCIGABOMJOC.class);
			TableUtils.createTable(source, EquipoOTPCIGADEPAGU.class);
			TableUtils.createTable(source, EquipoOTPCIGAGRUELE.class);
			TableUtils.createTable(source, EquipoOTPCIGAGRUDIE.class);
			TableUtils.createTable(source, Carga.class);
			TableUtils.createTable(source, Agente.class);
			TableUtils.createTable(source, ChecklistParte.class);
			TableUtils.createTable(source, MotivoParado.class);
			TableUtils.createTable(source, MotivoConflictivo.class);
			TableUtils.createTable(source, LineaFaseOT.class);
			TableUtils.createTable(source, ResolucionAviso.class);
			TableUtils.createTable(source, EfectosAviso.class);
			TableUtils.createTable(source, CausasAviso.class);
			TableUtils.createTable(source, Card.class);
			TableUtils.createTable(source, LineaCard.class);
			TableUtils.createTable(source, Eficacia.class);
			TableUtils.createTable(source, Modelo.class);
			TableUtils.createTable(source, Longitud.class);
			TableUtils.createTable(source, Marca.class);
			TableUtils.createTable(source, Anomalia.class);
			TableUtils.createTable(source, EquipoOTPCICS.class);
			TableUtils.createTable(source, Llamada.class);
			TableUtils.createTable(source, Auditoria.class);
			TableUtils.createTable(source, Presencia.class);
			TableUtils.createTable(source, LineaRevision.class);
			TableUtils.createTable(source, LineaAveria.class);
			TableUtils.createTable(source, FrecuenciaMantenimiento.class);
			TableUtils.createTable(source, Presupuesto.class);
			TableUtils.createTable(source, TipoAparato.class);
			TableUtils.createTable(source, Motivo.class);
			TableUtils.createTable(source, Departamento.class);
			TableUtils.createTable(source, Calendario.class);
			TableUtils.createTable(source, UbicacionArticulo.class);
			TableUtils.createTable(source, Inventario.class);
			TableUtils.createTable(source, LineaInventario.class);
			TableUtils.createTable(source, GrupoOT.class);

			// Runs only after every table above was created. If any createTable call throws,
			// control jumps to the catch block and this line never runs.
			Storage.reinstallDorderelStorage();
		}
		catch (final SQLException e)
		{
			// Logs the failure before rethrowing, so the cause is recorded even if the
			// RuntimeException is caught higher up and turned into a generic error.
			Log.e("DatabaseHelper", e);
			// Rethrowing unchecked makes the database open fail instead of leaving a half-built
			// schema. SQLiteOpenHelper runs onCreate inside a transaction and records the version
			// only on success, so the next open calls onCreate again from scratch.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the upgrade step for the fixed version pair 634 to 635 on every call, whatever version
	 * the database file actually holds. Any step in onUpgrade for that pair must therefore be safe
	 * to run more than once.
	 */
	public void upgrade() {
		// getWritableDatabase() is evaluated before the onUpgrade call starts. If the database
		// file does not exist yet, onCreate runs first, so this explicit upgrade can then run
		// against tables that were just created.
		onUpgrade(getWritableDatabase(), getConnectionSource(), 634, 635);
	}

}
