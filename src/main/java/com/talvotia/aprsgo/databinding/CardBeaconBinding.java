/*
 * Binds the beacon card layout, a CardView root holding seven TextViews, to typed final fields, so
 * callers can use them without repeated id searches. An instance comes either from inflate, which
 * builds the tree and then calls bind, or from bind alone on an existing card root, as
 * FragmentMainBinding does. bind checks the views one at a time and throws a NullPointerException
 * naming the first absent id.
 */
package com.talvotia.aprsgo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvotia.aprsgo.R;

public final class CardBeaconBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView beaconCounter;

  @NonNull
  public final TextView beaconCounterLabel;

  @NonNull
  public final TextView beaconEvery;

  @NonNull
  public final TextView beaconEveryLabel;

  @NonNull
  public final TextView beaconLasttime;

  @NonNull
  public final TextView beaconLasttimeLabel;

  @NonNull
  public final TextView beaconTitle;

  /**
   * bind has already checked every argument, so the fields are never null once an instance exists.
   */
  private CardBeaconBinding(@NonNull CardView rootView, @NonNull TextView beaconCounter,
      @NonNull TextView beaconCounterLabel, @NonNull TextView beaconEvery,
      @NonNull TextView beaconEveryLabel, @NonNull TextView beaconLasttime,
      @NonNull TextView beaconLasttimeLabel, @NonNull TextView beaconTitle) {
    this.rootView = rootView;
    this.beaconCounter = beaconCounter;
    this.beaconCounterLabel = beaconCounterLabel;
    this.beaconEvery = beaconEvery;
    this.beaconEveryLabel = beaconEveryLabel;
    this.beaconLasttime = beaconLasttime;
    this.beaconLasttimeLabel = beaconLasttimeLabel;
    this.beaconTitle = beaconTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBeaconBinding inflate(@NonNull LayoutInflater inflater) {
    // The card is built without a parent, so it gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardBeaconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_beacon, parent, false);
    // addView is done here rather than by the inflater. This keeps root equal to the card itself,
    // so bind can cast it to CardView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardBeaconBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so that after a break the code below knows which view was
    // missing. With beacon_every absent, for example, beacon_counter and beacon_counter_label pass
    // and the exception names beacon_every.
    missingId: {
      id = R.id.beacon_counter;
      TextView beaconCounter = ViewBindings.findChildViewById(rootView, id);
      if (beaconCounter == null) {
        break missingId;
      }

      id = R.id.beacon_counter_label;
      TextView beaconCounterLabel = ViewBindings.findChildViewById(rootView, id);
      if (beaconCounterLabel == null) {
        break missingId;
      }

      id = R.id.beacon_every;
      TextView beaconEvery = ViewBindings.findChildViewById(rootView, id);
      if (beaconEvery == null) {
        break missingId;
      }

      id = R.id.beacon_every_label;
      TextView beaconEveryLabel = ViewBindings.findChildViewById(rootView, id);
      if (beaconEveryLabel == null) {
        break missingId;
      }

      id = R.id.beacon_lasttime;
      TextView beaconLasttime = ViewBindings.findChildViewById(rootView, id);
      if (beaconLasttime == null) {
        break missingId;
      }

      id = R.id.beacon_lasttime_label;
      TextView beaconLasttimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (beaconLasttimeLabel == null) {
        break missingId;
      }

      id = R.id.beacon_title;
      TextView beaconTitle = ViewBindings.findChildViewById(rootView, id);
      if (beaconTitle == null) {
        break missingId;
      }

      return new CardBeaconBinding((CardView) rootView, beaconCounter, beaconCounterLabel,
          beaconEvery, beaconEveryLabel, beaconLasttime, beaconLasttimeLabel, beaconTitle);
    }
    // getResourceName maps the int id back to its resource name, so the message reads like
    // package:id/beacon_every instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
