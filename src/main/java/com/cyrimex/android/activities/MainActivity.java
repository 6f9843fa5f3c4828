/*
 * Runs the main map screen for the city stored under the "city" preference. It reads that city and
 * its routes from the local database, lists the routes in a right-hand drawer, and draws a chosen
 * entry as coloured polylines with direction arrows, with a legend in a bottom sheet. A
 * LocationService feeds device positions that move a marker and, while tracking is on, move the
 * camera; for a signed-in user each update can also be written to Firebase when remote config
 * allows it. Most state lives in static fields shared by the lifecycle callbacks, listeners and
 * helpers. onCreate must run first, map stays null until onMapReady, and resetMapMenuItem stays
 * null until onCreateOptionsMenu.
 */
package com.cyrimex.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyrimex.android.AnalyticsApplication;
import com.cyrimex.android.CitySuggestionAdapter;
import com.cyrimex.android.CityLocator;
import com.cyrimex.android.ClearableAutoCompleteTextView;
import com.cyrimex.android.DatabaseHelper;
import com.cyrimex.android.LocationService;
import com.cyrimex.android.R;
import com.cyrimex.android.RouteHelper;
import com.cyrimex.android.events.SetupEvent;
import com.cyrimex.android.helpers.PlaceSearchTask;
import com.cyrimex.android.helpers.ReverseGeocodeTask;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.maps.android.PolyUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for both the route drawer and the search suggestions, and
 * its own handler for the left navigation menu.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener, GoogleMap.OnCameraIdleListener {


    /**
     * cityLatLng is the city centre, taken from columns 3 and 4 of the city row. currentLatLng is
     * the device position: startLocationUpdates seeds it with the city centre, and location
     * callbacks replace it later.
     */
    public static LatLng cityLatLng, currentLatLng;
    /**
     * cityCursor holds the current city's row: column 1 is shown in the welcome toast, column 2
     * becomes cityName, and columns 3 and 4 are latitude and longitude. routeCursor backs the
     * drawer list. Both are closed and reloaded whenever the city changes.
     */
    public static Cursor cityCursor, routeCursor;
    public static ProgressDialog progressDialog;
    /**
     * These flags are reset together by clearRoute.
     */
    public static boolean hasRoute = false, hasOrigin = false, hasDestination = false;
    /**
     * These references are set to null in clearRoute right after map.clear() has removed every
     * marker from the map.
     */
    public static Marker originMarker = null, destinationMarker = null, tempMarker = null;
    /**
     * Holds the city id from the "city" preference, with "1" as the default; onPostResume compares
     * it with the preference to detect a city change.
     */
    public static String currentCityId;
    /**
     * These cursor columns are bound, in order, to R.id.row_route_id and R.id.row_route_text in
     * each drawer row. onItemClick reads the first one back as the comma-separated route ids that
     * it passes to drawRoute.
     */
    public static String[] routeColumns = {
        "_id",
        "nombreLargo",
    };
    /**
     * Id to identify a location permission request.
     */
    private static final int REQUEST_LOCATION = 0;
    private static final String TAG = "MainActivity";
    /**
     * Records the last call to expandBottomSheet or collapseBottomSheet; a user dragging the sheet
     * does not update it.
     */
    public static boolean sheetExpanded = false;
    public static boolean firstStart = true;
    public static Marker selectedMarker = null;
    /**
     * The single device-position marker: updateGpsMarker removes the old one before adding a new
     * one, and location updates slide it with animateMarker.
     */
    public static Marker gpsMarker = null;
    public static Location lastLocation = null;
    /**
     * The bottom sheet container; drawRoute removes all its children and rebuilds the route legend
     * table in it each time.
     */
    public static FrameLayout bottomSheetView;
    public static boolean trafficVisible = false;
    /**
     * Coarse and fine location are requested together, in this order, so
     * onRequestPermissionsResult expects two results with coarse at index 0.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The position before the latest update; in navigation mode the camera bearing is computed
     * from it to currentLatLng.
     */
    public LatLng previousLatLng = null;
    /**
     * Each polyline added by drawRoute is appended here; clearRoute empties the list.
     */
    public static List<Polyline> routePolylines = new ArrayList<>();
    /**
     * Each arrow marker created by drawArrow is appended here.
     */
    public static List<Marker> routeArrows = new ArrayList<>();


    public static String cityName;
    /**
     * Read from the "firstLaunch" preference with true as the default; when true, onCreate opens
     * IntroActivity.
     */
    public boolean firstLaunch;
    public BottomSheetBehavior bottomSheetBehavior;
    public String previousCityId;
    public String newCityId;
    public double latitude;
    public double longitude;
    /**
     * Stays null until the map fragment calls onMapReady; many methods here use it directly.
     */
    public static GoogleMap map;
    public Context appContext;

    private static int permissionRequestCode = 100;
    public static DrawerLayout drawerLayout;
    public static ListView drawerRightList;
    /**
     * The default shared preferences; its "city" key selects the city shown on this screen.
     */
    public static SharedPreferences prefs;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view_left)
    NavigationView NavViewLeft;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinatorLayout;
    /**
     * Assigned in onCreateOptionsMenu. Its visibility doubles as the "a route is drawn" flag:
     * drawRoute shows it, clearRoute hides it, and the focus and drawer listeners check it before
     * re-expanding the sheet.
     */
    public static MenuItem resetMapMenuItem;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The keys read here are route_arrows_density, share_subject, share_text and
     * realtime_position; until a fetch is activated, they come from R.xml.remote_config_defaults.
     */
    public FirebaseRemoteConfig remoteConfig;
    private Toolbar toolbar;
    private FloatingActionButton gpsFab, trafficFab;
    private Tracker analyticsTracker;
    private WebView adWebView;
    public AutoCompleteTextView searchAutoComplete;
    /**
     * While true, each location update recenters the camera; a camera move started by a user
     * gesture sets it back to false.
     */
    private boolean gpsTracking = false;
    /**
     * Tilted, heading-up camera mode; setGpsTracking(false) always clears it, so it only applies
     * while tracking is on.
     */
    private boolean navigationMode = false;
    /**
     * Created by startLocationUpdates once location permission is available; onStart connects its
     * Google API client and onStop disconnects it.
     */
    public static LocationService locationService;
    /**
     * These are wrapped and mutate()d copies, so tinting them with setColorFilter does not change
     * other users of the same drawable resource.
     */
    private Drawable gpsIconIdle, gpsIconNavigate, trafficIcon;
    private RouteHelper routeHelper;
    private FirebaseUser currentUser;
    private ImageView userImage;
    private TextView usernameText;
    private Button loginButton;
    private MenuItem logoutMenuItem;
    private FirebaseDatabase database;
    /**
     * Points to the "positions" node; each signed-in user's latest position is stored under that
     * user's uid.
     */
    private DatabaseReference positionsRef;
    public DatabaseHelper databaseHelper;
    long locationIntervalMs = 1000;
    long lastUpdateTime = 0;
    public boolean webViewLoaded = false;
    /**
     * Lets the first onLocationChanged callback switch tracking on once; after that only the user
     * changes tracking.
     */
    public boolean firstLocation = true;


    /**
     * Draws the drawable scaled into a new ARGB_8888 bitmap of the given size; setBounds changes
     * the drawable's own bounds as a side effect.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // Midpoint of the great-circle segment between both points
    public static LatLng midpoint(double lat1, double lng1, double lat2, double lng2) {

        double lat3, lon3;
        // The longitude difference is taken while both values are still in degrees, before lng1 is
        // converted below; converting lng1 first would mix radians with degrees.
        double rLong = Math.toRadians(lng2 - lng1);

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lng1 = Math.toRadians(lng1);


        double x = Math.cos(lat2) * Math.cos(rLong);
        double y = Math.cos(lat2) * Math.sin(rLong);
        // Worked example: for (0,0) and (0,90), rLong = pi/2, so x = 0 and y = 1; lat3 = atan2(0,
        // sqrt(2)) = 0 and lon3 = atan2(1, 1) = pi/4, which gives the midpoint (0, 45).
        lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + x) * (Math.cos(lat1) + x) + y * y));
        lon3 = lng1 + Math.atan2(y, Math.cos(lat1) + x);

        return new LatLng(Math.toDegrees(lat3),Math.toDegrees(lon3));
    }

    /**
     * Places one arrow marker at the great-circle midpoint of a segment, rotated to the segment's
     * bearing; Marker rotation is clockwise in degrees, which matches what bearing() returns. A
     * bitmap is created from the drawable on every call.
     */
    private static void drawArrow(Context c, GoogleMap map, LatLng from, LatLng to, int routeColor) {
        double bearing = bearing(from, to);

        LatLng pos = midpoint(from.latitude, from.longitude, to.latitude, to.longitude);

        Drawable d = c.getResources().getDrawable(R.drawable.ic_flecha);
        // MULTIPLY scales each pixel by the route colour, so white parts of the arrow take the
        // route colour and black parts stay black.
        d.setColorFilter(routeColor, PorterDuff.Mode.MULTIPLY);
        Bitmap b = drawableToBitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(b);

        Marker newMarker = map.addMarker(new MarkerOptions().position(pos).icon(bmd));
        newMarker.setRotation((float)bearing);
        routeArrows.add(newMarker);
    }

    /**
     * Reserves space at the bottom of the map for the ad WebView plus the visible part of the
     * bottom sheet, and lifts the WebView above the sheet. panelOffset is the sheet's slide
     * offset: 1 means fully shown and 0 adds nothing.
     */
    private void updateMapPadding(Float panelOffset) {
        boolean panelVisible = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED |bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_DRAGGING|bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_SETTLING;
        int margin = 5;
        int basePadding = 0;
        if (panelVisible){
            basePadding  =  bottomSheetView.getHeight() + margin;
        }
        // The float product is truncated to int before the integer division. Example: a sheet 300
        // px high gives basePadding 305; offset 0.5 gives 305 * 50 = 15250, and 15250 / 100 = 152
        // px.
        int mapPadding = (int)(basePadding * (panelOffset*100)) / 100;
        // The map padding covers the WebView's height plus the sheet share, so the camera centre
        // and the map controls stay clear of both.
        int webPadding = adWebView.getHeight() + mapPadding;


        // adjust map padding
        if (map != null) {
            map.setPadding(0, 0, 0, webPadding);
        }

        // adjust webview margin

        ViewGroup.MarginLayoutParams params  = (ViewGroup.MarginLayoutParams) adWebView.getLayoutParams();
        // The WebView's bottom margin equals the sheet share, so the WebView sits directly on top
        // of the sheet.
        params.bottomMargin = mapPadding;
        adWebView.setLayoutParams(params);

        return;
    }

    /**
     * Returns the initial great-circle bearing in degrees clockwise from north, in the range [0,
     * 360).
     */
    private static double bearing(LatLng from, LatLng to){
        double latitude1 = from.latitude * Math.PI / 180.0;
        double longitude1 = from.longitude * Math.PI / 180.0;
        double latitude2 = to.latitude * Math.PI / 180.0;
        double longitude2 = to.longitude * Math.PI / 180.0;
        // Subtracting in the order from minus to flips the sign of y; the negation of atan2 below
        // flips it back, so the result matches the usual bearing formula.
        double deltaLongitude = longitude1 - longitude2;
        double y = Math.sin(deltaLongitude) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1)
                * Math.cos(latitude2) * Math.cos(deltaLongitude);
        // Example: going from (0,0) to (0,1) gives y = sin(-1 degree) and x = 0, so atan2 gives
        // -pi/2; negated that is pi/2, or 90 degrees (due east). Equal points give 0.
        double radians = -(Math.atan2(y, x));
        if(radians < 0){
            radians += 2*Math.PI;
        }


        return radians * (180.0 / Math.PI);
    }

    /**
     * Puts the drawer header into the signed-out state. onCreate calls it when no user is signed
     * in, and the sign-out callback calls it after a successful sign-out.
     */
    private void showLoggedOut(){
        usernameText.setText("");
        usernameText.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        logoutMenuItem.setVisible(false);
    }

    /**
     * Fetches remote config in the background and activates the values only on success, so later
     * getString and getBoolean calls see them; a failed fetch leaves the defaults or the
     * previously activated values in place.
     */
    private void fetchRemoteConfig() {
        // cacheExpiration is the amount of time the fetched config
        // values will be returned from cache before a real network
        // request is made. (1 hour)
        long cacheExpiration = 3600;

        // If developer mode is enabled reduce cacheExpiration to 0 so
        // that each fetch goes to the server.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()){
            cacheExpiration = 0;
        }
        // onCreate turns developer mode off, so fetches use the 3600-second cache. Because the
        // listener is bound to this activity, the Tasks API drops it when the activity stops.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activation happens only here, so any reads made earlier in this run
                            // still return the older values.
                            remoteConfig.activateFetched();
                        }
                    }
                });

    }

    /**
     * Loads the ad page into the WebView. The work is posted to the view because onEvent calls
     * this method on an EventBus background thread, and WebView must only be used from the UI
     * thread.
     */
    private void loadAdWebView(){
        adWebView.post(new Runnable() {
            @Override
            public void run() {
                adWebView.loadUrl("https://mty.routes.example/ads?z=9");
                adWebView.getSettings().setJavaScriptEnabled(true);
                Log.d("###", "Webview fired: "+webViewLoaded);

                adWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d("### Webview","onPageFinished");
                        // Once the page has finished loading, the WebView is widened to 320 dp;
                        // for example, a display density of 2.0 makes it 640 px wide.
                        ViewGroup.LayoutParams params = adWebView.getLayoutParams();
                        float width = 320;
                        float scale = getResources().getDisplayMetrics().density;
                        params.width = (int) (width * scale);
                        adWebView.setLayoutParams(params);
                        // The WebView has been transparent since onCreate. It becomes visible
                        // here, and updateMapPadding(0) then reserves its height without adding
                        // any sheet space.
                        adWebView.setAlpha(1);
                        updateMapPadding(Float.valueOf(0));
                        super.onPageFinished(view, url);
                    }

                    // Every navigation requested by the page is handed to an external ACTION_VIEW
                    // activity, and returning true stops the WebView from loading the new page
                    // itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Open the requested url outside of the webview
                        Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                        return true;
                    }

                });
            }
        });

    }

    /**
     * Moves the task to the background instead of finishing the activity, so the map, the drawn
     * route and the location state survive the back key.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Both branches make the same request with REQUEST_LOCATION; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.ACCESS_FINE_LOCATION)) {

            ActivityCompat.requestPermissions(MainActivity.this,
                locationPermissions,
                REQUEST_LOCATION);

        } else {
            // Location permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, locationPermissions, REQUEST_LOCATION);
        }
    }

    /**
     * Draws one arrow at every interval-th vertex, using route_arrows_density from remote config
     * as the interval. An empty point list makes lastIndex -1, so no arrow is drawn.
     */
    public void drawRouteArrows(Context c, List<LatLng> points, int routeColor){
        int lastIndex = points.size() - 1;
        LatLng from;
        LatLng to;
        // A value of "0" makes the modulo below throw ArithmeticException, and a non-numeric value
        // throws NumberFormatException here; drawRoute catches either one and returns false.
        Integer interval = Integer.valueOf(remoteConfig.getString("route_arrows_density"));

        // Example: with 10 points and interval 3, arrows are drawn from vertices 0, 3, 6 and 9.
        for(int x=0; x <= lastIndex; x++){
                if (x%interval==0){
                    from = points.get(x);
                    // The last vertex has no successor, so its arrow points back to vertex 0.
                    if (x == lastIndex){
                        to = points.get(0);
                    }else to = points.get(x+1);
                    drawArrow(c,map,from,to,routeColor);
                }
        }
    }
    /**
     * Removes everything from the map and resets the route state. Because map.clear() also removes
     * the device marker, updateGpsMarker at the end draws it again. resetMapMenuItem must already
     * exist, which means onCreateOptionsMenu has run.
     */
    public void clearRoute(GoogleMap mMap){
        if (mMap != null){
            // clear() removes every marker, polyline and route arrow at once.
            mMap.clear();
        }
        routePolylines.clear();

        hasRoute = false;
        hasOrigin = false;
        hasDestination = false;
        originMarker = null;
        destinationMarker = null;
        tempMarker = null;
        resetMapMenuItem.setVisible(false);
        updateGpsMarker();
    }

    /**
     * Turns camera following on or off, tinting the location button with the accent colour or
     * gray. Turning it on needs a known position; with a null currentLatLng, the call falls
     * through to the off branch.
     */
    public void setGpsTracking(boolean enabled){
        Log.e("###","setGpsTrackingEnabled:"+enabled);
        // Turning tracking on centres the camera on the current position at zoom 16.
        if (enabled && currentLatLng != null){
            gpsFab.setImageDrawable(gpsIconIdle);
            gpsIconIdle.setColorFilter(ContextCompat.getColor(appContext, R.color.accent), PorterDuff.Mode.SRC_IN);
            gpsTracking = true;
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLatLng)      // Sets the center of the map to the current location
                    .zoom(16)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            Log.e("###","Animate Camera 1");
        }else{
            // The off branch always leaves navigation mode as well, so navigationMode never stays
            // true while gpsTracking is false.
            gpsFab.setImageDrawable(gpsIconIdle);
            gpsIconIdle.setColorFilter(ContextCompat.getColor(appContext, R.color.rd_gray), PorterDuff.Mode.SRC_IN);
            gpsTracking = false;
            navigationMode = false;
        }

    }

    /**
     * Slides the marker in a straight line in latitude and longitude over 500 ms, updating it
     * every 16 ms through a Handler on the calling thread's looper. When the slide ends, the
     * marker is hidden or shown according to hideMarker.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                                     final boolean hideMarker) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        // The start position goes to a screen pixel and back through the projection, so it is
        // snapped to the nearest pixel of the current view.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Example: 250 ms into the slide, t = 0.5, so the marker sits halfway between the
                // start and the target. Math.min keeps t at 1 once the duration has passed.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                    / duration));
                double lng = t * toPosition.longitude + (1 - t)
                    * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                    * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));



                // The runnable posts itself again until t reaches 1, so the final frame always
                // lands exactly on toPosition.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });

    }

    /**
     * Draws each route id in the comma-separated list and builds a bottom-sheet legend with one
     * row per route, showing its colour swatch and title. It returns false if a route row is
     * missing or its polyline fails to decode or draw.
     */
    public boolean drawRoute(Context context, String routeIds, GoogleMap map){
        String[] routeIdList = routeIds.split(",");
        // These are the default colours for the first and second ids in the list; a route's stored
        // colour, when present, replaces them.
        String colors[]={"#FF0000","#00BBFF"};

        // Camera following is switched off below, so the next location update does not pull the
        // view away from the drawn route.
        routeHelper.clear();
        resetMapMenuItem.setVisible(true);
        bottomSheetView.removeAllViews();
        TableLayout tableLayout = new TableLayout(context);
        setGpsTracking(false);

        for(int i =0; i<routeIdList.length; i++){
            View row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.bottom_sheet_row, null);
            String routeId = routeIdList[i];
            Cursor cursor = databaseHelper.getRoute(routeId);
            // Returning here leaves the routes drawn so far on the map but never attaches the
            // legend table; onItemClick then leaves the sheet as it was.
            if (cursor == null) {
                return false;
            }
            // The cursor is read at its current row: column 1 is the encoded polyline, column 2 an
            // optional colour string, and column 3 the title. A null or literal "null" colour
            // keeps the default.
            String encodedPolyline = cursor.getString(1).trim();
            int routeColor = Color.parseColor(colors[i]);
            // Use the route's own color when one is stored
            if (cursor.getString(2) != null & !"null".equals(cursor.getString(2))) {
                routeColor = Color.parseColor(cursor.getString(2));
            }
            ((TextView) row.findViewById(R.id.color)).setBackgroundColor(routeColor);
            ((TextView) row.findViewById(R.id.tituloRuta)).setText(cursor.getString(3));
            cursor.close();

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(7);
            polylineOptions.color(routeColor);
            try {
                Polyline polyline = map.addPolyline(polylineOptions);
                // Each doubled backslash in the stored text becomes a single backslash before
                // decoding; for example, the characters a\\b become a\b. The polyline is added
                // empty first and receives its points after the arrows are drawn.
                List<LatLng> points = PolyUtil.decode(encodedPolyline.replaceAll("\\\\\\\\", "\\\\"));
                drawRouteArrows(context, points, routeColor);
                polyline.setPoints(points);
                RouteHelper.addRoute(points, map);
                routePolylines.add(polyline);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Separator line between routes
            if (i > 0) {
                // From the second route on, a 1 px light-gray row that spans two table columns
                // separates the legend rows.
                TableRow separatorRow = new TableRow(context);
                View separator = new View(context);
                separator.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(Color.rgb(220, 220, 220));
                TableRow.LayoutParams params = (TableRow.LayoutParams) separator.getLayoutParams();
                params.span = 2;
                separator.setLayoutParams(params);
                separatorRow.addView(separator);
                tableLayout.addView(separatorRow);
            }
            tableLayout.addView(row);
        }
        bottomSheetView.addView(tableLayout);

        return true;

    }


    /**
     * The drawer list and the search suggestions both use this method; they are told apart by
     * comparing the adapter view with drawerRightList.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == drawerRightList){
            selectDrawerItem(i);
            view.setSelected(true);
            TextView rowRouteId = (TextView) view.findViewById(R.id.row_route_id);
            // The hidden row_route_id cell holds the entry's route ids as a comma-separated list,
            // in the format drawRoute splits on.
            String routeIds = rowRouteId.getText().toString().trim();
            drawerLayout.closeDrawer(drawerRightList);
            // The sheet is expanded and re-laid out only when every route drew successfully.
            if (drawRoute(appContext, routeIds, map)) {
                expandBottomSheet();
                bottomSheetView.invalidate();
                bottomSheetView.requestLayout();
            }
        }else{
            // For a search suggestion, the field loses focus and the keyboard is hidden before the
            // place search runs; an empty selection does nothing.
            String selected = adapterView.getItemAtPosition(i).toString();
            searchAutoComplete.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchAutoComplete.getWindowToken(), 0);
            if (selected != null && !selected.equals("")){
                // placeSearch
                PlaceSearchTask placesSearch = new PlaceSearchTask(this, map);
                placesSearch.execute(selected);
            }
        }
    }

    /**
     * Handles the left navigation menu. It always returns true, which marks the tapped item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_cities) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (id == R.id.nav_tutorial) {
            startActivity(new Intent(this, IntroActivity.class));
        } else if (id == R.id.nav_about_us) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.nav_email_us) {
            // Opens a chooser of email apps addressed to support; if no activity can take the
            // intent, a toast is shown.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"soporte@routes.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestionToRutadirecta));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_rate_app) {
            // Tries the store app through a market: URI first; if no app handles it, the store web
            // page opens instead.
            Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // No store app installed, open the store web page instead
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
            }
        } else if (id == R.id.nav_logout) {
            // Sign-out runs asynchronously; the header and the avatar are only reset once it
            // succeeds.
            AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        showLoggedOut();
                        Snackbar.make(mCoordinatorLayout, "Sesi\u00f3n cerrada", Snackbar.LENGTH_LONG).show();
                        userImage.setImageDrawable(ContextCompat.getDrawable(appContext,
                                R.drawable.ic_account_circle_black_80dp));
                    } else {
                        Snackbar.make(mCoordinatorLayout, "Algo paso al tratar de cerrar la sesi\u00f3n :(",
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } else if (id == R.id.nav_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The share subject and text come from remote config, so they can change without a new
            // build of the app.
            String shareSubject = remoteConfig.getString("share_subject");
            String shareText = remoteConfig.getString("share_text");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
        return true;
    }

    /**
     * Because the list uses CHOICE_MODE_SINGLE, checking this row unchecks whichever row was
     * checked before.
     */
    public void selectDrawerItem(int position) {
        drawerRightList.setItemChecked(position, true);
    }

    /**
     * Switches between tracking and navigation. Both branches call setGpsTracking(true), so the
     * location button cycles: off, then tracking, then navigation, then back to tracking. With no
     * known position, tracking ends up off.
     */
    public void setNavigationMode(boolean mode){
        // Entering navigation centres the camera at zoom 16 with a 60-degree tilt and swaps in the
        // navigation icon after setGpsTracking has set the idle icon.
        if (mode && currentLatLng != null){
            setGpsTracking(true);
            Log.e("###","SetGpsTrue 2");
            gpsFab.setImageDrawable(gpsIconNavigate);
            gpsIconNavigate.setColorFilter(ContextCompat.getColor(appContext, R.color.accent), PorterDuff.Mode.SRC_IN);
            navigationMode = true;
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLatLng)      // Sets the center of the map to the current location
                    .zoom(16)                   // Sets the zoom
                    .tilt(60)                   // Sets the tilt of the camera to 60 degrees
                    .build();                   // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            Log.e("###","Animate Camera 2");
        }else{
            // Leaving navigation goes back to flat, north-up tracking at zoom 16, because
            // setGpsTracking(true) builds a camera without tilt.
            setGpsTracking(true);
            Log.e("###","SetGpsTrue 3");
            navigationMode = false;
        }
    }


    /**
     * A tap outside the focused search field clears its focus and hides the keyboard. The focus
     * listener then slides the toolbar and buttons back into place.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            View v = getCurrentFocus();
            if ( v instanceof ClearableAutoCompleteTextView) {

                Rect outRect = new Rect();
                v.getGlobalVisibleRect( outRect );

                if ( !outRect.contains( (int)event.getRawX(), (int)event.getRawY() ) ) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
                }
            }
        }
        // The event is still passed on, so the tap also reaches the view under it.
        return super.dispatchTouchEvent( event );
    }

    /**
     * Starts location updates and installs the listener that drives the marker, the camera and the
     * Firebase upload. Each call creates a new LocationService and replaces the static reference.
     */
    public void startLocationUpdates(){
        // Seeding with the city centre gives setGpsTracking a position before the first fix
        // arrives.
        currentLatLng = new LatLng(latitude,longitude);
        // current location

        locationService = new LocationService();
        locationService.start(appContext);
        locationService.setListener(new LocationService.LocationListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onLocationChanged(Location location) {
                // The first callback turns tracking on once, so the camera moves to the user's
                // first position without a tap.
                if(firstLocation){
                    setGpsTracking(true);
                    firstLocation = false;
                }
                if(location != null){
                    currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                    previousLatLng = currentLatLng;
                    updateGpsMarker();
                    if (gpsTracking){
                        Log.e("###", "SetGpsTrue 4 deleted");
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(currentLatLng)      // Sets the center of the map to current location
                                .zoom(16)                   // Sets the zoom
                                .bearing(0)                // Sets the orientation of the camera to north
                                .build();                   // Creates a CameraPosition from the builder
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        Log.e("###","Animate Camera 3");
                    }
                }
            }

            @Override
            public void onLocationUpdated(Location location) {
                // The previous position is kept so that, in navigation mode, the camera can face
                // the direction of travel; equal positions give bearing 0, which is north.
                previousLatLng = currentLatLng;
                currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                Log.d("###","Position Accuracy: "+location.getAccuracy());
                if (gpsTracking){
                    if (navigationMode){
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(currentLatLng)      // Sets the center of the map to current location
                                .zoom(18)                   // Sets the zoom
                                .bearing((float) bearing(previousLatLng,currentLatLng))                // Points the camera in the direction of travel
                                .tilt(60)                   // Sets the tilt of the camera to 60 degrees
                                .build();                   // Creates a CameraPosition from the builder
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        Log.e("###","Animate Camera 4");
                    }else {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(currentLatLng)      // Sets the center of the map to current location
                                .zoom(16)                   // Sets the zoom
                                .bearing(0)                // Sets the orientation of the camera to north
                                .build();                   // Creates a CameraPosition from the builder
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        Log.e("###","Animate Camera 5");
                    }

                }
                // The existing marker slides to the new position instead of being recreated; it is
                // only created in updateGpsMarker.
                if (gpsMarker!=null){
                    animateMarker(gpsMarker,currentLatLng,false);
                }

                // Logged in user data
                if (currentUser != null){
                    // Save in firebase
                    if(remoteConfig.getBoolean("realtime_position")){
                        // The timestamp is formatted in the device's default time zone.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date date = new Date();
                        Map<String, String> positionUpdate = new HashMap<>();
                        positionUpdate.put("lat", String.valueOf(location.getLatitude()));
                        positionUpdate.put("lng", String.valueOf(location.getLongitude()));
                        positionUpdate.put("timestamp", formatter.format(date));
                        // setValue replaces the user's whole child node, so only the latest
                        // position is kept for each uid.
                        positionsRef.child(currentUser.getUid()).setValue(positionUpdate);
                    }
                }

            }

        });

    }

    /**
     * Either coarse or fine permission is enough to start updates; otherwise both are requested.
     */
    public void checkLocationPermission(){
        // Check if a location permission has been granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED

            || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            // Permission is available, start location updates
            startLocationUpdates();
        } else {
            // Permission is missing and must be requested.
            requestLocationPermission();
        }
    }

    /**
     * This hides the sheet completely instead of collapsing it to a peek height.
     */
    public void collapseBottomSheet(){
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (sheetExpanded){
            sheetExpanded = false;
        }
    }

    public void expandBottomSheet(){
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (!sheetExpanded){
            sheetExpanded = true;
        }
    }

    /**
     * Redraws the device marker at the service's current fix. It does nothing until both the
     * service and the map exist, and also when the service has no fix yet.
     */
    public void updateGpsMarker(){
        if(locationService != null&&map!=null){
            Log.e("###", "gps is not null");
            if(locationService.hasLocation()){
                Log.e("###","gps can get location mGps");
                // currentLatLng is also updated from the service's own fields, so callers that
                // only redraw the marker still get a fresh position.
                currentLatLng = new LatLng(locationService.latitude, locationService.longitude);
                if (gpsMarker != null) {
                    gpsMarker.remove();
                }
                gpsMarker = map.addMarker(
                        new MarkerOptions()
                            .position(currentLatLng)
                            .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_blue_pegman)));
            } else {

                Log.e("### gps","cant get location");
            }
        }
    }

    /**
     * Setup order matters here: the views are bound before listeners use them, remote config
     * defaults are set before any key is read, and the city cursor is loaded before its
     * coordinates are used for the map camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("###", "MainActivity #onCreate");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_main);
        routeHelper = new RouteHelper();
        // ButterKnife looks up the @BindView fields in the layout, so it must run after
        // setContentView.
        ButterKnife.bind(this);
        appContext = this;
        NavViewLeft.setNavigationItemSelectedListener( this);
        bottomSheetView = (FrameLayout) findViewById(R.id.bottomSheet);
        drawerRightList = (ListView)findViewById(R.id.drawer_right);
        View headerView = NavViewLeft.getHeaderView(0);
        Menu menus = NavViewLeft.getMenu();

        FirebaseApp.initializeApp(MainActivity.this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build();
        remoteConfig.setConfigSettings(configSettings);
        // These defaults supply every key until a fetch is activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteConfig();

        usernameText = (TextView) headerView.findViewById(R.id.txt_username);
        userImage = (ImageView)headerView.findViewById(R.id.userImageView);
        loginButton = (Button)headerView.findViewById(R.id.btn_login);
        logoutMenuItem = menus.findItem(R.id.nav_logout);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                MainActivity.this.startActivity(loginIntent);
            }
        } );

        database = FirebaseDatabase.getInstance();
        positionsRef = database.getReference("positions");

        // load currentUser data if logged in
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // For a signed-in user, the header shows the display name (or a placeholder), a welcome
        // snackbar and the photo loaded by Picasso; the login button is hidden and logout is
        // shown.
        if (currentUser != null){
            usernameText.setText(TextUtils.isEmpty(currentUser.getDisplayName())?"No display name":currentUser.getDisplayName());
            usernameText.setVisibility(View.VISIBLE);
            String message = TextUtils.isEmpty(currentUser.getDisplayName())?"Bienvenido":"Bienvenido "+currentUser.getDisplayName();
            Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG).show();
            loginButton.setVisibility(View.GONE);
            logoutMenuItem.setVisible(true);
            if (currentUser.getPhotoUrl() != null) {
                Uri photoUrl = currentUser.getPhotoUrl();
                Picasso.with(this)
                    .load(photoUrl)
                    .fit()
                    .into(userImage);
            }
        }else{
            showLoggedOut();
        }

        databaseHelper = new DatabaseHelper(this);

        // check if is first launch
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With no stored city, the id "1" is used.
        currentCityId = prefs.getString("city", "1");
        firstLaunch = prefs.getBoolean("firstLaunch", true);
        cityCursor = databaseHelper.getCity(currentCityId);

        routeCursor = databaseHelper.getRoutes(currentCityId);

        // The city cursor is read directly, so getCity must return it already positioned on a row.
        cityName = cityCursor.getString(2);

        latitude = cityCursor.getDouble(3);
        longitude = cityCursor.getDouble(4);

        Log.e("RoutesApp", "latlng asigna");
        cityLatLng = new LatLng(latitude, longitude);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; every map listener is installed here, once the map exists.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(cityLatLng,14));
                // Tapping the map runs a reverse geocode of the tapped point.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask(appContext, map);
                        reverseGeocodeTask.execute(latLng);
                    }

                });

                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        // Only moves caused by user gestures stop tracking; the code's own
                        // animateCamera calls do not.
                        if(i==GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE){
                            if (gpsTracking){
                                setGpsTracking(false);
                            }
                        }

                    }
                });
                // When the camera stops, padding is recomputed with offset 1 so that the sheet and
                // the ad area are reserved.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        updateMapPadding(Float.valueOf(1));
                    }
                });
                if (gpsTracking){
                    updateGpsMarker();
                }
                // The sheet starts hidden until a route is drawn.
                collapseBottomSheet();
            }
        });

        if(firstLaunch){
            startActivity(new Intent(this, IntroActivity.class));
        }

        // The behavior comes from the bottomSheet view's CoordinatorLayout parameters; the
        // callback keeps the map padding in step with the sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int i) {
                bottomSheet.forceLayout();
                bottomSheet.invalidate();
                if (i == BottomSheetBehavior.STATE_EXPANDED){
                    updateMapPadding(Float.valueOf(1));
                }

            }

            @Override
            public void onSlide(View bottomSheet, float v) {
                // During a drag, the slide offset feeds straight into the padding calculation, so
                // the map's usable area follows the sheet.
                updateMapPadding(Float.valueOf(v));
            }
        });

        adWebView = (WebView) findViewById(R.id.webView);
        // The ad WebView stays invisible until its page finishes loading.
        adWebView.setAlpha(0);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        analyticsTracker = application.getTracker();
        analyticsTracker.setScreenName("Main Activity "+cityName);
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        gpsFab = (FloatingActionButton) findViewById(R.id.fab_location);
        gpsIconIdle = DrawableCompat.wrap(ContextCompat.getDrawable(appContext, R.drawable.ic_my_location_black_24dp)).mutate();
        gpsIconNavigate = DrawableCompat.wrap(ContextCompat.getDrawable(appContext, R.drawable.ic_navigation_black_24dp)).mutate();


        // Starts location updates at once if permission is already granted, and otherwise asks for
        // it.
        checkLocationPermission();

        // When tracking is off, a tap turns it on, picks the city nearest the device and redraws
        // the marker. Later taps switch between tracking and navigation.
        gpsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gpsTracking == false){
                    setGpsTracking(true);
                    Log.e("###","SetGpsTrue 1");
                    // if city changes set city
                    selectCityFromLocation();
                    updateGpsMarker();
                }else if (navigationMode == false){
                    setNavigationMode(true);
                }else {
                    setNavigationMode(false);
                }
            }
        });

        trafficFab = (FloatingActionButton) findViewById(R.id.fabTraffic);
        trafficIcon = DrawableCompat.wrap(ContextCompat.getDrawable(appContext, R.drawable.ic_traffic_black_24dp)).mutate();
        trafficFab.setImageDrawable(trafficIcon);
        trafficFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                if (map.isTrafficEnabled()) {
                    // The button toggles the map's traffic layer and tints its icon gray when the
                    // layer is off and with the accent colour when it is on.
                    map.setTrafficEnabled(false);
                    trafficIcon.setColorFilter(ContextCompat.getColor(appContext,R.color.rd_gray), PorterDuff.Mode.SRC_IN);
                } else{
                    map.setTrafficEnabled(true);
                    trafficIcon.setColorFilter(ContextCompat.getColor(appContext,R.color.accent), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.main_activity_toolbar);

        toolbar.setLogo(R.drawable.rd_logo_full);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        searchAutoComplete = (AutoCompleteTextView) findViewById(R.id.autocompleteTxt);
        CitySuggestionAdapter adapter = new CitySuggestionAdapter(this, R.layout.list_item);
        searchAutoComplete.setAdapter(adapter);
        searchAutoComplete.setOnItemClickListener(MainActivity.this);
        // Focusing the search field clears the screen for typing; losing focus restores
        // everything.
        searchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Example of the staggered timing: the toolbar starts at once, the search field
                // after 60 ms, and both buttons after 120 ms.
                Long animationDelay = 60L;

                if (hasFocus){
                    // The toolbar and the search field move up by the toolbar's bottom edge, which
                    // takes the toolbar off the screen.
                    toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
                    searchAutoComplete.animate().translationY(-toolbar.getBottom()).setStartDelay(animationDelay).setInterpolator(new AccelerateInterpolator()).start();
                    // Both buttons slide right by twice the location button's height, which moves
                    // them past the screen edge.
                    gpsFab.animate().translationX(gpsFab.getHeight() * 2).setStartDelay(animationDelay * 2).setInterpolator(new AccelerateInterpolator()).start();
                    trafficFab.animate().translationX(gpsFab.getHeight() * 2).setStartDelay(animationDelay * 2).setInterpolator(new AccelerateInterpolator()).start();
                    adWebView.setAlpha(0);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); // hide the bottomsheet
                }else{
                    toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
                    searchAutoComplete.animate().translationY(0).setStartDelay(animationDelay).setInterpolator(new DecelerateInterpolator()).start();
                    gpsFab.animate().translationX(0).setStartDelay(animationDelay *2).setInterpolator(new DecelerateInterpolator()).start();
                    trafficFab.animate().translationX(0).setStartDelay(animationDelay *2).setInterpolator(new DecelerateInterpolator()).start();
                    adWebView.setAlpha(1);
                    // The sheet is expanded again only while a route is drawn, which the reset
                    // menu item's visibility shows.
                    if(resetMapMenuItem.isVisible()) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); // expand the bottomsheet
                    }
                }
            }
        });

        // The drawer lists routeCursor rows through routeColumns; the same adapter setup is
        // repeated wherever the route list is rebuilt.
        SimpleCursorAdapter adapterDrawer = new SimpleCursorAdapter(this,
            R.layout.row_route,
            routeCursor,
            routeColumns,
            new int[] {R.id.row_route_id, R.id.row_route_text},
            0);
        // Set the adapter for the list view
        drawerRightList.setAdapter(adapterDrawer);
        drawerRightList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerRightList.setOnItemClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        // SetDrawerToggle
        drawerLayout.setScrimColor(Color.parseColor("#33FFFFFF"));
        // This anonymous toggle keeps at most one drawer open, shifts the main content with the
        // drawer, and hides the sheet while a drawer is open.
        drawerToggle = new ActionBarDrawerToggle
                (this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            // The field is set when the toggle is created, which happens after setContentView, so
            // the container view can be found.
            ConstraintLayout myContentView = (ConstraintLayout) findViewById(R.id.container);
            float contentOffset = 0.0F;

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // When one drawer opens, the other is closed.
                if (NavViewLeft==drawerView){
                    drawerLayout.closeDrawer(drawerRightList);
                }else{
                    drawerLayout.closeDrawer(NavViewLeft);
                }
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Move the content along with the drawer
                float moveFactor = drawerView == drawerRightList ? -1:1;
                // The content moves by the visible part of the drawer: right for the left drawer
                // and left for the right one. For example, a 300 px drawer at offset 0.5 moves it
                // 150 px.
                float moveX = (moveFactor * (drawerView.getWidth() * slideOffset));
                myContentView.setTranslationX(moveX);
                super.onDrawerSlide(drawerView, slideOffset);
                // The drawer is brought in front of the moved content so it is drawn on top.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // When a drawer closes, the route legend comes back if a route is drawn.
                if(resetMapMenuItem.isVisible()) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); // expand the bottomsheet
                }
            }
        };



        // syncState sets the toolbar's drawer icon to match the drawer's current state.
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);


        // Before the first layout, the view heights are 0, so this first call sets zero padding.
        updateMapPadding(Float.valueOf(0));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            // Reset clears the map and rebuilds the drawer adapter on the same cursor, which
            // clears the checked row, then hides the sheet.
            if(item.getItemId()==R.id.action_reset_map){
                drawerLayout.closeDrawer(drawerRightList);
                clearRoute(map);
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                    R.layout.row_route,
                    routeCursor,
                    routeColumns,
                    new int[] {R.id.row_route_id, R.id.row_route_text},
                    0);

                drawerRightList.setAdapter(adapter);
                collapseBottomSheet();
            }else if(item.getItemId()==R.id.action_toggle_list){
                // If the drawer is open, close it.If the drawer is closed, open it.
                if(drawerLayout.isDrawerOpen(drawerRightList)) {
                    drawerLayout.closeDrawer(drawerRightList);
                } else {
                    drawerLayout.openDrawer(drawerRightList);
                }
            }
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Inflates the action bar menu and tints both icons. resetMapMenuItem is stored here, and
     * later code depends on it, so it must be set before any route can be drawn or cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        Drawable icon = DrawableCompat.wrap(menu.findItem(R.id.action_toggle_list).getIcon());
        DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.rd_blue));
        menu.findItem(R.id.action_toggle_list).setIcon(icon);

        Drawable icon2 = DrawableCompat.wrap(menu.findItem(R.id.action_reset_map).getIcon());
        DrawableCompat.setTint(icon2, ContextCompat.getColor(this, R.color.rd_blue));
        menu.findItem(R.id.action_reset_map).setIcon(icon2);
        // Stored for clearRoute, drawRoute and the focus and drawer listeners, which use its
        // visibility as the route-shown flag.
        resetMapMenuItem = menu.findItem(R.id.action_reset_map);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        Log.e("###", "MainActivity #onStart");
        super.onStart();
        Log.e("###","EventBus Register MainActivity");
        // The activity registers before posting, so its own onEvent receives this SetupEvent.
        EventBus.getDefault().register(this);
        Log.e("###","EventBus Post MainActivity SetupWebView");
        SetupEvent setupEvent = new SetupEvent();
        setupEvent.setMessage("setupWebView");
        // onEvent loads the ad WebView only if the event reports success.
        EventBus.getDefault().post(setupEvent);
        if (locationService!= null){
            // When returning to the screen, an existing location service reconnects; onStop
            // disconnects it.
            locationService.getGoogleApiClient().connect();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("###", "MainActivity #onStop");
        Log.e("###","EventBus UnRegister MainActivity");
        // Unregistering here pairs with the registration in onStart, so events are not delivered
        // while the activity is stopped.
        EventBus.getDefault().unregister(this);
        if (locationService!= null){
            locationService.getGoogleApiClient().disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("###", "MainActivity #onDestroy");
    }


    /**
     * Updates start only when both permissions were answered and coarse location, the first entry
     * in locationPermissions, was granted. A cancelled request gives an empty array and nothing
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_LOCATION) {
            Log.i(TAG, "grantResults.lengt:" + grantResults.length);
            if (grantResults.length > 0) {
                Log.i(TAG, "grantResults[0]:" + grantResults[0]);
            }
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startLocationUpdates();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * ASYNC mode runs this method on an EventBus background thread, which is why loadAdWebView
     * posts its work to the view.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(SetupEvent setupEvent){

        boolean success = setupEvent.isSuccess();
        String message = setupEvent.getMessage();
        Log.d("###", "Eventbus MainActivity fired: "+success);
        if(message=="setupWebView" && success){
            loadAdWebView();
        }
    }

    /**
     * After another screen, such as the preferences screen, changes the "city" preference, this
     * method reloads the city and its routes, clears the map, rebuilds the drawer list and moves
     * the camera to the new centre at zoom 12.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        String newCity = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
            .getString("city",
                "1");
        // If selectCityFromLocation has already switched the city, currentCityId matches the
        // preference and nothing is reloaded here.
        if (!newCity.equals(currentCityId)){
            setGpsTracking(false);

            // The old cursors are closed before they are replaced, and the drawer adapter is
            // rebuilt on the new routeCursor below.
            cityCursor.close();
            cityCursor = databaseHelper.getCity(newCity);
            currentCityId = newCity;
            routeCursor.close();
            routeCursor = databaseHelper.getRoutes(newCity);
            cityName = cityCursor.getString(2);

            latitude = cityCursor.getDouble(3);
            longitude = cityCursor.getDouble(4);

            cityLatLng = new LatLng(latitude, longitude);
            clearRoute(map);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                R.layout.row_route,
                routeCursor,
                routeColumns,
                new int[] {R.id.row_route_id, R.id.row_route_text},
                0);

            drawerRightList.setAdapter(adapter);

            drawerLayout.closeDrawer(NavViewLeft);

            // Column 1 of the city row is the name shown in the welcome toast.
            String cityNameText = cityCursor.getString(1);
            Toast.makeText(this, getString(R.string.welcomeTo) + " "+ cityNameText, Toast.LENGTH_SHORT).show();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cityLatLng,12));
            Log.e("###","Animate Camera 6");
        }
    }

    /**
     * Camera idle events go to the anonymous listener installed in onMapReady, so this interface
     * method has nothing to do.
     */
    @Override
    public void onCameraIdle() {

    }

 /**
  * Finds the city nearest the device and, if it differs from the stored one, saves it and reloads
  * that city's data the same way onPostResume does.
  */
 public void selectCityFromLocation(){
    Log.e("###","SetupCity");
        CityLocator.locate(appContext, new CityLocator.CityLocationListener() {
            @Override
            public void onCityLocated(CityLocator.CityLocation location) {
                if (location != null) {
                    Log.e("### Location", "my location is " +location.latitude+", "+location.longitude);
                    // The nearest city comes from the database; its id is in column 0 of the first
                    // row.
                    Cursor myCursor = databaseHelper.getCityNear(location.latitude, location.longitude);
                    databaseHelper.close();
                    myCursor.moveToFirst();
                    newCityId = myCursor.getString(0);
                    myCursor.close();
                    previousCityId = (prefs.getString("city", "1"));
                    Log.e("###","dbCdId="+newCityId + ", pregCdId=" + previousCityId);
                    // The ids are compared as integers, so "01" and "1" count as the same city.
                    if (!Integer.valueOf(newCityId).equals(Integer.valueOf(previousCityId))) {
                        // The preference is saved first, so a later onPostResume finds it equal to
                        // currentCityId and does not reload again.
                        prefs.edit().putString("city", newCityId).apply();
                        cityCursor.close();
                        cityCursor = databaseHelper.getCity(newCityId);
                        currentCityId = newCityId;

                        routeCursor.close();
                        routeCursor = databaseHelper.getRoutes(newCityId );
                        cityName = cityCursor.getString(2);
                        latitude = cityCursor.getDouble(3);
                        longitude = cityCursor.getDouble(4);

                        cityLatLng = new LatLng(latitude, longitude);
                        clearRoute(map);

                        SimpleCursorAdapter adapter = new SimpleCursorAdapter(appContext,
                            R.layout.row_route,
                            routeCursor,
                            routeColumns,
                            new int[] {R.id.row_route_id, R.id.row_route_text},
                            0);

                        drawerRightList.setAdapter(adapter);

                        drawerLayout.closeDrawer(NavViewLeft);

                        // While tracking, the camera zooms to 12 around the user instead of the
                        // city centre.
                        if(gpsTracking){
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,12));
                            Log.e("###","Animate Camera 7");
                        }else{
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cityLatLng,12));
                            Log.e("###","Animate Camera 8");
                        }
                    }
                }
            }
        });

    }
}
