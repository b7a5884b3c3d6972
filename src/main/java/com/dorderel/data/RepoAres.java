/*
 * Stores and queries Ares records and their LineaAres lines through two ORMLite DAOs from the
 * DatabaseHelper. Saves and deletes are passed on to the materials and photos held by the
 * RepoMateriales and RepoFotos repositories taken from DataContext. Reads use query builders or
 * raw SQL, and the raw list queries return String arrays whose columns follow the SELECT order.
 * Deletes remove materials and photos before the rows that own them. The sending-pending queries
 * attach materials to each result before returning it. Database errors are caught as SQLException
 * and logged or retried, and methods that return a value then give back 0, null, false or -1
 * instead of throwing.
 */
package com.dorderel.data;

import com.dorderel.models.Ares;
import com.dorderel.models.LineaAres;
import com.dorderel.models.Material;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoAres {
    private static final String TAG = "RepoAres";

    /**
     * DAO for Ares rows, keyed by String, so integer ids are turned into text before lookups.
     */
    Dao<Ares, String> dao;
    /**
     * DAO for LineaAres rows; it also runs the raw updates that touch both the ares and the
     * lineaares tables.
     */
    Dao<LineaAres, String> lineaDao;

    /**
     * If the helper throws, the error is only logged and both DAO fields stay null.
     */
    public RepoAres(DatabaseHelper helper){
        try {
            dao = helper.getAresDao();
            lineaDao = helper.getLineaAresDao();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /** create Ares */
    public int create(Ares item) {
        try {
            int numLinesChanged = dao.create(item);
            // after insert refresh its data
            dao.refresh(item);
            // The insert count from create is returned, or 0 when an SQLException was caught.
            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update Ares */
    public int update(Ares item) {
        try {
            // createOrUpdate inserts the Ares when its id has no row yet and updates it otherwise.
            // Only this count is returned; the materials and photos saved next are not counted.
            int numLinesChanged = dao.createOrUpdate(item).getNumLinesChanged();

            // update materiales
            RepoMateriales repo = DataContext.getMateriales();
            repo.update(item.getMateriales());

            // update fotos
            RepoFotos repoFotos = DataContext.getFotos();
            repoFotos.update(item.getFotos());

            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }
    /** update LineaAres */
    public int update(LineaAres item) {
        try {
            // This follows the same order as update(Ares), applied to the line: the line row
            // first, then its own materials and photos.
            int numLinesChanged = lineaDao.createOrUpdate(item).getNumLinesChanged();
            // update materiales
            RepoMateriales repo = DataContext.getMateriales();
            repo.update(item.getMateriales());
            // update fotos
            RepoFotos repoFotos = DataContext.getFotos();
            repoFotos.update(item.getFotos());

            return numLinesChanged;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** update LineaAres */
    public void updateTraspasado(LineaAres item) {

        // marcar linea como traspasada
        try {
            // The change count is discarded. Any SQLException here switches to updateNumAres,
            // which writes numAres and copies fechaFin into fechaTraspaso by raw SQL.
            lineaDao.createOrUpdate(item).getNumLinesChanged();
        } catch (SQLException ex) {
            // si no se puede actualizar tratamos de ponerle el numares
            updateNumAres(item.getId(), item.getNumAres());
        }

        // actualizar numares en ares
        try {
            // This step runs even when the first one fell back, so the parent Ares takes the
            // line's numAres whenever the two differ.
            Ares aresVinculado = item.getAres();
            if (aresVinculado != null) {
                // When StringUtils.isEquals finds the Ares already holds the line's number, no SQL
                // is run.
                if (!StringUtils.isEquals(aresVinculado.getNumAres(), item.getNumAres())) {
                    // The id is concatenated into the SQL while numAres is passed as a bound
                    // parameter; a null numAres is bound as SQL NULL.
                    String sql = "update ares set numares = ? " +
                            "where id = " + String.valueOf(aresVinculado.getId());
                    lineaDao.updateRaw(sql, item.getNumAres());
                }
            }
        } catch (SQLException ex) {
            // si no se puede actualizar tratamos de ponerle el numares
            updateNumAres(item.getId(), item.getNumAres());
        }
    }


    /** delete Ares */
    public int delete(Ares ares) {
        // A null Ares deletes nothing and returns 0.
        if (ares == null) return 0;
        try {
            // Lines go first, each through deleteLinea so its own materials and photos are removed
            // too. A line that fails is logged there and returns 0, and the loop moves on.
            if (ares.getLineas() != null )
            {
                for (LineaAres lineaAres : ares.getLineas()  ) {
                    deleteLinea(lineaAres);
                }
            }

            // The materials and photos attached directly to the Ares id are removed next, and the
            // Ares row itself only after all of its children.
            RepoMateriales repo = DataContext.getMateriales();
            repo.deleteByIdAres(ares.getId());

            RepoFotos repoFotos = DataContext.getFotos();
            repoFotos.deleteByIdAres(ares.getId());

            // The result counts only the Ares row, however many lines, materials or photos were
            // removed before it.
            return dao.delete(ares);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }


    /** delete LineaAres */
    public int deleteLinea(LineaAres item) {
        try {
            // Children are removed by the line id before the line row, and only the line row's
            // delete count is returned.
            RepoMateriales repo = DataContext.getMateriales();
            repo.deleteByIdLineaAres(item.getId());

            RepoFotos repoFotos = DataContext.getFotos();
            repoFotos.deleteByIdLineaAres(item.getId());

            return lineaDao.delete(item);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * delete materiales, fotos and Ares older than the given date
     * result only counts the deleted Ares
     * */
    public int deleteOlderThan(Date date) {
        // Children are deleted before any Ares. The final statement deletes only Ares dated before
        // the cut-off that no line references at all. Lines themselves are never deleted here, so
        // an Ares that still has a line is kept.
        try {
            // Without a date the cut-off falls back to the fixed "2020-01-01"; a given date is
            // formatted as "yyyy-MM-dd", for example 2023-05-09. Both are compared as text against
            // fechaInicio and fechaAres.
            String compareDate = "2020-01-01";
            if (date != null ) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                compareDate = dateFormat.format(date);
            }

            // This removes materials attached to the Ares of every line that started before the
            // cut-off and whose incidenciaFirma is not 3, matched through the line's ares_id.
            dao.executeRaw ("DELETE FROM material " +
                    "WHERE ares_id IN ( SELECT ares_id FROM lineaAres " +
                    "WHERE fechaInicio < '" + compareDate +"' AND incidenciaFirma <> 3)");

            // This removes materials attached directly to those same lines, matched by line id.
            dao.executeRaw ("DELETE FROM material " +
                    "WHERE lineaAres_id IN ( SELECT id FROM lineaAres " +
                    "WHERE fechaInicio < '" + compareDate +"' AND incidenciaFirma <> 3)");

            // This does the same for photos linked to the Ares of those lines.
            dao.executeRaw ("DELETE FROM foto " +
                    "WHERE ares_id IN ( SELECT ares_id FROM lineaAres " +
                    "WHERE fechaInicio < '" + compareDate +"' AND incidenciaFirma <> 3)");

            // This removes photos linked directly to those lines.
            dao.executeRaw ("DELETE FROM foto " +
                    "WHERE lineaares_id IN ( SELECT id FROM lineaAres " +
                    "WHERE fechaInicio < '" + compareDate +"' AND incidenciaFirma <> 3)");

            // ahora podemos borrar los ares relacionados
            return dao.executeRaw ("DELETE FROM ares " +
                            "WHERE fechaAres < '" + compareDate +"' "+
                          "AND id NOT IN ( SELECT ares_id FROM lineaAres )"
            );

        } catch (SQLException ex) {
            // Each executeRaw runs on its own, so 0 can come back after some of the earlier
            // statements have already taken effect.
            Log.e(TAG, ex);
            return 0;
        }
    }

    /** get Ares by identity*/
    public Ares getById(Integer id) {
        try {
            // The Integer is converted to text for the String-keyed DAO. A null id throws
            // NullPointerException, which this catch does not handle.
            return dao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get LineaAres by identity */
    public LineaAres getLineaById(Integer id) {
        try {
            // The id is converted to text as in getById; null comes back when no line has it or on
            // error.
            return lineaDao.queryForId(id.toString());
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get Ares by Num Ares, filter by year */
    public Ares getByNumAres(String numAres, Date dateOfYear) {
        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();

            if (dateOfYear != null) {
                // getYear gives the year minus 1900 and this constructor takes the same offset, so
                // the bounds are midnight on 1 January and on 31 December of dateOfYear's year.
                Date firstDayOfYear = new Date( dateOfYear.getYear(),0,1 );
                Date lastDayOfYear = new Date( dateOfYear.getYear(),11,31 );

                aresBuilder.where().
                        eq("numAres", numAres)
                        .and()
                        .ge("fechaAres", firstDayOfYear)
                        .and()
                        .le("fechaAres", lastDayOfYear);

            }
            else {
                // Without a date, every Ares with that number matches, whatever its year.
                aresBuilder.where().eq("numAres", numAres);
            }

            // Sorting by fechaAres descending makes queryForFirst return the newest match; null
            // comes back when nothing matches.
            aresBuilder.orderBy("fechaAres",false);

            PreparedQuery<Ares> query = aresBuilder.prepare();

            return dao.queryForFirst(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get Ares by Id Dorderel */
    public Ares getByIdDorderel(int idDorderel) {
        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();
            aresBuilder.where().eq("idDorderel", idDorderel);
            PreparedQuery<Ares> query = aresBuilder.prepare();
            // If several rows share idDorderel, only the first returned by the database is used.
            return dao.queryForFirst(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /** get all Ares */
    public List<Ares> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    public Ares getActiveByCodigoAparato(String codigoAparato) {
        // A null code returns null without querying. Active means fechaFin is still null, and only
        // the first row the database returns is kept.
        if (codigoAparato == null) return null;

        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();

            aresBuilder.where()
                    .eq("codigoAparato", codigoAparato)
                    .and()
                    .isNull("fechaFin");

            PreparedQuery<Ares> query = aresBuilder.prepare();
            return dao.queryForFirst(query);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * get all active Ares by codigo aparato
     */
    public List<Ares> getByCodigoAparato(String codigoAparato) {
        // The filter is the same as in getActiveByCodigoAparato, but every match is returned. The
        // result is null for a null code or on error, and an empty list when nothing matches.
        if (codigoAparato == null) return null;

        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();
            aresBuilder.where()
                    .eq("codigoAparato", codigoAparato)
                    .and()
                    .isNull("fechaFin");

            PreparedQuery<Ares> query = aresBuilder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * get all active Ares (estado PT or EP) for the given operario
     * */
    public List<String[]> getAllActiveQuery(String codigoOperario) {
        try {
            // The second column is the id of one open line (no fechaFin) starting today or later,
            // or -1 when there is none. fechaAres is formatted as day-month-year hours:minutes,
            // and fechaLectura becomes 0 or 1. The LEFT JOINs keep Ares without an aparato or
            // creating user, with those columns null. Rows are ordered by aparato.estado
            // descending, then by numAres.
            String query =
                " SELECT ares.id, ifnull((SELECT id FROM lineaAres WHERE lineaAres.ares_id = ares.id " +
                        "AND lineaAres.fechaInicio >= date('now') AND lineaAres.fechaFin IS NULL LIMIT 1), -1), " +
                        " ares.numAres,strftime('%d-%m-%Y  %H:%M',ares.fechaAres)," +
                        "ares.codigoOperario,  ares.codigoAparato,ares.nombreAparato,ares.domicilioAparato," +
                        "ares.codigoPostalAparato,ares.poblacionAparato,ares.referenciaAparato,  " +
                        "ares.prioritario, ares.estado, ares.pdteMaterial, ares.pdteTaller, " +
                        "ares.apoyoTecnico, ares.tipo,  ares.descripcion, ares.familiaId, " +
                        "ares.subfamiliaId, ares.averiaId, ares.usoInadecuado, ares.idDorderel,  " +
                        "CASE WHEN ares.fechaLectura IS NULL THEN 0 ELSE 1 END, " +
                        " aparato.servicios, aparato.estado,  ares.codigoOperarioCreacion, user.name " +

                " FROM ares " +
                    " LEFT JOIN aparato ON ares.codigoAparato = aparato.codigoAparato " +
                        " LEFT JOIN user ON ares.codigoOperarioCreacion = user.username " +

                " WHERE ares.estado in ('PT', 'EP') " +
                    " AND ares.codigoOperario = ? " +

                    " ORDER BY aparato.estado DESC, ares.numAres";


            // String.valueOf turns a null operario into the text "null", which is bound as the
            // only parameter. The results are read fully into a list of String arrays.
            GenericRawResults<String[]>  rawResult =  dao.queryRaw(query, String.valueOf(codigoOperario));
            return rawResult.getResults();

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }


    /**
     * list of archived Ares lines for the given operario,
     * optionally filtered by start date
     */
    public List<String[]> getAllArchived(String codigoOperario, String startDateQuery) {
        try {
            // optional filter by start date
            String whereDate = "";
            String[] args = { String.valueOf(codigoOperario) };
            if (!StringUtils.isEmpty(startDateQuery)) {
                // startDateQuery is bound as an SQLite date modifier. A value such as "-30 days"
                // keeps lines whose fechaInicio falls on or after the date 30 days before today.
                whereDate = " AND lineaares.fechaInicio >= date('now',?) ";
                args = new String[] { String.valueOf(codigoOperario), startDateQuery };
            }

            // There is one row per line because of the INNER JOIN. Rows are limited to Ares whose
            // estado is neither PT nor EP and to lines of this operario, newest fechaFin first,
            // with the line's resolucion as the last column.
            String query =
                    " SELECT lineaares.ares_id, lineaares.id, " +
                            " lineaares.numAres, strftime('%d-%m-%Y  %H:%M',lineaares.fechaFin)," +
                            "lineaares.codigoOperario,  ares.codigoAparato,ares.nombreAparato,ares.domicilioAparato," +
                            "ares.codigoPostalAparato,ares.poblacionAparato,ares.referenciaAparato,  " +
                            "ares.prioritario, ares.estado, ares.pdteMaterial, ares.pdteTaller, " +
                            "ares.apoyoTecnico, ares.tipo,  ares.descripcion, ares.familiaId, " +
                            "ares.subfamiliaId, ares.averiaId, ares.usoInadecuado, ares.idDorderel,  " +
                            "CASE WHEN ares.fechaLectura IS NULL THEN 0 ELSE 1 END, " +
                            " aparato.servicios, aparato.estado,  ares.codigoOperarioCreacion, user.name, " +
                            " lineaares.resolucion " +
            
                            " FROM ares " +
                            " INNER JOIN LineaAres ON lineaares.ares_id = ares.id " +
                            " LEFT JOIN aparato ON ares.codigoAparato = aparato.codigoAparato " +
                            " LEFT JOIN user ON ares.codigoOperarioCreacion = user.username " +
            
            
                            " WHERE ares.estado not in ('PT', 'EP') " +
                            " AND lineaares.codigoOperario = ?" + whereDate +
            
                            " ORDER BY lineaares.fechaFin desc";


            GenericRawResults<String[]>  rawResult =  dao.queryRaw(query, args);
            return rawResult.getResults();

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * count the Ares of the operario in estado PT or EP
     * that have no finalized lines
     * @param codigoOperario
     * @return the number of Ares
     */
    public long getAllNew (String codigoOperario){
        try {

            // The subquery lists the ares_id of every finalized line. The count keeps Ares of this
            // operario in PT or EP whose id is not among them, and an error is logged as a warning
            // and returns 0.
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();
            QueryBuilder<LineaAres, String> lineaAresBuilder = lineaDao.queryBuilder();
            lineaAresBuilder.selectColumns("ares_id");
            lineaAresBuilder.where().eq("finalizado", true);

            aresBuilder.setCountOf(true);
            aresBuilder.where()
                    .not().in("id",lineaAresBuilder)
                                .and()
                                .eq("codigoOperario", codigoOperario)
                                .and()
                                .in("estado", "PT", "EP");

            PreparedQuery<Ares> query = aresBuilder.prepare();
            return dao.countOf(query);
        } catch (SQLException ex) {
            Log.w(TAG, ex);
            return 0;
        }
    }

    /** get all active Ares queries for a given operario */
    public List<Ares> getAllActive(String codigoOperario) {
        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();

            // Active here only means fechaFin is null, whatever the estado, unlike
            // getAllActiveQuery, which filters on PT and EP.
            aresBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .isNull("fechaFin");

            PreparedQuery<Ares> query = aresBuilder.prepare();
            return dao.query(query);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }



    /** count active Ares NOT marked as read for a given operario */
    public long getAllNotReaded(String codigoOperario) {
        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();

            // An Ares counts when it is assigned to the operario, still open (no fechaFin) and
            // never read (no fechaLectura).
            aresBuilder.where()
                    .eq("codigoOperario", codigoOperario)
                    .and()
                    .isNull("fechaFin")
                    .and()
                    .isNull("fechaLectura");
            aresBuilder.setCountOf(true);
            PreparedQuery<Ares> query = aresBuilder.prepare();
            return dao.countOf(query);


        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return 0;
        }
    }

    /**
     * get all archived Ares by codigo aparato
     */
    public List<Ares> getAllArchivedByCodigoAparato(String codigoAparato) {
        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();
            // Any Ares of the aparato with fechaFin set is returned, as a list that may be empty.
            aresBuilder.where()
                    .eq("codigoAparato", codigoAparato)
                    .and()
                    .isNotNull("fechaFin");


            PreparedQuery<Ares> query = aresBuilder.prepare();

            return dao.query(query);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * get pending traspaso
     * must return related material as well
     */
    public List<LineaAres> getAllSendingPending() {
        List<LineaAres> list;

        try {
            QueryBuilder<LineaAres, String> linesBuilder = lineaDao.queryBuilder();
            // A line is pending when it is finished (fechaFin set) but not yet sent (fechaTraspaso
            // null).
            linesBuilder
                    .where()
                    .isNull("fechaTraspaso")
                    .and()
                    .isNotNull("fechaFin");

            PreparedQuery<LineaAres> query = linesBuilder.prepare();
            list = lineaDao.query(query);

            if (list.size() > 0) {

                RepoMateriales repoMateriales = DataContext.getMateriales();
                for (LineaAres linea : list) {

                    // Each line's linked Ares is replaced by a fresh copy from getById that
                    // carries its own materials. The line then gets the materials tied to its id,
                    // so callers receive both levels.
                    Ares aresVinculado = getById(linea.getAres().getId());
                    List<Material> materiales = repoMateriales.getByIdAres(aresVinculado.getId());
                    aresVinculado.setMateriales(materiales);
                    linea.setAres(aresVinculado);

                    materiales = repoMateriales.getByIdLineaAres(linea.getId());
                    linea.setMateriales(materiales);
                }

            }
            return list;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * get pending sending new Ares
     * must return related material as well
     */
    public List<Ares> getAllNewSendingPending() {
        List<Ares> list;

        try {
            QueryBuilder<Ares, String> aresBuilder = dao.queryBuilder();
            // An Ares is pending when it has no fechaTraspaso, and each one gets its materials
            // loaded before the list is returned.
            aresBuilder
                    .where()
                    .isNull("fechaTraspaso");

            PreparedQuery<Ares> query = aresBuilder.prepare();
            list = dao.query(query);

            if (list.size() > 0) {

                RepoMateriales repoMateriales = DataContext.getMateriales();
                for (Ares ares : list) {
                    List<Material> lista = repoMateriales.getByIdAres(ares.getId());
                    ares.setMateriales(lista);
                }

            }
            return list;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }


    /**
     * get pending traspaso read flags
     */
    public List<Ares> getMarkAsReadedSendingPending() {
        try {
            QueryBuilder<Ares, String> linesBuilder = dao.queryBuilder();
            // This selects Ares that were read (fechaLectura set) but whose read mark has not been
            // sent yet (marcaLecturaTraspasada false).
            linesBuilder.where().
                    isNotNull("fechaLectura")
                    .and()
                    .eq("marcaLecturaTraspasada", false);

            PreparedQuery<Ares> query = linesBuilder.prepare();
            return dao.query(query);
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return null;
        }
    }

    /**
     * get the number of archived lines for given Ares id
     * @param aresId
     * @return the number, or -1 on error
     */
    public long getNumArchivedLines(int aresId) {
        try {
            QueryBuilder<LineaAres, String> lineasBuilder = lineaDao.queryBuilder();

            // Only lines of this Ares with fechaFin set are counted; -1 on error keeps a failure
            // apart from a real zero.
            lineasBuilder
                    .setCountOf(true);
            lineasBuilder
                    .where()
                    .eq("ares_id", aresId)
                    .and()
                    .isNotNull("fechaFin");

            PreparedQuery<LineaAres> query = lineasBuilder.prepare();
            return lineaDao.countOf(query);

        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return -1;
        }
    }


    /**
     * whether the given Ares has finalized lines
     */
    public boolean HasFinalizedLines(int aresId) {
        try {

            QueryBuilder<LineaAres, String> lineasBuilder = lineaDao.queryBuilder();
            lineasBuilder.setCountOf(true);

            // Both conditions must hold, so a line with fechaFin but finalizado false does not
            // count.
            lineasBuilder.where()
                        .eq("ares_id", aresId)
                        .and()
                        .isNotNull("fechaFin")
                        .and()
                        .eq("finalizado", true);

            PreparedQuery<LineaAres> query = lineasBuilder.prepare();
            return lineaDao.countOf(query) > 0;
        } catch (SQLException ex) {
            Log.e(TAG, ex);
            return false;
        }
    }

    /**
     * actualizacion de num ares de lineaares;
     * se marca la linea como traspasada,
     * la fecha traspaso se inicializa con la de finalizacion
     * @param lineaAres id linea de ares
     * @param numAres num ares
     */
    public void updateNumAres(int lineaAres, String numAres) {
        try {
            String sql = "update lineaares set numares = ?, fechatraspaso = fechaFin " +
                    "where id = " + String.valueOf(lineaAres);
            // numAres is bound as a parameter and a null is stored as the empty string; an error
            // is only logged.
            lineaDao.updateRaw(sql, (numAres == null ? "" : numAres));

        } catch (SQLException ex) {
            Log.e(TAG, ex);
        }
    }

    /**
     * Applies a comma-separated status text of the form estado,operario,fecha. Estado "-1" deletes
     * the Ares with its lines and children. Any other estado reassigns the operario when it
     * differs, saving through update(Ares), and estado "1" also writes the third part into
     * fechaFin. For example, "1,OP7,X" sets the operario to OP7 and fechaFin to X. A null text or
     * Ares does nothing.
     */
    public void updateEstado (Ares ares, String texto) {
        if (texto == null || ares == null) return;

        try {
            // Only part 0 is needed for "-1"; other estados read part 1, and "1" also part 2; with
            // fewer, the missing operator or date is not applied.
            String[] partes = texto.split(",");
            String estado = partes[0];

            if (StringUtils.isEquals(estado,"-1")){
                // delete the Ares
                delete(ares);
            }
            else {

                // reassign operario if changed
                if (partes.length < 2) return;
                String codAsignado = partes[1];
                if (!StringUtils.isEquals(codAsignado, ares.getCodigoOperario())) {
                    ares.setCodigoOperario(codAsignado);
                    update (ares);
                }

                if (StringUtils.isEquals(estado, "1") && partes.length > 2) {
                    // mark ares as finished
                    String fecha = partes[2];
                    String sql = "UPDATE ares SET fechaFin = ? WHERE id = " + String.valueOf(ares.getId());
                    // The fecha text is stored exactly as received, without parsing.
                    dao.updateRaw(sql, fecha);
                }
            }
        }
        catch (SQLException sql)
        {
            Log.e(TAG, sql);
        }
    }


}
