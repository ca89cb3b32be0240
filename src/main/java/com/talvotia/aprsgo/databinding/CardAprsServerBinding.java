/*
 * Wraps the APRS server card layout, a CardView root holding five TextViews, in an object with one
 * final field per view. The inflate overloads build the view tree and pass its root to bind.
 * FragmentMainBinding calls bind directly on a card already inside its own layout. bind resolves
 * the views in a fixed order and stops at the first one that is absent.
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

public final class CardAprsServerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView aprsSrvStatus;

  @NonNull
  public final TextView aprsSrvTitle;

  @NonNull
  public final TextView aprsSrvUrl;

  @NonNull
  public final TextView aprsSrvVerified;

  @NonNull
  public final TextView txtActions;

  /**
   * Private, and bind is the only caller. bind reaches it only after all five lookups returned a
   * view, which is what makes the NonNull fields hold.
   */
  private CardAprsServerBinding(@NonNull CardView rootView, @NonNull TextView aprsSrvStatus,
      @NonNull TextView aprsSrvTitle, @NonNull TextView aprsSrvUrl,
      @NonNull TextView aprsSrvVerified, @NonNull TextView txtActions) {
    this.rootView = rootView;
    this.aprsSrvStatus = aprsSrvStatus;
    this.aprsSrvTitle = aprsSrvTitle;
    this.aprsSrvUrl = aprsSrvUrl;
    this.aprsSrvVerified = aprsSrvVerified;
    this.txtActions = txtActions;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardAprsServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardAprsServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the card the parent's layout params without adding
    // it. addView then attaches it only when the caller asked.
    View root = inflater.inflate(R.layout.card_aprs_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardAprsServerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow declaration order. If aprs_srv_url and txtActions were both absent, the break
    // after aprs_srv_url fires first and only that name reaches the exception.
    missingId: {
      id = R.id.aprs_srv_status;
      TextView aprsSrvStatus = ViewBindings.findChildViewById(rootView, id);
      if (aprsSrvStatus == null) {
        break missingId;
      }

      id = R.id.aprs_srv_title;
      TextView aprsSrvTitle = ViewBindings.findChildViewById(rootView, id);
      if (aprsSrvTitle == null) {
        break missingId;
      }

      id = R.id.aprs_srv_url;
      TextView aprsSrvUrl = ViewBindings.findChildViewById(rootView, id);
      if (aprsSrvUrl == null) {
        break missingId;
      }

      id = R.id.aprs_srv_verified;
      TextView aprsSrvVerified = ViewBindings.findChildViewById(rootView, id);
      if (aprsSrvVerified == null) {
        break missingId;
      }

      id = R.id.txtActions;
      TextView txtActions = ViewBindings.findChildViewById(rootView, id);
      if (txtActions == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here, after all lookups have
      // succeeded.
      return new CardAprsServerBinding((CardView) rootView, aprsSrvStatus, aprsSrvTitle, aprsSrvUrl,
          aprsSrvVerified, txtActions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
