/*
 * Lets the user edit two stored values, a single-day income and export amount and a monthly
 * budget, and shows the app's version name. initSettings loads both values through ShareHelper
 * into the text fields, using defaults when nothing is stored. The save button writes the field
 * text back under the same keys. The spBudget key is the one MainActivity reads for its budget
 * line. btmInit wires the same three bottom tabs as the home screen.
 */
package top.ixvelia.rmbnote;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

/*
    本类实现系统设置
 */
public class Settings extends AppCompatActivity {
    //底部按钮声明
    private TextView tv_list, tv_chart, tv_settings;
    //EditText声明
    private EditText etIncomeAndExport, etBudget;
    //显示当前版本的TextView
    private TextView tvVersion;
    //修改并保存设置按钮
    private Button btn_save_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        //进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //设置主界面
        initSettings();
        //底部工具栏的设置
        btmInit();

    }

    private void initSettings() {
        etIncomeAndExport = findViewById(R.id.etIncomeAndExport);
        etBudget = findViewById(R.id.etBudget);
        tvVersion = findViewById(R.id.tvVersion);
        btn_save_settings = findViewById(R.id.btn_save_settings);
        // Declared final so the save listener below can capture it; reads and writes go through
        // the same preferences file.
        final ShareHelper sph = new ShareHelper(this);
        Map<String, String> data = sph.readShared("spIncomeExport");
        Map<String, String> data2 = sph.readShared("spBudget");
        String spIncomeAndExport, spBudget;
        //给单日盈支设置默认值300.00，这里主要是在软件安装的时候，由于没有配置文件读取不到数据
        if (!"".equals(data.get("spIncomeExport")) && data.get("spIncomeExport") != null) {
            spIncomeAndExport = data.get("spIncomeExport");
        } else {
            spIncomeAndExport = "300.00";
        }
        //给月预算设置默认值3000.00，理由相同
        if (!"".equals(data2.get("spBudget")) && data2.get("spBudget") != null) {
            spBudget = data2.get("spBudget");
        } else {
            spBudget = "3000.00";
        }
        etIncomeAndExport.setText(spIncomeAndExport);
        etBudget.setText(spBudget);
        // This fallback text stays if the package lookup below throws.
        String strVersionName = "当前版本：V1.0";
        PackageManager pm = getPackageManager();
        PackageInfo info;
        try {
            // Flag 0 asks only for basic package info, which includes versionName.
            info = pm.getPackageInfo(getPackageName(), 0);
            strVersionName = "当前版本：" + info.versionName.toString();
        } catch (Exception e) {
        }
        tvVersion.setText(strVersionName);
        btn_save_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Text is saved exactly as typed, with no number check. An empty field is
                    // stored as "" and reads back as the default the next time either screen loads
                    // it.
                    sph.saveShared("spIncomeExport", etIncomeAndExport.getText().toString());
                    sph.saveShared("spBudget", etBudget.getText().toString());
                    Toast.makeText(Settings.this, "保存成功", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(Settings.this, "保存失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void btmInit() {
        tv_list = findViewById(R.id.tv_list);
        tv_chart = findViewById(R.id.tv_chart);
        tv_settings = findViewById(R.id.tv_settings);
        tv_list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Settings.this, MainActivity.class);
                startActivity(intent);
            }
        });
        tv_chart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Settings.this, Chart.class);
                startActivity(intent);
            }
        });
        tv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Targets this same screen.
                intent.setClass(Settings.this, Settings.class);
                startActivity(intent);
            }
        });
    }
}
