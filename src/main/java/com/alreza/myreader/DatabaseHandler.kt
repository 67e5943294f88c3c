package com.alreza.myreader

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import java.util.ArrayList

@Suppress("NAME_SHADOWING")
class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VER) {

    companion object {
        //All static variables
        //Static table settings
        private const val DATABASE_NAME = "SettingsDatabase"
        /**
         * Raising this value runs onUpgrade, which drops the settings table, so every saved row is
         * lost.
         */
        private const val DATABASE_VER = 1

        //Database table
        private const val TABLE_SETTINGS = "SettingsTable"
        //Table fields
        private const val KEY_ID = "_id" //Auto-increment Primary Key
        private const val KEY_TTSLANGID = "langid"  //Fields 2 ON
        private const val KEY_SPEEDRATE = "speedrate"  //Fields 3 ON
        private const val KEY_SETPITCH = "setpitch"  //Fields 4 ON
        private const val KEY_ETTEXTSIZE = "etTextSize"  //Fields 5 ON
        private const val KEY_PDFTEXTSIZE = "pdfTextSize"  //Fields 6 ON
    }
    //**************************************DATABASE TABLES CREATION****************************************************************************

    override fun onCreate(db: SQLiteDatabase?) {
        // KEY_ID is an INTEGER PRIMARY KEY, so it aliases the rowid and SQLite assigns it when an
        // insert leaves it out. All five setting columns are stored as integers.
        db?.execSQL("CREATE TABLE " + TABLE_SETTINGS + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_TTSLANGID + " INTEGER," + KEY_SPEEDRATE + " INTEGER,"+ KEY_SETPITCH + " INTEGER,"+
                KEY_ETTEXTSIZE + " INTEGER," + KEY_PDFTEXTSIZE + " INTEGER" + ")")
    }

    /**
     * Upgrading keeps no data. The table is dropped and rebuilt empty, whatever the two version
     * numbers are.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db == null){
            throw NullPointerException()
        }else{
            //If data exists the database, drop it
            db.execSQL("DROP TABLE IF EXISTS $TABLE_SETTINGS")
            //Create a new database
            onCreate(db)
        }
    }

// *****************************DATABASE OPERATIONS *************************************************//

    //***********************ADDING(Inserting)new data to the database records*****************************************************//
    fun addSettingsField(setting: SettingModelClass): Long{
        val db = this.writableDatabase
        val values = ContentValues()

        // The id is not put here, so the database picks the new row's id.
        values.put(KEY_TTSLANGID, setting.ttsLangId)    //Inserting New Settings Field 1
        values.put(KEY_SPEEDRATE, setting.speechRate)    //Inserting New Settings Field 2
        values.put(KEY_SETPITCH, setting.setPitch)    //Inserting New Settings Field 3
        values.put(KEY_ETTEXTSIZE, setting.etTextSize)    //Inserting New Settings Field 4
        values.put(KEY_PDFTEXTSIZE, setting.pdfTextSize)    //Inserting New Settings Field 5

        //Inserting new Row
        val iSettings = db.insert(TABLE_SETTINGS, null, values)
        // The database is closed after each call and reopened through writableDatabase on the next
        // one.
        db.close()  //Closing database Session
        // This is the new row id, or -1 if the insert failed.
        return  iSettings
    }

    //***********************READING data from the database*********************************************************************//
    fun readSettingsFields(): ArrayList<SettingModelClass> {
        var tempSet: SettingModelClass
        var settingsList = ArrayList<SettingModelClass>()

        //Select from all records
        val selSets: String = "SELECT  * FROM $TABLE_SETTINGS"
        val dbase: SQLiteDatabase = this.readableDatabase

        val reader: Cursor

        //Selection index positions
        var _id: Int
        var langId: Int
        var speedRate: Int
        var setPitch: Int
        var etTextSize: Int
        var pdfTextSize: Int

        try { //Obtain Cursor: Do a reading operation if data exists
             reader = dbase.rawQuery(selSets,null)
        }catch (e: SQLiteException){   //Table may not exist in the DB
            dbase.execSQL(selSets)

            return ArrayList()
        }

        //Looping through all records
        //Set record data to tempSet model class instance from Cursor and add it to the list
        if(reader.moveToFirst()){    //Make sure it is not empty
            do{
                // Columns are looked up by name, so their order in the table does not matter.
                _id =  reader.getInt( (reader.getColumnIndex(KEY_ID)) )
                langId = reader.getInt( (reader.getColumnIndex(KEY_TTSLANGID)) )
                speedRate = reader.getInt( (reader.getColumnIndex(KEY_SPEEDRATE)) )
                setPitch = reader.getInt( (reader.getColumnIndex(KEY_SETPITCH)) )
                etTextSize = reader.getInt( (reader.getColumnIndex(KEY_ETTEXTSIZE)) )
                pdfTextSize = reader.getInt( (reader.getColumnIndex(KEY_PDFTEXTSIZE)) )

                // Rows come back in whatever order the SELECT returns them. An empty table skips
                // this loop and gives an empty list.
                tempSet = SettingModelClass(_id, langId, speedRate, setPitch, etTextSize, pdfTextSize)

                settingsList.add(tempSet)

            }while (reader.moveToNext())
        }
        reader.close()

        return settingsList

    }


    //***********************UPDATING new data in the database records********************************************************//
    fun updateSettings(setting: SettingModelClass): Int{
        val db = this.writableDatabase
        val values = ContentValues()

        // All five columns are overwritten. The id only selects the row.
        values.put(KEY_TTSLANGID, setting.ttsLangId)    //Inserting New Settings Field 1
        values.put(KEY_SPEEDRATE, setting.speechRate)    //Inserting New Settings Field 2
        values.put(KEY_SETPITCH, setting.setPitch)    //Inserting New Settings Field 3
        values.put(KEY_ETTEXTSIZE, setting.etTextSize)    //Inserting New Settings Field 4
        values.put(KEY_PDFTEXTSIZE, setting.pdfTextSize)    //Inserting New Settings Field 5

        //Inserting/Updating Row
        val iUpdates = db.update((TABLE_SETTINGS), values, KEY_ID + "=" + setting.id, null )
        db.close()
        // This is the number of rows whose id matched, so 0 means no row has setting.id.
        return  iUpdates
    }

    //*************************DELETING a record**************************************************************//
    fun deleteSettings(setting: SettingModelClass):Int{

        val db = this.writableDatabase

        val iDeleted = db.delete(TABLE_SETTINGS, KEY_ID+"="+setting.id, null)

        db.close()
        // This is the number of rows removed, 0 when the id is absent.
        return iDeleted
    }
}
