/*
 * Shows a bottom-sheet form for creating or editing a role from a name, a description and an icon.
 * When arguments carry a positive roleId, a RoleLoadTask loads that role with this fragment as its
 * RoleView; when there are no arguments, the form is rebuilt from the Bundle written in
 * onSaveInstanceState. Several tags hold shared state that saveRole, the options menu and the
 * result callbacks all read and write: the role id is nameInput's plain tag, the active flag is
 * its IS_ACTIVE tag, and the icon key is roleImageView's ROLE_IMAGE_PATH tag. Saves, status
 * changes and deletes run as AsyncTasks on the thread pool. Their results are counted in the
 * callbacks, which build an Intent for the host's ActivityResultListener before the sheet
 * dismisses itself.
 */
package io.torlatia.effectiveone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.IconDialog;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.bootstrap.AppUtils;
import app.bootstrap.SwipeActionCallback;
import app.calendar.ActivityResultListener;
import app.model.RoleItem;
import app.listeners.NoOpCancelDialogListener;
import app.listeners.SaveRoleDialogListener;
import app.model.ListItem;
import app.model.ProgressStats;
import app.model.Task2;
import app.schedule.RoleView;
import app.tasks.RoleLoadTask;
import app.tasks.SaveRoleImageTask;
import app.tasks.SaveRoleTask;
import app.tasks.TrainingReminderTask;

/**
 * Implements RoleView to receive role results, IconDialog.Callback for icon picks, the shimmer
 * listener with empty handlers, and the options sheet's ItemSelectedListener for the more menu.
 */
public class AddRoleFragment extends BottomSheetDialogFragment implements RoleView, IconDialog.Callback,
        DelayedShimmerLayout.ShimmerListener, BottomMoreOptionsSheet.ItemSelectedListener {
   public MaterialButton saveButton;
   public MaterialButton saveAndNewButton;
   public MaterialButton cancelButton;
   /**
    * The host activity, cast in onAttach and cleared in onDetach; every path that closes the sheet
    * hands its Intent to onActivityResult2 here.
    */
   public ActivityResultListener fragmentListener;
   public TextInputEditText nameInput;
   public TextInputEditText descriptionInput;
   public AppCompatImageView roleImageView;
   /**
    * Counts successful saves during this sheet's lifetime and is raised in showAddPRolesResults;
    * when it is above one, result Intents set BULK_OPERATION.
    */
   public long savedRoleCount;
   public static final int placeholderIndex = 0;
   public AppCompatImageButton moreButton;
   public ConstraintLayout bottomButtonLayout;
   /**
    * The day passed in through the arguments, sent back unchanged in every result Intent.
    */
   public Calendar scheduleCardDay;
   public IconDialog iconDialog;
   /**
    * Set after a successful save or delete and passed back so the caller can refresh its
    * dashboard.
    */
   public boolean refreshDashboard = false;
   /**
    * Set when the role is marked complete or incomplete; SAVE_AND_EXIT then reports
    * ROLE_SAVED_FLAG as 1 and takes the role id from nameInput's tag.
    */
   public boolean statusChanged;

   public AddRoleFragment() {}

   @Override
   public void onSaveInstanceState(final Bundle outState) {
      // Stores the form so onCreateView can rebuild it; with no id tag the id is stored as 0,
      // which saveRole treats the same as an unsaved role.
      outState.putLong("ROLE_ID",
            nameInput.getTag() != null ? (Long) nameInput.getTag() : 0);
      outState.putString("ROLE_NAME", nameInput.getText().toString());
      outState.putString("ROLE_DESCRIPTION", descriptionInput.getText().toString());
      outState.putString("ROLE_IMAGE_PATH",
            roleImageView.getTag(R.id.ROLE_IMAGE_PATH) != null ? roleImageView
                  .getTag(R.id.ROLE_IMAGE_PATH).toString() : null);
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      AppUtils.applyThemeMode();
      setStyle(STYLE_NORMAL, R.style.ThemeOverlay_EffectiveOne_BottomSheetDialog);
      super.onCreate(savedInstanceState);
      // Keeps this fragment instance across configuration changes, so the fields above outlive a
      // rotation along with the saved Bundle.
      setRetainInstance(true);

   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      final Dialog dialog = super.onCreateDialog(savedInstanceState);
      // Makes the dialog window resize when the keyboard opens, instead of letting the keyboard
      // cover the form.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      return dialog;
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
         final Bundle savedInstanceState) {

      AppUtils.applyThemeMode();

      super.onCreate(savedInstanceState);
      long roleId;

      final View rootView = inflater.inflate(R.layout.add_role_activity, container, false);

      nameInput = rootView.findViewById(R.id.addRoleNameInput);
      descriptionInput = rootView.findViewById(R.id.addRoleDescInput);

      roleImageView = rootView.findViewById(R.id.roleImageView);

      moreButton = rootView.findViewById(R.id.more);

      bottomButtonLayout = rootView.findViewById(R.id.bottomBtnLayout);

      saveButton = rootView.findViewById(R.id.saveBtn);
      saveAndNewButton = rootView.findViewById(R.id.saveAndNewBtn);
      cancelButton = rootView.findViewById(R.id.cancelBtn);

      // With arguments, the sheet opens either empty or for an existing role; without them, it
      // restores the form from savedInstanceState.
      if (getArguments() != null) {
         final Bundle bundle = getArguments();
         roleId = 0;
         if (bundle != null) {
            roleId = bundle.getLong("roleId", 0);
            scheduleCardDay = (Calendar) bundle.getSerializable("scheduleCardDay");
            // A positive id loads that role by id on the thread pool and passes this fragment as
            // the RoleView; an id of 0 leaves the form empty and shows the keyboard.
            if (roleId > 0) {
               final AsyncTask<ListItem, Void, List<ListItem>> roleLoadTask =
                     new RoleLoadTask(getActivity(), true, this);
               final ListItem listItem = new ListItem();
               listItem.id = roleId;
               listItem.action = "LOAD_ROLE_BY_ID";
               roleLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listItem);
            } else {
               toggleKeyboard(true);
            }
         } else {
            toggleKeyboard(true);
         }
      } else {
         // The id is restored as a Long tag even when it is 0, so saveRole can still read it and
         // sees 0 as a role with no saved id.
         roleId = savedInstanceState.getLong("ROLE_ID");
         nameInput.setTag(roleId);
         nameInput.setText(savedInstanceState.getString("ROLE_NAME"));
         // Places the cursor at the end of the restored text.
         nameInput.setSelection(nameInput.getText() != null ? nameInput.getText().length() : 0);
         descriptionInput.setText(savedInstanceState.getString("ROLE_DESCRIPTION"));
         descriptionInput.setSelection(
               descriptionInput.getText() != null ? descriptionInput.getText().length() : 0);
         final String iconId = savedInstanceState.getString("ROLE_IMAGE_PATH");
         roleImageView.setTag(R.id.ROLE_IMAGE_PATH, iconId);
         // An icon key that AppUtils resolves to a drawable is shown as it is; an unresolved
         // DEFAULT key gets the account icon with no background or tint, and any other key, blank
         // or missing, gets the placeholder image.
         if (iconId != null && !iconId.trim().isEmpty()) {
            final Drawable drawable =
                  AppUtils.resolveIconDrawable(iconId, AppUtils.parseColorOrDefault(getActivity(), null));
            if (drawable != null) {
               roleImageView.setImageDrawable(drawable);
            } else if ("DEFAULT".equalsIgnoreCase(iconId)) {
               roleImageView.setImageResource(R.drawable.ic_supervisor_account);
               roleImageView.setBackground(null);
               roleImageView.setBackgroundTintList(null);
            } else {
               roleImageView.setImageResource(R.drawable.ic_default_image);
            }
         } else {
            roleImageView.setImageResource(R.drawable.ic_default_image);
         }
         toggleKeyboard(true);
      }

      final MaterialToolbar animatedToolbar = rootView.findViewById(R.id.addNewRoleToolbar);
      // Toolbar navigation saves and exits instead of discarding the edits.
      animatedToolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            saveRole(AddRoleFragment.this, true, false, false);
         }
      });

      saveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // Resets the PRICE1_SELECTED tag, which the Cancel button sets to TRUE, so the tag
            // records that this close came from a save.
            cancelButton.setTag(R.id.PRICE1_SELECTED, Boolean.FALSE);

            saveRole(AddRoleFragment.this, true, false, false);
         }
      });

      saveAndNewButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            cancelButton.setTag(R.id.PRICE1_SELECTED, Boolean.FALSE);

            Animation myAnim =
                  AnimationUtils.loadAnimation(EffectiveOne.getAppContext(), R.anim.onclick_zoomout);
            saveAndNewButton.startAnimation(myAnim);

            // The arguments are saveAndExit, saveAndAdd and saveAndNew; because saveAndAdd is
            // true, saveRole sends SAVE_AND_ADD_NEW, and the form is cleared for another role once
            // the save succeeds.
            saveRole(AddRoleFragment.this, false, true, true);

         }
      });

      cancelButton.setTag(R.id.PRICE1_SELECTED, Boolean.FALSE);
      // roleId is assigned in several branches and so is not effectively final; this copy is what
      // lets the click listener capture it.
      final long loadedRoleId = roleId;
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            cancelButton.setTag(R.id.PRICE1_SELECTED, Boolean.TRUE);

            toggleKeyboard(false);

            final Intent intent = new Intent();
            intent.putExtra("ROLE_SAVED_FLAG", savedRoleCount);
            intent.putExtra("roleId", loadedRoleId);
            intent.putExtra("BULK_OPERATION", savedRoleCount > 1);
            intent.putExtra("scheduleCardDay", scheduleCardDay);
            intent.putExtra("refreshDashboard", refreshDashboard);
            // Result code 2 is sent when an existing role was loaded and 1 otherwise; nothing is
            // saved on this path, but savedRoleCount still reports any earlier saves.
            fragmentListener.onActivityResult2(loadedRoleId > 0 ? 2 : 1, intent);
            dismissAllowingStateLoss();
         }
      });

      roleImageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            showIconDialog();
         }
      });

      // Focusing either input expands the sheet to its full height.
      nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
               AddRoleFragment.expandBottomSheet(AddRoleFragment.this);
            }
         }
      });

      descriptionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
               AddRoleFragment.expandBottomSheet(AddRoleFragment.this);
            }
         }
      });

      moreButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View view) {
            // ProgressStats fields carry the menu entries: total is the item id,
            // rank the icon resource and label the title.
            final ArrayList<ProgressStats> itemList = new ArrayList<>();

            final ProgressStats menuProgressStats1 = new ProgressStats();
            menuProgressStats1.completed = R.id.role_bottom_options_menu_grp1;
            menuProgressStats1.overdue = 1;

            // An IS_ACTIVE tag of 0 gives the inactive icon and the mark-inactive title; a value
            // of 1, or no tag at all, gives the active icon and the mark-active title.
            menuProgressStats1.total = R.id.role_bottom_options_menu_mark_inactive_role;

            int imageRes = R.drawable.ic_active;
            if (nameInput.getTag(R.id.IS_ACTIVE) != null && Integer
                  .valueOf(nameInput.getTag(R.id.IS_ACTIVE).toString()) == 0) {
               imageRes = R.drawable.ic_inactive;
            }

            menuProgressStats1.rank = imageRes;

            String menuTitle;
            if (nameInput.getTag(R.id.IS_ACTIVE) != null && Integer
                  .valueOf(nameInput.getTag(R.id.IS_ACTIVE).toString()) == 0) {
               menuTitle = getString(R.string.role_bottom_options_menu_mark_inactive_role_text);
            } else {
               menuTitle = getString(R.string.role_bottom_options_menu_mark_active_role_text);
            }
            menuProgressStats1.label = menuTitle;

            // The status entry is built with its visible flag false, while the delete entry is
            // flagged visible.
            menuProgressStats1.visible = false;
            itemList.add(menuProgressStats1);

            final ProgressStats menuProgressStats2 = new ProgressStats();
            menuProgressStats2.completed = R.id.role_bottom_options_menu_grp1;
            menuProgressStats2.overdue = 2;

            menuProgressStats2.total = R.id.role_bottom_options_menu_delete_role;
            menuProgressStats2.rank = R.drawable.ic_delete;
            menuProgressStats2.label =
                  getString(R.string.role_bottom_options_menu_delete_role_text);
            menuProgressStats2.visible = true;
            itemList.add(menuProgressStats2);

            final BottomMoreOptionsSheet bottomSheet = new BottomMoreOptionsSheet(AddRoleFragment.this, itemList);
            androidx.fragment.app.FragmentManager fragmentManager =
                  getActivity().getSupportFragmentManager();
            // Removes any options sheet already added under role_bottom_menu before adding the new
            // one, so repeated taps leave a single sheet under that tag.
            androidx.fragment.app.Fragment prev = fragmentManager.findFragmentByTag("role_bottom_menu");

            if (prev != null) {
               androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
               ft.remove(prev);
               ft.commit();
            }

            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(bottomSheet, "role_bottom_menu");
            fragmentTransaction.commit();

         }
      });

      // Slides the bottom button row in each time the view is created.
      final Animation rightSlideAnimation = AnimationUtils
            .loadAnimation(getActivity(), R.anim.slide_right);
      bottomButtonLayout.startAnimation(rightSlideAnimation);

      final NestedScrollView nestedScrollView = rootView.findViewById(R.id.roleNestedScrollview);

      return rootView;

   }

   /**
    * Needs the dialog to be a shown BottomSheetDialog, because the behavior is looked up on its
    * design_bottom_sheet container; it moves the sheet to expanded from whatever state it is in.
    */
   public static void expandBottomSheet(final AddRoleFragment fragment) {
      final BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) fragment.getDialog())
                              .findViewById(R.id.design_bottom_sheet));
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // Restores a transparent status bar; if an EditText in the activity still has focus, it
      // clears that focus and hides the keyboard.
      getActivity().getWindow()
            .setStatusBarColor(getResources().getColor(R.color.colorTransparent));

      final View currentFocus = getActivity().getCurrentFocus();
      if (currentFocus != null && (currentFocus instanceof EditText)) {
         currentFocus.clearFocus();
         ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
               .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
      }
   }

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 1 is the image pick; the picked bitmap is replaced by AppUtils' adjusted
      // version when that is not null, and otherwise the raw bitmap is used.
      if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
         try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            final Bitmap adjustedBitmap = AppUtils.adjustPickedBitmap(getActivity(), bitmap, data);
            if (adjustedBitmap != null) {
               bitmap = adjustedBitmap;
            }
            if (bitmap != null) {
               final Resources resources = getResources();
               final androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(resources, bitmap);
               // Shows a circular preview straight away, then gives SaveRoleImageTask the bitmap,
               // the pick Intent and the current ROLE_IMAGE_PATH, or null when none is set.
               roundedDrawable.setCircular(true);
               roleImageView.setImageDrawable(roundedDrawable);
               new SaveRoleImageTask(getActivity(), roleImageView, false)
                     .execute(bitmap, data,
                           roleImageView.getTag(R.id.ROLE_IMAGE_PATH) != null ? roleImageView
                                 .getTag(R.id.ROLE_IMAGE_PATH).toString() : null);
            }
         } catch (IOException e) {
            // If the image cannot be read, the icon stays as it was; the exception is printed and
            // recorded with Crashlytics.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
         }
      }
   }

   @Override
   public void onResume() {

      super.onResume();
      getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.viewBackground));

      if (getDialog() != null && getDialog().getWindow() != null) {
         View view = getDialog().getWindow().getDecorView();
         // touch_outside is the area around the sheet in a BottomSheetDialog; tapping it saves and
         // exits instead of just dismissing the sheet.
         view.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveRole(AddRoleFragment.this, true, false, false);
            }
         });
      }
   }

   @Override
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
         final int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Request code 2 opens the icon picker once the permission prompt returns.
      if (requestCode == 2) {
         showIconDialog();
      }
   }

   /**
    * Shows a modal alert that can only be closed with OK, because it is not cancelable.
    */
   public void showAlert(String title, String msg) {
      new MaterialAlertDialogBuilder(getActivity()).setTitle(title).setMessage(msg)
            .setPositiveButton(android.R.string.ok, new OkClickListener())
            .setIcon(R.drawable.ic_dialog_alert).setCancelable(false).show();
   }

   /**
    * When show is true, a form that already has a name keeps the keyboard hidden, while an empty
    * form focuses the name field and forces the keyboard visible; when show is false, the keyboard
    * is hidden from whichever view holds focus.
    */
   public void toggleKeyboard(boolean show) {
      if (show) {
         if (nameInput != null && nameInput.getText() != null && nameInput.getText().toString() != null
               && !nameInput.getText().toString().trim().isEmpty()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         } else {
            nameInput.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
         }
      } else {
         InputMethodManager imm =
               (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         if (imm != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus()
                     .getWindowToken() != null) {
            imm.hideSoftInputFromWindow(
                  getActivity().getCurrentFocus().getWindowToken(), 0);
         }
      }
   }

   @Override
   public void showRoleCompleted(long result, long roleId) {
      // Result values shared by the status callbacks: a positive value means success, -1 shows an
      // alert, and any other value shows a toast.
      if (result > 0) {
         // An IS_ACTIVE tag of 1 together with a strike-through marks a completed role; the next
         // status choice in the menu then sends MARK_ROLE_INCOMPLETED.
         nameInput.setTag(R.id.IS_ACTIVE, 1);
         statusChanged = true;
         AppUtils.showShortToast(getActivity(), getString(R.string.role_marked_completed_text));
         SwipeActionCallback.strikeThrough(nameInput, getResources());
      } else if (result == -1) {
         showAlert(getString(R.string.role_view_title),
               getString(R.string.role_mark_complettion_error_text));
      } else {
         AppUtils.showShortToast(getActivity(), getString(R.string.role_mark_completion_failure_text));
      }
   }

   @Override
   public void showAddPRolesResults(final String action, final long result, final long roleId) {

      // A positive result counts the save and asks for a dashboard refresh; -1 moves on to the
      // action handling without counting; any other value shows a failure toast and stops here.
      if (result > 0) {

         savedRoleCount += 1;
         refreshDashboard = true;

      } else if (result != -1) {

         savedRoleCount -= 1;

         if (getActivity() != null && !getActivity().isDestroyed()) {
            AppUtils.showShortToast(getActivity(), getString(R.string.role_save_failure_text));
         }

         return;
      }

      // SAVE_AND_EXIT builds the result Intent. For example, one Save & New followed by Save
      // leaves savedRoleCount at 2, which makes ROLE_SAVED_FLAG 2 and BULK_OPERATION true, unless
      // statusChanged forces the flag to 1.
      if ("SAVE_AND_EXIT".equals(action)) {

         final Intent intent = new Intent();
         intent.putExtra("ROLE_SAVED_FLAG", statusChanged ? 1 : savedRoleCount);
         // After a status change the id comes from nameInput's tag; otherwise the id reported back
         // by the save is used.
         intent.putExtra("roleId", statusChanged ? nameInput != null && nameInput.getTag() != null
                     && nameInput.getTag() instanceof Long ? (Long) nameInput.getTag() : 0
               : roleId);
         intent.putExtra("BULK_OPERATION", savedRoleCount > 1);
         intent.putExtra("scheduleCardDay", scheduleCardDay);
         intent.putExtra("refreshDashboard", refreshDashboard);

         // When at least one save succeeded, a TrainingReminderTask runs with the role id in
         // elapsedMillis and a priority of -2.
         if (savedRoleCount > 0) {

            final AsyncTask<Task2, Void, Task2> trainingReminderTask =
                  new TrainingReminderTask(getActivity());
            final Task2 task = new Task2();
            task.elapsedMillis = roleId;
            task.priority = -2;
            trainingReminderTask
                  .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);

            try {
               // get blocks the calling thread for up to five seconds while the task runs; its
               // result is not used, and a failure, an interrupt or a timeout is only printed
               // before the exit goes on.
               final Task2 retTask = trainingReminderTask.get(5L, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
               e.printStackTrace();
            } catch (InterruptedException e) {
               e.printStackTrace();
            } catch (TimeoutException e) {
               e.printStackTrace();
            }
         }

         final long currentRoleId = nameInput != null && nameInput.getTag() != null
               && nameInput.getTag() instanceof Long ? (Long) nameInput.getTag() : 0;
         // Sends result code 2 when the tag holds a positive role id and 1 otherwise, then closes
         // the sheet.
         fragmentListener
               .onActivityResult2(currentRoleId > 0 ? 2 : 1, intent);
         dismissAllowingStateLoss();

      } else if ("SAVE_AND_ADD_NEW".equals(action)) {
         // Clearing the id tag means the next save is sent with id 0; the text and strike-through
         // are also reset, and the name field takes focus.
         nameInput.setTag(null);
         nameInput.setText("");
         SwipeActionCallback.clearStrikeThrough(nameInput, getResources());
         nameInput.setSelection(nameInput.getText() != null ? nameInput.getText().length() : 0);
         nameInput.requestFocus();

         descriptionInput.setText("");
         nameInput.setSelection(descriptionInput.getText() != null ? descriptionInput.getText().length() : 0);

         // A DEFAULT icon key is kept for the next role; any other key is cleared and the
         // placeholder image is shown.
         roleImageView.setTag(null);
         if (!"DEFAULT".equals((roleImageView.getTag(R.id.ROLE_IMAGE_PATH)))) {
            roleImageView.setTag(R.id.ROLE_IMAGE_PATH, null);
            roleImageView.setImageResource(R.drawable.ic_default_image);
         }
      }
   }

   @Override
   public void showRoleDetails(long roleId, String roleName, String description, String iconResourceId, int isActive) {
      // Stores the loaded id and active flag as tags, which saveRole, the options menu and
      // onSaveInstanceState read back later.
      nameInput.setTag(roleId);
      nameInput.setTag(R.id.IS_ACTIVE, isActive);
      nameInput.setText(roleName);
      descriptionInput.setText(description);
      nameInput.setSelection(nameInput.getText() != null ? nameInput.getText().length() : 0);
      descriptionInput.setSelection(descriptionInput.getText() != null ? descriptionInput.getText().length() : 0);
      roleImageView.setTag(R.id.ROLE_IMAGE_PATH, iconResourceId);
      // An isActive value of 1 is shown as a completed role, with the name struck through.
      if (isActive == 1) {
         SwipeActionCallback.strikeThrough(nameInput, getResources());
      } else {
         SwipeActionCallback.clearStrikeThrough(nameInput, getResources());
      }
      if (iconResourceId != null && !iconResourceId.trim().isEmpty()) {
         // Nothing happens to the icon when the key is null or blank.
         if ("DEFAULT".equals(iconResourceId)) {
            // The built-in default role has a fixed icon and no options menu
            roleImageView.setOnClickListener(null);
            roleImageView.setClickable(false);
            moreButton.setVisibility(View.GONE);
            roleImageView.setImageResource(R.drawable.ic_supervisor_account);
            roleImageView.setBackground(null);
            roleImageView.setBackgroundTintList(null);
         } else {
            // Any other icon key makes the icon clickable again and shows the more button,
            // reversing the DEFAULT branch if it ran earlier; both inputs are also enabled.
            roleImageView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  showIconDialog();
               }
            });
            roleImageView.setClickable(true);
            moreButton.setVisibility(View.VISIBLE);
            nameInput.setEnabled(true);
            descriptionInput.setEnabled(true);
            // Falls back in the same order as the restore path: first the resolved drawable, then
            // the account icon for a case-insensitive DEFAULT, then the placeholder image.
            final Drawable drawable =
                  AppUtils.resolveIconDrawable(iconResourceId, AppUtils.parseColorOrDefault(getActivity(), null));
            if (drawable != null) {
               roleImageView.setImageDrawable(drawable);
            } else if ("DEFAULT".equalsIgnoreCase(iconResourceId)) {
               roleImageView.setImageResource(R.drawable.ic_supervisor_account);
               roleImageView.setBackground(null);
               roleImageView.setBackgroundTintList(null);
            } else {
               roleImageView.setImageResource(R.drawable.ic_default_image);
            }
         }
      }
   }

   /**
    * Reuses a dialog already registered under ICON_DIALOG_TAG with its own settings, or else
    * builds one. The target fragment is set each time so the selection reaches onIconDialogIconsSelected(...).
    */
   public void showIconDialog() {
      iconDialog = (IconDialog) getActivity().getSupportFragmentManager()
            .findFragmentByTag("ICON_DIALOG_TAG");

      final com.maltaisn.icondialog.filter.DefaultIconFilter iconPack = new com.maltaisn.icondialog.filter.DefaultIconFilter();
      final IconDialog.SearchVisibility languageFilter = IconDialog.SearchVisibility.IF_LANGUAGE_AVAILABLE;
      final IconDialog.HeadersVisibility selection = IconDialog.HeadersVisibility.STICKY;
      final IconDialog.TitleVisibility searchVisibility = IconDialog.TitleVisibility.IF_SEARCH_HIDDEN;
      IconDialog dialog = iconDialog;
      if (dialog == null) {
         final com.maltaisn.icondialog.IconDialogSettings settings =
               new com.maltaisn.icondialog.IconDialogSettings(iconPack, languageFilter,
                     selection, searchVisibility, R.string.icd_title,
                     1, false, false, false);
         dialog = new IconDialog();
         dialog.setSettings(settings);
      }
      dialog.setStyle(STYLE_NORMAL, R.style.Theme_EffectiveOne_DialogScheduleFragment);
      dialog.setTargetFragment(this, 0);
      // Shows the dialog under ICON_DIALOG_TAG, so the lookup above finds it the next time.
      dialog.show(getActivity().getSupportFragmentManager(), "ICON_DIALOG_TAG");
   }

   @Override
   public void showRoleDeleted(long result, long roleId) {
      // On success the caller receives ROLE_REMOVED_FLAG with the result, and code 2 when the role
      // id is positive; the sheet then closes and a toast confirms the delete.
      if (result > 0) {
         refreshDashboard = true;
         final Intent intent = new Intent();
         intent.putExtra("ROLE_REMOVED_FLAG", result);
         intent.putExtra("roleId", roleId);
         intent.putExtra("scheduleCardDay", scheduleCardDay);
         intent.putExtra("refreshDashboard", refreshDashboard);
         fragmentListener.onActivityResult2(roleId > 0 ? 2 : 1, intent);
         dismissAllowingStateLoss();
         AppUtils.showShortToast(getActivity(), getString(R.string.role_delete_success_text));
      } else if (result == -1) {
         showAlert(getString(R.string.role_view_title),
               getString(R.string.role_remove_error_text));
      } else {
         AppUtils.showShortToast(getActivity(), getString(R.string.role_removal_failed_text));
      }
   }

   @Override
   public void showRoleIncomplete(long result, long roleId) {
      if (result > 0) {
         // An IS_ACTIVE tag of 0 with no strike-through marks the role as open again.
         nameInput.setTag(R.id.IS_ACTIVE, 0);
         statusChanged = true;
         AppUtils.showShortToast(getActivity(), getString(R.string.role_undone_text));
         SwipeActionCallback.clearStrikeThrough(nameInput, getResources());
      } else if (result == -1) {
         showAlert(getString(R.string.role_view_title),
               getString(R.string.role_mark_complettion_error_text));
      } else {
         AppUtils.showShortToast(getActivity(), "Role not completed.");
      }
   }

   @Override
   public void updateRoleGoalRecyclerAdapter(List<app.actions.list.ListItem> roleList) {}

   /**
    * The shimmer callbacks need no action in this form.
    */
   @Override
   public void onShown() {}

   @Override
   public void onHidden() {}

   public void onOptionsSheetDismissed() {}

   @Override
   public void onAttach(final Context context) {
      super.onAttach(context);
      // The host activity must implement ActivityResultListener; any other host fails at attach
      // time with a RuntimeException.
      if (context instanceof ActivityResultListener) {
         fragmentListener = (ActivityResultListener) context;
      } else {
         throw new RuntimeException(
               context.toString() + " must implement BottomSheetFragmentListner");
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      fragmentListener = null;
   }

   /**
    * A single entry point for every save: the toolbar, Save, Save & New and taps outside the sheet
    * all call it with this fragment.
    */
   public static void saveRole(final AddRoleFragment ff, final boolean saveAndExit,
         final boolean saveAndAdd, final boolean saveAndNew) {

      // The keyboard stays up for the add-another paths and is hidden on all others.
      ff.toggleKeyboard(saveAndAdd || saveAndNew);

      // A name is saved only if it is not blank after trimming.
      if (ff.nameInput != null && ff.nameInput.getText() != null && ff.nameInput.getText()
            .toString() != null && !ff.nameInput.getText().toString().trim().isEmpty()) {
         final long currentRoleId = ff.nameInput.getTag() != null
               && ff.nameInput.getTag() instanceof Long ?
               (Long) ff.nameInput.getTag() :
               0;

         final String roleImageId = ff.roleImageView != null && ff.roleImageView
               .getTag(R.id.ROLE_IMAGE_PATH) != null ?
               ff.roleImageView.getTag(R.id.ROLE_IMAGE_PATH).toString() :
               null;

         final AsyncTask<RoleItem, String, RoleItem> saveRoleTask =
               new SaveRoleTask(ff.getActivity(), true, ff);
         final RoleItem listItem = new RoleItem();
         listItem.id = currentRoleId;
         listItem.name = ff.nameInput.getText().toString().trim();
         listItem.description = ff.descriptionInput.getText().toString().trim();
         // kind carries the icon key, or null when none was chosen; id is 0 when no Long id tag is
         // set.
         listItem.kind = roleImageId;
         listItem.action = "SAVE_ROLE";
         // saveAndAdd takes priority over saveAndExit. For example, Save passes (true, false,
         // false) and gets SAVE_AND_EXIT, while Save & New passes (false, true, true) and gets
         // SAVE_AND_ADD_NEW.
         listItem.operation =
               saveAndAdd ? "SAVE_AND_ADD_NEW" : saveAndExit ? "SAVE_AND_EXIT" : "";
         saveRoleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listItem);

      } else {
         // A blank name shows a warning and closes the sheet, still reporting earlier saves; the
         // result code on this path is always 2.
         AppUtils.showShortToast(ff.getActivity(),
               ff.getString(R.string.empty_role_cant_save_warning_text));
         final Intent intent = new Intent();
         intent.putExtra("ROLE_SAVED_FLAG", ff.savedRoleCount);
         intent.putExtra("BULK_OPERATION", ff.savedRoleCount > 1);
         intent.putExtra("scheduleCardDay", ff.scheduleCardDay);
         intent.putExtra("refreshDashboard", ff.refreshDashboard);
         ff.fragmentListener.onActivityResult2(2, intent);
         ff.dismissAllowingStateLoss();
      }
   }

   @Override
   public void onIconDialogIconsSelected(IconDialog dialog, List<com.maltaisn.icondialog.data.Icon> images) {
      // Only the first chosen icon is used, and its numeric id becomes the ROLE_IMAGE_PATH key
      // that saveRole sends.
      if (images.size() > 0) {
         final String iconId = String.valueOf(images.get(0).getId());
         roleImageView.setTag(R.id.ROLE_IMAGE_PATH, iconId);
         if (iconId != null && !iconId.trim().isEmpty() && !"DEFAULT".equals(iconId)) {
            final Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(images.get(0).getDrawable());
            // The icon is tinted with AppUtils' default color and then animated in with fab_open.
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, AppUtils.parseColorOrDefault(getActivity(), null));

            roleImageView.setImageDrawable(drawable);
            final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
            roleImageView.setAnimation(myAnim);
            roleImageView.animate();
         }
      }
   }

   @Override
   public com.maltaisn.icondialog.pack.IconPack getIconDialogIconPack() {
      // Icons come from the application-wide pack held on EffectiveOne.instance.
      return EffectiveOne.instance.iconPack;
   }

   @Override
   public void onIconDialogCancelled() {
      // Delegates to the default implementation provided by the callback interface.
      IconDialog.Callback.DefaultImpls.onIconDialogCancelled(this);
   }

   @Override
   public void onItemSelected(final MenuItem menuItem) {
      if (menuItem != null) {
         final long currentRoleId = nameInput != null && nameInput.getTag() != null
               && nameInput.getTag() instanceof Long ?
               (Long) nameInput.getTag() :
               0;

         // A role without a saved id cannot change status or be deleted, so the user gets a
         // warning instead.
         if (currentRoleId == 0) {
            AppUtils.showShortToast(getActivity(), getString(R.string.role_delete_warning_text));
            return;
         }

         switch (menuItem.getItemId()) {
            // Toggles the status according to the IS_ACTIVE tag: 0 sends MARK_ROLE_COMPLETED, 1
            // sends MARK_ROLE_INCOMPLETED, and a missing tag does nothing.
            case R.id.role_bottom_options_menu_mark_inactive_role: {
               if (currentRoleId != 0 && nameInput.getTag(R.id.IS_ACTIVE) != null && Integer
                     .valueOf(nameInput.getTag(R.id.IS_ACTIVE).toString()) == 0) {
                  final AsyncTask<RoleItem, String, RoleItem> saveRoleTask =
                        new SaveRoleTask(getActivity(), false, this);
                  final RoleItem listItem = new RoleItem();
                  listItem.id = currentRoleId;
                  listItem.action = "MARK_ROLE_COMPLETED";
                  saveRoleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listItem);
               } else if (currentRoleId != 0 && nameInput.getTag(R.id.IS_ACTIVE) != null && Integer
                     .valueOf(nameInput.getTag(R.id.IS_ACTIVE).toString()) == 1) {
                  final AsyncTask<RoleItem, String, RoleItem> saveRoleTask =
                        new SaveRoleTask(getActivity(), false, this);
                  final RoleItem listItem = new RoleItem();
                  listItem.id = currentRoleId;
                  listItem.action = "MARK_ROLE_INCOMPLETED";
                  saveRoleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listItem);
               }
               break;
            }
            case R.id.role_bottom_options_menu_delete_role: {
               // Delete asks for confirmation first; the delete button's SaveRoleDialogListener
               // receives this fragment and the role id, Cancel uses NoOpCancelDialogListener, and
               // the dialog can only be closed with one of these buttons.
               new MaterialAlertDialogBuilder(getActivity())
                     .setTitle(getString(R.string.delete_warning_dialog_title))
                     .setMessage(getString(R.string.delete_warning_message_desc))
                     .setPositiveButton(R.string.delete_button_text,
                           new SaveRoleDialogListener(AddRoleFragment.this, currentRoleId))
                     .setNegativeButton(android.R.string.cancel, new NoOpCancelDialogListener())
                     .setIcon(R.drawable.ic_dialog_alert).setCancelable(false).show();
               break;
            }
         }
      }
   }
}
