/*
 * Shows the terms of service and privacy policy, each as a tappable header that expands or
 * collapses its HTML-formatted text. onCreate inflates the layout, renders both string resources
 * into their text views, and wires the header and close-button clicks. The toggle methods then
 * flip each text's visibility and rotate its arrow. Leaving the screen by the close button or back
 * always reports RESULT_OK to the caller.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import androidx.core.text.HtmlCompat;
import app.bootstrap.AppUtils;

public class PrivacyPolicyActivity extends AppCompatActivity {
    /**
     * The views are assigned in onCreate; the toggle methods check their text views for null
     * before use.
     */
    public RelativeLayout termsOfServiceLayout;
    public MaterialTextView termsOfServiceText;
    public AppCompatImageView termsOfServiceExpandIcon;
    public RelativeLayout privacyLayout;
    public MaterialTextView privacyText;
    public AppCompatImageView privacyClickIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_service_privacy_layout);
        AppCompatImageButton closeButton = (AppCompatImageButton) findViewById(R.id.closebtn);
        termsOfServiceLayout = (RelativeLayout) findViewById(R.id.terms_of_service);
        termsOfServiceText = (MaterialTextView) findViewById(R.id.terms_of_service_text);
        termsOfServiceExpandIcon = (AppCompatImageView) findViewById(R.id.terms_of_service_expand);
        privacyLayout = (RelativeLayout) findViewById(R.id.privacy_layout);
        privacyText = (MaterialTextView) findViewById(R.id.privacy_text);
        privacyClickIcon = (AppCompatImageView) findViewById(R.id.privacy_click_icon);
        String termsOfServiceString = getString(R.string.terms_of_service_text);
        // Legacy mode separates block-level HTML elements with blank lines when converting the
        // string into styled text.
        Spanned termsOfServiceSpanned = HtmlCompat.fromHtml(termsOfServiceString, HtmlCompat.FROM_HTML_MODE_LEGACY);
        termsOfServiceText.setText(termsOfServiceSpanned);
        String privacyPolicyText = getString(R.string.privacy_policy_text);
        Spanned privacyPolicySpanned = HtmlCompat.fromHtml(privacyPolicyText, HtmlCompat.FROM_HTML_MODE_LEGACY);
        privacyText.setText(privacyPolicySpanned);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the close button sets the same result as the
                // back key.
                onBackPressed();
            }
        });

        termsOfServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsOfService(v);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy(v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result must be set before the base call finishes the activity, or the caller would
        // not receive it.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * Collapses the privacy text and turns its arrow one way when it is visible, and expands it
     * and turns the arrow back when it is gone. An INVISIBLE state or a null view leaves both
     * unchanged.
     */
    public void showPrivacyPolicy(View view) {
        if (privacyText != null && privacyText.getVisibility() == View.VISIBLE) {
            AppUtils.rotateArrowView(false, privacyClickIcon);
            privacyText.setVisibility(View.GONE);
        } else if (privacyText != null && privacyText.getVisibility() == View.GONE) {
            AppUtils.rotateArrowView(true, privacyClickIcon);
            privacyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle as showPrivacyPolicy, applied to the terms-of-service text and its expand icon.
     */
    public void showTermsOfService(View view) {
        if (termsOfServiceText != null && termsOfServiceText.getVisibility() == View.VISIBLE) {
            AppUtils.rotateArrowView(false, termsOfServiceExpandIcon);
            termsOfServiceText.setVisibility(View.GONE);
        } else if (termsOfServiceText != null && termsOfServiceText.getVisibility() == View.GONE) {
            AppUtils.rotateArrowView(true, termsOfServiceExpandIcon);
            termsOfServiceText.setVisibility(View.VISIBLE);
        }
    }
}
