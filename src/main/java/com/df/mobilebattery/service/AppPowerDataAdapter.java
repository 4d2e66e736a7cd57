/*
 * Feeds a list view with rows that show an app's icon, label, power share as text and as progress,
 * and an action button. setData copies a list of AppPowerInfo into the adapter. getView reuses or
 * inflates a row and hands its item to the holder's bind, which picks the button text and style
 * from the item's system and running flags. AppPowerInfo looks up its label and icon through the
 * package manager whenever it is built, including when it is rebuilt from a parcel.
 */
package com.df.mobilebattery.service;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.FileLogger;

import java.util.ArrayList;

public class AppPowerDataAdapter extends BaseAdapter {

	private final ArrayList<AppPowerInfo> appPowerInfos = new ArrayList<>();

	public AppPowerDataAdapter() {
	}

	public AppPowerInfo getInfo(int index) {
		return appPowerInfos.get(index);
	}

	/**
	 * A null argument is ignored and the current rows stay. Otherwise its elements replace the
	 * current ones and the list redraws. The caller's list object is not kept, so later changes to
	 * it need another setData.
	 */
	public void setData(ArrayList<AppPowerInfo> apps) {
		if (apps != null) {
			if (!appPowerInfos.isEmpty()) {
				appPowerInfos.clear();
			}
			appPowerInfos.addAll(apps);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return appPowerInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when rows shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its holder is kept in the
		// view's tag, so a recycled row skips the id lookups.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.consumption_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppPowerInfo info = getInfo(position);
		holder.bind(info);
		return convertView;
	}

	@SuppressWarnings("WeakerAccess")
	static class ViewHolder {
		@BindView(R.id.img)
		ImageView iconView;

		@BindView(R.id.title)
		TextView appName;

		@BindView(R.id.percent)
		TextView percent;

		@BindView(R.id.progress)
		ProgressBar progress;

		@BindView(R.id.btn_stop)
		TextView btnStop;

		ViewHolder(View itemView) {
			ButterKnife.bind(this, itemView);
		}

		void bind(AppPowerInfo info) {

			if (info != null) {

				appName.setText(info.getName());
				iconView.setImageDrawable(info.getIcon());

				double power = info.getPower();
				// Shares below 0.01 are shown as 0.01, so 0.004 becomes 0.01. The progress bar
				// takes the integer part, so 37.8 gives 37 and 0.01 gives 0.
				if (power < 0.01) {
					power = 0.01;
				}

				percent.setText(percent.getContext().getString(R.string.percent_consumption, power));
				progress.setProgress((int) power);

				// System apps always get the view action. Other apps show stop while running and a
				// greyed closed state otherwise.
				if (info.isSystem()) {
					btnStop.setText(R.string.view);
					btnStop.setTextColor(Color.parseColor("#3697ff"));
					btnStop.setBackgroundResource(R.drawable.remove_bg_btn);
				} else if (!info.isRunning()) {
					btnStop.setText(R.string.closed);
					btnStop.setTextColor(Color.parseColor("#AAAAAA"));
					btnStop.setBackgroundResource(R.drawable.closed_bg_btn);
				} else {
					btnStop.setText(R.string.stop);
					btnStop.setTextColor(Color.parseColor("#3697ff"));
					btnStop.setBackgroundResource(R.drawable.remove_bg_btn);
				}
			}
		}
	}

	public static class AppPowerInfo implements Parcelable {

		private final String packageName;
		private String name;
		private Drawable icon;
		private double power;
		private boolean running;
		private boolean system;

		public void setPower(double power) {
			this.power = power;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public boolean isRunning() {
			return running;
		}

		public Drawable getIcon() {
			return icon;
		}

		public void setSystem(boolean system) {
			this.system = system;
		}

		public String getName() {
			return name;
		}

		public double getPower() {
			return power;
		}

		/**
		 * Reads fields in the order writeToParcel wrote them. Name and icon are looked up again,
		 * and running and system are not in the parcel, so they start false.
		 */
		protected AppPowerInfo(Parcel in) {
			this.packageName = in.readString();
			this.power = in.readDouble();
			loadAppInfo();
		}

		public AppPowerInfo(String packageName, double power) {
			this.packageName = packageName;
			this.power = power;
			loadAppInfo();
		}

		/**
		 * If the package is not found, the error is logged and name and icon stay null.
		 */
		private void loadAppInfo() {
			PackageManager pm = BTApplication.getInstance().getPackageManager();
			try {
				ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
				this.icon = info.loadIcon(pm);
				this.name = info.loadLabel(pm).toString();
			} catch (PackageManager.NameNotFoundException e) {
				FileLogger.writeLogEntryWithTag("error", "AppPowerInfo->setIconAndName(): " + e.getMessage());
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getPackageName() {
			return packageName;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.packageName);
			dest.writeDouble(this.power);
		}

		public boolean isSystem() {
			return system;
		}

		public static final Parcelable.Creator<AppPowerInfo> CREATOR = new Parcelable.Creator<AppPowerInfo>() {
			public AppPowerInfo createFromParcel(Parcel in) {
				return new AppPowerInfo(in);
			}

			public AppPowerInfo[] newArray(int size) {
				return new AppPowerInfo[size];
			}
		};
	}
}
