/*
 * Builds a release-notes screen from the sections that AppUtils.loadReleaseNotes returns, adding
 * one inflated block per section to a vertical container in the order returned. Each block shows
 * the app name joined with the section title, the subtitle, and two lists of line items: one under
 * what's new and one under bug fixes. Each line item is parsed as HTML and gets a typeface chosen
 * by its value field. Leaving through Back or through the close button sets RESULT_OK before the
 * superclass back handling runs.
 */
package io.torlatia.effectiveone.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;

import java.util.List;

import app.bootstrap.AppUtils;
import app.model.ReportItem;
import app.model.ReportSection;
import androidx.core.text.HtmlCompat;

public class ReleaseNotesActivity extends AppCompatActivity {
    /**
     * Sets RESULT_OK with an empty Intent, so the caller gets a success result however the screen
     * is left.
     */
    public @Override final void onBackPressed() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    public @Override final void onCreate(final Bundle savedInstanceState) {
        AppUtils.applyThemeMode();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.release_notes_layout);

        AppCompatImageButton close = findViewById(R.id.closebtn);
        // Routes the close button through onBackPressed so that it sets the same result as Back.
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                onBackPressed();
            }
        });

        List<ReportSection> releaseVersions = AppUtils.loadReleaseNotes(this);
        LinearLayout container = findViewById(R.id.releaseNotesContainer);

        for (ReportSection rv : releaseVersions) {
            // inflate a single item
            View view = getLayoutInflater().inflate(R.layout.release_notes_layout_items, null);
            MaterialTextView version = view.findViewById(R.id.releaseVersionName);
            // A section titled T is shown as the app name, a space, then T.
            String versionName = getString(R.string.app_name)
                    .concat(" ").concat(rv.title);
            version.setText(versionName);

            // add release date
            MaterialTextView releaseVersionReleaseDateInLocalFormat = view.findViewById(R.id.releaseVersionReleaseDateInLocalFormat);
            // The subtitle is shown as given, with no date parsing or formatting done here.
            releaseVersionReleaseDateInLocalFormat.setText(rv.subtitle);

            // add whats new line items
            LinearLayout whatsNewView = view.findViewById(R.id.whateNewContainer);

            // add bug fixes line items
            LinearLayout bugFixesView
                    = view.findViewById(R.id.bugFixesContainer);

            // inflate a styled view for each line item
            if (rv.items != null) {
                // Items fill the what's-new container; when the list is null it is skipped and the
                // container stays empty.
                for (ReportItem li : rv.items) {
                    LinearLayout lineItemView = (LinearLayout)getLayoutInflater().inflate(R.layout.release_notes_feature_item, null);
                    MaterialTextView releaseLineItemView = lineItemView.findViewById(R.id.releaseItem);
                    releaseLineItemView.setText(HtmlCompat.fromHtml(li.label, HtmlCompat.FROM_HTML_MODE_LEGACY));

                    // The value is matched ignoring case, so "bold_italic" selects BOLD_ITALIC.
                    // Any other value, including null, falls through to NORMAL.
                    if ("BOLD".equalsIgnoreCase(li.value)) {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.BOLD);

                    } else if ("BOLD_ITALIC".equalsIgnoreCase(li.value)) {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.BOLD_ITALIC);

                    } else if ("ITALIC".equalsIgnoreCase(li.value)) {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.ITALIC);

                    } else {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.NORMAL);
                    }

                    whatsNewView.addView(lineItemView);
                }
            }

            // extraItems fill the bug-fixes container with the same HTML parsing and typeface
            // rules as the items above.
            if (rv.extraItems != null) {
                for (ReportItem li : rv.extraItems) {
                    LinearLayout lineItemView = (LinearLayout)getLayoutInflater().inflate(R.layout.release_notes_feature_item, null);
                    MaterialTextView releaseLineItemView = lineItemView.findViewById(R.id.releaseItem);
                    releaseLineItemView.setText(HtmlCompat.fromHtml(li.label, HtmlCompat.FROM_HTML_MODE_LEGACY));

                    if ("BOLD".equalsIgnoreCase(li.value)) {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.BOLD);

                    } else if ("BOLD_ITALIC".equalsIgnoreCase(li.value)) {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.BOLD_ITALIC);

                    } else if ("ITALIC".equalsIgnoreCase(li.value)) {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.ITALIC);

                    } else {
                        releaseLineItemView.setTypeface(releaseLineItemView.getTypeface(), Typeface.NORMAL);
                    }

                    bugFixesView.addView(lineItemView);
                }
            }

            // The section block is attached only after both of its lists have been filled.
            container.addView(view);
        }
    }
}
