/*
 * Shows a contact screen with an auto-cycling banner slider and three rows that dial, email or
 * message a customer-care contact. initView reads the branch and care details from shared
 * preferences once, replaces missing care values with fixed fallbacks, then attaches one shared
 * click listener. The intent builders read those fields at click time, so they rely on initView
 * having run first. onResume reapplies the stored interface language.
 */
package com.sydevia.caproerp.activities.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.SliderAdapter;
import com.sydevia.caproerp.models.SliderItem;

import java.util.ArrayList;

public class ContactUsActivity extends SuperActivity {

    private View liCall;
    private View liEmail;
    private View liMessage;
    private ArrayList<SliderItem> sliderDataArrayList = new ArrayList<>();
    private String localLang = "";
    private String branchName = "";
    private String customerCareName = "";
    private String customerCareNumber = "";
    private String customerCareEmail = "";

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_contact_us);
        initView();
    }

    private void initView() {
        liCall = findViewById(R.id.li_call);
        liMessage = findViewById(R.id.li_message);
        liEmail = findViewById(R.id.li_email);

        //<editor-fold desc="slider section">
        SliderView sliderView = findViewById(R.id.imageSlider);
        // The adapter is attached to the slider before the three banner items are added, and the
        // banners cycle in the order call, message, email.
        SliderAdapter adapter = new SliderAdapter(this);

        sliderView.setSliderAdapter(adapter);

        adapter.addItem(new SliderItem(getResources().getDrawable(R.drawable.img_make_phone_call_banner)));
        adapter.addItem(new SliderItem(getResources().getDrawable(R.drawable.img_make_message_banner)));
        adapter.addItem(new SliderItem(getResources().getDrawable(R.drawable.img_make_email_banner)));

        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(2);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(4); //set scroll delay in seconds
        sliderView.startAutoCycle();
        //</editor-fold>

        branchName = getValuesFromSharedPref("branch_name");
        customerCareName = getValuesFromSharedPref("customer_care_name");
        customerCareNumber = getValuesFromSharedPref("customer_care_number");
        customerCareEmail = getValuesFromSharedPref("customer_care_email");


        // A value counts as missing when the preference gives back a null reference, the literal
        // text "null" or an empty string. branchName gets no such fallback and goes into the
        // message text as it was read.
        if (customerCareName == null || customerCareName.equals("null") || customerCareName.isEmpty()) {
            customerCareName = "Helpdesk";
        }

        if (customerCareNumber == null || customerCareNumber.equals("null") || customerCareNumber.isEmpty()) {
            customerCareNumber = "+000 00 000 0000";
        }

        if (customerCareEmail == null || customerCareEmail.equals("null") || customerCareEmail.isEmpty()) {
            customerCareEmail = "support@helpdesk.example";
        }

        liCall.setOnClickListener(_click);
        liMessage.setOnClickListener(_click);
        liEmail.setOnClickListener(_click);
    }

    /**
     * One listener serves all three rows and picks the action by view id; an id matching none of
     * the branches does nothing. ACTION_DIAL opens the dialer with the number filled in rather
     * than placing the call.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.li_call) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel: " + customerCareNumber));
                startActivity(intent);
            } else if (id == R.id.li_email) {
                Intent nEmail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + customerCareEmail));
                startActivity(nEmail);
            } else if (id == R.id.li_message) {
                sendWhatsappMessage();
            }
        }
    };

    private void sendWhatsappMessage() {
        // Builds a view URL that carries the care number as the phone parameter and a prefilled
        // greeting. The greeting names the care contact and signs off with the branch name, and is
        // concatenated into the URL as is.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + customerCareNumber + "&text=Hi " + customerCareName + ",\n\nWe are facing some trouble on your application. Can you please help me to sort out this issue.\n\nThanks\n" + branchName));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored language falls back to "en" when none is saved. It is applied on every
        // resume, so a language chosen on another screen shows when the user comes back here.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
