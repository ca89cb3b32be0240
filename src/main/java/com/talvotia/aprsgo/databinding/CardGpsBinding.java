/*
 * Holds the seven TextViews of the GPS card layout, whose root is a CardView, as final typed
 * fields. inflate turns the layout resource into a view tree and passes it to bind. bind can also
 * be applied to a card already inside a larger layout, which is how FragmentMainBinding gets it.
 * Every lookup must succeed before an instance exists.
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

public final class CardGpsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView gpsAccuracy;

  @NonNull
  public final TextView gpsAccuracyLabel;

  @NonNull
  public final TextView gpsLatlon;

  @NonNull
  public final TextView gpsLatlonLabel;

  @NonNull
  public final TextView gpsSpeed;

  @NonNull
  public final TextView gpsSpeedLabel;

  @NonNull
  public final TextView gpsTitle;

  /**
   * Only bind calls this, and only after all seven views were found.
   */
  private CardGpsBinding(@NonNull CardView rootView, @NonNull TextView gpsAccuracy,
      @NonNull TextView gpsAccuracyLabel, @NonNull TextView gpsLatlon,
      @NonNull TextView gpsLatlonLabel, @NonNull TextView gpsSpeed,
      @NonNull TextView gpsSpeedLabel, @NonNull TextView gpsTitle) {
    this.rootView = rootView;
    this.gpsAccuracy = gpsAccuracy;
    this.gpsAccuracyLabel = gpsAccuracyLabel;
    this.gpsLatlon = gpsLatlon;
    this.gpsLatlonLabel = gpsLatlonLabel;
    this.gpsSpeed = gpsSpeed;
    this.gpsSpeedLabel = gpsSpeedLabel;
    this.gpsTitle = gpsTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardGpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardGpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here whatever the argument, so the returned view is the card root, which
    // bind needs. The manual addView below attaches it when requested. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.card_gps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardGpsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is a single failure exit: any null lookup breaks out to the throw below,
    // with id still set to the view that was not found.
    missingId: {
      // The search starts from rootView's children, so an id carried only by the root card itself
      // would not be found.
      id = R.id.gps_accuracy;
      TextView gpsAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (gpsAccuracy == null) {
        break missingId;
      }

      id = R.id.gps_accuracy_label;
      TextView gpsAccuracyLabel = ViewBindings.findChildViewById(rootView, id);
      if (gpsAccuracyLabel == null) {
        break missingId;
      }

      id = R.id.gps_latlon;
      TextView gpsLatlon = ViewBindings.findChildViewById(rootView, id);
      if (gpsLatlon == null) {
        break missingId;
      }

      id = R.id.gps_latlon_label;
      TextView gpsLatlonLabel = ViewBindings.findChildViewById(rootView, id);
      if (gpsLatlonLabel == null) {
        break missingId;
      }

      id = R.id.gps_speed;
      TextView gpsSpeed = ViewBindings.findChildViewById(rootView, id);
      if (gpsSpeed == null) {
        break missingId;
      }

      id = R.id.gps_speed_label;
      TextView gpsSpeedLabel = ViewBindings.findChildViewById(rootView, id);
      if (gpsSpeedLabel == null) {
        break missingId;
      }

      id = R.id.gps_title;
      TextView gpsTitle = ViewBindings.findChildViewById(rootView, id);
      if (gpsTitle == null) {
        break missingId;
      }

      // The CardView cast runs last. A root of another type passes every lookup and then fails
      // here with ClassCastException.
      return new CardGpsBinding((CardView) rootView, gpsAccuracy, gpsAccuracyLabel, gpsLatlon,
          gpsLatlonLabel, gpsSpeed, gpsSpeedLabel, gpsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
