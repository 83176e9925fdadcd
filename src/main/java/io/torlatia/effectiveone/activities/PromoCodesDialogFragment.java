/*
 * Shows a dialog that lists a fixed set of promo codes as numbered chips, and tapping a chip opens
 * the Google Play redemption page for that code. onCreateView inflates the popup layout.
 * onViewCreated then fills the info text, builds one chip per code and wires the close button.
 * onResume stretches the dialog window to full width. The closeSilently flag, set only through the
 * boolean constructor, decides whether closing shows a toast. Analytics events are logged each
 * time the view is built and each time a code is chosen.
 */
package io.torlatia.effectiveone.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import androidx.core.text.HtmlCompat;

public class PromoCodesDialogFragment extends DialogFragment {

    public static final int defaultIndex = 0;
    public MaterialTextView closeButton;
    /**
     * False by default, so a dialog built with the no-argument constructor shows a toast when it
     * is closed.
     */
    public boolean closeSilently;

    public PromoCodesDialogFragment() {
        super();
    }

    public @Override final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Inflated with no parent and without attaching, so the returned view carries no container
        // layout params.
        return inflater.inflate(R.layout.promocodes_picker_popup, null, false);
    }

    @Override public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.closeButton = view.findViewById(R.id.closeBtn);
        TextView promoCodesInfo = view.findViewById(R.id.info);
        // {0} and {1} are placeholders in the string resource, and both are replaced before the
        // text is parsed as HTML.
        String promoInfo = getString(R.string.promo_codes_info_text)
                .replace("{0}", "90");

        // Starts from the current time and overwrites only the year, month and day, so the time of
        // day passed to formatUtcDate is whatever getNow returned.
        Calendar val = DateTimeUtils.getNow();
        val.set(2022, Calendar.FEBRUARY, 28);
        promoInfo = promoInfo.replace("{1}", DateTimeUtils.formatUtcDate(val));

        // Parsed as HTML in legacy mode, so any markup in the resource is rendered rather than
        // shown as literal tags.
        promoCodesInfo.setText(HtmlCompat.fromHtml(promoInfo, HtmlCompat.FROM_HTML_MODE_LEGACY));

        ChipGroup chipsGroup = view.findViewById(R.id.promo_codes_chip_group);


        // The order of this list fixes the numbers shown on the chips, and the first entry is
        // labelled 1.
        ArrayList<String> list = new ArrayList<String>();
        list.add("HHKEYGU8N38DBHUXWP8524X");
        list.add("FEX0YD5TPPL437GU9QBUTYK");
        list.add("HUNU08LNMUFQPBFFGUHY6VZ");
        list.add("HGHKGLVV3PNPG3Y9U4FDWCC");
        list.add("8X2SMR2424SG5FC8J2N4N5R");
        list.add("FHKET11C7Z6SJNTH0N8YMG9");
        list.add("FXNVWSNJTX9FNTMBRQEQ0G5");
        list.add("2X482GF63696MTUT9N2MUCV");
        list.add("TSL3EEK49B9DR0ZDEL5657M");
        list.add("BFW601F8K14T39XBZGNVYPB");
        list.add("HTN2KWC12A3K8WHNYB6UBPK");
        list.add("P8Y3CHZV42NCZ3Y7BRTAFWW");
        list.add("FSGN7ZDAUF3VUWAJM6GAYQX");
        list.add("J6EM5CQVYQREXRH6UE4U16H");
        list.add("1XAGJT4FHL52A8KHRDKQRMK");
        list.add("6F1AWAPSSKC4HTV7K19D3T5");
        list.add("W5FYZX60DPAMJH42XEEB096");
        list.add("GNK3B27XB1W5VCVFZVNL2P1");
        list.add("ZTF2ASM6N3T624DH4BQPZ9P");
        list.add("S2L25RX99QCDQGCP7YBXBYT");
        list.add("LV2CWPH2QGQG3010R0P14A6");
        list.add("RSLFF29S26WSGKHWKMA8JER");
        list.add("GFJC9C3EBSRM1CA2YRHQL9G");
        list.add("EFW7E3K4171T4HGWG93SJ6G");
        list.add("EFB5AN74513PRV9KZUSEXN0");
        list.add("HU0KVQ78YTLGSKTTTUGRFB4");
        list.add("M5XF9LWFCLJ3X2UPANBAZU6");
        list.add("6AXUJC3GM5CH6W4TP9VLN4S");
        list.add("VYFRDDZN5VAVTQT5WXP62CW");
        list.add("6W4NLAPJWYT1S893A3G1C4U");
        list.add("KRL5PN5BFU8TB5891MN4FFN");
        list.add("V4XR2ZAMN53S1TTJ0U0NV31");
        list.add("9VVJ38QTC3M6BQR1D4ZNJFN");
        list.add("A0UDBNBQ0LCFF6FQ4SQB3JD");
        list.add("QV0RXU5R4B90YJ5AVES0CK7");
        list.add("4GGUYTDT33ES47DHY5FDWZA");
        list.add("AJZZ61170QN8AS1PU67V1X7");
        list.add("JX9ZKJJL82QP5C8NFL808ZB");
        list.add("HQWXFDGALCP298H10M4WCKU");
        list.add("X3CJCXX6P3HRR00N1HS10K6");
        list.add("KCNFLH631BJVBLY4FQ9L8R0");
        list.add("A9KUWSNRENU321G4W9DR8Z6");
        list.add("F4CVVD3R39LY8BX1SW76CFD");
        list.add("XASEJK9CGE9BB0EAFNLRVCF");
        list.add("M5PDGEUYBYSLLXJYZF6ZGR9");
        list.add("CJM1XSZ0DQC6JG3VCLERXFJ");
        list.add("4AXD501Q022TB6M7D7D9S1Q");
        list.add("P8LPCQFT14SJ5YEKTMQ5TRY");
        list.add("KS7FS62EPS58XFKR5BU3D2U");
        list.add("ZKB4F7VS8T0TDVP2UMYWHMQ");


        // One-based counter for the visible label: the third code in the list is shown as "3.  "
        // followed by the code.
        int counter = 1;
        for (String code : list) {
            // Inflated against chipsGroup so it gets that group's layout params, but not attached;
            // addView at the end of the loop attaches it.
            final Chip chip = (Chip)getLayoutInflater().inflate(R.layout.action_chip, chipsGroup, false);
            // Set chip's information and style
            chip.setText(counter + ".  " + HtmlCompat.fromHtml(code, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // The raw code goes in the tag so the click handler can read it back without having to
            // strip the numbered prefix from the label.
            chip.setTag(code);
            chip.setTextAppearanceResource(R.style.chipTextStyle);

            // Each chip gets a fresh shape model with all four corners cut rather than rounded.
            ShapeAppearanceModel.Builder buttonShape = new ShapeAppearanceModel().toBuilder();
            buttonShape.setAllCorners(CornerFamily.CUT, AppUtils.dpToPx(EffectiveOne.getAppContext(), 30));
            chip.setShapeAppearanceModel(buttonShape.build());
            chip.setTextStartPadding(AppUtils.dpToPx(EffectiveOne.getAppContext(), 25));
            chip.setChipEndPadding(AppUtils.dpToPx(EffectiveOne.getAppContext(), 20));
            chip.setChipStrokeWidth(AppUtils.dpToPx(EffectiveOne.getAppContext(), 0));
            chip.setChipStrokeColor(getResources().getColorStateList(R.color.purple_ripple_color));
            chip.setChipBackgroundColor(getResources().getColorStateList(R.color.role_bg_color));
            chip.setTextColor(getResources().getColorStateList(R.color.purple_ripple_color));
            chip.setChipMinHeight(AppUtils.dpToPx(getActivity(), 38));
            chip.setEllipsize(TextUtils.TruncateAt.END);
            // Reads the code back from the tag and returns early on a null or empty tag. Otherwise
            // it opens the redemption URL with the code as its query parameter and then logs the
            // choice.
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof Chip) {
                        String promoCode = (String) v.getTag();
                        if (promoCode == null || promoCode.isEmpty()) {
                            return;
                        }

                        Uri parsedUri = Uri.parse(String.format("%s?code=%s", "https://play.google.com/redeem", promoCode));
                        Intent intentCodeRedemption = new Intent(Intent.ACTION_VIEW, parsedUri);
                        // NO_HISTORY keeps the launched page out of the back stack once the user
                        // leaves it. MULTIPLE_TASK together with NEW_DOCUMENT opens the page as a
                        // separate task instead of on top of this one.
                        intentCodeRedemption.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(intentCodeRedemption);

                        // Logged after startActivity, once per tap, with the selected code as the
                        // event value.
                        AppUtils.logAnalyticsEvent("select_item",
                                "PROMO_CODES_SELECTED", promoCode);
                    }
                }
            });

            chip.setTextEndPadding(AppUtils.dpToPx(getActivity(), 10));
            chipsGroup.addView(chip);
            counter++;
        }

        // The toast appears only when closeSilently is false, and dismiss runs in both cases.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                if (!closeSilently) {
                    AppUtils.showLongToast(getActivity(), getString(R.string.promo_codes_pop_up_closed));
                }
                dismiss();
            }
        });

        // Logged on every view creation, so each recreation of the dialog's view logs another
        // screen view.
        AppUtils.logAnalyticsEvent("screen_view", "PROMO_CODES_SHOWNED", "");
    }

    /**
     * The only way to set closeSilently to true. When the system recreates a fragment it uses the
     * no-argument constructor, so after recreation the flag is back to false.
     */
    public PromoCodesDialogFragment(boolean closeSilently) {
        this.closeSilently = closeSilently;
    }

    public @Override final void onResume() {
        super.onResume();

        // Window size is applied in onResume, once the dialog's window exists, and it overrides
        // the size the layout alone would give.
        Window window = getDialog().getWindow();

        if (window == null) {
            return;
        }

        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog takes the full screen width, and its height fits the content.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

}
