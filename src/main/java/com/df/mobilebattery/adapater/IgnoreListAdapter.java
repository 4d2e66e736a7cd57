/*
 * Shows a list of apps, one row per NqApplication, with icon, label and one button that either
 * takes the app off the white list or puts it on. The removeMode flag picks the button label, what
 * the click writes to BatteryPrefs and which activity receives the toast. The context must
 * therefore be an IgnoreListActivity when removeMode is true and an IgnoreListAddActivity
 * otherwise, or the cast in the click handler fails. A click first drops the item from the shared
 * list and refreshes, then updates the stored lists.
 */
package com.df.mobilebattery.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.IgnoreListActivity;
import com.df.mobilebattery.activity.normal.IgnoreListAddActivity;
import com.df.mobilebattery.config.AppHelper;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.NqApplication;

import java.util.List;

public class IgnoreListAdapter extends BaseAdapter {
    private Context                context;
    private List<NqApplication>    items;

    /**
     * Fixed for the adapter's lifetime, so every row on one screen behaves the same way.
     */
    private final boolean removeMode;

    public IgnoreListAdapter(Context context, List<NqApplication> items, boolean removeMode) {
        this.context = context;
        this.items = items;
        this.removeMode = removeMode;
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
        // The position doubles as the id, so ids shift down by one for every row after a removed
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row gets a freshly inflated layout and a holder stored as its tag. A recycled row
        // reuses the holder it already carries.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.ignore_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final NqApplication app = items.get(position);
        viewHolder.img.setImageDrawable(
                app.getIcon() != null ? app.getIcon() : context.getResources().getDrawable(R.mipmap.ic_launcher));
        viewHolder.title.setText(app.getLabelName());
        if (removeMode) {
            viewHolder.button.setText(R.string.remove);
        } else {
            viewHolder.button.setText(R.string.add);
        }
        // The listener is replaced on every bind, so a recycled button acts on the item now shown.
        // It captures both the position and the app object as they were at this bind.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index, which relies on the list not having changed since this row was
                // bound. The captured app, not the list, is used afterwards, so its package and
                // label are still available once it is gone.
                items.remove(position);
                notifyDataSetChanged();
                if (removeMode) {
                    // In removeMode a protected app is recorded on the black-white list right
                    // after its removal, so SplashActivity does not add it back.
                    BatteryPrefs.removeFromWhiteList(app.packageName, context);
                    if (AppHelper.isProtectedApp(context, app.packageName)) {
                        BatteryPrefs.addToBlackWhite(context, app.packageName);
                    }
                    ((IgnoreListActivity) context).showRemovedToast(app.getLabelName());
                } else {
                    // In add mode a protected app first leaves the black-white list, then every
                    // app is added.
                    if (AppHelper.isProtectedApp(context,app.packageName)) {
                        BatteryPrefs.removeFromBlackWhite(context, app.packageName);
                    }
                    // Runs for every app in add mode, protected or not, after any black-white
                    // entry has been cleared.
                    BatteryPrefs.addToWhiteList(app.packageName, context);
                    ((IgnoreListAddActivity) context).showAddedToast(app.getLabelName());
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.remove)
        Button   button;

        /**
         * Binding fills the three annotated fields from the row view. They are null until this
         * runs.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
