/*
 * Creates the income_and_export table the first time the database file is opened. Each row holds a
 * date_time text date, a cur_time text, optional income and export amounts, and a required intro.
 */
package top.ixvelia.rmbnote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
    数据库帮助类，负责建表
 */
public class RmbNoteDatabase extends SQLiteOpenHelper {

    public RmbNoteDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Ignores the name and factory arguments: the file is always rmb_note_database.db and uses
        // the default cursor factory.
        super(context, "rmb_note_database.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建收支记录表
        db.execSQL("CREATE TABLE income_and_export(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date_time VARCHAR(10) NOT NULL," +
                "cur_time VARCHAR(8) NOT NULL," +
                "income DOUBLE," +
                "export DOUBLE," +
                "intro VARCHAR(10) NOT NULL" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
