/*
 * Lists the saved battery modes and adds one trailing row that opens the editor to create a new
 * mode. The last position is the add row, and every earlier position shows a BatteryModeItem. Each
 * mode row's actions depend on its type. Type 0 offers a dialog to apply the mode,
 * MODE_TYPE_MY_MODE offers edit, and any other type offers edit and delete. Applying marks one
 * mode selected, saves every mode, then calls ModeUtils and the host ModeListActivity. Deleting
 * removes the mode from the database and from the list. The context must be an Activity, and a
 * ModeListActivity wherever a mode is applied.
 */
package com.df.mobilebattery.adapater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.EditModeActivity;
import com.df.mobilebattery.activity.normal.ModeListActivity;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.materialdesign.widget.WarnDialog;
import com.df.mobilebattery.utils.ModeUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ModeListAdapter extends BaseAdapter {
    /**
     * The two view types must stay 0 and 1, within the count returned by getViewTypeCount.
     */
    private final int                itemType = 0;
    private final int                addType  = 1;
    private              List<BatteryModeItem> modes;
    private              Context            context;
    LayoutInflater inflater;

    public ModeListAdapter(List<BatteryModeItem> modes, Context context) {
        this.modes = modes;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra for the add row, so an empty mode list still yields a count of 1 showing only
        // that row.
        return modes.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add row at position modes.size() has no backing item and returns null.
        if (position >= 0 && position < modes.size()) {
            return modes.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 modes, positions 0 to 2 are mode rows and position 3 is the add row.
        return (position == modes.size()) ? addType : itemType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The add row keeps no holder. The ListView only hands back a convertView of the same view
        // type, so a recycled add row is never a mode row.
        if (type == addType) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mode_list_add, parent, false);
            }
            convertView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creation uses mode_type 1 and request code 1, while editing uses 0 and 0, so
                    // the host can tell the two results apart.
                    Intent intent = new Intent(context, EditModeActivity.class);
                    intent.putExtra("mode_type", 1);
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            });
        } else {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mode_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final BatteryModeItem mode = modes.get(position);
            // The selection icon, the container's selected state and the name colour all follow
            // isSelected, so recycled rows never keep another mode's highlight.
            viewHolder.icon.setImageResource(
                    mode.isSelected() ? R.drawable.mode_list_selected : R.drawable.mode_list_select);
            viewHolder.container.setSelected(mode.isSelected());
            viewHolder.modeName.setTextColor(context.getResources().getColor(
                    mode.isSelected() ? R.color.mode_selected : R.color.mode_not_selected));
            // A mode with no stored name falls back to the string resource from getNameId.
            if (TextUtils.isEmpty(mode.getName())) {
                viewHolder.modeName.setText(mode.getNameId());
            } else {
                viewHolder.modeName.setText(mode.getName());
            }
            if (mode.getType() == 0) {
                viewHolder.detail.setText(mode.getDetails());
                // Every branch sets the visibility of detail and rlSecond explicitly, because a
                // recycled row may come from a branch that showed or hid them differently.
                viewHolder.rlSecond.setVisibility(View.GONE);
                viewHolder.detail.setVisibility(View.VISIBLE);
                viewHolder.first.setImageResource(R.drawable.home_more);
                viewHolder.rlFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final WarnDialog dialog= new WarnDialog(context,R.layout.save_mode_default_layout);
                        dialog.show();
                        ModeUtils.bindModeDialog(dialog, mode, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Leaves exactly the modes equal to the chosen one selected and
                                // saves each item, so the database matches the list before the
                                // mode is applied.
                                for (BatteryModeItem item : modes) {
                                    if (item.equals(mode)) {
                                        item.setSelected(true);
                                    } else {
                                        item.setSelected(false);
                                    }
                                    item.save();
                                }
                                // The list is refreshed before the mode is applied and the host is
                                // told. The dialog is dismissed last.
                                notifyDataSetChanged();
                                //应用模式
                                ModeUtils.applyMode(mode,context);
                                ModeListActivity act = (ModeListActivity)context;
                                act.onFinished();
                                act.showModeType(mode);
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else if (mode.getType() == BatteryModeItem.MODE_TYPE_MY_MODE) {
                viewHolder.detail.setText(mode.getDetails());
                viewHolder.rlSecond.setVisibility(View.GONE);
                viewHolder.detail.setVisibility(View.VISIBLE);
                viewHolder.first.setImageResource(R.drawable.mode_list_edit);
                viewHolder.rlFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditMode(mode);
                    }
                });
            } else {
                // This branch covers every type other than 0 and MODE_TYPE_MY_MODE. It hides the
                // detail text and shows both edit and delete.
                viewHolder.detail.setVisibility(View.GONE);
                viewHolder.first.setImageResource(R.drawable.mode_list_edit);
                viewHolder.second.setImageResource(R.drawable.mode_list_delete);
                viewHolder.rlSecond.setVisibility(View.VISIBLE);
                viewHolder.rlFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditMode(mode);
                    }
                });
                viewHolder.rlSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selected mode cannot be deleted. Only a toast appears and nothing
                        // changes.
                        if (mode.isSelected()) {
                            Toast.makeText(context, R.string.mode_cannot_deleted, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            final WarnDialog dialog = new WarnDialog(context,R.layout.mode_delete_warn_dialog);
                            dialog.show();
                            dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes the row by id from the database, then removes the
                                    // same object from the list, which matches it by equals.
                                    DataSupport.delete(BatteryModeItem.class, mode.getId());
                                    modes.remove(mode);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling closes the dialog with no change to the database
                                    // or the list.
                                    dialog.cancel();
                                }
                            });
                        }
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * Opens the editor for an existing mode by passing its database id, with mode_type 0 and
     * request code 0 to mark an edit.
     */
    private void startEditMode(BatteryModeItem item) {
        Intent intent = new Intent(context, EditModeActivity.class);
        intent.putExtra("extra_mode_edited", item.getId());
        intent.putExtra("mode_type", 0);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * Holds the eight row views so a recycled row skips the lookups. The fields are filled by
     * ButterKnife.bind in the constructor.
     */
    static class ViewHolder {
        @BindView(R.id.mode_name)
        TextView  modeName;
        @BindView(R.id.detail)
        TextView  detail;
        @BindView(R.id.first)
        ImageView first;
        @BindView(R.id.second)
        ImageView second;
        @BindView(R.id.rl_first)
        View      rlFirst;
        @BindView(R.id.rl_second)
        View      rlSecond;
        @BindView(R.id.mode_icon)
        ImageView icon;
        @BindView(R.id.container)
        View      container;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
