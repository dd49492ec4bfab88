/*
 * Draws the current month's daily income and expense totals as two lines on a hellocharts line
 * chart, above a bottom bar that opens the list, chart or settings screen. onCreate wires the bar
 * first, then init builds the line list, axes and viewport and hands them to the view.
 * getDataFromDb returns an empty list at once. A background query later adds the income and
 * expense lines on the main thread and invalidates the view. The top of the Y range comes from a
 * value read through ShareHelper, and 300 is used when nothing is stored.
 */
package top.ixvelia.rmbnote;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class Chart extends AppCompatActivity {

    //数据库
    private RmbNoteDatabase dbHelper;
    private SQLiteDatabase db;

    private Context context;

    private LineChartView line_chart_view;
    private LineChartData data;

    private TextView tv_list;
    private TextView tv_chart;
    private TextView tv_settings;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart);

        context = this;

        btmInit();
        init();
    }

    private void init(){
        //获取控件
        line_chart_view = findViewById(R.id.chart);
        // The list is still empty here; the lines are added after the background query finishes.
        java.util.List<Line> lines = initLine();
        data = initData(lines);
        line_chart_view.setLineChartData(data);

        // Setting the maximum and current viewport to the same box shows the whole month at first.
        // Horizontal zoom then narrows only the day axis.
        Viewport viewport = initViewPort();
        line_chart_view.setMaximumViewport(viewport);
        line_chart_view.setCurrentViewport(viewport);
        //可以进行缩放
        line_chart_view.setZoomType(ZoomType.HORIZONTAL);
        line_chart_view.setValueSelectionEnabled(true);

    }

    private Viewport initViewPort(){
        Viewport viewport = new Viewport();
        Map<String, String> data = new ShareHelper(this).readShared("spIncomeExport");
        // Uses the stored string when it is present and non-empty, and 300 otherwise. The double
        // is cut to an int, so "1250.75" gives a top of 1250. A non-numeric stored string throws
        // NumberFormatException out of onCreate.
        viewport.top = (int) Double.parseDouble(!"".equals(data.get("spIncomeExport"))&&data.get("spIncomeExport")!=null ? data.get("spIncomeExport") : "300");
        viewport.bottom = 0;
        viewport.left = 0;
        // X spans 0 to 31 so that any day of the month has a place.
        viewport.right = 31;

        return viewport;
    }

    private java.util.List<Line> initLine(){

        return getDataFromDb();
    }

    private LineChartData initData(java.util.List<Line> lines){
        LineChartData data = new LineChartData(lines);
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        int black = getResources().getColor(R.color.black);
        axisX.setName("时间");
        axisX.setLineColor(black);
        axisX.setTextColor(black);
        axisY.setName("收入/支出");
        axisY.setLineColor(black);
        axisY.setTextColor(black);
        data.setAxisYLeft(axisY);
        data.setAxisXBottom(axisX);

        return data;
    }

    /**
     * Builds two lines, income at index 0 and expense at index 1. The query runs on a new thread,
     * which has the main thread add both lines to the returned list and redraw the chart when it
     * finishes.
     */
    private java.util.List<Line> getDataFromDb(){
        java.util.List<Line> lineList = new ArrayList<>();

        java.util.List<PointValue> pointValueList = new ArrayList<>();

        java.util.List<PointValue> pointValueList2 = new ArrayList<>();
        try {
            // Same file name and version as AddNote, so this reads the rows that screen inserts.
            dbHelper = new RmbNoteDatabase(this, "rmb_note_database.db", null, 1);
            db = dbHelper.getWritableDatabase();//获取db对象
            new Thread() {
                // These fields are read when the thread object is built, on the calling thread,
                // before run starts.
                Calendar c = Calendar.getInstance(Locale.CHINA);
                final int mYear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);//0-11
                final int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mHour = c.get(Calendar.HOUR);
                int mMin = c.get(Calendar.MINUTE);

                public void run() {
                    StringBuilder currentDate = new StringBuilder();
                    StringBuilder firstDate = new StringBuilder();
                    StringBuilder nextMonthDate = new StringBuilder();
                    currentDate.append(mYear).append("-")
                            .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                            .append((mDay < 10) ? "0" + (mDay) : mDay);

                    firstDate.append(mYear).append("-")
                            .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                            .append("01");
                    // tempMonth is the one-based next month. Because mMonth is zero-based, adding
                    // 2 moves one past the current month; for example, mMonth 3 gives 5. When
                    // mMonth is 11, it rolls over to month 1 of the next year.
                    int tempYear = mYear;
                    int tempMonth = mMonth + 2;
                    int tempDay = 1;
                    if (mMonth == 11) {
                        tempYear = mYear + 1;
                        tempMonth = 1;
                        tempDay = 1;
                    }
                    nextMonthDate.append(tempYear).append("-")
                            .append((tempMonth) < 10 ? "0" + (tempMonth) : tempMonth).append("-")
                            .append((tempDay < 10) ? "0" + (tempDay) : tempDay);

                    // The range runs from the first of this month (included) to the first of next
                    // month (excluded). Rows are grouped by the stored date_time text, so each
                    // distinct day string gives one row with its income and export summed.
                    Cursor cursor = db.rawQuery("select id,date_time,sum(income) as income,sum(export) as export from income_and_export " +
                                    "where date(date_time)>=date(?) AND date(date_time)<date(?) GROUP BY date_time ORDER BY date_time ASC;",
                            new String[]{firstDate.toString(),nextMonthDate.toString()});
                    while (cursor.moveToNext()) {
                        // Each row adds one point to each list. x is the day of the month and y is
                        // the daily sum rounded to two decimals by DecimalFormat, so 12.3456
                        // becomes 12.35.
                        PointValue pointValue1 = new PointValue(getFloatDay(cursor.getString(cursor.getColumnIndex("date_time"))),
                                Float.parseFloat(new DecimalFormat(".##").format(cursor.getFloat(cursor.getColumnIndex("income")))));
                        pointValueList.add(pointValue1);

                        PointValue pointValue2 = new PointValue(getFloatDay(cursor.getString(cursor.getColumnIndex("date_time"))),
                                Float.parseFloat(new DecimalFormat(".##").format(cursor.getFloat(cursor.getColumnIndex("export")))));
                        pointValueList2.add(pointValue2);
                    }
                    final Line line = new Line(pointValueList);
                    final Line line2 = new Line(pointValueList2);

                    // Income is drawn in red and expense in green, and each point is marked with a
                    // circle.
                    line.setColor(getResources().getColor(R.color.red));
                    line.setShape(ValueShape.CIRCLE);

                    line2.setColor(getResources().getColor(R.color.green));
                    line2.setShape(ValueShape.CIRCLE);

                    cursor.close();
                    // The view reads the list on the main thread, so the lines are added and
                    // redrawn there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lineList.add(line);
                            lineList.add(line2);
                            line_chart_view.invalidate();
                        }
                    });
                }
            }.start();
        }catch (Exception e){
        }
        // This is returned before the thread fills it, so callers first get an empty list. If
        // opening the database throws, the list stays empty.
        return lineList;
    }

    /**
     * Parses a yyyy-MM-dd prefix and returns the day of the month, so a date ending in "-03-17"
     * gives 17.0. Unparsable text prints the stack trace and returns 0, which puts the point at
     * the left edge.
     */
    private float getFloatDay(String date) {
        float tempDay = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsedDate = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);
            tempDay = calendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tempDay;
    }

    /**
     * Each of the three labels starts a new activity. This includes Chart itself, which rebuilds
     * the chart and queries the month again.
     */
    private void btmInit() {

        tv_list = findViewById(R.id.tv_list);
        tv_chart = findViewById(R.id.tv_chart);
        tv_settings = findViewById(R.id.tv_settings);

        tv_list.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Chart.this, MainActivity.class);
                startActivity(intent);
            }
        });

        tv_chart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Chart.this, Chart.class);
                startActivity(intent);
            }
        });

        tv_settings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Chart.this, Settings.class);
                startActivity(intent);
            }
        });
    }
}
