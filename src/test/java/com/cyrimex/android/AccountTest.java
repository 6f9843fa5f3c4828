/*
 * Checks the account and drawer behaviour of MainActivity through AppTest's helpers. The tests
 * cover logging in and out with the header updating, location fixes saved under the signed-in
 * user, drawer items starting their screens and intents, the ad banner's load and layout, and the
 * remote config defaults and screen-view hit. Each test sets any user or permission first, then
 * calls start and drives the activity, calling idle after actions whose effects are queued.
 */
package com.cyrimex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrimex.android.activities.AboutUsActivity;
import com.cyrimex.android.activities.IntroActivity;
import com.cyrimex.android.activities.LoginActivity;
import com.cyrimex.android.activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Finds a view in the first header of the left navigation drawer; the activity inflates that
     * header, so this works only after start.
     */
    private View header(int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view_left)).getHeaderView(0).findViewById(id);
    }

    /**
     * Earlier started intents are cleared first, so the result is the intent caused by this menu
     * selection, or null if the item starts nothing.
     */
    private Intent drawerItem(int id) {
        shadowOf(activity).clearNextStartedActivities();
        activity.onNavigationItemSelected(new RoboMenuItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginEndsWithNoUserAndHeaderStaysLoggedOut() {
        start();
        shadowOf(activity).clearNextStartedActivities();
        header(R.id.btn_login).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // setup runs onCreate, which is where LoginActivity starts the sign-in flow whose request
        // is read on the next line.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Intent signIn = shadowOf(loginActivity).getNextStartedActivityForResult().intent;
        shadowOf(loginActivity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("No se inició sesión", ShadowToast.getTextOfLatestToast());
        assertTrue(loginActivity.isFinishing());
        assertEquals(View.VISIBLE, header(R.id.btn_login).getVisibility());
    }

    @Test
    public void signedInUserShownThenLoggedOut() {
        // The user has an empty display name and a file photo, so the header must fall back to the
        // default name text and pass the photo to the image loader.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "", Uri.parse("file:///sdcard/u1.png")));
        start();
        ImageView photo = (ImageView) header(R.id.userImageView);
        // the photo goes to the image loader, which takes the default picture off until it has loaded
        assertNull(photo.getDrawable());
        assertEquals("No display name", ((TextView) header(R.id.txt_username)).getText().toString());
        assertEquals(View.GONE, header(R.id.btn_login).getVisibility());
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view_left);
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());

        // Logout goes through the drawer's menu handler; idle lets the header and menu update
        // before they are checked.
        drawerItem(R.id.nav_logout);
        idle();
        assertEquals(View.VISIBLE, header(R.id.btn_login).getVisibility());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        // After logout the header photo is the default account picture again, identified by the
        // resource it was created from.
        assertEquals(R.drawable.ic_account_circle_black_80dp, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signedInLocationUpdatesAreSaved() {
        // Permission is granted before start so that the activity can begin location updates. The
        // fix at 25.68, -100.31 must then be stored under positions/u2 as the strings "25.68" and
        // "-100.31".
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u2", "Ana", null));
        grantLocation();
        start();
        simulateLocation(25.68, -100.31);
        Map<String, String> saved = (Map<String, String>) FirebaseDatabase.getInstance()
                .getReference("positions").child("u2").getValue();
        assertEquals("25.68", saved.get("lat"));
        assertEquals("-100.31", saved.get("lng"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        start();
        Intent tutorial = drawerItem(R.id.nav_tutorial);
        assertEquals(IntroActivity.class.getName(), tutorial.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, tutorial).setup().get();
        intro.findViewById(R.id.btn_intro_done).performClick();
        assertTrue(intro.isFinishing());
        // The read defaults to true, so the check fails unless the done button really wrote false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("firstLaunch", true));

        assertEquals(AboutUsActivity.class.getName(), drawerItem(R.id.nav_about_us).getComponent().getClassName());
        Intent email = drawerItem(R.id.nav_email_us).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("soporte@routes.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("market://details?id=com.cyrimex.android", drawerItem(R.id.nav_rate_app).getDataString());
        Intent share = drawerItem(R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Las rutas de camión de tu ciudad", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void adBannerLoadsAndShowsWhenPageFinished() throws InterruptedException {
        start();
        final WebView ad = (WebView) activity.findViewById(R.id.webView);
        waitFor(() -> shadowOf(ad).getLastLoadedUrl() != null);
        assertEquals("https://mty.routes.example/ads?z=9", shadowOf(ad).getLastLoadedUrl());
        // Finishing the page must make the banner opaque, set its width to 320 dp in pixels (640
        // at density 2) and set the map's bottom padding to the banner's height.
        shadowOf(ad).getWebViewClient().onPageFinished(ad, "https://mty.routes.example/ads?z=9");
        assertEquals(1, ad.getAlpha(), 0);
        assertEquals((int) (320 * activity.getResources().getDisplayMetrics().density), ad.getLayoutParams().width);
        assertEquals(ad.getHeight(), MainActivity.map.getPadding()[3]);

        shadowOf(activity).clearNextStartedActivities();
        // A link followed inside the banner must leave the WebView and start an ACTION_VIEW intent
        // instead.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://routes.example/promo");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void remoteConfigDefaultsStayAndScreenViewIsSent() {
        start();
        assertEquals("5", activity.remoteConfig.getString("route_arrows_density"));
        assertTrue(activity.remoteConfig.getBoolean("realtime_position"));
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // With |=, sent stays true once any log line contains both texts.
            sent |= item.msg.contains("screenview") && item.msg.contains("Main Activity Monterrey");
        }
        assertTrue(sent);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
