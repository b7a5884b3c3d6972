package com.dorderel.service;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAdministrador;
import com.dorderel.data.RepoAlmacenes;
import com.dorderel.data.RepoCausaAviso;
import com.dorderel.data.RepoCliente;
import com.dorderel.data.RepoConceptos;
import com.dorderel.data.RepoCuestionario;
import com.dorderel.data.RepoDelegaciones;
import com.dorderel.data.RepoDepartamentos;
import com.dorderel.data.RepoEfectoAviso;
import com.dorderel.data.RepoEmpresas;
import com.dorderel.data.RepoEstadoRecordatorio;
import com.dorderel.data.RepoMotivoParadoConflictivo;
import com.dorderel.data.RepoNegocios;
import com.dorderel.data.RepoParametros;
import com.dorderel.data.RepoPlantillaDatosTecnicos;
import com.dorderel.data.RepoRemesa;
import com.dorderel.data.RepoResolucionAviso;
import com.dorderel.data.RepoTipoAparato;
import com.dorderel.data.RepoTipoAviso;
import com.dorderel.data.RepoUbicacionArticulo;
import com.dorderel.data.RepoVehiculos;
import com.dorderel.data.RepoZonas;
import com.dorderel.models.Administrador;
import com.dorderel.models.Almacen;
import com.dorderel.models.CausasAviso;
import com.dorderel.models.Cliente;
import com.dorderel.models.Concepto;
import com.dorderel.models.Cuestionario;
import com.dorderel.models.Delegacion;
import com.dorderel.models.Departamento;
import com.dorderel.models.EfectosAviso;
import com.dorderel.models.Empresa;
import com.dorderel.models.EmpresaEC;
import com.dorderel.models.EstadoRecordatorio;
import com.dorderel.models.LineaCuestionario;
import com.dorderel.models.LineaPlantillaDatosTecnicos;
import com.dorderel.models.MotivoConflictivo;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.Negocio;
import com.dorderel.models.Parametro;
import com.dorderel.models.Remesa;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.models.TipoAparato;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.UbicacionArticulo;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.Zona;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Collection;

public class SyncData {

    /**
     * Replaces the local Parametros table with the server list. Local rows are cleared only when
     * the server sends at least one item, so an empty response keeps the old data. If an exception
     * occurs after deleteAll, the rows already removed stay removed, and the method returns 0.
     */
    public int syncParametros() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Parametros";
            Type type = new TypeToken<Collection<Parametro>>() {
            }.getType();
            Collection<Parametro> items = getRemoteData(serviceUrl, type);
            // The progress range equals the number of items received, and increment() runs once
            // per saved item. With 25 items, the range is 25 and it advances 25 times.
            setRange(items.size());
            RepoParametros repo = DataContext.getParametros();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Parametro item : items) {
                repo.update(item);
                increment();
            }
            // The result counts items received, not rows written. It stays 0 on any exception,
            // even if some rows were already stored.
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Same replace-all pattern as syncParametros. An empty list leaves local zones untouched.
     */
    public int syncZonas() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Zonas";
            Type type = new TypeToken<Collection<Zona>>() {
            }.getType();
            Collection<Zona> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoZonas repo = DataContext.getZonas();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Zona item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * The endpoint depends on the company. The default is tipomanualAvisos, and some companies use
     * TipoAsistenciasAparato.
     */
    public int syncTiposAviso() {
        int result = 0;
        try {
            String tiposAvisos = "/Data/tipomanualAvisos";
            if (Company.isPhilbert() ||
                    Company.isDuplex() ||
                    Company.isCamprubi() ||
                    Company.isCamprubiDorderelE() ||
                    Company.isPlamber() ||
                    Company.isBidea() ||
                    Company.isMitopu() ||
                    Company.isOmegaTarraco() ||
                    Company.isFersa())
                tiposAvisos = "/Data/TipoAsistenciasAparato";

            // This check runs after the previous one. If a company matched both, GetTiposAviso
            // wins because it is assigned last.
            if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico())
                tiposAvisos = "/Avisos/GetTiposAviso";

            String serviceUrl = getServiceUrl() + tiposAvisos;
            Type type = new TypeToken<Collection<TipoAviso>>() {
            }.getType();
            Collection<TipoAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoTipoAviso repo = DataContext.getTipoAviso();
            if (!items.isEmpty())
                repo.deleteAll();
            for (TipoAviso item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Parado and conflictivo motives share one repository. deleteAllParados is used here so that
     * syncing parados does not wipe the conflictivo rows, and syncMotivoConflictivo does the
     * reverse.
     */
    public int syncMotivoParado() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TiposParado";
            Type type = new TypeToken<Collection<MotivoParado>>() {
            }.getType();
            Collection<MotivoParado> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoMotivoParadoConflictivo repo = DataContext.getMotivoParadoConflictivo();
            if (!items.isEmpty())
                repo.deleteAllParados();
            for (MotivoParado item : items) {
                // The numeric codigo becomes the local id. For example, codigo "07" becomes id 7.
                // If codigo is not numeric, the failure is only logged, the item keeps the id it
                // already had, and it is still saved.
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Mirror of syncMotivoParado. Only conflictivo rows are cleared, and only when the server
     * returns items.
     */
    public int syncMotivoConflictivo() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TiposConflictivo";
            Type type = new TypeToken<Collection<MotivoConflictivo>>() {
            }.getType();
            Collection<MotivoConflictivo> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoMotivoParadoConflictivo repo = DataContext.getMotivoParadoConflictivo();
            if (!items.isEmpty())
                repo.deleteAllConflictivos();
            for (MotivoConflictivo item : items) {
                try {
                    // Non-numeric codigo values are logged and skipped for the id assignment. The
                    // item is still stored.
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for resoluciones. The id is taken from the numeric codigo in the same way as the
     * motive syncs.
     */
    public int syncResolucionesAviso() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/ResolucionesAviso";
            Type type = new TypeToken<Collection<ResolucionAviso>>() {
            }.getType();
            Collection<ResolucionAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoResolucionAviso repo = DataContext.getResolucionAviso();
            if (!items.isEmpty())
                repo.deleteAllResolucionAviso();
            for (ResolucionAviso item : items) {
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for efectos. The id is taken from the numeric codigo, and parse failures are
     * logged per item without aborting the loop.
     */
    public int syncEfectosAviso() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/EfectosAviso";
            Type type = new TypeToken<Collection<EfectosAviso>>() {
            }.getType();
            Collection<EfectosAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoEfectoAviso repo = DataContext.getEfectoAviso();
            if (!items.isEmpty())
                repo.deleteAllEfectoAviso();
            for (EfectosAviso item : items) {
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Causas are read from the TiposAviso endpoint, not from the one used by syncTiposAviso. The
     * id is taken from the numeric codigo.
     */
    public int syncCausasAviso() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TiposAviso";
            Type type = new TypeToken<Collection<CausasAviso>>() {
            }.getType();
            Collection<CausasAviso> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoCausaAviso repo = DataContext.getCausaAviso();
            if (!items.isEmpty())
                repo.deleteAllCausaAviso();
            for (CausasAviso item : items) {
                try {
                    item.setId(Integer.parseInt(item.getCodigo()));
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for aparato types. The id received from the server is kept as it is.
     */
    public int syncTipoAparato() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/TipoAparato";
            Type type = new TypeToken<Collection<TipoAparato>>() {
            }.getType();
            Collection<TipoAparato> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoTipoAparato repo = DataContext.getTipoAparato();
            if (!items.isEmpty())
                repo.deleteAll();
            for (TipoAparato item : items) {
                try {
                    item.setId(item.getId());
                } catch (Exception ex) {
                    Log.w("SyncData", ex);
                }
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for conceptos. An empty response keeps the local rows.
     */
    public int syncConceptos() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Conceptos";
            Type type = new TypeToken<Collection<Concepto>>() {
            }.getType();
            Collection<Concepto> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoConceptos repo = DataContext.getConceptos();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Concepto item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /* Sincronización de ubicaciones de los artículos */
    public int syncUbicacionesArticulo() {
        // An empty response keeps the existing locations.
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/UbicacionesArticulo";
            Type type = new TypeToken<Collection<UbicacionArticulo>>() {
            }.getType();
            Collection<UbicacionArticulo> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoUbicacionArticulo repo = DataContext.getUbicacionArticulo();
            if (!items.isEmpty())
                repo.deleteAll();
            for (UbicacionArticulo item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for delegaciones. An empty response keeps the local rows.
     */
    public int syncDelegaciones() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Delegaciones";
            Type type = new TypeToken<Collection<Delegacion>>() {
            }.getType();
            Collection<Delegacion> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoDelegaciones repo = DataContext.getDelegaciones();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Delegacion item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Si se pasa el codigo por parametro se elimina el vehiculo con ese
     * codigo y se actualiza con los datos que devuelve el servicio, en caso
     * contrario se eliminan todos los vehiculos y se actualizan con los
     * datos que devuelve el servicio
     */
    public int syncVehiculos(String codigo) {
        // When codigo has text, only that vehicle is requested and replaced. Otherwise the full
        // list replaces all local vehicles.
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Vehiculos" + "/Get";
            // An empty codigo adds no query parameter, so the full list is requested.
            if (!StringUtils.isEmpty(codigo)) {
                serviceUrl += "?codigo=" + codigo;
            }
            Type type = new TypeToken<Collection<Vehiculo>>() {
            }.getType();
            Collection<Vehiculo> items = getRemoteData(serviceUrl, type, true, null);
            // A null response returns 0 before anything local is deleted.
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoVehiculos repo = DataContext.getVehiculos();
            // This tests for null, not for empty. A non-null empty codigo calls repo.delete("")
            // and skips deleteAll, even though the full list was requested.
            if (codigo != null) {
                // The vehicle is deleted even when the server returns no items for that codigo, so
                // it disappears locally.
                repo.delete(codigo);
            } else {
                if (!items.isEmpty()) {
                    repo.deleteAll();
                }
            }
            for (Vehiculo item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Unlike most syncs here, a null response is checked. It returns 0 and leaves local empresas
     * intact.
     */
    public int syncEmpresas() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Empresas";
            Type type = new TypeToken<Collection<Empresa>>() {
            }.getType();
            Collection<Empresa> items = getRemoteData(serviceUrl, type);
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoEmpresas repo = DataContext.getEmpresas();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Empresa item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * A null response returns 0 without touching local departamentos.
     */
    public int syncDepartamentos() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Departamentos";
            Type type = new TypeToken<Collection<Departamento>>() {
            }.getType();
            Collection<Departamento> items = getRemoteData(serviceUrl, type);
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoDepartamentos repo = DataContext.getDepartamentos();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Departamento item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for recordatorio states. An empty response keeps the local rows.
     */
    public int syncEstadoRecordatorios() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/EstadosRecordatorios";
            Type type = new TypeToken<Collection<EstadoRecordatorio>>() {
            }.getType();
            Collection<EstadoRecordatorio> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoEstadoRecordatorio repo = DataContext.getEstadoRecordatorios();
            if (!items.isEmpty())
                repo.deleteAll();
            for (EstadoRecordatorio item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for almacenes. An empty response keeps the local rows.
     */
    public int syncAlmacenes() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Almacenes";
            Type type = new TypeToken<Collection<Almacen>>() {
            }.getType();
            Collection<Almacen> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoAlmacenes repo = DataContext.getAlmacenes();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Almacen item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for negocios. An empty response keeps the local rows.
     */
    public int syncNegocios() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Negocios";
            Type type = new TypeToken<Collection<Negocio>>() {
            }.getType();
            Collection<Negocio> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoNegocios repo = DataContext.getNegocios();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Negocio item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * EmpresaEC rows are stored through the empresas repository. deleteAllEmpresasEC is used here,
     * so syncEmpresas and this method each clear only their own set.
     */
    public int syncEmpresaEC() {
        int result = 0;
        try {
            android.util.Log.i("SyncData", "syncEmpresaEC: Recibiendo datos de FEC");
            String serviceUrl = getServiceUrl() + "/Data/empresasc";
            Type type = new TypeToken<Collection<EmpresaEC>>() {
            }.getType();
            Collection<EmpresaEC> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoEmpresas repo = DataContext.getEmpresas();
            if (!items.isEmpty())
                repo.deleteAllEmpresasEC();
            for (EmpresaEC item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for administradores. An empty response keeps the local rows.
     */
    public int syncAdministradores() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Administradores";
            Type type = new TypeToken<Collection<Administrador>>() {
            }.getType();
            Collection<Administrador> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoAdministrador repo = DataContext.getAdministradores();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Administrador item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for clientes. An empty response keeps the local rows.
     */
    public int syncClientes() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Clientes";
            Type type = new TypeToken<Collection<Cliente>>() {
            }.getType();
            Collection<Cliente> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoCliente repo = DataContext.getClientes();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Cliente item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replace-all for remesas. An empty response keeps the local rows.
     */
    public int syncRemesas() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Remesas";
            Type type = new TypeToken<Collection<Remesa>>() {
            }.getType();
            Collection<Remesa> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoRemesa repo = DataContext.getRemesas();
            if (!items.isEmpty())
                repo.deleteAll();
            for (Remesa item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Syncs questionnaire headers first and then their lines. The result counts only headers.
     */
    public int syncCuestionarios() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/Cuestionario";
            Type type = new TypeToken<Collection<Cuestionario>>() {
            }.getType();
            // A null response returns 0 before any delete, and the lines are not synced either.
            Collection<Cuestionario> items = getRemoteData(serviceUrl, type, true, null);
            if (items == null) {
                return result;
            }
            setRange(items.size());
            RepoCuestionario repo = DataContext.getCuestionario();
            if (!items.isEmpty()) {
                repo.deleteAll();
            }
            for (Cuestionario item : items) {
                repo.update(item);
                increment();
            }
            // Lines run only after headers were stored without error. The lines method catches its
            // own exceptions, so a failure there does not change this result. It calls setRange
            // again, so the progress restarts for the lines.
            syncLineasCuestionarios();
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }

    /**
     * Replaces all questionnaire lines. It returns nothing, and a null or empty response keeps the
     * existing lines.
     */
    public void syncLineasCuestionarios() {
        try {
            String serviceUrl = getServiceUrl() + "/Data/LineaCuestionario";
            Type type = new TypeToken<Collection<LineaCuestionario>>() {
            }.getType();
            Collection<LineaCuestionario> items = getRemoteData(serviceUrl, type);
            if (items == null) {
                return;
            }
            setRange(items.size());
            RepoCuestionario repo = DataContext.getCuestionario();
            if (!items.isEmpty()) {
                repo.deleteAllLines();
            }
            for (LineaCuestionario item : items) {
                repo.update(item);
                increment();
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    /**
     * Replace-all for technical data template lines. An empty response keeps the local rows.
     */
    public int syncPlantillaDatosTecnicos() {
        int result = 0;
        try {
            String serviceUrl = getServiceUrl() + "/Data/LineaPlantillaDatosTecnicos";
            Type type = new TypeToken<Collection<LineaPlantillaDatosTecnicos>>() {
            }.getType();
            Collection<LineaPlantillaDatosTecnicos> items = getRemoteData(serviceUrl, type);
            setRange(items.size());
            RepoPlantillaDatosTecnicos repo = DataContext.getPlantillasDatosTecnicos();
            if (!items.isEmpty())
                repo.deleteAll();
            for (LineaPlantillaDatosTecnicos item : items) {
                repo.update(item);
                increment();
            }
            result = items.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return result;
    }
}
