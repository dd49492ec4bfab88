/*
 * Drives the app under Robolectric from its launcher intent, as a user would, and checks the home
 * sums, the lists, the chart, the settings and the add-note checks. Records are seeded straight
 * into the app's SQLite table through RmbNoteDatabase. tap, follow and start then turn each
 * startActivity request into a running activity. Results computed on worker threads reach the
 * views only through the main looper, so await sleeps and idles that looper until a condition
 * holds. Expected values are worked out from the seeded dates rather than hard-coded, because
 * which dates fall in today, this week or this month depends on the day the test runs.
 */
package top.ixvelia.rmbnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * What the app does, each started from the launcher activity as a user would, then the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RmbNoteTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalDate today = LocalDate.now();
    private final LocalDate monday = today.with(DayOfWeek.MONDAY);
    /**
     * The dates sit on the edges of each range: Monday and Sunday of this week, the Sunday before
     * it, the first of this month, the last day of last month and the first of next month. Some
     * may coincide with today.
     */
    private final LocalDate firstOfMonth = today.withDayOfMonth(1);
    /** One record a date, inside and just outside the today, week and month ranges. */
    private final LocalDate[] dates = {today, monday, monday.plusDays(6), monday.minusDays(1),
            firstOfMonth, firstOfMonth.minusDays(1), firstOfMonth.plusMonths(1)};

    @Test
    public void homeShowsBudgetMonthAndTheSumsOfEachRange() {
        // Record i carries income 2^i, so each sum is a bitmask of the records it took in. For
        // example, if today is Monday, records 0 and 1 both count and day is 3.
        int day = 0, week = 0, month = 0;
        for (int i = 0; i < dates.length; i++) {
            insert(dates[i], 1 << i, "r" + i);
            day += dates[i].equals(today) ? 1 << i : 0;
            week += inWeek(dates[i]) ? 1 << i : 0;
            month += inMonth(dates[i]) ? 1 << i : 0;
        }
        Activity home = launch();
        assertEquals(today.getMonthValue() + "月", text(home, R.id.tvCurMonth));
        assertEquals("￥3000.00", text(home, R.id.tv_pre));
        assertEquals(day, amount(home, R.id.tvDayIn), 0);
        // Seeded expense is always 100 times the income, so every out-sum is 100 times the
        // matching in-sum.
        assertEquals(day * 100, amount(home, R.id.tvDayOut), 0);
        assertEquals(week, amount(home, R.id.tvWeekIn), 0);
        assertEquals(week * 100, amount(home, R.id.tvWeekOut), 0);
        assertEquals(month, amount(home, R.id.tv_in), 0);
        assertEquals(month * 100, amount(home, R.id.tv_out), 0);
        assertEquals(month, amount(home, R.id.tvMonthIn), 0);
        assertEquals(month * 100, amount(home, R.id.tvMonthOut), 0);
    }

    @Test
    public void addNoteTakesPickedDateAndTimeAndShowsTheNewSumsAtHome() {
        Activity add = tap(launch(), R.id.btn_add);
        assertEquals(today.toString(), text(add, R.id.etDateTime));
        // Day 1, or day 2 when today is the 1st, so the picked date differs from today and still
        // falls in this month.
        LocalDate picked = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        add.findViewById(R.id.btn_datetime_ref).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        datePicker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the dialog's callback run before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals(picked.toString(), text(add, R.id.etDateTime));
        add.findViewById(R.id.btn_time_ref).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The hour is zero-padded and seconds are added, so a pick of 9:05 reads 09:05:00.
        assertEquals("09:05:00", text(add, R.id.etTime));
        ((EditText) add.findViewById(R.id.etIn)).setText("12.5");
        ((EditText) add.findViewById(R.id.etIntro)).setText("午饭");

        assertEquals("保存成功！", save(add));
        Activity home = follow(add);
        assertTrue(home instanceof MainActivity);
        awaitSums(home);
        // The income is shown as entered, with no padding to two decimals. It is the whole month
        // sum because this test stores nothing else.
        assertEquals("￥12.5", text(home, R.id.tvMonthIn));
        assertEquals(0, amount(home, R.id.tvMonthOut), 0);
    }

    @Test
    public void listsShowTheRecordsOfTheirRangeRowByRow() {
        for (int i = 0; i < dates.length; i++) {
            insert(dates[i], 1 << i, "r" + i);
        }
        Activity home = launch();
        ListView todayList = listOf(tap(home, R.id.ll_today));
        View row = todayList.getAdapter().getView(0, null, todayList);
        assertEquals(today.toString(), text(row, R.id.tvItemDate));
        assertEquals("08:00:00", text(row, R.id.tvItemTime));
        // A trailing .0 is stripped, so the check holds whether the amount prints as 1 or 1.0.
        assertEquals("+￥1", text(row, R.id.tvItemIn).replaceAll("\\.0$", ""));
        assertEquals("-￥100", text(row, R.id.tvItemOut).replaceAll("\\.0$", ""));
        assertEquals("r0", text(row, R.id.tvItemIntro));

        // Now one per record rather than weighted, to match the row counts of each list.
        int day = 0, week = 0, month = 0;
        for (LocalDate date : dates) {
            day += date.equals(today) ? 1 : 0;
            week += inWeek(date) ? 1 : 0;
            month += inMonth(date) ? 1 : 0;
        }
        assertEquals(day, todayList.getAdapter().getCount());
        Activity weekList = tap(home, R.id.ll_week);
        assertEquals("本周收支", text(weekList, R.id.tvListTitle));
        assertEquals(week, listOf(weekList).getAdapter().getCount());
        assertEquals(month, listOf(tap(home, R.id.ll_month)).getAdapter().getCount());
        Activity all = tap(home, R.id.btn_list_all);
        assertEquals("所有收支明细", text(all, R.id.tvListTitle));
        assertEquals(dates.length, listOf(all).getAdapter().getCount());
        assertTrue(tap(all, R.id.tv_return) instanceof MainActivity);
    }

    @Test
    public void chartDrawsThisMonthsIncomeRedAndExpenseGreenUnderTheDefaultTop() throws InterruptedException {
        insert(today, 3, "today");
        insert(firstOfMonth.minusDays(1), 7, "last month");
        Activity home = launch();
        home.findViewById(R.id.tv_chart).performClick();
        // The chart activity is only created, not resumed, so the data object can be checked
        // before and after its worker's answer is delivered.
        LineChartView chart = Robolectric.buildActivity(Chart.class, shadowOf(home).getNextStartedActivity())
                .create().get().findViewById(R.id.chart);
        LineChartData data = chart.getLineChartData();
        // Threads whose class name starts with Chart's are taken as its query workers; joining
        // them means the query has finished.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getClass().getName().startsWith(Chart.class.getName())) {
                worker.join();
            }
        }
        // The worker is done but the lines are still empty, so the lines are set only by the work
        // it posts to the main thread.
        assertTrue("the query's thread leaves the view's lines alone", data.getLines().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(2, data.getLines().size());
        assertTrue("redrawn with the lines", shadowOf(chart).wasInvalidated());
        Line income = data.getLines().get(0);
        Line expense = data.getLines().get(1);
        assertEquals(context.getColor(R.color.red), income.getColor());
        assertEquals(context.getColor(R.color.green), expense.getColor());
        // One point only: the record from last month is left out.
        assertEquals(1, income.getValues().size());
        assertEquals(today.getDayOfMonth(), income.getValues().get(0).getX(), 0);
        assertEquals(3, income.getValues().get(0).getY(), 0);
        assertEquals(300, expense.getValues().get(0).getY(), 0);
        assertEquals(Color.BLACK, data.getAxisXBottom().getLineColor());
        // 300 is the default chart top, the same value the settings screen shows first; 31 covers
        // every possible day of the month.
        assertEquals(300, chart.getMaximumViewport().top, 0);
        assertEquals(31, chart.getMaximumViewport().right, 0);
    }

    @Test
    public void settingsSavedAreUsedByHomeAndChart() {
        Activity settings = tap(launch(), R.id.tv_settings);
        assertEquals("300.00", text(settings, R.id.etIncomeAndExport));
        assertEquals("3000.00", text(settings, R.id.etBudget));
        assertEquals("当前版本：1.0", text(settings, R.id.tvVersion));
        ((EditText) settings.findViewById(R.id.etIncomeAndExport)).setText("450.7");
        ((EditText) settings.findViewById(R.id.etBudget)).setText("5000");
        settings.findViewById(R.id.btn_save_settings).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The saved budget comes back as typed, "5000", with no decimals added.
        assertEquals("￥5000", text(tap(settings, R.id.tv_list), R.id.tv_pre));
        LineChartView chart = tap(settings, R.id.tv_chart).findViewById(R.id.chart);
        // 450.7 gives a top of exactly 450, so the fraction is dropped.
        assertEquals(450, chart.getMaximumViewport().top, 0);
    }

    @Test
    public void bottomTabsOpenHomeChartAndSettings() {
        Activity home = launch();
        // Every screen carries the same three tabs, and each tab is checked from each screen.
        for (Activity screen : new Activity[]{home, tap(home, R.id.tv_chart), tap(home, R.id.tv_settings)}) {
            assertTrue(tap(screen, R.id.tv_list) instanceof MainActivity);
            assertTrue(tap(screen, R.id.tv_chart) instanceof Chart);
            assertTrue(tap(screen, R.id.tv_settings) instanceof Settings);
        }
    }

    @Test
    public void addNoteChecksInOrderThenStoresTheParsedAmounts() {
        Activity add = Robolectric.buildActivity(AddNote.class).setup().get();
        // Columns are date, time, income, expense, intro and the expected toast. The first row has
        // a bad date too, yet the empty-amount error wins, which shows the order of the checks.
        // The later rows reject an unpadded month, an unpadded hour, a blank intro and an amount
        // that won't parse.
        String[][] cases = {
                {"bad", "bad", "", "", "", "收入或支出不能为空"},
                {"2026-1-05", "bad", "", "3", "", "日期格式不对"},
                {today.toString(), "9:05:00", "3", "", "", "时间格式不对"},
                {today.toString(), "09:05:00", "3", "", "  ", "描述不能为空！"},
                {today.toString(), "09:05:00", "abc", "", "x", "保存失败！"}};
        for (String[] c : cases) {
            fill(add, c);
            assertEquals(c[5], save(add));
            // A failed save leaves the button usable so the user can correct the form and try
            // again.
            assertTrue(add.findViewById(R.id.btn_save).isEnabled());
        }
        // A thousands separator is accepted and stored as 1234.5, and the empty expense is stored
        // as 0.
        fill(add, new String[]{today.toString(), "09:05:00", "1,234.5", "", "工资"});
        assertEquals("保存成功！", save(add));
        // After a successful save the button is disabled, which blocks a second insert of the same
        // record.
        assertFalse(add.findViewById(R.id.btn_save).isEnabled());
        Cursor cursor = database().rawQuery("select * from income_and_export", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(today.toString(), cursor.getString(cursor.getColumnIndex("date_time")));
        assertEquals("09:05:00", cursor.getString(cursor.getColumnIndex("cur_time")));
        assertEquals(1234.5, cursor.getDouble(cursor.getColumnIndex("income")), 0);
        assertEquals(0.0, cursor.getDouble(cursor.getColumnIndex("export")), 0);
        assertEquals("工资", cursor.getString(cursor.getColumnIndex("intro")));
        cursor.close();
    }

    /** This week, Monday to Sunday, worked out apart from the app's own bounds. */
    private boolean inWeek(LocalDate date) {
        return !date.isBefore(monday) && !date.isAfter(monday.plusDays(6));
    }

    private boolean inMonth(LocalDate date) {
        return date.getMonth() == today.getMonth() && date.getYear() == today.getYear();
    }

    private SQLiteDatabase database() {
        // Opens the same database file name and version the app uses, so seeded rows are the ones
        // it reads.
        return new RmbNoteDatabase(context, "rmb_note_database.db", null, 1).getWritableDatabase();
    }

    /**
     * Each seeded record has a fixed time of 08:00:00 and an expense of 100 times its income.
     */
    private void insert(LocalDate date, int income, String intro) {
        ContentValues values = new ContentValues();
        values.put("date_time", date.toString());
        values.put("cur_time", "08:00:00");
        values.put("income", (double) income);
        values.put("export", income * 100.0);
        values.put("intro", intro);
        database().insert("income_and_export", null, values);
    }

    /** Starts the manifest's launcher activity, as the host does, and waits for its sums. */
    private Activity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = start(launch);
        awaitSums(home);
        return home;
    }

    private static void awaitSums(Activity home) {
        // An empty weekly-expense field is taken to mean the worker's sums have not arrived yet.
        await(() -> !text(home, R.id.tvWeekOut).isEmpty());
    }

    private static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return follow(screen);
    }

    /** Starts the activity that the screen asked for last. */
    private static Activity follow(Activity screen) {
        return start(shadowOf(screen).getNextStartedActivity());
    }

    private static Activity start(Intent intent) {
        try {
            // Needs an explicit intent, because the activity class is loaded from the component's
            // class name.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume, so its click handlers and
            // worker queries are live.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView listOf(Activity list) {
        ListView listView = list.findViewById(R.id.listView);
        // The adapter is set only once the list's query answers, so this waits for it.
        await(() -> listView.getAdapter() != null);
        return listView;
    }

    private static void fill(Activity add, String[] c) {
        int[] ids = {R.id.etDateTime, R.id.etTime, R.id.etIn, R.id.etOut, R.id.etIntro};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) add.findViewById(ids[i])).setText(c[i]);
        }
    }

    /** Taps save and returns the toast that the worker thread's answer shows. */
    private static String save(Activity add) {
        // The count taken before the click tells a new toast apart from one shown earlier.
        int shown = ShadowToast.shownToastCount();
        add.findViewById(R.id.btn_save).performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Worker threads answer through the main looper: idle it until the condition holds. */
    private static void await(BooleanSupplier done) {
        // At most 500 rounds of 10 ms each, about five seconds, before the final assert reports a
        // timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after the sleep runs whatever a worker posted while the test slept.
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The number that a sum shows, whatever its sign and currency. */
    private static double amount(Activity activity, int id) {
        // Keeps only digits and dots, so "-￥1,234.50" reads as 1234.5; the sign is dropped too.
        return Double.parseDouble(text(activity, id).replaceAll("[^0-9.]", ""));
    }

    /**
     * Same as the activity version, but for a row view taken from an adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
