/*
 * Builds and shows the app's modal pop-ups. Each public method inflates a layout, wraps it in an
 * AppCompat AlertDialog with a transparent window background, wires the buttons, then stores the
 * dialog in the shared dialog field and shows it. Listeners close the dialog through that field,
 * so they act on whichever dialog this instance created last. The two capture dialogs drive an
 * embedded CameraView and pass photos, coordinates and the user's token to Helper request methods.
 * The chooser dialogs write the pick into an EditText, the stored User, the server profile or the
 * Mapbox style, and the badge dialogs map a point total onto six tiers.
 */
package id.solvario.poin.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import id.solvario.poin.R;
import id.solvario.poin.brain.GetJsonString;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.avatar.ChangeAvatar;
import id.solvario.poin.brain.avatar.SetAvatar;
import id.solvario.poin.brain.callback.ChangeStatus;
import id.solvario.poin.brain.callback.ChangeStyle;
import id.solvario.poin.brain.callback.GetPresignedLinkPAAsyncResponse;
import id.solvario.poin.model.User;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because this class extends Helper, calls such as sendPAdata, sendImagePA, getPresignedLinkPA,
 * editProfileRequest, customToast, papoiAnim and sendRequestRedeem run directly on this instance.
 * Only the constructor's Context is needed to build any of the pop-ups.
 */
public class PopUp extends Helper {
    /**
     * Every layout is inflated from this Context, every resource and string is read through it,
     * and User data is initialised with it. AlertDialog.Builder is built from it as well, so it
     * has to be a Context that can show a dialog, such as an Activity.
     */
    private Context context;
    /**
     * The dialog most recently created by this instance. Each pop-up method overwrites it just
     * before show(). Each listener reads it at click time instead of capturing a local, so
     * dismiss() always targets the latest dialog.
     */
    private AlertDialog dialog;
    /**
     * Recreated at the start of each pop-up method, so it carries nothing from one call to the
     * next.
     */
    private AlertDialog.Builder dialogBuilder;
    private int styleCounter = 1;
    /**
     * Shared User for the chooser, status and reminder dialogs. Each of those methods calls
     * init(context) on it before reading city, community or name, so the values are current.
     * Several methods declare a local User with the same name, which shadows this field inside
     * them.
     */
    private User userData = new User();

    /**
     * Only stores the context. No view exists until one of the pop-up methods runs.
     */
    public PopUp(Context context) {
        this.context = context;
    }

    /**
     * Shows the address-point capture dialog for the map midpoint. Both coordinate pairs, midpoint
     * and stored position, go to the request side by side. If no photo is attached, the house
     * number and street are posted at once through sendPAdata. If a photo is attached, sendImagePA
     * receives the upload URL and bitmap as well. Both routes close the camera right after handing
     * off.
     */
    public void addPAPopUp(double midLatitude, double midLongitude, double storedLatitude, double storedLongitude, RequestQueue requestQueue, LottieAnimationView animationCollected, Activity activity, MapboxMap mapboxMap){
        // Local User shadowing the field. Its token is read only later, when Send or the photo
        // button is clicked.
        User userData = new User();
        userData.init(context);
        dialogBuilder = new AlertDialog.Builder(context);
        // The layout is inflated with a null parent, because the AlertDialog supplies the
        // container once setView runs.
        final View addPAView = LayoutInflater.from(context).inflate(R.layout.add_pa_pop_up, null);
        EditText edtNoAddress = addPAView.findViewById(R.id.edt_address_number);
        EditText edtStreetName = addPAView.findViewById(R.id.edt_address_street);
        ImageView btnAddPhoto = addPAView.findViewById(R.id.btn_add_photo);
        ImageView imgPreview = addPAView.findViewById(R.id.image_preview);
        CameraView camera = addPAView.findViewById(R.id.camera);
        // Picture mode with pinch-to-zoom and tap-to-focus inside the embedded preview. The
        // shutter sound plays on each capture.
        camera.setMode(Mode.PICTURE);
        camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        camera.setPlaySounds(true);
        // The camera is opened explicitly here and closed on send and cancel, and when the dialog
        // is dismissed any other way (back key, outside tap).
        camera.open();

        // Separate Helper instance, used here only to reverse-geocode the midpoint when the street
        // field is left blank.
        Helper helper = new Helper();

        // The button sits in a one-element array for the same reason as the flags below: anonymous
        // listeners can only capture effectively final locals.
        final Button[] btnSendPA = new Button[1];
        btnSendPA[0] = addPAView.findViewById(R.id.btn_send_pa);
        Button btnCancelPA = addPAView.findViewById(R.id.btn_cancel);
        // Shown in place of the Send and Cancel buttons while a request is being handed off.
        ProgressBar progressBar = addPAView.findViewById(R.id.progressBar_add_pa);
        Button btnChangeInputType = addPAView.findViewById(R.id.btn_change_input_type);
        // The one-element arrays hold this dialog's mutable state: the keyboard mode, the photo
        // toggle, the image and upload URLs from the presigned link, and the captured bitmap. The
        // listeners change the contents while the array references stay final.
        boolean[] stateBtnType = {false};
        boolean[] stateTakingPhoto = {false};
        // An empty string means no photo is attached. The Send listener branches on exactly this
        // value.
        String[] imagePaUrl = {""};
        String[] uploadUrl = {""};
        Bitmap[] bitmapSend = new Bitmap[1];

        // Toggles the house-number keyboard. Turning it on fills the button and switches to text
        // input, so values like 12A can be typed. Turning it off greys the button and restores
        // number-only input.
        btnChangeInputType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!stateBtnType[0]) {
                    stateBtnType[0] = true;
                    btnChangeInputType.setBackgroundResource(R.drawable.button_fill);
                    btnChangeInputType.setTextColor(context.getResources().getColor(R.color.white));
                    edtNoAddress.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    stateBtnType[0] = false;
                    btnChangeInputType.setBackgroundResource(R.drawable.button_not_fill_gray);
                    btnChangeInputType.setTextColor(context.getResources().getColor(R.color.grey));
                    edtNoAddress.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });

        btnSendPA[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are hidden and the spinner shown before any validation. Every failed
                // check below has to restore them, or the dialog is left with no way to retry or
                // cancel.
                btnCancelPA.setVisibility(View.GONE);
                btnSendPA[0].setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
                // Both fields are trimmed, so a house number made only of spaces counts as blank.
                final String number = edtNoAddress.getText().toString().trim();
                final String address = edtStreetName.getText().toString().trim();
                String finalAddress;
                // The house number is required on both paths. A blank number sets an error on the
                // field, and the dialog stays open with its buttons back.
                if (TextUtils.isEmpty(number)) {
                    edtNoAddress.setError("Field can not be blank");
                    btnCancelPA.setVisibility(View.VISIBLE);
                    btnSendPA[0].setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {

                    // Coordinates are sent with at most six decimals, and trailing zeros are
                    // dropped. For example, 106.8456789 becomes "106.845679" and -6.2000000
                    // becomes "-6.2". The decimal separator is always a dot, whatever the locale.
                    DecimalFormat format = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                    // No photo: the street is optional. If the field is blank, the street is taken
                    // from a reverse geocode of the midpoint, keeping only the text before the
                    // first comma. For example, "Main Street 5, North District" gives "Main Street
                    // 5". The geocode receives the raw String.valueOf coordinates, not the
                    // six-decimal form.
                    if (imagePaUrl[0].equals("")){
                        if (edtStreetName.getText().toString().equals("")) {
                            finalAddress = helper.geoCode(String.valueOf(midLatitude), String.valueOf(midLongitude), context).split(",")[0];
                        } else {
                            finalAddress = address;
                        }
                        // The coordinates go out as the six-decimal strings built above. The
                        // dialog, progress bar and animation are handed over, so sendPAdata deals
                        // with the outcome and nothing here waits for it.
                        sendPAdata(format.format(midLatitude), format.format(midLongitude), format.format(storedLatitude), format.format(storedLongitude), number, finalAddress,userData.getToken(),context, requestQueue, progressBar, animationCollected, imagePaUrl[0], dialog, mapboxMap);
                        // Closed right after the request is handed off, without waiting for a
                        // response.
                        camera.close();
                    } else {
                        // With a photo, the street field becomes mandatory, and the geocode
                        // fallback is not tried.
                        if (edtStreetName.getText().toString().equals("")) {
                            edtStreetName.setError("Field can not be blank");
                            btnCancelPA.setVisibility(View.VISIBLE);
                            btnSendPA[0].setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                        // Unlike the no-photo path, this one passes the coordinates as raw doubles
                        // and the typed street as is. It also passes the upload URL and the bitmap
                        // from the photo step.
                        sendImagePA(imagePaUrl[0], uploadUrl[0], bitmapSend[0], userData.getToken(), midLatitude, midLongitude, storedLatitude, storedLongitude, requestQueue, animationCollected, number, address, context, activity, dialog, progressBar, mapboxMap);

                        camera.close();
                    }
                }
            }
        });

        // Runs once the snapshot has been decoded. It keeps the bitmap for sending, shows the
        // preview and greys the camera icon to mark that a photo has been taken.
        final BitmapCallback finalCallback = bitmap -> {
            bitmapSend[0] = bitmap;
            imgPreview.setVisibility(View.VISIBLE);
            imgPreview.setImageBitmap(bitmap);
            btnAddPhoto.setColorFilter(context.getResources().getColor(R.color.grey));
        };
        // The photo button is a toggle. The first tap requests a presigned link, and once the link
        // arrives it takes a snapshot and records both URLs. The second tap clears the URLs, the
        // bitmap and the preview, so Send falls back to the no-photo path.
        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!stateTakingPhoto[0]) {
                    stateTakingPhoto[0]  = true;
                    // The snapshot is taken only inside this callback, so no picture is captured
                    // unless the link request answers.
                    getPresignedLinkPA(context, userData.getToken(), requestQueue, new GetPresignedLinkPAAsyncResponse() {
                        @Override
                        public void getPresignedLink(String uploadUrl1, String imageUrl) {
                            camera.addCameraListener(new CameraListener() {
                                @Override
                                public void onPictureTaken(@NonNull PictureResult result) {
                                    // Decodes the capture into a bitmap no larger than 600 by 360
                                    // pixels and delivers it to finalCallback.
                                    result.toBitmap(600, 360, finalCallback);
                                }
                            });
                            camera.takePictureSnapshot();
                            // From here on imagePaUrl is non-empty, so Send takes the photo branch
                            // and needs a street name.
                            imagePaUrl[0] = imageUrl;
                            uploadUrl[0] = uploadUrl1;

                        }
                    });
                } else {
                    // Resets everything the first tap set, which returns Send to its no-photo
                    // behaviour.
                    stateTakingPhoto[0]  = false;
                    imagePaUrl[0] = "";
                    uploadUrl[0] = "";
                    bitmapSend[0] = null;
                    imgPreview.setVisibility(View.GONE);
                    // The colour filter returns to the primary colour to signal that a photo can
                    // be taken again.
                    btnAddPhoto.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        btnCancelPA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is closed before dismissal. The dismiss listener closes it once more.
                camera.close();
                dialog.dismiss();
            }
        });

        // setView has to come before create() for the inflated layout to appear in the dialog.
        dialogBuilder.setView(addPAView);
        dialog = dialogBuilder.create();
        // Covers the back key and outside taps, which bypass the Cancel listener, and also closes
        // the camera after Send.
        dialog.setOnDismissListener(d -> camera.close());
        // The transparent window background leaves only the inflated layout's own background
        // visible. requireNonNull makes a missing window fail right here rather than inside
        // setBackgroundDrawable.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the add-place dialog. A photo is mandatory before sending. The upload target comes in
     * through photoUrl and imageUrl rather than from a presigned-link request.
     */
    @SuppressLint("SetTextI18n")
    public void addPOIPopUp(double midLatitude, double midLongitude, double storedLatitude, double storedLongitude, RequestQueue requestQueue, LottieAnimationView animationCollected, Activity activity, String photoUrl, String imageUrl, TextView txtAccuracy, ProgressBar progressBarMain){
        // Local User. Its only use is the token that Send passes to sendImage.
        User userData = new User();
        userData.init(context);
        dialogBuilder = new AlertDialog.Builder(context);
        // Inflated with a null parent, because the dialog supplies the container through setView.
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.add_poi_pop_up, null);
        ImageView btnAddPhoto = addPADialogView.findViewById(R.id.btn_add_photo);
        ImageView imgPreview = addPADialogView.findViewById(R.id.image_preview);
        CameraView camera = addPADialogView.findViewById(R.id.camera);
        camera.setMode(Mode.PICTURE);
        camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        camera.setPlaySounds(true);
        // As in addPAPopUp, the camera is opened explicitly here and closed on Send, on Cancel and
        // on dismissal.
        camera.open();

        Helper helper = new Helper();

        Button btnSendPOI = addPADialogView.findViewById(R.id.btn_send_poi);
        Button btnCancelPOI = addPADialogView.findViewById(R.id.btn_cancel);
        ProgressBar progressBar = addPADialogView.findViewById(R.id.progressBar_add_poi);
        Button btnChangeInputType = addPADialogView.findViewById(R.id.btn_change_input_type);
        boolean[] stateTakingPhoto = {false};
        Bitmap[] bitmapSend = new Bitmap[1];
        // isImageReady turns true only when the bitmap callback runs, not when the snapshot is
        // requested. Send is therefore refused while decoding is still in progress.
        boolean[] isImageReady = {false};

        btnSendPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are hidden first. The missing-photo branch puts them back.
                btnCancelPOI.setVisibility(View.GONE);
                btnSendPOI.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);

                // Without a decoded photo nothing is sent. A toast asks for a picture, and the
                // dialog returns to its idle state.
                if (!isImageReady[0]){
                    Toast.makeText(activity, "Please take a picture of places", Toast.LENGTH_SHORT).show();
                    btnCancelPOI.setVisibility(View.VISIBLE);
                    btnSendPOI.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Sends through a separate Helper instance's sendImage, using photoUrl and
                    // imageUrl exactly as the caller supplied them. The calling screen's
                    // txtAccuracy and progressBarMain are passed along, together with this dialog.
                    helper.sendImage(photoUrl, imageUrl, bitmapSend[0], userData.getToken(), activity, dialog, midLatitude, midLongitude, storedLatitude, storedLongitude, txtAccuracy, context, animationCollected, requestQueue, progressBarMain);
                    camera.close();
                }
            }
        });

        // Marks the photo as ready, keeps the bitmap for Send, shows the preview and greys the
        // camera icon.
        final BitmapCallback finalCallback = bitmap -> {
            isImageReady[0] = true;
            bitmapSend[0] = bitmap;
            imgPreview.setVisibility(View.VISIBLE);
            imgPreview.setImageBitmap(bitmap);
            btnAddPhoto.setColorFilter(context.getResources().getColor(R.color.grey));
        };
        // Toggle. The first tap registers a picture listener and snapshots immediately, with no
        // link request, unlike the address dialog. The second tap clears isImageReady and hides
        // the preview. The old bitmap stays in the array, but Send checks the flag, so it is not
        // sent.
        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!stateTakingPhoto[0]) {
                    stateTakingPhoto[0]  = true;

                    camera.addCameraListener(new CameraListener() {
                        @Override
                        public void onPictureTaken(@NonNull PictureResult result) {
                            // The bitmap is bounded by 600 by 990 pixels, a taller frame than the
                            // 600 by 360 used for address photos.
                            result.toBitmap(600, 990, finalCallback);
                        }
                    });
                    camera.takePictureSnapshot();
                } else {
                    stateTakingPhoto[0]  = false;
                    isImageReady[0] = false;
                    imgPreview.setVisibility(View.GONE);
                    btnAddPhoto.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        btnCancelPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is closed before dismissal. The dismiss listener closes it again.
                camera.close();
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();
        // Closes the camera however the dialog goes away: the back key, an outside tap, Cancel or
        // Send.
        dialog.setOnDismissListener(d -> camera.close());

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Lets the user pick a collector type on the map screen. Each option sends its type label to
     * the profile endpoint with the stored city and community, and saves a short status code in
     * User. It then swaps the status icon and the centre-button image, adjusts which symbol layers
     * are in the style, calls back and dismisses.
     */
    public void changeStatusInMapPopUp(RequestQueue requestQueue, ImageView imgCollectorStatus, ImageButton btnAddPa, ImageButton btnAddPoi, ImageButton btnMidMaps, @NonNull Style style, SymbolLayer symbolLayerPoi, SymbolLayer symbolLayerPa, ChangeStatus callback) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.collector_type_pop_up, null);
        LinearLayout placesTypeLayout = addPADialogView.findViewById(R.id.btn_places_type);
        LinearLayout houseNumberTypeLayout = addPADialogView.findViewById(R.id.btn_house_number_type);
        LinearLayout generalTypeLayout = addPADialogView.findViewById(R.id.btn_general_type);

        // Refreshes the shared User, so getCity and getCommunity give current values for the
        // profile requests below.
        userData.init(context);

        placesTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                // Only the collector label, city and community are non-empty. The final text
                // argument, which changeAvatarPopUp fills with avatar data, stays empty here.
                editProfileRequest("", "", "", "", "", "Places Collector", userData.getCity(), "", "", "", userData.getCommunity(), "", context, requestQueue);

                // The three options store "poi", "pa" and "poi and pa" respectively.
                userData.setCollectorStatus("poi");

                imgCollectorStatus.setImageResource(R.drawable.ic_places_collector);
                // Single-type collectors lose both add buttons. Only the general option shows
                // them.
                btnAddPa.setVisibility(View.GONE);
                btnAddPoi.setVisibility(View.GONE);
                btnMidMaps.setImageResource(R.drawable.ic_maps_places);

                // Layers are looked up by id before being added or removed. Repeated picks
                // therefore keep at most one copy of each layer, and no removal is tried for a
                // layer that is not present.
                if ( style.getLayer(symbolLayerPoi.getId()) == null ) {
                    style.addLayer(symbolLayerPoi);
                }
                if ( style.getLayer(symbolLayerPa.getId()) != null) {
                    style.removeLayer(symbolLayerPa);
                }


                // Runs after the layer changes, so the caller sees the new layer set.
                callback.finishChangeStatus();

                dialog.dismiss();

            }
        });

        houseNumberTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                // Same request as the places option, with the house-number label.
                editProfileRequest("", "", "", "", "", "House Number Collector", userData.getCity(), "", "", "", userData.getCommunity(), "", context, requestQueue);

                userData.setCollectorStatus("pa");

                imgCollectorStatus.setImageResource(R.drawable.ic_address_collector);
                btnAddPa.setVisibility(View.GONE);
                btnAddPoi.setVisibility(View.GONE);
                btnMidMaps.setImageResource(R.drawable.ic_maps_address);

                // Mirror of the places option: the address layer is ensured and the places layer
                // removed.
                if ( style.getLayer(symbolLayerPa.getId()) == null ) {
                    style.addLayer(symbolLayerPa);
                }
                if ( style.getLayer(symbolLayerPoi.getId()) != null) {
                    style.removeLayer(symbolLayerPoi);
                }

                callback.finishChangeStatus();

                dialog.dismiss();

            }
        });

        generalTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                // Same request again, with the general label.
                editProfileRequest("", "", "", "", "", "General Collector", userData.getCity(), "", "", "", userData.getCommunity(), "", context, requestQueue);

                userData.setCollectorStatus("poi and pa");

                imgCollectorStatus.setImageResource(R.drawable.ic_general);
                // Both add buttons are made visible first, so that papoiAnim has visible views to
                // animate.
                btnAddPa.setVisibility(View.VISIBLE);
                btnAddPoi.setVisibility(View.VISIBLE);
                papoiAnim(btnAddPoi, true);
                papoiAnim(btnAddPa, true);
                btnMidMaps.setImageResource(R.drawable.ic_maps);

                // General mode adds whichever of the two layers is missing and removes none.
                if ( style.getLayer(symbolLayerPoi.getId()) == null ) {
                    style.addLayer(symbolLayerPoi);
                }
                if ( style.getLayer(symbolLayerPa.getId()) == null ) {
                    style.addLayer(symbolLayerPa);
                }

                callback.finishChangeStatus();

                dialog.dismiss();

            }
        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Offers two map styles. Tapping one loads that style's JSON from a raw resource and applies
     * it. The dialog stays open until Mapbox reports the style as loaded, and then the new Style
     * is passed to the callback.
     */
    public void changeStyleMapPopUp(MapboxMap mapboxMap, ChangeStyle callback) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.style_pop_up, null);
        LinearLayout defaultStyleLayout = addPADialogView.findViewById(R.id.default_style);
        LinearLayout satelliteStyleLayout = addPADialogView.findViewById(R.id.satellite_style);

        userData.init(context);

        defaultStyleLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                // Dismissal happens only inside this callback, so the dialog stays open until
                // Mapbox reports that the style has loaded.
                Style.OnStyleLoaded styleLoaded = new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        callback.onFinish(style);
                        dialog.dismiss();
                    }
                };
                // The text of the raw resource, as returned by GetJsonString, becomes the style
                // JSON for the map.
                mapboxMap.setStyle(new Style.Builder().fromJson(new GetJsonString().getString(context, R.raw.classic1)), styleLoaded);
            }

        });

        satelliteStyleLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                Style.OnStyleLoaded styleLoaded = new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        callback.onFinish(style);
                        dialog.dismiss();
                    }
                };
                // Same flow as the default option, with the satellite style resource.
                mapboxMap.setStyle(new Style.Builder().fromJson(new GetJsonString().getString(context, R.raw.sattellite1)), styleLoaded);
            }

        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Profile-screen version of the collector-type chooser. It makes the same server update and
     * stores the same status code, but it only refreshes an icon and a label. There are no map
     * layers and no callback.
     */
    public void changeStatusPopUp(RequestQueue requestQueue, ImageView imgCollectorStatus, TextView txtCollectorStatus){
        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.collector_type_pop_up, null);
        LinearLayout placesTypeLayout = addPADialogView.findViewById(R.id.btn_places_type);
        LinearLayout houseNumberTypeLayout = addPADialogView.findViewById(R.id.btn_house_number_type);
        LinearLayout generalTypeLayout = addPADialogView.findViewById(R.id.btn_general_type);

        // Refreshes the shared User so the requests below send the current city and community.
        userData.init(context);

        placesTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Same profile request as in changeStatusInMapPopUp, with the places label.
                editProfileRequest("", "", "", "", "", "Places Collector", userData.getCity(), "", "", "", userData.getCommunity(), "", context, requestQueue);

                userData.setCollectorStatus("poi");

                // These icons and strings differ from the map version's, because this chooser
                // updates a profile view rather than map controls.
                imgCollectorStatus.setImageResource(R.drawable.ic_map_poi_red);
                txtCollectorStatus.setText(context.getResources().getString(R.string.poi_collector));

                dialog.dismiss();

            }
        });

        houseNumberTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                editProfileRequest("", "", "", "", "", "House Number Collector", userData.getCity(), "", "", "", userData.getCommunity(), "", context, requestQueue);

                userData.setCollectorStatus("pa");

                imgCollectorStatus.setImageResource(R.drawable.ic_map_pa_red);
                txtCollectorStatus.setText(context.getResources().getString(R.string.pa_collector));

                dialog.dismiss();

            }
        });

        generalTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                editProfileRequest("", "", "", "", "", "General Collector", userData.getCity(), "", "", "", userData.getCommunity(), "", context, requestQueue);

                userData.setCollectorStatus("poi and pa");

                imgCollectorStatus.setImageResource(R.drawable.ic_map_poi_pa_red);
                txtCollectorStatus.setText(context.getResources().getString(R.string.pa_poi_collector));

                dialog.dismiss();

            }
        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reuses the collector-type layout as a three-way gender chooser by relabelling its title,
     * option rows and icons. The first, second and third rows stand for male, female and other.
     */
    public void selectGenderPopUp(EditText edtGender){
        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.collector_type_pop_up, null);
        final User userData = new User();

        userData.init(context);


        LinearLayout placesTypeLayout = addPADialogView.findViewById(R.id.btn_places_type);
        LinearLayout houseNumberTypeLayout = addPADialogView.findViewById(R.id.btn_house_number_type);
        LinearLayout generalTypeLayout = addPADialogView.findViewById(R.id.btn_general_type);

        // These views take their ids from the collector-type layout, which is why they are looked
        // up by those ids here.
        TextView title = addPADialogView.findViewById(R.id.textView3);
        TextView option1Name = addPADialogView.findViewById(R.id.option1);
        TextView option1Desc = addPADialogView.findViewById(R.id.option1_desc);
        TextView option2Name = addPADialogView.findViewById(R.id.option2);
        TextView option2Desc = addPADialogView.findViewById(R.id.option2_desc);
        TextView option3Name = addPADialogView.findViewById(R.id.option3);
        TextView option3Desc = addPADialogView.findViewById(R.id.option3_desc);

        ImageView option1Img = addPADialogView.findViewById(R.id.option1_img);
        ImageView option2Img = addPADialogView.findViewById(R.id.option2_img);
        ImageView option3Img = addPADialogView.findViewById(R.id.option3_img);

        title.setText(context.getResources().getString(R.string.select_gender));
        option1Name.setText(context.getResources().getString(R.string.male));
        option1Desc.setText(context.getResources().getString(R.string.male_desc));
        option2Name.setText(context.getResources().getString(R.string.female));
        option2Desc.setText(context.getResources().getString(R.string.female_desc));
        option3Name.setText(context.getResources().getString(R.string.other));
        option3Desc.setText(context.getResources().getString(R.string.other_desc));
        option1Img.setImageResource(R.drawable.ic_male);
        option2Img.setImageResource(R.drawable.ic_female);
        option3Img.setImageResource(R.drawable.ic_other);

        placesTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // The field gets the string resource, while User stores the fixed value "Male".
                // The stored value therefore does not follow the display text.
                edtGender.setText(context.getResources().getString(R.string.male));
                userData.setGender("Male");

                dialog.dismiss();

            }
        });

        houseNumberTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Female row: the field gets the resource label and User stores "Female".
                edtGender.setText(context.getResources().getString(R.string.female));
                userData.setGender("Female");

                dialog.dismiss();

            }
        });

        generalTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Other row: the field gets the resource label and User stores "Other".
                edtGender.setText(context.getResources().getString(R.string.other));
                userData.setGender("Other");

                dialog.dismiss();

            }
        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The same three-way gender chooser as selectGenderPopUp, but each row only fills the EditText
     * and closes the dialog. Nothing is written to User.
     */
    public void selectGenderProfilePopUp(EditText edtGender){
        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.collector_type_pop_up, null);
        final User userData = new User();

        userData.init(context);


        LinearLayout placesTypeLayout = addPADialogView.findViewById(R.id.btn_places_type);
        LinearLayout houseNumberTypeLayout = addPADialogView.findViewById(R.id.btn_house_number_type);
        LinearLayout generalTypeLayout = addPADialogView.findViewById(R.id.btn_general_type);

        TextView title = addPADialogView.findViewById(R.id.textView3);
        TextView option1Name = addPADialogView.findViewById(R.id.option1);
        TextView option1Desc = addPADialogView.findViewById(R.id.option1_desc);
        TextView option2Name = addPADialogView.findViewById(R.id.option2);
        TextView option2Desc = addPADialogView.findViewById(R.id.option2_desc);
        TextView option3Name = addPADialogView.findViewById(R.id.option3);
        TextView option3Desc = addPADialogView.findViewById(R.id.option3_desc);

        ImageView option1Img = addPADialogView.findViewById(R.id.option1_img);
        ImageView option2Img = addPADialogView.findViewById(R.id.option2_img);
        ImageView option3Img = addPADialogView.findViewById(R.id.option3_img);

        title.setText(context.getResources().getString(R.string.select_gender));
        option1Name.setText(context.getResources().getString(R.string.male));
        option1Desc.setText(context.getResources().getString(R.string.male_desc));
        option2Name.setText(context.getResources().getString(R.string.female));
        option2Desc.setText(context.getResources().getString(R.string.female_desc));
        option3Name.setText(context.getResources().getString(R.string.other));
        option3Desc.setText(context.getResources().getString(R.string.other_desc));
        option1Img.setImageResource(R.drawable.ic_male);
        option2Img.setImageResource(R.drawable.ic_female);
        option3Img.setImageResource(R.drawable.ic_other);

        placesTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Only the display field changes here.
                edtGender.setText(context.getResources().getString(R.string.male));

                dialog.dismiss();

            }
        });

        houseNumberTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                edtGender.setText(context.getResources().getString(R.string.female));
                dialog.dismiss();

            }
        });

        generalTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                edtGender.setText(context.getResources().getString(R.string.other));

                dialog.dismiss();

            }
        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reuses the two-option style layout as a community chooser. Each row writes its community's
     * resource string into the given field and closes the dialog. Nothing is stored in User and no
     * request is sent.
     */
    public void selectCommunityPopUp(EditText community){

        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.style_pop_up, null);
        LinearLayout defaultStyleLayout = addPADialogView.findViewById(R.id.default_style);
        LinearLayout satelliteStyleLayout = addPADialogView.findViewById(R.id.satellite_style);


        TextView title = addPADialogView.findViewById(R.id.textView3);
        TextView option1Name = addPADialogView.findViewById(R.id.option1);
        TextView option1Desc = addPADialogView.findViewById(R.id.option1_desc);
        TextView option2Name = addPADialogView.findViewById(R.id.option2);
        TextView option2Desc = addPADialogView.findViewById(R.id.option2_desc);

        ImageView option1Img = addPADialogView.findViewById(R.id.option1_img);
        ImageView option2Img = addPADialogView.findViewById(R.id.option2_img);

        // The title, names, descriptions and icons replace the style labels in the reused layout.
        title.setText(context.getResources().getString(R.string.select_community));
        option1Name.setText(context.getResources().getString(R.string.poineer));
        option1Desc.setText(context.getResources().getString(R.string.poineer_desc));
        option2Name.setText(context.getResources().getString(R.string.young_on_top));
        option2Desc.setText(context.getResources().getString(R.string.young_on_top_desc));
        option1Img.setImageResource(R.drawable.ic_pionier_community);
        option2Img.setImageResource(R.drawable.ic_yot_community);

        defaultStyleLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                community.setText(context.getResources().getString(R.string.poineer));
                dialog.dismiss();

            }
        });

        satelliteStyleLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View view) {
                community.setText(context.getResources().getString(R.string.young_on_top));
                dialog.dismiss();

            }

        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reuses the collector-type layout as a country chooser with literal English labels. The
     * picked name goes into the field and into User. emergencyConfirmationPopUp later compares
     * that stored value with "Malaysia" and "Thailand" to choose an endpoint.
     */
    public void selectCountryPopUp(EditText edtCountry){
        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.collector_type_pop_up, null);
        final User userData = new User();
        LinearLayout placesTypeLayout = addPADialogView.findViewById(R.id.btn_places_type);
        LinearLayout houseNumberTypeLayout = addPADialogView.findViewById(R.id.btn_house_number_type);
        LinearLayout generalTypeLayout = addPADialogView.findViewById(R.id.btn_general_type);

        TextView title = addPADialogView.findViewById(R.id.textView3);
        TextView option1Name = addPADialogView.findViewById(R.id.option1);
        TextView option1Desc = addPADialogView.findViewById(R.id.option1_desc);
        TextView option2Name = addPADialogView.findViewById(R.id.option2);
        TextView option2Desc = addPADialogView.findViewById(R.id.option2_desc);
        TextView option3Name = addPADialogView.findViewById(R.id.option3);
        TextView option3Desc = addPADialogView.findViewById(R.id.option3_desc);

        ImageView option1Img = addPADialogView.findViewById(R.id.option1_img);
        ImageView option2Img = addPADialogView.findViewById(R.id.option2_img);
        ImageView option3Img = addPADialogView.findViewById(R.id.option3_img);

        title.setText("Country Select");
        option1Name.setText("Indonesia");
        option1Desc.setText("Select this if you’re from Indonesia");
        option2Name.setText("Malaysia");
        option2Desc.setText("Select this if you’re from Malaysia");
        option3Name.setText("Thailand");
        option3Desc.setText("Select this if you’re from Thailand");
        option1Img.setImageResource(R.drawable.ic_ina);
        option2Img.setImageResource(R.drawable.ic_mal);
        option3Img.setImageResource(R.drawable.ic_tha);

        // Runs before any click can happen, so setCountry acts on loaded user data.
        userData.init(context);

        placesTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                edtCountry.setText("Indonesia");
                userData.setCountry("Indonesia");

                dialog.dismiss();

            }
        });

        houseNumberTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                edtCountry.setText("Malaysia");
                userData.setCountry("Malaysia");

                dialog.dismiss();

            }
        });

        generalTypeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                edtCountry.setText("Thailand");
                userData.setCountry("Thailand");

                dialog.dismiss();

            }
        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the badge for the user's current tier. Points arrive as a display string with dot
     * separators, for example "39.980", which becomes 39980 once the dots are removed. After that
     * the string has to be plain digits, or parseInt throws and no dialog appears.
     */
    public void badgesPopUp(String currentPoint) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addBadgesView = LayoutInflater.from(context).inflate(R.layout.badges_pop_up, null);
        ImageView imgBadges = addBadgesView.findViewById(R.id.img_badges_big);
        TextView txtBadges = addBadgesView.findViewById(R.id.txt_badges);
        TextView txtBadgesdesc = addBadgesView.findViewById(R.id.txt_badges_desc);

        // Both arrays are indexed 0 to 5 by tier, so each needs at least six entries.
        String[] badgeTitle = context.getResources().getStringArray(R.array.badges);
        String[] badgeDesc = context.getResources().getStringArray(R.array.badges_desc);

        String digits = currentPoint.replace(".", "");

        int currentPointInt = Integer.parseInt(digits);

        // Each bound is exclusive: below 14980 gives index 0, below 39980 index 1, below 104980
        // index 2, below 169980 index 3, below 274980 index 4, and anything else index 5. For
        // example, 39980 fails the first two tests and shows index 2.
        if ( currentPointInt < 14980 ) {
            imgBadges.setImageResource(R.drawable.ic_badges_noob);
            txtBadges.setText(badgeTitle[0]);
            txtBadgesdesc.setText(badgeDesc[0]);
        } else if ( currentPointInt < 39980 ) {
            imgBadges.setImageResource(R.drawable.ic_badges_explore);
            txtBadges.setText(badgeTitle[1]);
            txtBadgesdesc.setText(badgeDesc[1]);
        } else if ( currentPointInt < 104980 ) {
            imgBadges.setImageResource(R.drawable.ic_badges_pro);
            txtBadges.setText(badgeTitle[2]);
            txtBadgesdesc.setText(badgeDesc[2]);
        } else if ( currentPointInt < 169980 ) {
            imgBadges.setImageResource(R.drawable.ic_badges_expert);
            txtBadges.setText(badgeTitle[3]);
            txtBadgesdesc.setText(badgeDesc[3]);
        } else if ( currentPointInt < 274980 ) {
            imgBadges.setImageResource(R.drawable.ic_badges_special);
            txtBadges.setText(badgeTitle[4]);
            txtBadgesdesc.setText(badgeDesc[4]);
        } else if ( currentPointInt >= 274980 ) {
            imgBadges.setImageResource(R.drawable.ic_badges_inspire);
            txtBadges.setText(badgeTitle[5]);
            txtBadgesdesc.setText(badgeDesc[5]);
        }

        dialogBuilder.setView(addBadgesView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows a badge the user has not reached yet. The caller's drawable is shown in greyscale
     * under the title "Locked", with the point text exactly as given.
     */
    public void badgesLockedPopUp(int badgeDrawable, String point) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addBadgesView = LayoutInflater.from(context).inflate(R.layout.badges_pop_up, null);
        ImageView imgBadges = addBadgesView.findViewById(R.id.img_badges_big);
        TextView txtBadges = addBadgesView.findViewById(R.id.txt_badges);
        TextView txtBadgesDesc = addBadgesView.findViewById(R.id.txt_badges_desc);
        txtBadges.setText("Locked");
        txtBadgesDesc.setText(point);
        imgBadges.setImageResource(badgeDrawable);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders the badge image in greyscale to mark it as locked.
        matrix.setSaturation(0);

        imgBadges.setColorFilter(new ColorMatrixColorFilter(matrix));

        dialogBuilder.setView(addBadgesView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows details for whichever small badge image was tapped, chosen by its view id. Each badge
     * has three states: locked, shown in greyscale with the unlock target, below its entry
     * threshold; its tier description within its own range; and a congratulation once the next
     * tier's threshold is reached.
     */
    public void badgesSmallPopUp(String currentPoint, ImageView imgSmallBadges) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addBadgesView = LayoutInflater.from(context).inflate(R.layout.badges_pop_up, null);
        ImageView imgBadges = addBadgesView.findViewById(R.id.img_badges_big);
        TextView txtBadges = addBadgesView.findViewById(R.id.txt_badges);
        TextView txtBadgesdesc = addBadgesView.findViewById(R.id.txt_badges_desc);

        String[] badgeTitle = context.getResources().getStringArray(R.array.badges);

        String[] badgeDesc = context.getResources().getStringArray(R.array.badges_desc);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);       // 0 means grayscale
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        int currentPointInt;
        // A null point value skips the switch, and the layout is shown as inflated. Unlike
        // badgesPopUp, no dots are removed here, so a value such as "14.980" makes parseInt throw.
        if(currentPoint != null) {
            currentPointInt = Integer.parseInt(currentPoint);
            // An id that matches no case leaves the layout unchanged.
            switch (imgSmallBadges.getId()) {
                // The first badge has no lower threshold, so it is never locked. From 14980 points
                // on, it shows the congratulation.
                case R.id.img_badges_noob:
                    imgBadges.setImageResource(R.drawable.ic_badges_noob);
                    txtBadges.setText(badgeTitle[0]);

                    if (currentPointInt < 14980) {
                        txtBadgesdesc.setText(badgeDesc[0]);
                    } else {
                        txtBadgesdesc.setText("Congratulations! You’ve collected this badge!");
                    }
                    break;
                // Example with 20000 points: not below 14980 but below 39980, so the Explorer
                // description shows in full colour.
                case R.id.img_badges_explorer:
                    txtBadges.setText(badgeTitle[1]);
                    imgBadges.setImageResource(R.drawable.ic_badges_explore);
                    if (currentPointInt < 14980) {
                        imgBadges.setColorFilter(cf);
                        txtBadgesdesc.setText("This Badge is locked. Collect 14980 points to unlock, and become an Explorer Collector!");
                    } else if (currentPointInt < 39980) {
                        txtBadgesdesc.setText(badgeDesc[1]);
                    } else {
                        txtBadgesdesc.setText("Congratulations! You’ve collected this badge!");
                    }
                    break;
                // Example with 50000 points: past 39980 and below 104980, so this badge shows
                // badgeDesc[2] without the grey filter.
                case R.id.img_badges_pro:
                    txtBadges.setText(badgeTitle[2]);
                    imgBadges.setImageResource(R.drawable.ic_badges_pro);
                    if (currentPointInt < 39980) {
                        imgBadges.setColorFilter(cf);
                        txtBadgesdesc.setText("This Badge is locked. Collect 39980 points to unlock, and become a Proficient Collector!");
                    } else if (currentPointInt < 104980) {
                        txtBadgesdesc.setText(badgeDesc[2]);
                    } else {
                        txtBadgesdesc.setText("Congratulations! You’ve collected this badge!");
                    }
                    break;
                case R.id.img_badges_expert:
                    txtBadges.setText(badgeTitle[3]);
                    imgBadges.setImageResource(R.drawable.ic_badges_expert);
                    if (currentPointInt < 104980) {
                        imgBadges.setColorFilter(cf);
                        txtBadgesdesc.setText("This Badge is locked. Collect 104980 points to unlock, and become an Expert Collector!");
                    } else if (currentPointInt < 169980) {
                        txtBadgesdesc.setText(badgeDesc[3]);
                    } else {
                        txtBadgesdesc.setText("Congratulations! You’ve collected this badge!");
                    }
                    break;
                case R.id.img_badges_special:
                    txtBadges.setText(badgeTitle[4]);
                    imgBadges.setImageResource(R.drawable.ic_badges_special);
                    if (currentPointInt < 169980) {
                        imgBadges.setColorFilter(cf);
                        txtBadgesdesc.setText("This Badge is locked. Collect 169980 points to unlock, and become a Special Collector!");
                    } else if (currentPointInt < 274980) {
                        txtBadgesdesc.setText(badgeDesc[4]);
                    } else {
                        txtBadgesdesc.setText("Congratulations! You’ve collected this badge!");
                    }
                    break;
                // The last tier has no upper bound, so it is either locked or shows its
                // description. It never shows the congratulation.
                case R.id.img_badges_inspiring:
                    txtBadges.setText(badgeTitle[5]);
                    imgBadges.setImageResource(R.drawable.ic_badges_inspire);
                    if (currentPointInt >= 274980) {
                        txtBadgesdesc.setText(badgeDesc[5]);
                    } else {
                        imgBadges.setColorFilter(cf);
                        txtBadgesdesc.setText("This Badge is locked. Collect 274980 points to unlock, and become an Inspiring Collector!");
                    }
                    break;
            }
        }

        dialogBuilder.setView(addBadgesView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Asks for an email address and posts it to the forgot-password path under the user's stored
     * base URL. The buttons are hidden while the request runs and return on either outcome. On
     * success a toast is shown and the dialog closes.
     */
    public void forgotPassPopUp(RequestQueue requestQueue) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addPADialogView = LayoutInflater.from(context).inflate(R.layout.forgot_pass_pop_up, null);

        Button btnReset = addPADialogView.findViewById(R.id.btn_reset);
        Button btnCancel = addPADialogView.findViewById(R.id.btn_cancel);
        EditText mailReset = addPADialogView.findViewById(R.id.edit_text_email_forgot_pass);
        ProgressBar progressBar = addPADialogView.findViewById(R.id.progressBar_forgot_pass);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = mailReset.getText().toString().trim();

                // Blank input and malformed input get different errors. The next test repeats both
                // checks, so the request runs only for an address that is non-empty and valid.
                if (email.isEmpty()) {
                    mailReset.setError("Field can not be blank");
                } else if (!isEmailValid(email)) {
                    mailReset.setError("Must be a valid email address");
                }
                if (!TextUtils.isEmpty(email) && isEmailValid(email)) {
                    try {

                        progressBar.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.GONE);
                        btnReset.setVisibility(View.GONE);

                        // This local User shadows the field. Its base URL builds the endpoint, and
                        // the header override below reads its token.
                        User userData = new User();
                        userData.init(context);
                        // The path is appended as is, so the stored base URL has to end with "/".
                        String url = userData.getUserUrl() + "user/forgotpassword";

                        JSONObject postData = new JSONObject();
                        postData.put("email", email);

                        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The response body is not read. Any success reply means the reset
                                // mail was requested.
                                customToast(context, R.drawable.ic_toast_welcome,"please check your email");

                                progressBar.setVisibility(View.GONE);
                                btnCancel.setVisibility(View.VISIBLE);
                                btnReset.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // The buttons come back before the message is parsed, so the user
                                // can retry whatever the error was.
                                progressBar.setVisibility(View.GONE);
                                btnCancel.setVisibility(View.VISIBLE);
                                btnReset.setVisibility(View.VISIBLE);

                                // Without a network response, reading networkResponse throws, and
                                // the outer catch reports a connection problem.
                                try {
                                    if(error != null){
                                        if (error.networkResponse.data != null){
                                            try {
                                                String body = new String(error.networkResponse.data,"UTF-8");
                                                try {
                                                    String errMsg;
                                                    // Pulls the server message out of the raw body
                                                    // without a JSON parser: the text between the first
                                                    // ":" and the first "}. A body of {"message":"Email
                                                    // not found"} gives "Email not found". If the
                                                    // closing marker is missing, substring throws and
                                                    // "Unexpected Error" is shown.
                                                    errMsg = body.substring(body.indexOf("\":\"") + 3,body.indexOf("\"}"));
                                                    customToast(context, R.drawable.ic_toast_warning,errMsg);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    customToast(context, R.drawable.ic_toast_warning,"Unexpected Error");
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    customToast(context, R.drawable.ic_toast_warning,"Unable to connect. \nPlease check your internet");
                                }
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put("apppoin-token",userData.getToken());
                                headers.put("Content-Type","application/json; charset=utf-8");
                                return headers;
                            }
                        };
                        // Queued on the caller's RequestQueue. Both listeners are called back by
                        // Volley later, so this method returns at once.
                        requestQueue.add(jsonObjReq);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialogBuilder.setView(addPADialogView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private static boolean isEmailValid(String email) {
        Pattern pattern;
        java.util.regex.Matcher matcher;
        final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Shows one of five reminder cards chosen at random. Pressing OK greets the user by full name.
     */
    public void reminderPopUp() {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addReminderView = LayoutInflater.from(context).inflate(R.layout.reminder_pop_up, null);

        ImageView imgReminder = addReminderView.findViewById(R.id.img_reminder);
        Button btnOk = addReminderView.findViewById(R.id.btn_ok);
        TextView txtReminderTitle = addReminderView.findViewById(R.id.reminder_title);
        TextView txtReminderDesc = addReminderView.findViewById(R.id.reminder_desc);

        String[] reminderTitle = context.getResources().getStringArray(R.array.reminder_title);
        String[] reminderDesc = context.getResources().getStringArray(R.array.reminder_desc);

        Random rand = new Random();
        // nextInt(5) gives 0 to 4, so randomResult runs from 1 to 5. Results 1 to 5 use title and
        // description indices 0, 2, 1, 3, 4 and reminder images 1 to 5 in order, so both arrays
        // need at least five entries.
        int randomResult = rand.nextInt(5) + 1;//random 1 to 5

        if (randomResult == 1) {
            txtReminderTitle.setText(reminderTitle[0]);
            txtReminderDesc.setText(reminderDesc[0]);
            imgReminder.setImageResource(R.drawable.ic_image_reminder1);
        } else if(randomResult == 2) {
            txtReminderTitle.setText(reminderTitle[2]);
            txtReminderDesc.setText(reminderDesc[2]);
            imgReminder.setImageResource(R.drawable.ic_image_reminder2);
        } else if(randomResult == 3) {
            txtReminderTitle.setText(reminderTitle[1]);
            txtReminderDesc.setText(reminderDesc[1]);
            imgReminder.setImageResource(R.drawable.ic_image_reminder3);
        } else if(randomResult == 4) {
            txtReminderTitle.setText(reminderTitle[3]);
            txtReminderDesc.setText(reminderDesc[3]);
            imgReminder.setImageResource(R.drawable.ic_image_reminder4);
        } else if(randomResult == 5) {
            txtReminderTitle.setText(reminderTitle[4]);
            txtReminderDesc.setText(reminderDesc[4]);
            imgReminder.setImageResource(R.drawable.ic_image_reminder5);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The shared User is reloaded at click time, so the greeting uses the current full
                // name.
                userData.init(context);
                customToast(context, R.drawable.ic_toast_welcome,"Hello " + userData.getFullName());
            }
        });

        dialogBuilder.setView(addReminderView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Fixed notice that a redeem is being processed. OK only closes the dialog.
     */
    public void reminderRedeemPopUp() {
        dialogBuilder = new AlertDialog.Builder(context);
        final View addReminderRedeemView = LayoutInflater.from(context).inflate(R.layout.reminder_pop_up, null);

        ImageView imgReminderRedeem = addReminderRedeemView.findViewById(R.id.img_reminder);
        Button btnOkRedeem = addReminderRedeemView.findViewById(R.id.btn_ok);
        TextView txtReminderTitleRedeem = addReminderRedeemView.findViewById(R.id.reminder_title);
        TextView txtReminderDescRedeem = addReminderRedeemView.findViewById(R.id.reminder_desc);

        txtReminderTitleRedeem.setText("Redeem Processed");
        txtReminderDescRedeem.setText("Redeem is processed in 2x24 hours. \nWe will keep you notified from Redeem History page when redeem is completed.");
        imgReminderRedeem.setImageResource(R.drawable.ic_image_reminder_redeem);

        btnOkRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(addReminderRedeemView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Asks before leaving the redeem flow. Cancel closes the dialog and keeps the screen, and
     * Confirm finishes the given activity.
     */
    public void cancelRedeemPopUp(Activity activity) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View cancelRedeemView = LayoutInflater.from(context).inflate(R.layout.cancel_redeem_pop_up, null);

        Button btnCancel = cancelRedeemView.findViewById(R.id.btn_cancel);
        Button btnConfirm = cancelRedeemView.findViewById(R.id.btn_confirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity is the only action on confirm. This listener does not
                // dismiss the dialog.
                activity.finish();
            }
        });

        dialogBuilder.setView(cancelRedeemView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Confirmation that resets the stored base URL according to the stored country. Cancel only
     * closes the dialog.
     */
    public void emergencyConfirmationPopUp(Activity activity) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View emergencyView = LayoutInflater.from(context).inflate(R.layout.emergency_warning_pop_up, null);

        Button btnCancel = emergencyView.findViewById(R.id.btn_cancel);
        Button btnConfirm = emergencyView.findViewById(R.id.btn_confirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored country decides the URL: "Malaysia" and "Thailand" each get their own
                // endpoint, and any other value gets the default one. Whichever way the inner
                // comparison goes, the country alone determines the stored URL.
                User dataUser = new User();
                dataUser.init(context);

                if (dataUser.getCountry().equals("Malaysia")) {
                    if (dataUser.getUserUrl().equals("https://collector.example/api-mys/")) {
                        dataUser.setUserUrl("https://collector.example/api-mys/");
                    } else {
                        dataUser.setUserUrl("https://collector.example/api-mys/");

                    }
                } else if(dataUser.getCountry().equals("Thailand")) {
                    if (dataUser.getUserUrl().equals("https://collector.example/api-tha/")) {
                        dataUser.setUserUrl("https://collector.example/api-tha/");
                    } else {
                        dataUser.setUserUrl("https://collector.example/api-tha/");
                    }
                } else {
                    if (dataUser.getUserUrl().equals("https://collector.example/api/")) {
                        dataUser.setUserUrl("https://collector.example/api/");
                    } else {
                        dataUser.setUserUrl("https://collector.example/api/");
                    }
                }

                dialog.dismiss();
            }
        });

        dialogBuilder.setView(emergencyView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the amounts before a redeem is sent. The point and nominal values are grouped with
     * separators when they parse as longs, and shown as received otherwise. Confirm sends the
     * request with the stored token and closes the dialog without waiting for the reply.
     */
    public void confirmationRedeemPopUp(Activity activity, String redeemPoint, String redeemNominal, String redeemTo, String accountNumber, String accountName, String accountBank, RequestQueue requestQueue) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View confirmationRedeemView = LayoutInflater.from(context).inflate(R.layout.confirmation_redeem_pop_up, null);

        Button btnCancel = confirmationRedeemView.findViewById(R.id.btn_cancel);
        Button btnConfirm = confirmationRedeemView.findViewById(R.id.btn_confirm);
        TextView txtRedeemPoint = confirmationRedeemView.findViewById(R.id.txt_redeem_point);
        TextView txtRedeemNominal = confirmationRedeemView.findViewById(R.id.txt_redeem_nominal);

        try {
            // "%,d" groups digits by the default locale: 150000 shows as 150,000 under an English
            // locale and as 150.000 under an Indonesian one. If either value fails to parse, the
            // exception comes before any setText, so both fall back to raw text.
            String reversePoint = String.format("%,d", Long.parseLong(redeemPoint));
            String reverseNominal = String.format("%,d", Long.parseLong(redeemNominal));

            txtRedeemPoint.setText(reversePoint);
            txtRedeemNominal.setText(reverseNominal);

        } catch (NumberFormatException ex) {
            txtRedeemPoint.setText(redeemPoint);
            txtRedeemNominal.setText(redeemNominal);

        }

        TextView txtRedeemTo = confirmationRedeemView.findViewById(R.id.txt_redeem_to);

        txtRedeemTo.setText(redeemTo);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                User dataUser = new User();
                // Initialised from the activity rather than the stored context. The token read
                // here goes with the redeem request.
                dataUser.init(activity);

                // The same activity fills both the Context and the Activity arguments, and the
                // point and nominal strings are sent unformatted.
                sendRequestRedeem(accountNumber, accountName, accountBank, redeemPoint, redeemNominal, dataUser.getToken(), activity, activity, requestQueue);

                dialog.dismiss();
            }
        });

        dialogBuilder.setView(confirmationRedeemView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens the avatar editor. ChangeAvatar wires the picker into this layout, starting from the
     * stored avatar. Change applies the selection only when it holds exactly four values.
     */
    public void changeAvatarPopUp(Activity activity, RequestQueue requestQueue, ImageView imgHairA, ImageView imgHairB, ImageView imgFace, ImageView imgHead) {
        dialogBuilder = new AlertDialog.Builder(context);
        final View changeAvatarView = LayoutInflater.from(context).inflate(R.layout.change_avatar_pop_up, null);

        User dataUser = new User();
        dataUser.init(activity);

        ChangeAvatar changeAvatar = new ChangeAvatar(changeAvatarView, activity);
        // Builds the picker from the stored user, so the editor opens on the current avatar.
        changeAvatar.changeAvatar(dataUser);

        Button btnBack = changeAvatarView.findViewById(R.id.btn_back);
        Button btnChange = changeAvatarView.findViewById(R.id.btn_change);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Integer> dataChangeAvatar = changeAvatar.getDataChangeAvatar();

                if (dataChangeAvatar != null) {
                    // The order is hair style, hair colour, face style, face colour. The choice is
                    // saved to User, drawn into the caller's four ImageViews, and sent as the
                    // list's text, for example "[2, 1, 3, 0]". A null list or any other size
                    // leaves the dialog open and changes nothing.
                    if (dataChangeAvatar.size() == 4) {
                        dataUser.setHairStyle(dataChangeAvatar.get(0));
                        dataUser.setHairColor(dataChangeAvatar.get(1));
                        dataUser.setFaceStyle(dataChangeAvatar.get(2));
                        dataUser.setFaceColor(dataChangeAvatar.get(3));

                        SetAvatar avatar = new SetAvatar(activity);

                        avatar.setAvatar(dataChangeAvatar.get(0), dataChangeAvatar.get(1), dataChangeAvatar.get(2), dataChangeAvatar.get(3), imgHairA, imgHairB, imgFace, imgHead);

                        // Avatar data goes in the last text slot of the profile request. The
                        // collector-type slot stays empty here, unlike in the collector choosers.
                        editProfileRequest("","", "","","", "", dataUser.getCity(), "", "", "", dataUser.getCommunity(), dataChangeAvatar.toString(), context,requestQueue);

                        dialog.dismiss();
                    }
                }
            }
        });

        dialogBuilder.setView(changeAvatarView);
        dialog = dialogBuilder.create();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
