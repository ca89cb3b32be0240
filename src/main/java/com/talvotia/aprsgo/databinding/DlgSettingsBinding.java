/*
 * Binds the settings dialog layout, a ConstraintLayout root holding text inputs, a checkbox,
 * spinners and a radio group with its buttons, to typed final fields. Either inflate overload
 * builds the tree and hands it to bind, or bind is called on an existing root. bind looks up the
 * ten views in order and throws on the first one missing. A caller holding an instance can
 * therefore use every field without null checks.
 */
package com.talvotia.aprsgo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvotia.aprsgo.R;

public final class DlgSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBoxBeepOnTX;

  @NonNull
  public final EditText editTextMyCall;

  @NonNull
  public final EditText editTextPassword;

  /**
   * The group and its two buttons are kept as separate fields. The current choice can be read from
   * the group's checked id or from each button's checked state.
   */
  @NonNull
  public final RadioGroup radioGroupUnits;

  @NonNull
  public final RadioButton radioImperial;

  @NonNull
  public final RadioButton radioMetric;

  @NonNull
  public final Spinner spinnerAPRSservers;

  @NonNull
  public final Spinner spinnerBeaconingIntervals;

  @NonNull
  public final Spinner spinnerIconText;

  @NonNull
  public final TextView textViewSettingsTitle;

  /**
   * Private and reached only from bind, which has already found all ten views.
   */
  private DlgSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBoxBeepOnTX,
      @NonNull EditText editTextMyCall, @NonNull EditText editTextPassword,
      @NonNull RadioGroup radioGroupUnits, @NonNull RadioButton radioImperial,
      @NonNull RadioButton radioMetric, @NonNull Spinner spinnerAPRSservers,
      @NonNull Spinner spinnerBeaconingIntervals, @NonNull Spinner spinnerIconText,
      @NonNull TextView textViewSettingsTitle) {
    this.rootView = rootView;
    this.checkBoxBeepOnTX = checkBoxBeepOnTX;
    this.editTextMyCall = editTextMyCall;
    this.editTextPassword = editTextPassword;
    this.radioGroupUnits = radioGroupUnits;
    this.radioImperial = radioImperial;
    this.radioMetric = radioMetric;
    this.spinnerAPRSservers = spinnerAPRSservers;
    this.spinnerBeaconingIntervals = spinnerBeaconingIntervals;
    this.spinnerIconText = spinnerIconText;
    this.textViewSettingsTitle = textViewSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, which leaves the root without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so root is the ConstraintLayout itself and not the
    // parent. Attaching, when requested, happens in the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.dlg_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Every step stores its id before searching, so any break leaves id naming the first view not
    // found. With editTextPassword absent, for instance, the checkbox and editTextMyCall pass and
    // the exception reports editTextPassword.
    missingId: {
      id = R.id.checkBoxBeepOnTX;
      CheckBox checkBoxBeepOnTX = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxBeepOnTX == null) {
        break missingId;
      }

      id = R.id.editTextMyCall;
      EditText editTextMyCall = ViewBindings.findChildViewById(rootView, id);
      if (editTextMyCall == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.radioGroupUnits;
      RadioGroup radioGroupUnits = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupUnits == null) {
        break missingId;
      }

      // The radio buttons are searched from the root, not from radioGroupUnits. The child search
      // reaches nested descendants, so buttons inside the group are still found.
      id = R.id.radioImperial;
      RadioButton radioImperial = ViewBindings.findChildViewById(rootView, id);
      if (radioImperial == null) {
        break missingId;
      }

      id = R.id.radioMetric;
      RadioButton radioMetric = ViewBindings.findChildViewById(rootView, id);
      if (radioMetric == null) {
        break missingId;
      }

      id = R.id.spinnerAPRSservers;
      Spinner spinnerAPRSservers = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAPRSservers == null) {
        break missingId;
      }

      id = R.id.spinnerBeaconingIntervals;
      Spinner spinnerBeaconingIntervals = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBeaconingIntervals == null) {
        break missingId;
      }

      id = R.id.spinnerIconText;
      Spinner spinnerIconText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIconText == null) {
        break missingId;
      }

      id = R.id.textViewSettingsTitle;
      TextView textViewSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSettingsTitle == null) {
        break missingId;
      }

      // Casting to ConstraintLayout throws ClassCastException if bind was given a root of another
      // type.
      return new DlgSettingsBinding((ConstraintLayout) rootView, checkBoxBeepOnTX, editTextMyCall,
          editTextPassword, radioGroupUnits, radioImperial, radioMetric, spinnerAPRSservers,
          spinnerBeaconingIntervals, spinnerIconText, textViewSettingsTitle);
    }
    // getResourceName makes the message show the id's resource name rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
