/*
 * Gives typed access to the views of the activity_home layout, so callers can reach each one
 * without their own lookups. Either inflate overload inflates the layout and hands its root to
 * bind. bind searches that tree for every child id in a fixed order and calls the private
 * constructor only if all of them are found. As a result, a binding exists only when every public
 * field can be filled. A missing view instead ends binding with a NullPointerException that names
 * its id, and the root must be a CoordinatorLayout because bind casts it to one.
 */
package com.priverel.listener.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.priverel.listener.R;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. It is the same object bind received, typed by the
   * cast bind makes before calling the constructor.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * aboutInput, ageInput and nameInput are the three TextInputEditText fields. Like every public
   * field here, each is final and set once by the constructor, so it cannot be pointed at another
   * view later.
   */
  @NonNull
  public final TextInputEditText aboutInput;

  @NonNull
  public final TextInputEditText ageInput;

  /**
   * balanceAvailable, balanceEarned and balanceWithdrawn are plain TextViews, while balanceChip is
   * a Material Chip. Each declared type is a contract with the layout: bind assigns the generic
   * lookup result to a variable of that type, so a view of another class under that id fails there
   * with a ClassCastException.
   */
  @NonNull
  public final TextView balanceAvailable;

  @NonNull
  public final Chip balanceChip;

  @NonNull
  public final TextView balanceEarned;

  @NonNull
  public final TextView balanceWithdrawn;

  /**
   * Bound as the single BottomNavigationView. This class holds it beside the four ScrollView pages
   * (homePage, profilePage, statsPage and walletPage) but does not itself switch between those
   * pages.
   */
  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final MaterialButton deleteAccountButton;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView greetingText;

  @NonNull
  public final ScrollView homePage;

  @NonNull
  public final MaterialButton logoutButton;

  @NonNull
  public final TextInputEditText nameInput;

  /**
   * payoutsContainer, recentCallsContainer and reviewsContainer are typed as LinearLayout, so
   * callers can use LinearLayout methods on them without a cast.
   */
  @NonNull
  public final LinearLayout payoutsContainer;

  /**
   * payoutsEmpty, reviewsEmpty and statsEmpty are ordinary TextViews. The binding only holds them
   * and sets no text or visibility on them.
   */
  @NonNull
  public final TextView payoutsEmpty;

  @NonNull
  public final ScrollView profilePage;

  @NonNull
  public final LinearLayout recentCallsContainer;

  @NonNull
  public final LinearLayout reviewsContainer;

  @NonNull
  public final TextView reviewsEmpty;

  @NonNull
  public final MaterialButton saveProfileButton;

  @NonNull
  public final TextView statsCalls;

  @NonNull
  public final TextView statsEmpty;

  @NonNull
  public final TextView statsMinutes;

  @NonNull
  public final ScrollView statsPage;

  @NonNull
  public final TextView statsRating;

  /**
   * statusDot is the only ImageView in this binding. Changing it to another class requires the
   * layout view under R.id.statusDot to change with it, or bind fails at that lookup.
   */
  @NonNull
  public final ImageView statusDot;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialButton toggleStatusButton;

  @NonNull
  public final MaterialButton updateButton;

  /**
   * Typed as MaterialCardView. updateTitle, updateNotes and updateButton are found by their own
   * ids, independently of this field.
   */
  @NonNull
  public final MaterialCardView updateCard;

  @NonNull
  public final TextView updateNotes;

  @NonNull
  public final TextView updateTitle;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final ScrollView walletPage;

  @NonNull
  public final MaterialButton withdrawButton;

  private ActivityHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputEditText aboutInput, @NonNull TextInputEditText ageInput,
      @NonNull TextView balanceAvailable, @NonNull Chip balanceChip,
      @NonNull TextView balanceEarned, @NonNull TextView balanceWithdrawn,
      @NonNull BottomNavigationView bottomNav, @NonNull MaterialButton deleteAccountButton,
      @NonNull TextView emailText, @NonNull TextView greetingText, @NonNull ScrollView homePage,
      @NonNull MaterialButton logoutButton, @NonNull TextInputEditText nameInput,
      @NonNull LinearLayout payoutsContainer, @NonNull TextView payoutsEmpty,
      @NonNull ScrollView profilePage, @NonNull LinearLayout recentCallsContainer,
      @NonNull LinearLayout reviewsContainer, @NonNull TextView reviewsEmpty,
      @NonNull MaterialButton saveProfileButton, @NonNull TextView statsCalls,
      @NonNull TextView statsEmpty, @NonNull TextView statsMinutes, @NonNull ScrollView statsPage,
      @NonNull TextView statsRating, @NonNull ImageView statusDot, @NonNull TextView statusText,
      @NonNull MaterialButton toggleStatusButton, @NonNull MaterialButton updateButton,
      @NonNull MaterialCardView updateCard, @NonNull TextView updateNotes,
      @NonNull TextView updateTitle, @NonNull TextView versionText, @NonNull ScrollView walletPage,
      @NonNull MaterialButton withdrawButton) {
    // Plain stores with no lookup or check. Adding a view means adding a parameter, a field and a
    // matching lookup in bind, all in step.
    this.rootView = rootView;
    this.aboutInput = aboutInput;
    this.ageInput = ageInput;
    this.balanceAvailable = balanceAvailable;
    this.balanceChip = balanceChip;
    this.balanceEarned = balanceEarned;
    this.balanceWithdrawn = balanceWithdrawn;
    this.bottomNav = bottomNav;
    this.deleteAccountButton = deleteAccountButton;
    this.emailText = emailText;
    this.greetingText = greetingText;
    this.homePage = homePage;
    this.logoutButton = logoutButton;
    this.nameInput = nameInput;
    this.payoutsContainer = payoutsContainer;
    this.payoutsEmpty = payoutsEmpty;
    this.profilePage = profilePage;
    this.recentCallsContainer = recentCallsContainer;
    this.reviewsContainer = reviewsContainer;
    this.reviewsEmpty = reviewsEmpty;
    this.saveProfileButton = saveProfileButton;
    this.statsCalls = statsCalls;
    this.statsEmpty = statsEmpty;
    this.statsMinutes = statsMinutes;
    this.statsPage = statsPage;
    this.statsRating = statsRating;
    this.statusDot = statusDot;
    this.statusText = statusText;
    this.toggleStatusButton = toggleStatusButton;
    this.updateButton = updateButton;
    this.updateCard = updateCard;
    this.updateNotes = updateNotes;
    this.updateTitle = updateTitle;
    this.versionText = versionText;
    this.walletPage = walletPage;
    this.withdrawButton = withdrawButton;
  }

  /**
   * Returns the inflated or bound root, typed as CoordinatorLayout rather than plain View, so
   * callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. LayoutInflater then has no parent to build the root's layout params
   * from, so layout attributes on the root element are dropped until something adds it to a
   * container.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent gives the root layout params generated by that parent, even when
   * attachToParent is false.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false. With true, LayoutInflater would return the parent
    // rather than the layout root, and bind would then look up ids under the wrong view.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // Attaching is done by hand after inflation. If attachToParent is true while parent is null,
    // addView throws a NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation is finished here; all lookups and the root cast happen in bind.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree, not only one made by inflate. For every field it takes the
   * first view below rootView whose id matches, and it returns a binding only if all the ids
   * resolve.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view still in "id".
    int id;
    // A labeled block lets any failed lookup jump to the single error path after the block with
    // one break. The successful path leaves the block only through its return.
    missingId: {
      // Lookups run in the same alphabetical order as the fields, so the error names the first
      // missing id in that order, not every missing one.
      id = R.id.aboutInput;
      // ViewBindings.findChildViewById searches the views under rootView rather than rootView
      // itself. It returns null if nothing matches or if rootView is not a ViewGroup.
      TextInputEditText aboutInput = ViewBindings.findChildViewById(rootView, id);
      // Example: if only statsPage were absent, every lookup before it succeeds, id is left as
      // R.id.statsPage, and the exception message ends with id/statsPage.
      if (aboutInput == null) {
        break missingId;
      }

      id = R.id.ageInput;
      TextInputEditText ageInput = ViewBindings.findChildViewById(rootView, id);
      if (ageInput == null) {
        break missingId;
      }

      id = R.id.balanceAvailable;
      TextView balanceAvailable = ViewBindings.findChildViewById(rootView, id);
      if (balanceAvailable == null) {
        break missingId;
      }

      id = R.id.balanceChip;
      Chip balanceChip = ViewBindings.findChildViewById(rootView, id);
      if (balanceChip == null) {
        break missingId;
      }

      id = R.id.balanceEarned;
      TextView balanceEarned = ViewBindings.findChildViewById(rootView, id);
      if (balanceEarned == null) {
        break missingId;
      }

      id = R.id.balanceWithdrawn;
      TextView balanceWithdrawn = ViewBindings.findChildViewById(rootView, id);
      if (balanceWithdrawn == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.deleteAccountButton;
      MaterialButton deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.greetingText;
      TextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      id = R.id.homePage;
      ScrollView homePage = ViewBindings.findChildViewById(rootView, id);
      if (homePage == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      MaterialButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.payoutsContainer;
      LinearLayout payoutsContainer = ViewBindings.findChildViewById(rootView, id);
      if (payoutsContainer == null) {
        break missingId;
      }

      id = R.id.payoutsEmpty;
      TextView payoutsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (payoutsEmpty == null) {
        break missingId;
      }

      id = R.id.profilePage;
      ScrollView profilePage = ViewBindings.findChildViewById(rootView, id);
      if (profilePage == null) {
        break missingId;
      }

      id = R.id.recentCallsContainer;
      LinearLayout recentCallsContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentCallsContainer == null) {
        break missingId;
      }

      id = R.id.reviewsContainer;
      LinearLayout reviewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewsContainer == null) {
        break missingId;
      }

      id = R.id.reviewsEmpty;
      TextView reviewsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (reviewsEmpty == null) {
        break missingId;
      }

      id = R.id.saveProfileButton;
      MaterialButton saveProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (saveProfileButton == null) {
        break missingId;
      }

      id = R.id.statsCalls;
      TextView statsCalls = ViewBindings.findChildViewById(rootView, id);
      if (statsCalls == null) {
        break missingId;
      }

      id = R.id.statsEmpty;
      TextView statsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (statsEmpty == null) {
        break missingId;
      }

      id = R.id.statsMinutes;
      TextView statsMinutes = ViewBindings.findChildViewById(rootView, id);
      if (statsMinutes == null) {
        break missingId;
      }

      // Each page is looked up by id like any other view. A layout variant lacking one of the
      // ScrollView pages cannot be bound at all.
      id = R.id.statsPage;
      ScrollView statsPage = ViewBindings.findChildViewById(rootView, id);
      if (statsPage == null) {
        break missingId;
      }

      id = R.id.statsRating;
      TextView statsRating = ViewBindings.findChildViewById(rootView, id);
      if (statsRating == null) {
        break missingId;
      }

      id = R.id.statusDot;
      ImageView statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.toggleStatusButton;
      MaterialButton toggleStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleStatusButton == null) {
        break missingId;
      }

      id = R.id.updateButton;
      MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.updateCard;
      MaterialCardView updateCard = ViewBindings.findChildViewById(rootView, id);
      if (updateCard == null) {
        break missingId;
      }

      id = R.id.updateNotes;
      TextView updateNotes = ViewBindings.findChildViewById(rootView, id);
      if (updateNotes == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.walletPage;
      ScrollView walletPage = ViewBindings.findChildViewById(rootView, id);
      if (walletPage == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return below means every variable in the block is
      // non-null.
      id = R.id.withdrawButton;
      MaterialButton withdrawButton = ViewBindings.findChildViewById(rootView, id);
      if (withdrawButton == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a CoordinatorLayout; any other root class
      // throws a ClassCastException here even when all child ids are present.
      return new ActivityHomeBinding((CoordinatorLayout) rootView, aboutInput, ageInput,
          balanceAvailable, balanceChip, balanceEarned, balanceWithdrawn, bottomNav,
          deleteAccountButton, emailText, greetingText, homePage, logoutButton, nameInput,
          payoutsContainer, payoutsEmpty, profilePage, recentCallsContainer, reviewsContainer,
          reviewsEmpty, saveProfileButton, statsCalls, statsEmpty, statsMinutes, statsPage,
          statsRating, statusDot, statusText, toggleStatusButton, updateButton, updateCard,
          updateNotes, updateTitle, versionText, walletPage, withdrawButton);
    }
    // Reached only through a break, so id still holds the failing lookup. getResourceName turns it
    // into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException rather than returned as null, so the public fields never
    // need null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
