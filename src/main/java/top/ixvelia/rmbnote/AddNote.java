/*
 * Collects one income or expense entry from a form and inserts it as a row in the
 * income_and_export table. onCreate opens the database helper and calls init, which fills the date
 * and time fields with the current moment, wires two picker dialogs that rewrite those fields, and
 * wires the save button. Saving reads every field on the main thread, then validates, parses and
 * writes on a new thread. Each outcome is posted through sendMessageToMain to the handler, which
 * shows a Toast on the main thread. The mYear to mMinute fields hold the last chosen date and
 * time.
 */
package top.ixvelia.rmbnote;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddNote extends AppCompatActivity {
    private RmbNoteDatabase dbHelper;
    private SQLiteDatabase db;
    private EditText etDateTime;
    private ImageButton btnDateTime;
    private EditText etTime;
    private ImageButton btnTimeRef;
    private EditText etIn;
    private EditText etOut;
    private EditText etIntro;
    private Button btnSave;

    //用于获取当前日期
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_note);

        //进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The file name and version match what Chart passes, so both screens open the same
        // database file.
        dbHelper = new RmbNoteDatabase(this, "rmb_note_database.db", null, 1);

        init();
    }

    //初始化控件及监听
    private void init() {
        //组件初始化
        etDateTime = findViewById(R.id.etDateTime);
        btnDateTime = findViewById(R.id.btn_datetime_ref);
        etTime = findViewById(R.id.etTime);
        btnTimeRef = findViewById(R.id.btn_time_ref);
        etIn = findViewById(R.id.etIn);
        etOut = findViewById(R.id.etOut);
        etIntro = findViewById(R.id.etIntro);
        btnSave = findViewById(R.id.btn_save);
        // Save starts enabled on each creation, and only a whatSaveSucess message disables it.
        btnSave.setEnabled(true);
        //获取当前时间设置为默认值
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        calendar.setTime(myDate);
        // These reads set both the default text and the values the date picker first opens with.
        // The month is zero-based and displayed plus one with a zero pad; for example, month index
        // 2 and day 5 are shown as "-03-05".
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);//0-11
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        //设置显示时间
        etDateTime.setText(new StringBuilder()
                .append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay));
        //设置默认时间
        etTime.setText(new StringBuilder()
                .append((mHour < 10) ? "0" + mHour : mHour).append(":")
                .append((mMinute < 10) ? "0" + mMinute : mMinute).append(":")
                .append("00"));

        //日期选择器
        btnDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出菜单显示当前的日期，由用户调节更改
                new DatePickerDialog(AddNote.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picked values are kept, so the next time the date dialog opens it
                        // starts from them. monthOfYear is zero-based like Calendar.MONTH, so the
                        // same plus-one formatting applies.
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                        //显示选择之后的日期
                        etDateTime.setText(new StringBuilder()
                                .append(mYear).append("-")
                                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                                .append((mDay < 10) ? "0" + mDay : mDay));
                    }
                }, mYear, mMonth, mDay).show();
            }
        });

        //按照24小时显示
        btnTimeRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the hour and minute read from the calendar in init, in
                // 24-hour mode because the last argument is true.
                new TimePickerDialog(AddNote.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Seconds are always written as 00, so the text fits the two-digit colon
                        // pattern that bTimeFormate checks.
                        mHour = hourOfDay;
                        mMinute = minute;
                        etTime.setText(new StringBuilder()
                                .append((mHour < 10) ? "0" + mHour : mHour).append(":")
                                .append((mMinute < 10) ? "0" + mMinute : mMinute).append(":")
                                .append("00"));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All text is read here on the main thread and captured in finals, so the worker
                // thread below never reads the views.
                final String strDateTime = etDateTime.getText().toString().trim();
                final String strTime = etTime.getText().toString().trim();
                final String strIncome = etIn.getText().toString().trim();
                final String strExpense = etOut.getText().toString().trim();
                final String strIntro = etIntro.getText().toString().trim();

                //耗时操作，使用新线程进行
                new Thread() {
                    public void run() {

                        // The checks run in this order, and the first one that fails posts its
                        // message and ends the thread. Only one of income or expense needs a
                        // value; an empty one stays 0.0.
                        if (strIncome.isEmpty() && strExpense.isEmpty()) {
                            sendMessageToMain(whatVal, "收入或支出不能为空");
                            return;
                        }

                        if ((!bDateFormate(strDateTime))) {
                            sendMessageToMain(whatVal, "日期格式不对");
                            return;
                        }

                        if (!bTimeFormate(strTime)) {
                            sendMessageToMain(whatVal, "时间格式不对");
                            return;
                        }

                        if (strIntro.isEmpty()) {
                            sendMessageToMain(whatVal, "描述不能为空！");
                            return;
                        }

                        try {
                            Double dbIncome = 0.0;
                            Double dbExport = 0.0;
                            // The Chinese number locale accepts grouping commas, so "1,234.5"
                            // gives 1234.5. parse reads the longest leading number, so "12abc"
                            // gives 12. Text with no leading number throws ParseException, which
                            // the general catch turns into the save-failed message.
                            if (!strIncome.isEmpty()) {
                                NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
                                dbIncome = format.parse(strIncome).doubleValue();
                            }
                            if (!strExpense.isEmpty()) {
                                dbExport = NumberFormat.getNumberInstance(Locale.CHINA).parse(strExpense)
                                        .doubleValue();
                            }
                            // The insert and the jump to MainActivity both run on this worker
                            // thread.
                            saveDataToDb(strDateTime, strTime, dbIncome, dbExport, strIntro);
                        } catch (NumberFormatException e) {
                            sendMessageToMain(whatVal, "收入或者支出数值转换错误！被设为0.00。 ");
                        } catch (Exception e) {
                            sendMessageToMain(whatVal, "保存失败！");
                        }
                    }
                }.start();
            }
        });
    }


    /**
     * Only the shape is checked: four, two and two digits joined by hyphens, and the whole string
     * must match. So 9999-99-99 passes while 9999-9-99 fails.
     */
    private boolean bDateFormate(String str) {
        //简单进行日期判断
        Pattern p = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        Matcher isDateFormate = p.matcher(str);
        if (isDateFormate.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Each part needs exactly two digits, so 99:99:99 passes while 9:05:00 fails.
     */
    private boolean bTimeFormate(String str) {
        //简单进行时间判断,24小时格式
        Pattern p = Pattern.compile("[0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher isTimeFormate = p.matcher(str);
        if (isTimeFormate.matches()) {
            return true;
        }
        return false;
    }


    /**
     * whatVal marks messages that only show a Toast. whatSaveSucess (2) marks messages that also
     * disable the save button. Both are constant finals, so they can serve as case labels in the
     * handler's switch.
     */
    private final int whatVal = 1;

    /**
     * Built with no looper argument while the activity is being constructed, so it is bound to the
     * main thread. That lets handleMessage show Toasts and touch views for messages posted from
     * the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case whatVal:
                    String strValInfo = msg.obj.toString();
                    Toast.makeText(AddNote.this, strValInfo, Toast.LENGTH_LONG).show();
                    break;
                case whatSaveSucess:
                    String strMsgInfo = msg.obj.toString();
                    // Disabling the button stops another tap from inserting a second copy of the
                    // row. This runs for every whatSaveSucess message, including one that carries
                    // exception text.
                    btnSave.setEnabled(false);
                    Toast.makeText(AddNote.this, strMsgInfo, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private final int whatSaveSucess = 2;
    /**
     * Wraps the text in a Message and queues it on handler. Any exception while queuing is
     * swallowed, so in that case nothing is shown.
     */
    private void sendMessageToMain(int what, String str) {
        try {
            Message msg = new Message();
            msg.what = what;
            msg.obj = str;
            handler.sendMessage(msg);
        } catch (Exception ex) {

        }
    }

    /**
     * Writes one row from the five values. The success message and the move to MainActivity follow
     * whenever no exception is thrown; the row id returned by insert is not read.
     */
    private void saveDataToDb(String strDateTime, String strTime, Double dbIncome,
                              Double dbExport, String strIntro) {
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("date_time", strDateTime);
            contentValues.put("cur_time", strTime);
            contentValues.put("income", dbIncome);
            contentValues.put("export", dbExport);
            contentValues.put("intro", strIntro);
            db.insert("income_and_export", null, contentValues);
            sendMessageToMain(whatSaveSucess, "保存成功！");

            //保存到数据库中成功，开始跳转
            Intent intent = new Intent();
            intent.setClass(AddNote.this, MainActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            // Exception text is sent as whatSaveSucess, so the button is also disabled in this
            // case.
            sendMessageToMain(whatSaveSucess, e.toString());
        }
    }

}
