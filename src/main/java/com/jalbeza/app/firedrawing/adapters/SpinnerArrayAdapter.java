/*
 * Spinner adapter whose row count comes from the String array given to ArrayAdapter, while each
 * row's label and icon come from the AdapterItem at the same index; closed and drop-down views
 * both use getCustomView.
 */
package com.jalbeza.app.firedrawing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeza.app.firedrawing.R;

public class SpinnerArrayAdapter extends ArrayAdapter<String>{

	Context ctx;
	AdapterItem[] objects;
	public SpinnerArrayAdapter(Context context, int textViewResourceId,
			String[] objects, AdapterItem[] obj) {
		super(context, textViewResourceId, objects);
		// obj must be at least as long as the String array, or the last rows index past its end.
		this.objects = obj;
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getCustomView(position, cnvtView, prnt);
	}
	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		return getCustomView(pos, cnvtView, prnt);
	}

	public View getCustomView(int pos, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(getContext());

		// A new row is inflated on each call, ignoring convertView.
		View mySpinner = inflater.inflate(R.layout.dialog_item, parent,
				false);

		TextView main_text = (TextView) mySpinner
				.findViewById(R.id.textViewItem);
		main_text.setText(objects[pos].getName());

		ImageView left_icon = (ImageView) mySpinner
				.findViewById(R.id.imageViewItem);
		left_icon.setImageDrawable(objects[pos].getImg());

		return mySpinner;

	}
}
