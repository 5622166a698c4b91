/*
 * Runs the app's main screen: a bottom-navigation bar swaps fragments over a Mapbox map that draws
 * POI icons and PA number labels from vector tiles on the user's server, styled by each feature's
 * status. The location engine callback keeps latitude, longitude and accuracy current. Every add
 * action checks that the map centre lies within boundRuleDistance metres of that fix. A place is
 * collected in a chain of calls: getPresignedLink, then the camera via dispatchTakePictureIntent,
 * then onActivityResult, then sendImage uploads the JPEG on a worker thread and sendLocation posts
 * the record. The takingPicturesState flag keeps a second request from starting while one is
 * pending, and checkImageUrl stops the same image from being posted twice. The user's collector
 * status decides which map layers and add buttons appear.
 */
package id.solvario.poin.view;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.image;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.rgba;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.mapbox.mapboxsdk.style.sources.VectorSource;

import id.solvario.poin.R;
import id.solvario.poin.brain.GeoCodeUpdateCityService;
import id.solvario.poin.brain.GetJsonString;
import id.solvario.poin.brain.GoToDetailMarker;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.ResponseReceiver;
import id.solvario.poin.brain.callback.ChangeStatus;
import id.solvario.poin.brain.callback.ChangeStyle;
import id.solvario.poin.brain.callback.CheckServerAsyncResponse;
import id.solvario.poin.model.User;
import id.solvario.poin.view.fragments.AccountFragment;
import id.solvario.poin.view.fragments.AchieveFragment;
import id.solvario.poin.view.fragments.HistoryFragment;
import id.solvario.poin.view.fragments.HomeFragment;
import id.solvario.poin.view.fragments.MapsFragment;
import id.solvario.poin.view.popup.PopUp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for its buttons, the bottom navigation, map readiness, Mapbox
 * location-permission results and map taps, so all of those callbacks run on this one instance and
 * share its fields.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback, PermissionsListener, MapboxMap.OnMapClickListener {
    /**
     * btnStyle, btnChangeCollectorStatus and btnBoundRule sit in the settings sidebar and are
     * shown only while settingsState is true; btnMaps is the middle button that first opens the
     * maps tab and then collects.
     */
    private ImageButton btnMapSettings, btnStyle, btnMaps, btnTrack, btnAddPoi, btnAddPa, btnChangeCollectorStatus, btnBoundRule;
    private Button btnRestartApps;
    private PermissionsManager permissionsManager;
    private RequestQueue requestQueue;
    private MapView mapView;
    private MapboxMap mapboxMap;
    private ImageView imgSideBarWhite, imgSideBarRedRight, imgSideBarRedLeft;
    private static final String ID_LAYOUT_POP_UP = "layout_pop_up";
    /**
     * trackState shows or hides the accuracy panel; settingsState opens or closes the settings
     * sidebar; boundRuleState chooses 300 or 30 metres; takingPicturesState becomes true when a
     * presigned-link request or an upload starts, and the handlers that end it set it back to
     * false; errorState decides whether the error layout shows on the maps tab; btnMidState
     * records whether the middle button has already opened the maps tab.
     */
    private boolean trackState = false, settingsState = false,
            boundRuleState = false, takingPicturesState = false, errorState = false, failedToLoadLocationState = true,
            btnMidState = false;
    /**
     * Limit in metres, compared against LatLng.distanceTo, which also measures in metres. With 30,
     * a map centre 25 m from the device passes and one 40 m away is refused; the bound-rule button
     * raises the limit to 300.
     */
    private int boundRuleDistance = 30;
    /**
     * Starting coordinates used until the location engine or the last-known-location read replaces
     * them. Accuracy is in metres and starts at 10, which is outside the 15 to 30 window that the
     * track button checks.
     */
    private double latitude = -6.908129, longitude = 107.627894, accuracy = 10, midLatitude = -6.908129, midLongitude = -6.908129;
    private ResponseReceiver receiver;
    private TextView txtAccuracy, txtBradcast;
    private SymbolLayer symbolLayerPoi, symbolLayerPa;
    private BottomNavigationView mBtmView;
    private CardView cardMaps;
    private int mMenuId;
    private Runnable mPendingUpdate;
    private boolean mTransforming;
    /**
     * These three ids are the names that addDetailImageToStyle gives the rendered pin bitmaps, and
     * the POI layer's match expression looks up icons by the same names. Renaming one side alone
     * leaves the icons blank.
     */
    private static final String ID_ICON_PIN_POINT_COLLECTED = "pin_point_collected";
    private static final String ID_ICON_PIN_POINT_APPROVED = "pin_point_approved";
    private static final String ID_ICON_PIN_POINT_SELECTED = "pin_point_selected";
    /**
     * Id of the POI symbol layer; onMapClick queries this layer id, so taps on PA labels are not
     * detected.
     */
    private static final String MARKER_LAYER_ID = "poi-id";
    private LinearLayout errorLayout;
    /**
     * imageUri is the MediaStore entry the camera writes into. url is the full presigned upload
     * address. imageUrl is that address cut after ".jpeg" and sent as the image reference.
     * checkImageUrl is the last imageUrl the server accepted.
     */
    private Uri imageUri;
    private String url = "", imageUrl = "", checkImageUrl = "";
    private LottieAnimationView animationCollected;
    /**
     * Id of the vector tile source for POI points; the POI symbol layer reads from it.
     */
    private static final String GEOJSON_SOURCE_ID = "poi-source";
    private ProgressBar progressBar, progressBarMidMaps;
    private Style style;
    private Helper helper;
    private AnimatedVectorDrawable animation;
    private ObjectAnimator animationBtnMid;
    private LocationEngine locationEngine;
    /**
     * Location updates are requested every 1000 ms, and the engine may hold them back for up to
     * 5000 ms (five intervals) before delivering.
     */
    private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
    private static final long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5;
    /**
     * Built with a reference to this activity when the field is created; the same instance is used
     * for requestLocationUpdates, getLastLocation and removeLocationUpdates, so removal matches
     * registration.
     */
    private LocationChangeListeningActivityLocationCallback callback = new LocationChangeListeningActivityLocationCallback(this);
    /**
     * Request code that onActivityResult uses to pick out the camera result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 111;
    private User userData = new User();
    /**
     * Font stack for the PA number labels; the loaded style has to supply glyphs under this name
     * for text to render.
     */
    private String[] fonts = new String[]{"Fira GO Regular"};
    private PopUp popUp;
    /**
     * Symbols that the navigation handlers and the status-change callback delete through
     * symbolManager when leaving the map or switching collector type.
     */
    private List<Symbol> symbolList = new ArrayList<>();
    private Boolean isSymbolClick = false;
    private String markerId = "";

    private static final String TAG = "cek";
    private SymbolManager symbolManager;

    /**
     * Mapbox.getInstance has to run before setContentView, because inflating the layout creates
     * the MapView, and the map needs the access token set first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_access_token));
        setContentView(R.layout.activity_main);

        cardMaps = findViewById(R.id.card_maps);
        errorLayout = findViewById(R.id.error_layout);
        btnStyle = findViewById(R.id.btn_style);
        btnStyle.setOnClickListener(this);
        btnTrack = findViewById(R.id.btn_track);
        btnTrack.setOnClickListener(this);
        btnAddPoi = findViewById(R.id.btn_add_poi);
        btnAddPoi.setOnClickListener(this);
        btnAddPa = findViewById(R.id.btn_add_pa);
        btnAddPa.setOnClickListener(this);
        btnMapSettings = findViewById(R.id.btn_map_settings);
        btnMapSettings.setOnClickListener(this);
        btnChangeCollectorStatus = findViewById(R.id.btn_change_collector_status);
        btnChangeCollectorStatus.setOnClickListener(this);
        btnBoundRule = findViewById(R.id.btn_bound_rule);
        btnBoundRule.setOnClickListener(this);
        btnRestartApps = findViewById(R.id.btn_restart_app);
        btnRestartApps.setOnClickListener(this);
        btnMaps = findViewById(R.id.btn_maps);
        btnMaps.setOnClickListener(this);
        animationCollected = findViewById(R.id.animation_view);
        imgSideBarRedRight = findViewById(R.id.img_sidebar_red);
        imgSideBarRedLeft = findViewById(R.id.img_sidebar_red_left);
        imgSideBarWhite = findViewById(R.id.img_sidebar_white);
        txtAccuracy = findViewById(R.id.text_accuracy);
        txtBradcast = findViewById(R.id.txt_broadcast_reciver);
        progressBar = findViewById(R.id.progressBar);
        progressBarMidMaps = findViewById(R.id.progressBar_add_mid_maps);

        // Home is marked checked here to match the HomeFragment that is loaded a few steps below.
        mBtmView = findViewById(R.id.bottom_nav);
        mBtmView.setOnNavigationItemSelectedListener(this);
        Menu viewMenu = mBtmView.getMenu();
        viewMenu.findItem(R.id.navigation_home).setChecked(true);

        // userData is loaded before Helper is built, and the collector-status check receives it so
        // the status button and the add buttons reflect the stored user.
        userData.init(this);
        requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        helper = new Helper(progressBar, requestQueue);
        helper.cekCollectorUserStatus(btnChangeCollectorStatus, userData, btnAddPa, btnAddPoi);

        Fragment fragment = HomeFragment.newInstance();
        // commitAllowingStateLoss lets the first fragment commit go through even when the activity
        // state has already been saved.
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.container, fragment).commitAllowingStateLoss();

        popUp = new PopUp(this);

        // The broadcast receiver, the reminder pop-up and the rating dialog are set up only when
        // location permission was already granted at creation; on a first launch without
        // permission none of the three run here.
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            try {
                // The receiver listens for this action with the default category, and onDestroy
                // unregisters it only when it was created.
                IntentFilter filter = new IntentFilter("com.mamlambo.intent.action.MESSAGE_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                receiver = new ResponseReceiver();
                registerReceiver(receiver, filter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            popUp.reminderPopUp();
            rateThisApps();
        }

        mapView = findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls, starting with onCreate here and continuing
        // in onStart, onResume, onPause, onStop, onLowMemory and onDestroy.
        mapView.onCreate(savedInstanceState);
        // getMapAsync calls onMapReady on this activity once the map can be used; every
        // style-dependent step waits for that call.
        mapView.getMapAsync(this);

        ApplicationInfo app;
        String appPath = getFilesDir().getPath() + File.separator;

        try {
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            bundle.getString("\"android.intent.action.MAIN\"");
        } catch (PackageManager.NameNotFoundException ex) {
        }

        // The loading indicator stays up for three seconds; the delayed task below hides it.
        helper.showLoading(true);

        final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Only warns when GPS is off; loading continues either way.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            helper.buildAlertMessageNoGps(MainActivity.this);
        }

        // After 3000 ms the loading indicator is hidden and the geocoding service gets the current
        // coordinates. If no fix has arrived in that time, the starting defaults are sent.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run()
                    {
                        helper.showLoading(false);
                        Intent mServiceIntent = new Intent(MainActivity.this, GeoCodeUpdateCityService.class);
                        mServiceIntent.putExtra(GeoCodeUpdateCityService.EXTRA_LATITUDE, latitude);
                        mServiceIntent.putExtra(GeoCodeUpdateCityService.EXTRA_LONGITUDE, longitude);
                        startService(mServiceIntent);
                    }
                }, 3000);
    }

    /**
     * Keeps the map and loads the style from a raw JSON resource. Everything that needs the style
     * (click handling, images, sources, layers, location component) happens in onStyleLoaded,
     * which also sets the style field that other methods check for null.
     */
    @Override
    public void onMapReady(@NonNull final MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.setStyle(new Style.Builder().fromJson(new GetJsonString().getString(MainActivity.this, R.raw.classic1)),
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        MainActivity.this.style = style;

                        // The click listener is added once the style exists, so onMapClick can
                        // query the POI layer.
                        mapboxMap.addOnMapClickListener(MainActivity.this);

                        // The pin bitmaps are registered before the layers that name them are
                        // added, so icons resolve on the first render.
                        addDetailImageToStyle(style);

                        // Starts at a fixed point at zoom 20; once the location component is
                        // active, its tracking camera mode moves the view to the user.
                        CameraPosition position = new CameraPosition.Builder()
                                .target(new LatLng(-6.175755, 106.826842))
                                .zoom(20)
                                .tilt(0)
                                .build();

                        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

                        // Mapbox fills in the {z}/{x}/{y} placeholders for each tile and sends the
                        // user token as a query parameter; "2.1.0" is the TileJSON version the
                        // TileSet declares.
                        final String[] url_poi = {userData.getUserUrl() + "mvt/poi/{z}/{x}/{y}?token=" + userData.getToken()};
                        TileSet tileSetPoi = new TileSet("2.1.0", url_poi);
                        VectorSource vectorPoi = new VectorSource(GEOJSON_SOURCE_ID, tileSetPoi);
                        style.addSource(vectorPoi);

                        // Points are hidden below zoom 15, and the source layer name "poi" has to
                        // match the layer name inside the vector tiles or nothing draws.
                        symbolLayerPoi = new SymbolLayer(MARKER_LAYER_ID, GEOJSON_SOURCE_ID);
                        symbolLayerPoi.setMinZoom(15);
                        symbolLayerPoi.setSourceLayer("poi");
                        // Chooses the icon from the feature's "status" property: Pending and
                        // Collected get the collected pin, Validated and Submitted get the
                        // approved pin, and any other value falls through to the empty image name,
                        // so that feature draws no icon.
                        symbolLayerPoi.withProperties(PropertyFactory.iconImage(
                                match(
                                        get("status"),
                                        image(literal("")),
                                        stop("Pending", image(literal(ID_ICON_PIN_POINT_COLLECTED))),
                                        stop("Collected", image(literal(ID_ICON_PIN_POINT_COLLECTED))),
                                        stop("Validated", image(literal(ID_ICON_PIN_POINT_APPROVED))),
                                        stop("Submitted", image(literal(ID_ICON_PIN_POINT_APPROVED)))
                                )),
                                PropertyFactory.iconAllowOverlap(true)
                        );

                        // PA tiles come from a second endpoint with the same placeholder and token
                        // scheme, under their own source id.
                        final String[] url_pa = {userData.getUserUrl() + "mvt/pa/{z}/{x}/{y}?token=" + userData.getToken()};
                        TileSet tileSetPa = new TileSet("2.1.0", url_pa);
                        VectorSource vectorPa = new VectorSource("pa-source", tileSetPa);
                        style.addSource(vectorPa);

                        symbolLayerPa = new SymbolLayer("pa-id", "pa-source");
                        symbolLayerPa.setMinZoom(15);
                        symbolLayerPa.setSourceLayer("pa");
                        // PA features are drawn as text showing their "number" property. The
                        // colour depends on status: yellow for Pending and Collected, green for
                        // Validated and Submitted. The fallback has alpha 0.0, so any other status
                        // is drawn fully transparent.
                        symbolLayerPa.withProperties(
                                PropertyFactory.textField(get("number")),
                                PropertyFactory.textFont(fonts),
                                PropertyFactory.textSize(10f),
                                PropertyFactory.textColor(
                                        match(get("status"),
                                                rgba(244, 214, 91, 0.0),
                                                stop("Pending", rgba(244, 214, 91, 1.0)),
                                                stop("Collected", rgba(244, 214, 91, 1.0)),
                                                stop("Validated", rgba(82, 187, 92, 1.0)),
                                                stop("Submitted", rgba(82, 187, 92, 1.0)))
                                ),
                                PropertyFactory.textAllowOverlap(true)
                        );

                        // A places collector ("poi", "POI", "Places Collector") gets only the POI
                        // layer, a house-number collector ("pa", "PA", "House Number Collector")
                        // gets only the PA layer, and any other status gets both. Each add is
                        // preceded by a getLayer check, because Mapbox throws when a layer id
                        // already exists in the style.
                        if (userData.getCollectorStatus().equals("poi") || userData.getCollectorStatus().equals("POI") || userData.getCollectorStatus().equals("Places Collector")) {
                            if (style.getLayer(symbolLayerPoi.getId()) == null) {
                                style.addLayer(symbolLayerPoi);
                            }
                        } else if (userData.getCollectorStatus().equals("pa") || userData.getCollectorStatus().equals("PA") || userData.getCollectorStatus().equals("House Number Collector")) {
                            if (style.getLayer(symbolLayerPa.getId()) == null) {
                                style.addLayer(symbolLayerPa);
                            }
                        } else {
                            if (style.getLayer(symbolLayerPoi.getId()) == null) {
                                style.addLayer(symbolLayerPoi);
                            }
                            if (style.getLayer(symbolLayerPa.getId()) == null) {
                                style.addLayer(symbolLayerPa);
                            }
                        }

                        // A SymbolManager belongs to one style, so one is created here for the
                        // style that has just loaded.
                        symbolManager = new SymbolManager(mapView, mapboxMap, style);
                        mapboxMap.getUiSettings().setCompassEnabled(true);
                        mapboxMap.getUiSettings().setCompassGravity(Gravity.CENTER_HORIZONTAL);
                        // The location component needs the loaded style, so it is enabled only
                        // from inside this callback.
                        enableLocationComponent(style);
                    }
                });
    }

    /**
     * Inflates the three pin layouts, renders each to a bitmap and registers it under its icon id.
     * A new style does not keep the images of the previous one, so the style-change callback calls
     * this again.
     */
    private void addDetailImageToStyle(Style style) {
        View pin_point_collected = LayoutInflater.from(this).inflate(R.layout.pinpoint_collected, null);
        View pin_point_approved = LayoutInflater.from(this).inflate(R.layout.pinpoint_approved, null);
        View pin_point_selected = LayoutInflater.from(this).inflate(R.layout.pinpoint_selected, null);

        style.addImage(ID_ICON_PIN_POINT_COLLECTED, getBitmapFromView(pin_point_collected));
        style.addImage(ID_ICON_PIN_POINT_APPROVED, getBitmapFromView(pin_point_approved));
        style.addImage(ID_ICON_PIN_POINT_SELECTED, getBitmapFromView(pin_point_selected));
    }

    /**
     * Converts the tap to screen pixels and checks a 20 by 20 pixel box around it against the POI
     * layer only; a tap at (300, 500) searches x 290 to 310 and y 490 to 510. Only the first
     * feature found is opened, and true is returned to consume the tap. An empty result returns
     * false so the tap passes on.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        View viewMarker = LayoutInflater.from(this).inflate(R.layout.pop_up_marker, null);
        PointF pointF = mapboxMap.getProjection().toScreenLocation(point);
        RectF rectF = new RectF(pointF.x - 10, pointF.y - 10, pointF.x + 10, pointF.y + 10);
        List<Feature> features = mapboxMap.queryRenderedFeatures(rectF, MARKER_LAYER_ID);
        if (features.size() > 0) {
            Feature feature = features.get(0);
            progressBar.setVisibility(View.VISIBLE);
            try {
                // The tile feature's id is kept in markerId and handed to GoToDetailMarker, which
                // loads that point's details using the user data and the shared queue.
                markerId = feature.id();
                GoToDetailMarker goToDetailMarker = new GoToDetailMarker(MainActivity.this, markerId, userData, requestQueue);
                goToDetailMarker.goToDetail();
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size from its layout. The bitmap
     * is created at exactly that size, and the view is laid out and drawn into it. A view that
     * measures zero wide or high makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * With permission granted, activates the component with useDefaultLocationEngine(false), so it
     * runs no engine of its own and shows only the fixes that the callback pushes in through
     * forceLocationUpdate. Without permission it asks through PermissionsManager, and the answer
     * arrives in onPermissionResult.
     */
    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent(@NonNull final Style style) {
        if (PermissionsManager.areLocationPermissionsGranted(this)) {

            final LocationComponent locationComponent = mapboxMap.getLocationComponent();

            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(this, style)
                            .useDefaultLocationEngine(false)
                            .build());

            locationComponent.setLocationComponentEnabled(true);

            // TRACKING keeps the camera on the user's position, and COMPASS draws the puck with a
            // bearing arrow.
            locationComponent.setCameraMode(CameraMode.TRACKING);
            locationComponent.setRenderMode(RenderMode.COMPASS);

            try {
                // 500 ms after activation, copies the component's last known location into
                // latitude and longitude if it has one, so collection can start before the first
                // engine update arrives.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (locationComponent.getLastKnownLocation() != null) {
                                    latitude = locationComponent.getLastKnownLocation().getLatitude();
                                    longitude = locationComponent.getLastKnownLocation().getLongitude();
                                }
                            }
                        }, 500);
            } catch (Exception e) {
            }

            initLocationEngine();
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    /**
     * Stops any earlier engine before making a new one, picks the best available engine, and asks
     * for high-accuracy updates on the main looper. getLastLocation then sends any cached fix to
     * the same callback.
     */
    @SuppressWarnings({"MissingPermission"})
    private void initLocationEngine() {
        // Opening the maps tab again makes a new engine, so the previous one stops first.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        // Mapbox's provider returns the Google Play services engine when that is available and the
        // platform engine otherwise.
        locationEngine = LocationEngineProvider.getBestLocationEngine(this);

        LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();
        // Updates arrive on the main looper, which lets the callback change views such as
        // txtAccuracy directly.
        locationEngine.requestLocationUpdates(request, callback, getMainLooper());
        locationEngine.getLastLocation(callback);
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
    }

    /**
     * The request only comes from enableLocationComponent, which runs after onMapReady has set
     * mapboxMap, so the map exists here. If the user grants, the component is enabled on the
     * current style; if the user refuses, the activity finishes.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            mapboxMap.getStyle(new Style.OnStyleLoaded() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    enableLocationComponent(style);
                }
            });
        } else {
            finish();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {

        // Each case handles one of the buttons registered in onCreate.
        switch (v.getId()) {
            // Opening shows the red sidebar, scales it from 0 to 1 and turns the button. The three
            // settings buttons appear only when the sidebar's animation ends. Rotation values are
            // absolute, so opening and closing switch the button between 90 and -90 degrees.
            case R.id.btn_map_settings:
                if (settingsState == false) {
                    settingsState = true;

                    imgSideBarRedLeft.setVisibility(View.VISIBLE);
                    helper.scaleView(imgSideBarRedLeft, 0f, 1f);

                    btnMapSettings.animate().rotation(90).setDuration(350).start();

                    imgSideBarRedLeft.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            btnStyle.setVisibility(View.VISIBLE);
                            btnChangeCollectorStatus.setVisibility(View.VISIBLE);
                            btnBoundRule.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    // Closing hides the sidebar and the three settings buttons at once, without
                    // waiting for an animation.
                    settingsState = false;

                    imgSideBarRedLeft.setVisibility(View.GONE);
                    helper.scaleView(imgSideBarRedLeft, 1f, 0f);
                    btnMapSettings.animate().rotation(-90).setDuration(350).start();

                    btnStyle.setVisibility(View.GONE);
                    btnChangeCollectorStatus.setVisibility(View.GONE);
                    btnBoundRule.setVisibility(View.GONE);
                }
                break;
            // Shows or hides the accuracy panel. In both cases the camera flies to the current
            // fix.
            case R.id.btn_track:
                if (trackState == false) {
                    trackState = true;

                    imgSideBarRedRight.setVisibility(View.VISIBLE);
                    helper.scaleView(imgSideBarRedRight, 0f, 1f);

                    imgSideBarRedRight.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            txtAccuracy.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    trackState = false;
                    imgSideBarRedRight.setVisibility(View.GONE);
                    helper.scaleView(imgSideBarRedRight, 1f, 0f);
                    txtAccuracy.setVisibility(View.GONE);
                }

                trackLocation();

                // Coordinates are sent only when accuracy is strictly between 15 and 30 metres: 20
                // sends, while 10, 15 and 30 do not. The format keeps at most six decimals with a
                // dot, so -6.9081294 becomes "-6.908129".
                if (accuracy > 15 && accuracy < 30) {

                    DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));

                    Intent mServiceIntent = new Intent(MainActivity.this, GeoCodeUpdateCityService.class);
                    mServiceIntent.putExtra(GeoCodeUpdateCityService.EXTRA_LATITUDE, latitude);
                    mServiceIntent.putExtra(GeoCodeUpdateCityService.EXTRA_LONGITUDE, longitude);
                    startService(mServiceIntent);

                    helper.updateLocation(df.format(latitude), df.format(longitude), userData.getToken(), MainActivity.this);
                }

                break;
            // A general collector adds a place with this button. GPS has to be on and errorState
            // false. The add buttons are hidden and the middle button shows a spinner. The map
            // centre is then measured against the device fix.
            case R.id.btn_add_poi:
                final LocationManager managerPoi = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (!managerPoi.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    helper.buildAlertMessageNoGps(MainActivity.this);
                } else {
                    if (errorState == false) {
                        userData.init(this);
                        if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                            btnAddPoi.setVisibility(View.GONE);
                            btnAddPa.setVisibility(View.GONE);
                        }

                        btnMaps.setImageResource(R.drawable.ic_maps_blank);
                        progressBarMidMaps.setVisibility(View.VISIBLE);

                        midLatitude = mapboxMap.getCameraPosition().target.getLatitude();
                        midLongitude = mapboxMap.getCameraPosition().target.getLongitude();

                        LatLng latLng = new LatLng(latitude, longitude);
                        LatLng midLatLng = new LatLng(midLatitude, midLongitude);

                        // Within the limit, a presigned link is requested unless one is already
                        // pending. Outside it, a warning names the limit and the buttons and
                        // middle icon are restored.
                        if (latLng.distanceTo(midLatLng) < boundRuleDistance) {
                            if (takingPicturesState == false) {
                                takingPicturesState = true;
                                getPresignedLink(userData.getToken(), midLatitude, midLongitude, latitude, longitude);
                            }
                        } else {
                            helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Maximum " + String.valueOf(boundRuleDistance) + "m From Your Location");
                            userData.init(this);
                            if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                                btnAddPoi.setVisibility(View.VISIBLE);
                                btnAddPa.setVisibility(View.VISIBLE);
                            }

                            btnMaps.setImageResource(R.drawable.ic_maps);
                            progressBarMidMaps.setVisibility(View.GONE);
                        }

                    }
                }

                break;
            // Adds a house-number point with the same GPS, errorState and distance checks. The PA
            // pop-up receives the map centre, the device fix, the queue and the map, and does the
            // rest.
            case R.id.btn_add_pa:
                final LocationManager managerPa = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (!managerPa.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    helper.buildAlertMessageNoGps(MainActivity.this);
                } else {
                    if (errorState == false) {
                        midLatitude = mapboxMap.getCameraPosition().target.getLatitude();
                        midLongitude = mapboxMap.getCameraPosition().target.getLongitude();

                        LatLng latLng = new LatLng(latitude, longitude);
                        LatLng midLatLng = new LatLng(midLatitude, midLongitude);

                        if (latLng.distanceTo(midLatLng) < boundRuleDistance) {
                            popUp = new PopUp(this);
                            popUp.addPAPopUp(midLatitude, midLongitude, latitude, longitude, requestQueue, animationCollected, MainActivity.this, mapboxMap);
                        } else {
                            helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Maximum " + String.valueOf(boundRuleDistance) + "m From Your Location");
                        }
                    }
                }
                break;
            case R.id.btn_restart_app:
                helper.restartApp(MainActivity.this);
                break;
            // The pop-up swaps the map style and passes the new style back. A new style starts
            // without the previous images, sources and layers, so all of them are rebuilt here in
            // the same order as in onMapReady.
            case R.id.btn_style:
                popUp = new PopUp(this);
                popUp.changeStyleMapPopUp(mapboxMap, new ChangeStyle() {
                    @Override
                    public void onFinish(Style styleCallback) {
                        style = styleCallback;
                        addDetailImageToStyle(style);

                        final String[] url_poi = {userData.getUserUrl() + "mvt/poi/{z}/{x}/{y}?token=" + userData.getToken()};
                        TileSet tileSetPoi = new TileSet("2.1.0", url_poi);
                        VectorSource vectorPoi = new VectorSource(GEOJSON_SOURCE_ID, tileSetPoi);
                        style.addSource(vectorPoi);

                        symbolLayerPoi = new SymbolLayer(MARKER_LAYER_ID, GEOJSON_SOURCE_ID);
                        symbolLayerPoi.setMinZoom(15);
                        symbolLayerPoi.setSourceLayer("poi");
                        symbolLayerPoi.withProperties(PropertyFactory.iconImage(
                                match(
                                        get("status"),
                                        image(literal("")),
                                        stop("Pending", image(literal(ID_ICON_PIN_POINT_COLLECTED))),
                                        stop("Collected", image(literal(ID_ICON_PIN_POINT_COLLECTED))),
                                        stop("Validated", image(literal(ID_ICON_PIN_POINT_APPROVED))),
                                        stop("Submitted", image(literal(ID_ICON_PIN_POINT_APPROVED)))
                                )),
                                PropertyFactory.iconAllowOverlap(true)
                        );

                        final String[] url_pa = {userData.getUserUrl() + "mvt/pa/{z}/{x}/{y}?token=" + userData.getToken()};
                        TileSet tileSetPa = new TileSet("2.1.0", url_pa);
                        VectorSource vectorPa = new VectorSource("pa-source", tileSetPa);
                        style.addSource(vectorPa);

                        symbolLayerPa = new SymbolLayer("pa-id", "pa-source");
                        symbolLayerPa.setMinZoom(15);
                        symbolLayerPa.setSourceLayer("pa");
                        // Here the fallback colour has alpha 1.0, so after a style change PA
                        // labels with any other status show in the pending yellow.
                        symbolLayerPa.withProperties(
                                PropertyFactory.textField(get("number")),
                                PropertyFactory.textFont(fonts),
                                PropertyFactory.textSize(10f),
                                PropertyFactory.textColor(
                                        match(get("status"),
                                                rgba(244, 214, 91, 1.0),
                                                stop("Pending", rgba(244, 214, 91, 1.0)),
                                                stop("Collected", rgba(244, 214, 91, 1.0)),
                                                stop("Validated", rgba(82, 187, 92, 1.0)),
                                                stop("Submitted", rgba(82, 187, 92, 1.0)))
                                ),
                                PropertyFactory.textAllowOverlap(true)
                        );

                        // The user is read again so the layer choice follows the collector status
                        // currently stored.
                        userData.init(MainActivity.this);

                        if (userData.getCollectorStatus().equals("poi") || userData.getCollectorStatus().equals("POI") || userData.getCollectorStatus().equals("Places Collector")) {
                            if (style.getLayer(symbolLayerPoi.getId()) == null) {
                                style.addLayer(symbolLayerPoi);
                            }
                        } else if (userData.getCollectorStatus().equals("pa") || userData.getCollectorStatus().equals("PA") || userData.getCollectorStatus().equals("House Number Collector")) {
                            if (style.getLayer(symbolLayerPa.getId()) == null) {
                                style.addLayer(symbolLayerPa);
                            }
                        } else {
                            if (style.getLayer(symbolLayerPoi.getId()) == null) {
                                style.addLayer(symbolLayerPoi);
                            }
                            if (style.getLayer(symbolLayerPa.getId()) == null) {
                                style.addLayer(symbolLayerPa);
                            }
                        }
                        // The old SymbolManager was bound to the replaced style, so a new one is
                        // made for this style.
                        symbolManager = new SymbolManager(mapView, mapboxMap, style);
                    }
                });
                break;
            // The pop-up changes the collector status and receives the style and both layers so it
            // can swap them. When it finishes, any tracked symbols are deleted and a fresh
            // SymbolManager is built on the current style.
            case R.id.btn_change_collector_status:
                PopUp statusPopUp = new PopUp(this);

                statusPopUp.changeStatusInMapPopUp(requestQueue, btnChangeCollectorStatus, btnAddPa, btnAddPoi, btnMaps, style, symbolLayerPoi, symbolLayerPa, new ChangeStatus() {
                    @Override
                    public void finishChangeStatus() {
                        if (symbolList.size() > 0) {
                            symbolManager.delete(symbolList);
                            symbolManager.getAnnotations().clear();
                        }

                        symbolManager = new SymbolManager(mapView, mapboxMap, style);
                    }
                });
                break;
            // For users whose country is "Indonesia" the toggle is refused and the distance does
            // not change. Everyone else switches between 300 and 30 metres, and the icon and
            // message change to match.
            case R.id.btn_bound_rule:
                if (userData.getCountry().equals("Indonesia")) {
                    helper.customToast(this, R.drawable.ic_toast_warning, "This features is no longer available in your country");
                } else {
                    if (boundRuleState == false) {
                        boundRuleState = true;
                        boundRuleDistance = 300;
                        btnBoundRule.setImageResource(R.drawable.ic_bound_rule_non_active);
                        helper.customToast(MainActivity.this, R.drawable.ic_bound_rule_non_active, "You Can Take Data Above 30m");
                    } else {
                        boundRuleState = false;
                        boundRuleDistance = 30;
                        btnBoundRule.setImageResource(R.drawable.ic_bound_rule_active);
                        helper.customToast(MainActivity.this, R.drawable.ic_bound_rule_active, "Must Take Data Below 30m");
                    }
                }
                break;
            // The first tap (btnMidState false) opens the maps tab. setSelectedItemId calls
            // onNavigationItemSelected, which runs the maps-tab setup. Later taps collect,
            // depending on collector status.
            case R.id.btn_maps:
                if (btnMidState == false) {
                    // First tap: show the layers for the collector type and open the maps tab
                    showCollectorLayers(userData);
                    helper.midButtonAnim(btnMaps, true, userData, animationBtnMid);

                    BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);
                    bottomNavigationView.setSelectedItemId(R.id.navigation_maps);

                    Fragment fragment = MapsFragment.newInstance();
                    if (errorState == false) {
                        cardMaps.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        cardMaps.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.container, fragment).commit();
                } else {
                    // A places collector goes through the photo chain and a house-number collector
                    // opens the PA pop-up, each after the GPS, errorState and distance checks. Any
                    // other status has no branch here and adds with the separate add buttons
                    // instead.
                    userData.init(this);
                    LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

                    if (userData.getCollectorStatus().equals("poi") || userData.getCollectorStatus().equals("POI") || userData.getCollectorStatus().equals("Places Collector")) {

                        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            helper.buildAlertMessageNoGps(MainActivity.this);
                        } else {
                            if (errorState == false) {
                                btnMaps.setImageResource(R.drawable.ic_maps_blank);
                                progressBarMidMaps.setVisibility(View.VISIBLE);

                                midLatitude = mapboxMap.getCameraPosition().target.getLatitude();
                                midLongitude = mapboxMap.getCameraPosition().target.getLongitude();

                                LatLng latLng = new LatLng(latitude, longitude);
                                LatLng midLatLng = new LatLng(midLatitude, midLongitude);

                                if (latLng.distanceTo(midLatLng) < boundRuleDistance) {
                                    if (takingPicturesState == false) {
                                        takingPicturesState = true;

                                        getPresignedLink(userData.getToken(), midLatitude, midLongitude, latitude, longitude);
                                    }

                                } else {
                                    helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Maximum " + String.valueOf(boundRuleDistance) + "m From Your Location");
                                    // A places-only collector's middle button goes back to the
                                    // places icon rather than the general maps icon.
                                    btnMaps.setImageResource(R.drawable.ic_maps_places);
                                    progressBarMidMaps.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if (userData.getCollectorStatus().equals("pa") || userData.getCollectorStatus().equals("PA") || userData.getCollectorStatus().equals("House Number Collector")) {

                        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            helper.buildAlertMessageNoGps(MainActivity.this);
                        } else {
                            if (errorState == false) {
                                midLatitude = mapboxMap.getCameraPosition().target.getLatitude();
                                midLongitude = mapboxMap.getCameraPosition().target.getLongitude();

                                LatLng latLng = new LatLng(latitude, longitude);
                                LatLng midLatLng = new LatLng(midLatitude, midLongitude);

                                if (latLng.distanceTo(midLatLng) < boundRuleDistance) {
                                    PopUp paPopUp = new PopUp(this);
                                    paPopUp.addPAPopUp(midLatitude, midLongitude, latitude, longitude, requestQueue, animationCollected, MainActivity.this, mapboxMap);
                                } else {
                                    helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Maximum " + String.valueOf(boundRuleDistance) + "m From Your Location");
                                }
                            }
                        }
                    }
                }
                // Set after either branch, so from now on a tap collects instead of opening the
                // tab.
                btnMidState = true;
                break;
        }
    }

    /**
     * Shows the layers for the collector status, removing the other one, and rebuilds the
     * SymbolManager on the style. Until the style has loaded, its own callback adds the layers.
     */
    private void showCollectorLayers(User user) {
        if (style == null) {
            return;
        }
        if (user.getCollectorStatus().equals("poi") || user.getCollectorStatus().equals("POI") || user.getCollectorStatus().equals("Places Collector")) {
            if (style.getLayer(symbolLayerPoi.getId()) == null) {
                style.addLayer(symbolLayerPoi);
            }
            // Unlike the style-loaded callbacks, this also removes the other type's layer, so
            // changing from places to house numbers hides the POI points.
            if (style.getLayer(symbolLayerPa.getId()) != null) {
                style.removeLayer(symbolLayerPa);
            }
        } else if (user.getCollectorStatus().equals("pa") || user.getCollectorStatus().equals("PA") || user.getCollectorStatus().equals("House Number Collector")) {
            if (style.getLayer(symbolLayerPa.getId()) == null) {
                style.addLayer(symbolLayerPa);
            }
            if (style.getLayer(symbolLayerPoi.getId()) != null) {
                style.removeLayer(symbolLayerPoi);
            }
        } else {
            if (style.getLayer(symbolLayerPoi.getId()) == null) {
                style.addLayer(symbolLayerPoi);
            }
            if (style.getLayer(symbolLayerPa.getId()) == null) {
                style.addLayer(symbolLayerPa);
            }
        }
        symbolManager = new SymbolManager(mapView, mapboxMap, style);
    }

    /**
     * Moves the camera to the current fix at zoom 17 over 1000 ms. Any exception is swallowed,
     * including the one thrown when mapboxMap is still null because the map is not ready.
     */
    private void trackLocation() {
        try {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(17)
                    .tilt(0)
                    .build();

            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
        } catch (Exception ex) {
        }
    }

    /**
     * Goes through every installed application and counts those, other than this app, whose
     * requested permissions include ACCESS_MOCK_LOCATION; it returns true when the count is above
     * zero. A package removed between the listing and the lookup throws NameNotFoundException and
     * is skipped.
     */
    public static boolean areThereMockPermissionApps(Context context) {
        int count = 0;

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (count > 0)
            return true;
        return false;
    }

    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checked every time the maps tab opens. INTERNET, ACCESS_WIFI_STATE and ACCESS_NETWORK_STATE
     * are normal permissions granted at install, so only location, storage and camera can trigger
     * a prompt.
     */
    private static final String[] RUNTIME_PERMISSIONS =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.CAMERA
            };

    /**
     * Code for this activity's own permission request; results with any other code go to
     * PermissionsManager and then to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Returns false at the first permission not granted. Below Android M, or for a null array, it
     * returns true, because those versions grant permissions at install time.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * permissionsManager exists only after enableLocationComponent has asked for location
     * permission. Until then every result returns here, including those for the request made when
     * the maps tab opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionsManager == null) {
            return;
        }

        // PermissionsManager matches its own request and reports through onPermissionResult.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Shows a toast for each denied permission. When the system will not show a
                // rationale, for example after "don't ask again", the message points to the
                // settings screen instead.
                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                            Toast.makeText(this, "Required permission "+permissions[index]+" not granted. Please go to settings and turn on for sample app", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, "Required permission "+permissions[index]+" not granted", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity and its map stay in
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        startActivity(a);
    }

    /**
     * Resets the tab icons, checks only the tapped item and prepares that tab. A second switch
     * resets the middle button when leaving the maps tab, and the chosen fragment then replaces
     * the container.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);

        // With a reselect listener set, tapping the tab that is already selected goes to this
        // empty handler and does not call this method again.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

            }
        });
        Menu viewMenu = bottomNavigationView.getMenu();

        MenuItem homeItem = viewMenu.findItem(R.id.navigation_home);
        homeItem.setIcon(R.drawable.ic_home);

        MenuItem accountItem = viewMenu.findItem(R.id.navigation_account);
        accountItem.setIcon(R.drawable.ic_account);

        MenuItem historyItem = viewMenu.findItem(R.id.navigation_history);
        historyItem.setIcon(R.drawable.ic_history);

        mMenuId = menuItem.getItemId();
        // Walks the whole menu so that exactly one item, the tapped one, stays checked.
        for (int i = 0; i < mBtmView.getMenu().size(); i++) {
            MenuItem menuItem2 = mBtmView.getMenu().getItem(i);
            boolean isChecked = menuItem2.getItemId() == menuItem.getItemId();
            menuItem2.setChecked(isChecked);
        }
        Fragment fragment = null;
        switch (menuItem.getItemId()) {
            case R.id.navigation_maps:

                // Warns if GPS is off and asks for the runtime permissions still missing; neither
                // stops the tab from opening.
                final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    helper.buildAlertMessageNoGps(MainActivity.this);
                }

                if (!hasPermissions(MainActivity.this, RUNTIME_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, RUNTIME_PERMISSIONS, REQUEST_CODE_ASK_PERMISSIONS);
                }

                // This needs the style from onMapReady. Until the style has loaded, its own
                // callback enables the location component and adds the layers instead.
                if (style != null) {
                    enableLocationComponent(style);
                }

                // Marks the maps tab as open, so the next tap on the middle button collects
                // instead of navigating.
                btnMidState = true;
                User u = new User();
                u.init(this);
                helper.midButtonAnim(btnMaps, true, u, animationBtnMid);

                // "poi and pa", "POI & PA" and "General Collector" count as general collectors,
                // which get the separate add-place and add-house-number buttons; every other
                // status has them hidden.
                if (u.getCollectorStatus().equals("poi and pa") || u.getCollectorStatus().equals("POI & PA") || u.getCollectorStatus().equals("General Collector")) {
                    helper.papoiAnim(btnAddPoi, true);
                    helper.papoiAnim(btnAddPa, true);
                } else {
                    helper.papoiAnim(btnAddPoi, false);
                    helper.papoiAnim(btnAddPa, false);
                }

                helper.cekCollectorUserStatus(btnChangeCollectorStatus, u, btnAddPa, btnAddPoi);

                fragment = MapsFragment.newInstance();
                if (errorState == false) {
                    cardMaps.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    cardMaps.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                // Runs after the status check above, so the layers match the user just loaded.
                showCollectorLayers(u);
                break;
            case R.id.navigation_home:
                // Leaving the map deletes the tracked symbols; the same cleanup appears in each
                // non-map tab.
                if (symbolList.size() > 0) {
                    symbolManager.delete(symbolList);
                    symbolManager.getAnnotations().clear();
                }

                // Tints the home icon red by changing its drawable directly.
                menuItem.getIcon().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

                fragment = HomeFragment.newInstance();
                cardMaps.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;
            case R.id.navigation_achieve:
                if (symbolList.size() > 0) {
                    symbolManager.delete(symbolList);
                    symbolManager.getAnnotations().clear();
                }

                menuItem.setIcon(R.drawable.ic_achieve);
                fragment = AchieveFragment.newInstance();
                cardMaps.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;
            case R.id.navigation_history:
                if (symbolList.size() > 0) {
                    symbolManager.delete(symbolList);
                    symbolManager.getAnnotations().clear();
                }

                fragment = HistoryFragment.newInstance();
                cardMaps.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;
            case R.id.navigation_account:
                if (symbolList.size() > 0) {
                    symbolManager.delete(symbolList);
                    symbolManager.getAnnotations().clear();
                }

                fragment = AccountFragment.newInstance();
                cardMaps.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;
        }

        // Any non-map tab resets the middle button if the maps tab was open, and hides a general
        // collector's add buttons. The mid animation runs only once, when btnMidState was still
        // true.
        switch (menuItem.getItemId()) {
            case R.id.navigation_account:
            case R.id.navigation_achieve:
            case R.id.navigation_history:
            case R.id.navigation_home:
                if (btnMidState == true) {
                    btnMidState = false;
                    User u = new User();
                    u.init(this);
                    helper.midButtonAnim(btnMaps, false, u, animationBtnMid);

                    if (u.getCollectorStatus().equals("poi and pa") || u.getCollectorStatus().equals("POI & PA") || u.getCollectorStatus().equals("General Collector")) {
                        helper.papoiAnim(btnAddPoi, false);
                        helper.papoiAnim(btnAddPa, false);
                    }
                }
                break;
        }

        // A menu id that no case handles leaves fragment null, so no transaction is made.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.container, fragment).commit();
        }

        return true;
    }

    /**
     * Handles the camera result. Once a photo has been taken and not yet posted (imageUrl differs
     * from checkImageUrl), the full image is read from imageUri and uploaded unless a request is
     * already running. A cancelled capture restores the buttons for the collector type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // After sendLocation succeeds, checkImageUrl equals that imageUrl, so a second
                // camera result for the same presigned link posts nothing until a new link has
                // been fetched.
                if (!imageUrl.equals(checkImageUrl)) {
                    try {
                        userData.init(this);
                        // The camera wrote the full-size photo to imageUri because
                        // dispatchTakePictureIntent passed it as EXTRA_OUTPUT, so the image is
                        // read from there rather than from the result intent.
                        Bitmap selectedImageOg = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        selectedImageOg.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                        ByteArrayInputStream bs = new ByteArrayInputStream(bytes.toByteArray());
                        Bitmap selectedImage = BitmapFactory.decodeStream(bs);

                        if (takingPicturesState == false) {
                            takingPicturesState = true;

                            userData.init(this);
                            if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                                btnAddPoi.setVisibility(View.GONE);
                                btnAddPa.setVisibility(View.GONE);
                            }

                            btnMaps.setImageResource(R.drawable.ic_maps_blank);
                            progressBarMidMaps.setVisibility(View.VISIBLE);

                            // The original bitmap is uploaded to the presigned url; sendImage
                            // compresses it again while writing.
                            sendImage(url, selectedImageOg, userData.getToken());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure reading or preparing the image restores the buttons and
                        // shows the failure toast.
                        failedToCollectPhoto();
                    }
                }
            } else {
                userData.init(this);
                if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                    btnAddPoi.setVisibility(View.VISIBLE);
                    btnAddPa.setVisibility(View.VISIBLE);

                    btnMaps.setImageResource(R.drawable.ic_maps);
                    progressBarMidMaps.setVisibility(View.GONE);
                } else {
                    btnMaps.setImageResource(R.drawable.ic_maps_places);
                    progressBarMidMaps.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * PUTs a fixed request body to the user's poi/getpresigned endpoint with the token header. The
     * "message" field of the reply is the upload URL. The text before ".jpeg" plus ".jpeg" becomes
     * imageUrl: "bucket/abc.jpeg?sig=1" gives "bucket/abc.jpeg". The camera is then opened. The
     * coordinate parameters are not part of the request.
     */
    private void getPresignedLink(final String token, double midLat, double midLng, double lat, double lng) {
        try {
            // This local User shadows the field, and the response listeners below re-read and use
            // this local copy.
            User userData = new User();
            userData.init(this);
            String URL = userData.getUserUrl() + "poi/getpresigned";
            JSONObject jBody = new JSONObject();
            jBody.put("type", "getPresigned");
            jBody.put("imageKey", "Apa.jpg");
            jBody.put("imageType", "image/jpeg");
            jBody.put("imageExtension", ".jpeg");
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, URL, jBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    userData.init(MainActivity.this);
                    // Cleared before parsing, so a reply without "message" still allows a new
                    // request on the next tap.
                    takingPicturesState = false;
                    try {
                        url = response.getString("message");

                        String[] results = url.split(".jpeg");
                        imageUrl = results[0] + ".jpeg";

                        dispatchTakePictureIntent();

                        userData.init(MainActivity.this);
                        if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                            btnAddPoi.setVisibility(View.VISIBLE);
                            btnAddPa.setVisibility(View.VISIBLE);

                            btnMaps.setImageResource(R.drawable.ic_maps);
                        } else {
                            btnMaps.setImageResource(R.drawable.ic_maps_places);
                        }
                        progressBarMidMaps.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    takingPicturesState = false;
                    userData.init(MainActivity.this);
                    if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                        btnAddPoi.setVisibility(View.VISIBLE);
                        btnAddPa.setVisibility(View.VISIBLE);

                        btnMaps.setImageResource(R.drawable.ic_maps);
                    } else {
                        btnMaps.setImageResource(R.drawable.ic_maps_places);
                    }
                    progressBarMidMaps.setVisibility(View.GONE);

                    // Extracts the text between the first `":"` and the first `"}` of the error
                    // body: {"message":"Token expired"} gives "Token expired". A body without
                    // these markers makes substring throw, which shows "Unexpected Error". With no
                    // network response, networkResponse is null, and the outer catch shows the
                    // connection message.
                    if (error != null) {
                        try {
                            if (error.networkResponse.data != null) {
                                String body = "";
                                try {
                                    body = new String(error.networkResponse.data, "UTF-8");

                                    try {
                                        int pos = body.indexOf("\":\"");
                                        int pos2 = body.indexOf("\"}");
                                        body = body.substring(pos + 3, pos2);

                                        Toast.makeText(MainActivity.this, body, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(MainActivity.this, "Unexpected Error", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Unable to connect. \nPlease check your internet");
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("apppoin-token", token);
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

            };
            requestQueue.add(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads on a new thread and returns 0 at once, before the upload ends. The bitmap is written
     * as JPEG at quality 50 straight into a PUT to the presigned URL. A response code below 205
     * (for example 200 or 204) counts as success and goes on to sendLocation; any other code or an
     * IOException calls showPaPoi on the UI thread.
     */
    private int sendImage(final String realUrl, final Bitmap image, final String token) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    URL url = new URL(realUrl);
                    HttpURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("PUT");
                    urlConnection.setRequestProperty("Content-Type", "image/jpeg");
                    OutputStream os = urlConnection.getOutputStream();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 50, os);
                    os.flush();
                    os.close();

                    int responseCode = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                    if (responseCode < 205) {
                        final DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));

                        // Posts only an image that has not already been posted. The map centre
                        // goes in as the point, with the device fix and the accuracy text, all
                        // formatted with up to six decimals.
                        if (!imageUrl.equals(checkImageUrl)) {
                            sendLocation(df.format(midLongitude), df.format(midLatitude), imageUrl, df.format(latitude),
                                    df.format(longitude), token, txtAccuracy.getText().toString());
                        }
                    } else {
                        showPaPoi();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showPaPoi();
                }
            }
        }).start();
        return 0;
    }

    /**
     * Restores the buttons for the collector type and shows the photo failure toast, all on the UI
     * thread.
     */
    private void failedToCollectPhoto() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                    btnAddPoi.setVisibility(View.VISIBLE);
                    btnAddPa.setVisibility(View.VISIBLE);

                    btnMaps.setImageResource(R.drawable.ic_maps);
                    progressBarMidMaps.setVisibility(View.GONE);
                } else {
                    btnMaps.setImageResource(R.drawable.ic_maps_places);
                    progressBarMidMaps.setVisibility(View.GONE);
                }

                helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Failed to collect photo");
            }
        });
    }

    /**
     * Called from the upload thread; the view changes and the reset of takingPicturesState are
     * posted to the UI thread.
     */
    private void showPaPoi() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Failed to send image due to bad connection");
                takingPicturesState = false;
                userData.init(MainActivity.this);
                if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                    btnAddPoi.setVisibility(View.VISIBLE);
                    btnAddPa.setVisibility(View.VISIBLE);

                    btnMaps.setImageResource(R.drawable.ic_maps);
                    progressBarMidMaps.setVisibility(View.GONE);
                } else {
                    btnMaps.setImageResource(R.drawable.ic_maps_places);
                    progressBarMidMaps.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reverse-geocodes the point and posts the record to poi/add. When called from sendImage this
     * runs on the upload thread, so the blocking Geocoder call stays off the UI thread. If
     * geocoding or parsing fails, address and city stay null, and org.json's put with a null value
     * drops the key, so the body has neither.
     */
    private void sendLocation(final String lng, final String lat, final String imageURL, final String geoLat, final String geoLng, final String token, final String accuracy) {
        try {
            String addrs = null;
            String city = null;

            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // The callers format with a decimal dot; a comma such as "-6,908129" would still
                // be turned into a dot before parseDouble, giving -6.908129.
                String latDot = lat.replaceAll(",", ".");
                String lngDot = lng.replaceAll(",", ".");

                // Asks for at most one address at the parsed point; lat is the map centre latitude
                // despite the parameter order lng, lat.
                List<Address> listAddress = geocoder.getFromLocation(Double.parseDouble(latDot), Double.parseDouble(lngDot), 1);

                // The address list's text is parsed instead of its fields. The address line is the
                // first quoted value. The city is the text after "sub-admin=" up to the next
                // comma: "sub-admin=Kota Bandung,locality=..." gives "Kota Bandung". With no
                // result the list prints as "[]". The sub-admin lookup then starts past the end
                // and throws, so both values stay null.
                String string = listAddress.toString();

                // The address line is the first quoted value in the address list's text
                int first = string.indexOf('"') + 1;
                String substring = string.substring(first);

                substring.trim();

                String[] quotedParts = substring.split("\"");
                String addressLine = quotedParts[0];

                string.substring(string.indexOf("locality") + 9).trim();

                first = string.indexOf("sub-admin") + 10;
                substring = string.substring(first);
                substring.trim();

                String[] cityParts = substring.split(",");

                city = cityParts[0];
                addrs = addressLine;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            User userData = new User();
            userData.init(this);
            String URL = userData.getUserUrl() + "poi/add";
            JSONObject jBody = new JSONObject();
            JSONObject jGeometry = new JSONObject();
            jGeometry.put("type", "Point");

            // Name and category go in empty. lng/lat are the map centre, geolng/geolat the device
            // fix, and geoacc the accuracy shown in txtAccuracy, already rounded to whole metres.
            jBody.put("name", "");
            jBody.put("category", "");
            jBody.put("lng", lng);
            jBody.put("lat", lat);
            jBody.put("geolng", geoLng);
            jBody.put("geolat", geoLat);
            jBody.put("geoacc", accuracy);
            jBody.put("image", imageURL);
            jBody.put("address", addrs);
            jBody.put("city", city);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, jBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // If the animation view fails, the exception is logged and the success
                        // handling still runs.
                        animationCollected.playAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    helper.customToast(MainActivity.this, R.drawable.ic_toast_poi, "Places Data Collected");
                    takingPicturesState = false;
                    userData.init(MainActivity.this);
                    if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                        btnAddPoi.setVisibility(View.VISIBLE);
                        btnAddPa.setVisibility(View.VISIBLE);

                        btnMaps.setImageResource(R.drawable.ic_maps);
                        progressBarMidMaps.setVisibility(View.GONE);
                    } else {
                        btnMaps.setImageResource(R.drawable.ic_maps_places);
                        progressBarMidMaps.setVisibility(View.GONE);
                    }
                    //set imageurl antara match dengan url check
                    checkImageUrl = imageURL;

                    // Zooms in by one level around the current centre, so zoom 17 becomes 18.
                    CameraPosition position = new CameraPosition.Builder()
                            .target(new LatLng(mapboxMap.getCameraPosition().target.getLatitude(), mapboxMap.getCameraPosition().target.getLongitude()))
                            .zoom(mapboxMap.getCameraPosition().zoom + 1)
                            .tilt(0)
                            .build();

                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            }, new Response.ErrorListener() {
                // Restores the buttons and shows the server's message, taken from the error body
                // the same way as in getPresignedLink. Anything that cannot be parsed, or a
                // missing network response, shows "Failed to collect data".
                @Override
                public void onErrorResponse(VolleyError error) {
                    takingPicturesState = false;
                    userData.init(MainActivity.this);
                    if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                        btnAddPoi.setVisibility(View.VISIBLE);
                        btnAddPa.setVisibility(View.VISIBLE);

                        btnMaps.setImageResource(R.drawable.ic_maps);
                        progressBarMidMaps.setVisibility(View.GONE);
                    } else {
                        btnMaps.setImageResource(R.drawable.ic_maps_places);
                        progressBarMidMaps.setVisibility(View.GONE);
                    }

                    try {

                        if (error != null) {
                            if (error.networkResponse.data != null) {
                                String body = "";
                                try {
                                    body = new String(error.networkResponse.data, "UTF-8");

                                    try {
                                        int pos = body.indexOf("\":\"");
                                        int pos2 = body.indexOf("\"}");
                                        body = body.substring(pos + 3, pos2);
                                        helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, body);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Failed to collect data");
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        helper.customToast(MainActivity.this, R.drawable.ic_toast_warning, "Failed to collect data");
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("apppoin-token", token);
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

            };
            requestQueue.add(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts an empty MediaStore image entry to get a content URI, then starts the camera with
     * EXTRA_OUTPUT pointing at it. The camera therefore writes the full image to imageUri, and
     * onActivityResult reads it from there.
     */
    private void dispatchTakePictureIntent() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Static, holding the activity only through a WeakReference, so the location engine keeping
     * this callback does not keep a destroyed activity in memory. Each method does nothing once
     * the activity has been collected.
     */
    private static class LocationChangeListeningActivityLocationCallback
            implements LocationEngineCallback<LocationEngineResult> {

        private final WeakReference<MainActivity> activityWeakReference;

        LocationChangeListeningActivityLocationCallback(MainActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onSuccess(LocationEngineResult result) {

            MainActivity activity = activityWeakReference.get();

            if (activity != null) {
                if (result.getLastLocation() == null) {
                    return;
                } else {
                    activity.latitude = result.getLastLocation().getLatitude();
                    activity.longitude = result.getLastLocation().getLongitude();
                    activity.accuracy = result.getLastLocation().getAccuracy();
                }
                activity.txtAccuracy.setText(String.format("%.0f", result.getLastLocation().getAccuracy()));

                if (activity.mapboxMap != null && result.getLastLocation() != null) {
                    activity.mapboxMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
                }
            }
        }

        @Override
        public void onFailure(@NonNull Exception exception) {

            MainActivity activity = activityWeakReference.get();
            if (activity != null) {
                Toast.makeText(activity, exception.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds one fixed entry to the bundle before the framework saves its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }

        // Checks the server on every resume, so the base URL can change while the activity is in
        // the background.
        checkServer();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only if permission allowed it to be registered in onCreate,
        // and location updates are removed with the same callback they were requested with.
        super.onDestroy();

        mapView.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Reads the user again and asks Helper to check the server with the token. When it reports a
     * server error, the base URL is set for the user's country: Malaysia, Thailand, or a default
     * for everyone else. Later calls to getUserUrl build their requests from that base.
     */
    private void checkServer() {
        userData.init(this);
        try {
            helper.checkServer(userData.getToken(), this, new CheckServerAsyncResponse() {
                @Override
                public void finishCheckServer(boolean serverError) {
                    if (serverError == true) {
                        if (userData.getCountry().equals("Malaysia")) {
                            userData.setUserUrl("https://collector-api.example/api-mys/");
                        } else if (userData.getCountry().equals("Thailand")) {
                            userData.setUserUrl("https://collector-api.example/api-tha/");
                        } else {
                            userData.setUserUrl("https://collector-api.example/api/");
                        }
                    } else {
                        if (userData.getCountry().equals("Malaysia")) {
                            if (userData.getUserUrl().equals("https://collector-api.example/api-mys/")) {
                                userData.setUserUrl("https://collector-api.example/api-mys/");
                            }
                        } else if (userData.getCountry().equals("Thailand")) {
                            if (userData.getUserUrl().equals("https://collector-api.example/api-tha/")) {
                                userData.setUserUrl("https://collector-api.example/api-tha/");
                            }
                        } else {
                            if (userData.getUserUrl().equals("https://collector-api.example/api/")) {
                                userData.setUserUrl("https://collector-api.example/api/");
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rating dialog with a rating threshold of 4 and a session count of 7; the library
     * decides from these when the dialog shows and when the feedback form opens. Submitted
     * feedback goes to helper.sendReport with the user token.
     */
    private void rateThisApps() {
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .icon(getResources().getDrawable(R.drawable.ic_rate_us))
                .threshold(4)
                .session(7)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        helper.sendReport(feedback, userData.getToken(), MainActivity.this, MainActivity.this);
                    }
                }).build();
        ratingDialog.show();
    }

    /**
     * Scales so the longer side becomes maxSize, keeping the aspect ratio. With maxSize 1024,
     * 4000x3000 gives ratio 1.33 and 1024x768, while 3000x4000 gives 768x1024. A square image
     * takes the else branch and becomes 1024x1024. Any exception returns the original bitmap.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();

            float bitmapRatio = (float) width / (float) height;
            if (bitmapRatio > 1) {
                width = maxSize;
                height = (int) (width / bitmapRatio);
            } else {
                height = maxSize;
                width = (int) (height * bitmapRatio);
            }
            return Bitmap.createScaledBitmap(image, width, height, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return image;
    }
}
