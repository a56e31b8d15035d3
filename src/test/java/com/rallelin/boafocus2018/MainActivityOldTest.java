/*
 * Checks how MainActivityOld starts depending on the login flag. With nothing stored, it starts
 * LoginActivity and finishes itself. A logged-in user gets a toolbar titled with the app name and
 * a drawer that opens over the content frame.
 */
package com.rallelin.boafocus2018;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.loginandupdate.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityOldTest {

    @Test
    public void opensLoginWhenNobodyIsLoggedIn() {
        // Robolectric starts each test with empty preferences, so no login flag is set here.
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsToolbarAndDrawerForALoggedInUser() {
        UserDataPreferences.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so isDrawerOpen is true at once.
        drawer.openDrawer(activity.findViewById(R.id.nav_list), false);
        assertNotNull(activity.findViewById(R.id.nav_contentframe));
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.nav_list)));
    }
}
