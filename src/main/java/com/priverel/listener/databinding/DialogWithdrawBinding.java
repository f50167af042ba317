/*
 * Gives typed access to the two text inputs of the dialog_withdraw layout, withdrawAmount and
 * withdrawCard, under a LinearLayout root. inflate creates the layout and passes its root to bind.
 * bind finds both ids below that root and builds the binding only if both exist. If either is
 * missing, it throws a NullPointerException naming the first missing id.
 */
package com.priverel.listener.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.priverel.listener.R;

public final class DialogWithdrawBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText withdrawAmount;

  @NonNull
  public final TextInputEditText withdrawCard;

  /**
   * Private; bind calls it only after both lookups return non-null.
   */
  private DialogWithdrawBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText withdrawAmount, @NonNull TextInputEditText withdrawCard) {
    this.rootView = rootView;
    this.withdrawAmount = withdrawAmount;
    this.withdrawCard = withdrawCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.dialog_withdraw, parent, false);
    // A true attachToParent with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWithdrawBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view still in "id".
    int id;
    missingId: {
      // withdrawAmount is checked before withdrawCard, so if both are missing the error names
      // withdrawAmount.
      id = R.id.withdrawAmount;
      TextInputEditText withdrawAmount = ViewBindings.findChildViewById(rootView, id);
      if (withdrawAmount == null) {
        break missingId;
      }

      id = R.id.withdrawCard;
      TextInputEditText withdrawCard = ViewBindings.findChildViewById(rootView, id);
      if (withdrawCard == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; any other class fails this cast.
      return new DialogWithdrawBinding((LinearLayout) rootView, withdrawAmount, withdrawCard);
    }
    // Reached only when a lookup failed. id holds that view's id, which getResourceName turns into
    // the name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
