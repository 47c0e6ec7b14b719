/*
 * insertNotif and deleteAllNotif open the database and close the helper when done, while
 * getAllNotif hands back a Cursor on a database left open. The version number drives onUpgrade,
 * which drops the table, so stored ids are lost on a schema change.
 */
package my.altetia.altetia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records the ids of chat notifications shown by the system, so opening the chat can cancel them
 * all. Each side (Altetia, Touriez) uses its own database file.
 */
public class ChatDBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String NOTIF_TABLE = "notif";
    private static final String NOTIF_ID = "nid";

    public ChatDBHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the key, so the same notification id can be stored in several rows.
        db.execSQL("CREATE TABLE " + NOTIF_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + NOTIF_ID + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + NOTIF_TABLE);
        onCreate(db);
    }

    public void insertNotif(int notifId) {
        ContentValues values = new ContentValues();
        values.put(NOTIF_ID, notifId);
        getWritableDatabase().insert(NOTIF_TABLE, null, values);
        close();
    }

    public Cursor getAllNotif() {
        // The caller must close the Cursor; only the nid column is read, in no set order.
        return getReadableDatabase().query(NOTIF_TABLE, new String[]{NOTIF_ID}, null, null, null, null, null);
    }

    public void deleteAllNotif() {
        getWritableDatabase().delete(NOTIF_TABLE, null, null);
        close();
    }
}
