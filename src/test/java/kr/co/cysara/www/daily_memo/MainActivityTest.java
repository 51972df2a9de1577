/*
 * Robolectric tests of the main screen. Startup builds a three-item bottom bar, puts the home
 * fragment in the main frame, and adds a banner AdView unless the "purchased" preference is
 * stored. Tab taps and back presses then move between fragments. The helpers start the activity,
 * read the fragment in the frame, look for an AdView and tap a tab, and each one idles the main
 * looper so posted work has run before anything is checked.
 */
package kr.co.cysara.www.daily_memo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() stops at resumed, but fragment transactions and other posted work only run later
        // on the main looper, so idling here lets the checks see their result.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Object shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.layout_main_frame);
    }

    private static boolean hasAd(MainActivity a) {
        FrameLayout c = a.findViewById(R.id.ad_view_container_main);
        // Only direct children of the container are looked at, so an AdView nested deeper would
        // count as absent.
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof AdView) return true;
        }
        return false;
    }

    private static void tap(MainActivity a, int itemId) {
        BottomNavigationView nav = a.findViewById(R.id.menu_bottom);
        // A bottom navigation item view carries its menu item id, so clicking it selects that tab
        // as a user tap would.
        nav.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 1: the three tabs, Home shown, a banner unless "purchased" is stored. */
    @Test
    public void startShowsTabsHomeAndBannerUnlessPurchased() {
        MainActivity a = start();
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.menu_bottom)).getMenu();
        assertEquals(3, menu.size());
        // Home's title is compared with literal text, while the other two titles come from string
        // resources.
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertEquals(a.getString(R.string.multi_search), menu.getItem(1).getTitle().toString());
        assertEquals(a.getString(R.string.multi_setting), menu.getItem(2).getTitle().toString());
        assertTrue(shown(a) instanceof FragmentHome);
        assertTrue(hasAd(a));

        // commit() writes at once, so the second activity, started straight after, reads purchased
        // as true during startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("purchased", true).commit();
        MainActivity paid = start();
        assertTrue(shown(paid) instanceof FragmentHome);
        assertFalse(hasAd(paid));
    }

    /** Job 2: tabs swap fragments; back on a tab returns Home; back on Home finishes. */
    @Test
    public void tabsSwapAndBackGoesHomeThenLeaves() {
        MainActivity a = start();
        BottomNavigationView nav = a.findViewById(R.id.menu_bottom);
        tap(a, R.id.menu_search);
        assertTrue(shown(a) instanceof FragmentSearch);
        tap(a, R.id.menu_setting);
        assertTrue(shown(a) instanceof FragmentSetting);

        // From the settings tab the first back press only reselects Home and keeps the activity;
        // the second press, made on Home, finishes it.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.menu_home, nav.getSelectedItemId());
        assertTrue(shown(a) instanceof FragmentHome);
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
