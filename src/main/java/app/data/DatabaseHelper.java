package app.data;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one helper of inventory.db. Items, categories and units, and the three document kinds with
 * their lines: receipt, issue and stock_opname (stock count). A line's rowid is its key.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "inventory.db", null, 1);
        this.context = context;
    }

    /**
     * The one instance of the running application.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * Opens the database file again after a restore, which closes the helper, has replaced it.
     */
    public void reopen() {
        getWritableDatabase();
    }

    /**
     * Throws if the file is not a readable database. It reads the file, as opening alone does not,
     * and leaves a corrupt file where it is.
     */
    public static void checkDatabaseFile(String path) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase db) {
            }
        });
        try {
            database.getVersion();
        } finally {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table inventory (code text primary key, name text, unit text, category text)");
        db.execSQL("create table category (name text)");
        db.execSQL("create table unit (name text)");
        for (String document : new String[]{"receipt", "issue", "stock_opname"}) {
            db.execSQL("create table " + document + " (document_no text, document_date integer, comments text)");
            db.execSQL("create table " + document + "_detail (document_no text, item_code text, quantity real, price real)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
