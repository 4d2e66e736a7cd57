package com.df.mobilebattery.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.utils.EventMsg;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Running apps for deep save: icon, label, minutes the app is estimated to save and a checkbox.
 * A tap on a row flips the app's isChecked and posts EventMsg.CHECK_CHANGED so the total is
 * recomputed.
 */
public class DeepSaveAdapter extends BaseAdapter {
    private Context context;
    private List<NqApplication> items;

    public DeepSaveAdapter(Context context, List<NqApplication> items) {
        this.context = context;
        // Kept by reference: the check state is written into the caller's own items.
        this.items = items;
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
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.deep_save_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final NqApplication app = items.get(position);
        viewHolder.img.setImageDrawable(
                app.getIcon() != null ? app.getIcon() : context.getResources().getDrawable(R.mipmap.ic_launcher));
        viewHolder.title.setText(app.getLabelName());
        viewHolder.time.setText(context.getString(R.string.mode_edit_mins, app.getTime()));
        viewHolder.checkBox.setChecked(app.isChecked);
        // The checkbox itself takes no touches, so the whole row toggles it. The listener is
        // replaced on every bind so a recycled row never acts on its previous app.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.isChecked = !app.isChecked;
                viewHolder.checkBox.setChecked(app.isChecked);
                EventBus.getDefault().post(EventMsg.CHECK_CHANGED);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView title;
        TextView time;
        CheckBox checkBox;

        ViewHolder(View view) {
            img = view.findViewById(R.id.img);
            title = view.findViewById(R.id.title);
            time = view.findViewById(R.id.time);
            checkBox = view.findViewById(R.id.cb);
        }
    }
}
