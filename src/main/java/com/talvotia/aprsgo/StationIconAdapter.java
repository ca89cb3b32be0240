package com.talvotia.aprsgo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter that draws each StationIconModel as an icon plus its name.
 */
public class StationIconAdapter extends ArrayAdapter<StationIconModel> {

    private final Context _Context;

    public StationIconAdapter(Context context, ArrayList<StationIconModel> icons) {
        // The layout id is 0 because getView inflates station_icon_row itself, so ArrayAdapter's
        // own view creation is never used.
        super(context, 0, icons);
        _Context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        StationIconModel icon = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The row takes its layout params from parent, but attachToRoot must stay false
            // because the adapter view attaches it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.station_icon_row, parent, false);
        }
        // Lookup view for data population
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView description = convertView.findViewById(R.id.description);
        // Populate the data into the template view using the data object
        if ( icon != null ) {
            imageView.setImageResource(icon.ImageResID);
            description.setText(icon.Type);
        }
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Dropdown rows reuse the same row layout.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflate the custom layout for dropdown items
        return getView(position, convertView, parent);
    }

}
