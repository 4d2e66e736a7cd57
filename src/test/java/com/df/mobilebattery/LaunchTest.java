package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.launch.SplashActivity;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsFromTheLauncher() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(BatteryMainActivity.class.getName(), next.getComponent().getClassName());

        BatteryMainActivity main = Robolectric.buildActivity(BatteryMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String level = ((TextView) main.findViewById(R.id.home_battery_body_percent)).getText().toString();
        String temp = ((TextView) main.findViewById(R.id.home_battery_body_temp)).getText().toString();
        String time = ((TextView) main.findViewById(R.id.home_battery_time)).getText().toString();
        System.out.println("Main screen: level " + level + ", temperature " + temp + ", time left " + time);
    }
}
