package com.dalviren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host: launches the manifest's launcher activity, clicks
 * the views named in -Dkeys (comma-separated id names) and prints both displays. Run it with
 * mvn -q test -Dtest=Start -Dkeys=imbtnNo1,imbtnNoAdd,imbtnNo2,imbtnEqu
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.isEmpty()) {
                activity.findViewById(activity.getResources().getIdentifier(key, "id", context.getPackageName())).performClick();
            }
        }
        System.out.println("display 1: " + ((TextView) activity.findViewById(R.id.dsp_text1)).getText());
        System.out.println("display 2: " + ((TextView) activity.findViewById(R.id.dsp_text2)).getText());
    }
}
