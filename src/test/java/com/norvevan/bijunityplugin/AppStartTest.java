package com.norvevan.bijunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvevan.bijunityplugin.social.GooglePlayGameServicesPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        UnityCalls.resetInstance(BIJUnity.class);
        UnityCalls.resetInstance(GooglePlayGameServicesPlugin.class);
    }

    @Test
    public void mainActivityStartsAndSetupAnswersTheGame() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        boolean ok = UnityCalls.call(() -> BIJUnity.getInstance(activity).setup("GameObject", "OnSetup"));

        assertTrue(ok);
        assertEquals("", UnityCalls.awaitMessage("GameObject", "OnSetup"));
    }
}
