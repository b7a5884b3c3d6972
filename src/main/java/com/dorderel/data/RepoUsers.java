/*
 * Wraps an ORMLite Dao for User rows, keyed by String, and serves lookups, filtered lists, login
 * checks, per-operator activity timelines and counters over the local database. Every method
 * catches the database exception, logs it under TAG and returns a fallback value (0, null, false
 * or an empty list), so callers must handle null lists. Most list filters start from
 * getByUsername: they load the user first, then choose a column filter or fall back to getAll. The
 * raw SQL methods read other tables through the same Dao and return rows as String arrays, binding
 * the operator code once per placeholder through operarioArgs. The part-number generators read the
 * user's last stored number, skip values that other repositories already hold, and save the new
 * value back on the user.
 */
package com.dorderel.data;

import static com.dorderel.utils.StringUtils.getSHA256;
import static com.dorderel.utils.StringUtils.isEmpty;
import static com.dorderel.utils.StringUtils.isEquals;
import static com.dorderel.utils.StringUtils.parseDate;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.models.User;
import com.dorderel.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepoUsers {
	
	/**
	 * Log tag passed to every Log.e call in this class.
	 */
	private static final String TAG = "RepoUsers";

	/**
	 * Assigned once in the constructor and shared by every method, including the raw queries that
	 * read tables other than user.
	 */
	Dao<User, String> userDao;
	
	/**
	 * Gets the Dao from the helper; if that throws, the error is only logged and userDao is left
	 * unset.
	 */
	public RepoUsers(DatabaseHelper helper){
		try {
			userDao = helper.getUserDao();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Inserts a new row and returns the count reported by Dao.create, or 0 if the insert throws.
	 */
	public int create(User mUser){
		int returnValue = 0;
		try {
			returnValue = userDao.create(mUser);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return returnValue;
	}
	
	/**
	 * createOrUpdate inserts when the id is not yet stored and updates otherwise; the result is
	 * the number of changed lines, or 0 on failure.
	 */
	public int update(User mUser){
		int returnValue = 0;
		try {
			returnValue = userDao.createOrUpdate(mUser).getNumLinesChanged();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return returnValue;
	}
	
	/**
	 * Each user is saved through the single-user update, so a failure on one is logged and the
	 * loop goes on; the return value is the collection size, not the number of rows actually
	 * changed.
	 */
	public int update(Collection<User> users){
		if(users == null) return 0;
		for(User mUser : users){
			update(mUser);
		}
		return users.size();
	}
	
	/**
	 * Returns the number of deleted rows, or 0 on failure.
	 */
	public int delete(User mUser){
		int returnValue = 0;
		try {
			returnValue = userDao.delete(mUser);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return returnValue;
	}
	
	/**
	 * The delete builder has no where clause, so the prepared delete removes every user row.
	 */
	public void deleteAll(){
		try {
			DeleteBuilder<User, String> deleteBuilder = userDao.deleteBuilder();
			userDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * The Dao key type is String, so the int id is turned into text before lookup, e.g. 42 becomes
	 * "42".
	 */
	public User getById(int id){
		User mUser = null;
		try {
			mUser = userDao.queryForId(String.valueOf(id));
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return mUser;
	}
	
	/**
	 * Return User.class object based from it's Username
	 * @param Username
	 * @return User.class object
	 */
	public User getByUsername(String Username){
		User mUser = null;
		// A null username returns null at once, without building a query.
		if(Username==null) return mUser;
		try {
			QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
			Where<User, String> where = queryBuilder.where();
			where.eq("username", Username);
			PreparedQuery<User> preparedQuery = queryBuilder.prepare();
			// queryForFirst returns null when nothing matches; if several rows share the username,
			// only the first one the database returns is used.
			mUser = userDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}

		return mUser;
	}
	
	/**
	 * Returns null, not an empty list, for a null code or a failed query; inApp adds pda = true so
	 * only users flagged for the app are listed.
	 */
	public List<User> getByCodigoDelegacion(String codDelegacion, boolean inApp){
		List<User> mListUsers = null;
		if(codDelegacion==null) return mListUsers;
		try {
			QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
			Where<User, String> where = queryBuilder.where();
			if(inApp)
				where.eq("codigoDelegacion", codDelegacion).and().eq("pda", true);
			else
				where.eq("codigoDelegacion", codDelegacion);
			PreparedQuery<User> preparedQuery = queryBuilder.prepare();
			mListUsers = userDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return mListUsers;
	}
	
	/**
	 * Same shape as getByCodigoDelegacion, but it filters on the codDepartamento column.
	 */
	public List<User> getByCodigoDepartamento(String codigoDepartamento, boolean inApp){
		List<User> mListUsers = null;
		if(codigoDepartamento==null) return mListUsers;
		try {
			QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
			Where<User, String> where = queryBuilder.where();
			if(inApp)
				where.eq("codDepartamento", codigoDepartamento).and().eq("pda", true);
			else
				where.eq("codDepartamento", codigoDepartamento);
			PreparedQuery<User> preparedQuery = queryBuilder.prepare();
			mListUsers = userDao.query(preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return mListUsers;
	}
	
	/**
	 * Number of user rows, or 0 if counting fails.
	 */
	public long getCount(){
		long count = 0;
		try {
			count = userDao.countOf();
		}catch (SQLException e) {
			Log.e(TAG, e);
		}
		return count;
	}
	
	/**
	 * inApp narrows the result to pda = true rows; otherwise every row is returned.
	 */
	public List<User> getAll(boolean inApp){
		List<User> mListUsers = null;
		try {
			if(inApp){
				QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
				Where<User, String> where = queryBuilder.where();
				where.eq("pda", true);
				PreparedQuery<User> preparedQuery = queryBuilder.prepare();
				mListUsers = userDao.query(preparedQuery);
			}else
				mListUsers = userDao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return mListUsers;
	}
	
	/**
	 * Gets all PDA 'user' except the User.class determinate by the parameter username
	 * @param Username
	 */
	public List<User> getAllExceptMe(String Username){
		List<User> mListUsers = null;
		try{
			QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
			// Unlike getAll there is no flag here: the pda = true filter is always applied, and
			// the named user is excluded.
			Where<User, String> where = queryBuilder.where();
			where.eq("pda", true).and().not().eq("username", Username);
			PreparedQuery<User> preparedQuery = queryBuilder.prepare();
			mListUsers = userDao.query(preparedQuery);
		}catch(SQLException e){
			Log.e(TAG, e);
		}

		return mListUsers;
	}	
	
	/**
	 * With inApp the named user is left out but pda is not checked; without inApp every user is
	 * returned, the named one included.
	 */
	public List<User> getAllNotLogged(boolean inApp, String username){
		List<User> mListUsers = null;
		try {
			if(inApp){
				QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
				Where<User, String> where = queryBuilder.where();
				where.not().eq("username", username);
				PreparedQuery<User> preparedQuery = queryBuilder.prepare();
				mListUsers = userDao.query(preparedQuery);
			}else
				mListUsers = userDao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e);
		}
		return mListUsers;
	}
	
	/**
	 * Return all the users that has the specified "Zona" attribute
	 * @param ZoneNumberCode
	 * @return a List of User.class objects with all the users that has that Zone code
	 */
	public List<User> getAllByZona(String ZoneNumberCode){
		// Starts as an empty list, so a null zone code or a failed query gives an empty list
		// rather than null.
		List<User> mListUsers = new ArrayList<User>();
		if(ZoneNumberCode == null) return mListUsers;
		
		try{
			QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
			Where<User, String> where = queryBuilder.where();
			where.eq("codigoZona", ZoneNumberCode).and().eq("pda", true);
			PreparedQuery<User> preparedQuery = queryBuilder.prepare();
			mListUsers = userDao.query(preparedQuery);
		}catch(SQLException e){
			Log.e(TAG, e);
		}
		
		return mListUsers;
	}
	
	/**
	 * Obtener todos los usuarios que pueden preparar el material
	 * @param forOperarios devolver todos los usuarios que pueden preparar el material independientemente de que en el usuario actual tenga permisos
	 */
	public List<User> getAllCanPrepararMaterial(boolean forOperarios){
		List<User> users = null;
		try{
			// forOperarios skips the permission check; otherwise the logged operator must pass
			// puedePrepararMaterial, which runs its own query, or an empty list comes back. Only a
			// database exception leaves the result null.
			if (forOperarios || puedePrepararMaterial()) {
				QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
				Where<User, String> where = queryBuilder.where();
				where.eq("preparaMaterial", true);
				PreparedQuery<User> preparedQuery = queryBuilder.prepare();
				users = userDao.query(preparedQuery);
			} else {
				users = new ArrayList<User>();
			}
		} catch (SQLException e){
			Log.e(TAG, e);
		}
		return users;
	}

	
	/**
	 * Return all the User.class objects that has the same 'delegation code'
	 * as the User.class determinate by the username parameter.
	 * @param username
	 * @return List of Users that has the same delegation code as the username
	 */
	public List<User> getAllBySameDelegacion(String username){
		// Shortcut that passes inApp = true.
		return getAllBySameDelegacion(username, true);
	}
	
	public List<User> getAllBySameDepartamento(String username){
		// Shortcut that passes inApp = true.
		return getAllBySameDepartamento(username, true);
	}
	
	/**
	 * Checks run in order: unknown user gives an empty list; when Company.isGyH() is true,
	 * everyone except the user; an empty delegation code gives all users; otherwise users with the
	 * same code, the caller included.
	 */
	public List<User> getAllBySameDelegacion(String username, boolean inApp){
		User user = getByUsername(username);
		if(user == null)
			return new ArrayList<User>();
		if(Company.isGyH())
			return getAllNotLogged(inApp, username);
		if(isEmpty(user.getCodigoDelegacion()))
			return getAll(inApp);
		return getByCodigoDelegacion(user.getCodigoDelegacion(), inApp);
	}
	
	public List<User> getAllBySameDepartamento(String username, boolean inApp){
		User user = getByUsername(username);
		if(user == null)
			return new ArrayList<User>();
		// The department code is read with its own raw query by username, not from the User
		// already loaded; an empty or null code falls back to all users.
		String codDepartamento = getCodDepartamento(username);
		if(isEmpty(codDepartamento))
			return getAll(inApp);
		return getByCodigoDepartamento(codDepartamento, inApp);
	}
	
	private String getCodDepartamento(String username){
		try {
			// Takes the first column of the first row; no row, an empty row or a failed query
			// gives null.
			String[] row = userDao.queryRaw("SELECT codDepartamento FROM user WHERE username = ?", username).getFirstResult();
			return (row != null && row.length != 0) ? row[0] : null;
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	public boolean validate(String Username, String Password, String AndroidDeviceId){
		// A missing user or one with pda false is rejected before any password check.
		User mUser = getByUsername(Username);
		
		if(mUser==null || mUser.isPda() == false)
			return false;
		else {
			// Password
			String storedPassword = mUser.getPassword();
			// A null stored password becomes an empty string for the plain comparison only; the
			// hash comparison below still uses the raw getPassword value.
			storedPassword = (storedPassword == null) ? "" : storedPassword;

			// The password passes if it equals the stored value as given, or if getSHA256 computed
			// from the stored username and the given password equals the stored value; it fails
			// only when both comparisons fail.
			if(isEquals(storedPassword, Password) == false && isEquals(getSHA256(mUser.getUsername(), Password), mUser.getPassword()) == false)
				return false;
		}

		// Device-ID: sin device ID solo se validan usuario y contraseña
		if (isEmpty(AndroidDeviceId)) return true;
		
		// Device rules: with no device id given, the check is already done above; an empty stored
		// list rejects, "*" accepts any device, otherwise the stored value is a comma-separated
		// list.
		String DeviceId = mUser.getDeviceId();
		if (isEmpty(DeviceId))
			return false;
		
		else if (isEquals(DeviceId, "*"))
			return true;
		
		else {
			// Entries are trimmed before comparing, e.g. stored "abc, def" splits into "abc" and "
			// def", and device "def" matches the second entry after trimming.
			String[] Devices = DeviceId.split(",");
			for (String Device : Devices)
				if(isEquals(Device.trim(), AndroidDeviceId))
					return true;
		}
		
		return false;
	}
	
	public String[] getFriendlyList(){
		// Only pda users are listed; if getAll fails, the result is null.
		return getFriendlyList(getAll(true));
	}
	
	/**
	 * Transforms a List of Users in a String[] with username and name
	 * (alias for Polo) of each one separated by a ' - '.
	 * @param users
	 */
	public String[] getFriendlyList(List<User> users){
		// A null list gives null; an empty list gives an empty array.
		if(users == null) return null;
		String[] userNames = new String[users.size()];
		for(int i=0;i<users.size();i++){
			// The second part of each entry is the alias when Company.isPolo() is true and the
			// name otherwise, so "U1" with name "N" becomes "U1 - N".
			if (Company.isPolo())
				userNames[i] = String.format(
						"%s - %s",
						users.get(i).getUsername(),
						users.get(i).getAlias()
				);
			else
				userNames[i] = String.format(
						"%s - %s",
						users.get(i).getUsername(),
						users.get(i).getName()
				);
		}
		
		return userNames;
	}
	
	/**
	 * "username - codigoZona" of each PDA user that has a zone.
	 */
	public String[] getOperarioYZona(){
		try {
			// The label is joined in SQL; ifnull(codigoZona, '') <> '' drops both null and empty
			// zones, pda = 1 matches the stored boolean, and rows come back sorted by username.
			List<String[]> rows = userDao.queryRaw("SELECT username || ' - ' || codigoZona FROM user WHERE pda = 1 AND ifnull(codigoZona, '') <> '' ORDER BY username").getResults();
			String[] items = new String[rows.size()];
			for (int i = 0; i < items.length; i++)
				items[i] = rows.get(i)[0];
			// One label per row, taken from the single selected column; null if the query fails.
			return items;
		} catch (SQLException e) {
			Log.e(TAG, e);
			return null;
		}
	}
	
	// Argumentos para las consultas con el código de operario repetido en cada parámetro
	private static String[] operarioArgs(String codigoOperario, int count){
		// The count must equal the number of ? placeholders in the query. String.valueOf turns a
		// null code into the text "null", which is then bound like any other value.
		String[] args = new String[count];
		Arrays.fill(args, String.valueOf(codigoOperario));
		return args;
	}
	
	/**
	 * Builds one timeline from six sources joined with UNION ALL; each row is type label, start
	 * and end formatted dd-MM-yyyy HH:mm, a description, and the raw fechaInicio used only for
	 * ORDER BY.
	 */
	public List<String[]> getCronologia(String idOperario, Date DtDesde, Date DtHasta){
		List<String[]> mListStringArray = null;
		GenericRawResults<String[]> rawResults = null;

		try{
			// A new formatter on each call, with Locale.US so the digits stay ASCII on any device
			// locale; the bounds have no time part.
			SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String FechaDesde = oSimpleDateFormat.format(DtDesde);
			String FechaHasta = oSimpleDateFormat.format(DtHasta);
			
			// The dates are placed in the SQL text while the operator code is bound, once for each
			// of the six branches; both bounds are strict, so rows equal to either bound are left
			// out.
			rawResults = userDao.queryRaw(""
					+ "SELECT 'Aviso' as Tipo, strftime('%d-%m-%Y %H:%M',lineaAviso.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaAviso.fechaFin), aviso.domicilioAparato AS Descripcion, fechaInicio "
					+ "FROM lineaAviso "
					+ "LEFT JOIN aviso ON aviso.id = lineaAviso.aviso_id "
					+ "WHERE lineaAviso.codigoOperario = ? AND lineaAviso.fechaInicio > '"+FechaDesde+"' AND lineaAviso.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Engrase', strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaFin), engrase.domicilioAparato, fechaInicio "
					+ "FROM lineaEngrase "
					+ "LEFT JOIN engrase ON engrase.id = lineaEngrase.engrase_id "
					+ "WHERE lineaEngrase.codigoOperario = ? AND lineaEngrase.fechaInicio > '"+FechaDesde+"' AND lineaEngrase.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'O.T.', strftime('%d-%m-%Y %H:%M',lineaOT.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaOT.fechaFin), ordenTrabajo.numOt, fechaInicio "
					+ "FROM lineaOT "
					+ "LEFT JOIN ordenTrabajo ON ordenTrabajo.id = lineaOT.ordenTrabajo_id "
					+ "WHERE lineaOT.codigoOperario = ? AND lineaOT.fechaInicio > '"+FechaDesde+"' AND lineaOT.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Fichaje', strftime('%d-%m-%Y %H:%M',fichaje.fechaInicio), strftime('%d-%m-%Y %H:%M',fichaje.fechaFin), descripcionConcepto, fechaInicio "
					+ "FROM fichaje "
					+ "WHERE fichaje.codigoOperario = ? AND fichaje.fechaInicio > '"+FechaDesde+"' AND fichaje.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Vehículo', strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaInicio), strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaFin), codigoEntrada, fechaInicio "
					+ "FROM fichajeVehiculo "
					+ "WHERE fichajeVehiculo.codigoOperario = ? AND fichajeVehiculo.fechaInicio > '"+FechaDesde+"' AND fichajeVehiculo.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Parte', strftime('%d-%m-%Y %H:%M',parte.fechaInicio), strftime('%d-%m-%Y %H:%M',parte.fechaFin), aparato.domicilioAparato, fechaInicio "
					+ "FROM parte "
					+ "LEFT JOIN aparato ON aparato.codigoAparato = parte.codigoAparato "
					+ "WHERE parte.codigoOperario = ? AND parte.fechaInicio > '"+FechaDesde+"' AND parte.fechaFin < '"+FechaHasta+"' "
					+ "ORDER BY fechaInicio", operarioArgs(idOperario, 6));

			// Reads all rows into memory; any SQLException leaves the result null.
			mListStringArray = rawResults.getResults();
		} catch(SQLException e){
			Log.e(TAG, e);
		}
		
		return mListStringArray;
	}

	/**
	 * Same six-branch timeline as getCronologia, except that O.T. rows show
	 * ordenTrabajo.domicilioAparato as description instead of the order number.
	 */
	public List<String[]> getCronologiaRamaseGava(String idOperario, Date DtDesde, Date DtHasta){
		List<String[]> mListStringArray = null;
		GenericRawResults<String[]> rawResults = null;
		
		try{
			SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String FechaDesde = oSimpleDateFormat.format(DtDesde);
			String FechaHasta = oSimpleDateFormat.format(DtHasta);
			
			rawResults = userDao.queryRaw(""
					+ "SELECT 'Aviso' as Tipo, strftime('%d-%m-%Y %H:%M',lineaAviso.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaAviso.fechaFin), aviso.domicilioAparato AS Descripcion, fechaInicio "
					+ "FROM lineaAviso "
					+ "LEFT JOIN aviso ON aviso.id = lineaAviso.aviso_id "
					+ "WHERE lineaAviso.codigoOperario = ? AND lineaAviso.fechaInicio > '"+FechaDesde+"' AND lineaAviso.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Engrase', strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaFin), engrase.domicilioAparato, fechaInicio "
					+ "FROM lineaEngrase "
					+ "LEFT JOIN engrase ON engrase.id = lineaEngrase.engrase_id "
					+ "WHERE lineaEngrase.codigoOperario = ? AND lineaEngrase.fechaInicio > '"+FechaDesde+"' AND lineaEngrase.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'O.T.', strftime('%d-%m-%Y %H:%M',lineaOT.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaOT.fechaFin), ordenTrabajo.domicilioAparato , fechaInicio "
					+ "FROM lineaOT "
					+ "LEFT JOIN ordenTrabajo ON ordenTrabajo.id = lineaOT.ordenTrabajo_id "
					+ "WHERE lineaOT.codigoOperario = ? AND lineaOT.fechaInicio > '"+FechaDesde+"' AND lineaOT.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Fichaje', strftime('%d-%m-%Y %H:%M',fichaje.fechaInicio), strftime('%d-%m-%Y %H:%M',fichaje.fechaFin), descripcionConcepto, fechaInicio "
					+ "FROM fichaje "
					+ "WHERE fichaje.codigoOperario = ? AND fichaje.fechaInicio > '"+FechaDesde+"' AND fichaje.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Vehículo', strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaInicio), strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaFin), codigoEntrada, fechaInicio "
					+ "FROM fichajeVehiculo "
					+ "WHERE fichajeVehiculo.codigoOperario = ? AND fichajeVehiculo.fechaInicio > '"+FechaDesde+"' AND fichajeVehiculo.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Parte', strftime('%d-%m-%Y %H:%M',parte.fechaInicio), strftime('%d-%m-%Y %H:%M',parte.fechaFin), aparato.domicilioAparato, fechaInicio "
					+ "FROM parte "
					+ "LEFT JOIN aparato ON aparato.codigoAparato = parte.codigoAparato "
					+ "WHERE parte.codigoOperario = ? AND parte.fechaInicio > '"+FechaDesde+"' AND parte.fechaFin < '"+FechaHasta+"' "
					+ "ORDER BY fechaInicio", operarioArgs(idOperario, 6));
			
			mListStringArray = rawResults.getResults();
		} catch(SQLException e){
			Log.e(TAG, e);
		}
		
		return mListStringArray;
	}

	/**
	 * Variant with a sixth column holding the formatted fechaDesplazamiento; Engrase takes it from
	 * grupoEngrase through an extra join, and Vehículo rows get null.
	 */
	public List<String[]> getCronologiaEpsilon(String idOperario, Date DtDesde, Date DtHasta){
		List<String[]> mListStringArray = null;
		GenericRawResults<String[]> rawResults = null;

		try{
			SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String FechaDesde = oSimpleDateFormat.format(DtDesde);
			String FechaHasta = oSimpleDateFormat.format(DtHasta);
			
			// fechaInicio is qualified per table in every branch here because the added
			// grupoEngrase join could make the bare name ambiguous in the Engrase branch.
			rawResults = userDao.queryRaw(""
					+ "SELECT 'Aviso' as Tipo, strftime('%d-%m-%Y %H:%M',lineaAviso.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaAviso.fechaFin), aviso.domicilioAparato AS Descripcion, lineaAviso.fechaInicio, strftime('%d-%m-%Y %H:%M',lineaAviso.fechaDesplazamiento) "
					+ "FROM lineaAviso "
					+ "LEFT JOIN aviso ON aviso.id = lineaAviso.aviso_id "
					+ "WHERE lineaAviso.codigoOperario = ? AND lineaAviso.fechaInicio > '"+FechaDesde+"' AND lineaAviso.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Engrase', strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaFin), engrase.domicilioAparato, lineaEngrase.fechaInicio, strftime('%d-%m-%Y %H:%M',grupoEngrase.fechaDesplazamiento) "
					+ "FROM lineaEngrase "
					+ "LEFT JOIN engrase ON engrase.id = lineaEngrase.engrase_id "
					+ "LEFT JOIN grupoEngrase ON grupoEngrase.id = lineaEngrase.grupoEngrase_id "
					+ "WHERE lineaEngrase.codigoOperario = ? AND lineaEngrase.fechaInicio > '"+FechaDesde+"' AND lineaEngrase.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'O.T.', strftime('%d-%m-%Y %H:%M',lineaOT.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaOT.fechaFin), ordenTrabajo.numOT, lineaOT.fechaInicio, strftime('%d-%m-%Y %H:%M',lineaOT.fechaDesplazamiento) "
					+ "FROM lineaOT "
					+ "LEFT JOIN ordenTrabajo ON ordenTrabajo.id = lineaOT.ordenTrabajo_id "
					+ "WHERE lineaOT.codigoOperario = ? AND lineaOT.fechaInicio > '"+FechaDesde+"' AND lineaOT.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Fichaje', strftime('%d-%m-%Y %H:%M',fichaje.fechaInicio), strftime('%d-%m-%Y %H:%M',fichaje.fechaFin), descripcionConcepto, fichaje.fechaInicio, strftime('%d-%m-%Y %H:%M',fichaje.fechaDesplazamiento) "
					+ "FROM fichaje "
					+ "WHERE fichaje.codigoOperario = ? AND fichaje.fechaInicio > '"+FechaDesde+"' AND fichaje.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Vehículo', strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaInicio), strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaFin), codigoEntrada, fichajeVehiculo.fechaInicio, null as fechaDesplazamiento "
					+ "FROM fichajeVehiculo "
					+ "WHERE fichajeVehiculo.codigoOperario = ? AND fichajeVehiculo.fechaInicio > '"+FechaDesde+"' AND fichajeVehiculo.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Parte', strftime('%d-%m-%Y %H:%M',parte.fechaInicio), strftime('%d-%m-%Y %H:%M',parte.fechaFin), aparato.domicilioAparato, parte.fechaInicio, strftime('%d-%m-%Y %H:%M',parte.fechaDesplazamiento) "
					+ "FROM parte "
					+ "LEFT JOIN aparato ON aparato.codigoAparato = parte.codigoAparato "
					+ "WHERE parte.codigoOperario = ? AND parte.fechaInicio > '"+FechaDesde+"' AND parte.fechaFin < '"+FechaHasta+"' "
					+ "ORDER BY fechaInicio", operarioArgs(idOperario, 6));

			mListStringArray = rawResults.getResults();
		} catch(SQLException e){
			Log.e(TAG, e);
		}
		
		return mListStringArray;
	}
	
	/**
	 * Variant where fichaje rows are labeled 'Incidencia', fichajeVehiculo rows 'Fichaje', and
	 * lineaRepaso joined to repaso takes the place of parte; it still has six placeholders.
	 */
	public List<String[]> getCronologiaInapelsa(String idOperario, Date DtDesde, Date DtHasta){
		List<String[]> mListStringArray = null;
		GenericRawResults<String[]> rawResults = null;
		
		try{
			SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String FechaDesde = oSimpleDateFormat.format(DtDesde);
			String FechaHasta = oSimpleDateFormat.format(DtHasta);
			
			String sql =
					"SELECT 'Aviso' as Tipo, strftime('%d-%m-%Y %H:%M',lineaAviso.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaAviso.fechaFin), aviso.domicilioAparato AS Descripcion, fechaInicio "
					+ "FROM lineaAviso "
					+ "LEFT JOIN aviso ON aviso.id = lineaAviso.aviso_id "
					+ "WHERE lineaAviso.codigoOperario = ? AND lineaAviso.fechaInicio > '"+FechaDesde+"' AND lineaAviso.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Engrase', strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaEngrase.fechaFin), engrase.domicilioAparato, fechaInicio "
					+ "FROM lineaEngrase "
					+ "LEFT JOIN engrase ON engrase.id = lineaEngrase.engrase_id "
					+ "WHERE lineaEngrase.codigoOperario = ? AND lineaEngrase.fechaInicio > '"+FechaDesde+"' AND lineaEngrase.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'O.T.', strftime('%d-%m-%Y %H:%M',lineaOT.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaOT.fechaFin), ordenTrabajo.numOT, fechaInicio "
					+ "FROM lineaOT "
					+ "LEFT JOIN ordenTrabajo ON ordenTrabajo.id = lineaOT.ordenTrabajo_id "
					+ "WHERE lineaOT.codigoOperario = ? AND lineaOT.fechaInicio > '"+FechaDesde+"' AND lineaOT.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Incidencia', strftime('%d-%m-%Y %H:%M',fichaje.fechaInicio), strftime('%d-%m-%Y %H:%M',fichaje.fechaFin), descripcionConcepto, fechaInicio "
					+ "FROM fichaje "
					+ "WHERE fichaje.codigoOperario = ? AND fichaje.fechaInicio > '"+FechaDesde+"' AND fichaje.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Fichaje', strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaInicio), strftime('%d-%m-%Y %H:%M',fichajeVehiculo.fechaFin), codigoEntrada, fechaInicio "
					+ "FROM fichajeVehiculo "
					+ "WHERE fichajeVehiculo.codigoOperario = ? AND fichajeVehiculo.fechaInicio > '"+FechaDesde+"' AND fichajeVehiculo.fechaFin < '"+FechaHasta+"' "
					+ "UNION ALL "
					+ "SELECT 'Repaso', strftime('%d-%m-%Y %H:%M',lineaRepaso.fechaInicio), strftime('%d-%m-%Y %H:%M',lineaRepaso.fechaFin), repaso.domicilioAparato, fechaInicio "
					+ "FROM lineaRepaso "
					+ "LEFT JOIN repaso ON repaso.id = lineaRepaso.repaso_id "
					+ "WHERE lineaRepaso.codigoOperario = ? AND lineaRepaso.fechaInicio > '"+FechaDesde+"' AND lineaRepaso.fechaFin < '"+FechaHasta+"' "
					+ "ORDER BY fechaInicio";
			
			// operarioArgs supplies six copies of the operator code, one for each branch of the
			// union.
			rawResults = userDao.queryRaw(sql, operarioArgs(idOperario, 6));
			
			mListStringArray = rawResults.getResults();
		} catch(SQLException e){
			Log.e(TAG, e);
		}
		
		return mListStringArray;
	}
	
	// Obtener fecha de la última acción del operario en esta instalación.
	public Date getFechaUltimaAccion(String idOperario, boolean temporal) {
		// Returns the newest action time across the activity tables, but only if it falls on
		// today's date and is not in the future; with temporal it must also be at most one hour
		// old, and null is returned otherwise.
		Date date = null;
		try {
			// Eight placeholders by default, seven fixed branches plus lineaIncidencia; the
			// fichaje branch adds a ninth unless Company.isRamaseGa() is true.
			int argCount = 8;
			// Each branch yields one max row, NULL for a table with no rows for the operator; the
			// sesion branch uses fechaInicio rather than fechaFin.
			String sql = "SELECT max(fechaFin) fecha FROM lineaAviso " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(fechaFin) fecha FROM grupoEngrase " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(fechaFin) fecha FROM lineaOT " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(fechaFin) fecha FROM parte " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(fechaInicio) fecha FROM sesion " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(fechaFin) fecha FROM lineaRepaso " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(fechaFin) fecha FROM fichajeVehiculo " //
					+ " WHERE codigoOperario = ?";
			if (Company.isRamaseGa() == false) {
				sql += " UNION ALL SELECT max(fechaFin) fecha FROM fichaje WHERE codigoOperario = ?";
				argCount++;
			}
			// Sorting the union by fecha DESC with LIMIT 1 keeps the largest value; SQLite sorts
			// NULL lowest, so any real date wins over the empty branches.
			sql += " UNION ALL SELECT max(fechaFin) fecha FROM lineaIncidencia WHERE codigoOperario = ? " //
					+ "ORDER BY fecha DESC LIMIT 1";

			GenericRawResults<String[]> raw = userDao.queryRaw(sql, operarioArgs(idOperario, argCount));
			String[] rowResult = raw.getFirstResult();
			if ((rowResult != null) && (rowResult.length != 0)) {
				// parseDate may return null, which is checked before the day comparison.
				date = parseDate(rowResult[0]);
				if (date != null) {
					Date now = new Date();
					// Day, month and year are compared through the deprecated Date getters in the
					// default time zone; e.g. an action yesterday or a timestamp later than now
					// gives null.
					if (date.getDate() != now.getDate() || date.getMonth() != now.getMonth() || date.getYear() != now.getYear() || date.getTime() > now.getTime()) {
						date = null;
					} else {
						if (temporal) {
							long diff = now.getTime() - date.getTime();
							// 1000 * 60 * 60 is 3,600,000 ms, one hour; with temporal, an action
							// 90 minutes ago gives null and one 30 minutes ago is kept.
							if (diff > 1000 * 60 * 60)	// TODO: Permitir configurar este tiempo.
								date = null;
						}
					}
				}
			}
		} catch (Exception e) {
			// Exception rather than SQLException is caught, so parse or runtime errors also end in
			// null.
			Log.e(TAG, e);
			date = null;
		}

		return date;
	}
	
	public String getNextNumParteAviso(String username){
		User mUser = getByUsername(username);
		String longNumber, codDelegacion, lastNumParte, nextNumParte;
		int numParte;
		// The prefix is username characters at indexes 1 to 3 plus "1"; e.g. "X123" gives "1231",
		// so with no stored number the start is "12310000".
		codDelegacion = username.substring(1, 4) + "1";
		lastNumParte = mUser.getNumParteAviso();
		lastNumParte = isEmpty(lastNumParte) ? (codDelegacion + "0000") : lastNumParte;
		// The stored value is parsed as an int and increased by one, then padded to eight digits:
		// 12310000 becomes "12310001".
		numParte = Integer.valueOf(lastNumParte) + 1;
		longNumber = String.format("%08d", numParte);
		// Saltar los números que ya existen en la PDA
		RepoAvisos mRepoAvisos = DataContext.getAvisos();
		// Moves up one at a time until the candidate is not already a part number in the avisos
		// repository.
		while(mRepoAvisos.existisNumPartePDA(longNumber)){
			numParte = numParte + 1;
			longNumber = String.format("%08d", numParte);
		}
		nextNumParte = longNumber;
		// The chosen number is saved on the user, so the next call counts on from it.
		mUser.setNumParteAviso(nextNumParte);
		update(mUser);
		
		return nextNumParte;
	}
	
	public String getNextNumParteParte(String username){
		User mUser = getByUsername(username);
		String longNumber, codDelegacion, lastNumParte, nextNumParte;
		int numParte;
		// Same scheme as getNextNumParteAviso but with suffix "7" and the partes repository;
		// "X123" starts from "12370000" and first yields "12370001".
		codDelegacion = username.substring(1, 4) + "7";
		lastNumParte = mUser.getNumParteParte();
		lastNumParte = isEmpty(lastNumParte) ? (codDelegacion + "0000") : lastNumParte;
		numParte = Integer.valueOf(lastNumParte);
		numParte = numParte + 1;
		longNumber = String.format("%08d", numParte);
		RepoPartes mRepoPartes = DataContext.getPartes();
		while(mRepoPartes.existisNumPartePDA(longNumber)){
			numParte = numParte + 1;
			longNumber = String.format("%08d", numParte);
		}
		nextNumParte = longNumber;
		mUser.setNumParteParte(nextNumParte);
		update(mUser);

		return nextNumParte;
	}
	
	public String getCodigoAlmacen(String username){
		User mUser = getByUsername(username);
		// An empty stored code is reported as null, the same as a missing user.
		if(mUser==null || isEmpty(mUser.getCodigoAlmacen()))
			return null;
		else
			return mUser.getCodigoAlmacen();
	}
	
	/**
	 * A username with no row is ignored and nothing is saved.
	 */
	public void setCodigoAlmacen(String username, String CodigoAlmacen){
		User mUser = getByUsername(username);
		if(mUser != null) {
			mUser.setCodigoAlmacen(CodigoAlmacen);
			update(mUser);
		}
	}
	
	public String getName(String username){
		User mUser = getByUsername(username);
		// Null when the user does not exist.
		return mUser!=null?mUser.getName():null;
	}
	
	/**
	 * Returns the user's stored monthly counter; an unknown user gives 0.
	 */
	public int getTotalEngrasesInMonth(String username){
		User mUser = getByUsername(username);
		if(mUser!=null)
			return mUser.getTotalEngrasesMes();
		return 0;
	}
	
	/**
	 * Returns the user's stored total counter; an unknown user gives 0.
	 */
	public int getTotalEngrases(String username){
		User mUser = getByUsername(username);
		if(mUser!=null)
			return mUser.getTotalEngrases();
		return 0;
	}
	
	/**
	 * Same null rule as getCodigoAlmacen, applied to the second code field.
	 */
	public String getCodigoAlmacen2(String username){
		User mUser = getByUsername(username);
		if(mUser==null || isEmpty(mUser.getCodigoAlmacen2()))
			return null;
		return mUser.getCodigoAlmacen2();
	}
	
	public String getUltimosKms(String codigoOperario){
		String kms = null;
		try{
			// Values are cast to decimal so max compares numbers, not text: as text "900" beats
			// "1000", as numbers 1000 wins; the sesion branch uses kmsInicio.
			String sql = "SELECT max(cast(kmsParte as decimal)) kmsParte FROM lineaAviso " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(cast(kmsParte as decimal)) kmsParte FROM grupoEngrase " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(cast(kmsParte as decimal)) kmsParte FROM lineaOT " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(cast(kmsParte as decimal)) kmsParte FROM parte " //
					+ " WHERE codigoOperario = ? UNION ALL " //
					+ "SELECT max(cast(kmsInicio as decimal)) kmsParte FROM sesion " //
					+ " WHERE codigoOperario = ? " //
					+ "ORDER BY kmsParte DESC LIMIT 1";
			// Five placeholders, one for each branch of the union.
			GenericRawResults<String[]> raw = userDao.queryRaw(sql, operarioArgs(codigoOperario, 5));
			String[] rowResult = raw.getFirstResult();
			// The value comes back as the database renders it; no rows or an error leave it null.
			if ((rowResult != null) && (rowResult.length != 0))
				kms = rowResult[0];
		} catch (Exception e){
			Log.e(TAG, e);
		}

		return kms;
	}
	
	/**
	 * Null when the user does not exist.
	 */
	public String getAccessToken(String username){
		User mUser = getByUsername(username);
		if(mUser!=null)
			return mUser.getAccessToken();
		return null;
	}

	/**
	 * Verificar si el operario, por defecto el logado, tiene permisos para "Preparar materiales" para si mismo y para otros operarios.
	 * @return true o false
	 */
	public boolean puedePrepararMaterial(){
		// Checks the operator code held by DorderelApplication as the username.
		return puedePrepararMaterial(DorderelApplication.getCodigoOperario());
	}

	/**
	 * Verificar si el operario tiene permisos para "Preparar materiales" para si mismo y para otros operarios.
	 * @param codigoOperario operario del que se comprueban los permisos
	 * @return true si tiene permisos o false en otro caso
	 */
	public boolean puedePrepararMaterial(String codigoOperario){
		try{
			// An empty or null code returns false without querying.
			if (isEmpty(codigoOperario)) return false;
			QueryBuilder<User, String> queryBuilder = userDao.queryBuilder();
			// Only the preparaMaterial column is requested, so the loaded User is used for that
			// flag alone.
			queryBuilder.selectColumns("preparaMaterial").where().eq("username", codigoOperario);
			PreparedQuery<User> preparedQuery = queryBuilder.prepare();
			User mUser = userDao.queryForFirst(preparedQuery);
			// A missing user counts as having no permission.
			return mUser != null && mUser.isPreparaMaterial();
		}catch(SQLException e){
			Log.e(TAG, e);
			return false;
		}
	}
}
