/*
 * Shows a help screen made of one base card and six guide cards, and only one card is visible at a
 * time. Each open method makes the back arrow visible and sets every card to GONE except its own,
 * so switching cards does not need to know which card was showing before. The first card comes
 * from the "detail" string extra, and later cards come from taps on the six guide buttons. The
 * isBase flag decides whether back leaves the activity or returns to the base card.
 */
package id.solvario.poin.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import id.solvario.poin.R;

public class HelpCenterActivity extends AppCompatActivity implements View.OnClickListener {
    //region Variable Area
    private ImageButton imgBack;
    private CardView cardBase, cardGuidesHouseNumber, cardGuidesPlaces, cardAppTools, cardPhotoCriteria, cardBadgesSystem, cardRedeem;
    private ConstraintLayout btnCollectingAddressGuides, btnCollectingPlacesGuides, btnPhotoCriteriaGuides, btnRedeemGuides, btnToolsGuides, btnBadgesGuides;
    private TextView txtBar;
    /**
     * True when a back press should finish the activity. False while a guide card reached from the
     * base card is showing, so that back returns to the base card first.
     */
    private boolean isBase = false;
    //endregion

    //region On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);

        // Only the six guide buttons use this activity as their listener; the back arrow gets its
        // own listener further down.
        btnCollectingAddressGuides = findViewById(R.id.btn_collecting_address_number_guides);
        btnCollectingAddressGuides.setOnClickListener(this);

        btnCollectingPlacesGuides = findViewById(R.id.btn_collecting_places_guides);
        btnCollectingPlacesGuides.setOnClickListener(this);

        btnPhotoCriteriaGuides = findViewById(R.id.btn_photo_criteria_guides);
        btnPhotoCriteriaGuides.setOnClickListener(this);

        btnRedeemGuides = findViewById(R.id.btn_redeem_guides);
        btnRedeemGuides.setOnClickListener(this);

        btnToolsGuides = findViewById(R.id.btn_application_tools_guides);
        btnToolsGuides.setOnClickListener(this);

        btnBadgesGuides = findViewById(R.id.btn_badges_guides);
        btnBadgesGuides.setOnClickListener(this);

        // All cards must be looked up before the extra is read below, because every open method
        // touches each of them.
        cardAppTools = findViewById(R.id.card_app_tools);
        cardGuidesPlaces = findViewById(R.id.card_guide_places);
        cardGuidesHouseNumber = findViewById(R.id.card_guide_house_number);
        cardPhotoCriteria = findViewById(R.id.card_photo_criteria);
        cardBadgesSystem = findViewById(R.id.card_guide_badges);
        cardRedeem = findViewById(R.id.card_guide_redeem);
        cardBase = findViewById(R.id.card_base);
        txtBar = findViewById(R.id.textBar);
        imgBack = findViewById(R.id.img_back);

        try {
            // The extra must match one of these labels exactly, including the embedded space and
            // newline; for example, "Photo \nCriteria" opens the criteria card. A card opened this
            // way sets isBase, so a single back press leaves the activity. If no label matches, no
            // card method runs and isBase stays false.
            if (getIntent().getExtras() != null) {
                String stringGuides = getIntent().getStringExtra("detail");
                if (stringGuides.equals("Know \nthe Tools")) {
                    isBase = true;
                    openAppToolsCard();
                } else if (stringGuides.equals("Photo \nCriteria")) {
                    isBase = true;
                    openCriteriaCard();
                } else if (stringGuides.equals("Collecting \nPlaces")) {
                    isBase = true;
                    openCollectingPlaceGuides();
                } else if (stringGuides.equals("Collecting \nAddress")) {
                    isBase = true;
                    openCollectingHouseNumberGuides();
                } else if (stringGuides.equals("Points \nand Badges")) {
                    isBase = true;
                    openBadgesSystem();
                } else if (stringGuides.equals("Redeem \nPoint")) {
                    isBase = true;
                    openRedeemGuides();
                } else if (stringGuides.equals("base")) {
                    isBase = true;
                    openBase();
                }
            }
        } catch (Exception e) {
            // A bundle without a "detail" string makes the equals call above throw on null and
            // lands here, so no card method runs and the layout keeps its initial visibility.
            e.printStackTrace();
        }
        // Sends the on-screen arrow through onBackPressed, so it follows the same two-step rule as
        // the system back key.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    //endregion

    //region On Back Pressed
    @Override
    public void onBackPressed() {
        // Two-step back: after a card opened from a button, the first press shows the base card
        // and sets isBase, and the second press finishes the activity.
        if (isBase) {
            super.onBackPressed();
        } else {
            isBase = true;
            openBase();
        }
    }
    //endregion

    //region On Base Activity
    private void openBase() {
        // The base card holds the guide buttons, so showing it hides all six guide cards.
        imgBack.setVisibility(View.VISIBLE);
        cardBase.setVisibility(View.VISIBLE);
        cardRedeem.setVisibility(View.GONE);
        cardBadgesSystem.setVisibility(View.GONE);
        cardGuidesPlaces.setVisibility(View.GONE);
        cardAppTools.setVisibility(View.GONE);
        cardGuidesHouseNumber.setVisibility(View.GONE);
        cardPhotoCriteria.setVisibility(View.GONE);
    }
    //endregion

    //region On Redeem Card
    private void openRedeemGuides() {
        // Follows the same pattern as the other open methods and differs only in which card is set
        // VISIBLE; adding a card means adding a GONE line to every one of them.
        imgBack.setVisibility(View.VISIBLE);
        cardBase.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.VISIBLE);
        cardBadgesSystem.setVisibility(View.GONE);
        cardGuidesPlaces.setVisibility(View.GONE);
        cardAppTools.setVisibility(View.GONE);
        cardGuidesHouseNumber.setVisibility(View.GONE);
        cardPhotoCriteria.setVisibility(View.GONE);
    }
    //endregion

    //region On Badges Card
    private void openBadgesSystem() {
        imgBack.setVisibility(View.VISIBLE);
        cardBase.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.GONE);
        cardBadgesSystem.setVisibility(View.VISIBLE);
        cardGuidesPlaces.setVisibility(View.GONE);
        cardAppTools.setVisibility(View.GONE);
        cardGuidesHouseNumber.setVisibility(View.GONE);
        cardPhotoCriteria.setVisibility(View.GONE);
    }
    //endregion

    //region On Criteria Card
    private void openCriteriaCard() {
        imgBack.setVisibility(View.VISIBLE);
        cardBase.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.GONE);
        cardBadgesSystem.setVisibility(View.GONE);
        cardGuidesPlaces.setVisibility(View.GONE);
        cardAppTools.setVisibility(View.GONE);
        cardGuidesHouseNumber.setVisibility(View.GONE);
        cardPhotoCriteria.setVisibility(View.VISIBLE);
    }
    //endregion

    //region On House Number Guides
    private void openCollectingHouseNumberGuides() {
        imgBack.setVisibility(View.VISIBLE);
        cardBase.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.GONE);
        cardBadgesSystem.setVisibility(View.GONE);
        cardGuidesPlaces.setVisibility(View.GONE);
        cardAppTools.setVisibility(View.GONE);
        cardGuidesHouseNumber.setVisibility(View.VISIBLE);
        cardPhotoCriteria.setVisibility(View.GONE);
    }
    //endregion

    //region On Place Guides
    private void openCollectingPlaceGuides() {
        imgBack.setVisibility(View.VISIBLE);
        cardBase.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.GONE);
        cardBadgesSystem.setVisibility(View.GONE);
        cardGuidesPlaces.setVisibility(View.VISIBLE);
        cardAppTools.setVisibility(View.GONE);
        cardGuidesHouseNumber.setVisibility(View.GONE);
        cardPhotoCriteria.setVisibility(View.GONE);
    }
    //endregion

    //region On App Tools Card
    private void openAppToolsCard() {
        imgBack.setVisibility(View.VISIBLE);
        cardBase.setVisibility(View.GONE);
        cardRedeem.setVisibility(View.GONE);
        cardBadgesSystem.setVisibility(View.GONE);
        cardGuidesPlaces.setVisibility(View.GONE);
        cardAppTools.setVisibility(View.VISIBLE);
        cardGuidesHouseNumber.setVisibility(View.GONE);
        cardPhotoCriteria.setVisibility(View.GONE);
    }
    //endregion

    //region On Button Click
    @Override
    public void onClick(View v) {
        // Each guide button clears isBase before opening its card, so the next back press returns
        // to the base card instead of leaving. Any other view id matches no case and does nothing.
        switch (v.getId()){
            case R.id.btn_application_tools_guides:{
                isBase = false;
                openAppToolsCard();
                break;
            }case R.id.btn_badges_guides:{
                isBase = false;
                openBadgesSystem();
                break;
            }case R.id.btn_collecting_address_number_guides:{
                isBase = false;
                openCollectingHouseNumberGuides();
                break;
            }case R.id.btn_collecting_places_guides:{
                isBase = false;
                openCollectingPlaceGuides();
                break;
            }case R.id.btn_photo_criteria_guides:{
                isBase = false;
                openCriteriaCard();
                break;
            }case R.id.btn_redeem_guides:{
                isBase = false;
                openRedeemGuides();
                break;
            }
        }
    }
    //endregion
}
