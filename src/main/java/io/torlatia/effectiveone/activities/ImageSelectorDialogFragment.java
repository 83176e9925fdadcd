/*
 * Shows a two-column grid of image items, one per DayPart, in a full-width dialog, with this
 * fragment registered as the adapter's selection listener. Confirm sends selectedImageName to
 * resultHandler under the key selectedImageName and then dismisses; cancel dismisses without
 * sending. resultHandler must be set before the fragment is created, or onCreate closes it at
 * once.
 */
package io.torlatia.effectiveone.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.textview.MaterialTextView;

import app.actions.list.DayPart;
import app.actions.list.ImageSelectorAdapter;

import io.torlatia.effectiveone.R;

import java.util.LinkedList;

public class ImageSelectorDialogFragment extends DialogFragment implements ImageSelectorAdapter.SelectionListener {

    public RecyclerView imageRecyclerView;
    public ImageSelectorAdapter imageAdapter;
    public MaterialTextView cancelButton;
    public MaterialTextView confirmButton;
    /**
     * Sent as it is on confirm; it stays null unless something assigns it.
     */
    public String selectedImageName;
    public Handler resultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker recreated through the no-argument constructor has no handler to send the
        // image to, so it is closed instead of shown again.
        if (resultHandler == null) {
            // The AllowingStateLoss variant avoids an IllegalStateException when the fragment's
            // state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        Window window = getDialog().getWindow();
        if(window == null) {
            return;
        }
        // Full width with wrapped height; the position is left as the theme sets it.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_picker_popup, null, false);
    }

    @Override
    public void	onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Setup any handles to view objects here
        imageRecyclerView = view.findViewById(R.id.imagePickerRecyclerView);
        cancelButton = view.findViewById(R.id.cancelBtn);
        confirmButton = view.findViewById(R.id.confirmBtn);

        LinkedList<ImageSelectorAdapter.ImageItem> mRandomImageResourceArray =  new LinkedList<>();

        // One item per DayPart. Every item starts locked and unselected.
        for (DayPart part : DayPart.values()) {

            ImageSelectorAdapter.ImageItem newItem = new ImageSelectorAdapter.ImageItem();
            // path holds the enum constant's name, and the list follows the declaration order of
            // DayPart.values().
            newItem.path = part.name();
            newItem.locked = true;
            newItem.selected = false;
            mRandomImageResourceArray.add(newItem);
        }

        imageAdapter = new ImageSelectorAdapter(getContext(), mRandomImageResourceArray, getActivity());
        imageAdapter.selectionListener = this;

        //Access a GridLayoutManager for your RecyclerView in the fragment
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        // Two spans per row, so five items, for example, fill three rows, the last holding one
        // item.
        imageRecyclerView.setLayoutManager(layoutManager);
        imageRecyclerView.setAdapter(imageAdapter);
        // Declares that adapter changes never resize the RecyclerView itself, letting it skip a
        // full relayout on item changes.
        imageRecyclerView.setHasFixedSize(true);
        // The cast relies on the default item animator being a SimpleItemAnimator; turning off
        // change animations stops the cross-fade when an item is rebound, such as on a selection
        // change.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) imageRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // dismiss:
                ImageSelectorDialogFragment.this.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Message msg = new Message();
                bundle.putString("selectedImageName", selectedImageName);
                msg.setData(bundle);
                // resultHandler is used directly here; onCreate keeps an instance without one from
                // staying open.
                resultHandler.sendMessage(msg);
                ImageSelectorDialogFragment.this.dismiss();
            }
        });
    }
}
