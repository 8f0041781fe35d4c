/*
 * Keeps saved phone entries in one SQLite table named phone, where each row has an autoincremented
 * id and five text columns. addPhones acts as an upsert keyed on the idDeivce column: it scans
 * every row and either updates the matching row through updatePhones or inserts a new row. The
 * readers turn rows back into Phone objects by column position, so the column order set in
 * onCreate must match the indexes they read.
 */
package com.synerex.livecam.apk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synerex.livecam.apk.object.Phone;

import java.util.ArrayList;
import java.util.List;

public class DataBase extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run, and onUpgrade drops the table, so every stored row
     * is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "PhoneDB";

    private static final String TABLE_PHONE = "phone";

    private static final String KEY_ID = "id";
    private static final String KEY_NAMEPHONE = "namePhone";
    private static final String KEY_DATE = "date";
    private static final String KEY_NOTE = "note";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_IDDEIVCE = "idDeivce";

    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_PHONE_TABLE = "CREATE TABLE " + TABLE_PHONE + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NAMEPHONE + " TEXT,"
                + KEY_DATE + " TEXT,"
                + KEY_NOTE + " TEXT,"
                + KEY_PASSWORD + " TEXT,"
                + KEY_IDDEIVCE + " TEXT" + ")";
        db.execSQL(CREATE_PHONE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: the table is rebuilt empty from the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE);

        onCreate(db);
    }
    public void addPhones(Phone phone){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAMEPHONE, phone.getName_phone());
        values.put(KEY_DATE, phone.getDate());
        values.put(KEY_NOTE, phone.getNote());
        values.put(KEY_PASSWORD, phone.getPassword());
        values.put(KEY_IDDEIVCE, phone.getIdDeivce());

        String selectQuery = "SELECT  * FROM " + TABLE_PHONE;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // update the existing row if a phone with the same device id is already stored
        if (cursor.moveToFirst()) {
            do {
                // Index 5 is idDeivce in the onCreate column order. On a match, the stored id is
                // copied into the phone so that updatePhones targets that row, and the cursor is
                // closed before the update runs.
                if(cursor.getString(5).equals(phone.getIdDeivce())){
                    phone.id = cursor.getInt(0);
                    cursor.close();
                    updatePhones(phone);
                    db.close();
                    return;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The schema has no UNIQUE constraint on idDeivce, so the scan above is the only thing
        // that prevents duplicate device ids. The id is not put in values, so a new id is always
        // generated here.
        db.insertWithOnConflict(TABLE_PHONE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public List<Phone> getAllPhone() {
        List<Phone> phoneList = new ArrayList<Phone>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PHONE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Phone phone = new Phone();
                // The INTEGER id is read as text and then parsed back into an int.
                phone.setId(Integer.parseInt(cursor.getString(0)));
                phone.setName_phone(cursor.getString(1));
                phone.setDate(cursor.getString(2));
                phone.setNote(cursor.getString(3));
                phone.setPassword(cursor.getString(4));
                phone.setIdDeivce(cursor.getString(5));
                // Adding phone to list
                phoneList.add(phone);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return phone list
        return phoneList;
    }
    /**
     * Returns one Phone per row, with only its id set from the table.
     */
    public List<Phone> getAllIdPhones() {
        List<Phone> phoneList = new ArrayList<Phone>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PHONE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Phone phone = new Phone();
                phone.setId(Integer.parseInt(cursor.getString(0)));

                // Adding phone to list
                phoneList.add(phone);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return phone list
        return phoneList;
    }

    
    // Updating single phone
    public int updatePhones(Phone phone) {
        // Overwrites all five text columns of the row whose id equals phone.getId(). It returns
        // the number of rows changed, which is 0 when no row has that id. The database is not
        // closed here, because addPhones closes it after this call.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAMEPHONE, phone.getName_phone());
        values.put(KEY_DATE, phone.getDate());
        values.put(KEY_NOTE, phone.getNote());
        values.put(KEY_PASSWORD, phone.getPassword());
        values.put(KEY_IDDEIVCE, phone.getIdDeivce());

        // updating row
        return db.update(TABLE_PHONE, values, KEY_ID + " = ?",
                new String[]{String.valueOf(phone.getId())});
    }
    public void deletePhones(Phone phone) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched on id alone, so a Phone that was never loaded or inserted deletes
        // nothing.
        db.delete(TABLE_PHONE, KEY_ID + " = ?",
                new String[]{String.valueOf(phone.getId())});
        db.close();
    }
}
