/*
 * Checks HomeActivity's screen and navigation under Robolectric. open() stores an email first so
 * the home screen does not hand over to the form. Tiles, drawer items and the LPG chooser are each
 * followed to the started WebViewActivity, which assertOpens builds from the intent to compare its
 * loaded URL and toolbar title. PAGES, TILES and NAV_ITEMS run in the same order, so index i of
 * each names the same page. Further tests cover Back with the drawer, the settings item and the ad
 * counter kept in the "m" preferences.
 */
package aadhar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Each row is {URL, title}. The title is also the text expected on the matching home tile.
     */
    private static final String[][] PAGES = {
            {"https://resident.uidai.gov.in/get-enroled", "Locate Enrolment Center"},
            {"https://eaadhaar.uidai.gov.in/", "Download Aadhar"},
            {"https://resident.uidai.gov.in/check-aadhaar-status", "Aadhar Status"},
            {"https://ssup.uidai.gov.in/web/guest/update", "Update Aadhar Card"},
            {"https://resident.uidai.net.in/check-aadhaar-linking-status", "Link status"}};
    /**
     * Second entry of the LPG chooser. The first, Bharat Gas, is written inline in its one test.
     */
    private static final String[] INDANE = {"https://indane.co.in/aadhaarcheck.php", "Indane Gas Status"};
    private static final int[] TILES = {R.id.llLocateCenter, R.id.llDownloadAadhar, R.id.llAadharStatus,
            R.id.llUpdateAadhar, R.id.llLinkStatus};
    private static final int[] NAV_ITEMS = {R.id.nav_locate_center, R.id.nav_download, R.id.nav_aadhar_status,
            R.id.nav_update_aadhar, R.id.nav_link_aadhar};

    private HomeActivity open() {
        // Without a stored email HomeActivity would finish and start the form, so one is written
        // before building it.
        RuntimeEnvironment.getApplication().getSharedPreferences("aadhar.card", Context.MODE_PRIVATE)
                .edit().putString("zForm", "user@example.com").commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static int adCount() {
        // The app's ad event counter, stored under "ads" in the preferences named "m". It reads 0
        // when nothing is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("m", Context.MODE_PRIVATE).getInt("ads", 0);
    }

    /** Opens the started WebViewActivity and checks the page it loads and the title it shows. */
    private static WebViewActivity assertOpens(HomeActivity home, String[] page) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(page[0], shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(page[1], ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        return web;
    }

    /** DrawerLayout animates in computeScroll(), which only drawing calls. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void chooseLpgItem(int position) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("LPG Link status", shadowOf(menu).getTitle());
        ListView list = menu.getListView();
        // The LPG tile and drawer item open an AlertDialog list whose title is checked above.
        // Clicking the child at position stands for tapping that entry.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void homeScreenOpensWithToolbarTilesDrawerAndBanner() {
        HomeActivity home = open();
        assertFalse(home.isFinishing());
        assertEquals("Aadhar Card", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < TILES.length; i++) {
            assertEquals(PAGES[i][1], ((TextView) home.findViewById(TILES[i])).getText().toString());
        }
        assertEquals("LPG Link status", ((TextView) home.findViewById(R.id.llLpgLinkStatus)).getText().toString());
        // Six items: the five in NAV_ITEMS plus nav_lpg_status.
        assertEquals(6, ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().size());
        assertTrue(home.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void eachTileOpensItsPageAndUpReturnsHome() {
        HomeActivity home = open();
        for (int i = 0; i < TILES.length; i++) {
            home.findViewById(TILES[i]).performClick();
            WebViewActivity web = assertOpens(home, PAGES[i]);
            // clickMenuItem returns true when the Up item was handled. The declared parent must
            // then be HomeActivity.
            assertTrue(shadowOf(web).clickMenuItem(android.R.id.home));
            assertEquals(HomeActivity.class.getName(),
                    NavUtils.getParentActivityIntent(web).getComponent().getClassName());
        }
    }

    @Test
    public void lpgTileOpensMenuOfBharatAndIndane() {
        HomeActivity home = open();
        home.findViewById(R.id.llLpgLinkStatus).performClick();
        chooseLpgItem(0);
        assertOpens(home, new String[]{"https://www.ebharatgas.com/ebgas/faces/CC_include/ConsumerAadhaarStatus.jsp",
                "Bharat Gas Status"});
        home.findViewById(R.id.llLpgLinkStatus).performClick();
        chooseLpgItem(1);
        assertOpens(home, INDANE);
    }

    @Test
    public void drawerItemsOpenTheirTilePagesAndCloseTheDrawer() {
        HomeActivity home = open();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        for (int i = 0; i < NAV_ITEMS.length; i++) {
            // Opened without animation so isDrawerOpen is true at once. The close after an item is
            // chosen animates, hence settle.
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            nav.getMenu().performIdentifierAction(NAV_ITEMS[i], 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertOpens(home, PAGES[i]);
        }
        nav.getMenu().performIdentifierAction(R.id.nav_lpg_status, 0);
        chooseLpgItem(1);
        assertOpens(home, INDANE);
    }

    @Test
    public void backClosesAnOpenDrawerElseLeaves() {
        HomeActivity home = open();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the open drawer. The second, with the drawer closed, finishes
        // the activity.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsItemIsInTheOptionsMenuAndConsumed() {
        HomeActivity home = open();
        MenuItem settings = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle());
        // True means the item is consumed. Nothing else about it is checked.
        assertTrue(home.onOptionsItemSelected(settings));
    }

    @Test
    public void actionsCountAdEventsAndEveryEighthShowsTheInterstitial() {
        HomeActivity home = open();
        // Opening the home screen counts once, the tile click once and the drawer item once,
        // giving 1, 2 and 3.
        assertEquals(1, adCount());
        home.findViewById(R.id.llDownloadAadhar).performClick();
        assertEquals(2, adCount());
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_download, 0);
        assertEquals(3, adCount());
        // Back presses take the count from 4 to 8. Only at 8, the eighth event, does an
        // InterstitialAd log line appear, after idle() runs the ad load that was posted to the
        // main looper.
        for (int count = 4; count <= 8; count++) {
            home.onBackPressed();
            assertEquals(count, adCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(count == 8 ? 1 : 0, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
    }
}
