/*
 * Shows a membership screen with three tiers (basic, plus and premium) drawn as tappable circles,
 * a horizontal list of feature cards filtered by tier, and one subscribe button whose view tags
 * record the chosen tier. onCreate starts a Play Billing connection, inflates the layout, builds
 * the card list and wires every click handler. The static helpers selectBasic, selectPlus and
 * showPlusSubscribed rewrite the same shared views, so the last helper or handler to run sets what
 * the screen shows. A plus purchase goes out through launchBillingFlow and comes back in
 * onPurchasesUpdated, which verifies it, acknowledges it and restarts the activity.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DissmissableFrameLayout;
import io.torlatia.effectiveone.components.PulseBackground;

import app.calendar.ui.LineIndicatorDecoration;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.listeners.ContactEmailClickListener;
import app.listeners.DialogCancelListener;
import app.actions.list.SubscriptionDetailsAdapter;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.model2.Attachment;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import security.ActionList;
import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Handles purchase updates from the billing client and dismiss gestures from the swipe-to-close
 * frame. The data and timeblock callbacks near the end all have empty bodies, so any events sent
 * to them are ignored.
 */
public class MembershipActivity
		extends AppCompatActivity
		implements TimeblockView, PurchasesUpdatedListener, DissmissableFrameLayout.DismissListener
{

	// base64-encoded public key used to verify purchase signatures
	private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * Built in onCreate before the layout is inflated, and ended and set to null in onDestroy.
	 */
	public BillingClient billingClient;
	/**
	 * A raw map from product id ("plus_monthly", "plus_yearly", "premium_monthly",
	 * "premium_yearly") to SkuDetails; values are cast on each read. A missing key and a key
	 * mapped to null both read as null. It is created in onCreate, so the static helpers that read
	 * it must not run before then.
	 */
	public HashMap skuDetailsById = null;

	public AppCompatImageButton closeButton;

	/**
	 * Each tier has an outer ring, a middle marker shown only for the selected tier, and a
	 * clickable FrameLayout container that also carries the R.id.SUBSCRIBED tag.
	 */
	public View basicCircleOuter;
	public View basicCircleMiddle;
	public FrameLayout basicCircles;

	public View plusCircleOuter;
	public View plusCircleMiddle;
	public FrameLayout plusCircles;
	/**
	 * The pulse effect around the plus circle. start() runs it, and the helpers stop it by ending
	 * animatorSet and clearing started.
	 */
	public PulseBackground plusCirclesLayout;

	public View premiumCircleOuter;
	public View premiumCircleMiddle;
	public FrameLayout premiumCircles;

	public MaterialTextView privacyPolicyText;

	/**
	 * In selectBasic and showPlusSubscribed exactly one of these is left visible. The circle click
	 * handlers check for GONE to decide whether to draw a static middle marker instead.
	 */
	public LottieAnimationView basicAnimation;
	public LottieAnimationView plusAnimation;
	public LottieAnimationView premiumAnimation;

	public RecyclerView contentRecyclerView;
	/**
	 * Created only when the recycler view exists in the layout, but the helpers and click handlers
	 * call its filter directly, so they depend on that view being present.
	 */
	public SubscriptionDetailsAdapter adapter;

	/**
	 * Tag R.id.TYPE holds "BASIC", "PLUS" or "PREMIUM" and picks the branch in the click handler.
	 * Tag R.id.PRICE1_SELECTED, when it is Boolean true, picks the monthly plan over the yearly
	 * one.
	 */
	public MaterialButton subscribeButton;
	public MaterialTextView purchaseDisclaimer;
	/**
	 * Visible for basic and unsubscribed plus. Hidden for premium and for a plus plan that is
	 * already subscribed.
	 */
	public LinearLayout promoCodesLayout;


	/**
	 * Returns true whenever the scroll view has moved from its top, that is getScrollY() is not 0.
	 * It reads subscriptionScrollView, which is assigned only at the very end of onCreate.
	 */
	@Override
	public boolean isChildScrollable() {
		return (subscriptionScrollView.getScrollY() != 0);
	}

	/**
	 * Assigned as the last step of onCreate.
	 */
	public NestedScrollView subscriptionScrollView;

	/**
	 * Puts the screen in the basic state. It hides the other middle markers, tags the button BASIC
	 * but hides it because basic has nothing to buy, marks basicCircles as subscribed, filters the
	 * cards to BASIC, restarts the plus pulse and shows only the basic animation. Unlike the basic
	 * circle click handler, it leaves basicCircleMiddle and the disclaimer text as they were.
	 */
	public static void selectBasic(@NonNull MembershipActivity activity) {
		activity.plusCircleMiddle.setVisibility(View.INVISIBLE);
		activity.premiumCircleMiddle.setVisibility(View.INVISIBLE);

		activity.
				subscribeButton.
				setText(activity.getString(R.string.basic_subscription_buy_text));
		activity.subscribeButton.
				setTag(R.id.TYPE, "BASIC");
		activity.
				basicCircles.
				setTag(R.id.SUBSCRIBED, "YES");

		activity.
				subscribeButton.
				setVisibility(View.INVISIBLE);
		activity.
				promoCodesLayout.
				setVisibility(View.VISIBLE);

		// Creates an inner SubscriptionFilter bound to the adapter and filters by the tier string
		// that each card carries in its value field.
		activity.adapter.new SubscriptionFilter(activity.adapter).filter("BASIC");

		// Restarts the pulse so the plus circle keeps drawing attention while another tier is
		// chosen.
		activity.plusCirclesLayout.start();

		activity.basicAnimation.setVisibility(View.VISIBLE);
		activity.plusAnimation.setVisibility(View.GONE);
		activity.premiumAnimation.setVisibility(View.GONE);
	}


	/**
	 * Shows plus as a plan to buy. The button is made visible with tag PLUS, and its text becomes
	 * the HTML from describePrice only when a monthly SkuDetails is present; otherwise it keeps
	 * whatever text it had.
	 */
	public static void selectPlus(@NonNull MembershipActivity activity) {
		// A GONE plus animation means plus is not in its subscribed display, so a tinted thumb-up
		// marker stands in for it.
		if (activity.plusAnimation.getVisibility() == View.GONE) {
			activity.plusCircleMiddle.setVisibility(View.VISIBLE);
			activity.plusCircleMiddle.setBackgroundResource(R.drawable.ic_thumb_up);
			activity.plusCircleMiddle.setBackgroundTintList(activity.getResources().getColorStateList(R.color.selection_yellow_dark));
		}
		activity.basicCircleMiddle.setVisibility(View.INVISIBLE);
		activity.premiumCircleMiddle.setVisibility(View.INVISIBLE);

		activity.subscribeButton.setVisibility(View.VISIBLE);
		activity.subscribeButton.setTag(R.id.TYPE, "PLUS");

		// This throws if skuDetailsById has not been created yet, so the helper depends on
		// onCreate having run.
		SkuDetails monthlyPlan = (SkuDetails) activity.skuDetailsById.get("plus_monthly");
		if (monthlyPlan != null) {
			activity.subscribeButton.setText(
					HtmlCompat.fromHtml(
							activity.describePrice(
									monthlyPlan
							)
					, HtmlCompat.FROM_HTML_MODE_LEGACY)
			);
		}

		SkuDetails yearlyPlan = (SkuDetails) activity.skuDetailsById.get("plus_yearly");

		activity.adapter.new SubscriptionFilter(activity.adapter).filter("PLUS");


		// The disclaimer is rewritten only when the monthly plan has a free-trial period that
		// formats to a non-empty string; otherwise it keeps its earlier text. replaceAll swaps
		// every "%s" in the resource string for the formatted period.
		String trailOrDisclaimerPeriod = null;
		if (monthlyPlan != null) {
			trailOrDisclaimerPeriod = AppUtils.formatPeriod(monthlyPlan.getFreeTrialPeriod());
		}
		if (trailOrDisclaimerPeriod != null && !trailOrDisclaimerPeriod.isEmpty()) {
			activity.
					purchaseDisclaimer.
					setText(
							HtmlCompat.fromHtml(
									activity.getString(R.string.plus_free_trail_text).replaceAll("%s", trailOrDisclaimerPeriod)
							, HtmlCompat.FROM_HTML_MODE_LEGACY)
					);
		}

		activity.
				promoCodesLayout.
				setVisibility(View.VISIBLE);

		// stop the pulse animation
		if (activity.plusCirclesLayout.started) {
			// Ending the animator and clearing the flag together keep started in step with the
			// animation's real state for the next start() call.
			activity.plusCirclesLayout.animatorSet.end();
			activity.plusCirclesLayout.started = false;
		}
	}


	/**
	 * Shows plus as already owned. The button reads as subscribed, stays visible and keeps tag
	 * PLUS. Setting SUBSCRIBED to "YES" on plusCircles sends later plus circle clicks and button
	 * presses down their subscribed branches. The promo link is hidden, the pulse is stopped and
	 * only the plus animation is shown.
	 */
	public static void showPlusSubscribed(@NonNull MembershipActivity activity) {
		activity.basicCircleMiddle.setVisibility(View.INVISIBLE);
		activity.plusCircleMiddle.setVisibility(View.VISIBLE);
		activity.premiumCircleMiddle.setVisibility(View.INVISIBLE);

		activity.subscribeButton.setText(
				activity.getString(R.string.subscribed_btn_text)
		);
		activity.subscribeButton.setTag(R.id.TYPE, "PLUS");
		activity.
				plusCircles.
				setTag(R.id.SUBSCRIBED, "YES");
		activity.subscribeButton.setVisibility(View.VISIBLE);
		activity.promoCodesLayout.setVisibility(View.GONE);

		activity.adapter.new SubscriptionFilter(activity.adapter).filter("PLUS");
		// stop the pulse animation
		if (activity.plusCirclesLayout.started) {
			activity.plusCirclesLayout.animatorSet.end();
			activity.plusCirclesLayout.started = false;
		}

		activity.basicAnimation.setVisibility(View.GONE);
		activity.plusAnimation.setVisibility(View.VISIBLE);
		activity.premiumAnimation.setVisibility(View.GONE);
	}


	/**
	 * Always reports RESULT_OK with an empty intent, whether or not anything was bought. The close
	 * button and the dismiss gesture both come through here.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK, new Intent());
		super.onBackPressed();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The "plus_monthly" key starts out mapped to null, so reads return null until a real
		// SkuDetails replaces it.
		skuDetailsById = new HashMap<>();
		skuDetailsById.put("plus_monthly", null);

		// Only a "PLUS" extra of true selects the plus plan; the dashboard's entry passes none.
		boolean selectPlus = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectPlus = bundle.getBoolean("PLUS", false);
		}

		// Pending purchases must be enabled before build(). setListener(this) sends purchase
		// results to onPurchasesUpdated.
		billingClient = BillingClient.
				newBuilder(this).
				enablePendingPurchases().
				setListener(this).
				build();

		// The connection listener is given the activity and the plus flag read from the intent
		// extras.
		billingClient.startConnection(new MembershipBillingListener(this, selectPlus));

		// Called before super.onCreate and setContentView, so whatever mode it sets is in place
		// before the layout inflates.
		AppUtils.applyThemeMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_layout);

		// Every lookup below depends on setContentView having run first.
		closeButton = findViewById(R.id.closebtn);

		basicCircleOuter = findViewById(R.id.basic_circle_outer);
		basicCircleMiddle = findViewById(R.id.basic_circle_middle);

		plusCircleOuter = findViewById(R.id.plus_circle_outer);
		plusCircleMiddle = findViewById(R.id.plus_circle_middle);

		premiumCircleOuter = findViewById(R.id.premium_circle_outer);
		premiumCircleMiddle = findViewById(R.id.premium_circle_middle);

		basicCircles = findViewById(R.id.basic_circles);
		plusCircles = findViewById(R.id.plus_circles);
		plusCirclesLayout = findViewById(R.id.plus_circles_layout);

		premiumCircles = findViewById(R.id.premium_circles);

		MaterialTextView basicText = findViewById(R.id.basic_text);
		MaterialTextView plusText = findViewById(R.id.plus_text);
		MaterialTextView premiumText = findViewById(R.id.premium_text);

		ConstraintLayout subscriptionLayout = findViewById(R.id.subscriptionLayout);
		AppCompatImageView appIcon = findViewById(R.id.appLogo);

		basicAnimation = findViewById(R.id.animationView_basic);
		plusAnimation = findViewById(R.id.animationView_plus);
		premiumAnimation = findViewById(R.id.animationView_premium);

		contentRecyclerView = findViewById(R.id.subscriptionContentHorizontalRecyclerView);

		subscribeButton = findViewById(R.id.subscribeBtn);

		contentRecyclerView = findViewById(R.id.subscriptionContentHorizontalRecyclerView);

		purchaseDisclaimer = findViewById(R.id.purchaseDisclaimer);
		promoCodesLayout = findViewById(R.id.promo_codes);

		privacyPolicyText = findViewById(R.id.privacyPolicy);

		// All three outer rings start as the same empty white circle; the selected tier is marked
		// only by its middle view.
		basicCircleOuter.setBackgroundResource(R.drawable.empty_circle_white);
		plusCircleOuter.setBackgroundResource(R.drawable.empty_circle_white);
		premiumCircleOuter.setBackgroundResource(R.drawable.empty_circle_white);


		// The card list and its adapter are built only when the layout contains the horizontal
		// recycler view.
		if (contentRecyclerView != null) {
			// Each card has a title in name, a drawable id in rows, a description in label, and a
			// tier string in value that the tier filter matches on. There are 24 cards: the first
			// 14 are BASIC, the next 9 PLUS and the last PREMIUM.
			ArrayList<Attachment> attachList = new ArrayList<>();

			Attachment attach1 = new Attachment();
			attach1.name = getResources().getString(R.string.white_and_dark_theme);
			attach1.rows = R.drawable.ic_theme_app_icon;
			attach1.label = getResources().getString(R.string.white_and_dark_theme_desc);
			attach1.value = "BASIC";
			attachList.add(attach1);

			Attachment attach2 = new Attachment();
			attach2.name = getResources().getString(R.string.quick_add_text);
			attach2.rows = R.drawable.ic_add_blue;
			attach2.label = getResources().getString(R.string.quick_add_text_desc);
			attach2.value = "BASIC";
			attachList.add(attach2);

			Attachment attach3 = new Attachment();
			attach3.name = getResources().getString(R.string.blink_led_vibrate_text);
			attach3.rows = R.drawable.ic_vibrate;
			attach3.label = getResources().getString(R.string.blink_led_vibrate_text_desc);
			attach3.value = "BASIC";
			attachList.add(attach3);

			Attachment attach4 = new Attachment();
			attach4.name = getResources().getString(R.string.startday_of_week_time_24hours_text);
			attach4.rows = R.drawable.ic_timer;
			attach4.label = getResources().getString(R.string.startday_of_week_time_24hours_desc);
			attach4.value = "BASIC";
			attachList.add(attach4);

			Attachment attach5 = new Attachment();
			attach5.name = getResources().getString(R.string.timeblock_text);
			attach5.rows = R.drawable.ic_theme;
			attach5.label = getResources().getString(R.string.timeblock_desc);
			attach5.value = "BASIC";
			attachList.add(attach5);

			Attachment attach6 = new Attachment();
			attach6.name = getResources().getString(R.string.timeblock_day_view_text);
			attach6.rows = R.drawable.ic_timer;
			attach6.label = getResources().getString(R.string.timeblock_day_view_desc);
			attach6.value = "BASIC";
			attachList.add(attach6);

			Attachment attach7 = new Attachment();
			attach7.name = getResources().getString(R.string.add_role_goal_text);
			attach7.rows = R.drawable.roles_goals_appbar_icon;
			attach7.label = getResources().getString(R.string.add_role_goal_desc);
			attach7.value = "BASIC";
			attachList.add(attach7);

			Attachment attach8 = new Attachment();
			attach8.name = getResources().getString(R.string.add_task_project_checklist_text);
			attach8.rows = R.drawable.ic_checklist;
			attach8.label = getResources().getString(R.string.add_task_project_checklist_desc);
			attach8.value = "BASIC";
			attachList.add(attach8);

			Attachment attach9 = new Attachment();
			attach9.name = getResources().getString(R.string.task_schedule_repeats_reminders_text);
			attach9.rows = R.drawable.ic_reminder;
			attach9.label = getResources().getString(R.string.task_schedule_repeats_reminders_desc);
			attach9.value = "BASIC";
			attachList.add(attach9);

			Attachment attach10 = new Attachment();
			attach10.name = getResources().getString(R.string.export_import_text);
			attach10.rows = R.drawable.ic_export_import;
			// Plain String.replace swaps each literal placeholder token; for example, a template
			// reading "up to {0}" becomes "up to 500".
			attach10.label = getResources().
			                          getString(R.string.export_import_desc).
			                          replace("{0}", String.valueOf(500)).
			                          replace("{1}", String.valueOf(3)).
			                          replace("{2}", String.valueOf(30));
			attach10.value = "BASIC";
			attachList.add(attach10);

			Attachment attach11 = new Attachment();
			attach11.name = getResources().getString(R.string.drive_sync_manual_text);
			attach11.rows = R.drawable.ic_sync;
			attach11.label = getResources().getString(R.string.drive_sync_manual_desc);
			attach11.value = "BASIC";
			attachList.add(attach11);

			Attachment attach12 = new Attachment();
			attach12.name = getResources().getString(R.string.search_task_text);
			attach12.rows = R.drawable.ic_search;
			attach12.label = getResources().getString(R.string.search_task_desc);
			attach12.value = "BASIC";
			attachList.add(attach12);

			Attachment attach13 = new Attachment();
			attach13.name = getResources().getString(R.string.swipe_drag_drop_text);
			attach13.rows = R.drawable.ic_done_icon;
			attach13.label = getResources().getString(R.string.swipe_drag_drop_desc);
			attach13.value = "BASIC";
			attachList.add(attach13);

			Attachment attach14 = new Attachment();
			attach14.name = getResources().getString(R.string.more_timeblock_image_colors_text);
			attach14.rows = R.drawable.ic_theme;
			attach14.label = getResources().getString(R.string.more_timeblock_image_colors_desc);
			attach14.value = "BASIC";
			attachList.add(attach14);

			Attachment attach15 = new Attachment();
			attach15.name = getResources().getString(R.string.week_planning_text);
			attach15.rows = R.drawable.schedule_appbar_icon;
			attach15.label = getResources().getString(R.string.week_planning_desc);
			attach15.value = "PLUS";
			attachList.add(attach15);

			Attachment attach16 = new Attachment();
			attach16.name = getResources().getString(R.string.activity_logs_text);
			attach16.rows = R.drawable.ic_timer;
			attach16.label = getResources().getString(R.string.activity_logs_desc);
			attach16.value = "PLUS";
			attachList.add(attach16);

			Attachment attach17 = new Attachment();
			attach17.name = getResources().getString(R.string.drive_sync_auto_text);
			attach17.rows = R.drawable.ic_sync;
			attach17.label = getResources().getString(R.string.drive_sync_auto_desc);
			attach17.value = "PLUS";
			attachList.add(attach17);

			Attachment attach18 = new Attachment();
			attach18.name = getResources().getString(R.string.read_aloud_ringtone_text);
			attach18.rows = R.drawable.ic_reminder;
			attach18.label = getResources().getString(R.string.read_aloud_ringtone_desc);
			attach18.value = "PLUS";
			attachList.add(attach18);

			Attachment attach19 = new Attachment();
			attach19.name = getResources().getString(R.string.timeblock_reminder_text);
			attach19.rows = R.drawable.ic_vertical_timeblock;
			attach19.label = getResources().getString(R.string.timeblock_reminder_text_desc);
			attach19.value = "PLUS";
			attachList.add(attach19);

			Attachment attach20 = new Attachment();
			attach20.name = getResources().getString(R.string.copy_task_text);
			attach20.rows = R.drawable.ic_save_and_new;
			attach20.label = getResources().getString(R.string.copy_tast_desc);
			attach20.value = "PLUS";
			attachList.add(attach20);

			Attachment attach21 = new Attachment();
			attach21.name = getResources().getString(R.string.show_hide_overdue_tasks_text);
			attach21.rows = R.drawable.ic_overdue;
			attach21.label = getResources().getString(R.string.show_hide_overdue_tasks_desc);
			attach21.value = "PLUS";
			attachList.add(attach21);

			Attachment attach22 = new Attachment();
			attach22.name = getResources().getString(R.string.remove_ads_text);
			attach22.rows = R.drawable.ic_ad_badge;
			attach22.label = getResources().getString(R.string.remove_ads_desc);
			attach22.value = "PLUS";
			attachList.add(attach22);

			Attachment attach23 = new Attachment();
			attach23.name = getResources().getString(R.string.export_import_text_plus);
			attach23.rows = R.drawable.ic_export_import;
			attach23.label = getResources().getString(R.string.export_import_desc_plus);
			attach23.value = "PLUS";
			attachList.add(attach23);

			Attachment attach24 = new Attachment();
			attach24.name = getResources().getString(R.string.cloud_sopport_text);
			attach24.rows = R.drawable.ic_cloud_upload;
			attach24.label = getResources().getString(R.string.cloud_sopport_desc);
			attach24.value = "PREMIUM";
			attachList.add(attach24);


			adapter = new SubscriptionDetailsAdapter(this, this, attachList, false);

			// A horizontal, non-reversed layout, so item 0 sits at the left edge before the
			// centering scroll below.
			contentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			contentRecyclerView.setAdapter(this.adapter);

			contentRecyclerView.setHasFixedSize(true);
			if (!attachList.isEmpty()) {
				// center the first card once the list has been laid out
				contentRecyclerView.
						post(
								new Runnable() {
									@Override
									public void run() {
										// Half the view width minus half of the combined
										// horizontal padding. For example, a width of 1080 with 40
										// padding on each side gives 540 - 40 = 500. This runs in
										// a posted Runnable because getWidth() returns 0 until the
										// view has been laid out.
										int offset =
												contentRecyclerView.getWidth() / 2 -
												(contentRecyclerView.getPaddingRight() +
												 contentRecyclerView.getPaddingLeft()) / 2;
										LinearLayoutManager layoutManager =
												(LinearLayoutManager) contentRecyclerView.getLayoutManager();
										// Places the start of item 0 at that offset from the
										// list's start edge.
										layoutManager.scrollToPositionWithOffset(0, offset);
									}
								}
						);
			}

			// The snap helper settles the list on a single card after each scroll or fling.
			LinearSnapHelper mSnapHelper = new LinearSnapHelper();
			mSnapHelper.attachToRecyclerView(contentRecyclerView);
			contentRecyclerView.addItemDecoration(new LineIndicatorDecoration());
		}

		// Like selectBasic, but it also draws a tinted circle marker when the basic animation is
		// GONE, clears the disclaimer, and leaves the SUBSCRIBED tag alone.
		basicCircles.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (basicAnimation.getVisibility() == View.GONE) {
							basicCircleMiddle.setVisibility(View.VISIBLE);
							basicCircleMiddle.setBackgroundResource(R.drawable.circle);
							basicCircleMiddle.setBackgroundTintList(getResources().getColorStateList(R.color.icon_color));
						}
						plusCircleMiddle.setVisibility(View.INVISIBLE);
						premiumCircleMiddle.setVisibility(View.INVISIBLE);

						subscribeButton.setText(getString(R.string.basic_subscription_buy_text));
						subscribeButton.setTag(R.id.TYPE, "BASIC");
						subscribeButton.setVisibility(View.INVISIBLE);

						adapter.new SubscriptionFilter(adapter).filter("BASIC");
						purchaseDisclaimer.setText("");
						promoCodesLayout.setVisibility(View.VISIBLE);

						plusCirclesLayout.start();
					}
				}
		);

		// Each tap marks basicCircles as subscribed. It then opens the owned view or the buy view
		// depending on plusCircles' SUBSCRIBED tag, which only showPlusSubscribed sets to "YES"
		// here. toString() is needed because the tag is an Object.
		plusCircles.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						basicCircles.setTag(R.id.SUBSCRIBED, "YES");

						if (plusCircles.getTag(R.id.SUBSCRIBED) != null &&
						    "YES".equals(plusCircles.getTag(R.id.SUBSCRIBED).toString())) {
							showPlusSubscribed(MembershipActivity.this);
						} else {
							selectPlus(MembershipActivity.this);
						}
					}
				}
		);

		// Sets the button text to subscribed or buy from premiumCircles' SUBSCRIBED tag, but the
		// button is then hidden either way. It tags the button PREMIUM, filters to PREMIUM cards,
		// clears the disclaimer, hides the promo link and restarts the plus pulse.
		premiumCircles.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (premiumAnimation.getVisibility() == View.GONE) {
							premiumCircleMiddle.setVisibility(View.VISIBLE);
							premiumCircleMiddle.setBackgroundResource(R.drawable.ic_thumb_up);
							premiumCircleMiddle.setBackgroundTintList(getResources().getColorStateList(R.color.selection_yellow_dark));
						}
						basicCircleMiddle.setVisibility(View.INVISIBLE);
						plusCircleMiddle.setVisibility(View.INVISIBLE);

						if (premiumCircles.getTag(R.id.SUBSCRIBED) != null &&
						    "YES".equals(premiumCircles.getTag(R.id.SUBSCRIBED))) {
							subscribeButton.setText(
									getString(R.string.subscribed_btn_text)
							);
						} else {
							subscribeButton.setText(getString(R.string.premium_subscription_buy_text));
						}
						subscribeButton.setVisibility(View.INVISIBLE);
						subscribeButton.setTag(R.id.TYPE, "PREMIUM");

						SkuDetails monthlyPlan = (SkuDetails) skuDetailsById.get("premium_monthly");
						SkuDetails yearlyPlan = (SkuDetails) skuDetailsById.get("premium_yearly");
						adapter.new SubscriptionFilter(adapter).filter("PREMIUM");
						purchaseDisclaimer.setText("");
						promoCodesLayout.setVisibility(View.GONE);
						plusCirclesLayout.start();
					}
				}
		);


		// Routes through onBackPressed so the RESULT_OK result is set before finishing.
		closeButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}
		);

		// The dialog opens only when today is inside the offer window and the app_first_time value
		// is not 0. A missing key reads as 0, so inside the window with no stored value nothing at
		// all is shown. The "no codes" toast appears only outside the window.
		promoCodesLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean shown = false;

						SharedPreferences prefs = getSharedPreferences("promo_code_pref", MODE_PRIVATE);
						long lastPromoPickerDisplayDate = prefs.getLong("promo_code_pref_date", 0);
						Calendar today = DateTimeUtils.getNow();

						prefs = getSharedPreferences("App_First_Time_Pref", MODE_PRIVATE);
						int appFirstTime = prefs.getInt("app_first_time", 0);

						// free subscription codes are offered up to 28 February 2022
						Calendar end = DateTimeUtils.getNow();
						// Calendar.set(year, month, day) replaces only the date fields, so end
						// keeps the current time of day.
						end.set(2022, Calendar.FEBRUARY, 28);
						// daysBetween gets today first and end second; any result of 0 or more
						// counts as inside the window.
						if (DateTimeUtils.daysBetween(today, end) >= 0) {
							if (appFirstTime != 0) {
								PromoCodesDialogFragment dialog = new PromoCodesDialogFragment(true);
								dialog.show(getSupportFragmentManager(), "promo_code_picker");
							}
							shown = true;
						}

						if (!shown) {
							AppUtils.showShortToast(MembershipActivity.this, getString(R.string.no_free_subscription_codes_text));
						}
					}
				}
		);

		// BASIC does nothing. PLUS either shows the already-subscribed toast or starts billing for
		// the chosen plan. PREMIUM either shows the already-subscribed toast or opens a
		// coming-soon dialog offering to send an email.
		subscribeButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if ("BASIC".equals(subscribeButton.getTag(R.id.TYPE))) {
							// nothing to buy for the basic plan
						} else if ("PLUS".equals(subscribeButton.getTag(R.id.TYPE))) {
							if (plusCircles.getTag(R.id.SUBSCRIBED) != null && "YES".equals(plusCircles.getTag(R.id.SUBSCRIBED))) {
								AppUtils.showShortToast(MembershipActivity.this, getString(R.string.already_subscribed));
							} else {
								SkuDetails skudetails;

								// With no price tag set, or a false one, the yearly plan is used.
								// The cast expects the tag to be a Boolean.
								if (subscribeButton.getTag(R.id.PRICE1_SELECTED) != null && (Boolean) subscribeButton.getTag(R.id.PRICE1_SELECTED)) {
									skudetails = (SkuDetails) skuDetailsById.get("plus_monthly");
								} else {
									skudetails = (SkuDetails) skuDetailsById.get("plus_yearly");
								}

								MembershipActivity activity = MembershipActivity.this;
								if (skudetails != null) {
									BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skudetails).build();
									// This only launches the purchase UI. The final outcome
									// arrives later through onPurchasesUpdated.
									BillingResult responseCode = activity.billingClient.launchBillingFlow(activity, flowParams);
									if (responseCode != null) {
										responseCode.getResponseCode();
									}
								} else {
									// A null SkuDetails, meaning the plan's details have not been
									// stored in the map, shows the not-ready toast instead of
									// launching a purchase.
									AppUtils.showShortToast(activity, activity.getString(R.string.billing_client_not_ready_error_msg));
								}
							}
						} else if ("PREMIUM".equals(subscribeButton.getTag(R.id.TYPE))) {
							if (premiumCircles.getTag(R.id.SUBSCRIBED) != null && "YES".equals(premiumCircles.getTag(R.id.SUBSCRIBED))) {
								AppUtils.showShortToast(MembershipActivity.this, getString(R.string.already_subscribed));
							} else {
								MembershipActivity activity = MembershipActivity.this;
								new MaterialAlertDialogBuilder(activity).
										setTitle(
												activity.getString(
														R.string.coming_soon_msg
												)
										).
										setMessage(
												activity.getString(
														R.string.express_interest_for_premium_membership_msg
												)
										).
										setNegativeButton(
												activity.getString(
														R.string.close
												),
												new DialogCancelListener()
										).
										setPositiveButton(
												activity.getString(
														R.string.send_email
												),
												new ContactEmailClickListener(activity)
										).
										setIcon(R.drawable.ic_stop_timer).
										show();
							}
						}
					}
				}
		);

		// Starts the plus pulse when the screen first opens, before any tier has been chosen.
		plusCirclesLayout.start();

		privacyPolicyText.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startPrivacyActivity(v);
					}
				}
		);

		// Dismiss callbacks from this frame arrive in onDismissed and onDragStarted.
		DissmissableFrameLayout dissmissableFrameLayout = findViewById(R.id.dissmiss_framelayout);
		dissmissableFrameLayout.setListener(this);

		subscriptionScrollView = findViewById(R.id.subscriptionNestedScrollview);
	}


	/**
	 * Ending the connection releases the billing service. Setting the field to null lets the null
	 * check skip a second release.
	 */
	@Override
	public void onDestroy() {
		if (billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}

		super.onDestroy();
	}


	/**
	 * Purchases are processed only when the result is OK and the list is non-null. A user cancel
	 * and every other code are only logged to analytics.
	 */
	@Override
	public void onPurchasesUpdated(
			@NonNull BillingResult billingResult,
			@Nullable List<Purchase> purchases
										) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {

				// Each purchase's original JSON and signature are checked against the class key. A
				// purchase that fails is logged and skipped, so it is never acknowledged.
				if (
						!ActionList.verifyPurchase(
								BASE_64_ENCODED_PUBLIC_KEY,
								purchase.getOriginalJson(),
								purchase.getSignature()
									  )
				) {
					AppUtils.logAnalyticsEvent("purchase",
					                           "PLUS_PURCHASED_ERROR",
					                           getString(R.string.purchase_verification_failed)
					);

					Toast.makeText(
							EffectiveOne.getAppContext(),
							getString(R.string.purchase_verification_failed),
							Toast.LENGTH_SHORT
								  );
					continue;
				}

				// Acknowledgement is keyed by the purchase token.
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
						                         .setPurchaseToken(purchase.getPurchaseToken())
						                         .build();
				// The anonymous listener captures the loop's purchase so it can log its order id.
				AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
						new AcknowledgePurchaseResponseListener() {
							// Runs for each acknowledged purchase whatever response code it
							// carries. It logs the order id, then finishes and relaunches this
							// activity with its own intent and no transition animation, so
							// onCreate runs again and opens a new billing connection.
							@Override
							public void onAcknowledgePurchaseResponse(
									@NonNull BillingResult billingResult
																	 ) {
								AppUtils.logAnalyticsEvent("purchase",
								                           "PLUS_PURCHASED",
								                           purchase.getOrderId()
								);

								Toast.makeText(
										EffectiveOne.getAppContext(),
										Integer.toString(billingResult.getResponseCode()) + billingResult.getDebugMessage(),
										Toast.LENGTH_SHORT
											  );

								finish();
								overridePendingTransition(0, 0);
								startActivity(getIntent());
								overridePendingTransition(0, 0);
							}
						};


				billingClient.acknowledgePurchase(
						acknowledgePurchaseParams,
						acknowledgePurchaseResponseListener
												 );
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			AppUtils.logAnalyticsEvent("purchase",
			                           "PLUS_PURCHASED_CANCELLED",
			                           getString(R.string.purchase_cancelled)
			);

			Toast.makeText(
					this,
					getString(R.string.purchase_cancelled),
					Toast.LENGTH_SHORT
						  );
		} else {
			// The raw response code is logged as a decimal string; for example, a code of 3 is
			// logged as "3".
			AppUtils.logAnalyticsEvent("purchase",
			                           "PLUS_PURCHASED_ERROR",
			                           Integer.toString(billingResult.getResponseCode())
			);

			Toast.makeText(
					this,
					getString(R.string.error_text) +
					Integer.toString(billingResult.getResponseCode()),
					Toast.LENGTH_SHORT
						  );
		}
	}


	/**
	 * The view argument is not used; this only opens PrivacyPolicyActivity.
	 */
	public void startPrivacyActivity(@NonNull View view) {
		Intent activity = new Intent(this, PrivacyPolicyActivity.class);
		startActivity(activity);
	}


	/**
	 * A completed swipe-dismiss goes through onBackPressed, so it also returns RESULT_OK.
	 */
	@Override
	public void onDismissed() {
		onBackPressed();
	}


	/**
	 * Nothing happens when a drag begins; only a finished dismiss is handled.
	 */
	@Override
	public void onDragStarted() {

	}


	/**
	 * Builds HTML for HtmlCompat.fromHtml. With an introductory price it returns three lines joined
	 * by <br/>: trial, intro price with its period, and then the regular price per period.
	 * Otherwise it returns the price and the raw subscription period, such as "4.99/P1M".
	 */
	@NonNull
	public String describePrice(@NonNull SkuDetails sku) {
		String text;

		// A null or empty introductory price takes the plain else branch.
		if (sku.getIntroductoryPrice() != null && !sku.getIntroductoryPrice().isEmpty()) {
			// The formatted trial period is appended directly after the free text with no space in
			// between.
			String trailPeriod = AppUtils.formatPeriod(sku.getFreeTrialPeriod());
			text = getString(R.string.free_text).concat(trailPeriod).concat(" ").concat(getString(R.string.trail_text)).
			       concat("<br/>");
			text = text.concat(getString(R.string.welcome_off_prefix).
			        concat(" ").
			        concat(sku.getIntroductoryPrice().
			        concat(" for ").
			        concat(AppUtils.formatPeriod(sku.getIntroductoryPricePeriod())))).
			        concat("<br/>");
			// Produces the shape "<later> : <price> per <period>", with a space on each side of
			// the colon.
			text = text.concat(getString(R.string.later).
			        concat(" ").
			        concat(":")).
			        concat(" ").
			        concat(sku.getPrice().
			        concat(" per ").
			        concat(AppUtils.formatPeriod(sku.getSubscriptionPeriod())));
		} else {
			text = "";
			// The subscription period stays in its raw ISO 8601 form; for example, price "9.99"
			// and period "P1Y" give "9.99/P1Y".
			text = text.concat(sku.getPrice().concat("/").concat(sku.getSubscriptionPeriod()));
		}

		return text;
	}


	/**
	 * Left empty: this screen does nothing with sync records.
	 */
	@Override
	public void applyNotificationSettings(List<SyncRecord> syncRecord) {

	}


	@Override
	public void showRoomDataBaseDetails(String databaseVersion, String databaseName) {

	}


	@Override
	public void showAppConfigServiceResults(
			String key,
			String value,
			String description,
			String type,
			int searchRecordCount,
			boolean sclaarQueryOutput
										   ) {

	}


	/**
	 * Left empty: this screen never uploads or merges a database.
	 */
	@Override
	public void mergeAndUploadDatabase(SyncPayload payload, String fileMimeType) {

	}


	@Override
	public void showAddNewTimeblockResult(
			long timeblockId,
			String startDate,
			String endDate,
			String message,
			String startTime,
			String endTime,
			int blockLength,
			boolean allDay,
			boolean repeat,
			String owners,
			String color,
			int hitCount
										 ) {

	}


	@Override
	public void showAllTimeblocks(List<TimeblockItem> timeblocks) {

	}


	/**
	 * Left empty, like every callback below: the timeblock and config results are ignored here.
	 */
	@Override
	public void showTimeblockAppConfigServiceResults(
			String startDate,
			String endDate,
			String configValues,
			String backupDirectory,
			String importDirectory,
			int lastTimeblockId,
			boolean configInitialized,
			boolean lastImportResult,
			boolean autoBackup,
			boolean databaseExists,
			boolean importPending,
			String deviceId,
			int hitCount,
			long startTime,
			String result,
			String exceptionDetails,
			String daysSelected,
			BackupArchive backupArchive
													) {

	}


	@Override
	public void showDeleteTimeblockResults(String startTime, int hitCount) {

	}


	@Override
	public void showHitTimeblockDetails(List<TimeblockItem> aValues) {

	}


	@Override
	public void showUpdateTimeblockResults(String startDate, int hitCount, long id) {

	}


	@Override
	public void showConfigAddUpdateDeleteStatus(long configId, String result, String key, String value) {

	}
}
