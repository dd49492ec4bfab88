package top.ixvelia.rmbnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the host does: launches the manifest's launcher activity and prints what
 * its home screen shows. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // The sums come from a worker thread through the main looper.
        for (int i = 0; i < 500 && text(home, R.id.tvWeekOut).isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("RmbNote " + home.getClass().getSimpleName() + ": "
                + text(home, R.id.tvCurMonth) + ", 预算 " + text(home, R.id.tv_pre)
                + ", 收入 " + text(home, R.id.tv_in) + ", 支出 " + text(home, R.id.tv_out));
        System.out.println("今天 " + text(home, R.id.tvDayIn) + " " + text(home, R.id.tvDayOut)
                + ", 本周 " + text(home, R.id.tvWeekIn) + " " + text(home, R.id.tvWeekOut)
                + ", 本月 " + text(home, R.id.tvMonthIn) + " " + text(home, R.id.tvMonthOut));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
