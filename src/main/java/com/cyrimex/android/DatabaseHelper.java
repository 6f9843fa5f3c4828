/*
 * Opens the bundled route database, builds it from a raw SQL resource when it is first created,
 * and answers the app's queries on cities, route lines and route shapes with cursors. getCity,
 * getRoute and getCityNear go through first, which returns a cursor already on its first row, or
 * null. The list queries return cursors that are not yet positioned. Callers own each returned
 * cursor and must close it.
 */
package com.cyrimex.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.util.Scanner;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "routes.db";
    private static final int DATABASE_VERSION = 1;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Schema and seed data ship with the app in res/raw/routes.sql, one statement a line
        InputStream sql = context.getResources().openRawResource(R.raw.routes);
        // Splits on a semicolon followed by optional whitespace and a line break, so the delimiter
        // is consumed and each token is one statement without its semicolon.
        Scanner statements = new Scanner(sql, "UTF-8").useDelimiter(";\\s*\n");
        while (statements.hasNext()) {
            db.execSQL(statements.next());
        }
        // Closing the scanner also closes the raw resource stream it reads.
        statements.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped before the rebuild, so any version change discards their
        // data and reseeds it from the resource.
        db.execSQL("DROP TABLE IF EXISTS ciudades");
        db.execSQL("DROP TABLE IF EXISTS rutas");
        db.execSQL("DROP TABLE IF EXISTS lineas");
        onCreate(db);
    }

    /**
     * An empty result is closed here and turned into null, so callers test for null instead of
     * calling moveToFirst.
     */
    private Cursor first(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    // Columns: 0 id, 1 full name, 2 short name, 3 latitude, 4 longitude
    public Cursor getCity(String id) {
        return first("SELECT _id, nombre, nombreCorto, lat, lng FROM ciudades WHERE _id = ?", id);
    }

    public Cursor getCities() {
        return getReadableDatabase().rawQuery("SELECT _id, nombre FROM ciudades ORDER BY nombre", null);
    }

    // _id is one route id, or the ids of a route's two directions joined by a comma
    public Cursor getRoutes(String cityId) {
        return getReadableDatabase().rawQuery(
                "SELECT _id, nombreLargo FROM lineas WHERE ciudad = ? ORDER BY nombreLargo", new String[]{cityId});
    }

    // Columns: 0 id, 1 encoded polyline, 2 colour or null, 3 title
    public Cursor getRoute(String id) {
        return first("SELECT _id, puntos, color, titulo FROM rutas WHERE _id = ?", id);
    }

    /**
     * Orders cities by squared difference in degrees and keeps the first row. For a device at
     * 25.68, -100.31, a city at 25.70, -100.30 scores 0.0004 + 0.0001 = 0.0005. Returns null only
     * when the table is empty.
     */
    public Cursor getCityNear(double latitude, double longitude) {
        String lat = String.valueOf(latitude), lng = String.valueOf(longitude);
        return first("SELECT _id FROM ciudades ORDER BY (lat - ?) * (lat - ?) + (lng - ?) * (lng - ?)", lat, lat, lng, lng);
    }
}
