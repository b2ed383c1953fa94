/*
 * Runs the main screen: a toolbar with a navigation drawer, a set of tiles and a banner ad. Each
 * tile or drawer entry opens WebViewActivity with a "url" and "title" extra. On creation, if the
 * app's private preferences lack the "zForm" key, it first launches FormActivity and finishes
 * itself. The LPG tile opens a context menu whose two entries each lead to a different provider
 * page, and the drawer's LPG entry reuses that tile's click handler. Tile clicks, drawer
 * selections, creation and back presses all call Utils.showInterstitialAd, which advances a shared
 * counter and shows an ad only on every eighth call.
 */
package aadhar.card;

import aadhar.card.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Tiles looked up in initView; initListener attaches a handler to each, so initView must run
     * first.
     */
    private View llLocateCenter, llDownloadAadhar, llAadharStatus, llUpdateAadhar, llLinkStatus, llLpgLinkStatus;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    /**
     * Always this activity, set in onCreate before any listener or menu callback uses it.
     */
    private Activity mContext;
    private NavigationView navigationView;
    /**
     * The lifecycle methods forward pause, resume and destroy to this banner.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mContext = this;

        // Preferences file named after the package; only the presence of "zForm" is tested, never
        // its value.
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if (!sp.contains("zForm")) {
            startActivity(new Intent(mContext, FormActivity.class));
            // finish() does not end onCreate, so the rest of it still runs and the views and ads
            // are still set up.
            finish();
        }

        // Order matters: initListener sets handlers on the views that initView finds, and would
        // hit null fields if run first.
        initView();
        initListener();

        // Banner Ads configuration.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Counts as one call toward the every-eighth-call interstitial.
        Utils.showInterstitialAd(mContext);
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause and resumed after the superclass
        // resume, so it is only active while the activity is in the foreground.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources before the superclass tears the activity down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        llLocateCenter = findViewById(R.id.llLocateCenter);
        llDownloadAadhar = findViewById(R.id.llDownloadAadhar);
        llAadharStatus = findViewById(R.id.llAadharStatus);
        llUpdateAadhar = findViewById(R.id.llUpdateAadhar);
        llLinkStatus = findViewById(R.id.llLinkStatus);
        llLpgLinkStatus = findViewById(R.id.llLpgLinkStatus);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle is bound to both the drawer and this toolbar; syncState then sets its icon to
        // match whether the drawer is currently open.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // setDrawerListener replaces any earlier listener, so the toggle becomes the drawer's only
        // listener.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // Drawer selections are delivered to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initListener() {
        // Each tile handler advances the interstitial counter first, then opens WebViewActivity
        // with the page address and toolbar title as extras.
        llLocateCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showInterstitialAd(mContext);


                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://resident.uidai.gov.in/get-enroled");
                i.putExtra("title", "Locate Enrolment Center");
                startActivity(i);
            }
        });

        llDownloadAadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showInterstitialAd(mContext);


                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://eaadhaar.uidai.gov.in/");
                i.putExtra("title", "Download Aadhar");
                startActivity(i);
            }
        });

        llAadharStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showInterstitialAd(mContext);


                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://resident.uidai.gov.in/check-aadhaar-status");
                i.putExtra("title", "Aadhar Status");
                startActivity(i);
            }
        });

        llUpdateAadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showInterstitialAd(mContext);


                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://ssup.uidai.gov.in/web/guest/update");
                i.putExtra("title", "Update Aadhar Card");
                startActivity(i);
            }
        });

        llLinkStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showInterstitialAd(mContext);


                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://resident.uidai.net.in/check-aadhaar-linking-status");
                i.putExtra("title", "Link status");
                startActivity(i);
            }
        });

        llLpgLinkStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.showInterstitialAd(mContext);


                // This only works because the tile is registered for context menus just below; the
                // menu itself is built in onCreateContextMenu.
                mContext.openContextMenu(view);
            }
        });
        // Registration also lets a long press on the tile open the same menu.
        registerForContextMenu(llLpgLinkStatus);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("LPG Link status");
        // Both items use the view's id as their item id, so onContextItemSelected can tell them
        // apart only by title.
        menu.add(0, v.getId(), 0, "Bharat");
        menu.add(0, v.getId(), 0, "Indane");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle() == "Bharat") {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", "https://www.ebharatgas.com/ebgas/faces/CC_include/ConsumerAadhaarStatus.jsp");
            i.putExtra("title", "Bharat Gas Status");
            startActivity(i);
        } else if (item.getTitle() == "Indane") {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", "https://indane.co.in/aadhaarcheck.php");
            i.putExtra("title", "Indane Gas Status");
            startActivity(i);
        } else {
            // False for any other item lets the system continue normal context menu handling.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it; otherwise the default handling runs, which
        // normally finishes the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

        // Runs in both branches, including after super.onBackPressed has already begun finishing
        // the activity.
        Utils.showInterstitialAd(mContext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Same pages and titles as the matching tiles, but here the interstitial counter advances
        // once after the branch rather than before it.
        if (id == R.id.nav_download) {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", "https://eaadhaar.uidai.gov.in/");
            i.putExtra("title", "Download Aadhar");
            startActivity(i);
        } else if (id == R.id.nav_locate_center) {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", "https://resident.uidai.gov.in/get-enroled");
            i.putExtra("title", "Locate Enrolment Center");
            startActivity(i);
        } else if (id == R.id.nav_aadhar_status) {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", "https://resident.uidai.gov.in/check-aadhaar-status");
            i.putExtra("title", "Aadhar Status");
            startActivity(i);
        } else if (id == R.id.nav_update_aadhar) {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", "https://ssup.uidai.gov.in/web/guest/update");
            i.putExtra("title", "Update Aadhar Card");
            startActivity(i);
        } else if (id == R.id.nav_link_aadhar) {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", "https://resident.uidai.net.in/check-aadhaar-linking-status");
            i.putExtra("title", "Link status");
            startActivity(i);
        } else if (id == R.id.nav_lpg_status) {
            // Runs the LPG tile's handler, which itself calls showInterstitialAd and opens the
            // context menu, so this path advances the ad counter twice: once there and once below.
            llLpgLinkStatus.callOnClick();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed for every selection, including an id that matches no branch.
        drawer.closeDrawer(GravityCompat.START);

        Utils.showInterstitialAd(mContext);

        // Returning true shows the item as selected in the navigation view.
        return true;
    }
}
