/*
 * Binds each Item in the list to a grid cell that shows its title and bitmap, and reuses recycled
 * cells through a RecordHolder kept as the view tag. The cell whose title equals the file name
 * given to the constructor is painted yellow and marked selected.
 */
package com.zenrolio.animationmaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomGridViewAdapter extends ArrayAdapter<Item> {
	Context context;
	int layoutResourceId;
	ArrayList<Item> data = new ArrayList<Item>();
	/**
	 * The row whose title is this file name is highlighted.
	 */
	String prevTracefile = "";
	int focPos = -1;
	

	public CustomGridViewAdapter(Context context, int layoutResourceId,
								 ArrayList<Item> data, String prevTracefile) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.prevTracefile = prevTracefile;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

			// The context is cast to Activity to get its inflater, so this adapter must be built
			// with an Activity. attachToRoot is false so the layout params from the parent apply
			// without the grid adding the row itself.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RecordHolder();
				holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
				holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();
			}

		
		Item item = data.get(position);
		
		holder.txtTitle.setText(item.getTitle());
		holder.imageItem.setImageBitmap(item.getImage());
		
		
		// Make sure trace highlighted for selected
		if(!prevTracefile.equals("") && item.getTitle().equals(prevTracefile)) {
				row.setBackgroundColor(Color.YELLOW);
				row.setSelected(true);
		} else {
				// Both colour and selection are reset here because a recycled row may still carry
				// the highlight from another position.
				row.setBackgroundColor(Color.TRANSPARENT);
				row.setSelected(false);
		}

		return row;

	}
	
	/**
	 * Caches the two child views so that recycled rows skip findViewById.
	 */
	static class RecordHolder {
		TextView txtTitle;
		ImageView imageItem;
		
		}
	}
