/*
 * Binds the terms screen layout, rooted at a ScrollView, to three views: a checkbox, a continue
 * button and a links text view. The inflate methods always end in bind. bind returns an instance
 * only when all three views are found, and otherwise throws NullPointerException naming the first
 * missing ID.
 */
package com.priverel.slushatelonline.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.priverel.slushatelonline.core.R;

public final class ActivityTermsBinding implements ViewBinding {
    private final ScrollView rootView;
    public final CheckBox termsCheckbox;
    public final MaterialButton termsContinue;
    public final TextView termsLinks;

    private ActivityTermsBinding(ScrollView rootView, CheckBox termsCheckbox, MaterialButton termsContinue, TextView termsLinks) {
        this.rootView = rootView;
        this.termsCheckbox = termsCheckbox;
        this.termsContinue = termsContinue;
        this.termsLinks = termsLinks;
    }

    @Override
    public ScrollView getRoot() { return rootView; }

    public static ActivityTermsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTermsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; if attachToParent is true, parent must be non-null, or
        // addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_terms, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * All three lookups run before the null check, so the search always covers every view; root
     * must be a ScrollView for the final cast.
     */
    public static ActivityTermsBinding bind(@NonNull View root) {
        CheckBox termsCheckbox = ViewBindings.findChildViewById(root, R.id.termsCheckbox);
        MaterialButton termsContinue = ViewBindings.findChildViewById(root, R.id.termsContinue);
        TextView termsLinks = ViewBindings.findChildViewById(root, R.id.termsLinks);

        if (termsCheckbox == null || termsContinue == null || termsLinks == null) {
            // Report the first view that is missing
            int missingId = termsCheckbox == null ? R.id.termsCheckbox
                    : termsContinue == null ? R.id.termsContinue
                    : R.id.termsLinks;
            // Example: with termsContinue and termsLinks both absent, the chain picks
            // termsContinue, because it is tested before termsLinks.
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(missingId));
        }

        // Unchecked cast; a root that is not a ScrollView throws ClassCastException here.
        return new ActivityTermsBinding((ScrollView) root, termsCheckbox, termsContinue, termsLinks);
    }
}
