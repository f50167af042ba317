/*
 * Binds the PIN screen layout, whose root is a LinearLayout, to twenty-one named views: four image
 * views, ten digit buttons, a backspace image button, the grid that holds the keypad, and several
 * text, image and button views around it. Callers get an instance from either inflate method,
 * which both end in bind, or by calling bind on an already inflated root. bind looks the views up
 * one at a time in a fixed order and throws NullPointerException at the first one that is missing.
 * A returned binding therefore always has every field set.
 */
package com.priverel.slushatelonline.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priverel.slushatelonline.core.R;

public final class ActivityPinBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view handed to bind, cast to LinearLayout after all lookups
     * pass.
     */
    @NonNull
    private final android.widget.LinearLayout rootView;

    /**
     * Four separate ImageView fields, dot1 through dot4, with no array; code that treats them as a
     * sequence must index them by name.
     */
    @NonNull
    public final android.widget.ImageView dot1;
    @NonNull
    public final android.widget.ImageView dot2;
    @NonNull
    public final android.widget.ImageView dot3;
    @NonNull
    public final android.widget.ImageView dot4;

    /**
     * Digit buttons are declared key0 first, matching the order of lookup in bind and of the
     * constructor arguments, even though the ID constants for key1 to key9 are listed before key0
     * in R.id.
     */
    @NonNull
    public final android.widget.Button key0;
    @NonNull
    public final android.widget.Button key1;
    @NonNull
    public final android.widget.Button key2;
    @NonNull
    public final android.widget.Button key3;
    @NonNull
    public final android.widget.Button key4;
    @NonNull
    public final android.widget.Button key5;
    @NonNull
    public final android.widget.Button key6;
    @NonNull
    public final android.widget.Button key7;
    @NonNull
    public final android.widget.Button key8;
    @NonNull
    public final android.widget.Button key9;

    /**
     * Backspace is an ImageButton, not a Button like the digit keys, so it has no text of its own.
     */
    @NonNull
    public final android.widget.ImageButton keyBackspace;
    /**
     * The GridLayout container of the keypad is bound as well, so callers can act on the whole
     * keypad at once as well as on single keys.
     */
    @NonNull
    public final android.widget.GridLayout keypad;

    @NonNull
    public final android.widget.TextView pinError;
    @NonNull
    public final android.widget.ImageView pinLogo;

    /**
     * Unlike the other plain widgets, this secondary action is a MaterialButton.
     */
    @NonNull
    public final com.google.android.material.button.MaterialButton pinSecondary;

    @NonNull
    public final android.widget.TextView pinSubtitle;
    @NonNull
    public final android.widget.TextView pinTitle;

    /**
     * Private, so instances come only from bind, which guarantees that every argument is non-null;
     * the parameters follow the order of the fields.
     */
    private ActivityPinBinding(@NonNull android.widget.LinearLayout rootView,
                               @NonNull android.widget.ImageView dot1,
                               @NonNull android.widget.ImageView dot2,
                               @NonNull android.widget.ImageView dot3,
                               @NonNull android.widget.ImageView dot4,
                               @NonNull android.widget.Button key0,
                               @NonNull android.widget.Button key1,
                               @NonNull android.widget.Button key2,
                               @NonNull android.widget.Button key3,
                               @NonNull android.widget.Button key4,
                               @NonNull android.widget.Button key5,
                               @NonNull android.widget.Button key6,
                               @NonNull android.widget.Button key7,
                               @NonNull android.widget.Button key8,
                               @NonNull android.widget.Button key9,
                               @NonNull android.widget.ImageButton keyBackspace,
                               @NonNull android.widget.GridLayout keypad,
                               @NonNull android.widget.TextView pinError,
                               @NonNull android.widget.ImageView pinLogo,
                               @NonNull com.google.android.material.button.MaterialButton pinSecondary,
                               @NonNull android.widget.TextView pinSubtitle,
                               @NonNull android.widget.TextView pinTitle) {
        this.rootView = rootView;

        this.dot1 = dot1;
        this.dot2 = dot2;
        this.dot3 = dot3;
        this.dot4 = dot4;

        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;

        this.keyBackspace = keyBackspace;
        this.keypad = keypad;

        this.pinError = pinError;
        this.pinLogo = pinLogo;

        this.pinSecondary = pinSecondary;

        this.pinSubtitle = pinSubtitle;
        this.pinTitle = pinTitle;
    }

    @Override
    @NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPinBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPinBinding inflate(@NonNull android.view.LayoutInflater inflater,
                                             @Nullable android.view.ViewGroup parent,
                                             boolean attachToParent) {
        // The inflater never attaches; the view returned is the layout root itself, and the parent
        // only informs layout params. Attaching is done by hand just below.
        android.view.View view = inflater.inflate(R.layout.activity_pin, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ActivityPinBinding bind(@NonNull android.view.View root) {
        // Holds the ID currently being looked up, so each throw reports exactly the view whose
        // lookup just returned null.
        int id;

        id = R.id.dot1;
        // findChildViewById searches root's descendants, not root itself; a match of an
        // incompatible type fails with ClassCastException at this assignment.
        android.widget.ImageView dot1 = ViewBindings.findChildViewById(root, id);
        if (dot1 == null) {
            // getResourceName turns the int ID into its package:type/entry name for the message;
            // resolving it needs the root's Resources.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.dot2;
        android.widget.ImageView dot2 = ViewBindings.findChildViewById(root, id);
        if (dot2 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.dot3;
        android.widget.ImageView dot3 = ViewBindings.findChildViewById(root, id);
        if (dot3 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.dot4;
        android.widget.ImageView dot4 = ViewBindings.findChildViewById(root, id);
        if (dot4 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // Digit keys are checked from key0 up to key9, after all four image views.
        id = R.id.key0;
        android.widget.Button key0 = ViewBindings.findChildViewById(root, id);
        if (key0 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key1;
        android.widget.Button key1 = ViewBindings.findChildViewById(root, id);
        if (key1 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key2;
        android.widget.Button key2 = ViewBindings.findChildViewById(root, id);
        if (key2 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key3;
        android.widget.Button key3 = ViewBindings.findChildViewById(root, id);
        if (key3 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key4;
        android.widget.Button key4 = ViewBindings.findChildViewById(root, id);
        if (key4 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key5;
        android.widget.Button key5 = ViewBindings.findChildViewById(root, id);
        if (key5 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key6;
        android.widget.Button key6 = ViewBindings.findChildViewById(root, id);
        if (key6 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key7;
        android.widget.Button key7 = ViewBindings.findChildViewById(root, id);
        if (key7 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key8;
        android.widget.Button key8 = ViewBindings.findChildViewById(root, id);
        if (key8 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.key9;
        android.widget.Button key9 = ViewBindings.findChildViewById(root, id);
        if (key9 == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // Backspace is checked after the ten digit keys and before the grid that holds them.
        id = R.id.keyBackspace;
        android.widget.ImageButton keyBackspace = ViewBindings.findChildViewById(root, id);
        if (keyBackspace == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The grid itself is looked up below root too, so it cannot be the root view passed in.
        id = R.id.keypad;
        android.widget.GridLayout keypad = ViewBindings.findChildViewById(root, id);
        if (keypad == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.pinError;
        android.widget.TextView pinError = ViewBindings.findChildViewById(root, id);
        if (pinError == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.pinLogo;
        android.widget.ImageView pinLogo = ViewBindings.findChildViewById(root, id);
        if (pinLogo == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The declared type here is MaterialButton, so a plain Button carrying this ID would fail
        // the assignment.
        id = R.id.pinSecondary;
        com.google.android.material.button.MaterialButton pinSecondary =
                ViewBindings.findChildViewById(root, id);
        if (pinSecondary == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        id = R.id.pinSubtitle;
        android.widget.TextView pinSubtitle = ViewBindings.findChildViewById(root, id);
        if (pinSubtitle == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // This is the last lookup; reaching the constructor means all twenty-one views were found.
        id = R.id.pinTitle;
        android.widget.TextView pinTitle = ViewBindings.findChildViewById(root, id);
        if (pinTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }

        // The unchecked cast requires root to be a LinearLayout; any other root type throws
        // ClassCastException here, after all lookups have passed.
        return new ActivityPinBinding(
                (android.widget.LinearLayout) root,
                dot1, dot2, dot3, dot4,
                key0, key1, key2, key3, key4, key5, key6, key7, key8, key9,
                keyBackspace,
                keypad,
                pinError,
                pinLogo,
                pinSecondary,
                pinSubtitle,
                pinTitle
        );
    }
}
