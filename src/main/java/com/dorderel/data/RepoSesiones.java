/*
 * Stores operator work sessions (Sesion rows) through an ORMLite DAO and builds the login and
 * logout flow on top of it. A session counts as open while fechaFin is null. Login methods build a
 * new Sesion and save it with update, which upserts. Logout methods find the open one through
 * getCurrent, stamp fechaFin, save it again and then run finalizaPendientes on the operator
 * records. Queries for "today" use local midnight, built from the current Date, as their lower
 * bound on fechaInicio. Several choices, such as whether to ignore the start date or where the
 * start time comes from, depend on static Company flags. Database errors are logged and turned
 * into 0, false or null.
 */
package com.dorderel.data;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.dorderel.app.Company;
import com.dorderel.models.Sesion;
import com.dorderel.utils.Log;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoSesiones {

    private static final String TAG = "RepoSesiones";

    /**
     * Obtained from getSesionDao in the constructor. It stays null if that call throws, and every
     * later method would then hit a NullPointerException that is not caught.
     */
    Dao<Sesion, String> dao;

    public RepoSesiones(DatabaseHelper dbHelper){

        try {
            dao = dbHelper.getSesionDao();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    public int create(Sesion data) {
        try {
            return dao.create(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    /**
     * Upsert via createOrUpdate. All login and logout paths save through this method, so a new
     * Sesion is inserted and a loaded one is updated.
     */
    public int update(Sesion data){
        try {
            CreateOrUpdateStatus status = dao.createOrUpdate(data);
            return status.getNumLinesChanged();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }

    /**
     * Returns the collection size, not the number of rows actually written. Elements whose save
     * failed are still counted.
     */
    public int update(Collection<Sesion> data){
        if(data==null) return 0;
        for (Sesion dato : data){
            update(dato);
        }
        return data.size();
    }

    public int delete(Sesion data){
        try {
            return dao.delete(data);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }

        return 0;
    }


    public void deleteAll(){
        try {
            DeleteBuilder<Sesion, String> deleteBuilder = dao.deleteBuilder();
            PreparedDelete<Sesion> deleteSql = deleteBuilder.prepare();

            dao.delete(deleteSql);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Formats the cutoff as a yyyy-MM-dd string (Locale.US keeps the digits ASCII) and falls back
     * to a fixed cutoff when date is null. Only closed sessions (fechaFin set) that started before
     * the cutoff are removed, so open sessions survive whatever their age. The result is the
     * affected-row count from executeRaw.
     */
    public int deleteOlderThan(Date date){
        try {
            String strDate = "2020-01-01";
            if(date!=null) strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            String statement = "DELETE FROM sesion"
                    + " WHERE fechaInicio < '" + strDate + "' AND fechaFin IS NOT NULL";
            return dao.executeRaw(statement);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * The DAO's id type is String, so the int is converted before queryForId. It returns null when
     * no row matches or on error.
     */
    public Sesion getById(int id){
        try {
            return dao.queryForId(String.valueOf(id));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    /**
     * Clears the 24h flag on the operator's open session. The start-date filter is skipped when
     * the company flag passed to getCurrent is set.
     */
    public void remove24h(String codigoOperario){
        Sesion sesion = getCurrent(codigoOperario, Company.isMacpuarsa());
        if(sesion!=null){
            sesion.setEs24h(false);
            update(sesion);
        }
    }


    public List<Sesion> getAll(){
        try {
            QueryBuilder<Sesion, String> qbDatos = dao.queryBuilder();
            // false means descending order, so the most recently started session comes first.
            qbDatos.orderBy("fechaInicio", false);

            PreparedQuery preparedQuery = qbDatos.prepare();

            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }


    public List<Sesion> getAllPrincipat(){
        try {
            QueryBuilder<Sesion, String> qbDatos = dao.queryBuilder();
            // Operator code is a secondary descending key that orders sessions sharing the same
            // start time.
            qbDatos.orderBy("fechaInicio", false).orderBy("codigoOperario", false);

            PreparedQuery preparedQuery = qbDatos.prepare();

            return dao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Sesion> getAllActive(){
        try {
            QueryBuilder<Sesion, String> qbSesiones = dao.queryBuilder();

            // Open sessions of every operator, with no date limit.
            qbSesiones.where().isNull("fechaFin");
            PreparedQuery prepare = qbSesiones.prepare();

            return dao.query(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Finds the operator's open session. With sinFiltroFecha true, an open session from any day
     * matches. With false, it must also have started at or after today's local midnight, so an
     * open session left over from yesterday is ignored. An empty code gives null without querying,
     * and queryForFirst picks one row if several match.
     */
    public Sesion getCurrent(String codigoOperario, boolean sinFiltroFecha){
        if(StringUtils.isEmpty(codigoOperario)) return null;

        try {
            QueryBuilder<Sesion, String> qbSesiones = dao.queryBuilder();

            Date dtActual = new Date();

            // The deprecated Date(year, month, day) constructor yields local midnight of the
            // current day, dropping the time-of-day part.
            Date hoy0 = new Date(dtActual.getYear(), dtActual.getMonth(), dtActual.getDate());
            PreparedQuery<Sesion> prepare;
            if(sinFiltroFecha){
                qbSesiones.where().isNull("fechaFin").and().eq("codigoOperario", codigoOperario);
            }
            else {
                qbSesiones.where().isNull("fechaFin").and().eq("codigoOperario", codigoOperario)
                        .and().ge("fechaInicio", hoy0);
            }
            prepare = qbSesiones.prepare();

            return dao.queryForFirst(prepare);

        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return null;
    }


    /**
     * Checks only closed sessions (fechaFin set) that started today. An open session does not make
     * this true.
     */
    public boolean hasSessionToday(String codigoOperario){
        if(StringUtils.isEmpty(codigoOperario)) return false;

        try {
            QueryBuilder<Sesion, String> qbSesiones = dao.queryBuilder();

            Date dtActual = new Date();

            Date hoy0 = new Date(dtActual.getYear(), dtActual.getMonth(), dtActual.getDate());
            // setCountOf turns the prepared statement into a COUNT query, which countOf needs in
            // order to accept it.
            qbSesiones.setCountOf(true);
             qbSesiones.where().isNotNull("fechaFin") .and().eq("codigoOperario", codigoOperario)
                        .and().ge("fechaInicio", hoy0);

            PreparedQuery prepare = qbSesiones.prepare();

            return dao.countOf(prepare) > 0;

        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return false;
    }

    /**
     * Tells whether the operator has another session starting on the given day. idFilterOut
     * excludes one row, typically the session being checked, so it does not count itself. dia is
     * dereferenced without a null check, and the resulting NullPointerException is not caught
     * here.
     */
    public boolean hasSessionDay(String codigoOperario, Date dia, int idFilterOut){
        if(StringUtils.isEmpty(codigoOperario)) return false;

        try {
            QueryBuilder<Sesion, String> qbSesiones = dao.queryBuilder();

            // Any time of day on dia is truncated to that day's midnight, and one day is added for
            // the upper bound. Both bounds are inclusive (ge/le), so a session starting exactly at
            // the following midnight also matches.
            Date day0 = new Date(dia.getYear(), dia.getMonth(), dia.getDate());
            Calendar calFin = Calendar.getInstance();
            calFin.setTime(day0);
            calFin.add(Calendar.DAY_OF_YEAR, 1);

            PreparedQuery prepare;

            qbSesiones.setCountOf(true);

            // sessions of that day, excluding the given id
            qbSesiones.where().eq("codigoOperario", codigoOperario).and()
                    .ge("fechaInicio", day0).and().le("fechaInicio", calFin.getTime())
                    .and().not().eq("id", idFilterOut);


            prepare = qbSesiones.prepare();

            return dao.countOf(prepare) > 0;

        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return false;
    }


    /**
     * Same filter as hasSessionToday, but it returns the count, narrowed from long to int.
     */
    public int totalSessionsToday(String codigoOperario){
        if(StringUtils.isEmpty(codigoOperario)) return 0;

        try {
            QueryBuilder<Sesion, String> qbSesiones = dao.queryBuilder();

            Date dtActual = new Date();

            Date hoy0 = new Date(dtActual.getYear(), dtActual.getMonth(), dtActual.getDate());
            qbSesiones.setCountOf(true);

             qbSesiones.where().isNotNull("fechaFin").and().eq("codigoOperario", codigoOperario)
                        .and().ge("fechaInicio", hoy0);

            PreparedQuery prepare = qbSesiones.prepare();

            return (int) dao.countOf(prepare);

        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return 0;
    }


    /**
     * Counts open sessions for the operator. With sinFiltroFecha false, they must have started
     * within the window computed below.
     */
    public boolean hasSesionActive(String codigoOperario, boolean sinFiltroFecha){
        if(StringUtils.isEmpty(codigoOperario)) return false;

        try {
            QueryBuilder<Sesion, String> qbSesiones = dao.queryBuilder();

            Date dtActual = new Date();

            Date hoy0 = new Date(dtActual.getYear(), dtActual.getMonth(), dtActual.getDate());
            // Under this company flag, the lower bound moves back six days, so the window spans
            // today plus the six previous days. Run at any hour, sessions started from midnight
            // six days earlier onward still count as active.
            if(Company.isBataller()) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(hoy0);
                cal.add(Calendar.DAY_OF_YEAR, -6);
                hoy0 = cal.getTime();
            }
            PreparedQuery prepare;
            qbSesiones.setCountOf(true);

            if(sinFiltroFecha)
                qbSesiones.where().isNull("fechaFin").and().eq("codigoOperario", codigoOperario);
            else
                qbSesiones.where().isNull("fechaFin").and().eq("codigoOperario", codigoOperario)
                        .and().ge("fechaInicio", hoy0);

            prepare = qbSesiones.prepare();

            return dao.countOf(prepare) > 0;

        } catch (SQLException e) {
            Log.w(TAG, e);
        }
        return false;
    }


    /**
     * Sessions not yet transferred at all (fechaTraspaso null), or closed sessions whose end was
     * not transferred (fechaTraspasoFin null and fechaFin set). ORMLite's or/and combine the
     * clauses already added to the same Where.
     */
    public List<Sesion> getAllSendingPending(){
        try {
            QueryBuilder<Sesion, String> qbRegistro = dao.queryBuilder();

            Where<Sesion, String> where = qbRegistro.where();
            where.or(
                where.isNull("fechaTraspaso"),
                    where.and(
                            where.isNull("fechaTraspasoFin"),
                            where.isNotNull("fechaFin")
                    )
            );
            PreparedQuery prepare = qbRegistro.prepare();

            return dao.query(prepare);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Shorthand for the full login with no second operator (empty string) and no concept code.
     */
    @SuppressLint("StaticFieldLeak")
    public boolean login(String codigoOperario, String tipoSesion, boolean es24h, String matricula, double kilometros){
        return login(codigoOperario, tipoSesion, es24h, matricula, kilometros, "", null);
    }

    /**
     * Like the shorter overload, but it passes a concept code and still leaves out the second
     * operator.
     */
    @SuppressLint("StaticFieldLeak")
    public boolean login(String codigoOperario, String tipoSesion, boolean es24h, String matricula, double kilometros, String codigoConcepto){
        return login(codigoOperario, tipoSesion, es24h, matricula, kilometros, "", codigoConcepto);
    }

    /**
     * Creates and saves a new open session for the operator. It returns true when the final upsert
     * reports at least one changed line, and false for an empty operator code or a failed save.
     */
    @SuppressLint("StaticFieldLeak")
    public boolean login(String codigoOperario, String tipoSesion, boolean es24h, String matricula, double kilometros, String codigoOperario2, String codigoConcepto){
        if(StringUtils.isEmpty(codigoOperario)) return false;
        final Sesion sesion = new Sesion();
        sesion.setCodigoOperario(codigoOperario);
        // For these companies the start time comes from a background network-time fetch. The row
        // is first saved below without fechaInicio, and onPostExecute on the UI thread later sets
        // the fetched time and saves again through DataContext. If the fetch returns null, the
        // start time stays unset.
        if(Company.isTsi() || Company.isTeide()){
            // start time is taken from network time
            new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... voids) {
                    return NetworkTime.getInternetTimeSync();
                }
                @Override
                protected void onPostExecute(Date date) {
                    if(date!=null) {
                        sesion.setFechaInicio(date);
                        DataContext.getSesiones().update(sesion);
                    }
                }
            }.execute();
        }else {
            sesion.setFechaInicio(new Date());
        }
        sesion.setTipoSesion(tipoSesion);
        sesion.setEs24h(es24h);
        sesion.setCodigoVehiculo(matricula);
        sesion.setKmsInicio(kilometros);
        sesion.setCodigoOperario2(codigoOperario2);
        sesion.setCodigoConcepto(codigoConcepto);

        // When a second operator is given and has no current session, a mirrored session is
        // created for them, with each session pointing at the other operator's code. An existing
        // current session for that operator is left untouched, and idRel is not set.
        if(!StringUtils.isEmpty(codigoOperario2)){
            Sesion sesion2 = getCurrent(codigoOperario2, Company.checkOlderSessionsToClose());
            if(sesion2==null){//creo sesion2
                sesion2 = new Sesion();
                sesion2.setCodigoOperario(codigoOperario2);
                sesion2.setFechaInicio(new Date());
                sesion2.setTipoSesion(tipoSesion);
                sesion2.setEs24h(es24h);
                sesion2.setCodigoVehiculo(matricula);
                sesion2.setKmsInicio(kilometros);
                sesion2.setCodigoOperario2(codigoOperario);
                update(sesion2);
                // Reads sesion2's id after it is saved, so the link uses the id held by the saved
                // object.
                sesion.setIdRel(sesion2.getId());
            }
        }
        // The main session is saved after the partner session, so idRel is already set when it is
        // written.
        int cambios = update(sesion);
        return cambios > 0;
    }

    /**
     * Same as the basic login, but it records whether the login came from an NFC read. The start
     * time is always the device clock.
     */
    public boolean login(String codigoOperario, String tipoSesion, boolean es24h, String matricula, double kilometros, boolean nfcReaded){
        if(StringUtils.isEmpty(codigoOperario)) return false;
        Sesion sesion = new Sesion();
        sesion.setCodigoOperario(codigoOperario);
        sesion.setFechaInicio(new Date());
        sesion.setTipoSesion(tipoSesion);
        sesion.setEs24h(es24h);
        sesion.setCodigoVehiculo(matricula);
        sesion.setKmsInicio(kilometros);
        sesion.setNfcReaded(nfcReaded);
        int cambios = update(sesion);
        return cambios > 0;
    }
    /**
     * Uses a caller-given start time instead of the current time, so back-dated sessions can be
     * recorded.
     */
    public boolean login(String codigoOperario, String tipoSesion, boolean es24h, String matricula, double kilometros, Date fInicio){
        if(StringUtils.isEmpty(codigoOperario)) return false;

        Sesion sesion = new Sesion();
        sesion.setCodigoOperario(codigoOperario);
        sesion.setFechaInicio(fInicio);
        sesion.setTipoSesion(tipoSesion);
        sesion.setEs24h(es24h);
        sesion.setCodigoVehiculo(matricula);
        sesion.setKmsInicio(kilometros);

        int cambios = update(sesion);
        return cambios > 0;
    }

    /**
     * Sets an end mileage but no fechaFin, so the saved session is still open.
     */
    public boolean login(String codigoOperario, String tipoSesion, boolean es24h, String matricula, double kilometros, double kilometros_final, Date fInicio){
        if(StringUtils.isEmpty(codigoOperario)) return false;
        Sesion sesion = new Sesion();
        sesion.setCodigoOperario(codigoOperario);
        sesion.setFechaInicio(fInicio);
        sesion.setTipoSesion(tipoSesion);
        sesion.setEs24h(es24h);
        sesion.setCodigoVehiculo(matricula);
        sesion.setKmsInicio(kilometros);
        sesion.setKmsFin(kilometros_final);

        int cambios = update(sesion);
        return cambios > 0;
    }

    /**
     * Closes the operator's current session at the device time. finalizaPendientes runs even when
     * no open session is found.
     */
    public void logout(String codigoOperario){
        Sesion sesion = getCurrent(codigoOperario, Company.isMacpuarsa());
        if(sesion!=null){
            sesion.setFechaFin(new Date());
            update(sesion);
        }
        DataContext.getRegistroOperarios().finalizaPendientes();
    }
    public void logout(String codigoOperario, boolean es24h){
        // The start-date filter is skipped if any of these company flags is set, so older open
        // sessions can also be closed.
        Sesion sesion = getCurrent(codigoOperario, Company.isMacpuarsa() || Company.isRubori() || Company.isMaberCat() || Company.isEC() || Company.isBcn() || Company.checkOlderSessionsToClose());
        if(sesion!=null){
            sesion.setFechaFin(new Date());
            sesion.setEs24h(es24h);
            update(sesion);
        }
        DataContext.getRegistroOperarios().finalizaPendientes();
    }
    /**
     * Same as the previous logout, but it also records the final mileage, under a slightly shorter
     * list of flags that skip the date filter.
     */
    public void logout(String codigoOperario, boolean es24h, double kms_final){
        Sesion sesion = getCurrent(codigoOperario, Company.isMacpuarsa() || Company.isRubori() || Company.isMaberCat() || Company.isEC());
        if(sesion!=null){
            sesion.setFechaFin(new Date());
            sesion.setEs24h(es24h);
            sesion.setKmsFin(kms_final);
            update(sesion);
        }
        DataContext.getRegistroOperarios().finalizaPendientes();
    }
    /**
     * Closes the session with a caller-given end time. The today-only filter applies only when
     * that one company flag is set, because its negation is passed as sinFiltroFecha.
     */
    public void logout(String codigoOperario, boolean es24h, Date fecha_logout){
        Sesion sesion = getCurrent(codigoOperario, !Company.isExcelsior());
        if(sesion!=null){
            sesion.setFechaFin(fecha_logout);
            sesion.setEs24h(es24h);
            update(sesion);
        }
        DataContext.getRegistroOperarios().finalizaPendientes();
    }

    /**
     * Always searches open sessions of any day. A null fecha_login keeps the stored start time,
     * while fecha_logout is written as given.
     */
    public void logout(String codigoOperario, boolean es24h, Date fecha_login, Date fecha_logout){
        Sesion sesion = getCurrent(codigoOperario, true);
        if(sesion!=null){
            if(fecha_login!=null)
                sesion.setFechaInicio(fecha_login);
            sesion.setFechaFin(fecha_logout);
            sesion.setEs24h(es24h);
            update(sesion);
        }
        DataContext.getRegistroOperarios().finalizaPendientes();
    }

    /**
     * Always limited to sessions started today, and it stores the observations along with the end
     * time.
     */
    public void logout(String codigoOperario, boolean es24h, String observaciones){
        Sesion sesion = getCurrent(codigoOperario, false);
        if(sesion!=null){
            sesion.setFechaFin(new Date());
            sesion.setEs24h(es24h);
            sesion.setObservaciones(observaciones);
            update(sesion);
        }
        DataContext.getRegistroOperarios().finalizaPendientes();
    }
}
