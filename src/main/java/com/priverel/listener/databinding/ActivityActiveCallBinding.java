/*
 * Wraps the active-call screen layout in a view binding. inflate builds the view tree from the
 * activity_active_call layout, then bind looks up each required child by id and passes them to the
 * private constructor, so callers get typed references to the caller avatar, name, duration timer,
 * status text and the four call buttons. bind throws if any of these children is absent. getRoot
 * returns the top LinearLayout, ready for setContentView or for adding to a parent.
 */
package com.priverel.listener.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.priverel.listener.R;

public final class ActivityActiveCallBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final ImageView callerAvatar;

    public final TextView callerNameText;

    public final Chronometer durationTimer;

    public final MaterialButton endCallButton;

    public final MaterialButton holdButton;

    public final MaterialButton muteButton;

    public final MaterialButton speakerButton;

    public final TextView statusText;

    private ActivityActiveCallBinding(LinearLayout rootView, ImageView callerAvatar, TextView callerNameText,
            Chronometer durationTimer, MaterialButton endCallButton, MaterialButton holdButton,
            MaterialButton muteButton, MaterialButton speakerButton, TextView statusText) {
        this.rootView = rootView;
        this.callerAvatar = callerAvatar;
        this.callerNameText = callerNameText;
        this.durationTimer = durationTimer;
        this.endCallButton = endCallButton;
        this.holdButton = holdButton;
        this.muteButton = muteButton;
        this.speakerButton = speakerButton;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityActiveCallBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach, so the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityActiveCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attach set to false and adds the view by hand afterwards, so the
        // layout's own root, not the parent, reaches bind. With attachToParent true, parent must
        // be non-null or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_active_call, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityActiveCallBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that after a break it still holds the id of
        // the first child that was not found, which the error message then names.
        int id;
        // Lookups run in a fixed order and the first null breaks out at once; for example, if
        // holdButton is missing, muteButton, speakerButton and statusText are never searched.
        missingId: {
            id = R.id.callerAvatar;
            ImageView callerAvatar = ViewBindings.findChildViewById(rootView, id);
            if (callerAvatar == null) {
                break missingId;
            }

            id = R.id.callerNameText;
            TextView callerNameText = ViewBindings.findChildViewById(rootView, id);
            if (callerNameText == null) {
                break missingId;
            }

            id = R.id.durationTimer;
            Chronometer durationTimer = ViewBindings.findChildViewById(rootView, id);
            if (durationTimer == null) {
                break missingId;
            }

            id = R.id.endCallButton;
            MaterialButton endCallButton = ViewBindings.findChildViewById(rootView, id);
            if (endCallButton == null) {
                break missingId;
            }

            id = R.id.holdButton;
            MaterialButton holdButton = ViewBindings.findChildViewById(rootView, id);
            if (holdButton == null) {
                break missingId;
            }

            id = R.id.muteButton;
            MaterialButton muteButton = ViewBindings.findChildViewById(rootView, id);
            if (muteButton == null) {
                break missingId;
            }

            id = R.id.speakerButton;
            MaterialButton speakerButton = ViewBindings.findChildViewById(rootView, id);
            if (speakerButton == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; if a view of any other type is
            // passed and all children are found, this throws a ClassCastException.
            return new ActivityActiveCallBinding((LinearLayout) rootView, callerAvatar, callerNameText, durationTimer,
                    endCallButton, holdButton, muteButton, speakerButton, statusText);
        }
        // getResourceName turns the numeric id back into its package:type/entry name, so the
        // exception says which view is missing instead of giving a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
