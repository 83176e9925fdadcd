/*
 * Shows the list of day-theming templates as a dismissable panel over the host activity, hiding
 * the activity's FAB while it is open and restoring it on close. loadTemplates starts a background
 * load with this fragment as the listener, and onSchedulesLoaded turns the returned BackupArchive
 * records into Placeholder rows in the adapter. Drag reordering is done in two steps:
 * onItemLongClick moves rows in the adapter list, and onItemClick swaps the level values of
 * neighbouring templates and saves each swap. Tapping a row or the add button opens
 * AddTemplateActivity with request code 18, and a saved or deleted result reloads the list.
 */
package io.torlatia.effectiveone.activities;

import app.actions.list.ListItem;
import app.actions.list.TemplateAdapter;
import app.calendar.ItemActionCallbacks;
import app.calendar.PositionListener;
import app.model2.Placeholder;
import app.model.BackupArchive;
import app.ads.AdItem;
import app.actions.rows.SectionItem;
import app.schedule.ScheduleListener;
import app.tasks.TemplateLoadTask;
import app.tasks.TemplateSaveTask;
import androidx.core.app.ActivityOptionsCompat;
import app.calendar.ui.BottomSpacingDecoration;
import app.calendar.ui.OverscrollTouchListener;
import app.bootstrap.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.components.DelayedShimmerLayout;
import io.torlatia.effectiveone.components.DissmissableFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class DayThemingTemplateFragment extends Fragment implements DissmissableFrameLayout.DismissListener, DelayedShimmerLayout.ShimmerListener,
        PositionListener, ItemActionCallbacks, ScheduleListener {

    public static final int defaultPosition = 0;
    public FloatingActionButton fab;
    public DelayedShimmerLayout shimmerLayout;
    public RecyclerView recyclerView;
    public AppBarLayout bottomAppBarLayout;
    private Timer timer = new Timer();
    public AppCompatImageButton addTemplateButton;
    public OverscrollTouchListener touchListener;
    public boolean appBarExpanded = false;
    /**
     * Holds the most recently loaded rows so that a later onCreateView can refill the retained
     * adapter with them.
     */
    public ArrayList templates;
    public TemplateAdapter adapter;
    public View rootView;
    @Override
    public void onDismissed() {

        // close this fragment
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the slide-down animation and closes the panel when it ends; does nothing if the view
     * was never created.
     */
    public void animateOutAndClose() {

        if(rootView != null) {
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            rootView.startAnimation(slideDown);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Runs the same clean-up as a drag: it hides the keyboard and drops the bottom
                    // app bar before the panel slides away.
                    onDragStarted();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onDismissed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void loadTemplates() {
        shimmerLayout.showWithDelay();
        // This fragment is passed as the listener, and onSchedulesLoaded is where the resulting
        // records become rows and the shimmer is hidden again.
        TemplateLoadTask templateLoadTask = new TemplateLoadTask(getActivity(), false,this);
        BackupArchive _ob = new BackupArchive();
        _ob.fileName = "GET_ALL_TEMPLATE";
        templateLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _ob);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int from, int to) {
        ListItem fromItem = adapter.getItem(from);
        ListItem toItem = adapter.getItem(to);

        // A Placeholder may only move onto another Placeholder, so it cannot be dropped onto a
        // section or ad row.
        if (fromItem instanceof Placeholder) {

            //if the from item is placeholder, then only allow repositioning inside placeholder items
            if (!(toItem instanceof Placeholder)) {
                return false;
            }
        }

        if (to < 0) {
            return false;
        }

        // Moves the item one step at a time with adjacent swaps so the rows in between shift by
        // one; for example, from=1 and to=3 swaps (1,2) then (2,3), which puts the item at 3 and
        // moves the old rows 2 and 3 up one place.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(adapter.items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(adapter.items, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;

    }

    @Override
    public boolean isChildScrollable() {
        int[] firstVisibleItems = new int[1];
        // The layout manager is the single-span grid set in onCreateView, so a one-element array
        // holds the result. If recyclerView is null the entry stays 0 and dragging remains
        // allowed.
        if (recyclerView != null) ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(firstVisibleItems);
        // Dragging the panel is blocked only when the list is scrolled away from its first item
        // and the top app bar is not fully expanded.
        boolean dragDisabled = firstVisibleItems[0] != 0 && !appBarExpanded;

        // When the panel may be dragged, the activity's bottom app bar plays its fall-down
        // animation, as it does in onDragStarted.
        if (!dragDisabled) {
            if (bottomAppBarLayout != null) {
                Animation fall = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.item_animation_fall_down);
                fall.setFillAfter(true);
                bottomAppBarLayout.startAnimation(fall);
            }

        }

        return dragDisabled;
    }

    @Override
    public void onDragStarted() {

        //hide keyboard if opened
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            // The keyboard is hidden only when an EditText has focus; other focused views are left
            // as they are.
            if (view instanceof EditText) {
                view.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        if (bottomAppBarLayout != null) {
            Animation fall = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.item_animation_fall_down);
            fall.setFillAfter(true);
            bottomAppBarLayout.startAnimation(fall);
        }

    }



    @Override
    public boolean onItemClick(RecyclerView recyclerView, int fromGlobalPos, int toGlobalPos) {
        // Negative positions are accepted without any change.
        if (fromGlobalPos < 0 || toGlobalPos < 0) return true;

        // The item at the target position is read into fromItem, and the dragged item at
        // fromGlobalPos is read into originalItem.
        ListItem fromItem = adapter.getItem(toGlobalPos);
        ListItem originalItem = adapter.getItem(fromGlobalPos);

        if (fromItem instanceof Placeholder) {

            if (originalItem instanceof Placeholder) {

                // Walks from the target toward the source one pair at a time and swaps the level
                // of each neighbouring pair, stepping past a SectionItem on either side. For
                // example, to=2 and from=4 handles the pairs (2,3) and then (3,4).
                if(toGlobalPos < fromGlobalPos) {
                    while (toGlobalPos < fromGlobalPos) {
                        int first = toGlobalPos;
                        int second = first + 1;
                        if (adapter.getItem(first) instanceof SectionItem) {
                            first += 1;
                        }
                        if (adapter.getItem(second) instanceof SectionItem) {
                            second += 1;
                        }
                        if(adapter.getItem(second) != null && adapter.getItem(first) != null) {
                            Placeholder firstItem = (Placeholder) adapter.getItem(first);
                            Placeholder secondItem = (Placeholder) adapter.getItem(second);

                            // Only pairs with different levels are swapped and saved, so equal
                            // neighbours cause no save task.
                            if(!(firstItem.level == secondItem.level)) {
                                // swap positions
                                int firstLevel = firstItem.level;
                                firstItem.level = secondItem.level;
                                secondItem.level = firstLevel;

                                TemplateSaveTask swapTemplateTask = new TemplateSaveTask(getActivity(), false, null);
                                BackupArchive _ob = new BackupArchive();
                                // The save command carries the two template ids in sizeBytes and
                                // lastModifiedMillis, which are the same fields onSchedulesLoaded
                                // reads ids from.
                                _ob.sizeBytes = firstItem.id;
                                _ob.lastModifiedMillis = secondItem.id;
                                _ob.fileName = "UPDATE_DRAG_POSITIONS";

                                swapTemplateTask.execute(_ob);
                            }
                        }
                        toGlobalPos += 1;
                    }
                } else {
                    // Mirror of the branch above for a target below the source: it steps downward
                    // with second = first - 1.
                    while (toGlobalPos > fromGlobalPos) {
                        int first = toGlobalPos;
                        int second = first - 1;
                        if(adapter.getItem(first) instanceof SectionItem) {
                            first -= 1;
                        }
                        if(adapter.getItem(second) instanceof SectionItem) {
                            second -= 1;
                        }
                        if(adapter.getItem(second) != null && adapter.getItem(first) != null) {
                            Placeholder firstItem = (Placeholder) adapter.getItem(first);
                            Placeholder secondItem = (Placeholder) adapter.getItem(second);

                            if(!(firstItem.level == secondItem.level)) {
                                // swap positions
                                int firstLevel = firstItem.level;
                                firstItem.level = secondItem.level;
                                secondItem.level = firstLevel;

                                TemplateSaveTask swapTemplateTask = new TemplateSaveTask(getActivity(), false, null);
                                BackupArchive _ob = new BackupArchive();
                                _ob.sizeBytes = firstItem.id;
                                _ob.lastModifiedMillis = secondItem.id;
                                _ob.fileName = "UPDATE_DRAG_POSITIONS";

                                swapTemplateTask.execute(_ob);
                            }
                        }
                        toGlobalPos -= 1;
                    }
                }

            } else if (!(originalItem instanceof SectionItem)) {
                return false;
            }
        } else if ((fromItem instanceof SectionItem) || (fromItem instanceof AdItem)){
            // swapping disabled
            return false;
        }
        return true;
    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public boolean isExpanded(int position) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 18 is the request code this fragment uses for every launch of AddTemplateActivity.
        // Either an IS_SAVED or an IS_DELETED extra greater than zero triggers a reload.
        if(requestCode == 18) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                if(data.getLongExtra("IS_SAVED", 0) > 0) {
                    loadTemplates();
                }
            }
        }

        if(requestCode == 18) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getLongExtra("IS_DELETED", 0) > 0) {
                    loadTemplates();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public void onTagClick(String tagName, int position) {
    }

    @Override
    public void onScheduleChanged(long scheduleId, long scheduleTimestamp, String attributes) {
    }

    @Override
    public void onRepeatChanged(long scheduleId, int repeatKey) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppUtils.applyThemeMode();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.daytheming_template_fragment_layout, container, false);
        shimmerLayout = rootView.findViewById(R.id.recyclerview_shimmer_layout);
        shimmerLayout.setListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        addTemplateButton = rootView.findViewById(R.id.add_template_btn);
        // The bottom app bar and the FAB belong to the host activity's layout, not to this
        // fragment's view.
        bottomAppBarLayout = getActivity().findViewById(R.id.bottom_app_bar_layout);
        // hide FAB
        fab = getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        AppCompatImageButton backBtn = rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> animateOutAndClose());
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            // appBarExpanded is false when the bar is fully collapsed and true only at offset 0,
            // so a partly scrolled bar also counts as not expanded.
            if (Math.abs(verticalOffset) == appBarLayout1.getTotalScrollRange()) {
                appBarExpanded = false;
            } else {
                appBarExpanded = verticalOffset == 0;
            }
        });

        // The adapter is built once per fragment instance, the list wiring once per view. A later view
        // creation refills the existing adapter from templates instead.
        if(adapter == null) {
            templates = new ArrayList();
            adapter = new TemplateAdapter(getActivity(), templates);
            adapter.registerAdapterDataObserver(new TemplateAdapterObserver());
        } else {

            if(templates != null) {
                adapter.items.clear();
                adapter.items.addAll(templates);
                adapter.notifyDataSetChanged();
            }
        }

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(AppUtils.dpToPx(getActivity(), 100)));
        // The adapter reports row taps to this fragment, which receives them in onPosition.
        adapter.listener = this;
        TouchCallbackAdapter touchCallbackAdapter = new TouchCallbackAdapter(getActivity(), recyclerView, this);
        ItemTouchHelper mHelper = new ItemTouchHelper(touchCallbackAdapter);
        mHelper.attachToRecyclerView(recyclerView);

        // The lambda reads the touchListener field, so it sees the instance assigned on the next
        // line; any positive offset resets its maxOffset to 0.
        OverscrollTouchListener.OffsetListener listener = offset -> {
            if (offset > 0) touchListener.maxOffset = 0;
        };

        touchListener = new OverscrollTouchListener(recyclerView, listener);
        recyclerView.setOnTouchListener(touchListener);

        // The list is reloaded from storage on every view creation, even when the adapter was
        // refilled from templates just above.
        loadTemplates();

        DissmissableFrameLayout dissmissableFrameLayout = rootView.findViewById(R.id.dissmiss_framelayout);
        dissmissableFrameLayout.setListener(this);

        addTemplateButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AddTemplateActivity.class);

            getActivity().startActivityForResult(intent, 18,
                    ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_left, android.R.anim.fade_out).toBundle());
        });

        return rootView;
    }

    @Override
    public void onHidden() {
        // Shimmer callbacks: the list is hidden while the loading shimmer is visible and shown
        // again once the shimmer hides.
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShown() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onScheduleLoaded(BackupArchive _ob) {
    }

    @Override
    public void onSchedulesLoaded(List<BackupArchive> _ob) {
        // Maps the record fields onto the row: sizeBytes becomes the id, checksum the name,
        // ownerEmail the title, version the level (narrowed to int) and itemCount the rank. A null
        // list gives an empty adapter.
        ArrayList<ListItem> items = new ArrayList<>();

        if(_ob != null) {
            for (BackupArchive object : _ob) {
                Placeholder placeholder = new Placeholder();
                placeholder.id = object.sizeBytes;
                placeholder.name = object.checksum;
                placeholder.title = object.ownerEmail;
                placeholder.level = (int) object.version;
                placeholder.rank = object.itemCount;
                items.add(placeholder);
            }
        }

        templates = items;

        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();

        shimmerLayout.hideWithDelay();
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onPosition(int position) {

        // Taps outside the adapter's range are ignored, and so is a position for which
        // getPlaceholder returns null.
        if(position < 0 || position >= adapter.items.size()) {
            return;
        }

        Placeholder placeholder = adapter.getPlaceholder(position);

        if (placeholder != null) {

            Intent intent = new Intent(getActivity(), AddTemplateActivity.class);
            // The templateId extra makes AddTemplateActivity open an existing template rather than
            // a new one.
            intent.putExtra("templateId", placeholder.id);

            getActivity().startActivityForResult(intent, 18,
                    ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_left, android.R.anim.fade_out).toBundle());
        }
    }
}
