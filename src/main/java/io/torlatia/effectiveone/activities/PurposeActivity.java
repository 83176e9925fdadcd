/*
 * Screen for editing and saving a single purpose statement. On a fresh start onCreate loads the
 * statement in the background; after recreation it restores the text and id from the saved state
 * instead. The activity passes itself as the view to both the load task and the save task. The
 * EditText's tag carries the statement id between showPurposeStatement, onSaveInstanceState and
 * savePurposeStatement. The save button and Back both start a save, and
 * showAddPurposeStatementResults runs the superclass back handling and reports success or failure.
 * onResume picks a header image and colours by the hour of day.
 */
package io.torlatia.effectiveone.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.util.Calendar;
import java.util.List;

import app.model.BackupArchive;
import app.model.ReportOptions;
import app.model.SyncRecord;
import app.model.TimeblockItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.schedule.PurposeView;
import app.schedule.TimeblockView;
import app.sync.SyncPayload;
import app.tasks.AddPurposeStatementTask;
import app.tasks.PurposeStatementLoadTask;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

public class PurposeActivity extends AppCompatActivity
        implements TimeblockView, PurposeView {
    public EditText bodyEditText;
    public AppCompatImageView headerBackground;
    public ConstraintLayout purposeLayout;
    public FloatingActionButton saveButton;

    /**
     * Required by TimeblockView, but this screen has nothing to show for them, so each one is
     * empty.
     */
    @Override public final void applyNotificationSettings(List<SyncRecord> settings){}
    @Override public final void mergeAndUploadDatabase(SyncPayload payload, String fileName){}
    @Override public final void showAddNewTimeblockResult(long result, String name, String start, String end, String days, String details, int color, boolean enabled, boolean notify, String extra, String note, int index){}
    @Override public final void showAllTimeblocks(List<TimeblockItem> timeblocks){}
    @Override public final void showAppConfigServiceResults(String status, String message, String config, String version, int code, boolean success){}
    @Override public final void showConfigAddUpdateDeleteStatus(long result, String action, String key, String value){}
    @Override public final void showDeleteTimeblockResults(String message, int position){}
    @Override public final void showHitTimeblockDetails(List<TimeblockItem> timeblocks){}
    @Override public final void showRoomDataBaseDetails(String name, String path){}
    @Override public final void showTimeblockAppConfigServiceResults(String status, String message, String title, String start, String end, int color, boolean enabled, boolean notify, boolean repeat, boolean allDay, boolean silent, String days, int position, long id, String config, String version, String note, BackupArchive archive){}
    @Override public final void showUpdateTimeblockResults(String message, int position, long result){}

    /**
     * Calls the superclass back handling directly, because this class's onBackPressed only saves;
     * calling it here would start a second save.
     */
    @Override public final void showAddPurposeStatementResults(long iRowNumber) {
        super.onBackPressed();

        // A row number above zero counts as saved. Zero or a negative number shows the failure
        // toast.
        if (iRowNumber > 0) {
            AppUtils.showShortToast(this, getString(R.string.purpose_saved_text));
        } else {
            AppUtils.showShortToast(this, getString(R.string.purpose_save_failure_text));
        }
    }

    @Override public final void showPurposeStatement(int mode, String purposeStatement) {
        // Looked up by the same id as bodyEditText, so this is the same view.
        EditText purposeBody = findViewById(R.id.purposeBody);
        // The mode value becomes the tag, which savePurposeStatement later reads back as the id to
        // save under.
        purposeBody.setTag(mode);

        if (purposeStatement == null || purposeStatement.isEmpty()) {
            // A null or empty statement turns the save button to 270 degrees, the same state
            // afterTextChanged uses for blank text.
            saveButton.setRotation(270.0F);

        } else {
            purposeBody.setText(purposeStatement);
            // Puts the cursor after the last character of the loaded text.
            purposeBody.setSelection((purposeBody.getText() != null) ? purposeBody.getText().length() : 0);
        }
    }

    public @Override final void onCreate(final Bundle savedInstanceState) {
        AppUtils.applyThemeMode();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.purpose_activity);
        bodyEditText = findViewById(R.id.purposeBody);
        headerBackground = findViewById(R.id.header_background);
        purposeLayout = findViewById(R.id.purposeView);
        saveButton = findViewById(R.id.saveAndCloseBtn);

        // A null bundle means a fresh start, so the statement is loaded in the background.
        // Otherwise the text and id stored by onSaveInstanceState are restored and nothing is
        // reloaded.
        if (savedInstanceState == null) {
            // Load the purpose body
            new PurposeStatementLoadTask(this, true, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        } else {
            // Restore previous state
            bodyEditText.setText(savedInstanceState.getString("PURPOSE_STATEMENT"));
            bodyEditText.setSelection((bodyEditText.getText() != null) ? bodyEditText.getText().length() : 0);
            // getInt returns 0 when PURPOSE_ID was never stored, which gives the same id of 0 that
            // savePurposeStatement uses when the tag is missing.
            bodyEditText.setTag(savedInstanceState.getInt("PURPOSE_ID"));
        }

        bodyEditText.addTextChangedListener(new TextWatcher() {
            public @Override void afterTextChanged(final Editable editable) {
                // Whitespace-only text counts as blank: "   " trims to empty and turns the button
                // to 270 degrees, while any visible character turns it back to 0.
                if (editable != null && !editable.toString().trim().isEmpty()) {
                    saveButton.setRotation(0.0F);
                } else {
                    saveButton.setRotation(270.0F);
                }
            }

            public @Override void beforeTextChanged(final CharSequence charSequence, final int i, final int i2,
                    final int i3) {
                // unused
            }

            public @Override void onTextChanged(final CharSequence charSequence, final int i, final int i2,
                    final int i3) {
                // unused
            }
        });

        // Plays the zoom animation, starts the save and then calls finish straight away, without
        // waiting for showAddPurposeStatementResults.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                Animation animation = AnimationUtils.loadAnimation(EffectiveOne.getAppContext(), R.anim.onclick_zoomout);
                saveButton.startAnimation(animation);
                savePurposeStatement();
                finish();
            }
        });
    }

    public @Override final void onSaveInstanceState(@NonNull final Bundle outState) {
        if (bodyEditText != null) {
            if (bodyEditText.getTag() != null && bodyEditText.getTag() instanceof Integer) {
                // The id is written only when the tag is an Integer, so a restore without it falls
                // back to 0.
                outState.putInt("PURPOSE_ID", (int) bodyEditText.getTag());
            }

            // The text is saved even when empty, so the restore branch always finds a string under
            // this key.
            outState.putString("PURPOSE_STATEMENT", bodyEditText.getText().toString());
        }

        super.onSaveInstanceState(outState);
    }

    public @Override final void onResume() {
        // figure out how to set image
        int hourOfDay = DateTimeUtils.getNow().get(Calendar.HOUR_OF_DAY);
        int drawable_name = 0;
        int colour = 0;

        // set header image and colors
        if (hourOfDay >= 4 && hourOfDay < 12) {
            drawable_name = R.drawable.img_morning_background;
            colour = R.color.morning_drawable_color;

        } else if (hourOfDay >= 12 && hourOfDay < 16) {
            drawable_name = R.drawable.img_afternoon_background;
            colour = R.color.afternoon_drawable_color;

        } else if (hourOfDay >= 16 && hourOfDay < 21) {
            drawable_name = R.drawable.img_evening_background;
            colour = R.color.evening_drawable_color;

        } else if (hourOfDay < 21 && hourOfDay >= 4) {
            drawable_name = 0;

        } else {
            drawable_name = R.drawable.img_night_background;
            colour = R.color.night_drawable_color;
        }

        if (getWindow() != null) {
            // The status bar and the layout background use the same colour resource chosen above.
            getWindow().setStatusBarColor(getResources().getColor(colour));
        }

        // Glide loads the chosen drawable resource id into the header image at high priority with
        // a slide-in animation.
        DrawableTypeRequest<Integer> request = Glide.with(this).load(drawable_name);
        request.fitCenter();
        request.centerCrop();
        request.priority(Priority.HIGH);
        request.animate(R.anim.slide_left);
        request.into(headerBackground);

        purposeLayout.setBackgroundColor(getResources().getColor(colour));
        super.onResume();
    }

    public final void savePurposeStatement() {
            // 0 is the id used when the tag is missing or is not an Integer.
            int iPurposeId = 0;

            if (bodyEditText.getTag() != null && bodyEditText.getTag() instanceof Integer) {
                iPurposeId = (int) bodyEditText.getTag();
            }

            // Runs the save on the thread pool, with ReportOptions carrying the id in mode and the
            // edited text in label.
            AddPurposeStatementTask addPurposeStatement =
                    new AddPurposeStatementTask(this, true,
                            this);
            ReportOptions input = new ReportOptions();
            input.mode = iPurposeId;
            input.label = bodyEditText.getText().toString();
            addPurposeStatement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input);

            // close keyboard if open
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // The keyboard is hidden only when a focused view exists and has a window token to
            // hide it from.
            if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
    }

    /**
     * Back only saves here; the superclass back handling runs later, from
     * showAddPurposeStatementResults.
     */
    public @Override final void onBackPressed() {
        savePurposeStatement();
    }
}
