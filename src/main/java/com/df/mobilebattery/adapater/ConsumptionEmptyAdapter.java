package com.df.mobilebattery.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.data.bean.NqApplication;

import java.util.List;

/**
 * Running apps shown while no power ranking is known yet: icon and label, one row per app in list
 * order, so a row position is the app's index in the list.
 */
public class ConsumptionEmptyAdapter extends BaseAdapter {
    private List<NqApplication> items;
    private Context context;

    public ConsumptionEmptyAdapter(List<NqApplication> items, Context context) {
        // Kept by reference, so notifyDataSetChanged shows later changes to the caller's list.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.consumption_empty_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NqApplication app = items.get(position);
        viewHolder.img.setImageDrawable(
                app.getIcon() != null ? app.getIcon() : context.getResources().getDrawable(R.mipmap.ic_launcher));
        viewHolder.title.setText(app.getLabelName());
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView title;

        ViewHolder(View view) {
            img = view.findViewById(R.id.img);
            title = view.findViewById(R.id.title);
        }
    }
}
