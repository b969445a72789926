/*
 * Returns a read-write handle to CardMaker.db, and on first use seeds it by copying the bundled
 * asset of the same name over a newly created empty database file.
 */
package business.visiting.card.maker.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileOutputStream

class DataBaseHelper(private val context: Context) {

    private val DBName="CardMaker.db"

    fun getReadWriteDB(): SQLiteDatabase {
        val dbFile = context.getDatabasePath(DBName)
        if (!dbFile.exists()) {
            try {
                // Creating and then closing an empty database makes the databases directory and
                // file, so the copy below has a target.
                val checkDB = context.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null)
                checkDB?.close()
                copyDatabase(dbFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Still reached when seeding threw, because the exception is only printed.
        return SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    private fun copyDatabase(dbFile: File) {
        val mInput = context.assets.open(DBName)
        val mOutput = FileOutputStream(dbFile)
        val mBuffer =ByteArray(1024)
        var mLength = mInput.read(mBuffer)
        while (mLength > 0) {
            mOutput.write(mBuffer, 0, mLength)
            mLength = mInput.read(mBuffer)
        }
        mOutput.flush()
        mOutput.close()
        mInput.close()
    }
}
