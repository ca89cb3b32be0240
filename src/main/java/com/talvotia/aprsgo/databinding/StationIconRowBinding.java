/*
 * Wraps the station icon row layout, a ConstraintLayout root with a TextView and an ImageView, in
 * a holder with typed fields. inflate creates the row and calls bind. bind looks up both views and
 * throws a NullPointerException naming whichever is missing first.
 */
package com.talvotia.aprsgo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvotia.aprsgo.R;

public final class StationIconRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView imageView;

  private StationIconRowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.description = description;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationIconRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationIconRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so root stays the row's ConstraintLayout whatever
    // attachToParent is.
    View root = inflater.inflate(R.layout.station_icon_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationIconRowBinding bind(@NonNull View rootView) {
    int id;
    // description is checked before imageView, so if both are missing only description's name
    // appears in the message.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast.
      return new StationIconRowBinding((ConstraintLayout) rootView, description, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
