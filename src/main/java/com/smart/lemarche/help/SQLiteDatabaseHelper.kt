/*
 * Keeps a local SQLite table of item rows whose columns mirror Modal's fields. addToDatabase
 * flattens a Modal into one row, and getAllItems returns a Cursor over every row. The delete and
 * update methods address rows by the integer _id that SQLite assigns on insert. onUpgrade drops
 * and recreates the table, so stored rows do not survive a version change.
 */
package com.smart.lemarche.help

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SQLiteDatabaseHelper: SQLiteOpenHelper {

    companion object {
        // database version
        private var DATABASE_VERSION = 1

        // database name
        private var DATABASE_NAME = "marketDataBase.db"

        // table info
        val TABLE_NAME = "tableName"
        val COLUMN_ID = "_id"
        val COLUMN_NAME = "itemName"
        val COLUMN_LOGO = "logo"
        val COLUMN_prix = "prix"
        val COLUMN_xprix = "xprix"
        val COLUMN_details = "details"
        val COLUMN_descriptions = "descriptions"
        val COLUMN_fiche_technique = "fiche_technique"
        val COLUMN_garantie = "garantie"
        val COLUMN_quantite = "quantite"
        val COLUMN_adressowner = "adressowner"
        val COLUMN_items_count = "count"
    }

    constructor(context: Context, factory: SQLiteDatabase.CursorFactory?): super(context, DATABASE_NAME, factory, DATABASE_VERSION) {

    }

    override fun onCreate(db: SQLiteDatabase) {
        // Every column except _id is TEXT. _id is an INTEGER PRIMARY KEY that SQLite fills itself,
        // since addToDatabase never puts it, and Modal.id is not stored at all.
        var CREATE_TABLE = "CREATE TABLE ${TABLE_NAME}(${COLUMN_ID} INTEGER PRIMARY KEY,${COLUMN_NAME} TEXT,${COLUMN_LOGO} TEXT,${COLUMN_prix} TEXT,${COLUMN_xprix} TEXT,${COLUMN_details} TEXT,${COLUMN_descriptions} TEXT,${COLUMN_fiche_technique} TEXT,${COLUMN_garantie} TEXT,${COLUMN_quantite} TEXT,${COLUMN_adressowner} TEXT,${COLUMN_items_count} TEXT)"
        db.execSQL(CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    fun addToDatabase(item: Modal) {
        var values = ContentValues()
        values.put(COLUMN_NAME, item.name)
        // The logo column takes the first image address rather than item.logo. A null images list
        // throws through !!, and an empty one throws from first().
        values.put(COLUMN_LOGO, item.images!!.first())
        values.put(COLUMN_prix, item.prix)
        values.put(COLUMN_xprix, item.xprix)
        values.put(COLUMN_details, item.details)
        values.put(COLUMN_descriptions, item.descriptions)
        values.put(COLUMN_fiche_technique, item.fiche_technique)
        values.put(COLUMN_garantie, item.garantie)
        values.put(COLUMN_quantite, item.quantite)
        values.put(COLUMN_adressowner, item.adressowner)
        values.put(COLUMN_items_count, item.itemsCount)
        var db = this.writableDatabase
        db.insert(TABLE_NAME, null, values)
        db.close()
    }

    fun getAllItems(): Cursor {
        val query = "SELECT * FROM $TABLE_NAME"
        val db = this.readableDatabase
        // The database is left open so the cursor stays usable, and the caller must close the
        // cursor.
        val cursor = db.rawQuery(query, null)
        return cursor
    }

    fun deleteById(id: Int) {
        var db = readableDatabase
        // An id that matches no row deletes nothing and raises no error.
        db.execSQL("DELETE FROM $TABLE_NAME WHERE $COLUMN_ID = $id")
        db.close()
    }

    fun deleteAll() {
        var db = readableDatabase
        db.execSQL("DELETE FROM $TABLE_NAME")
        db.close()
    }

    fun updateById(id: Int, newValue: String) {
        var db = readableDatabase
        val cv = ContentValues()
        cv.put(COLUMN_items_count, newValue)
        // Only the count column changes. For example, updateById(3, "2") sets count to "2" on the
        // row whose _id is 3.
        db.update(TABLE_NAME, cv, "$COLUMN_ID=$id", null)
        db.close()
    }

    fun getItemsCount(): Int {
        val query = "SELECT * FROM $TABLE_NAME"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        // The count comes from a full select of every row, read through the cursor's row count.
        val count = cursor.count
        cursor.close()
        return count
    }
}
