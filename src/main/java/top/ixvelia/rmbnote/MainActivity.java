/*
 * Shows the home screen: the saved monthly budget, the current month number, and income and export
 * sums for this month, today and this week, read from the income_and_export table. onCreate binds
 * views and click listeners first, then opens the database and starts a worker thread that runs
 * three SUM queries. The thread posts each result as a Message to the handler, which writes the
 * text into the views on the main thread. The db field is opened on the main thread and read by
 * the worker, and the views found in init must exist before any message arrives. Taps on the three
 * summary rows and the list-all button open List, passing an "ll_string" extra that names the
 * source.
 */
package top.ixvelia.rmbnote;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    //底部三个小按钮的声明
    private TextView tv_list, tv_chart, tv_settings;
    //CurMonth为当前月的文本显示
    private TextView tvCurMonth, tvPre, tvIn, tvOut;
    //底部工具栏中的 添加  、  所有记录 按钮的声明
    private Button btn_add, btn_list_all;
    //今日盈支，周盈支，月盈支这三个LinearLayout的声明
    private LinearLayout ll_today, ll_week, ll_month;
    //今日盈支，周盈支，月盈支这三项的六个TextView的声明
    private TextView tvDayIn, tvDayOut, tvWeekIn, tvWeekOut, tvMonthIn, tvMonthOut;
    private RmbNoteDatabase dbHelper;
    private SQLiteDatabase db;
    /**
     * Message codes: each one selects a case in the handler below and fixes which bundle keys that
     * case reads.
     */
    public final int whatIncomeTotal = 1;
    public final int whatDayIncomeTotal = 2;
    public final int whatWeekIncomeTotal = 3;
    /**
     * Created while the activity is being constructed on the main thread, so handleMessage also
     * runs there. The worker thread in do_database only sends messages, because views must be
     * changed on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One pair of month sums fills both the header income and export views and the
                // month row.
                case whatIncomeTotal:
                    //输出月盈支情况
                    tvIn.setText("￥" + msg.getData().get("income_total").toString());
                    tvOut.setText("￥" + msg.getData().get("export_total").toString());
                    //输出月盈支情况
                    tvMonthIn.setText("￥" + msg.getData().get("income_total").toString());
                    tvMonthOut.setText("￥" + msg.getData().get("export_total").toString());
                    break;
                // The day and week rows put + before income and - before export, while the month
                // values above get no sign.
                case whatDayIncomeTotal:
                    //输出今日盈支情况
                    tvDayIn.setText("+￥" + msg.getData().get("day_income_total").toString());
                    tvDayOut.setText("-￥" + msg.getData().get("day_export_total").toString());
                    break;
                case whatWeekIncomeTotal:
                    //输出周盈支情况
                    tvWeekIn.setText("+￥" + msg.getData().get("week_income_total").toString());
                    tvWeekOut.setText("-￥" + msg.getData().get("week_export_total").toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * init must run before do_database, because the handler writes into the views that init looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始化
        init();
        //底部工具栏初始化
        btmInit();
        //数据库操作
        do_database();
    }

    //初始化
    private void init() {
        //初始化控件，寻找控件
        tvCurMonth = findViewById(R.id.tvCurMonth);
        tvPre = findViewById(R.id.tv_pre);
        tvIn = findViewById(R.id.tv_in);
        tvOut = findViewById(R.id.tv_out);
        btn_add = findViewById(R.id.btn_add);
        btn_list_all = findViewById(R.id.btn_list_all);
        ll_today = findViewById(R.id.ll_today);
        ll_week = findViewById(R.id.ll_week);
        ll_month = findViewById(R.id.ll_month);
        tvDayIn = findViewById(R.id.tvDayIn);
        tvDayOut = findViewById(R.id.tvDayOut);
        tvWeekIn = findViewById(R.id.tvWeekIn);
        tvWeekOut = findViewById(R.id.tvWeekOut);
        tvMonthIn = findViewById(R.id.tvMonthIn);
        tvMonthOut = findViewById(R.id.tvMonthOut);
        //设置今日盈支的单击事件监听器
        ll_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llItemClick(view);
            }
        });
        //设置周盈支的单击事件监听器
        ll_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llItemClick(view);
            }
        });
        //设置月盈支的单击事件监听器
        ll_month.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                llItemClick(view);
            }
        });
        // Opens AddNote with no extras.
        btn_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AddNote.class);
                startActivity(intent);
            }
        });
        //按钮单击事件监听
        btn_list_all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same "ll_string" key as llItemClick, so List receives one of four
                // values: this one or one of the three row names.
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("ll_string", "btn_list_all");
                intent.setClass(MainActivity.this, List.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //读取存储设置的预算
        ShareHelper sph = new ShareHelper(this);
        // readShared returns a map holding only this key, with "" when nothing was ever saved, so
        // the empty check is what selects the default. The stored text is shown exactly as typed
        // in Settings, with no number formatting.
        Map<String, String> data = sph.readShared("spBudget");
        String spBudget;
        //设置默认值为3000.00元
        if (!"".equals(data.get("spBudget")) && data.get("spBudget") != null) {
            spBudget = data.get("spBudget");
        } else {
            spBudget = "3000.00";
        }
        tvPre.setText("￥" + spBudget);
        //获取当前月份
        int mMonth = Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH);
        //Calendar.MONTH从0开始，所以这里加1
        tvCurMonth.setText(mMonth + 1 + "月");
    }

    //底部工具栏初始化
    private void btmInit() {
        // Wires the three bottom tabs; Settings wires the same three tabs.
        tv_list = findViewById(R.id.tv_list);
        tv_chart = findViewById(R.id.tv_chart);
        tv_settings = findViewById(R.id.tv_settings);
        tv_list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Targets this same class, so the list tab opens the home screen again.
                intent.setClass(MainActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        tv_chart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Chart.class);
                startActivity(intent);
            }
        });
        tv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Settings.class);
                startActivity(intent);
            }
        });
    }

    /* 主界面的子列表跳转 */
    private void llItemClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The view id decides which "ll_string" value List receives; any other id starts nothing.
        switch (v.getId()) {
            case R.id.ll_today:
                //bundle的传递，new Intent()了但没指定类的话这不行
                bundle.putString("ll_string", "ll_today");
                intent.setClass(this, List.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_week:
                //bundle的传递，new Intent()了但没指定类的话这不行
                bundle.putString("ll_string", "ll_week");
                intent.setClass(this, List.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_month:
                //bundle的传递，new Intent()了但没指定类的话这不行
                bundle.putString("ll_string", "ll_month");
                intent.setClass(this, List.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void do_database() {
        // This try covers only opening the database and starting the thread. An exception thrown
        // inside run() happens on the worker thread and is not caught here.
        try {
            //创建或打开数据库
            dbHelper = new RmbNoteDatabase(this, "rmb_note_database.db", null, 1);
            db = dbHelper.getWritableDatabase();
            //开启线程
            new Thread() {
                //获取当前日期时间
                Calendar c = Calendar.getInstance(Locale.CHINA);
                //从日历类中取出属性信息
                final int mYear = c.get(Calendar.YEAR);
                // These fields are set when the Thread object is built, before start(), so the
                // date that run() uses is captured at that moment.
                final int mMonth = c.get(Calendar.MONTH);
                final int mDay = c.get(Calendar.DAY_OF_MONTH);
                //时
                int mHour = c.get(Calendar.HOUR);
                //分钟
                int mMin = c.get(Calendar.MINUTE);

                public void run() {

                    // Builds three yyyy-MM-dd strings for SQLite date(): today, the first day of
                    // this month, and the first day of next month.
                    StringBuilder sbThis = new StringBuilder();
                    StringBuilder sbFirst = new StringBuilder();
                    StringBuilder sbNextMonth = new StringBuilder();
                    int tempYear, tempMonth, tempDay;
                    //月份或日期小于10时补0，拼成例如 2018-09-03样式
                    sbThis.append(mYear).
                            append("-").
                            append(mMonth + 1 < 10 ?
                                    "0" + (mMonth + 1) :
                                    mMonth + 1).
                            append("-").
                            append(mDay < 10 ? "0" + mDay : mDay);
                    //本月第一天
                    sbFirst.append(mYear).
                            append("-").
                            append(mMonth + 1 < 10 ?
                                    "0" + (mMonth + 1) :
                                    mMonth + 1).
                            append("-").
                            append("01");
                    //12月份要特殊处理
                    if (mMonth == 11) {
                        // December needs a year rollover: mMonth 11 in 2018 gives "2019-01-01".
                        tempYear = mYear + 1;
                        tempMonth = 1;
                        tempDay = 1;
                    } else {
                        tempYear = mYear;
                        // mMonth is 0-based, so adding 2 gives next month in 1-based form.
                        // September (8) becomes 10, giving "2018-10-01".
                        tempMonth = mMonth + 2;
                        tempDay = 1;
                    }
                    sbNextMonth.append(tempYear).
                            append("-").
                            append(tempMonth < 10 ?
                                    "0" + tempMonth :
                                    tempMonth).
                            append("-").
                            append(tempDay < 10 ? "0" + tempDay : tempDay);
                    // The half-open range [first of month, first of next month) covers the whole
                    // month without knowing its length. date() turns the stored date_time text
                    // into a comparable date. A SUM with no matching rows still returns one row of
                    // NULLs, so moveToFirst succeeds.
                    Cursor cursor = db.rawQuery("select sum(income) as income_total,sum(export) as export_total from income_and_export " +
                            "where date(date_time)>=date(?) " +
                            "AND date(date_time)<date(?);", new String[]{sbFirst.toString(), sbNextMonth.toString()});
                    // Matches only today's date. The week query below uses getStartOfWeek's Monday
                    // as its lower bound and getEndOfWeek's next Monday as its exclusive upper
                    // bound.
                    Cursor cursorDay = db.rawQuery("select sum(income) as day_income_total,sum(export) as day_export_total from income_and_export " +
                            "where date(date_time)=date(?)", new String[]{sbThis.toString()});
                    //取本周盈支情况
                    Cursor cursorWeek = db.rawQuery("select sum(income) as week_income_total,sum(export) as week_export_total from income_and_export " +
                            "where date(date_time)>=date(?) " +
                            "AND date(date_time)<date(?);", new String[]{getStartOfWeek(), getEndOfWeek()});
                    if (cursor.moveToFirst()) {
                        Bundle bundle = new Bundle();
                        // ".##" keeps at most two decimals and forces no integer digit. For
                        // example, 12.5 formats as "12.5" and 0.75 as ".75".
                        String dbIncome = "" + new DecimalFormat(".##").format(cursor.getDouble(cursor.getColumnIndex("income_total")));
                        String dbExport = "" + new DecimalFormat(".##").format(cursor.getDouble(cursor.getColumnIndex("export_total")));
                        bundle.putString("income_total", dbIncome);
                        bundle.putString("export_total", dbExport);
                        Message msg = new Message();
                        msg.what = whatIncomeTotal;
                        msg.setData(bundle);
                        // The strings are formatted on the worker thread, so the handler only adds
                        // a currency prefix.
                        handler.sendMessage(msg);
                    }
                    cursor.close();
                    if (cursorDay.moveToFirst()) {
                        Bundle bundle = new Bundle();
                        String dbIncome = "" + new DecimalFormat(".##").format(cursorDay.getDouble(cursorDay.getColumnIndex("day_income_total")));
                        String dbExport = "" + new DecimalFormat(".##").format(cursorDay.getDouble(cursorDay.getColumnIndex("day_export_total")));
                        bundle.putString("day_income_total", dbIncome);
                        bundle.putString("day_export_total", dbExport);
                        Message msg = new Message();
                        msg.what = whatDayIncomeTotal;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                    cursorDay.close();
                    //获得周盈支情况Bundle给主线程消息处理器
                    if (cursorWeek.moveToFirst()) {
                        Bundle bundle = new Bundle();
                        String dbIncome = "" + new DecimalFormat(".##").format(cursorWeek.getDouble(cursorWeek.getColumnIndex("week_income_total")));
                        String dbExport = "" + new DecimalFormat(".##").format(cursorWeek.getDouble(cursorWeek.getColumnIndex("week_export_total")));
                        bundle.putString("week_income_total", dbIncome);
                        bundle.putString("week_export_total", dbExport);
                        Message msg = new Message();
                        msg.what = whatWeekIncomeTotal;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                    cursorWeek.close();

                }
            }.start();
        } catch (Exception e) {

        }
    }

    //获得本周的开始日期（星期一为本周开始）
    private String getStartOfWeek() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and weeks are treated as starting on
        // Monday.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        String startDate = "";
        if (date != null) {
            cal.setTime(date);
            int w = cal.get(Calendar.DAY_OF_WEEK);
            if (w == Calendar.SUNDAY) {
                // Sunday is the last day of its week, so step back 6 days to that week's Monday.
                cal.add(Calendar.DATE, -6);
                startDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            } else {
                // 1 - (w - 1) equals 2 - w: Wednesday (4) moves back 2 days, and Monday (2) stays
                // put.
                cal.add(Calendar.DATE, (1 - (w - 1)));
                startDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            }
        }
        return startDate;
    }

    //获得本周的结束日期
    private String getEndOfWeek() {
        // Exclusive upper bound of the week query: next Monday, so Sunday is still in the week.
        // For Monday to Saturday add 9 - w days, Wednesday (4) adds 5; on Sunday add 1.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        String endDate = "";
        if (date != null) {
            cal.setTime(date);
            int w = cal.get(Calendar.DAY_OF_WEEK);
            if (w == Calendar.SUNDAY) {
                cal.add(Calendar.DATE, 1);
                endDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            } else {
                cal.add(Calendar.DATE, (8 - (w - 1)));
                endDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()).toString();
            }
        }
        return endDate;
    }
}
