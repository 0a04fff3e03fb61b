package com.jalbeza.app.firedrawing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeza.app.firedrawing.R;

public class BrushAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;
	private static final int RESOURCE = R.layout.dialog_item;

	public BrushAdapter(Context context,
			AdapterItem[] items) {
		super(context, RESOURCE, items);

		inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		View row = convertView;

		if (row == null)
		{
			row = inflater.inflate(RESOURCE, null);

			holder = new ViewHolder();
			holder.textViewItem = (TextView) row.findViewById(R.id.textViewItem);
			holder.imageViewItem = (ImageView) row.findViewById(R.id.imageViewItem);
			row.setTag(holder);
		} else
		{
			holder = (ViewHolder) row.getTag();
		}

		// bind the data to the view object
		AdapterItem item = (AdapterItem) getItem(position);
		holder.textViewItem.setText(item.getName());
		holder.imageViewItem.setImageDrawable(item.getImg());

		if (item.getImgId() != null){
			Animation an = AnimationUtils.loadAnimation(getContext(), item.getImgId());
			if (an != null)
				holder.imageViewItem.startAnimation(an);
		}

		return row;
	}

	// ViewHolder lets us access the views without having to use multiple calls
	// to findViewById()
	// this saves using up the cpu since findViewById does a depth first
	// search/traversal of the tree
	static class ViewHolder
	{
		TextView textViewItem;
		ImageView imageViewItem;
	}

}
