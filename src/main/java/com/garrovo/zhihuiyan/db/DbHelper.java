package com.garrovo.zhihuiyan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garrovo.android.ResultBean;

import java.sql.SQLException;

public class DbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this makes onUpgrade drop the ResultBean table, so every stored result is lost.
     */
    private static int GARROVO_DB_VERSION = 1;
    private Dao<ResultBean, String> dao;
    private AndroidDatabaseConnection con;


    public DbHelper(Context context) {
        super(context, "garrovo", null, GARROVO_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ResultBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Drop the table ...
        try {
            // The true flag ignores errors when the table does not exist.
            TableUtils.dropTable(connectionSource, ResultBean.class, true);
            // after we drop the old databases, we create the new ones
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        if (con == null) {
            return;
        }
        try {
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the DAO lazily and caches it, so repeated updates share one instance.
     */
    private Dao<ResultBean, String> getCacheObjectDao() throws SQLException {
        if (dao == null) {
            dao = getDao(ResultBean.class);
        }
        return dao;
    }

    /**
     * Inserts bean, or overwrites the first row whose goods id and name match. The write runs with
     * autocommit off and is committed at the end, or rolled back when it throws.
     */
    public void update(ResultBean bean) throws SQLException {
        dao = getCacheObjectDao();
        con = new AndroidDatabaseConnection(getWritableDatabase(), true);

        QueryBuilder<ResultBean, String> queryBuilder = dao.queryBuilder();
        // Without wildcards in the values, LIKE acts as a match on both columns. A % or _ inside
        // an id or name widens the match.
        queryBuilder
                .where()
                .like("goodsid", bean.getGoodsID())
                .and()
                .like("goodsname", bean.getGoodsName());
        con.setAutoCommit(false);

        try {
            // Reuse the id of an existing row for the same goods so it gets updated
            ResultBean r = queryBuilder.queryForFirst();
            if (r != null) {
                // Copying the existing id makes createOrUpdate overwrite that row instead of adding a
                // duplicate.
                bean.setId(r.getId());
            }
            dao.createOrUpdate(bean);
        } catch (SQLException e) {
            // Passing null ends the whole transaction rather than a savepoint.
            con.rollback(null);
            throw e;
        }
        // Passing null commits the whole transaction rather than a savepoint.
        con.commit(null);

    }

}
