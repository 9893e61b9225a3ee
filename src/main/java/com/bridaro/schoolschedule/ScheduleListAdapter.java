/*
 * Binds ScheduleItem entries to rows of item_schedule showing number, name and room, and reuses
 * recycled rows through a ViewHolder kept in each row's tag.
 */
package com.bridaro.schoolschedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ScheduleListAdapter extends ArrayAdapter<ScheduleItem> {
	private Context context;
	public ScheduleListAdapter(Context context, int resource, List<ScheduleItem> items) {
		super(context, resource, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleItem model = getItem(position);
		View itemView = convertView;
		ViewHolder viewHolder = null;
		// A fresh row is inflated and its three views are looked up once; a recycled row gets them
		// back from its tag. ListViewUtility passes null here, so it inflates a new row for each
		// measurement.
		if(itemView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = layoutInflater.inflate(R.layout.item_schedule,null);
			viewHolder = new ViewHolder();

			viewHolder.tv_number = itemView.findViewById(R.id.tv_number);
			viewHolder.tv_name = itemView.findViewById(R.id.tv_name);
			viewHolder.tv_room = itemView.findViewById(R.id.tv_room);
			itemView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)itemView.getTag();
		}

		// Values are set on every call, since a recycled row still shows the previous item's text.
		viewHolder.tv_number.setText(model.getNumber());
		viewHolder.tv_name.setText(model.getName());
		viewHolder.tv_room.setText(model.getRoom());
		return itemView;
	}

	private class ViewHolder{
		TextView tv_number;
		TextView tv_name;
		TextView tv_room;
	}
}
