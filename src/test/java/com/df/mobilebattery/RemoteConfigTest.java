/*
 * Checks that CService's fetch stores the ad rules that AdConfig reads. A test writes the config
 * JSON to a temporary file and points CService.CONFIG_URL at its file URI. refresh then starts the
 * service and waits for its background fetch to stop it, after which the test reads the rules. A
 * missing address, a missing file or truncated JSON must leave the earlier values in place.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.data.remoteconfig.RemoteConfigParams;
import com.df.mobilebattery.service.CService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String serve(String json) throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // A file: URI lets the service read the JSON the same way it reads a remote address.
        return file.toURI().toString();
    }

    /** Launches CService as the app does and waits until its fetch thread has stopped the service. */
    private static void refresh() throws Exception {
        // Launching queues a start intent; the value 6 is passed the way the app passes it.
        CService.launch(Device.app(), 6);
        Intent command;
        do {
            command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (command != null && !CService.class.getName().equals(command.getComponent().getClassName()));
        CService service = Robolectric.buildService(CService.class, command).create().startCommand(0, 1).get();
        // Polls up to 250 × 20 ms, five seconds, for the fetch thread to stop the service.
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void adRulesFollowTheServedConfig() throws Exception {
        // The app_ad_info value is itself JSON, escaped inside a string.
        RemoteConfigParams.putString(CService.CONFIG_URL, serve("{\"protocol\":\"1\",\"returnCode\":\"0\",\"ads\":["
                + "{\"placement\":\"onkey_request_rule\",\"ad\":\"3\"},"
                + "{\"placement\":\"advanced_request_rule\",\"ad\":\"2\"},"
                + "{\"placement\":\"lockscreen_request_rule\",\"ad\":\"1\"},"
                + "{\"placement\":\"dofun_prior_display\",\"ad\":\"true\"},"
                + "{\"placement\":\"app_ad_info\",\"ad\":\"{\\\"packageName\\\":\\\"com.example.served\\\"}\"}]}"));
        refresh();
        assertEquals(3, AdConfig.getOnkeyRequestRule());
        assertEquals(2, AdConfig.getAdvancedRequestRule());
        assertEquals(1, AdConfig.getLockscreenRequestRule());
        assertTrue(AdConfig.isDofunPriorDisplay());
        assertEquals("com.example.served", AdConfig.getAppAdInfo().getPackageName());
    }

    @Test
    public void storedRulesStayWithoutAnAddressOrAReadableConfig() throws Exception {
        // Stores rule 2 while no config address is set.
        RemoteConfigParams.putString(AdConfig.ONKEY_REQUEST_RULE, "2");
        refresh();
        assertEquals(2, AdConfig.getOnkeyRequestRule());

        // Points the config address at a file that does not exist.
        RemoteConfigParams.putString(CService.CONFIG_URL, new File(dir.getRoot(), "missing.json").toURI().toString());
        refresh();
        assertEquals(2, AdConfig.getOnkeyRequestRule());

        // Truncated JSON that cannot be parsed.
        RemoteConfigParams.putString(CService.CONFIG_URL, serve("{\"ads\":[{\"placement\":\"onkey_request_rule\""));
        refresh();
        assertEquals(2, AdConfig.getOnkeyRequestRule());
    }
}
