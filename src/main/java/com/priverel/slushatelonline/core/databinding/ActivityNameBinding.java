/*
 * Wraps the inflated name-entry layout, whose root is a LinearLayout, and holds direct references
 * to its six named views so callers need not look them up again. Both inflate methods end in bind,
 * and bind can also be handed a root that was inflated elsewhere. bind resolves every view before
 * it builds the object, so an instance exists only when all six lookups succeeded. Otherwise it
 * throws NullPointerException naming the first missing ID.
 */
package com.priverel.slushatelonline.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priverel.slushatelonline.core.R;

public final class ActivityNameBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same view passed to bind, cast to LinearLayout.
     */
    private final LinearLayout rootView;

    /**
     * Each public view field is non-null once constructed, because bind throws before reaching the
     * constructor if any lookup returned null.
     */
    public final MaterialButton nameContinueButton;
    public final TextView nameError;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameInputLayout;
    public final TextView nameSubtitle;
    public final TextView nameTitle;

    private ActivityNameBinding(LinearLayout rootView,
                                MaterialButton nameContinueButton,
                                TextView nameError,
                                TextInputEditText nameInput,
                                TextInputLayout nameInputLayout,
                                TextView nameSubtitle,
                                TextView nameTitle) {
        this.rootView = rootView;
        this.nameContinueButton = nameContinueButton;
        this.nameError = nameError;
        this.nameInput = nameInput;
        this.nameInputLayout = nameInputLayout;
        this.nameSubtitle = nameSubtitle;
        this.nameTitle = nameTitle;
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    /**
     * Inflates with no parent, so the root gets no layout params from a container; this is the
     * same as calling inflate(inflater, null, false).
     */
    public static ActivityNameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityNameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and attaching is done by hand below, so the
        // view returned here is the layout root rather than the parent. When attachToParent is
        // true, parent must be non-null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_name, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * root must be a LinearLayout, since it is cast without a check; any other root type raises
     * ClassCastException, but only after every lookup has succeeded.
     */
    public static ActivityNameBinding bind(@NonNull View root) {
        // Lookups search root's descendants, not root itself; a view with a matching ID but an
        // incompatible type fails with ClassCastException at the assignment.
        MaterialButton nameContinueButton = ViewBindings.findChildViewById(root, R.id.nameContinueButton);
        TextView nameError = ViewBindings.findChildViewById(root, R.id.nameError);
        TextInputEditText nameInput = ViewBindings.findChildViewById(root, R.id.nameInput);
        TextInputLayout nameInputLayout = ViewBindings.findChildViewById(root, R.id.nameInputLayout);
        TextView nameSubtitle = ViewBindings.findChildViewById(root, R.id.nameSubtitle);
        TextView nameTitle = ViewBindings.findChildViewById(root, R.id.nameTitle);

        if (nameContinueButton == null || nameError == null || nameInput == null
                || nameInputLayout == null || nameSubtitle == null || nameTitle == null) {
            // Report the first view that is missing
            int missingId = nameContinueButton == null ? R.id.nameContinueButton
                    : nameError == null ? R.id.nameError
                    : nameInput == null ? R.id.nameInput
                    : nameInputLayout == null ? R.id.nameInputLayout
                    : nameSubtitle == null ? R.id.nameSubtitle
                    : R.id.nameTitle;
            // Example: if nameError and nameTitle are both absent, the chain above stops at
            // nameError, so only that ID is reported; getResourceName turns the int ID into its
            // package:type/entry name.
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(missingId));
        }

        return new ActivityNameBinding(
                (LinearLayout) root,
                nameContinueButton, nameError, nameInput, nameInputLayout, nameSubtitle, nameTitle
        );
    }
}
