/*
 * Shows a search panel over the host activity that looks up tasks, goals and roles, either by free
 * text or by a type filter chip, with a switch for including completed items. Each search builds a
 * Plan describing the query and hands it to a SearchTask, which answers through the SearchListener
 * callbacks. Those callbacks turn the returned tasks, goals and notes into list items with
 * collectResults and push them to the adapter through applyResults. Typing is debounced with a
 * Timer, and the resultsReady flag keeps the empty-results view hidden while a first page is
 * pending. The query text, selected chip tag and switch state are saved on pause and in the
 * instance Bundle, then read back on creation to rerun the last search.
 */
package io.torlatia.effectiveone.activities;

import app.actions.list.ListItem;
import app.actions.list.SearchResultsAdapter;
import app.bootstrap.AppUtils;
import bootstrap.TipListener;
import app.calendar.ActivityResultListener;
import app.calendar.EndlessScrollListener;
import app.calendar.ui.BottomSpacingDecoration;
import app.model.GoalItem;

import app.model.Plan;
import app.model.Task2;
import app.model2.Marker;
import app.model2.Tour;
import app.model2.Trip;
import app.schedule.SearchListener;
import app.tasks.SearchTask;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchLayoutFragment extends Fragment implements SearchListener, EndlessScrollListener.LoadMoreListener, ActivityResultListener {

    public View rootView;

    public RecyclerView resultsRecycler;
    public AppBarLayout bottomAppBarLayout;
    public EditText queryText;
    public AppCompatImageView clearButton;
    /**
     * Read from default preferences in onCreateView; stays true until the feature tip has been
     * shown once, and it also decides whether the keyboard is toggled when the panel opens.
     */
    public boolean isFirstTime = true;
    public FloatingActionButton fab;
    public NestedScrollView scrollView;

    // Adapter
    public SearchResultsAdapter resultsAdapter;
    /**
     * Backing list handed to the adapter when it is first built, and pushed to it again when the
     * view is recreated with an existing adapter.
     */
    public ArrayList<ListItem> items;

    public StaggeredGridLayoutManager layoutManager;
    public MaterialCardView adsCard;

    public ChipGroup typesChipGroup;
    /**
     * Last query text, loaded from the searchfragment preferences in onCreate and replaced by the
     * saved Bundle value in onCreateView when one exists.
     */
    public String savedSearchText;
    /**
     * Tag string of the selected type chip; filled from storage on open and by
     * searchByCheckedTypes, and used to check the matching chip again.
     */
    public String selectedFilter;
    public boolean showCompleted;
    public DelayedShimmerLayout shimmerLayout;

    public RelativeLayout typeHeaderLayout;
    public LinearLayout noResultsLayout;
    /**
     * Debounce timer for typing; a new one is created after every edit because a cancelled Timer
     * cannot schedule further tasks.
     */
    public Timer searchTimer = new Timer();
    /**
     * False while a first-page filter search is pending, so the adapter observer does not switch
     * to the no-results layout when runSearch empties the list; applyResults sets it back to true.
     */
    public boolean resultsReady = true;
    /**
     * Offset of the first page; runSearch and onSearchResults compare against it.
     */
    public static final int FIRST_PAGE = 0;
    public SwitchMaterial showCompletedSwitch;
    public HorizontalScrollView filterScrollView;

    /**
     * Makes the activity's floating button visible again after onCreateView hid it, then removes
     * this fragment with commitAllowingStateLoss, so the removal does not throw when state has
     * already been saved, as can be the case by the time onDestroy calls it.
     */
    public void removeSelf() {

        fab.setVisibility(View.VISIBLE);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Runs hideSearchChrome before removeSelf, so the keyboard and bottom bar are dealt with
     * before the fragment is taken out.
     */
    public void closeSearch() {

        hideSearchChrome();
        removeSelf();
    }

    /**
     * Starts a type-filtered search for a chip tag; the tag goes in Plan.name and the offset in
     * Plan.month. For the first page it clears resultsReady and empties the adapter, so old
     * results vanish without the no-results view appearing. For later offsets the current list
     * stays and is kept visible. For example, searchByCheckedTypes(2) arrives here with offset 50,
     * so the results already shown are kept.
     */
    public void runSearch(String searchTerm, int currentOffset) {
        if (currentOffset != FIRST_PAGE){
            resultsRecycler.setVisibility(View.VISIBLE);
        } else {
            resultsReady = false;
            ArrayList<ListItem> items = new ArrayList<>();
            resultsAdapter.updateItems(items, false);
        }

        shimmerLayout.showWithDelay();

        // Unlike the SEARCH_ALL searches, which use the thread-pool executor, this one is started
        // with execute and so runs on AsyncTask's default serial executor.
        AsyncTask<Plan, String, Plan> searchTsk = new SearchTask(getActivity(), this);
        Plan searchPlan = new Plan();
        searchPlan.name = searchTerm;
        searchPlan.year = 25;
        searchPlan.month = currentOffset;
        // 1 when completed items should be included and 0 otherwise; the trimmed query text is
        // also sent in code, alongside the filter term in name.
        searchPlan.day = showCompletedSwitch.isChecked() ? 1 : 0;
        searchPlan.code = queryText != null ? queryText.getText().toString().trim() : "";
        searchTsk.execute(searchPlan);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.applyThemeMode();

        if (AppUtils.isInstalledForThreeWeeks()) {

            String result = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext()).getString("PLUS_SUBSCRIBED", "VALUE_ILLA");
            if (!"ILLA".equals(result) && !"VALUE_ILLA".equals(result)) {
                getContext();
            }
        } else {
            getContext();
        }
        // Reads what onPause last wrote to the private searchfragment preferences; onCreateView
        // may replace these values with the ones in the saved Bundle.
        SharedPreferences prefs = getActivity().getSharedPreferences("searchfragment", Context.MODE_PRIVATE);

        savedSearchText = prefs.getString("SEARCH_TEXT", null);
        selectedFilter = prefs.getString("SEARCH_FILTER_SELECTED", null);
        showCompleted = prefs.getBoolean("SHOW_DONE_SELECTED", false);


        super.onCreate(savedInstanceState);

    }


    /**
     * Builds the view, wires every listener and then restores the previous query. The order
     * matters: a chip checked during restore does not fire the chip group listener, which is
     * attached later, while the switch restored from the Bundle already has its listener attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EffectiveOne.getAppContext());
        isFirstTime = sp.getBoolean("first_time_search_fragment", true);

        rootView = inflater.inflate(R.layout.main_search_fragment_layout, container, false);

        scrollView = rootView.findViewById(R.id.nestedScrollView);

        shimmerLayout = rootView.findViewById(R.id.searchShimmerLayout);

        typesChipGroup = rootView.findViewById(R.id.searchTypesChipGroup);

        queryText = rootView.findViewById(R.id.search_query_text);

        AppCompatImageButton searchButton = rootView.findViewById(R.id.search_button);
        clearButton = rootView.findViewById(R.id.search_clear_button);

        typeHeaderLayout = rootView.findViewById(R.id.searchTypeHeaderLayout);

        resultsRecycler = rootView.findViewById(R.id.searchResultsRecyclerView);

        noResultsLayout = rootView.findViewById(R.id.nosearchResultsLayout);

        Chip plannedTasksChip = rootView.findViewById(R.id.searchTypePlannedTasksChip);
        // Each chip carries a tag under R.id.ID; that tag is the search term passed to runSearch
        // and the value saved as SEARCH_FILTER_SELECTED.
        plannedTasksChip.setTag(R.id.ID, "SEARCH_TYPE_PLANNED");

        Chip notPlannedTasksChip = rootView.findViewById(R.id.searchTypeNotPlannedTasksChip);
        notPlannedTasksChip.setTag(R.id.ID, "SEARCH_TYPE_NOT_PLANNED");

        Chip overdueChip = rootView.findViewById(R.id.searchTypeOverdueTasksChip);
        overdueChip.setTag(R.id.ID, "SEARCH_TYPE_OVERDUE");

        Chip repeatingTasksChip = rootView.findViewById(R.id.searchTypeRepeatingTasksChip);
        repeatingTasksChip.setTag(R.id.ID, "SEARCH_TYPE_REPEATING");


        Chip remindersChip = rootView.findViewById(R.id.searchTypeRemindersChip);
        remindersChip.setTag(R.id.ID, "SEARCH_TYPE_REMINDERS");

        Chip noGoalChip = rootView.findViewById(R.id.searchTypeNoGoalChip);
        noGoalChip.setTag(R.id.ID, "SEARCH_TYPE_WITHOUT_GOAL");

        Chip goalsChip = rootView.findViewById(R.id.searchTypeGoalsChip);
        goalsChip.setTag(R.id.ID, "SEARCH_TYPE_GOALS");

        Chip rolesChip = rootView.findViewById(R.id.searchTypeRolesChip);
        rolesChip.setTag(R.id.ID, "SEARCH_TYPE_ROLES");

        adsCard = rootView.findViewById(R.id.adsView);
        showCompletedSwitch = rootView.findViewById(R.id.showCompletedSearchResults);
        filterScrollView = rootView.findViewById(R.id.searchTypesScrollView);

        // Set before the listener is attached, so restoring the stored value does not start a
        // search.
        showCompletedSwitch.setChecked(showCompleted);
        showCompletedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no chip checked and a non-empty query, the switch reruns the text search
                // from the first page. Otherwise it reruns the checked filter, which does nothing
                // when no chip is checked.
                if (typesChipGroup.getCheckedChipId() == View.NO_ID && queryText.getText().toString().trim().length() > 0) {

                    resultsRecycler.setVisibility(View.GONE);
                    shimmerLayout.showWithDelay();

                    AsyncTask<Plan, String, Plan> searchTsk = new SearchTask(getActivity(), SearchLayoutFragment.this);
                    Plan searchPlan = new Plan();
                    searchPlan.code = queryText.getText().toString().trim();
                    searchPlan.year = 25;
                    searchPlan.month = FIRST_PAGE;
                    searchPlan.day = isChecked ? 1 : 0;
                    // name holds SEARCH_ALL instead of a chip tag, and the query travels in code;
                    // the thread-pool executor lets it run without waiting behind tasks on the
                    // serial executor.
                    searchPlan.name = "SEARCH_ALL";
                    searchTsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchPlan);

                } else {
                    searchByCheckedTypes(FIRST_PAGE);
                }
            }
        });

        // The bottom bar belongs to the host activity, not to this layout; hideSearchChrome
        // animates it.
        bottomAppBarLayout = getActivity().findViewById(R.id.bottom_app_bar_layout);


        AppCompatImageButton backBtn = rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeSearch();
            }
        });

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                if (Math.abs(offset) == appBarLayout.getTotalScrollRange()) {

                } else {

                }
            }
        });

        queryText.setFocusable(true);
        queryText.requestFocus();
        queryText.setFocusableInTouchMode(true);

        // On the first visit the tip below is shown and the keyboard is not toggled.
        if (!isFirstTime)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


        // The adapter outlives a recreated view while the fragment instance lives. Only the first
        // pass builds the layout manager, decoration and endless-scroll listener, and that
        // listener is attached to the NestedScrollView rather than to the RecyclerView.
        if (resultsAdapter == null) {
            items = new ArrayList<>();
            resultsAdapter = new SearchResultsAdapter(getActivity(), items, resultsRecycler, scrollView, this);
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            resultsRecycler.setLayoutManager(layoutManager);
            resultsRecycler.setAdapter(resultsAdapter);
            resultsRecycler.setHasFixedSize(false);
            resultsRecycler.addItemDecoration(new BottomSpacingDecoration(AppUtils.dpToPx(getActivity(), 80)));

            resultsAdapter.callback = this;

            EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager, this);
            scrollView.setOnScrollChangeListener(scrollListener);
        } else {
            resultsAdapter.updateItems(items, false);
        }

        // Every adapter change switches between the list and the no-results layout, but only while
        // resultsReady is true.
        resultsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            private void updateEmptyState(int i) {

                if (noResultsLayout != null && resultsAdapter != null && resultsReady) {
                    // A null list and a zero-size list both count as empty.
                    final boolean empty = resultsAdapter.items == null || resultsAdapter.items.size() == 0;
                    noResultsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                    resultsRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState(0);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateEmptyState(positionStart);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyState(positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyState(positionStart);
            }
        });

        // Bundle values win over the preference values read in onCreate. Because the switch
        // listener is already attached, a changed switch value here fires it and may start a
        // search of its own.
        if (savedInstanceState != null) {
            savedSearchText = savedInstanceState.getString("SEARCH_TEXT");
            selectedFilter = savedInstanceState.getString("SEARCH_FILTER_SELECTED");
            boolean showCompleted = savedInstanceState.getBoolean("SHOW_DONE_SELECTED", false);
            showCompletedSwitch.setChecked(showCompleted);

        }

        // A stored filter takes precedence over stored text: the text is only put back into the
        // field, and the matching chip is checked and moved to the front before its search runs.
        if (selectedFilter != null) {

            if (savedSearchText != null && !savedSearchText.isEmpty()) {
                queryText.setText(savedSearchText);
                if (queryText.getText() != null && queryText.getText().toString().trim().length() > 0) {
                    // Places the cursor at the trimmed length, so for "abc " the cursor lands at
                    // 3, before the trailing space.
                    queryText.setSelection(queryText.getText().toString().trim().length());
                }
                clearButton.setVisibility(View.VISIBLE);
            }

            if (typesChipGroup != null) {
                for (int i = 0; i < typesChipGroup.getChildCount(); i++) {
                    // Matching is by tag string, so a stored filter with no matching chip checks
                    // nothing and starts no search.
                    if (typesChipGroup.getChildAt(i) instanceof Chip && typesChipGroup.getChildAt(i).getTag(R.id.ID) != null && selectedFilter.equals(typesChipGroup.getChildAt(i).getTag(R.id.ID).toString())) {
                        final Chip chip = (Chip) typesChipGroup.getChildAt(i);
                        // The chip group listener is not yet attached here, so checking the chip
                        // does not search by itself; runSearch below is the only search started.
                        chip.setChecked(true);
                        filterScrollView.smoothScrollTo(0, 0);
                        typesChipGroup.removeView(chip);
                        typesChipGroup.addView(chip, 0);
                        runSearch(selectedFilter, 0);
                    }
                }
            }

        } else if (savedSearchText != null && !savedSearchText.isEmpty()) {
            // With no stored filter, the stored text alone starts a first-page SEARCH_ALL search.
            queryText.setText(savedSearchText);
            if (queryText.getText() != null && queryText.getText().toString().trim().length() > 0) {
                queryText.setSelection(queryText.getText().toString().trim().length());
            }
            clearButton.setVisibility(View.VISIBLE);


            resultsRecycler.setVisibility(View.GONE);
            shimmerLayout.showWithDelay();

            AsyncTask<Plan, String, Plan> searchTsk = new SearchTask(getActivity(), SearchLayoutFragment.this);
            Plan searchPlan = new Plan();
            searchPlan.code = savedSearchText;
            searchPlan.year = 25;
            searchPlan.month = FIRST_PAGE;
            searchPlan.day = showCompletedSwitch.isChecked() ? 1 : 0;
            searchPlan.name = "SEARCH_ALL";
            searchTsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchPlan);
        }


        // Emptying the field also triggers the text watcher; this listener additionally reruns the
        // checked filter at once.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                queryText.setText("");
                if (typesChipGroup.getCheckedChipId() != View.NO_ID) {
                    searchByCheckedTypes(FIRST_PAGE);
                }

            }
        });

        queryText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any change cancels the pending debounce, so only the last edit within 800 ms leads
            // to a search.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clearButton != null && queryText.getText() != null && queryText.getText().toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            public void afterTextChanged(final Editable s) {

                // Example: typing three letters 300 ms apart cancels the first two timers, and the
                // search fires 800 ms after the third key.
                searchTimer = new Timer();
                // Free text is searched only when no chip is checked and the text is not blank; in
                // every other case the checked filter is rerun.
                if (typesChipGroup.getCheckedChipId() == View.NO_ID && s != null && s.toString().trim().length() > 0) {

                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {


                            // The Timer thread may fire after the fragment has left its activity,
                            // so the activity is checked first and the UI work is posted to the
                            // main thread.
                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {


                                        resultsRecycler.setVisibility(View.GONE);
                                        shimmerLayout.showWithDelay();

                                        AsyncTask<Plan, String, Plan> searchTsk = new SearchTask(getActivity(), SearchLayoutFragment.this);
                                        Plan searchPlan = new Plan();
                                        // The query is sent untrimmed here, unlike the other text
                                        // searches.
                                        searchPlan.code = s.toString();
                                        searchPlan.year = 25;
                                        searchPlan.month = FIRST_PAGE;
                                        searchPlan.day = showCompletedSwitch.isChecked() ? 1 : 0;
                                        searchPlan.name = "SEARCH_ALL";
                                        searchTsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchPlan);
                                    }
                                });
                            }
                        }
                    }, 800);

                } else {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {


                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        // With no chip checked this finds nothing to run, so
                                        // clearing the text with no filter leaves the current
                                        // results in place.
                                        searchByCheckedTypes(FIRST_PAGE);
                                    }
                                });
                            }
                        }
                    }, 800);
                }
            }
        });

        typesChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {

                // A chip became checked: it is searched, moved to the front of the group and given
                // a close icon, while every other chip loses its close icon.
                if (checkedId != View.NO_ID) {

                    for (int i = 0; i < typesChipGroup.getChildCount(); i++) {
                        if (typesChipGroup.getChildAt(i) instanceof Chip) {
                            if (((Chip) typesChipGroup.getChildAt(i)).isChecked()) {

                                final Chip chip = (Chip) typesChipGroup.getChildAt(i);

                                String searchTerm = chip.getTag(R.id.ID).toString();
                                runSearch(searchTerm, FIRST_PAGE);
                                filterScrollView.smoothScrollTo(0, 0);
                                typesChipGroup.removeView(chip);
                                typesChipGroup.addView(chip, 0);

                                AppUtils.zoomOutText(chip);

                                final Chip clearButton = chip;
                                clearButton.setCloseIconResource(R.drawable.ic_clear_30dp);
                                clearButton.setCloseIconTint(getResources().getColorStateList(R.color.icon_color));
                                clearButton.setCloseIconVisible(true);
                            } else {
                                Chip chip = (Chip) typesChipGroup.getChildAt(i);
                                chip.setCloseIcon(null);
                                chip.setCloseIconVisible(false);
                            }
                        }
                    }
                } else {
                    // No chip is checked any more: fall back to a text search. With an empty
                    // query, apply an empty list with resultsReady true instead, so the observer
                    // shows the no-results layout.
                    resultsRecycler.setVisibility(View.GONE);
                    shimmerLayout.showWithDelay();
                    if (queryText != null && queryText.getText() != null && !queryText.getText().toString().trim().isEmpty()) {

                        AsyncTask<Plan, String, Plan> searchTsk = new SearchTask(getActivity(), SearchLayoutFragment.this);
                        Plan searchPlan = new Plan();
                        searchPlan.code = queryText != null ? queryText.getText().toString().trim() : "";
                        searchPlan.name = "SEARCH_ALL";
                        searchPlan.year = 25;
                        searchPlan.month = FIRST_PAGE;
                        searchPlan.day = showCompletedSwitch.isChecked() ? 1 : 0;
                        searchTsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchPlan);
                    } else {
                        ArrayList<ListItem> items = new ArrayList<>();
                        resultsReady = true;
                        applyResults(items, false);
                    }

                    // Strips the close icon left on the chip that was checked before.
                    for (int i = 0; i < typesChipGroup.getChildCount(); i++) {
                        if (typesChipGroup.getChildAt(i) instanceof Chip) {
                            if ((((Chip) typesChipGroup.getChildAt(i)).isCloseIconVisible())) {
                                ((Chip) typesChipGroup.getChildAt(i)).setCloseIcon(null);
                                ((Chip) typesChipGroup.getChildAt(i)).setCloseIconVisible(false);
                            }
                        }
                    }
                }
            }
        });


        // The tip is shown once; the flag is written with commit, which writes synchronously
        // before returning.
        if (isFirstTime) {

            TapTarget tip = TapTarget.forView(typeHeaderLayout, getString(R.string.search_types_filter).toUpperCase(), getString(R.string.search_types_desc));
            tip.outerCircleColor(R.color.colorPrimaryLight);
            tip.outerCircleAlpha(1.0f);
            tip.targetCircleColor(R.color.viewBackground);
            tip.titleTextSize(17);
            tip.titleTextColor(R.color.selection_yellow_dark);
            tip.descriptionTextSize(17);
            tip.descriptionTextColor(R.color.colorWhite);
            tip.textTypeface(Typeface.SANS_SERIF);
            tip.dimColor(R.color.colorTrueBlack);
            tip.drawShadow(true);
            tip.cancelable(false);
            tip.tintTarget(true);
            tip.transparentTarget(true);
            tip.targetRadius(30);
            TapTargetView.showFor(getActivity(), tip, new TipListener());

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_time_search_fragment", false);
            editor.commit();

        }

        // Hidden while search is open; removeSelf makes it visible again.
        fab = getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.GONE);


        // Tapping the layout behind the panel closes search, as the back button does.
        RelativeLayout transulantLayoutBehind =  rootView.findViewById(R.id.transulantLayout_behind);
        transulantLayoutBehind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        return rootView;

    }

    /**
     * Calls runSearch for each checked chip and records its tag in selectedFilter. The page number
     * becomes an offset by multiplying by 25, so page 0 gives offset 0 and page 3 gives 75.
     * Nothing runs when no chip is checked.
     */
    public void searchByCheckedTypes(int currentPage) {
        if (typesChipGroup != null)
            for (int i = 0; i < typesChipGroup.getChildCount(); i++) {

                if (typesChipGroup.getChildAt(i) instanceof Chip) {
                    if (((Chip) typesChipGroup.getChildAt(i)).isChecked()) {

                        String type = typesChipGroup.getChildAt(i).getTag(R.id.ID).toString();
                        selectedFilter = type;
                        runSearch(type, currentPage * 25);
                    }
                }
            }
    }

    @Override
    public void onDestroy() {

        // Destroys the ad view when one sits as the card's first child.
        if (adsCard != null && adsCard.getChildCount() > 0 && adsCard.getChildAt(0) instanceof AdView) {
            ((AdView) adsCard.getChildAt(0)).destroy();
        }

        // Stops any pending debounce, so no search is posted after destruction.
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        // Hides the keyboard and bottom bar and removes the fragment, the same steps closeSearch
        // takes.
        hideSearchChrome();

        removeSelf();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        resultsRecycler.setItemAnimator(null);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("searchfragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the file first, so what is stored is exactly the current text, chip and switch; a
        // null filter passed to putString removes that key.
        editor.clear();

        editor.putString("SEARCH_TEXT", queryText != null && queryText.getText() != null ? queryText.getText().toString().trim() : null);

        String selectedChipId = null;
        if (typesChipGroup != null)
            for (int i = 0; i < typesChipGroup.getChildCount(); i++) {

                // If more than one chip were checked, the last one in group order would be the one
                // kept.
                if ((typesChipGroup.getChildAt(i) instanceof Chip && ((Chip) typesChipGroup.getChildAt(i)).isChecked()))
                    selectedChipId = typesChipGroup.getChildAt(i).getTag(R.id.ID).toString();
            }
        editor.putString("SEARCH_FILTER_SELECTED", selectedChipId);
        editor.putBoolean("SHOW_DONE_SELECTED", showCompletedSwitch.isChecked());
        editor.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode lets the layout shrink above the keyboard while search is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Saves the same three keys as onPause into the Bundle; onCreateView prefers these over the
     * preference values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        String selectedChipId = null;
        outState.putString("SEARCH_TEXT", queryText != null && queryText.getText() != null ? queryText.getText().toString().trim() : null);

        if (typesChipGroup != null)
            for (int i = 0; i < typesChipGroup.getChildCount(); i++) {

                if ((typesChipGroup.getChildAt(i) instanceof Chip && ((Chip) typesChipGroup.getChildAt(i)).isChecked()))
                    selectedChipId = typesChipGroup.getChildAt(i).getTag(R.id.ID).toString();
            }
        outState.putString("SEARCH_FILTER_SELECTED", selectedChipId);
        outState.putBoolean("SHOW_DONE_SELECTED", showCompletedSwitch.isChecked());

        super.onSaveInstanceState(outState);

    }

    /**
     * Clears focus and hides the keyboard only when an EditText holds focus, then plays the
     * fall-down animation on the activity's bottom bar; fillAfter keeps the bar in the animation's
     * end state.
     */
    public void hideSearchChrome() {
        View view = getActivity().getCurrentFocus();
        if (view != null && view instanceof EditText) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (bottomAppBarLayout != null) {
            Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down);
            bottomUp.setFillAfter(true);
            bottomAppBarLayout.startAnimation(bottomUp);
        }
    }

    /**
     * Passes the result on to the host when it is a DashboardActivity, before the default
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).dispatchFragmentResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Entry point through ActivityResultListener: keeps the soft input hidden and forwards the
     * result as RESULT_OK.
     */
    @Override
    public void onActivityResult2(int requestCode, Intent data) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        onActivityResult(requestCode, Activity.RESULT_OK, data);
    }


    /**
     * Converts raw search results into adapter items and appends them to items in a fixed order:
     * tasks as Tour, then goals as Marker, then notes as Trip. Null lists are skipped, so each
     * loader callback passes only its own list.
     */
    public void collectResults(List<Task2> searchResult, List<GoalItem> events, List<app.model.ListItem> notes, List<ListItem> items) {
        if (searchResult != null)
            for (Task2 task : searchResult) {

                Tour resultTour = new Tour();
                resultTour.id = task.id;
                resultTour.label = task.description;
                resultTour.code = task.key;
                resultTour.title = task.title;
                resultTour.kind = task.goalName;
                // summary must be null or a decimal integer string; null gives rank 0, and any
                // other non-numeric value throws NumberFormatException.
                resultTour.rank = task.summary != null ? Integer.parseInt(task.summary) : 0;
                resultTour.email = task.parentName;


                items.add(resultTour);
            }

        if (events != null)
            for (GoalItem goalItem : events) {

                Marker marker = new Marker();
                marker.id = goalItem.id;
                marker.address = goalItem.address;
                marker.level = goalItem.level;
                marker.name = goalItem.name;

                items.add(marker);
            }

        if (notes != null)
            for (app.model.ListItem listItem : notes) {
                Trip<app.model.ListItem> trip = new Trip<>();
                trip.id = listItem.id;
                trip.name = listItem.name;
                trip.code = listItem.code;
                trip.priority = listItem.level;
                // Each Trip starts with an empty segment list rather than null.
                trip.segments = new ArrayList<>();

                items.add(trip);
            }
    }

    /**
     * Marks results ready before updating the adapter, so the observer can show the no-results
     * layout for an empty list, then replaces the adapter contents and passes allItemsLoaded
     * through. The recycler is made visible only when the shimmer exists.
     */
    public void applyResults(List<ListItem> items, boolean allItemsLoaded) {

        resultsReady = true;
        resultsAdapter.updateItems(items, allItemsLoaded);

        if (shimmerLayout != null) {
            shimmerLayout.hideWithDelay();
            resultsRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The task-only callbacks share one shape: convert through collectResults and replace the
     * list; the page counts are not used.
     */
    @Override
    public void onTasksLoadedPaged(List<Task2> searchResult, boolean allTasksLoaded, int curPageNumber, int ITEMS_PER_PAGE, int pageCount) {

        ArrayList<ListItem> items = new ArrayList<>();
        collectResults(searchResult, null, null, items);
        applyResults(items, allTasksLoaded);
    }

    @Override
    public void onEventsLoaded(List<GoalItem> boxedEvents, boolean allEventsLoaded) {
        ArrayList<ListItem> items = new ArrayList<>();
        collectResults(null, boxedEvents, null, items);
        applyResults(items, allEventsLoaded);
    }

    @Override
    public void onNotesLoaded(List<app.model.ListItem> items, boolean allNotesLoaded) {
        ArrayList<ListItem> result = new ArrayList<>();
        collectResults(null, null, items, result);
        applyResults(result, allNotesLoaded);
    }

    /**
     * SearchTask callback for both filter and SEARCH_ALL searches; a null plan is ignored, which
     * leaves the shimmer showing. The flag passed to applyResults is true for any offset except
     * the first: month 0 gives false and month 50 gives true.
     */
    @Override
    public void onSearchResults(Plan searchResult) {
        if (searchResult != null) {

            ArrayList<ListItem> items = new ArrayList<>();
            collectResults(searchResult.tasks, searchResult.goals, searchResult.roles, items);

            applyResults(items, searchResult.month != FIRST_PAGE);
        }
    }

    @Override
    public void onTasksLoaded(List<Task2> searchResult, boolean allTasksLoadeded) {

        ArrayList<ListItem> items = new ArrayList<>();
        collectResults(searchResult, null, null, items);
        applyResults(items, allTasksLoadeded);
    }

    @Override
    public void onTaskListUpdated(List<Task2> searchResult, boolean reset) {

        ArrayList<ListItem> items = new ArrayList<>();
        collectResults(searchResult, null, null, items);
        // The reset argument is passed as the all-loaded flag.
        applyResults(items, reset);
    }
}
