/*
 * Binds the main fragment layout, a NestedScrollView root with three included cards, by handing
 * each card to its own binding class. bind finds each card's root view by id and at once calls
 * that card's bind on it, so the result is a tree of bindings. The fragment's fields expose these
 * card bindings rather than raw views. A missing card, or a missing view inside a card, stops the
 * whole bind with a NullPointerException.
 */
package com.talvotia.aprsgo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvotia.aprsgo.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardAprsServerBinding cardAprsServer;

  @NonNull
  public final CardBeaconBinding cardBeacon;

  @NonNull
  public final CardGpsBinding cardGPS;

  @NonNull
  public final NestedScrollView mainFragment;

  private FragmentMainBinding(@NonNull NestedScrollView rootView,
      @NonNull CardAprsServerBinding cardAprsServer, @NonNull CardBeaconBinding cardBeacon,
      @NonNull CardGpsBinding cardGPS, @NonNull NestedScrollView mainFragment) {
    this.rootView = rootView;
    this.cardAprsServer = cardAprsServer;
    this.cardBeacon = cardBeacon;
    this.cardGPS = cardGPS;
    this.mainFragment = mainFragment;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cardAprsServer;
      View cardAprsServer = ViewBindings.findChildViewById(rootView, id);
      if (cardAprsServer == null) {
        break missingId;
      }
      // If the card root exists but lacks one of its own views, CardAprsServerBinding.bind throws
      // here with that inner id. The code after the labelled block is then never reached.
      CardAprsServerBinding binding_cardAprsServer = CardAprsServerBinding.bind(cardAprsServer);

      id = R.id.cardBeacon;
      View cardBeacon = ViewBindings.findChildViewById(rootView, id);
      if (cardBeacon == null) {
        break missingId;
      }
      CardBeaconBinding binding_cardBeacon = CardBeaconBinding.bind(cardBeacon);

      id = R.id.cardGPS;
      View cardGPS = ViewBindings.findChildViewById(rootView, id);
      if (cardGPS == null) {
        break missingId;
      }
      CardGpsBinding binding_cardGPS = CardGpsBinding.bind(cardGPS);

      // This field's view is the root itself, so it is taken by cast rather than by a child
      // search, which only looks below rootView. mainFragment and rootView are the same object.
      NestedScrollView mainFragment = (NestedScrollView) rootView;

      return new FragmentMainBinding((NestedScrollView) rootView, binding_cardAprsServer,
          binding_cardBeacon, binding_cardGPS, mainFragment);
    }
    // Only the three card ids can reach this point, since a failure inside a card was already
    // thrown by that card's bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
