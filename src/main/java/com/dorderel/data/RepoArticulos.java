/*
 * Reads and writes Articulo rows through an ORMLite DAO that the constructor obtains once from
 * DatabaseHelper and that every method shares. Most methods catch SQLException, log it and return
 * a neutral value instead: 0 for write counts, null for entities and lists, false for the
 * existence check, or a one-element array holding "" for the picker arrays. Filtered lookups build
 * their WHERE clause with QueryBuilder, so values are bound rather than concatenated. The joined
 * stock listing and the distinct code/name lists use raw SQL. The multi-filter queries consult
 * Company flags that change their conditions and ordering.
 */
package com.dorderel.data;

import com.dorderel.app.Company;
import com.dorderel.models.Articulo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RepoArticulos {

    private static final String TAG = "RepoArticulos";
    /**
     * Stays null when the constructor could not obtain the DAO; the methods below use it without
     * checking.
     */
    Dao<Articulo, String> articulosDao;

    public RepoArticulos(DatabaseHelper db) {
        try {
            articulosDao = db.getArticuloDao();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Returns the row count the DAO reports for the insert, or 0 if the insert threw.
     */
    public int create(Articulo item) {
        try {
            return articulosDao.create(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * createOrUpdate inserts when no row has the item's id and updates otherwise, so this works as
     * an upsert; the result is the number of rows changed, or 0 on failure.
     */
    public int update(Articulo item) {
        try {
            return articulosDao.createOrUpdate(item).getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * Upserts each item one by one. The return value is the collection size, not the sum of
     * per-item results, so an item whose write failed and was only logged is still counted. A null
     * collection returns 0.
     */
    public int update(Collection<Articulo> items) {
        if (items == null) return 0;

        for (Articulo video : items) {
            update(video);
        }
        return items.size();
    }

    /**
     * Deletes by the item's id and returns the rows removed, or 0 on error.
     */
    public int delete(Articulo item) {
        try {
            return articulosDao.delete(item);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return 0;
    }

    /**
     * A delete builder with no where condition removes every row of the table.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Articulo, String> builder = articulosDao.deleteBuilder();
            articulosDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Removes only rows whose tipo is "P"; rows of other tipos stay.
     */
    public void deleteAllProducts() {
        try {
            DeleteBuilder<Articulo, String> builder = articulosDao.deleteBuilder();
            Where<Articulo, String> where = builder.where();
            where.eq("tipo", "P");
            articulosDao.delete(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * queryForId yields null when no row has that id, so null means either not found or a logged
     * error.
     */
    public Articulo getById(String id) {
        try {
            return articulosDao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * An empty table gives an empty list; null is returned only after an error.
     */
    public List<Articulo>  getAll() {
        try {
            return articulosDao.queryForAll();

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Exact match on codigoFamilia, with no ordering applied.
     */
    public List<Articulo>  getByCodigoFamilia(String family) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            Where<Articulo, String> where = builder.where();
            where.eq("codigoFamilia", family);
            PreparedQuery<Articulo> preparedQuery = builder.prepare();

            return articulosDao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Articulo>  getByCodigoSubFamilia(String subfamilia) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            Where<Articulo, String> where = builder.where();
            where.eq("codigoSubfamilia", subfamilia);
            PreparedQuery<Articulo> preparedQuery = builder.prepare();

            return articulosDao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Only the first matching row is returned. No order is set, so with duplicate descriptions the
     * database decides which row comes first.
     */
    public Articulo getByDescripcion(String descripcion) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            Where<Articulo, String> where = builder.where();
            where.eq("descripcion", descripcion);
            PreparedQuery<Articulo> preparedQuery = builder.prepare();

            return articulosDao.queryForFirst(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Combines the non-empty filters with AND. filterOK records whether a condition is already on
     * the Where, so and() is only inserted between two conditions. For example, family "F1" and
     * brand "B" with the rest empty give codigoFamilia = 'F1' AND codigoMarca = 'B'. Null or empty
     * strings are skipped through StringUtils.isEmpty.
     */
    public List<Articulo> getAll(String codigoFamilia, String brand, String codigoModelo, String codigoSubFamilia, boolean reverse, String codigoAlmacen) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            boolean filterOK = false;
            Where<Articulo, String> where = builder.where();
            if (!StringUtils.isEmpty(codigoFamilia)) {
                where.eq("codigoFamilia", codigoFamilia);
                filterOK = true;
            }
            if (!StringUtils.isEmpty(codigoSubFamilia)) {
                // The subfamily condition is joined with AND to the family condition when both
                // are given.
                if (filterOK) where.and();
                where.eq("codigoSubfamilia", codigoSubFamilia);
                filterOK = true;
            }
            if (!StringUtils.isEmpty(brand)) {
                if (filterOK) where.and();
                where.eq("codigoMarca", brand);
                filterOK = true;
            }
            if (!StringUtils.isEmpty(codigoModelo)) {
                if (filterOK) where.and();
                where.eq("codigoModelo", codigoModelo);
                filterOK = true;
            }
            // The non-zero stock condition applies only for Elevabal, and only when a warehouse
            // code other than "0001" is given; for other companies codigoAlmacen has no effect.
            if (!StringUtils.isEmpty(codigoAlmacen) && Company.isElevabal() && !codigoAlmacen.equals("0001")) {
                if (filterOK) where.and();
                where.not().eq("stock", 0.0);
                filterOK = true;
            }

            // reverse changes the sort: Elevabal lists the highest stock first, while other
            // companies sort by descripcion ascending. For those companies, rows with a null
            // descripcion are also dropped when no filter was added, but they remain when any
            // filter is present.
            if (reverse) {
                if (Company.isElevabal()) {
                    builder.orderBy("stock", false);
                } else {
                    builder.orderByRaw("descripcion");
                    if (!filterOK) { where.isNotNull("descripcion"); filterOK = true; }
                }
            }
            // When no condition was added, the started Where still gets a clause; being always
            // true, it makes the query return every row.
            if (!filterOK) where.raw("1 = 1");
            PreparedQuery<Articulo> preparedQuery = builder.prepare();
            return articulosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Applies the same filtering and ordering as the six-argument getAll, plus cuadrilla. When
     * true, cuadrilla restricts the result to tipo "T" and is ANDed like the other conditions.
     */
    public List<Articulo> getAllEbyp(String codigoFamilia, String brand, String codigoModelo, String codigoSubFamilia, boolean reverse, String codigoAlmacen, boolean cuadrilla) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            boolean filterOK = false;
            Where<Articulo, String> where = builder.where();
            if (!StringUtils.isEmpty(codigoFamilia)) {
                where.eq("codigoFamilia", codigoFamilia);
                filterOK = true;
              }
            if (!StringUtils.isEmpty(codigoSubFamilia)) {
                if (filterOK && !Company.isJohima()) where.and();
                where.eq("codigoSubfamilia", codigoSubFamilia);
                filterOK = true;
            }
            if (cuadrilla) {
                if (filterOK) where.and();
                where.eq("tipo", "T");
                filterOK = true;
            }
            if (!StringUtils.isEmpty(brand)) {
                if (filterOK) where.and();
                where.eq("codigoMarca", brand);
                filterOK = true;
            }
            if (!StringUtils.isEmpty(codigoModelo)) {
                if (filterOK) where.and();
                where.eq("codigoModelo", codigoModelo);
                filterOK = true;
            }

            if (!StringUtils.isEmpty(codigoAlmacen) && Company.isElevabal() && !codigoAlmacen.equals("0001")) {
                if (filterOK) where.and();
                where.not().eq("stock", 0.0);
                filterOK = true;
            }

            if (reverse) {
                if (Company.isElevabal()) {
                    builder.orderBy("stock", false);
                } else {
                    builder.orderByRaw("descripcion");
                    if (!filterOK) { where.isNotNull("descripcion"); filterOK = true; }
                }
            }
            if (!filterOK) where.raw("1 = 1");
            PreparedQuery<Articulo> preparedQuery = builder.prepare();
            return articulosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Each row comes back as strings in the order codigo, descripcion, precio, qty, ubicacion.
     * Because stock is LEFT JOINed, an article with several stock rows appears once per stock row.
     * Filter values are bound through ? placeholders, and args is filled in the same order as the
     * appended conditions.
     */
    public List<String[]> getList(String codigoFamilia, String brand, String codigoModelo, String codigoSubFamilia) {
        try {
            List<String> args = new ArrayList<>();
            String q = " SELECT articulo.codigo, articulo.descripcion, articulo.precio, stock.qty, articulo.ubicacion  FROM articulo  LEFT JOIN stock ON stock.codigoArticulo = articulo.codigo  WHERE 1 = 1 ";
            if (!StringUtils.isEmpty(codigoFamilia)) {
                // The family, brand and model conditions are appended to the WHERE clause, so
                // only matching articles are returned; articles without a stock row get a null qty.
                q = q + " AND articulo.codigoFamilia = ?";
                args.add(codigoFamilia);
            }
            if (!StringUtils.isEmpty(brand)) {
                // Without a family filter this AND follows the always-true WHERE condition, so it
                // still lands inside the WHERE clause.
                q = q + " AND articulo.codigoMarca = ?";
                args.add(brand);
            }
            if (!StringUtils.isEmpty(codigoModelo)) {
                q = q + " AND articulo.codigoModelo = ?";
                args.add(codigoModelo);
            }
            // Sorts by the joined stock code, which is null for articles that have no stock row.
            q = q + " ORDER BY stock.codigoArticulo";
            GenericRawResults<String[]> rawResults = articulosDao.queryRaw(q, args.toArray(new String[0]));
            return rawResults.getResults();
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Matches by prefix: "AB" matches both "AB12" and "AB", and any % or _ inside codigo also acts
     * as a LIKE wildcard. An empty codigo adds no Where, so all articles come back, still sorted
     * by codigo ascending.
     */
    public List<Articulo> getStartsByCodigo(String codigo) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();

            if (!StringUtils.isEmpty(codigo)) {
                Where<Articulo, String> where = builder.where();
                where.like("codigo", codigo + "%");
            }
            builder.orderBy("codigo", true);

            PreparedQuery<Articulo> preparedQuery = builder.prepare();
            return articulosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * An empty subFamily delegates to getAll(), which is unordered, unlike the empty case of
     * getStartsByCodigo. Any other value prefix-matches codigoSubfamilia.
     */
    public List<Articulo> getStartsBySubfamilia(String subFamily) {
        try {
            if (StringUtils.isEmpty(subFamily)) return getAll();

            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            Where<Articulo, String> where = builder.where();
            where.like("codigoSubfamilia", subFamily + "%");
            PreparedQuery<Articulo> preparedQuery = builder.prepare();

            return articulosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    public List<Articulo> getByTipo(String type) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            Where<Articulo, String> where = builder.where();
            where.eq("tipo", type);

            PreparedQuery<Articulo> preparedQuery = builder.prepare();
            return articulosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * A ne condition alone would drop rows with a null tipo, because a comparison with NULL is
     * never true in SQL; the isNull branch keeps them.
     */
    public List<Articulo> getByNotTipo(String type) {
        try {
            QueryBuilder<Articulo, String> builder = articulosDao.queryBuilder();
            Where<Articulo, String> where = builder.where();
            where.ne("tipo", type).or().isNull("tipo");

            PreparedQuery<Articulo> preparedQuery = builder.prepare();
            return articulosDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Builds picker entries: slot 0 holds "", followed by one "code - name" string per distinct
     * family. For example, rows (A1, X) and (B2, Y) give ["", "A1 - X", "B2 - Y"]. orderBy 1 sorts
     * by the name column, and any other value sorts by code. On error the single-entry [""] array
     * is returned, and string concatenation writes a null name as "null".
     */
    public String[] getFamiliasAsArray(int orderBy) {
        String[] result = new String[1];
        result[0] = "";

        try {
            String q = "SELECT DISTINCT codigoFamilia, Familia FROM articulo WHERE codigoFamilia IS NOT NULL ORDER BY ";
            q = q.concat((orderBy == 1) ? "2" : "1");

            GenericRawResults<String[]> rawResults = articulosDao.queryRaw(q);
            List<String[]> list = rawResults.getResults();

            result = new String[list.size() + 1];
            result[0] = "";
            int pos = 0;
            for (int i = pos; i < list.size(); i++) {
                result[1 + i] = list.get(i)[0] + " - " + list.get(i)[1];
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    /**
     * Lists every distinct subfamily regardless of family, in the same layout as
     * getFamiliasAsArray; orderBy 1 sorts by name, otherwise by code.
     */
    public String[] getAllSubFamiliasAsArray(int orderBy) {
        String[] result = new String[1];
        result[0] = "";

        try {
            String where = " ORDER BY ";
            where = where.concat((orderBy == 1) ? "2 " : "1 ");
            // For CatalanaGrup, a subfamily is listed only if it appears on some row with
            // isHerramienta = 0.
            String filter = Company.isCatalanaGrup() ? " WHERE codigoSubfamilia IS NOT NULL  AND isHerramienta = 0 " : " WHERE codigoSubfamilia IS NOT NULL ";
            GenericRawResults<String[]> rawResults = articulosDao.queryRaw(" SELECT DISTINCT codigoSubfamilia, subFamilia  FROM articulo " + filter + where);
            List<String[]> list = rawResults.getResults();

            result = new String[list.size() + 1];
            result[0] = "";
            int pos = 0;
            for (int i = pos; i < list.size(); i++) {
                result[1 + i] = list.get(i)[0] + " - " + list.get(i)[1];
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    /**
     * Lists the subfamilies of one family, sorted by code. String.valueOf turns a null family into
     * the text "null", which is then matched literally.
     */
    public String[] getSubFamiliasAsArray(String family) {
        String[] result = new String[1];
        result[0] = "";

        try {
            String q = "SELECT DISTINCT codigoSubfamilia, subFamilia FROM articulo WHERE codigoSubfamilia IS NOT NULL AND codigoFamilia = ? ORDER BY 1";

            GenericRawResults<String[]> rawResults = articulosDao.queryRaw(q, String.valueOf(family));
            List<String[]> list = rawResults.getResults();

            result = new String[list.size() + 1];
            result[0] = "";
            int pos = 0;
            for (int i = pos; i < list.size(); i++) {
                result[1 + i] = list.get(i)[0] + " - " + list.get(i)[1];
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    /**
     * Lists distinct brand codes for one family and subfamily, each paired with the ubicacion of
     * its row. DISTINCT covers both columns, so a brand with several ubicacion values yields one
     * entry per value.
     */
    public String[] getMarcasAsArray(String family, String subfamily) {
        String[] result = new String[1];
        result[0] = "";

        try {
            String q = "SELECT DISTINCT codigoMarca, ubicacion FROM articulo WHERE codigoMarca IS NOT NULL AND codigoFamilia = ? AND codigoSubfamilia = ? ORDER BY 1";

            GenericRawResults<String[]> rawResults = articulosDao.queryRaw(q, String.valueOf(family), String.valueOf(subfamily));
            List<String[]> list = rawResults.getResults();

            result = new String[list.size() + 1];
            result[0] = "";
            int pos = 0;
            for (int i = pos; i < list.size(); i++) {
                result[1 + i] = list.get(i)[0] + " - " + list.get(i)[1];
            }
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return result;
    }

    /**
     * A null or empty code returns false without touching the database; otherwise the primary key
     * is looked up.
     */
    public boolean existsByCodigo(String codigoArticulo) {
        if (StringUtils.isEmpty(codigoArticulo)) return false;

        try {
            return (articulosDao.idExists(codigoArticulo));
        } catch (SQLException e) {
            Log.e(TAG, e);
        }
        return false;
    }

}
