/*
 * Reads every row from SQLiteDatabaseHelper.getAllItems into Modal objects and returns them as a
 * list. showData opens the helper, moves the cursor to the first row, reads it, then loops on
 * moveToNext for the rest. It closes the cursor and the database on both return paths. listItems
 * is a field, so calling showData twice on one instance appends the rows a second time instead of
 * starting fresh.
 */
package com.smart.lemarche.help

import android.content.Context
import android.database.Cursor

class GetAllItemsFromDataBase {
    private var context: Context? = null
    /**
     * The returned list is this same field, so a caller's list keeps growing if showData runs
     * again on this instance.
     */
    private val listItems = ArrayList<Modal>()
    fun showData(context: Context?): ArrayList<Modal>{
        this.context = context
        // The parameter is nullable, but context!! throws NullPointerException when null is
        // passed.
        val db = SQLiteDatabaseHelper(context!!, null)
        val cursor: Cursor = db.getAllItems()!!
        // Positions the cursor on the first row; the count check below decides whether that row is
        // read.
        cursor.moveToFirst()
        if (db.getItemsCount() > 0) {
            // the same empty image list is shared by every item
            val images = ArrayList<String>()
            // Each column index is looked up by name, and these lookups are repeated for every
            // row.
            val name =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_NAME))
            val id = cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_ID))
            val prix =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_prix))
            val xprix =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_xprix))
            val details =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_details))
            val descp =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_descriptions))
            val fiche = cursor.getString(
                cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_fiche_technique))

            val garantie =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_garantie))
            val quant =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_quantite))
            val adressowner =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_adressowner))
            val items_count =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_items_count))
            val logo =
                cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_LOGO))

            // The first row is added here because the while loop calls moveToNext before reading,
            // which would skip it. With 3 rows, one is added here and two in the loop, giving a
            // list of size 3.
            listItems.add(Modal(id, name,prix,xprix,details,images,descp,fiche, garantie,quant, adressowner, items_count, logo))

            while (cursor.moveToNext()) {
                val name1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_NAME))
                val id1 = cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_ID))
                val prix1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_prix))
                val xprix1 = cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_xprix))
                val details1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_details))
                val descp1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_descriptions))
                val fiche1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_fiche_technique))
                val garantie1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_garantie))
                val quant1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_quantite))
                val adressowner1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_adressowner))
                val items_count1 = cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_items_count))
                val logo1 =
                    cursor.getString(cursor.getColumnIndex(SQLiteDatabaseHelper.COLUMN_LOGO))
                listItems.add(Modal(id1, name1, prix1, xprix1,details1, images,descp1, fiche1, garantie1, quant1, adressowner1, items_count1, logo1))
            }
            // Closed here because this branch returns early and never reaches the closes below.
            cursor.close()
            db.close()

            return  listItems

        }
        // Reached only when the count is zero; listItems is then returned without new rows, though
        // it may still hold rows from an earlier call.
        cursor.close()
        db.close()
        return listItems
    }

}
