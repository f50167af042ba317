/*
 * Gives typed access to the activity_main layout under a ScrollView root. The layout holds two
 * input rows, each a TextInputLayout paired with the TextInputEditText for the same row, plus
 * buttons, text views and one image. inflate creates the layout and delegates to bind. bind checks
 * all twelve child ids in alphabetical order and builds an instance only if every one resolves.
 * Otherwise it throws a NullPointerException whose message is the resource name of the first id it
 * could not find.
 */
package com.priverel.listener.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priverel.listener.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private, and returned by getRoot typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton changeEmailButton;

  /**
   * codeInput and codeLayout, like emailInput and emailLayout, are separate fields found by
   * separate ids. The binding records no link between the edit text and the layout around it.
   */
  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final TextInputLayout codeLayout;

  @NonNull
  public final TextView codeSentText;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  /**
   * A plain TextView. Nothing here sets its text or visibility; it is only a reference.
   */
  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView logoImage;

  /**
   * primaryButton, resendButton and changeEmailButton are all MaterialButtons. Only the id decides
   * which field a button lands in, so swapping ids in the layout swaps the fields without any
   * error.
   */
  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton resendButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, called only from bind once all twelve references are known to be non-null.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton changeEmailButton, @NonNull TextInputEditText codeInput,
      @NonNull TextInputLayout codeLayout, @NonNull TextView codeSentText,
      @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailLayout,
      @NonNull TextView errorText, @NonNull ImageView logoImage,
      @NonNull MaterialButton primaryButton, @NonNull MaterialButton resendButton,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.changeEmailButton = changeEmailButton;
    this.codeInput = codeInput;
    this.codeLayout = codeLayout;
    this.codeSentText = codeSentText;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.errorText = errorText;
    this.logoImage = logoImage;
    this.primaryButton = primaryButton;
    this.resendButton = resendButton;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's own layout attributes have no parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the ScrollView root itself and not the
    // parent. Attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Called only when attachToParent is true, which requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view still in "id".
    int id;
    missingId: {
      // If, say, codeLayout is missing, changeEmailButton and codeInput are found first, id is
      // left at R.id.codeLayout, and the message ends with id/codeLayout.
      id = R.id.changeEmailButton;
      MaterialButton changeEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (changeEmailButton == null) {
        break missingId;
      }

      id = R.id.codeInput;
      // Assigning the generic result to a TextInputEditText variable checks its class. A view of
      // another class under this id throws a ClassCastException instead of the missing-view error.
      TextInputEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.codeLayout;
      TextInputLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout == null) {
        break missingId;
      }

      id = R.id.codeSentText;
      TextView codeSentText = ViewBindings.findChildViewById(rootView, id);
      if (codeSentText == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.resendButton;
      MaterialButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Casts the root passed to bind. Binding a tree whose top view is not a ScrollView throws a
      // ClassCastException here, after all the child lookups have passed.
      return new ActivityMainBinding((ScrollView) rootView, changeEmailButton, codeInput, codeLayout,
          codeSentText, emailInput, emailLayout, errorText, logoImage, primaryButton, resendButton,
          subtitleText, titleText);
    }
    // Resolves the id left by the last lookup before the break into a readable name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
