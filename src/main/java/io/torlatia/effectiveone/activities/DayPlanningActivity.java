/*
 * Shows a day-planning screen whose header greets the user according to the hour of day. onCreate
 * picks one of four hour bands, sets the card color, text colors and greeting word for it, and
 * hands a matching drawable to loadHeaderBackground. That method loads the image with Glide and
 * queues entry animations for both text views. The greeting is filled from a template with the
 * stored guest name. onResume repeats the same hour bands to tint the status bar, so the bar
 * follows the current hour each time the screen comes back.
 */
package io.torlatia.effectiveone.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;

import java.util.Calendar;

import androidx.core.text.HtmlCompat;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

public class DayPlanningActivity extends AppCompatActivity {

    public MaterialTextView greetingText;

    public MaterialTextView greetingSubText;

    public MaterialCardView headerCard;

    public AppCompatImageView headerBackground;

    /**
     * A zero id means no image, and the method then also starts no text animations. Otherwise it
     * builds a Glide request that is center-cropped, cross-faded, high priority and animated with
     * slide_left; into() comes last because it starts the load into headerBackground.
     */
    public final void loadHeaderBackground(int drawableResouceId) {
        if (drawableResouceId != 0){

            DrawableTypeRequest<Integer> imageRequestBuilder =
                    Glide.with(this).load(drawableResouceId);
            imageRequestBuilder.centerCrop();
            imageRequestBuilder.crossFade();
            imageRequestBuilder.priority(Priority.HIGH);
            imageRequestBuilder.animate(R.anim.slide_left);
            imageRequestBuilder.into(headerBackground);

            // setAnimation schedules each animation for its view's next draw rather than starting
            // it at once; the greeting falls down while the sub-text slides in from the right.
            Animation textToplAnimation = AnimationUtils.loadAnimation(this, R.anim.item_animation_fall_down);
            greetingText.setAnimation(textToplAnimation);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_right);
            greetingSubText.setAnimation(animation);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_planning_layout);

        greetingText = findViewById(R.id.greeting_text);
        greetingSubText = findViewById(R.id.greeting_sub_text);
        headerCard = findViewById(R.id.header_card_view);
        headerBackground = findViewById(R.id.header_background);

        String greetingMessage = "";
        
        
        // Stays 0 and is passed only by the fallback branch, where loadHeaderBackground then loads
        // nothing.
        int bgPictureResID = 0;
        
        
        Calendar calendar = DateTimeUtils.getNow();
        int currentHours = calendar.get(Calendar.HOUR_OF_DAY);

        // Bands are half-open on HOUR_OF_DAY: 0–11 morning, 12–15 afternoon, 16–20 evening, 21–23
        // night. For example hour 16 fails the afternoon test (16 < 16 is false) and lands in
        // evening.
        if (currentHours >= 0 && currentHours < 12){
            //current hour should be morning
            greetingMessage = getString(R.string.good_morning_text);
            headerCard.setCardBackgroundColor(getResources().getColor(R.color.morning_drawable_color));
            greetingText.setTextColor(getResources().getColor(R.color.text_color_for_timeblock));
            greetingSubText.setTextColor(getResources().getColor(R.color.text_color_for_timeblock));
            loadHeaderBackground(R.drawable.img_morning_background);
        }else if (currentHours >= 12 && currentHours < 16){
            //current hour should be afternoon
            greetingMessage = getString(R.string.good_afternoon_text);
            headerCard.setCardBackgroundColor(getResources().getColor(R.color.afternoon_drawable_color));
            greetingText.setTextColor(getResources().getColor(R.color.text_color_for_timeblock));
            greetingSubText.setTextColor(getResources().getColor(R.color.text_color_for_timeblock));
            loadHeaderBackground(R.drawable.img_afternoon_background);
        }else if (currentHours >= 16 && currentHours < 21) {
            //current hour should be evening
            greetingMessage = getString(R.string.good_Evening_text);
            headerCard.setCardBackgroundColor(getResources().getColor(R.color.evening_drawable_color));
            // Evening and night use white text, while morning and afternoon share the time-block
            // text color.
            greetingText.setTextColor(getResources().getColor(R.color.colorWhite));
            greetingSubText.setTextColor(getResources().getColor(R.color.colorWhite));
            loadHeaderBackground(R.drawable.img_evening_background);
        } else if (currentHours >= 21 && currentHours < 24){
            //current hour should be night
            greetingMessage = getString(R.string.good_night_text);
            headerCard.setCardBackgroundColor(getResources().getColor(R.color.night_drawable_color));
            greetingText.setTextColor(getResources().getColor(R.color.colorWhite));
            greetingSubText.setTextColor(getResources().getColor(R.color.colorWhite));
            loadHeaderBackground(R.drawable.img_night_background);
        }else{
            greetingMessage = getString(R.string.hello_text);
            headerCard.setCardBackgroundColor(getResources().getColor(R.color.lighter_green));
            greetingText.setTextColor(getResources().getColor(R.color.colorWhite));
            greetingSubText.setTextColor(getResources().getColor(R.color.colorWhite));
            loadHeaderBackground(bgPictureResID);
        }

        // The guest name comes from default shared preferences and falls back to the guest title
        // string when unset.
        String name = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("GUEST_ACCOUNT_NAME", getString(R.string.guest_title_name));
        // The name is user text, so it is escaped before it goes into the HTML below.
        name = TextUtils.htmlEncode(name);

        // {0} and {1} are literal text replacements, not MessageFormat, so every occurrence of
        // each is replaced before the result is parsed as HTML in legacy mode.
        String fullGreetingMessage = getString(R.string.greeting_text_label)
                .replace("{0}", greetingMessage).replace("{1}", name);
        greetingText.setText(HtmlCompat.fromHtml(fullGreetingMessage, HtmlCompat.FROM_HTML_MODE_LEGACY));

        AppCompatImageButton closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reuses back handling, so it behaves like the system back button.
                onBackPressed();
            }
        });
    }

    @Override
    public final void onResume() {

        // The same hour bands as onCreate choose the status bar color, which is set before
        // super.onResume; an hour that matches no band leaves the color as it was.
        if (getWindow() != null){
            Calendar calendar = DateTimeUtils.getNow();
            int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
            if (currentHours >= 0 && currentHours < 12){
                //current hour should be morning
               getWindow().setStatusBarColor(getResources().getColor(R.color.morning_drawable_color));
            }else if (currentHours >= 12 && currentHours < 16){
                //current hour should be afternoon
                getWindow().setStatusBarColor(getResources().getColor(R.color.afternoon_drawable_color));
            }else if (currentHours >= 16 && currentHours < 21) {
                //current hour should be evening
                getWindow().setStatusBarColor(getResources().getColor(R.color.evening_drawable_color));
            } else if (currentHours >= 21 && currentHours < 24){
                //current hour should be night
                getWindow().setStatusBarColor(getResources().getColor(R.color.night_drawable_color));
            }
        }
        super.onResume();
    }

    @Override
    public final void onBackPressed() {
        // Only delegates to the default back behaviour; being final, subclasses cannot change what
        // the close button does.
        super.onBackPressed();
    }
}
