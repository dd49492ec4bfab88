/*
 * Shows a list of income and expense records from the local SQLite table income_and_export for
 * today, the current week, the current month or all time, chosen by the "ll_string" extra of the
 * launching intent. onCreate calls init, which reads that extra and passes it to dispTitle;
 * dispTitle sets the header text and calls one of four loader methods. Each loader opens the
 * database on the UI thread, then runs the query on a new worker thread that turns cursor rows
 * into Data objects. The worker closes the helper and posts the list to the handler, which calls
 * listData on the main thread to bind a DataBaseAdapter to the ListView.
 */
package top.ixvelia.rmbnote;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class List extends AppCompatActivity {

    private TextView tv_return, tvListTitle;
    private ListView listView;
    private ScrollView sv;

    /**
     * Replaced with a new adapter on every listData call rather than updated in place.
     */
    private DataBaseAdapter myAdapter;
    private Context mContext;
    private ArrayList<Data> iData;

    /**
     * Assigned on the UI thread by whichever loader runs, then read by that loader's worker
     * thread; dbHelper is closed by the same worker once its cursor is done.
     */
    private SQLiteDatabase db;
    private RmbNoteDatabase dbHelper;

    /**
     * Message codes that tell the handler which query produced msg.obj; all four currently lead to
     * the same listData call.
     */
    public final int dayHandleWhat = 1;
    public final int weekHandleWhat = 2;
    public final int monthHandleWhat = 3;
    public final int allListHandleWhat = 4;

    /**
     * Runs on the thread that created the activity, so listData can touch the ListView even though
     * the rows were read on a worker thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.obj must be an ArrayList of Data; every loader sends one, so size() is read
            // before the switch, and a null obj would throw here.
            @SuppressWarnings("unchecked")
            ArrayList<Data> obj = (ArrayList<Data>)msg.obj;
            int len = obj.size();

            switch (msg.what) {
                case dayHandleWhat:
                    listData(obj, len);
                    break;
                case weekHandleWhat:
                    listData(obj, len);
                    break;
                case monthHandleWhat:
                    listData(obj, len);
                    break;
                case allListHandleWhat:
                    listData(obj, len);
                    break;
                // A message with an unknown what code is dropped and the list stays unchanged.
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        mContext = List.this;
        // init must run after setContentView so that findViewById can find the views from
        // R.layout.list.
        init();
    }

    private void init() {
        tv_return = findViewById(R.id.tv_return);
        tvListTitle = findViewById(R.id.tvListTitle);
        listView = findViewById(R.id.listView);
        // Requires the intent to carry extras with an "ll_string" entry; if it has no extras,
        // getExtras() returns null and this call throws.
        String ll_string = getIntent().getExtras().getString("ll_string");
        dispTitle(ll_string);

        // Going back starts a new MainActivity with a fresh intent instead of finishing this
        // activity.
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(List.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * len is the size of obj as counted by the handler, so the loop reads exactly every element.
     */
    private void listData(ArrayList<Data> obj, int len){
        try {
            iData = new ArrayList<Data>();
            for (int i = 0; i < len; i ++){
                // Builds a fresh Data from each row's five fields, so the adapter holds its own
                // list, separate from the one the worker thread filled.
                iData.add(new Data(obj.get(i).getIntro(),
                        obj.get(i).getDateTime(),
                        obj.get(i).getCurTime(),
                        obj.get(i).getInCome(),
                        obj.get(i).getExport()));
            }
            myAdapter = new DataBaseAdapter(iData, mContext);
            listView.setAdapter(myAdapter);
            if (myAdapter != null){
                myAdapter.notifyDataSetChanged();
            }
        } catch (Exception e){
        }
    }

    /**
     * Chooses both the header text and the loader; a value matching no case sets no title and
     * starts no query, and a null value makes the string switch throw.
     */
    private void dispTitle(String ll_string) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String longMonth;
        String tempDate;
        switch(ll_string) {
            case "ll_today": //今天
                // "MM-dd" gives month and day only; for example, the fifth of March shows the
                // title with (03-05).
                tempDate =  new SimpleDateFormat("MM-dd").format(cal.getTime()).toString();
                tvListTitle.setText("今天收支"+"("+tempDate+")");
                day_data();
                break;
            case "ll_week": //本周
                tvListTitle.setText("本周收支");
                week_data();
                break;
            case "ll_month": //本月
                // Two-digit month number placed before 月, for example (03月) for March.
                longMonth =  new SimpleDateFormat("MM").format(cal.getTime()).toString();
                tvListTitle.setText("本月收支"+"("+longMonth+"月"+")");
                month_data();
                break;
            case "btn_list_all": //所有明细
                tvListTitle.setText("所有收支明细");
                all_list_data();
                break;
        }
    }

    private void day_data() {
        final ArrayList<Data> dataArray = new ArrayList<Data>();
        try {
            // Each loader opens its own helper on the calling thread, so a failure to open the
            // database is caught here and no thread starts.
            dbHelper = new RmbNoteDatabase(List.this, "rmb_note_database.db", null, 1);
            db = dbHelper.getWritableDatabase();

            new Thread(){
                // These field initializers run while the Thread object is being built, before
                // start(), so the date is read on the UI thread at the moment of the call.
                Calendar c = Calendar.getInstance(Locale.CHINA);
                final int mYear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);
                final int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mHour = c.get(Calendar.HOUR);
                int mMin = c.get(Calendar.MINUTE);
                @Override
                public void run() {
                    // Builds a zero-padded yyyy-MM-dd string; Calendar.MONTH counts from 0, hence
                    // the +1. For example, mMonth 2 and mDay 5 give Y-03-05.
                    StringBuilder todayDate = new StringBuilder()
                            .append(mYear).append("-")
                            .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
                            .append((mDay < 10) ? ("0" + mDay) : mDay);
                    // date() on both sides compares by calendar day only, so rows for today match
                    // whatever time part date_time holds; this query has no ORDER BY, so rows come
                    // back in table order.
                    Cursor cursor = db.rawQuery(
                            "select * from income_and_export where date(date_time)=date(?);",
                            new String[]{todayDate.toString()});
                    while (cursor.moveToNext()) {
                        String date_time = cursor.getString(cursor.getColumnIndex("date_time"));//日期
                        String cur_time = cursor.getString(cursor.getColumnIndex("cur_time"));//时间
                        String income = cursor.getString(cursor.getColumnIndex("income"));//收入
                        String  export = cursor.getString(cursor.getColumnIndex("export"));//支出
                        String intro = cursor.getString(cursor.getColumnIndex("intro"));//备注
                        Data data = new Data();
                        data.setDateTime(date_time);
                        data.setCurTime(cur_time);
                        data.setInCome(income);
                        data.setExport(export);
                        data.setIntro(intro);
                        dataArray.add(data);
                    }
                    // The cursor and helper are closed before the message is sent, so the handler
                    // only receives plain Data objects and never reads the database.
                    cursor.close();
                    dbHelper.close();
                    // 查询完成后再通知界面刷新
                    Message msg = new Message();
                    msg.what = dayHandleWhat;
                    msg.obj = dataArray;
                    handler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e){

        }
    }

    private void week_data() {
        final ArrayList<Data> weekArray = new ArrayList<Data>();
        try {
            dbHelper = new RmbNoteDatabase(List.this, "rmb_note_database.db", null, 1);
            db = dbHelper.getWritableDatabase();
            new Thread(){
                @Override
                public void run() {
                    // Both ends are inclusive and come from the helpers below, which give the
                    // Monday and Sunday of the current week. Rows are sorted by date_time in
                    // ascending order.
                    Cursor cursor = db.rawQuery(
                            "SELECT * FROM income_and_export where date(date_time)>=date(?) " +
                                    "AND date(date_time)<=date(?) ORDER BY date_time ASC;",
                            new String[]{getStartOfWeek(), getEndOfWeek()});
                    while (cursor.moveToNext()) {
                        String date_time = cursor.getString(cursor.getColumnIndex("date_time"));//日期
                        String cur_time = cursor.getString(cursor.getColumnIndex("cur_time"));//时间
                        String income = cursor.getString(cursor.getColumnIndex("income"));//收入
                        String  export = cursor.getString(cursor.getColumnIndex("export"));//支出
                        String intro = cursor.getString(cursor.getColumnIndex("intro"));//备注
                        Data data = new Data();
                        data.setDateTime(date_time);
                        data.setCurTime(cur_time);
                        data.setInCome(income);
                        data.setExport(export);
                        data.setIntro(intro);
                        weekArray.add(data);
                    }
                    cursor.close();
                    dbHelper.close();
                    // 查询完成后再通知界面刷新
                    Message msg = new Message();
                    msg.what = weekHandleWhat;
                    msg.obj = weekArray;
                    handler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e){
        }
    }

    private void month_data() {
        final ArrayList<Data> monthArray = new ArrayList<Data>();
        try {
            dbHelper = new RmbNoteDatabase(List.this, "rmb_note_database.db", null, 1);
            db = dbHelper.getWritableDatabase();
            new Thread(){
                // The date is read when the thread object is built, as in day_data, so the month
                // range is fixed at call time.
                Calendar c = Calendar.getInstance(Locale.CHINA);
                final int mYear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);
                final int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mHour = c.get(Calendar.HOUR);
                int mMin = c.get(Calendar.MINUTE);
                @Override
                public void run() {
                    StringBuilder todayDate = new StringBuilder();
                    StringBuilder firstDate = new StringBuilder();
                    StringBuilder endDate = new StringBuilder();
                    todayDate.append(mYear).append("-")
                            .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
                            .append((mDay < 10) ? ("0" + mDay) : mDay);
                    // The first day of the current month, for example Y-04-01 when mMonth is 3
                    // (April).
                    firstDate.append(mYear).append("-")
                            .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
                            .append("01");
                    int tempYear;
                    int tempMonth;
                    int tempDay;
                    // The exclusive upper bound is the first day of the next month. December
                    // (mMonth 11) rolls over to January of mYear + 1. For any other month, mMonth
                    // + 2 is the next month counted from 1, for example mMonth 3 gives tempMonth 5
                    // and Y-05-01.
                    if (mMonth == 11) {
                        tempYear = mYear + 1;
                        tempMonth = 1;
                        tempDay = 1;
                    }else {
                        tempYear = mYear;
                        tempMonth = mMonth + 2;
                        tempDay = 1;
                    }
                    endDate.append(tempYear).append("-")
                            .append(tempMonth < 10 ? ("0" + tempMonth) : tempMonth).append("-")
                            .append(tempDay < 10 ? ("0" + tempDay) : tempDay);
                    // Uses >= on the first day and a strict < on the next month's first day, so
                    // every day of the current month matches however many days it has.
                    Cursor cursor = db.rawQuery(
                            "select * from income_and_export where date(date_time)>=date(?) " +
                                    "AND date(date_time)<date(?) ORDER BY date_time ASC;",
                            new String[]{firstDate.toString(), endDate.toString()});
                    while (cursor.moveToNext()) {
                        String date_time = cursor.getString(cursor.getColumnIndex("date_time"));//日期
                        String cur_time = cursor.getString(cursor.getColumnIndex("cur_time"));//时间
                        String income = cursor.getString(cursor.getColumnIndex("income"));//收入
                        String  export = cursor.getString(cursor.getColumnIndex("export"));//支出
                        String intro = cursor.getString(cursor.getColumnIndex("intro"));//备注
                        Data data = new Data();
                        data.setDateTime(date_time);
                        data.setCurTime(cur_time);
                        data.setInCome(income);
                        data.setExport(export);
                        data.setIntro(intro);
                        monthArray.add(data);
                    }
                    cursor.close();
                    dbHelper.close();
                    // 查询完成后再通知界面刷新
                    Message msg = new Message();
                    msg.what = monthHandleWhat;
                    msg.obj = monthArray;
                    handler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e){

        }
    }

    private void all_list_data() {
        final ArrayList<Data> allListArray = new ArrayList<Data>();
        try {
            dbHelper = new RmbNoteDatabase(List.this, "rmb_note_database.db", null, 1);
            db = dbHelper.getWritableDatabase();
            new Thread(){
                @Override
                public void run() {
                    // No parameters are bound, so null is passed as the argument array and every
                    // row is returned, sorted by date_time.
                    Cursor cursor = db.rawQuery("select * from income_and_export ORDER BY date_time ASC;", null);
                    while (cursor.moveToNext()) {
                        String date_time = cursor.getString(cursor.getColumnIndex("date_time"));//日期
                        String cur_time = cursor.getString(cursor.getColumnIndex("cur_time"));//时间
                        String income = cursor.getString(cursor.getColumnIndex("income"));//收入
                        String  export = cursor.getString(cursor.getColumnIndex("export"));//支出
                        String intro = cursor.getString(cursor.getColumnIndex("intro"));//备注
                        Data data = new Data();
                        data.setDateTime(date_time);
                        data.setCurTime(cur_time);
                        data.setInCome(income);
                        data.setExport(export);
                        data.setIntro(intro);
                        allListArray.add(data);
                    }
                    cursor.close();
                    dbHelper.close();
                    // 查询完成后再通知界面刷新
                    Message msg = new Message();
                    msg.what = allListHandleWhat;
                    msg.obj = allListArray;
                    handler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e){

        }
    }

    /*
     * 返回date是一周中的第一天的日期
     * */
    private String getStartOfWeek(){
        // Uses the default-locale Calendar and the current time. The null check always passes
        // because date was just created.
        Date date=new Date();
        Calendar cal = Calendar.getInstance();
        String s = "";
        if (date!=null){
            cal.setTime(date);
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7). Non-Sundays move by 2 - w days:
            // Monday (2) stays and Wednesday (4) moves back 2. Sunday moves back 6 to the previous
            // Monday, so weeks run Monday to Sunday.
            int w = cal.get(Calendar.DAY_OF_WEEK);
            if (w == Calendar.SUNDAY) {
                cal.add(Calendar.DATE, -6);
                // Formats as yyyy-MM-dd, the same form the loaders compare through SQLite date().
                s = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            } else {
                cal.add(Calendar.DATE,1-(w-1));
                s = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            }
        }
        return s;
    }
    /*
     * 返回date是一周中的最后一天的日期
     * */
    private String getEndOfWeek(){
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        String s = "";
        if (date != null){
            cal.setTime(date);
            // Non-Sundays move forward 8 - w days to the coming Sunday: Monday (2) moves 6 and
            // Saturday (7) moves 1. Sunday adds 0, so it is its own week end, matching
            // getStartOfWeek.
            int w = cal.get(Calendar.DAY_OF_WEEK);
            if (w == Calendar.SUNDAY) {
                cal.add(Calendar.DATE, 0);
                s = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            } else {
                cal.add(Calendar.DATE,7-(w-1));
                s = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            }
        }
        // Returns the empty string only if the null check fails, which cannot happen with a
        // freshly created Date.
        return s;
    }
}
