/*
 * Gathers static helpers used across the app's screens: Material dialogs, toasts and pop-ups,
 * SharedPreferences flags, AlarmManager broadcasts to ApplicationAlarmReceiver, text formatting of
 * time blocks and Joda periods, icon and colour lookup, and the repeat-schedule checks. The
 * schedule path runs from isTimeblockApplicable into isRepeatActive and isRepeatEndedBy, and both
 * of those rely on calculateRepeatUntilDate to turn a first day and an occurrence count into a
 * last day. The class holds no fields of its own. State is shared through preference files,
 * notably the review counter in App_First_Time_Pref, which updateDayProgress reads and the store
 * and feedback helpers set. It is also shared through alarm identities: each alarm is found again
 * only by rebuilding its action and request code. Many helpers reach the application context
 * through EffectiveOne instead of a passed context.
 */
package app.bootstrap;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.PopupWindowCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.DashboardActivity;
import io.torlatia.effectiveone.activities.UserOnboardingActivity;
import io.torlatia.effectiveone.components.DelayedProgressbar;
import io.torlatia.effectiveone.listeners.ApplicationAlarmReceiver;

import app.actions.list.ListItem;
import app.model.ActivityLogTypes;
import app.model.EventRecord;
import app.model.ReportItem;
import app.model.ReportSection;
import app.model.BackupArchive;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.model2.Booking;
import app.model2.TaskRecord;
import app.model2.TaskSnapshot;
import app.model2.Tour;
import app.model2.TreeNode;
import app.model2.Trip;
import app.tasks.AppConfigLoadTask;
import app.tasks.ConfigAddTask;
import app.tasks.ImagePathResolver;
import app.sync.SyncPayload;
import androidx.core.text.HtmlCompat;
import com.maltaisn.icondialog.data.Icon;
import com.maltaisn.icondialog.pack.IconPack;
import app.ads.AdItem;
import app.schedule.ScheduleParam;
import app.theme.ThemeSettings;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Weeks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commonly used helper functions.
 */
public final class AppUtils {

  /**
   * Returns param1 as is when param2 is null. Otherwise it joins param1, param2 and delimiter with
   * single spaces, so ("Gym", "|", "Mon") gives "Gym Mon |". A null param1 beside a non-null
   * param2 gives the empty string, and two nulls give null.
   */
  public static String concatTexts(String param1, String delimiter, String param2) {

    return param2 != null ? (param1 != null ? param1.concat(" ").concat(param2).concat(" ").concat(delimiter) : "")
            : param1;
  }

  /**
   * Shows a title-and-message dialog whose close button only dismisses it. Once the activity is
   * destroyed nothing is built, so no window is requested for a dead activity.
   */
  public static void showAlertDialog(final Activity activity, String title, String message) {

    if (!activity.isDestroyed()) {
      final AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
              .setTitle(title)
              .setMessage(message)
              .setPositiveButton(activity.getString(R.string.close), (dialog, which) -> {
              })
              .setIcon(R.drawable.ic_dialog_alert);

      // show it
      alertDialogBuilder.show();
    }
  }

  /**
   * Maps the entries to TaskRecord rows under parentId in list order, copying each field across.
   * Elements that are not TaskSnapshot.Entry are skipped, and a null or empty list gives an empty,
   * mutable list.
   */
  public static List<TaskRecord> buildTaskRecords(long parentId, List<?> entries) {

    final ArrayList<TaskRecord> records = new ArrayList<>();
    if (entries != null) {
      for (Object entry : entries) {
        if (entry instanceof TaskSnapshot.Entry) {
          final TaskSnapshot.Entry source = (TaskSnapshot.Entry) entry;
          final TaskRecord record = new TaskRecord();
          record.parentId = parentId;
          record.name = source.name;
          record.description = source.description;
          record.type = source.type;
          record.createdAt = source.createdAt;
          record.updatedAt = source.updatedAt;
          record.status = source.status;
          // This is the only derived field. percentage(targetCount, completedCount) is completed
          // over target rounded up to a whole percent, so 3 of 8 gives 37.5 and is stored as 38.0.
          // A zero target or zero completed gives 0.
          record.completionPercent = percentage(source.targetCount, source.completedCount);
          record.targetCount = source.targetCount;
          record.startTime = source.startTime;
          record.endTime = source.endTime;
          record.completedCount = source.completedCount;
          record.color = source.color;
          record.icon = source.icon;
          record.priority = source.priority;
          record.reminder = source.reminder;
          record.notes = source.notes;
          record.category = source.category;
          record.position = source.position;
          records.add(record);
        }
      }
    }
    return records;
  }

  /**
   * Renders a drawable resource into a new square ARGB_8888 bitmap whose side is the larger
   * intrinsic dimension. The drawable keeps its own size at the top-left corner, so a 24-wide,
   * 48-tall vector lands in the left half of a 48x48 bitmap and the rest stays transparent. The
   * resource must have a positive intrinsic size, since createBitmap rejects a zero or negative
   * side.
   */
  public static Bitmap drawableToBitmap(Context context, @DrawableRes int drawableRes) {

    Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
    //noinspection ConstantConditions

    if (drawable.getIntrinsicWidth() < drawable.getIntrinsicHeight()) {
      //noinspection ConstantConditions
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicHeight(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // Bounds must be set before draw(), because a drawable draws only inside its bounds and
      // these start out empty.
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      return bitmap;
    } else {
      //noinspection ConstantConditions
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      return bitmap;
    }
  }

  /**
   * Shows the rating pop-up: a rating bar and a review text field in a dialog that back and
   * outside taps cannot close. What happens on a rating change is left to RatingChangeListener,
   * which receives the dialog, the text field and countReviewDialog. The neutral button is the
   * plain way out.
   */
  public static void showReviewDialog(Context context, Activity activity, boolean countReviewDialog) {

    if (!activity.isDestroyed()) {
      final View reviewView = activity.getLayoutInflater().inflate(R.layout.review_popup_layout, null);
      final RatingBar ratingBar = (AppCompatRatingBar) reviewView.findViewById(R.id.rating);
      final TextInputEditText reviewText = (TextInputEditText) reviewView.findViewById(R.id.review_text);
      final AlertDialog reviewDialog = new MaterialAlertDialogBuilder(activity, R.style.Theme_EffectiveOne_Dialog)
              .setView(reviewView)
              .setPositiveButton(EffectiveOne.getContext().getString(R.string.send_feedback_text_label),
                      (dialog, which) -> {
                      })
              .setNeutralButton(EffectiveOne.getContext().getString(R.string.later), (dialog, which) -> {
              })
              .setIcon(R.drawable.ic_review)
              .setCancelable(false)
              .show();
      // Buttons exist only after show(), so styling waits until here. The positive button is
      // greyed with the separator colour and its click handler cleared, so tapping it neither runs
      // the empty lambda nor dismisses the dialog.
      if (reviewDialog != null) {
        reviewDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(context.getResources().getColor(R.color.item_separator_light));
        reviewDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(null);
        reviewDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setTextColor(context.getResources().getColor(R.color.icon_color));
      }
      // The listener is attached last because it is handed the dialog instance, which exists only
      // after show().
      ratingBar.setOnRatingBarChangeListener(
              new RatingChangeListener(context, activity, countReviewDialog, reviewDialog, reviewText));
    }
  }

  /**
   * Queues an EventRecord for ConfigAddTask. The title is the action name for typeId, and
   * organizer carries the ADD_NEW_CONFIG marker. The task runs on THREAD_POOL_EXECUTOR, so it does
   * not wait behind tasks started with plain execute(), which share one serial queue.
   */
  public static void addNewConfig(Context context, int typeId, String description, String... optionalArgs) {

    final AsyncTask<EventRecord, String, EventRecord> task = new ConfigAddTask(context);
    // Create a new new Record instance
    final EventRecord record = new EventRecord();

    // set Type
    record.title = ActivityLogTypes.getActionName(typeId);
    // set description
    record.description = description;

    // optionalArgs are read by position: index 0 fills location, 1 url and 2 status. A null slot
    // leaves that field unset, and anything past the third is ignored.
    if (optionalArgs.length > 0 && optionalArgs[0] != null) {
      record.location = optionalArgs[0];
    }
    if (optionalArgs.length > 1 && optionalArgs[1] != null) {
      record.url = optionalArgs[1];
    }
    if (optionalArgs.length > 2 && optionalArgs[2] != null) {
      record.status = optionalArgs[2];
    }

    // set action
    record.organizer = "ADD_NEW_CONFIG";

    // Execute Async Task
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);
  }

  /**
   * Writes version as decimal text into a file named backup_version inside the path directory,
   * replacing any earlier content; readIntFromFile reads it back. An IOException is printed and
   * swallowed, and the File is returned either way, so the return value says nothing about
   * success.
   */
  public static File writeBackupVersionFile(String path, int version) {

    FileWriter fileWriter = null;
    final File file = new File(path, "backup_version");
    try {
      fileWriter = new FileWriter(file);
      fileWriter.write(String.valueOf(version));
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Closing sits in finally so the handle is released even when write throws. A failed open
      // leaves fileWriter null, so there is nothing to close.
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return file;
  }

  /**
   * Reads an int back from a file such as the one writeBackupVersionFile produces. A missing or
   * empty file gives 0. Each line must be a plain integer: a blank or non-numeric line throws
   * NumberFormatException, which is not an IOException and so leaves this method.
   */
  public static int readIntFromFile(File file) {

    Scanner sc = null;
    int value = 0;
    try {
      if (file.exists()) {
        sc = new Scanner(file);

        // read line by line, the last line wins
        while (sc.hasNextLine()) {
          value = Integer.parseInt(sc.nextLine());
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Closing the Scanner also closes the file stream it reads from.
      if (sc != null) {
        sc.close();
      }
    }

    return value;
  }

  /**
   * Builds a short toast on the application context, anchored to the bottom with a 220-pixel lift.
   * It is shown only for a live activity, but returned in every case, so a caller can keep and
   * cancel it.
   */
  public static Toast showShortToast(final Activity activity, String message) {

    final Toast toast = Toast.makeText(EffectiveOne.getContext(), message, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.BOTTOM, 0, 220);
    if (activity != null && !activity.isDestroyed()) {
      toast.show();
    }
    return toast;
  }

  /**
   * Same as showShortToast, with LENGTH_LONG.
   */
  public static Toast showLongToast(final Activity activity, String message) {

    final Toast toast = Toast.makeText(EffectiveOne.getContext(), message, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.BOTTOM, 0, 220);
    if (activity != null && !activity.isDestroyed()) {
      toast.show();
    }

    return toast;
  }

  /**
   * Builds, but does not show, a non-cancelable progress dialog; the caller owns show() and
   * dismiss(). A layoutRes of -1 selects the stock progress layout, and any other layout chooses
   * between two bars by isTwoLine. The dimAmount flag only picks the theme: the one with the dim
   * animation when true.
   */
  public static AlertDialog createProgressDialog(Context context, int layoutRes, boolean isTwoLine, boolean dimAmount) {

    AlertDialog progressDialog;
    // initialize alert builder.
    MaterialAlertDialogBuilder progressDialogBuilder = new MaterialAlertDialogBuilder(context, dimAmount ?
            R.style.Theme_EffectiveOne_DialogDimAnim : R.style.Theme_EffectiveOne_Dialog);

    final LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View progressDialogView;
    // With the stock layout the bar-visibility switch is skipped, so isTwoLine has no effect
    // there.
    if (layoutRes == -1) {
      progressDialogView = factory.inflate(R.layout.progress_bar_layout, null);
    } else {
      progressDialogView = factory.inflate(layoutRes, null);
      // Either bar may be absent from a custom layout, so each is null-checked. isTwoLine true
      // shows the delayed bar and hides the other, and false does the reverse.
      ContentLoadingProgressBar progressBar = progressDialogView.findViewById(R.id.horizontalprogressBar);
      DelayedProgressbar delayedProgressBar = progressDialogView.findViewById(R.id.horizontalprogressBarAnim);
      if (isTwoLine) {
        if(delayedProgressBar != null) {
          delayedProgressBar.setVisibility(View.VISIBLE);
        }
        if(progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }

      } else {
        if(delayedProgressBar != null) {
          delayedProgressBar.setVisibility(View.GONE);
        }
        if(progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    }

    progressDialogBuilder.setView(progressDialogView);

    //setting prompts cancelable as false
    progressDialogBuilder.setCancelable(false);
    progressDialog = progressDialogBuilder.create();

    // The window exists once create() has run, so sizing is applied here. It is set to
    // wrap-content and centred, with a transparent background, so only the inflated layout is
    // drawn and no dialog frame shows behind it.
    final Window window = progressDialog.getWindow();
    if (window != null) {
      window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      window.setBackgroundDrawableResource(R.color.colorTransparent);
      window.setGravity(Gravity.CENTER);
    }
    return progressDialog;
  }

  /**
   * Shows a message dialog whose OK button continues onboarding. In UserOnboardingActivity it
   * starts AppConfigLoadTask with a SyncRecord whose token names the config type and whose
   * accountName names the action. From any other activity it calls resetAppFirstTime, which
   * restarts into the dashboard. The dialog stays cancelable, so dismissing it with back skips
   * both.
   */
  public static void showOnboardingDialog(final Activity activity, String title, String message) {

    if(!activity.isDestroyed()) {
      final AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
              .setTitle(title)
              .setMessage(message)
              .setPositiveButton(activity.getString(R.string.ok_label), (dialog, which) -> {

                if (activity instanceof UserOnboardingActivity) {
                  // The task is started with execute(), on AsyncTask's serial executor, unlike
                  // addNewConfig, which uses the thread pool.
                  final AsyncTask<SyncRecord, String, List<SyncRecord>> task =
                          new AppConfigLoadTask(activity, false, (UserOnboardingActivity) activity);

                  // Create a new new Record instance
                  final SyncRecord record = new SyncRecord();
                  // set Type
                  record.token = "THEME";
                  record.accountName = "LOAD_APP_CONFIG_BY_TYPE";
                  // Execute Async Task
                  task.execute(record);
                } else {
                  // Restart App
                  resetAppFirstTime(activity);
                }
              })
              .setIcon(R.drawable.ic_dialog_alert);

      // show it
      alertDialogBuilder.show();
    }
  }

  /**
   * Shows an indefinite snackbar whose RESTART action hands appUpdateManager to
   * UpdateCompleteClickListener. It stays up until dismissed. A null activity does nothing.
   */
  public static void showUpdateSnackbar(Context context, Activity activity, AppUpdateManager appUpdateManager) {
    if (activity != null) {
      // The snackbar anchors on subscriptionLayout when the screen has one and on main_layout
      // otherwise. One of them must exist, since Snackbar.make needs a view from which to find its
      // parent.
      View mBubblePickerView = activity.findViewById(R.id.subscriptionLayout);
      View appBarLayoutView = mBubblePickerView != null ? mBubblePickerView : activity.findViewById(R.id.main_layout);

      Snackbar snackbar = Snackbar
              .make(appBarLayoutView, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
              .setAction("RESTART", new UpdateCompleteClickListener(appUpdateManager));
      snackbar.setActionTextColor(context.getResources().getColor(R.color.alert_red));

      snackbar.show();
    }
  }

  /**
   * Asks Play for update info and reacts asynchronously: nothing happens until the task succeeds,
   * and no failure listener is attached. An available update opens a dialog, immediate or
   * flexible. A developer-triggered update already in progress gets the restart snackbar, and
   * every other availability is ignored.
   */
  public static void checkForAppUpdate(Context context, AppUpdateManager appUpdateManager, Activity activity) {
    final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

    appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
        boolean isUpdateAvailable;
        // The immediate path is taken when the installed version is at least 5 days stale, or when
        // the priority is 4 or 5 and an immediate flow is allowed. For example, 2 days stale with
        // priority 5 and immediate allowed goes immediate; unknown staleness with priority 3 goes
        // flexible.
        if (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() >= 5) {
          isUpdateAvailable = true;
        } else {
          isUpdateAvailable = appUpdateInfo.updatePriority() >= 4 /* high priority */
                  && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
        }

        final AlertDialog.Builder dialogBuilder;
        // Both dialogs share one custom title view: the release icon, the new-version text, and a
        // side banner with the system-update image.
        View dialogTitleView = activity.getLayoutInflater().inflate(R.layout.popup_custom_title_layout, null);

        AppCompatImageView imageView = dialogTitleView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_new_releases);

        MaterialTextView titleTextView = dialogTitleView.findViewById(R.id.title);
        titleTextView.setText(context.getString(R.string.new_version_is_available));
        titleTextView.setAllCaps(false);

        LinearLayout sideBannerLayout = dialogTitleView.findViewById(R.id.side_banner_layout);
        final MaterialTextView ribbonBannerView = dialogTitleView.findViewById(R.id.side_banner);
        AppCompatImageView imgView = dialogTitleView.findViewById(R.id.ic_medal);
        sideBannerLayout.setVisibility(View.VISIBLE);
        imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_system_update));
        ribbonBannerView.setText(activity.getResources().getString(R.string.new_version_text));

        // The immediate dialog has only the Update button and cannot be cancelled, so pressing
        // Update is the only way to close it.
        if (isUpdateAvailable) {
          // Immediate Update
          dialogBuilder = new MaterialAlertDialogBuilder(context)
                  .setCustomTitle(dialogTitleView)
                  .setPositiveButton(R.string.update_app_text_label, new AppUpdateStartListener(appUpdateManager, appUpdateInfo, activity, context))
                  .setIcon(R.drawable.ic_new_releases).setCancelable(false);

          dialogBuilder.show();
        } else {
          //Flexible update
          dialogBuilder = new MaterialAlertDialogBuilder(context)
                  .setCustomTitle(dialogTitleView)
                  .setPositiveButton(R.string.update_app_text_label, new AppUpdateLaterListener(appUpdateManager, appUpdateInfo, activity, context))
                  .setNegativeButton(R.string.later, new DismissDialogListener())
                  .setIcon(R.drawable.ic_new_releases).setCancelable(false);

          // The flexible dialog offers Update through AppUpdateLaterListener and Later through
          // DismissDialogListener. It is still not cancelable, so one of the two must be pressed.
          dialogBuilder.show();
        }
      } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
        showUpdateSnackbar(context, activity, appUpdateManager);
      }
    });
  }

  /**
   * Moves the element at fromPosition to toPosition by adjacent swaps, shifting everything between
   * by one place. For example, [A, B, C, D] moved from 0 to 2 becomes [B, A, C, D] and then [B, C,
   * A, D]. Equal positions and a negative toPosition leave the list as is. The list must support
   * set, since Collections.swap writes through it.
   */
  public static void moveListItem(int fromPosition, int toPosition, final List<?> list) {

    if (toPosition < 0) {
      return;
    }

    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        // An out-of-range swap is caught per step and only printed, so the loop goes on. A move
        // past the end therefore leaves the element at the last index it could reach.
        try {
          Collections.swap(list, i, i + 1);
        } catch (IndexOutOfBoundsException e) {
          e.printStackTrace();
          System.out.println("fromposition: " + fromPosition);
          System.out.println("toPosition: " + toPosition);
        }
      }
    } else {
      for (int i = fromPosition; i > toPosition; i--) {
        try {
          Collections.swap(list, i, i - 1);
        } catch (IndexOutOfBoundsException e) {
          e.printStackTrace();
          System.out.println("fromposition: " + fromPosition);
          System.out.println("toPosition: " + toPosition);
        }
      }
    }
  }

  /**
   * Turns the expand arrow around its centre in 150 ms. Expanding goes from 360 to 180 degrees and
   * collapsing from 180 back to 360, so each toggle is a half turn.
   */
  public static void rotateArrowView(boolean expanded, AppCompatImageView view) {

    final Animation animation;
    if (expanded) {
      animation = new RotateAnimation(360.0F, 180.0F, Animation.RELATIVE_TO_SELF, 0.5F,
              Animation.RELATIVE_TO_SELF, 0.5F);
    } else {
      animation = new RotateAnimation(180.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
              Animation.RELATIVE_TO_SELF, 0.5F);
    }
    animation.setDuration(150L);
    // fillAfter keeps the final angle. Without it a view animation snaps back to its start when it
    // ends, and the arrow would lose its state.
    animation.setFillAfter(true);
    view.startAnimation(animation);
  }

  /**
   * Opens the page in the native app when its package is installed and in the browser otherwise.
   * getPackageInfo throws NameNotFoundException for a missing package, and the catch-all also
   * takes an ActivityNotFoundException from the first start, so both lead to the web link. The
   * fallback start itself is not caught.
   */
  public static void openFacebookPage(Context context) {

    try {
      context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001")));
    } catch (Exception e) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000001")));
    }
  }

  /**
   * Same pattern as openFacebookPage: the app's own scheme when its package is installed, the web
   * profile otherwise.
   */
  public static void openTwitterProfile(Context context) {

    try {
      context.getPackageManager().getPackageInfo("com.twitter.android", 0);
      context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("twitter://user?user_id=dailyplanner")));
    } catch (Exception e) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://www.twitter.com/dailyplanner")));
    }
  }

  public static void openZenQuotes(Context context) {

    // Always wraps the link in a chooser, so the user picks the handler each time instead of a
    // remembered default being used.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zenquotes.io/"));
    Intent chintent = Intent.createChooser(intent, "Open with");
    context.startActivity(chintent);
  }

  /**
   * Opens an email client addressed to the contact address. With a nonzero rating and a non-null
   * comment, it fills the rating subject and a body whose {0} and {1} become the rating and the
   * comment, so 4.0 and Great appear as 4.0 and Great. Otherwise only a feedback subject with the
   * app name is set. The SENDTO action with a bare mailto: Uri limits handlers to email apps.
   */
  public static void sendFeedbackEmail(Activity activity, Context context, boolean countReviewDialog, float rating, String comment) {
    try {

      Intent chooseEmail = new Intent(Intent.ACTION_SENDTO);
      chooseEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.contact_email_id)});
      if (rating != 0 && comment != null) {
        chooseEmail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rating_text_mail));
        chooseEmail.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.rating_text_mail_body)
                .replace("{0}", String.valueOf(rating)).replace("{1}", comment));
      } else {
        chooseEmail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + "(v4.4.7-19220) " + context
                .getString(R.string.send_feedback_email_subject));
      }

      chooseEmail.setType("plain/text");
      chooseEmail.setData(Uri.parse("mailto:"));

      Intent chintent = Intent.createChooser(chooseEmail, "Choose email client: ");
      context.startActivity(chintent);

      // Setting app_start_count_for_review to 1 marks the review as handled, since
      // updateDayProgress offers the review dialog only while this value is 0. It is written only
      // after startActivity returns, so a thrown ActivityNotFoundException leaves it unchanged.
      if (countReviewDialog) {
        SharedPreferences appStartCountPreferences = context.getSharedPreferences(
                "App_First_Time_Pref", Context.MODE_PRIVATE);
        int count = appStartCountPreferences.getInt(
                "app_start_count_for_review", 0);
        SharedPreferences.Editor mPreferenceEditor = appStartCountPreferences
                .edit();
        mPreferenceEditor.putInt("app_start_count_for_review", 1);
        mPreferenceEditor.apply();
      }
    } catch (android.content.ActivityNotFoundException ex) {
      // With no email handler, the error is printed, reported to Crashlytics and shown as a toast,
      // which showShortToast shows only for a live activity.
      ex.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(ex);
      AppUtils.showShortToast(activity, "There are no email client installed on your device.");
    }
  }

  /**
   * Parses release_notes.json into one ReportSection per release. The version name becomes the
   * title, and the release date, read as a UTC day-month-year string and shifted to the local
   * zone, becomes the formatted subtitle. whatsNew fills items and bugFixes fills extraItems; a
   * release missing either key leaves that list unset. The list is then reversed, so the last
   * release in the file comes first.
   */
  public static List<ReportSection> loadReleaseNotes(Context context) {

    final ArrayList<ReportSection> workRoles = new ArrayList<>();
    try {
      final String jsonData = readReleaseNotesJson(context);
      final JSONArray array = new JSONObject(jsonData).getJSONArray("releaseNotes");
      for (int i = 0; i < array.length(); i++) {
        final ReportSection workRole = new ReportSection();
        workRole.title = ((JSONObject) array.get(i)).getString("releaseVersionName");
        workRole.subtitle =
                DateTimeUtils.formatDate(DateTimeUtils.copyInLocalZone(DateTimeUtils.parseUtcCalendar(
                        ((JSONObject) array.get(i)).getString("releaseDateUtcInDD-MMM-YYYY"), "dd-MMM-yyyy")));
        if (((JSONObject) array.get(i)).has("whatsNew")) {
          JSONArray items = ((JSONObject) array.get(i)).getJSONArray("whatsNew");
          final ArrayList<ReportItem> listData = new ArrayList<>();
          if (items != null) {
            // An empty array still yields one row, the no-change text with style ITALIC, so an
            // empty section reads as no change instead of vanishing.
            if (items.length() == 0) {
              final ReportItem listItem = new ReportItem();
              listItem.value = "ITALIC";
              listItem.label = context.getString(R.string.no_change);
              listData.add(listItem);
            } else {
              for (int j = 0; j < items.length(); j++) {
                final ReportItem listItem = new ReportItem();
                listItem.value = ((JSONObject) items.get(j)).getString("style");
                listItem.label = ((JSONObject) items.get(j)).getString("description");
                listData.add(listItem);
              }
            }
          }
          // The comparator calls every pair equal, and Collections.sort is stable, so rows keep
          // their order from the JSON.
          Collections.sort(listData, (o1, o2) -> {
            int value = 0;
            return value;
          });
          workRole.items = listData;
        }
        if (((JSONObject) array.get(i)).has("bugFixes")) {
          final JSONArray items = ((JSONObject) array.get(i)).getJSONArray("bugFixes");
          final ArrayList<ReportItem> listData = new ArrayList<>();
          if (items != null) {
            if (items.length() == 0) {
              final ReportItem listItem = new ReportItem();
              listItem.value = "ITALIC";
              listItem.label = context.getString(R.string.no_change);
              listData.add(listItem);
            } else {
              for (int j = 0; j < items.length(); j++) {
                final ReportItem listItem = new ReportItem();
                listItem.value = ((JSONObject) items.get(j)).getString("style");
                listItem.label = ((JSONObject) items.get(j)).getString("description");
                listData.add(listItem);
              }
            }
          }
          Collections.sort(listData, (o1, o2) -> {
            int value = 0;
            return value;
          });

          workRole.extraItems = listData;
        }
        workRoles.add(workRole);
      }
      // Reversal happens only after the whole array parses. An IOException or JSONException skips
      // it and returns the sections built so far in file order, possibly none.
      Collections.reverse(workRoles);
    } catch (IOException ex) {
      ex.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(ex);
    } catch (JSONException ex) {
      ex.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
    return workRoles;
  }

  /**
   * Reads the whole release-notes asset into a string decoded with the default charset, which is
   * UTF-8 on Android. The buffer is sized from available(), and a missing asset throws IOException
   * up to loadReleaseNotes.
   */
  public static String readReleaseNotesJson(Context context) throws IOException {

    final InputStream inputStream = context.getAssets().open("release_notes.json");
    byte[] buffer = new byte[inputStream.available()];
    inputStream.read(buffer);
    inputStream.close();
    return new String(buffer);
  }

  /**
   * Builds a reminder time in millis from a "days#hours#minutes#anchor" value. A "+" or "-" prefix marks
   * a reminder after or before the timeblock start.
   */
  public static String buildReminderTimeMillis(String reminder) {

    final Calendar now = DateTimeUtils.getNow();
    int days = 0;
    now.set(Calendar.MILLISECOND, 0);
    now.set(Calendar.SECOND, 0);
    final Calendar reminderTime = DateTimeUtils.getEpoch();
    reminderTime.set(Calendar.MILLISECOND, 0);
    reminderTime.set(Calendar.SECOND, 0);
    String sign = null;
    // The value is split on the fixed separator. Exactly four parts give days, hours and minutes.
    // Any other count leaves all three at zero with no anchor, which gives "0".
    // Non-numeric parts throw NumberFormatException.
    if (reminder != null && reminder.contains("#@708090123")) {
      // split drops trailing empty strings, so a value whose anchor part is empty yields fewer
      // than four parts and takes the all-zero branch.
      final String[] parts = reminder.split("#@708090123");
      int hours;
      int minutes;
      String anchor;
      if (parts.length == 4) {
        days = Integer.parseInt(parts[0]);
        hours = Integer.parseInt(parts[1]);
        minutes = Integer.parseInt(parts[2]);
        anchor = parts[3];
      } else {
        hours = 0;
        minutes = 0;
        anchor = null;
      }
      // The offset is counted from the epoch, as the alarm code reads it back. The parts 1, 9, 30,
      // BEFORE_TIMEBLOCK_START_TIME give "-120600000": 1 day, 9 hours and 30 minutes in millis.
      reminderTime.add(Calendar.DAY_OF_MONTH, days);
      // Hours and minutes are set, not added, on a lenient Calendar, so values past 23 or 59 roll
      // over: hour 25 with 1 day becomes 2 days and 1 hour.
      reminderTime.set(Calendar.HOUR_OF_DAY, hours);
      reminderTime.set(Calendar.MINUTE, minutes);
      // The anchor is matched ignoring case. An unknown or missing anchor leaves sign null, and
      // the value comes back without a sign.
      if ("AFTER_TIMEBLOCK_START_TIME".equalsIgnoreCase(anchor)) {
        sign = "+";
      } else if ("BEFORE_TIMEBLOCK_START_TIME".equalsIgnoreCase(anchor)) {
        sign = "-";
      }
      // An all-zero offset returns "0" without a sign, even when an anchor is given.
      if (days == 0 && hours == 0 && minutes == 0) {
        return String.valueOf(reminderTime.getTimeInMillis());
      }
      return sign != null ? sign + reminderTime.getTimeInMillis() : String.valueOf(reminderTime.getTimeInMillis());
    }
    // Only this exact, case-sensitive text is accepted, and it yields "0", no offset: the epoch with
    // seconds and millis cleared. Anything else, null included, yields null.
    if ("REMIND_ON_TIMEBLOCK_START_TIME".equals(reminder)) {
      return String.valueOf(reminderTime.getTimeInMillis());
    }
    return null;
  }

  /**
   * Opens the app's store listing through the market scheme first, and through the web listing
   * when no app handles that. countReviewDialog then marks the review as handled in
   * App_First_Time_Pref, as sendFeedbackEmail does. This happens only on the market path, since
   * the fallback start sits in the catch block.
   */
  public static void openPlayStore(Context context, boolean countReviewDialog) {

    try {
      context.startActivity(buildPlayStoreIntent(context, "market://details"));

      if (countReviewDialog) {
        SharedPreferences appStartCountPreferences = context.getSharedPreferences(
                "App_First_Time_Pref", Context.MODE_PRIVATE);
        int count = appStartCountPreferences.getInt(
                "app_start_count_for_review", 0);
        SharedPreferences.Editor mPreferenceEditor = appStartCountPreferences
                .edit();
        mPreferenceEditor.putInt("app_start_count_for_review", 1);
        mPreferenceEditor.apply();
      }
    } catch (android.content.ActivityNotFoundException anfe) {
      context.startActivity(buildPlayStoreIntent(context, "https://play.google.com/store/apps/details"));
    }
  }

  /**
   * Builds a VIEW intent for url followed by ?id= and the package name. NO_HISTORY drops the store
   * from the back stack once the user leaves it, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a
   * separate task.
   */
  public static Intent buildPlayStoreIntent(Context context, String url) {

    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri marketUri = Uri.parse(String.format("%s?id=%s", url, context.getPackageName()));
    intent.setData(marketUri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    return intent;
  }

  /**
   * Returns the stored id set for key, or null when nothing is stored. The set belongs to
   * SharedPreferences and must not be modified; addDeletedItem copies it before adding.
   */
  public static Set<String> getDeletedItemIds(Context context, String key) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("deleted_items_pref", Context.MODE_PRIVATE);
    Set<String> deletedItems = sharedPreferences.getStringSet(key, null);
    return deletedItems;
  }

  /**
   * The app's string resource called name, or defaultValue when the app has no such string.
   */
  public static String getStringByName(String name, String defaultValue) {
    final Context context = EffectiveOne.getAppContext();
    // A null name skips the lookup and also yields defaultValue.
    final int id = name != null ? context.getResources().getIdentifier(name, "string", context.getPackageName()) : 0;
    return id != 0 ? context.getString(id) : defaultValue;
  }

  /**
   * The shown label of a config entry: the string resource named by the entry's key.
   */
  public static String getConfigLabel(String key, String defaultValue) {
    return getStringByName(key, defaultValue);
  }

  /**
   * Adds itemId to the set under key and writes it back with commit(), which blocks until the
   * write is done. Re-adding an id already present stores an equal set.
   */
  public static void addDeletedItem(Context context, String itemId, String key) {
    // Retrieve the existing set of deleted items from SharedPreferences
    SharedPreferences sharedPreferences = context.getSharedPreferences("deleted_items_pref", Context.MODE_PRIVATE);
    Set<String> deletedItems = sharedPreferences.getStringSet(key, null);

    // If the set is null, create a new one
    if (deletedItems == null) {
      deletedItems = new HashSet<>();
    } else {
      // A copy is needed because SharedPreferences compares the new set with its own cached
      // instance. An edited original could look unchanged and never be saved.
      deletedItems = new HashSet<>(deletedItems);
    }

    // Add the new item ID
    deletedItems.add(itemId);

    // Save the updated set back to SharedPreferences
    sharedPreferences.edit().putStringSet(key, deletedItems).commit();
  }

  /**
   * Drops the whole id set stored under key in one synchronous commit; single ids cannot be
   * removed through this method.
   */
  public static void removeDeletedItem(Context context, String key) {
    // Remove the whole set stored under the key
    SharedPreferences sharedPreferences = context.getSharedPreferences("deleted_items_pref", Context.MODE_PRIVATE);
    sharedPreferences.edit().remove(key).commit();
  }

  /**
   * Stores a fixed marker in app_first_time and commits it synchronously, so the value is written
   * before restartToDashboard finishes the activity.
   */
  public static void resetAppFirstTime(Activity activity) {
    activity.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit()
            .putInt("app_first_time", 4040799).commit();

    restartToDashboard(activity);
  }

  /**
   * Restarts into DashboardActivity with IS_FROM_ONBOARDING set to true and no transition. The
   * launcher theme is applied to the finishing activity first.
   */
  public static void restartToDashboard(Activity activity) {
    // Restart app
    activity.setTheme(R.style.Theme_EffectiveOne_Base_AppTheme_LauncherNoBlank);
    final Intent intent = new Intent(activity.getApplicationContext(), DashboardActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("IS_FROM_ONBOARDING", true);
    // finish() only schedules destruction, so the activity is still usable for the toast and
    // startActivity that follow, and showShortToast still sees it as not destroyed. Calling
    // overridePendingTransition(0, 0) after both finish and start suppresses each animation.
    activity.finish();
    activity.overridePendingTransition(0, 0);
    AppUtils.showShortToast(activity, activity.getString(R.string.app_reloading_toast_text));
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }

  /**
   * Returns true when the permission needs no runtime request (below API 23, or
   * WRITE_EXTERNAL_STORAGE on API 29 and later) or is already granted. Otherwise it returns false
   * at once and shows one of two non-cancelable dialogs. The user's answer arrives later, through
   * onRequestPermissionsResult with requestCode or through the settings screen, not through this
   * return value.
   */
  public static boolean requestPermissionWithRationale(final Activity activity, final String permission, final String title,
                                                       final String alertMessage, final int requestCode) {

    boolean gotPermission = false;

    if (("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      gotPermission = true;

    } else if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
      gotPermission = true;

    } else if (!activity.shouldShowRequestPermissionRationale(permission)) {

      // When no rationale is due, the dialog explains the permission. Proceed requests it with
      // requestCode; Not now lets an onboarding screen go on loading its config, and in other
      // activities Not now only dismisses.
      if (!activity.isDestroyed()) {
        final AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(EffectiveOne.getContext().getString(R.string.proceed_text), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // We can request this permission directly.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                  }
                })
                .setNegativeButton(EffectiveOne.getAppContext().getString(R.string.not_now_text), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                    if (activity != null) {
                      if (activity instanceof UserOnboardingActivity) {
                        ((UserOnboardingActivity) activity).loadAppConfig();
                      }
                    }
                  }
                })
                .setIcon(R.drawable.ic_security)
                .setCancelable(false);

        // show it
        alertDialogBuilder.show();
      }

    } else {

      // When a rationale is due, the dialog says the permission was declined. Its OK button opens
      // the system app-details screen for the package in the Uri, where permissions are granted by
      // hand.
      if (!activity.isDestroyed()) {
        final AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
                .setTitle(EffectiveOne.getContext().getString(R.string.permission_denied))
                .setMessage("You have previously declined " + permission
                        + " permission." +
                        "\nYou must approve this permission in " + "\"Permissions\" in the app settings on your device.")
                .setPositiveButton(EffectiveOne.getContext().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:io.torlatia.effectiveone"));
                    activity.startActivity(intent);
                  }
                })
                .setIcon(R.drawable.ic_security)
                .setCancelable(false);

        // show it
        alertDialogBuilder.show();
      }
    }
    return gotPermission;
  }

  /**
   * Shows a non-cancelable message dialog whose OK button only dismisses. There is no destroyed
   * check here, so context must be an activity that can still host a window.
   */
  public static void showOkDialog(Context context, String title, String message) {

    final AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .setIcon(R.drawable.ic_dialog_alert)
            .setCancelable(false);

    // show it
    alertDialogBuilder.show();
  }

  /**
   * Returns true once the install is at least 21 days old. firstInstallTime is read from the
   * package info and DateTimeUtils.daysBetween counts the days to now, so 20 gives false and 21
   * gives true.
   */
  public static boolean isInstalledForThreeWeeks() {
    boolean result = false;
    PackageManager packageManager = EffectiveOne.getContext().getPackageManager();
    String packageName = EffectiveOne.getContext().getPackageName();
    PackageInfo packageInfo = null;
    try {
      packageInfo = packageManager.getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // firstInstallTime is set by the system at first install and kept across updates.
    Long firstInstallTime = packageInfo.firstInstallTime;
    final Calendar copyFromDate = DateTimeUtils.getNow();
    copyFromDate.setTimeInMillis(firstInstallTime);
    int differenceInDays = (int) DateTimeUtils.daysBetween(copyFromDate, DateTimeUtils.getNow());
    if (differenceInDays >= 21) {
      result = true;
    }

    return result;
  }

  /**
   * Returns 0 while the consent state is unknown, 1 once the user has chosen and 2 outside the EEA.
   */
  public static int getConsentState(Context context) {
    // Only a request from the EEA or from an unknown location reads the stored status; anywhere
    // else returns 2 without looking.
    if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
      final ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
      if (consentStatus == null || consentStatus == ConsentStatus.UNKNOWN) {
        return 0;
      }
      if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED) {
        return 1;
      }
    }
    return 2;
  }

  /**
   * Returns a new param when the view's id tags or its text differ from the stored values, otherwise null.
   */
  public static ScheduleParam getEditedFieldState(TextView view) {
    // Checks run in order. First, one id tag set without the other. Then both set but different,
    // ignoring case. Last, the text against EXISTING_DESCRIPTION, ignoring case. For example, tags
    // ID 7 and EXISTING_ID 7 with text Gym and stored gym give null, while the same ids with text
    // Swim give a new param. A missing EXISTING_DESCRIPTION makes the last check false.
    return view.getTag(R.id.ID) != null && view.getTag(R.id.EXISTING_ID) == null ? new ScheduleParam()
            : view.getTag(R.id.ID) == null && view.getTag(R.id.EXISTING_ID) != null ? new ScheduleParam()
            : view.getTag(R.id.ID) != null && view.getTag(R.id.EXISTING_ID) != null
            && !view.getTag(R.id.ID).toString().equalsIgnoreCase(view.getTag(R.id.EXISTING_ID).toString())
            ? new ScheduleParam()
            : view.getText() != null && view.getTag(R.id.EXISTING_DESCRIPTION) != null
            && !view.getText().toString().equalsIgnoreCase(view.getTag(R.id.EXISTING_DESCRIPTION).toString())
            ? new ScheduleParam() : null;
  }

  /**
   * This is use to calculate actual percentage of something.
   *
   * @param value         value
   * @param completeValue complete value
   * @return percentage
   */
  public static float percentage(int completeValue, int value) {
    float percentage = 0;
    // Either side at zero returns 0, which also avoids dividing by zero. The quotient is rounded
    // up, not to nearest: 1 of 3 is 33.33 and gives 34.0, and 150 of 100 gives 150.0, since
    // nothing caps it at 100.
    if (value != 0 && completeValue != 0) {
      percentage = value * 100.0F / completeValue;
    }
    return (int) Math.ceil(percentage);
  }

  /**
   * Rewrites a label that has an embedded range, such as a title followed by a parenthesised 7:00
   * AM - 8:00 AM. The result is the title with the range, converted by
   * DateTimeUtils.toTwentyFourHourTime, appended again through appendTimeBlock. Without both
   * parentheses the text goes back unchanged, since start and end stay empty.
   */
  public static String normalizeTimeBlock(String rrule) {

    String start = "";
    String end = "";
    String title = rrule;
    if (rrule.contains("(") && rrule.contains(")")) {
      String timeBlock = rrule.substring(rrule.indexOf("(") + 1, rrule.indexOf(")"));

      // The range must contain a '-': start is the text before the first one and end is everything
      // after it, both trimmed. Without one, indexOf gives -1 and substring throws
      // StringIndexOutOfBoundsException.
      start = timeBlock.substring(0, timeBlock.indexOf("-")).trim();
      end = timeBlock.substring(timeBlock.indexOf("-") + 1).trim();
      // The title loses its newlines, the range text and both parentheses, so a two-line label
      // collapses to one line before the range is appended again.
      title = title.replaceAll("\n", "").replaceAll(timeBlock, "")
              .replaceAll("\\(", "").replaceAll("\\)", "").trim();

      // A ParseException keeps whatever was already set. If start converts and end does not, start
      // is converted and end keeps its trimmed raw text.
      try {
        start = DateTimeUtils.toTwentyFourHourTime(start);
        end = DateTimeUtils.toTwentyFourHourTime(end);
      } catch (ParseException e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
    return appendTimeBlock(title, start, end, false);
  }

  /**
   * Appends (start-end) to title, on a new line or after a space, only when both times are
   * non-empty. TIME_BLOCK_ALL_DAY on either side counts as empty, so an all-day block shows just
   * its title. For example, Gym with 07:00, 08:00 and onNewLine true gives Gym, a newline, then
   * (07:00-08:00).
   */
  public static String appendTimeBlock(String title, String start, String end, boolean onNewLine) {

    if ("TIME_BLOCK_ALL_DAY".equals(start)) {
      start = "";
    }
    if ("TIME_BLOCK_ALL_DAY".equals(end)) {
      end = "";
    }
    if (start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
      if (onNewLine) {
        title = title.concat("\n").concat("(").concat(start).concat("-").concat(end).concat(")");
      } else {
        title = title.concat(" ").concat("(").concat(start).concat("-").concat(end).concat(")");
      }
    }
    return title;
  }

  /** A time block's name with its "(start-end)" range, as the editor's schedule line shows it. */
  public static String formatTimeBlockText(Context context, String title, String start, String end) {
    return appendTimeBlock(title, start, end, false);
  }

  /**
   * A time block's chip label: its title with the "(start-end)" range, as appendTimeBlock gives it.
   */
  public static String formatTimeblockLabel(String title, String start, String end, boolean onNewLine) {
    return appendTimeBlock(title, start, end, onNewLine);
  }

  /**
   * Puts the range in front of the title, joined by '~', using formatTimeBlock's plain form:
   * start, the separator text, end. When either time is missing the range is empty and title comes
   * back alone.
   */
  public static String prependTimeBlock(Context context, String title, String start, String end) {
    final String timeBlock = formatTimeBlock(context, start, end, false);
    return !timeBlock.isEmpty() ? timeBlock + "~" + title : title;
  }

  /**
   * Builds a spreadsheet formula that shows the title followed by its "(start-end)" time block.
   */
  public static String buildTimeBlockFormula(String titleColumn, String startColumn, String endColumn) {
    // With columns A, B and C the result is
    // IF(NOT(ISBLANK(A:rowNum)),IF(OR(ISBLANK(B:rowNum),ISBLANK(C:rowNum)),A:rowNum,CONCATENATE(A:rowNum,"
    // (",B:rowNum,"-",C:rowNum,")")),""). A blank title gives an empty cell, and a blank time
    // gives the title alone. The literal :rowNum after each column is left in place.
    final StringBuilder builder = new StringBuilder();
    builder.append("IF(NOT(ISBLANK(");
    builder.append(titleColumn);
    builder.append(":rowNum)),IF(OR(ISBLANK(");
    builder.append(startColumn);
    builder.append(":rowNum),ISBLANK(");
    builder.append(endColumn).append(":rowNum)),").append(titleColumn).append(":rowNum,CONCATENATE(");
    builder.append(titleColumn).append(":rowNum,\" (\",").append(startColumn).append(":rowNum,\"");
    builder.append("-").append("\",").append(endColumn).append(":rowNum,\")\")),\"\")");
    return builder.toString();
  }

  /**
   * Finds the first notification sound whose title equals type, ignoring case, and returns its
   * Uri, or null when none matches. The scan walks the manager's cursor from the start; the cursor
   * belongs to the RingtoneManager and is left open.
   */
  @Nullable
  public static Uri findRingtoneUri(final Context context, final String type) {

    Uri ringtoneUri = null;
    final RingtoneManager manager = new RingtoneManager(context);
    manager.setType(RingtoneManager.TYPE_NOTIFICATION);
    final Cursor cursor = manager.getCursor();
    while (cursor.moveToNext()) {
      final String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
      if (title.equalsIgnoreCase(type)) {
        ringtoneUri = manager.getRingtoneUri(cursor.getPosition());
        break;
      }
    }
    return ringtoneUri;
  }

  /**
   * Schedules the open-the-app reminder: a broadcast to ApplicationAlarmReceiver with action
   * SEND_APP_OPEN_UP_REMINDER_NOTIFICATION, notificationId -21 and the first fire time. It is due
   * 6 hours from now and repeats daily. Each call restarts that 6-hour delay.
   */
  public static void scheduleOpenAppReminder() {
    final Intent intent = new Intent(EffectiveOne.getContext(), ApplicationAlarmReceiver.class);

    // create the object
    final Calendar reminderTime = DateTimeUtils.getNow();
    reminderTime.add(Calendar.HOUR_OF_DAY, 6);

    //set the AlarmReceiver action
    intent.setAction("SEND_APP_OPEN_UP_REMINDER_NOTIFICATION");
    intent.putExtra("notificationId", -21);
    intent.putExtra("reminderTime", reminderTime.getTimeInMillis());

    PendingIntent pending = null;

    AlarmManager alarms = (AlarmManager) EffectiveOne.getContext().getSystemService(Context.ALARM_SERVICE);
    // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
    // Request code -3 together with the action identifies this alarm, and FLAG_UPDATE_CURRENT
    // reuses a matching PendingIntent while replacing its extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -3,
              intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -3,
              intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Cancelling first removes any alarm an earlier call set with an equal PendingIntent before
    // the new schedule is applied.
    if (pending != null) {
      // Cancel an existing alarm
      alarms.cancel(pending);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -3,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
        pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -3,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
    }
    // setRepeating is inexact from API 19, so deliveries may drift within a window the system
    // picks.
    alarms.setRepeating(AlarmManager.RTC_WAKEUP, reminderTime.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY, pending);
  }

  /**
   * Sets today's week-planning alarm, but only on the configured weekday. An unparsable weekDay
   * leaves dayOfWeek at 0, which never equals a Calendar weekday (1 to 7), so nothing is
   * scheduled. The alarm fires once, exactly, at time's hour and minute today.
   */
  public static void scheduleWeekPlanningReminder(String weekDay, String time) {

    if (weekDay == null || time == null) {
      return;
    }
    final Calendar current = DateTimeUtils.getNow();

    int dayOfWeek = 0;
    try {
      dayOfWeek = DateTimeUtils.parseWeekdayNumber(weekDay);
    } catch (IllegalArgumentException ex) {
      // There is nothing to handle here
    }

    if (current.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
      return;
    }

    final Intent intent = new Intent(EffectiveOne.getContext(), ApplicationAlarmReceiver.class);

    // DateTimeUtils splits time into an hour and a minute string; a non-numeric minute part throws
    // NumberFormatException from parseInt.
    final int hr = DateTimeUtils.parseHour(time);
    final String min = DateTimeUtils.getMinutesPart(time);

    // create the object
    final Calendar reminderTime = DateTimeUtils.getNow();

    // A time already past today still goes to setExact, and AlarmManager delivers an alarm set in
    // the past right away.
    reminderTime.set(Calendar.SECOND, 0);
    reminderTime.set(Calendar.MILLISECOND, 0);

    reminderTime.set(Calendar.HOUR_OF_DAY, hr);
    reminderTime.set(Calendar.MINUTE, Integer.parseInt(min));

    //set the AlarmReceiver action
    intent.setAction("SEND_WEEK_PLANNING_NOTIFICATION");
    // notificationId -17 and request code -6 keep this alarm apart from the app-open reminder,
    // which uses -21 and -3.
    intent.putExtra("notificationId", Integer.valueOf(-17));
    intent.putExtra("reminderTime", Long.valueOf(reminderTime.getTimeInMillis()));

    PendingIntent pending = null;

    AlarmManager alarms = (AlarmManager) EffectiveOne.getContext().getSystemService(Context.ALARM_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -6,
              intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -6,
              intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    if (pending != null) {
      // Cancel an existing alarm
      alarms.cancel(pending);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -6,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
        pending = PendingIntent.getBroadcast(EffectiveOne.getContext(), -6,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
    }

    alarms.setExact(AlarmManager.RTC_WAKEUP, reminderTime.getTimeInMillis(), pending);
  }

  /**
   * Sets the alarm that loads the daily reminders, with action LOAD_DAILY_REMINDER_NOTIFICATION
   * and request code -2, the same identity rescheduleDailyReminder uses. The time is today at
   * 00:00:10, which is already past for any call after that second, so the alarm is delivered
   * right away.
   */
  public static void scheduleDailyReminder(Context context) {
    // create the object
    final Calendar dailyJobReminderTime = DateTimeUtils.getNow();
    dailyJobReminderTime.set(Calendar.HOUR_OF_DAY, 0);
    dailyJobReminderTime.set(Calendar.MINUTE, 0);
    dailyJobReminderTime.set(Calendar.SECOND, 10);
    dailyJobReminderTime.set(Calendar.MILLISECOND, 0);

    final Intent intent = new Intent(context, ApplicationAlarmReceiver.class);
    //set the AlarmReceiver Reminder action
    intent.setAction("LOAD_DAILY_REMINDER_NOTIFICATION");
    // The Calendar travels as a Serializable extra.
    intent.putExtra("dailyJobReminderTime", dailyJobReminderTime);

    PendingIntent pending = null;

    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // FLAG_CANCEL_CURRENT discards any existing PendingIntent with this identity and builds a new
    // one that carries this call's extra.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pending = PendingIntent.getBroadcast(context, -2,
              intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pending = PendingIntent.getBroadcast(context, -2,
              intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // Sets an alarm - note this alarm will be lost if the phone is turned off and on again
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dailyJobReminderTime.getTimeInMillis(),
              pending);
    } else {
      alarms.setExact(AlarmManager.RTC_WAKEUP, dailyJobReminderTime.getTimeInMillis(), pending);
    }
  }

  /**
   * Schedules the repeating backup alarm. The base is lastBackup when it is a Google API DateTime,
   * otherwise now; seconds and millis are cleared. The frequency adds its hours to the base and
   * sets the same period. For example, a last backup at 10:15:42 with TWELVE_HOURS fires first at
   * 22:15:00 and then every 12 hours.
   */
  public static void scheduleDataBackup(Context context, Object lastBackup, String backupFrequency) {

    // create the object
    final Calendar backUpTime = DateTimeUtils.getNow();
    if (lastBackup != null && lastBackup instanceof DateTime) {
      backUpTime.setTimeInMillis(((DateTime) lastBackup).getValue());
    }
    backUpTime.set(Calendar.SECOND, 0);
    backUpTime.set(Calendar.MILLISECOND, 0);

    long alarmPeriod = 0;

    // backupFrequency must not be null, since a switch on a null String throws
    // NullPointerException. An unknown value adds nothing and leaves the period at 0.
    switch (backupFrequency) {
      case "TWENTY_FOUR_HOURS":
        alarmPeriod = AlarmManager.INTERVAL_DAY;
        backUpTime.add(Calendar.HOUR_OF_DAY, 24);
        break;
      case "TWELVE_HOURS":
        alarmPeriod = AlarmManager.INTERVAL_HALF_DAY;
        backUpTime.add(Calendar.HOUR_OF_DAY, 12);
        break;
      case "NINE_HOURS":
        alarmPeriod = 9 * AlarmManager.INTERVAL_HOUR;
        backUpTime.add(Calendar.HOUR_OF_DAY, 9);
        break;
      case "SIX_HOURS":
        alarmPeriod = AlarmManager.INTERVAL_HOUR * 6;
        backUpTime.add(Calendar.HOUR_OF_DAY, 6);
        break;
      case "THREE_HOURS":
        alarmPeriod = AlarmManager.INTERVAL_HOUR * 3;
        backUpTime.add(Calendar.HOUR_OF_DAY, 3);
        break;
    }

    // Action PERFORM_DATA_BACKUP with request code -4 is the identity cancelBackupAlarm rebuilds.
    // Extras play no part in matching, so backUpFrequencyTime does not need to be repeated there.
    final Intent intent = new Intent(context, ApplicationAlarmReceiver.class);
    //set the AlarmReceiver action
    intent.setAction("PERFORM_DATA_BACKUP");
    intent.putExtra("backUpFrequencyTime", backUpTime);

    PendingIntent pending = null;

    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this identity, so the extra
    // always holds the newly computed time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pending = PendingIntent.getBroadcast(context, -4,
              intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pending = PendingIntent.getBroadcast(context, -4,
              intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    alarms.setRepeating(AlarmManager.RTC_WAKEUP, backUpTime.getTimeInMillis(), alarmPeriod, pending);
  }

  /**
   * Cancels the backup alarm by rebuilding its identity: the same receiver, action
   * PERFORM_DATA_BACKUP and request code -4. AlarmManager cancels by Intent.filterEquals, not by
   * PendingIntent object, so the freshly built one still finds the alarm set by
   * scheduleDataBackup.
   */
  public static void cancelBackupAlarm(Context context) {
    final Intent intent = new Intent(context, ApplicationAlarmReceiver.class);
    //set the AlarmReceiver action
    intent.setAction("PERFORM_DATA_BACKUP");

    PendingIntent pending = null;

    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pending = PendingIntent.getBroadcast(context, -4,
              intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pending = PendingIntent.getBroadcast(context, -4,
              intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    if (pending != null) {
      alarms.cancel(pending);
    }
  }

  /**
   * Reruns the daily-reminder load almost at once by taking now with seconds set to 10. A call at
   * 14:05:30 targets 14:05:10, already past, while a call at 14:05:03 waits about 7 seconds. It
   * shares the action and request code -2 with scheduleDailyReminder, so it replaces that alarm.
   */
  public static void rescheduleDailyReminder(Context context) {
    // create the object
    final Calendar rescheduleDailyReminderRunTime = DateTimeUtils.getNow();
    rescheduleDailyReminderRunTime.set(Calendar.SECOND, 10);

    final Intent intent = new Intent(context, ApplicationAlarmReceiver.class);
    //set the AlarmReceiver Reminder action
    intent.setAction("LOAD_DAILY_REMINDER_NOTIFICATION");

    PendingIntent pending = null;

    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // FLAG_UPDATE_CURRENT keeps an existing PendingIntent but swaps in this intent's extras. This
    // intent has none, so the dailyJobReminderTime extra set by scheduleDailyReminder is gone from
    // later deliveries.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pending = PendingIntent.getBroadcast(context, -2,
              intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pending = PendingIntent.getBroadcast(context, -2,
              intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    if (pending != null) {
      // Cancel an existing alarm
      alarms.cancel(pending);
    }

    // setExact, unlike the setExactAndAllowWhileIdle call in scheduleDailyReminder, may be held
    // back while the device is in Doze.
    alarms.setExact(AlarmManager.RTC_WAKEUP, rescheduleDailyReminderRunTime.getTimeInMillis(), pending);
  }

  /**
   * Runs task on the calling thread once at least 10% of the heap limit is free, and checks again
   * every 5 seconds otherwise. The free share is 1 minus used over maxMemory: 230 MB used of 256
   * gives about 0.10 and runs at once, while 240 MB gives about 0.06 and waits. The caller is
   * blocked for the whole wait.
   */
  public static void runWhenMemoryAvailable(Runnable task) {
    final Runtime runtime = Runtime.getRuntime();

    final long usedMemory = runtime.totalMemory() - runtime.freeMemory();
    final long maxMemory = runtime.maxMemory();
    final double percentAvailable = (1.0 - ((double) usedMemory) / ((double) maxMemory));

    if (!(percentAvailable < 0.1D)) {
      task.run();
      return;
    }

    // Each retry is a nested call after the sleep, on the same thread.
    try {
      Thread.currentThread().sleep(5000);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(ex);
    }

    //memory is still low: wait
    runWhenMemoryAvailable(task);
  }

  /**
   * Blocks until every task reports FINISHED, polling in a tight loop. AsyncTask switches to
   * FINISHED on the main thread, after onPostExecute or onCancelled, so this must run off the main
   * thread or it never returns. Every task must also have been started, since a PENDING task never
   * finishes.
   */
  public static void waitForTasks(List<AsyncTask> tasks) {
    if (tasks != null && tasks.size() > 0) {
      for (AsyncTask task : tasks) {
        // busy wait until the task has finished
        while (AsyncTask.Status.FINISHED != task.getStatus()) {
        }
      }
    }
  }

  /**
   * Plays the onclick_zoomout view animation on the image, loading it afresh for each call.
   */
  public static void zoomOutImage(AppCompatImageView itemView) {

    itemView.startAnimation(AnimationUtils.loadAnimation(EffectiveOne.getContext(), R.anim.onclick_zoomout));
  }

  /**
   * Plays the bulb's frame animation once, then swaps in the static bulb icon. The swap waits for
   * the sum of all frame durations plus 1500 ms, so 4 frames of 200 ms give 2300 ms. Only an
   * AnimationDrawable image is animated; anything else is left alone.
   */
  public static void animateBulbIcon(FloatingActionButton view) {
    if (view == null) {
      return;
    }
    Drawable drawing = view.getDrawable();
    if (drawing instanceof AnimationDrawable) {
      AnimationDrawable animationDrawable = (AnimationDrawable) drawing;
      final long length = 1500; //ms
      long totalAnimDuration = 0;
      for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
        totalAnimDuration += animationDrawable.getDuration(i);
      }
      // Fades of 1200 ms in and 400 ms out blend each frame into the next.
      animationDrawable.setEnterFadeDuration(1200);
      animationDrawable.setExitFadeDuration(400);
      // new Handler() binds to the calling thread's Looper, so this must be called from a thread
      // that has one, such as the main thread.
      final Handler handler = new Handler();

      Runnable newRunnable = new Runnable() {
        @Override
        public void run() {
          view.setImageDrawable(EffectiveOne.getContext().getResources().getDrawable(R.drawable.ic_bulb));
        }
      };
      handler.postDelayed(newRunnable, length + totalAnimDuration);

      // start() is posted so that it runs after the view is attached; an AnimationDrawable started
      // before then may not play.
      view.post(new Runnable() {
        @Override
        public void run() {
          animationDrawable.start();
        }
      });
    }
  }

  /**
   * Plays the same zoom-out animation as zoomOutImage, on a text view.
   */
  public static void zoomOutText(TextView itemView) {

    itemView.startAnimation(AnimationUtils.loadAnimation(EffectiveOne.getContext(), R.anim.onclick_zoomout));
  }

  /**
   * Formats a block as start, the separator text and end. With showMinsPreview, the length is
   * added in parentheses as hours and minutes. Either time missing gives the empty string.
   */
  public static String formatTimeBlock(Context context, String start, String end, boolean showMinsPreview) {
    String timeBlocks = "";
    if (start != null && !start.isEmpty() && end != null && !end.isEmpty()) {

      final Resources resources = context.getResources();

      if (showMinsPreview) {
        Calendar startCalendar = DateTimeUtils.getStartOfToday();
        final int ihr = DateTimeUtils.parseHour(start);
        final String imin = DateTimeUtils.getMinutesPart(start);

        startCalendar.set(Calendar.HOUR_OF_DAY, ihr);
        startCalendar.set(Calendar.MINUTE, Integer.parseInt(imin));
        startCalendar.set(Calendar.MILLISECOND, 0);

        final int ehr = DateTimeUtils.parseHour(end);
        final String emin = DateTimeUtils.getMinutesPart(end);
        // A start hour above the end hour puts the end on tomorrow, so 22:00 to 01:30 spans 3
        // hours 30 minutes instead of a negative period.
        Calendar endCalendar = ihr > ehr ? DateTimeUtils.getTomorrow() : DateTimeUtils.getStartOfToday();
        endCalendar.set(Calendar.HOUR_OF_DAY, ehr);
        endCalendar.set(Calendar.MINUTE, Integer.parseInt(emin));
        endCalendar.set(Calendar.MILLISECOND, 0);

        // hours and minutes fields
        final PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
        builder.appendHours();
        builder.appendSuffix("h");
        builder.appendLiteral(" ");
        builder.appendMinutes();
        builder.appendSuffix("m");
        builder.appendLiteral(" ");

        final PeriodFormatter formatter = builder.toFormatter();
        String difference = formatter.print(new Period(
            startCalendar.getTime().getTime(), endCalendar.getTime().getTime()));

        // TimeBlock preview with minutes preview
        timeBlocks = start + " " + resources.getString(R.string.TIMEBLOCK_SEPARATOR) + " " + end
            + " " + "(" + difference + ")";
      } else {
        timeBlocks = start + " " + resources.getString(R.string.TIMEBLOCK_SEPARATOR) + " " + end;
      }
    }
    return timeBlocks;
  }

  /**
   * Resolves an icon key, tinted with color: a hex colour when given, the default icon colour
   * otherwise. When nothing resolves, the DEFAULT key gets the role icon and any other key gets
   * the default image, tinted the same way. A colour of 0, as from #00000000, leaves it untinted.
   */
  public static Drawable getIconOrDefault(final Context context, final String key, final String color) {
    final int colorValue = parseColorOrDefault(context, color);
    Drawable drawable = resolveIconDrawable(key, colorValue);
    if (drawable == null) {
      if ("DEFAULT".equalsIgnoreCase(key)) {
        drawable = context.getResources().getDrawable(R.drawable.ic_supervisor_account);
      } else {
        drawable = context.getResources().getDrawable(R.drawable.ic_default_image);
      }
      if (colorValue != 0 && drawable != null) {
        DrawableCompat.setTint(drawable, colorValue);
      }
    }
    return drawable;
  }

  /**
   * The chip icon of a time block: its own icon when one resolves, else the role icon for a role's
   * default block (ROLE_DEFAULT_LABEL) and the goal icon for a goal's block. Left untinted; the
   * chip tints it with getLabelColor.
   */
  public static Drawable getIconName(final Context context, final String icon, final String labelType) {
    final Drawable drawable = resolveIconDrawable(icon, 0);
    if (drawable != null) {
      return drawable;
    }
    return context.getResources().getDrawable("ROLE_DEFAULT_LABEL".equals(labelType) ? R.drawable.ic_supervisor_account : R.drawable.ic_goal);
  }

  /**
   * The tint of a time block's chip icon: the role colour for a role's default block, the goal
   * colour otherwise.
   */
  public static int getLabelColor(final Context context, final String labelType) {
    return context.getResources().getColor("ROLE_DEFAULT_LABEL".equals(labelType) ? R.color.role_bg_color : R.color.goal_bg_color);
  }

  /**
   * Returns the string resource named name. An unknown name falls back by type, ignoring case:
   * TASK_TYPE gives the default task template, GOAL the default goal template, and anything else
   * the empty string. A null or empty name also gives the empty string.
   */
  public static String getTemplateText(String name, String type) {
    if (name != null && !name.isEmpty()) {
      final Context context = EffectiveOne.getAppContext();
      final String packageName = context.getPackageName();
      final int resId = context.getResources().getIdentifier(name, "string", packageName);
      if (resId == 0) {
        if ("TASK_TYPE".equalsIgnoreCase(type)) {
          return context.getString(R.string.default_default_task_goal_template);
        }
        if ("GOAL".equalsIgnoreCase(type)) {
          return context.getString(R.string.default_goal_template);
        }
        return "";
      }
      return context.getString(resId);
    }
    return "";
  }

  /**
   * Describes the gap between two days in years, months, weeks and days, whichever order they are
   * passed in. The later one is always the period's end, so the text never carries a minus sign.
   * The same day gives the empty string, and hours and minutes are never printed.
   */
  public static String formatTimeDifference(Calendar first, Calendar second) {
    String periodText = "";
    if (DateTimeUtils.isSameDay(first, second)) {
      return "";
    }
    if (first.after(second)) {
      final PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
      // printZeroRarelyLast prints a zero only for the last field, and only when every field is
      // zero. Two instants 17 days apart read as 2 weeks 3 days. normalizedStandard() is applied
      // only when both days and hours are nonzero.
      builder.printZeroRarelyLast();
      builder.appendYears();
      builder.appendSuffix(" year", " years");
      builder.appendSeparator(" ", " ");
      builder.appendMonths();
      builder.appendSuffix(" month", " months");
      builder.appendSeparator(" ", " ");
      builder.appendWeeks();
      builder.appendSuffix(" week", " weeks");
      builder.appendSeparator(" ", " ");
      builder.appendDays();
      builder.appendSuffix(" day", " days");
      final PeriodFormatter formatter = builder.toFormatter();
      final Period timeSpan = new Period(second.getTimeInMillis(), first.getTimeInMillis());
      return formatter.print(timeSpan.getDays() != 0 && timeSpan.getHours() != 0 ? timeSpan.normalizedStandard() : timeSpan);
    }
    if (first.before(second)) {
      final PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
      builder.printZeroRarelyLast();
      builder.appendYears();
      builder.appendSuffix(" year", " years");
      builder.appendSeparator(" ", " ");
      builder.appendMonths();
      builder.appendSuffix(" month", " months");
      builder.appendSeparator(" ", " ");
      builder.appendWeeks();
      builder.appendSuffix(" week", " weeks");
      builder.appendSeparator(" ", " ");
      builder.appendDays();
      builder.appendSuffix(" day", " days");
      final PeriodFormatter formatter = builder.toFormatter();
      final Period timeSpan = new Period(first.getTimeInMillis(), second.getTimeInMillis());
      periodText = formatter.print(timeSpan.getDays() != 0 && timeSpan.getHours() != 0 ? timeSpan.normalizedStandard() : timeSpan);
    }
    return periodText;
  }

  /**
   * Parses period with Period's string constructor and formats it from years down to days. A
   * null or empty period gives "".
   */
  public static String formatPeriod(String period) {
    // An ISO-8601 text such as P1W3D gives 1 week 3 days. Text that Period cannot parse throws
    // IllegalArgumentException.
    if (period != null && !period.isEmpty()) {
      final PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
      builder.appendYears();
      builder.appendSuffix(" year", " years");
      builder.appendSeparator(" ", " ");
      builder.appendMonths();
      builder.appendSuffix(" month", " months");
      builder.appendSeparator(" ", " ");
      builder.appendWeeks();
      builder.appendSuffix(" week", " weeks");
      builder.appendSeparator(" ", " ");
      builder.appendDays();
      builder.appendSuffix(" day", " days");
      final PeriodFormatter formatter = builder.toFormatter();
      final Period timeSpan = new Period(period);
      return formatter.print(timeSpan.getDays() != 0 && timeSpan.getHours() != 0 ? timeSpan.normalizedStandard() : timeSpan);
    }
    return "";
  }

  /**
   * Names the week gap between from and to, pushing the later end one week ahead before counting
   * whole weeks. The same day gives 1 and the next-week text. A to 9 days after from counts 16
   * days, which is 2 weeks, and gives the week-later plural text. A from 3 days after to counts -1
   * and gives the previous-week text. A null to gives the empty string.
   */
  public static String formatWeekDifference(Calendar from, Calendar to) {
    if (to != null) {
      int weeks;
      if (from.compareTo(to) <= 0) {
        final org.joda.time.DateTime start = new org.joda.time.DateTime(from);
        final org.joda.time.DateTime end = new org.joda.time.DateTime(to);
        // end moved one week ahead
        weeks = Weeks.weeksBetween(start, end.withMillis(end.getChronology().weeks().add(end.getMillis(), 1))).getWeeks();
      } else {
        final org.joda.time.DateTime start = new org.joda.time.DateTime(from);
        // start moved one week ahead
        weeks = Weeks.weeksBetween(start.withMillis(start.getChronology().weeks().add(start.getMillis(), 1)),
                new org.joda.time.DateTime(to)).getWeeks();
      }
      if (weeks == 0) {
        return "";
      }
      if (weeks == 1) {
        return EffectiveOne.getContext().getString(R.string.next_week_text);
      }
      if (weeks == -1) {
        return EffectiveOne.getContext().getString(R.string.previous_week_text);
      }
      final PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
      if (weeks > 0) {
        builder.appendWeeks();
        builder.appendSuffix(" ".concat(EffectiveOne.getAppContext().getString(R.string.week_later_singular_text)),
                " ".concat(EffectiveOne.getContext().getString(R.string.week_later_plural_text)));
      } else if (weeks < 0) {
        weeks = Math.abs(weeks);
        builder.appendWeeks();
        builder.appendSuffix(" ".concat(EffectiveOne.getAppContext().getString(R.string.week_before_singular_text)),
                " ".concat(EffectiveOne.getContext().getString(R.string.week_before_plural_text)));
      }
      // Only the weeks field is set, so the formatter prints the absolute count with the suffix
      // chosen for before or after.
      return builder.toFormatter().print(new Period(0, 0, weeks, 0, 0, 0, 0, 0, PeriodType.standard()));
    }
    return "";
  }

  /**
   * Any string containing '#' goes to Color.parseColor, which accepts #RRGGBB or #AARRGGBB and
   * throws IllegalArgumentException for other text. Null, blank or '#'-free input falls back to
   * the default icon colour.
   */
  public static int parseColorOrDefault(final Context context, String color) {
    int colorValue;
    if (color != null && !color.trim().isEmpty() && color.contains("#")) {
      colorValue = Color.parseColor(color);
    } else {
      final Resources resources = context.getResources();
      colorValue = resources.getColor(R.color.icon_color);
    }
    return colorValue;
  }

  /**
   * Numeric keys are icon ids looked up in the app's IconPack. Non-numeric keys are drawable
   * resource names. Returns null when there is no IconPack, for a null or "DEFAULT" key, and
   * for an unknown id. A colour of 0 skips tinting.
   */
  public static Drawable resolveIconDrawable(final String iconValue, final int color) {
    IconPack queryFilter = EffectiveOne.instance.iconPack;
    Drawable drawable = null;
    if (queryFilter != null) {
      if (iconValue == null || "DEFAULT".equalsIgnoreCase(iconValue)) {
        drawable = null;
      } else {
        Icon icon;
        try {
          // A key that parses as an int is an icon id in the pack. A non-numeric key is handled in
          // the catch as a drawable name, so both paths end up wrapped and, with a nonzero colour,
          // tinted.
          icon = queryFilter.getIcon(Integer.parseInt(iconValue));
        } catch (NumberFormatException ex) {
          drawable = DrawableCompat.wrap(AppUtils.getDrawableByName(iconValue));
          if (color != 0 && drawable != null) {
            DrawableCompat.setTint(drawable, color);
          }
          return drawable;
        }

        if (icon != null) {
          // Build dynamic icons
          drawable = DrawableCompat.wrap(icon.getDrawable());
          if (color != 0) {
            DrawableCompat.setTint(drawable, color);
          }
        }
      }
    }
    return drawable;
  }

  /**
   * Looks up a drawable resource by name in the app package. An empty or unknown name, or a lookup
   * that throws NotFoundException, gives null.
   */
  public static Drawable getDrawableByName(String name) {

    Drawable icon = null;
    if (name != null && !name.isEmpty()) {
      final Context context = EffectiveOne.getAppContext();
      String packageName = context.getPackageName();
      int resId = context.getResources().getIdentifier(name, "drawable", packageName);
      if (resId != 0) {
        try {
          icon = context.getDrawable(resId);
        } catch (Resources.NotFoundException nfe) {
          icon = null;
        }
      }
    }
    return icon;
  }

  /**
   * Describes how far the goal's start is from nowTime in compact form, such as 1M 2W 3D. nowTime
   * is first copied into the local zone, and the same day gives the empty string. A future start
   * gives the bare span. A past start gets the goal-start text in front, with any minus signs
   * removed. A null copy of nowTime also gives the empty string.
   */
  public static String formatGoalStartText(Calendar startOn, Calendar nowTime) {
    String periodText = "";

    nowTime = DateTimeUtils.copyInLocalZone(nowTime);

    if (nowTime != null && DateTimeUtils.isSameDay(startOn, nowTime)) {
      return periodText;
    } else if (nowTime != null && startOn.after(nowTime)) {
      final PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
      builder.printZeroRarelyLast();
      builder.appendYears();
      builder.appendSuffix("Y", "Y");
      builder.appendSeparator(" ", " ");
      builder.appendMonths();
      builder.appendSuffix("M", "M");
      builder.appendSeparator(" ", " ");
      builder.appendWeeks();
      builder.appendSuffix("W", "W");
      builder.appendSeparator(" ", " ");
      builder.appendDays();
      builder.appendSuffix("D", "D");
      final PeriodFormatter formatter = builder.toFormatter();

      Period timeSpan = new Period(nowTime.getTimeInMillis(), startOn.getTimeInMillis());
      if (timeSpan.getDays() != 0 && timeSpan.getHours() != 0) {
        timeSpan = timeSpan.normalizedStandard();
      }
      periodText = formatter.print(timeSpan);
    } else if (nowTime != null && startOn.before(nowTime)) {
      final PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
      builder.printZeroRarelyLast();
      builder.appendYears();
      builder.appendSuffix("Y", "Y");
      builder.appendSeparator(" ", " ");
      builder.appendMonths();
      builder.appendSuffix("M", "M");
      builder.appendSeparator(" ", " ");
      builder.appendWeeks();
      builder.appendSuffix("W", "W");
      builder.appendSeparator(" ", " ");
      builder.appendDays();
      builder.appendSuffix("D", "D");
      final PeriodFormatter formatter = builder.toFormatter();

      Period timeSpan = new Period(startOn.getTimeInMillis(), nowTime.getTimeInMillis());
      if (timeSpan.getDays() != 0 && timeSpan.getHours() != 0) {
        timeSpan = timeSpan.normalizedStandard();
      }
      periodText = formatter.print(timeSpan);
      periodText = EffectiveOne.getContext().getString(R.string.goal_start_text)
          .concat(" ").concat(periodText.replaceAll("-", ""));
    }
    return periodText;
  }

  /**
   * Returns the position, among tr's children, of the first child whose id equals task, or -1 when
   * tr is null or nothing matches. Every child is cast to Tour, so a child of another type throws
   * ClassCastException.
   */
  public static int findTaskIndex(long task, ListItem tr) {

    int taskIndex = -1;
    if (tr != null) {

      final int size = tr.getChildren().size();
      for (int i = 0; i < size; i++) {
        if (((Tour) tr.getChildren().get(i)).id == task) {
          return i;
        }
      }
    }
    return taskIndex;
  }

  /**
   * Returns the index of the first entry named name, ignoring case: a TreeNode by title or a Tour
   * by region. Other types are skipped, and no match gives -1. Titles and regions must not be
   * null; a null name matches nothing.
   */
  public static int indexOfItemByName(String name, List<ListItem> finalList) {
    for (int index = 0; index < finalList.size(); index++) {
      if (finalList.get(index) instanceof TreeNode && ((TreeNode) finalList.get(index)).title.equalsIgnoreCase(name)) {
        return index;
      } else if (finalList.get(index) instanceof Tour && ((Tour) finalList.get(index)).region.equalsIgnoreCase(name)) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Finds the region's entry with indexOfItemByName, then the position of the child Tour with the
   * given id inside it. A null or unknown region gives -1.
   */
  public static int findGoalTaskIndex(long id, String region, List<ListItem> finalList) {
    int goalTaskIndex = -1;
    if (region != null) {
      int index = AppUtils.indexOfItemByName(region, finalList);
      if (index >= 0 && index < finalList.size()) {
        // get section
        final ListItem section = finalList.get(index);

        // Children are cast to Tour here as well, so a section with other child types throws
        // ClassCastException.
        final int size = section.getChildren().size();
        for (int i = 0; i < size; i++) {
          if (((Tour) section.getChildren().get(i)).id == id) {
            return i;
          }
        }
      }
    }
    return goalTaskIndex;
  }

  /**
   * Builds, but does not show, the role and goal search dialog. It is cancelable, wrap-content and
   * centred on a rounded background. shouldApplySelectGoalTheme picks the goal-search theme over
   * the plain dialog theme.
   */
  @NonNull
  public static AlertDialog createGoalSearchDialog(final Context context, boolean shouldApplySelectGoalTheme) {
    // initialize alert builder.
    final AlertDialog popUpDialog;
    final AlertDialog.Builder popUpDialogBuilder = new MaterialAlertDialogBuilder(context, shouldApplySelectGoalTheme ?
        R.style.Theme_EffectiveOne_GoalSearch_Dialog : R.style.Theme_EffectiveOne_Dialog);

    final LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View addPopUpDialogView = factory.inflate(R.layout.role_goal_search_popup_layout, null);
    popUpDialogBuilder.setView(addPopUpDialogView);

    // prompt is cancelable
    popUpDialogBuilder.setCancelable(true);
    popUpDialog = popUpDialogBuilder.create();

    final Window window = popUpDialog.getWindow();
    if (window != null) {
      window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      window.setBackgroundDrawableResource(R.drawable.rounded_bottomsheet_dialog_schedule_bs);
      window.setGravity(Gravity.CENTER);
    }
    return popUpDialog;
  }

  /**
   * Dismisses only a showing dialog that has a window. When the dialog's context wraps an
   * Activity, that activity must be neither finishing nor destroyed, because dismissing after its
   * window is gone throws. Any other base context is dismissed directly. dialog.getContext() must
   * be a ContextWrapper, or the cast throws.
   */
  public static void dismissDialogSafely(Dialog dialog) {
    if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
      final Context baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
      if (baseContext instanceof Activity) {
        final Activity activity = (Activity) baseContext;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
          dismissDialog(dialog);
        }
      } else {
        dismissDialog(dialog);
      }
    }
  }

  /**
   * Dismisses the dialog and reports any exception to Crashlytics instead of throwing.
   * IllegalArgumentException, which a dialog detached from its window manager throws, is caught
   * first but handled the same way.
   */
  public static void dismissDialog(Dialog dialog) {
    try {
      dialog.dismiss();
    } catch (IllegalArgumentException ex) {
      FirebaseCrashlytics.getInstance().recordException(ex);
    } catch (Exception ex) {
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
  }

  /**
   * Shows the Plus purchase dialog with the subscription text and a custom title holding the
   * unlock icon and side banner; a null title uses the default buy text. Yes opens membership
   * through OpenMembershipListener, and No dismisses. Nothing is shown for a destroyed activity.
   */
  public static void showSubscriptionPopup(String title, Activity activity, boolean hideNegativeButton) {
    final String message = EffectiveOne.getContext().getString(R.string.plus_subscription_desc);
    if (title == null) {
      title = EffectiveOne.getContext().getString(R.string.plus_subscription_buy_text);
    }
    if (!activity.isDestroyed()) {
      final View dialogTitleView = activity.getLayoutInflater().inflate(R.layout.popup_custom_title_layout, null);
      ((AppCompatImageView) dialogTitleView.findViewById(R.id.icon))
              .setImageResource(R.drawable.ic_unlock);
      ((MaterialTextView) dialogTitleView.findViewById(R.id.title)).setText(title);
      ((LinearLayout) dialogTitleView.findViewById(R.id.side_banner_layout)).setVisibility(View.VISIBLE);
      ((MaterialTextView) dialogTitleView.findViewById(R.id.side_banner))
              .setText(activity.getResources().getString(R.string.plus_subscription_content_text));
      final AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
              .setMessage(message)
              .setCustomTitle(dialogTitleView)
              .setPositiveButton(EffectiveOne.getContext().getString(android.R.string.yes),
                      new OpenMembershipListener(activity))
              .setNegativeButton(EffectiveOne.getContext().getString(android.R.string.no),
                      new DismissDialogListener())
              .setCancelable(false)
              .show();
      // Buttons exist only after show(). Since the dialog is not cancelable, hiding No leaves Yes
      // as the only way to close it.
      if (hideNegativeButton) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
      }
    }
  }

  /**
   * Reveals or hides target with a circular clip centred near source. The radius is target's
   * diagonal, so a 300 x 400 view gets 500. The centre is source's horizontal middle, 100 px above
   * its bottom edge, in parent coordinates, so a 56 px square source at x 40, y 500 gives (68,
   * 456).
   */
  public static void animateCircularReveal(final View source, final boolean visible, final View target,
                                           final Dialog dialog) {
    // get the center for the clipping circle
    // get the final radius for the clipping circle
    final int sr = (int) Math.hypot(target.getWidth(), target.getHeight());
    final int cx = (int) (source.getX() + (source.getWidth() / 2));
    final int cy = (int) source.getY() + source.getHeight() - 100;

    Animator anim;
    // Both branches need target attached, because a circular reveal cannot start on a detached
    // view; a detached target is left untouched.
    if (visible && target.isAttachedToWindow()) {

      // Showing takes 500 ms, and the view becomes visible in the same frame in which the clip
      // starts growing from radius 0.
      anim = ViewAnimationUtils.createCircularReveal(target, cx, cy, 0, sr);
      anim.setDuration(500);
      anim.start();
      target.setVisibility(View.VISIBLE);
    } else if (target.isAttachedToWindow()) {

      // Hiding takes 700 ms. The view stays visible while the clip shrinks, and only when the
      // animation ends is the dialog dismissed and the view set to INVISIBLE.
      anim = ViewAnimationUtils.createCircularReveal(target, cx, cy, sr, 0);

      // make the view invisible when the animation is done
      anim.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if (dialog != null) {
            AppUtils.dismissDialogSafely(dialog);
          }
          target.setVisibility(View.INVISIBLE);
        }
      });
      anim.setDuration(700);
      anim.start();
    }
  }

  /**
   * Converts dp to pixels from the screen's horizontal physical dpi, not from the density bucket:
   * with xdpi 320, 15 dp gives 30 px, rounded to nearest.
   */
  public static int dpToPx(Context context, float dp) {
    return Math.round(context.getResources().getDisplayMetrics().xdpi / 160.0F * dp);
  }

  /**
   * Rotates or mirrors a picked image to match its EXIF orientation, reading the tag from the file
   * path ImagePathResolver gives for data. No path, an unreadable file or an out-of-memory copy
   * gives null, and an orientation that needs no change returns bitmap itself. On success the
   * input bitmap is recycled and must not be used again.
   */
  public static Bitmap adjustPickedBitmap(Context context, Bitmap bitmap, Intent data) {
    try {
      final String path = ImagePathResolver.getPath(context, data);
      if (path == null) {
        return null;
      }
      final int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_UNDEFINED);
      final Matrix matrix = new Matrix();
      // Each case builds the transform for its orientation: FLIP_VERTICAL is a 180-degree turn
      // plus a horizontal mirror, and TRANSPOSE and TRANSVERSE are quarter turns plus a mirror.
      switch (orientation) {
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
          matrix.setScale(-1.0F, 1.0F);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          matrix.setRotate(180.0F);
          break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
          matrix.setRotate(180.0F);
          matrix.postScale(-1.0F, 1.0F);
          break;
        case ExifInterface.ORIENTATION_TRANSPOSE:
          matrix.setRotate(90.0F);
          matrix.postScale(-1.0F, 1.0F);
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          matrix.setRotate(90.0F);
          break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
          matrix.setRotate(-90.0F);
          matrix.postScale(-1.0F, 1.0F);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          matrix.setRotate(-90.0F);
          break;
        default:
          return bitmap;
      }
      try {
        final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        return null;
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Builds a Drive client for account using OAuth2 with the drive.file scope, which limits access
   * to files this app creates or opens, and wraps it in a SyncPayload. No request is made here;
   * the credential fetches tokens when the client is first used.
   */
  public static SyncPayload buildDriveService(Context context, Account account) {
    final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
            Collections.singleton("https://www.googleapis.com/auth/drive.file"));
    credential.setSelectedAccount(account);
    final Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
            .setApplicationName(context.getString(R.string.app_name));
    // The effectiveone.drive.url system property, when set, replaces the service's root URL.
    if (System.getProperty("effectiveone.drive.url") != null) {
      builder.setRootUrl(System.getProperty("effectiveone.drive.url"));
    }
    final Drive drive = builder.build();
    return new SyncPayload(drive);
  }

  /**
   * Copies source to targetPath in 1 KB chunks, creating or overwriting the target. An IOException
   * from any step propagates to the caller.
   */
  public static void copyFile(File source, String targetPath) throws IOException {
    // Each stream is closed in a finally block, so a failed open, read or write leaks neither.
    final InputStream inputStream = new FileInputStream(source);
    try {
      final OutputStream outputStream = new FileOutputStream(targetPath);
      try {
        final byte[] buffer = new byte[1024];
        while (true) {
          final int read = inputStream.read(buffer);
          // read returns -1 at end of stream. It returns 0 only for a zero-length buffer, which
          // this loop never passes.
          if (read <= 0) {
            break;
          }
          outputStream.write(buffer, 0, read);
        }
      } finally {
        outputStream.close();
      }
    } finally {
      inputStream.close();
    }
  }

  /**
   * Refreshes the day's two progress bars from the section list and shows the all-done state. Each
   * section is a TreeNode whose index is its completed count and whose count is its pending count.
   * Expanded sections add to the hit bar and the rest to the day bar. activity must not be null,
   * since every path that sets a drawable reads from it.
   */
  public static void updateDayProgress(Activity activity, Context context, List<ListItem> sections,
                                       Guideline guideline, View progressView, View allDoneView) {
    if (context != null && progressView != null) {
      final MaterialTextView hitPointView = (MaterialTextView) progressView.findViewById(R.id.hit_point);
      final TextView countView = (MaterialTextView) progressView.findViewById(R.id.pending_completed_count);
      final TextView hitCountView = (MaterialTextView) progressView.findViewById(R.id.pending_completed_count_hit);
      final LottieAnimationView hitPointDone = (LottieAnimationView) progressView.findViewById(R.id.hit_point_done);
      final AppCompatImageView golfTargetIcon = (AppCompatImageView) progressView.findViewById(R.id.golf_target_icon);
      final ProgressBar hitProgressBar =
              (ContentLoadingProgressBar) progressView.findViewById(R.id.progressbar_task_completion_day_hit);
      final ProgressBar dayProgressBar =
              (ContentLoadingProgressBar) progressView.findViewById(R.id.progressbar_task_completion_day);
      if (sections != null && sections.size() > 0) {
        int hitTotal = 0;
        int completed = 0;
        int hitCompleted = 0;
        int total = 0;
        for (ListItem item : sections) {
          final TreeNode section = (TreeNode) item;
          final int completedCount = section.index;
          final int pendingCount = section.count;
          // For example, an expanded section with 2 done and 1 pending plus a collapsed one with 3
          // done and 5 pending give hit 2 of 3 and day 3 of 8, so 1 and 5 remain.
          if (section.expanded) {
            hitCompleted += completedCount;
            hitTotal = pendingCount + completedCount + hitTotal;
            continue;
          }
          completed += completedCount;
          total = pendingCount + completedCount + total;
        }
        final int remaining = total - completed;
        final int hitRemaining = hitTotal - hitCompleted;
        // Both counts at zero or below mean all done. With allDoneView the celebration animations
        // play; without it the target icon turns into a green check. Otherwise the golf icon comes
        // back untinted.
        if (remaining <= 0 && hitRemaining <= 0) {
          if (allDoneView != null) {
            final RelativeLayout layout = (RelativeLayout) allDoneView.findViewById(R.id.all_done_animation_layout);
            final LottieAnimationView allDoneImage = (LottieAnimationView) layout.findViewById(R.id.all_done_img);
            final LottieAnimationView celebrationImage =
                    (LottieAnimationView) layout.findViewById(R.id.all_done_img_celebration);
            layout.setVisibility(View.VISIBLE);
            allDoneImage.playAnimation();
            celebrationImage.playAnimation();
            if (golfTargetIcon != null) {
              allDoneImage.addAnimatorListener(
                      new CheckAnimationListener(activity, golfTargetIcon, allDoneImage, layout, celebrationImage));
            }
            celebrationImage.addAnimatorListener(new CelebrationAnimationListener(celebrationImage));
          } else {
            golfTargetIcon.setVisibility(View.VISIBLE);
            golfTargetIcon.setBackgroundDrawable(activity.getDrawable(R.drawable.ic_check_circle_small));
            golfTargetIcon.setBackgroundTintList(ColorStateList.valueOf(activity.getResources()
                    .getColor(R.color.selection_green_dark)));
          }
        } else {
          golfTargetIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_golf_green, null));
          golfTargetIcon.setVisibility(View.VISIBLE);
          golfTargetIcon.setBackgroundDrawable(activity.getDrawable(R.drawable.ic_golf_green));
          golfTargetIcon.setBackgroundTintList(null);
        }
        // && binds tighter than ||, so the test is (activity present and 12 completed) or 6 hit
        // completed, and either case also needs the review counter still at 0. sendFeedbackEmail
        // and openPlayStore set it to 1, which stops further prompts.
        if ((activity != null && completed == 12 || hitCompleted == 6)
                && context.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE)
                .getInt("app_start_count_for_review", 0) == 0) {
          showReviewDialog(context, activity, true);
        }
        // An empty day shows 0 and the empty-style bar, and total becomes 10 so the bar has a
        // range. Because remaining was already computed as 0, the bar is later filled to 10 in the
        // empty style.
        if (total == 0) {
          countView.setText("0");
          dayProgressBar.setProgressDrawable(activity.getDrawable(R.drawable.horizontal_progressbar_empty_custom_drawable));
          total = 10;
        } else {
          countView.setText(completed + " / " + total);
          dayProgressBar.setProgressDrawable(activity.getDrawable(R.drawable.horizontal_progressbar_custom_drawable));
        }
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        // The guideline is moved to 0.65 when the hit total is at least the day total, and to 0.35
        // otherwise. total may already be 10 here, so no day tasks with 3 hit tasks gives 0.35.
        // The value is compared first so an unchanged split triggers no new layout.
        if (hitTotal >= total) {
          if (layoutParams.guidePercent != 0.65F) {
            layoutParams.guidePercent = 0.65F;
            guideline.setLayoutParams(layoutParams);
          }
        } else if (layoutParams.guidePercent != 0.35F) {
          layoutParams.guidePercent = 0.35F;
          guideline.setLayoutParams(layoutParams);
        }
        // With no hit tasks the count shows 0, the hit point gets a close mark, and hitTotal
        // becomes 10 for the bar range. hitCompleted stays 0, so the finished state below is not
        // reached.
        if (hitTotal == 0) {
          hitCountView.setText("0");
          hitProgressBar.setProgressDrawable(activity.getDrawable(R.drawable.horizontal_progressbar_empty_custom_drawable));
          // setForeground on a plain View needs API 23; older releases draw the mark as the
          // background instead.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hitPointView.setForeground(activity.getDrawable(R.drawable.ic_close));
            hitPointView.setForegroundTintList(ColorStateList.valueOf(activity.getColor(R.color.item_separator_light)));
          } else {
            hitPointView.setBackground(activity.getDrawable(R.drawable.ic_close));
            hitPointView.setBackgroundTintList(ColorStateList.valueOf(activity.getResources()
                    .getColor(R.color.item_separator_light)));
          }
          hitTotal = 10;
        } else {
          hitCountView.setText(hitCompleted + " / " + hitTotal);
          hitProgressBar.setProgressDrawable(activity.getDrawable(R.drawable.horizontal_progressbar_custom_drawable));
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hitPointView.setForeground(activity.getDrawable(R.drawable.empty_circle_colored));
            hitPointView.setForegroundTintList(ColorStateList.valueOf(activity.getColor(R.color.lighter_green)));
          } else {
            hitPointView.setBackground(activity.getDrawable(R.drawable.empty_circle_colored));
            hitPointView.setBackgroundTintList(ColorStateList.valueOf(activity.getResources()
                    .getColor(R.color.lighter_green)));
          }
        }
        dayProgressBar.setMax(total);
        hitProgressBar.setMax(hitTotal);
        final int sdk = Build.VERSION.SDK_INT;
        // The animated setProgress overload exists from API 24. A finished bar is set to its
        // maximum; otherwise progress is the completed count.
        if (sdk >= Build.VERSION_CODES.N) {
          dayProgressBar.setProgress(remaining == 0 ? total : completed, true);
        } else {
          dayProgressBar.setProgress(remaining == 0 ? total : completed);
        }
        if (sdk >= Build.VERSION_CODES.N) {
          hitProgressBar.setProgress(hitRemaining == 0 ? hitTotal : hitCompleted, true);
        } else {
          hitProgressBar.setProgress(hitRemaining == 0 ? hitTotal : hitCompleted);
        }
        // The done animation plays only when it is currently GONE, so repeated refreshes of a
        // finished hit bar do not replay it. Any unfinished state hides and stops it and shows the
        // hit point again.
        if (hitCompleted == hitTotal) {
          if (hitPointDone.getVisibility() == View.GONE) {
            hitPointDone.setVisibility(View.VISIBLE);
            hitPointDone.playAnimation();
            hitPointView.setVisibility(View.GONE);
          }
        } else {
          hitPointDone.setVisibility(View.GONE);
          if (hitPointDone.isAnimating()) {
            hitPointDone.cancelAnimation();
          }
          hitPointView.setVisibility(View.VISIBLE);
        }
      } else {
        // With no sections, both bars get range 10 and full progress in the empty style, both
        // counts read 0, and the guideline sits at an even 0.5.
        dayProgressBar.setMax(10);
        hitProgressBar.setMax(10);
        countView.setText("0");
        hitCountView.setText("0");
        dayProgressBar.setProgressDrawable(activity.getDrawable(R.drawable.horizontal_progressbar_empty_custom_drawable));
        hitProgressBar.setProgressDrawable(activity.getDrawable(R.drawable.horizontal_progressbar_empty_custom_drawable));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          dayProgressBar.setProgress(10, true);
          hitProgressBar.setProgress(10, true);
        } else {
          dayProgressBar.setProgress(10);
          hitProgressBar.setProgress(10);
        }
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        layoutParams.guidePercent = 0.5F;
        guideline.setLayoutParams(layoutParams);
      }
    }
  }

  /**
   * Builds, but does not show, a pop-up with anchorText rendered as legacy-mode HTML and a close
   * icon that dismisses it. It is focusable, so it takes key input such as back, and it has a 15
   * dp elevation with no background drawable.
   */
  public static PopupWindow createChipDetailPopup(final LayoutInflater inflater, String anchorText) {
    final int MESSAGE = R.id.chipDetailText;
    final int CLOSE_DIALOG = R.id.popUpClose;

    // initialize a pop up window type
    final PopupWindow popupWindow = new PopupWindow(EffectiveOne.getContext());
    // inflate the layout of the pop up
    final View layout = inflater.inflate(R.layout.chip_details, null);
    // find the widget on pop up

    final MaterialTextView messageTextView = (MaterialTextView) layout.findViewById(MESSAGE);
    Spanned spanMsg = HtmlCompat.fromHtml(anchorText, HtmlCompat.FROM_HTML_MODE_LEGACY);
    messageTextView.setText(spanMsg);

    AppCompatImageView closeTextView = layout.findViewById(CLOSE_DIALOG);
    closeTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        popupWindow.dismiss();
      }
    });
    closeTextView.setImageResource(R.drawable.ic_clear_30dp);

    // Set the pop up window to focusable
    popupWindow.setFocusable(true);
    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setElevation(AppUtils.dpToPx(EffectiveOne.getContext(), 15F));
    popupWindow.setBackgroundDrawable(null);
    // Set action view
    popupWindow.setContentView(layout);

    return popupWindow;
  }

  /**
   * Scans every section's Tour children for the id goalId; null sections are skipped. A match with
   * a non-empty title and a rank other than 1 goes into goalTasks when that list is given. Any
   * other match adds its section to the returned list, once per such child, so a section can
   * appear more than once.
   */
  public static List<ListItem> collectTasksByGoal(final Long goalId, final List<ListItem> sections,
                                                  List<Tour> goalTasks) {
    final List<ListItem> unassignedCards = new ArrayList<>();
    // get the task
    for (final ListItem s : sections) {
      final int size = s == null ? 0 : s.getChildren().size();
      for (int j = 0; s != null && j < size; j++) {
        final Tour t = s.getChildren().get(j) instanceof Tour ? (Tour) s.getChildren().get(j) : null;
        if (t != null && goalId == t.id) {
          if (goalTasks != null) {
            final String goalTitle = t.title;
            if (goalTitle != null && !goalTitle.isEmpty() && t.rank != 1) {
              goalTasks.add(t);
              continue;
            }
          }
          unassignedCards.add(s);
        }
      }
    }
    return unassignedCards;
  }

  /**
   * Filters by completion in two modes. With sectionName null, it edits tasks in place and returns
   * it: unfinished rank-1 tours are removed, both from sections and from the top level. With a
   * sectionName, it removes sections with other titles from tasks and returns a new list of tours.
   * From sections it takes completed ones and unfinished rank-0 ones; from the top level,
   * completed ones and unfinished ones of any rank but 1.
   */
  @SuppressWarnings("unchecked")
  public static List<ListItem> filterTasksByCompletion(final List<ListItem> tasks,
                                                       Boolean isCompletedTab, final String sectionName) {

    ListIterator<ListItem> iterator = tasks.listIterator();
    List<ListItem> completedTasks = new ArrayList<ListItem>();
    final SharedPreferences preferences = EffectiveOne.getContext().getSharedPreferences(
        "COMPLETED_SWITCH_PREF", Context.MODE_PRIVATE);

    while (iterator.hasNext()) {
      Object object = iterator.next();
      if (object instanceof TreeNode) {
        TreeNode section = ((TreeNode) object);
        if (section != null && sectionName != null && !section.title.equals(sectionName)) {
          iterator.remove();
        } else {
          if (section != null) {
            if (section != null && section.children != null && section.children.size() > 0) {
              // get the task
              ListIterator<ListItem> iterator2 = section.children.listIterator();
              while (iterator2.hasNext()) {
                Tour t = (Tour) iterator2.next();
                final boolean completed;
                // A null isCompletedTab takes completion from the section's content. It counts as
                // completed if content is already checked, or if the part of its key before the
                // fixed separator is in the COMPLETED_GOAL_SWITCH preference set, which also sets
                // checked on the content so later calls see it.
                if(isCompletedTab == null) {
                  final AdItem contents = section.content;
                  final Set<String> deletedItems = preferences.getStringSet(
                      "COMPLETED_GOAL_SWITCH", null);

                  if (contents != null && deletedItems != null && !contents.checked &&
                      deletedItems.contains(contents.key.split("#@708090123")[0])) {

                    contents.checked = true;
                  }
                  completed = contents != null && contents.checked;
                } else {
                  completed = isCompletedTab;
                }
                // For example, with sectionName null an unfinished rank-1 tour is removed from its
                // section's children, while a rank-0 tour stays.
                if ((sectionName == null && !completed && t.rank == 1)) {
                  iterator2.remove();
                } else if ((sectionName != null && !completed && t.rank == 0)) {
                  completedTasks.add(t);
                } else if ((sectionName != null && (completed))) {
                  completedTasks.add(t);
                }
              }
            }
          }
        }
      } else if (object instanceof Tour) {
        if(isCompletedTab == null) {
          isCompletedTab = Boolean.FALSE;
        }
        final boolean completed = isCompletedTab;
        if ((sectionName == null && !completed && ((Tour) object).rank == 1)) {
          iterator.remove();
        } else if ((sectionName != null && !completed && ((Tour) object).rank != 1)) {
          completedTasks.add((Tour) object);
        } else if ((sectionName != null && (completed))) {
          completedTasks.add((Tour) object);
        }
      }
    }
    if (sectionName == null) {
      return tasks;
    } else {
      return completedTasks;
    }
  }

  /**
   * Returns text as a SpannableString whose opening characters are coloured dark yellow when it
   * contains the training or suggestion label. The span starts at 0 and runs for the label's
   * length wherever the label appears in the text. Both labels share one span object, and setting
   * it again moves it, so with both present it covers the suggestion label's length. Blank or null
   * text gives an empty spannable.
   */
  public static SpannableString highlightSpecialLabels(String text) {
    if (text != null && text.trim().length() > 0) {
      final SpannableString spannable = new SpannableString(text);
      final ForegroundColorSpan span = new ForegroundColorSpan(EffectiveOne.getContext().getResources()
              .getColor(R.color.selection_yellow_dark));
      final String trainingLabel = EffectiveOne.getContext().getString(R.string.training_text_label);
      final String suggestionLabel = EffectiveOne.getContext().getString(R.string.suggestion_text_label);
      if (text.contains(trainingLabel)) {
        spannable.setSpan(span, 0, trainingLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (text.contains(suggestionLabel)) {
        spannable.setSpan(span, 0, suggestionLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      return spannable;
    }
    return SpannableString.valueOf("");
  }

  /**
   * Applies the stored theme mode process-wide: NIGHT_MODE forces night, SYSTEM_DEFAULT follows
   * the system, and any other value forces light. Both names are matched ignoring case.
   */
  public static void applyThemeMode() {
    if (ThemeSettings.getThemeMode(EffectiveOne.getInstance().preferences).equalsIgnoreCase("NIGHT_MODE")) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    } else if (ThemeSettings.getThemeMode(EffectiveOne.getInstance().preferences).equalsIgnoreCase("SYSTEM_DEFAULT")) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
  }

  /**
   * Logs event to Firebase Analytics with screen_name and value as string parameters.
   */
  public static void logAnalyticsEvent(String event, String screenName, String value) {
    final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(EffectiveOne.getContext());
    final Bundle bundle = new Bundle();
    bundle.putString("screen_name", screenName);
    bundle.putString("value", value);
    analytics.logEvent(event, bundle);
  }

  /**
   * Shows the chip pop-up below anchorView, shifted 10 px left and 90 px up, aligned by
   * Gravity.BOTTOM.
   */
  public static void showChipDetailPopup(final LayoutInflater inflater, final View anchorView, final String anchorText) {
    final PopupWindow popupWindow = AppUtils.createChipDetailPopup(inflater, anchorText);

    // Show it
    PopupWindowCompat.showAsDropDown(popupWindow, anchorView, -10, -90, Gravity.BOTTOM);
  }

  /**
   * Decides whether an event's time block belongs to the schedule the caller is showing. Events
   * with a one-off SCHEDULE_DAY are matched by schedule type or by day. Events with a REPEAT_DAY
   * are checked against a concrete day when one can be found, and otherwise against scheduleText
   * through isRepeatActive. A null event, schedule or summary map gives false, as does a map with
   * neither key.
   */
  public static boolean isTimeblockApplicable(String scheduleType, String scheduleText, TimeblockItem event,
                                          Calendar day, Calendar asOf) {
    Calendar checkDay = day;
    boolean scheduled = false;
    if (event != null) {
      final BackupArchive schedule = event.scheduleItem;
      if (schedule != null) {
        final Map<String, ScheduleParam> summaries = schedule.summaries;
        if (summaries != null) {
          if (summaries.get("SCHEDULE_DAY") != null) {
            final ScheduleParam scheduleDay = event.scheduleItem.summaries.get("SCHEDULE_DAY");
            // When the stored type equals the view's type, custom days are checked against
            // scheduleText below, and every other type is a match.
            if (scheduleDay != null && scheduleDay.type.equals(scheduleType)) {
              if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(scheduleType)) {
                final String value = scheduleDay.value;
                if (value != null) {
                  final Calendar scheduledOn = DateTimeUtils.parseDisplayDate(value);
                  // scheduleText holds either one display date or two joined by ' - '. With two,
                  // the scheduled day must lie within the range, both ends included; with one, it
                  // must be that same day. Any other shape gives false.
                  final String[] range = scheduleText.split(" - ");
                  if (range != null && range.length == 2) {
                    final Calendar rangeStart = DateTimeUtils.parseDisplayDate(range[0]);
                    final Calendar rangeEnd = DateTimeUtils.parseDisplayDate(range[1]);
                    return DateTimeUtils.daysBetween(DateTimeUtils.toStartOfDay(rangeStart),
                            DateTimeUtils.toStartOfDay(scheduledOn)) >= 0
                            && DateTimeUtils.daysBetween(DateTimeUtils.toStartOfDay(rangeEnd),
                            DateTimeUtils.toStartOfDay(scheduledOn)) <= 0;
                  }
                  if (range != null && range.length == 1) {
                    return DateTimeUtils.isSameDay(DateTimeUtils.parseDisplayDate(range[0]), scheduledOn);
                  }
                  return false;
                }
              }
              // A custom day with no stored value also lands here and counts as a match.
              return true;
            }
            // A different type can still match when day is given. The stored type is turned into
            // its date (today, tomorrow, the coming Saturday or Sunday, or the custom date) and
            // compared with day. An unknown type or a missing value never matches.
            if (day != null) {
              Calendar scheduledOn;
              if ("SCHEDULE_TYPE_TODAY".equals(scheduleDay.type)) {
                scheduledOn = DateTimeUtils.getStartOfToday();
              } else if ("SCHEDULE_TYPE_TOMORROW".equals(scheduleDay.type)) {
                scheduledOn = DateTimeUtils.getTomorrow();
              } else if ("SCHEDULE_TYPE_COMING_SAT".equals(scheduleDay.type)) {
                scheduledOn = DateTimeUtils.getNextSaturday();
              } else if ("SCHEDULE_TYPE_COMING_SUN".equals(scheduleDay.type)) {
                scheduledOn = DateTimeUtils.getNextSunday();
              } else if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(scheduleDay.type)) {
                final String value = scheduleDay.value;
                if (value != null) {
                  scheduledOn = DateTimeUtils.parseDisplayDate(value);
                } else {
                  scheduledOn = null;
                }
              } else {
                scheduledOn = null;
              }
              if (scheduledOn != null && DateTimeUtils.isSameDay(day, scheduledOn)) {
                scheduled = true;
              }
            }
            return scheduled;
          }
          if (event.scheduleItem.summaries.get("REPEAT_DAY") != null) {
            final ScheduleParam repeatDay = event.scheduleItem.summaries.get("REPEAT_DAY");
            final ScheduleParam repeatUntil = event.scheduleItem.summaries.get("REPEAT_UNTIL");
            if (repeatDay == null) {
              return false;
            }
            // checkDay starts as day and is replaced by the date the view's type stands for; a
            // custom type needs scheduleText to be a display date.
            if ("SCHEDULE_TYPE_TODAY".equals(scheduleType)) {
              checkDay = DateTimeUtils.getStartOfToday();
            } else if ("SCHEDULE_TYPE_TOMORROW".equals(scheduleType)) {
              checkDay = DateTimeUtils.getTomorrow();
            } else if ("SCHEDULE_TYPE_COMING_SAT".equals(scheduleType)) {
              checkDay = DateTimeUtils.getNextSaturday();
            } else if ("SCHEDULE_TYPE_COMING_SUN".equals(scheduleType)) {
              checkDay = DateTimeUtils.getNextSunday();
            } else if ("SCHEDULE_TYPE_CUSTOM_DAY".equals(scheduleType) && scheduleText != null) {
              checkDay = DateTimeUtils.parseDisplayDate(scheduleText);
            }
            if (checkDay != null) {
              final Calendar endDate = event.scheduleItem.endDate;
              // A checkDay that daysBetween puts before scheduleItem.endDate is rejected. That
              // field is also what isRepeatEndedBy passes to calculateRepeatUntilDate as the
              // repeat's first day.
              if (endDate != null && DateTimeUtils.daysBetween(endDate, DateTimeUtils.toStartOfDay(checkDay)) < 0) {
                return false;
              }
              if ("REPEATS_EVERYDAY".equals(repeatDay.type)) {
                return true;
              }
              // Daily with an end: an end after a number of occurrences defers to isRepeatEndedBy,
              // an end date accepts checkDay up to and including that date, and REPEATS_FOREVER
              // accepts any day.
              if (repeatUntil != null && "REPEATS_EVERY_DAY_UNTIL".equals(repeatDay.type)) {
                if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatUntil.type) && repeatUntil.value != null) {
                  return isRepeatEndedBy(event, checkDay);
                }
                if ("REPEATS_UNTIL_DATE".equals(repeatUntil.type)) {
                  final String until = repeatUntil.value;
                  if (until != null) {
                    return DateTimeUtils.daysBetween(DateTimeUtils.copyInLocalZone(
                            DateTimeUtils.parseUtcCalendar(until.trim(), null)), checkDay) <= 0;
                  }
                }
                return "REPEATS_FOREVER".equals(repeatUntil.type);
              }
              // Weekly: checkDay's short weekday name, such as Mon, must occur in repeatDay.value,
              // and the end then applies as for daily repeats. A weekday outside the list gives
              // false for an end date; for the other endings it falls through to the final false.
              if ("REPEATS_TYPE_WEEKLY".equals(repeatDay.type)) {
                if (repeatUntil != null && "REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatUntil.type)
                        && repeatUntil.value != null) {
                  final String weekday = DateTimeUtils.toWeekdayShort(checkDay.get(Calendar.DAY_OF_WEEK));
                  final String days = repeatDay.value;
                  if (days != null && days.contains(weekday)) {
                    return isRepeatEndedBy(event, checkDay);
                  }
                } else if (repeatUntil != null) {
                  if ("REPEATS_UNTIL_DATE".equals(repeatUntil.type)) {
                    final String until = repeatUntil.value;
                    if (until != null) {
                      final Calendar untilDate = DateTimeUtils.copyInLocalZone(
                              DateTimeUtils.parseUtcCalendar(until.trim(), null));
                      final String weekday = DateTimeUtils.toWeekdayShort(checkDay.get(Calendar.DAY_OF_WEEK));
                      final String days = repeatDay.value;
                      if (days != null && days.contains(weekday)) {
                        return DateTimeUtils.daysBetween(untilDate, checkDay) <= 0;
                      }
                      return false;
                    }
                  }
                  if ("REPEATS_FOREVER".equals(repeatUntil.type)) {
                    final String weekday = DateTimeUtils.toWeekdayShort(checkDay.get(Calendar.DAY_OF_WEEK));
                    final String days = repeatDay.value;
                    if (days != null) {
                      return days.contains(weekday);
                    }
                  }
                }
              } else if ("REPEATS_EVERY_WEEK_END".equals(repeatDay.type)) {
                // Weekend and weekday repeats use fixed short names. repeatDay.value only has to
                // be non-null; its content is not read.
                final ArrayList<String> weekend = new ArrayList<>();
                weekend.add("Sat");
                weekend.add("Sun");
                final String weekday = DateTimeUtils.toWeekdayShort(checkDay.get(Calendar.DAY_OF_WEEK));
                if (repeatDay.value != null) {
                  return weekend.contains(weekday);
                }
              } else if ("REPEATS_EVERY_WEEK_DAY".equals(repeatDay.type)) {
                final ArrayList<String> workdays = new ArrayList<>();
                workdays.add("Mon");
                workdays.add("Tue");
                workdays.add("Wed");
                workdays.add("Thu");
                workdays.add("Fri");
                final String weekday = DateTimeUtils.toWeekdayShort(checkDay.get(Calendar.DAY_OF_WEEK));
                if (repeatDay.value != null) {
                  return workdays.contains(weekday);
                }
              } else if ("REPEATS_TYPE_MONTHLY".equals(repeatDay.type)) {
                // Monthly works like weekly, looking up checkDay's day of month, as text, in
                // repeatDay.value.
                if (repeatUntil != null && "REPEATS_UNTIL_EVENT".equalsIgnoreCase(repeatUntil.type) && repeatUntil.value != null) {
                  final String dayOfMonth = String.valueOf(checkDay.get(Calendar.DAY_OF_MONTH));
                  final String days = repeatDay.value;
                  if (days != null && days.contains(dayOfMonth)) {
                    return isRepeatEndedBy(event, checkDay);
                  }
                } else if (repeatUntil != null) {
                  if ("REPEATS_UNTIL_DATE".equals(repeatUntil.type)) {
                    final String until = repeatUntil.value;
                    if (until != null) {
                      final Calendar untilDate = DateTimeUtils.copyInLocalZone(
                              DateTimeUtils.parseUtcCalendar(until.trim(), null));
                      final String dayOfMonth = String.valueOf(checkDay.get(Calendar.DAY_OF_MONTH));
                      final String days = repeatDay.value;
                      if (days != null && days.contains(dayOfMonth)) {
                        return DateTimeUtils.daysBetween(untilDate, checkDay) <= 0;
                      }
                      return false;
                    }
                  }
                  if ("REPEATS_FOREVER".equals(repeatUntil.type)) {
                    final String dayOfMonth = String.valueOf(checkDay.get(Calendar.DAY_OF_MONTH));
                    final String days = repeatDay.value;
                    if (days != null) {
                      return days.contains(dayOfMonth);
                    }
                  }
                }
              } else if ("REPEATS_ON_DATE".equals(repeatDay.type)) {
                // A single date matches only that day, parsed as UTC and compared without a zone
                // shift.
                final String value = repeatDay.value;
                if (value != null) {
                  final String date = value.trim();
                  return DateTimeUtils.isSameDay(checkDay, DateTimeUtils.parseUtcCalendar(date, null));
                }
              }
            } else {
              // With no day to test, asOf is compared with scheduleItem.endDate, and the repeat
              // days written in scheduleText are matched against those in repeatDay.value.
              if (DateTimeUtils.daysBetween(asOf, event.scheduleItem.endDate) > 0) {
                return false;
              }
              if ("REPEATS_EVERYDAY".equals(repeatDay.type)) {
                return true;
              }
              if (repeatUntil != null && "REPEATS_EVERY_DAY_UNTIL".equals(repeatDay.type)) {
                return isRepeatActive(scheduleType, scheduleText, repeatUntil, event, asOf);
              }
              // contains is called on the literal, so each test holds when repeatDay.type equals
              // that name or is part of it. Weekly, weekday and weekend types therefore go to the
              // else branch.
              if (!"REPEATS_TYPE_WEEKLY".contains(repeatDay.type) && !"REPEATS_EVERY_WEEK_DAY".contains(repeatDay.type)
                      && !"REPEATS_EVERY_WEEK_END".contains(repeatDay.type)) {
                if ("REPEATS_TYPE_MONTHLY".equals(repeatDay.type)
                        && isRepeatActive(scheduleType, scheduleText, repeatUntil, event, asOf)) {
                  // The part of scheduleText before the until separator is stripped of the monthly
                  // label and the repeats-on text, with its font tags removed, leaving
                  // comma-separated day numbers; repeatDay.value is cleaned the same way. One
                  // shared entry is enough, so 5, 20 against 20, 28 match on 20.
                  final String selected = scheduleText.split(EffectiveOne.getContext().getResources()
                          .getString(R.string.REPEATS_UNTIL_SEPARATOR))[0]
                          .replace(EffectiveOne.getContext().getString(R.string.REPEATS_TYPE_MONTHLY), "")
                          .replace(EffectiveOne.getContext().getString(R.string.repeats_on_text)
                                  .replace("<font color=\"#918F87\">", "").replace("</font>", ""), "").trim();
                  final ArrayList<String> selectedDays = new ArrayList<>();
                  if (selected != null) {
                    for (String part : selected.split(",")) {
                      if (!part.trim().isEmpty()) {
                        selectedDays.add(part.trim());
                      }
                    }
                  }
                  final ArrayList<String> repeatDays = new ArrayList<>();
                  final String value = repeatDay.value;
                  if (value != null) {
                    for (String part : value.replace(EffectiveOne.getContext()
                                    .getString(R.string.REPEATS_TYPE_MONTHLY), "")
                            .replace(EffectiveOne.getContext().getString(R.string.repeats_on_text)
                                    .replace("<font color=\"#918F87\">", "").replace("</font>", ""), "")
                            .trim().split(",")) {
                      if (!part.trim().isEmpty()) {
                        repeatDays.add(part.trim());
                      }
                    }
                  }
                  boolean matches = false;
                  for (String repeatDayValue : repeatDays) {
                    matches = selectedDays.contains(repeatDayValue);
                    if (matches) {
                      break;
                    }
                  }
                  return matches;
                }
              } else if (isRepeatActive(scheduleType, scheduleText, repeatUntil, event, asOf)) {
                final String selected = scheduleText.split(EffectiveOne.getContext().getResources()
                        .getString(R.string.REPEATS_UNTIL_SEPARATOR))[0]
                        .replace(EffectiveOne.getContext().getString(R.string.REPEATS_TYPE_WEEKLY), "")
                        .replace(EffectiveOne.getContext().getString(R.string.repeats_on_text)
                                .replace("<font color=\"#918F87\">", "").replace("</font>", ""), "").trim();
                final ArrayList<String> selectedDays = new ArrayList<>();
                if (selected != null) {
                  String[] parts = selected.split(",");
                  // Weekend and weekday schedules ignore the listed names and use the fixed
                  // Sat-Sun or Mon-Fri sets, on both sides. A match again needs only one shared
                  // entry.
                  if ("REPEATS_EVERY_WEEK_END".equals(scheduleType)) {
                    final ArrayList<String> weekend = new ArrayList<>();
                    weekend.add("Sat");
                    weekend.add("Sun");
                    parts = weekend.toArray(new String[weekend.size()]);
                  } else if ("REPEATS_EVERY_WEEK_DAY".equals(scheduleType)) {
                    final ArrayList<String> workdays = new ArrayList<>();
                    workdays.add("Mon");
                    workdays.add("Tue");
                    workdays.add("Wed");
                    workdays.add("Thu");
                    workdays.add("Fri");
                    parts = workdays.toArray(new String[workdays.size()]);
                  }
                  for (String part : parts) {
                    if (!part.trim().isEmpty()) {
                      selectedDays.add(part.trim());
                    }
                  }
                }
                final ArrayList<String> repeatDays = new ArrayList<>();
                final String value = repeatDay.value;
                if (value != null) {
                  String[] parts = value.replace(EffectiveOne.getContext().getString(R.string.REPEATS_TYPE_WEEKLY), "")
                          .replace(EffectiveOne.getContext().getString(R.string.repeats_on_text)
                                  .replace("<font color=\"#918F87\">", "").replace("</font>", ""), "").trim()
                          .split(",");
                  if ("REPEATS_EVERY_WEEK_END".equals(repeatDay.type)) {
                    final ArrayList<String> weekend = new ArrayList<>();
                    weekend.add("Sat");
                    weekend.add("Sun");
                    parts = weekend.toArray(new String[weekend.size()]);
                  } else if ("REPEATS_EVERY_WEEK_DAY".equals(repeatDay.type)) {
                    final ArrayList<String> workdays = new ArrayList<>();
                    workdays.add("Mon");
                    workdays.add("Tue");
                    workdays.add("Wed");
                    workdays.add("Thu");
                    workdays.add("Fri");
                    parts = workdays.toArray(new String[workdays.size()]);
                  }
                  for (String part : parts) {
                    if (!part.trim().isEmpty()) {
                      repeatDays.add(part.trim());
                    }
                  }
                }
                boolean matches = false;
                for (String repeatDayValue : repeatDays) {
                  matches = selectedDays.contains(repeatDayValue);
                  if (matches) {
                    break;
                  }
                }
                return matches;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Tells whether a repeat with an end is still running on the day the view's text implies.
   * repeatEndsOn comes from params: an end after a number of occurrences is counted out from the
   * event's endDate by calculateRepeatUntilDate, and an end date is parsed from UTC into the local
   * zone. Any other type, or an end with no value, answers only whether params is REPEATS_FOREVER.
   */
  public static boolean isRepeatActive(final String repeats, final String repeatUntil,
                                       final ScheduleParam params, final TimeblockItem event, Calendar asOf) {

    Calendar repeatEndsOn = null;
    if (asOf == null) {
      asOf = DateTimeUtils.getUtcNow();
    }
    if (("REPEATS_UNTIL_EVENT".equalsIgnoreCase(params.type) || "REPEATS_UNTIL_DATE".equalsIgnoreCase(params.type)) &&
            params.value != null) {
      repeatEndsOn = DateTimeUtils.getStartOfToday();
      if ("REPEATS_UNTIL_EVENT".equalsIgnoreCase(params.type)) {
        repeatEndsOn = AppUtils.calculateRepeatUntilDate(DateTimeUtils.copyInLocalZone(event.scheduleItem.endDate),
                event.scheduleItem.summaries);
      } else if ("REPEATS_UNTIL_DATE".equalsIgnoreCase(params.type)) {
        repeatEndsOn = DateTimeUtils.copyInLocalZone(DateTimeUtils.parseUtcCalendar(params.value.trim(), null));
      }
    } else {
      return "REPEATS_FOREVER".equals(params.type);
    }

    final Calendar utcAsOf = DateTimeUtils.copyInLocalZone(asOf);
    Calendar checkAsOfDate = null;
    // The compared day defaults to the start of today. For an until-event text, a temporary
    // summary map is built from repeats and repeatUntil and counted out from asOf. For an
    // until-date text, the date after the localized prefix is parsed instead.
    checkAsOfDate = DateTimeUtils.getStartOfToday();

    boolean isRepeatActive = false;
    if (repeats != null && repeatUntil != null && repeats.contains("REPEATS_UNTIL_EVENT")) {
      final HashMap<String, ScheduleParam> hashMap = new HashMap<>();
      final ScheduleParam param1 = new ScheduleParam();
      // repeats must hold two parts around the fixed separator, and repeatUntil must contain the
      // localized prefix, or the [1] index throws ArrayIndexOutOfBoundsException.
      param1.type = repeats.split("#@708090123")[0];
      param1.value = repeatUntil.split(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX))[0].trim();
      hashMap.put("REPEAT_DAY", param1);

      final ScheduleParam param2 = new ScheduleParam();
      param2.type = repeats.split("#@708090123")[1];
      param2.value = repeatUntil.split(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX))[1]
              .replace(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "")
              .replace(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX), "").trim();
      hashMap.put("REPEAT_UNTIL", param2);

      checkAsOfDate = AppUtils.calculateRepeatUntilDate(utcAsOf, hashMap);
    } else if (repeats != null && repeatUntil != null && repeats.contains("REPEATS_UNTIL_DATE")) {
      checkAsOfDate = DateTimeUtils.copyInLocalZone(DateTimeUtils.parseUtcCalendar(
              repeatUntil.split(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX))[1]
                      .replace(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_EVENT_PREFIX), "")
                      .trim(),
              null));
    }

    final long daysBetween = DateTimeUtils.daysBetween(repeatEndsOn, checkAsOfDate);
    // The repeat is active when daysBetween from the end to the compared day is 0 or less, so the
    // end day itself still counts.
    isRepeatActive = daysBetween <= 0;

    return isRepeatActive;
  }

  /**
   * Counts the repeat's end out from scheduleItem.endDate with calculateRepeatUntilDate, and
   * returns true while day is on or before that end, that is, while daysBetween is 0 or less.
   */
  public static boolean isRepeatEndedBy(final TimeblockItem event, final Calendar day) {

    final Calendar ends = calculateRepeatUntilDate(DateTimeUtils.copyInLocalZone(event.scheduleItem.endDate),
        event.scheduleItem.summaries);

    final long daysBetween = DateTimeUtils.daysBetween(ends, day);
    return (daysBetween) <= 0;
  }

  /**
   * Turns a first day and the REPEAT_UNTIL occurrence count into the day of the last occurrence.
   * Each type copies startOn's date onto a fresh Calendar at 00:00:00 and aligns it to the first
   * day that fits the pattern. It then steps a day at a time, counting only matching days until
   * the count is used up. A missing REPEAT_DAY or an unknown type returns startOn unchanged.
   */
  public static Calendar calculateRepeatUntilDate(final Calendar startOn, final Map<String, ScheduleParam> summaries) {

    Calendar date = startOn;

    final ScheduleParam p1 = summaries.get("REPEAT_DAY");
    final ScheduleParam p2 = summaries.get("REPEAT_UNTIL");

    int cnt = 0;
    if (p2 != null && p2.value != null) {
      // Integer.valueOf throws NumberFormatException for a non-numeric value such as a date
      // string. No count leaves cnt at 0, which skips every counting loop and returns the aligned
      // day.
      cnt = Integer.valueOf(p2.value);
    }

    // Calculate Date when repeats should end
    if (p1 != null) {
      if ("REPEATS_EVERY_DAY_UNTIL".equals(p1.type)) {
        final Calendar endOn = DateTimeUtils.getNow();
        endOn.set(Calendar.YEAR, startOn.get(Calendar.YEAR));
        endOn.set(Calendar.MONTH, startOn.get(Calendar.MONTH));
        endOn.set(Calendar.DAY_OF_MONTH, startOn.get(Calendar.DAY_OF_MONTH));

        endOn.set(Calendar.HOUR_OF_DAY, 0);
        endOn.set(Calendar.MINUTE, 0);
        endOn.set(Calendar.SECOND, 0);

        // Every day counts, so the end is start plus count minus 1 days: 5 occurrences from day D
        // end on D plus 4. A count of 0 gives the day before start.
        endOn.add(Calendar.DAY_OF_MONTH, cnt - 1);
        date = endOn;
      } else if ("REPEATS_EVERY_WEEK_DAY".equals(p1.type)) {
        final Calendar endOn = DateTimeUtils.getNow();
        endOn.set(Calendar.YEAR, startOn.get(Calendar.YEAR));
        endOn.set(Calendar.MONTH, startOn.get(Calendar.MONTH));
        endOn.set(Calendar.DAY_OF_MONTH, startOn.get(Calendar.DAY_OF_MONTH));

        endOn.set(Calendar.HOUR_OF_DAY, 0);
        endOn.set(Calendar.MINUTE, 0);
        endOn.set(Calendar.SECOND, 0);

        int dayOfWeek = startOn.get(Calendar.DAY_OF_WEEK);
        // reset to Mon
        final int monDayOfWeek = Calendar.MONDAY;
        // Aligns to Monday with (SATURDAY - dayOfWeek + MONDAY) % 7, which is (9 - dayOfWeek) % 7.
        // Sunday moves 1 day and Saturday 2, while Wednesday moves 5 days to the next week's
        // Monday.
        if (dayOfWeek != monDayOfWeek) {
          // calculate distance between days
          final int distance = (Calendar.SATURDAY - dayOfWeek + monDayOfWeek) % 7;
          endOn.add(Calendar.DAY_OF_YEAR, distance);
        }
        // Weekdays decrement the count, and the calendar advances only while some remain, so it
        // stops on the last counted day: a count of 3 from Monday ends on Wednesday.
        while (cnt > 0) {
          if (!(endOn.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || endOn.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            cnt--;
          }
          if (cnt > 0) {
            endOn.add(Calendar.DAY_OF_MONTH, 1);
          }
        }
        date = endOn;
      } else if (("REPEATS_EVERY_WEEK_END".equals(p1.type))) {
        final Calendar endOn = DateTimeUtils.getNow();
        endOn.set(Calendar.YEAR, startOn.get(Calendar.YEAR));
        endOn.set(Calendar.MONTH, startOn.get(Calendar.MONTH));
        endOn.set(Calendar.DAY_OF_MONTH, startOn.get(Calendar.DAY_OF_MONTH));

        endOn.set(Calendar.HOUR_OF_DAY, 0);
        endOn.set(Calendar.MINUTE, 0);
        endOn.set(Calendar.SECOND, 0);

        int dayOfWeek = startOn.get(Calendar.DAY_OF_WEEK);
        // reset to Sat
        final int sunDayOfWeek = Calendar.SATURDAY;
        // Aligns to Saturday with (SATURDAY - dayOfWeek) % 7, so Wednesday moves 3 days and Sunday
        // 6. Saturdays and Sundays are then counted, so a count of 3 from a Saturday ends on the
        // following Saturday.
        if (dayOfWeek != sunDayOfWeek) {
          // calculate distance between days
          final int distance = (sunDayOfWeek - dayOfWeek) % 7;
          endOn.add(Calendar.DAY_OF_YEAR, distance);
        }
        while (cnt > 0) {
          if ((endOn.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || endOn.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            cnt--;
          }
          if (cnt > 0) {
            endOn.add(Calendar.DAY_OF_MONTH, 1);
          }
        }
        date = endOn;
      } else if ("REPEATS_TYPE_WEEKLY".equals(p1.type)) {
        final Calendar endOn = DateTimeUtils.getNow();
        endOn.set(Calendar.YEAR, startOn.get(Calendar.YEAR));
        endOn.set(Calendar.MONTH, startOn.get(Calendar.MONTH));
        endOn.set(Calendar.DAY_OF_MONTH, startOn.get(Calendar.DAY_OF_MONTH));

        endOn.set(Calendar.HOUR_OF_DAY, 0);
        endOn.set(Calendar.MINUTE, 0);
        endOn.set(Calendar.SECOND, 0);

        int dayOfWeek = startOn.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = 0;

        final String type = EffectiveOne.getContext().getString(R.string.REPEATS_TYPE_WEEKLY);
        // The weekday names come from repeatDay.value before the until separator, with the weekly
        // label and the repeats-on text, minus its font tags, stripped. Each comma-separated name
        // goes through parseWeekdayNumber, whose results are compared with DAY_OF_WEEK below.
        String weeks = p1.value.split(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_SEPARATOR))[0]
                .replace(type, "")
                .replace(EffectiveOne.getContext().getString(R.string.repeats_on_text)
                        .replace("<font color=\"#918F87\">", "").replace("</font>", ""), "").trim();

        LinkedList<Integer> days = new LinkedList<>();
        if (weeks != null) {
          final String[] weekDays = weeks.split(",");

          for (int i = 0; i < weekDays.length; i++) {
            days.add(i, DateTimeUtils.parseWeekdayNumber(weekDays[i]));
          }
          Collections.sort(days);
          // reset to (Mon, The, Wed)
          firstDayOfWeek = days.get(0);
        }

        // The lowest weekday number is the alignment target, reached with (7 - dayOfWeek + first)
        // % 7: with Monday and Wednesday listed, a Thursday start moves 4 days to Monday. Counting
        // then stops on the count-th listed weekday.
        if (dayOfWeek != firstDayOfWeek) {
          // calculate distance between days
          final int distance = (7 - dayOfWeek + firstDayOfWeek) % 7;
          endOn.add(Calendar.DAY_OF_YEAR, distance);
        }
        while (cnt > 0) {
          if (days.contains(endOn.get(Calendar.DAY_OF_WEEK))) {
            cnt--;
          }
          if (cnt > 0) {
            endOn.add(Calendar.DAY_OF_MONTH, 1);
          }
        }
        date = endOn;
      } else if ("REPEATS_TYPE_MONTHLY".equals(p1.type)) {
        final Calendar endOn = DateTimeUtils.getNow();
        endOn.set(Calendar.YEAR, startOn.get(Calendar.YEAR));
        endOn.set(Calendar.MONTH, startOn.get(Calendar.MONTH));
        endOn.set(Calendar.DAY_OF_MONTH, startOn.get(Calendar.DAY_OF_MONTH));

        endOn.set(Calendar.HOUR_OF_DAY, 0);
        endOn.set(Calendar.MINUTE, 0);
        endOn.set(Calendar.SECOND, 0);

        String days = null;
        // reset to 1, 3, 5
        int day = 0;

        final String type = EffectiveOne.getContext().getString(R.string.REPEATS_TYPE_MONTHLY);
        days = p1.value.split(EffectiveOne.getContext().getString(R.string.REPEATS_UNTIL_SEPARATOR))[0].replace(type, "")
                .replace(EffectiveOne.getContext().getString(R.string.repeats_on_text)
                        .replace("<font color=\"#918F87\">", "").replace("</font>", ""), "").trim();

        LinkedList<Integer> dayList = new LinkedList<>();
        if (days != null) {
          final String[] daysSlice = days.split(",");
          for (int i = 0; i < daysSlice.length; i++) {
            dayList.add(Integer.valueOf(daysSlice[i].trim()));
          }
          // sort day
          Collections.sort(dayList);
          // reset day
          day = dayList.get(0);
        }

        // Monthly alignment sets the smallest listed day in startOn's month, which can fall before
        // startOn. With days 5 and 20, a start on the 20th and a count of 3 move to the 5th, count
        // the 5th and the 20th, then end on the next month's 5th.
        endOn.set(Calendar.DAY_OF_MONTH, day);
        while (cnt > 0) {
          if (dayList.contains(endOn.get(Calendar.DAY_OF_MONTH))) {
            cnt--;
          }
          if (cnt > 0) {
            endOn.add(Calendar.DAY_OF_MONTH, 1);
          }
        }
        date = endOn;
      } else if (("REPEATS_ON_DATE".equals(p1.type))) {
        // Convert from UTC to Local Time
        if (p1.value != null) {
          // A single date is returned as parsed from UTC; the other types build their result on a
          // local Calendar.
          date = DateTimeUtils.parseUtcCalendar(p1.value.trim(), null);
        }
      }
    }

    return date;
  }

  // ---- Names the day views, the list adapters and the bottom sheets call these helpers by ----

  /** Index of the group titled name; see indexOfItemByName. */
  public static int findGroupIndex(String name, List<ListItem> groups) {
    return indexOfItemByName(name, groups);
  }

  /** Position of the time block titled name in the horizontal day view; see indexOfItemByName. */
  public static int findTimeblockPosition(String name, List<ListItem> items) {
    return indexOfItemByName(name, items);
  }

  /** The sections holding the action, overdue copies going to overdueTasks; see collectTasksByGoal. */
  public static List<ListItem> extractTimeblocksForAction(Long actionId, List<ListItem> sections, List<Tour> overdueTasks) {
    return collectTasksByGoal(actionId, sections, overdueTasks);
  }

  /** The days holding the action, overdue copies going to overdueTasks; see collectTasksByGoal. */
  public static List<ListItem> findItemsForAction(Long actionId, List<ListItem> days, List<Tour> overdueTasks) {
    return collectTasksByGoal(actionId, days, overdueTasks);
  }

  /** The span between two days as text, "" for the same day; see formatTimeDifference. */
  public static String getDaysBetweenText(Calendar first, Calendar second) {
    return formatTimeDifference(first, second);
  }

  /** Opens the quote provider's site; see openZenQuotes. */
  public static void openQuoteProvider(Context context) {
    openZenQuotes(context);
  }

  /** Applies the stored theme mode before a screen is created; see applyThemeMode. */
  public static void initialize() {
    applyThemeMode();
  }

  /** Applies the stored theme mode before a screen is created; see applyThemeMode. */
  public static void refreshAppState() {
    applyThemeMode();
  }

  /** Whether the Plus state is checked yet (three weeks after install); see isInstalledForThreeWeeks. */
  public static boolean isSubscriptionCheckEnabled() {
    return isInstalledForThreeWeeks();
  }

  /** Whether the Plus state is checked yet (three weeks after install); see isInstalledForThreeWeeks. */
  public static boolean isSubscriptionSupported() {
    return isInstalledForThreeWeeks();
  }

  /** Shows text in a popup at anchorView; see showChipDetailPopup. */
  public static void showInfoPopup(LayoutInflater inflater, View anchorView, String text) {
    showChipDetailPopup(inflater, anchorView, text);
  }

  /** Text with the training and suggestion labels highlighted; see highlightSpecialLabels. */
  public static SpannableString formatText(String text) {
    return highlightSpecialLabels(text);
  }

  /** The Plus purchase pop-up under title; see showSubscriptionPopup. */
  public static void showUpgradeMessage(String title, Activity activity, boolean hideNegativeButton) {
    showSubscriptionPopup(title, activity, hideNegativeButton);
  }

  /** Offers the restart that installs a downloaded update; see showUpdateSnackbar. */
  public static void promptCompleteUpdate(Context context, Activity activity, AppUpdateManager appUpdateManager) {
    showUpdateSnackbar(context, activity, appUpdateManager);
  }

  /**
   * The goal cards of a role's goal view, one per goal segment (as RoleGoalPresenter builds them)
   * in list order; null or no segments give an empty list.
   */
  public static List<Booking> toGoalItems(long roleId, List<?> goalSegments) {
    List<Booking> goals = new ArrayList<>();
    if (goalSegments == null) {
      return goals;
    }
    for (Object entry : goalSegments) {
      // Each entry is cast to Trip.Segment, so a list with any other element type throws
      // ClassCastException, unlike buildTaskRecords, which skips such entries.
      Trip.Segment segment = (Trip.Segment) entry;
      Booking goal = new Booking();
      goal.id = segment.startMillis;
      goal.roleId = roleId;
      goal.name = segment.code;
      goal.firstName = segment.origin;
      goal.lastName = segment.carrier;
      goal.roleName = segment.title;
      goal.roleImagePath = segment.airlineCode;
      goal.specificGoal = segment.notes;
      goal.measurableGoal = segment.label;
      goal.achievableGoal = segment.color;
      goal.relevantGoal = segment.iconKey;
      goal.timeboundGoal = segment.tagline;
      goal.capacity = segment.stops;
      goal.adultCount = segment.seats;
      goal.roomCount = segment.order;
      goal.childCount = segment.minStops;
      goal.infantCount = segment.maxStops;
      // discountRate is the one derived field: percentage(seats, order) gives order as a share of
      // seats, rounded up, so 3 of 4 gives 75.0 and 0 seats gives 0.
      goal.discountRate = percentage(segment.seats, segment.order);
      goal.position = segment.sortKey;
      goals.add(goal);
    }
    return goals;
  }
}
