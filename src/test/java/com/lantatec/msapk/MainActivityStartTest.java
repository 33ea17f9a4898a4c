/*
 * Launches MainActivity from the package's launcher intent with SiteStub started, and checks the
 * start screen: the Install page, the search field and the tab bar are visible and Discover is
 * gone.
 */
package com.lantatec.msapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SiteStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @BeforeClass
    public static void startStub() throws Exception {
        SiteStub.start();
    }

    @Test
    public void launcherIntentShowsInstallTab() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lantatec.msapk");
        // Fails early if the package has no launcher activity, before buildActivity is given a
        // null intent.
        assertNotNull(launch);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.install_page).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.apk_search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.discover).getVisibility());
    }
}
