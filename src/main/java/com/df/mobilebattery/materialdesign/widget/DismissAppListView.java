/*
 * Shows up to 24 app icons in rows of six and then dismisses them row by row. setShowApps stores
 * the list and posts rows 700 ms apart with icons scaling in. refresh rebuilds at once through
 * addRows; there each top-row icon shrinks, fades and rises, and once six have finished the lower
 * rows slide up 56 dp, the grid is rebuilt without the first six apps, and the new top row repeats
 * the cycle until every app is dismissed. finishedCount, totalCount and apps carry state across
 * these rebuilds.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class DismissAppListView extends LinearLayout {
    int enterDuration = 200;
    int staggerDelay = 60;
    int exitDuration = 200;

    /**
     * Size of the full list passed to setShowApps, not capped at 24.
     */
    int totalCount;
    /**
     * Counts dismissal animations that ended on top-row icons, across rebuilds; reset only by
     * setShowApps.
     */
    int finishedCount = 0;
    /**
     * Counts the rebuilds, so a delayed row of an earlier one adds nothing.
     */
    int rowsBuild = 0;
    private List<NqApplication> apps;

    public DismissAppListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DismissAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public DismissAppListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    private View createSlideInIcon(NqApplication app, final int row, final int column) {
        final ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(app.getIcon());
        LinearLayout.LayoutParams params = new LayoutParams(0, SystemUtils.dpToPx(32), 1f);
        // Only top-row icons get the 150 dp margin and a dismissal animation; lower rows stay
        // still until a rebuild makes them the top row.
        if (row == 0) {
            params.topMargin = SystemUtils.dpToPx(150);

            // Posted so the animation starts after the icon is attached; y(0) moves it to the top
            // of its row while it shrinks and fades, each column starting 60 ms after the
            // previous.
            icon.post(new Runnable() {
                @Override
                public void run() {
                    ViewPropertyAnimatorCompat in = ViewCompat.animate(icon)
                            .setStartDelay(column * staggerDelay)
                            .alpha(0f)
                            .scaleY(0f)
                            .scaleX(0f)
                            .y(0)
                            .setDuration(enterDuration);
                    in.setListener(new ViewPropertyAnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(View view) {
                            finishedCount++;
                            // A multiple of six means a full top row has finished. With 14 apps
                            // the rows slide at 6 and 12 but not at 14; with 12 apps the second
                            // row ends at 12, which is not below totalCount, so no slide follows.
                            if (finishedCount % 6 == 0 && finishedCount < totalCount) {
                                slideOutTopRow();
                            }
                        }
                    });

                    in.start();
                }
            });
        }
        icon.setLayoutParams(params);
        return icon;
    }

    private void addRows(List<NqApplication> appList) {
        if (appList != null) {
            int count = appList.size();
            if (count > 24) {
                appList = appList.subList(0, 24);
                count = 24;
            }

            // Always one row more than the full rows: 12 apps give 3 rows with the last empty, 13
            // give 3 with one icon in the last.
            int rowCount = (count / 6) + 1;

            for (int i = 0; i < rowCount; i++) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setWeightSum(6);
                for (int j = 0; j < 6; j++) {
                    int position = i * 6 + j;
                    if (position < count) {
                        NqApplication app = appList.get(position);
                        layout.addView(createSlideInIcon(app, i, j));
                    }
                }
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.topMargin = SystemUtils.dpToPx(24);
                }
                addView(layout, params);
            }
        }
    }

    private View createScaleInIcon(NqApplication app, final int row, final int column) {
        final ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(app.getIcon());
        LinearLayout.LayoutParams params = new LayoutParams(0, SystemUtils.dpToPx(32), 1f);
        if (row == 0) {
            params.topMargin = SystemUtils.dpToPx(150);

        }
        icon.setVisibility(View.INVISIBLE);
        icon.post(new Runnable() {
            @Override
            public void run() {
                // Each icon stays invisible until its animator starts, then grows from 0 to full
                // size over 200 ms, columns staggered by 100 ms; these icons never touch
                // finishedCount, so this path does not start the dismissal chain.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
                valueAnimator.setStartDelay(column * 100);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        icon.setScaleX(scale);
                        icon.setScaleY(scale);
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        icon.setVisibility(View.VISIBLE);
                    }
                });
                valueAnimator.start();
            }
        });
        icon.setLayoutParams(params);
        return icon;
    }


    private void slideOutTopRow() {
        // Starts at 1 because row 0 has just been dismissed; each remaining row moves up 56 dp.
        for (int i = 1; i < getChildCount(); i++) {
            View row = getChildAt(i);
            ViewPropertyAnimatorCompat slideOut = ViewCompat.animate(row).translationYBy(SystemUtils.dpToPx(-56)).setDuration(exitDuration);
            final int rowIndex = i;
            slideOut.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    // Only the last row's end triggers the rebuild, so it runs once per slide,
                    // dropping the first six apps and laying out the rest with a new animated top
                    // row.
                    if (rowIndex == getChildCount() - 1) {
                        removeAllViews();
                        apps = apps.subList(6, apps.size());
                        addRows(apps);
                    }

                }
            });
            slideOut.start();
        }
    }

    private void showInitialRows() {
        removeAllViews();
        final List<NqApplication> showApps;
        // At most 24 icons are shown, and row i is added after i × 700 ms.
        if (apps.size() > 24) {
            showApps = apps.subList(0, 24);
        } else {
            showApps = new ArrayList<>(apps);
        }
        int rowCount = (showApps.size() / 6) + 1;
        final int build = ++rowsBuild;
        for (int i = 0; i < rowCount; i++) {
            final int row = i;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (build != rowsBuild) {
                        return;
                    }
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setWeightSum(6);
                    for (int j = 0; j < 6; j++) {
                        int position = row * 6 + j;
                        if (position < showApps.size()) {
                            NqApplication app = showApps.get(position);
                            layout.addView(createScaleInIcon(app, row, j));
                        }
                    }
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if (row != 0) {
                        params.topMargin = SystemUtils.dpToPx(24);
                    }
                    addView(layout, params);
                }
            }, i * 700);
        }
    }


    /**
     * Rebuilds immediately without the timed entry, dropping rows that setShowApps still has
     * waiting; nothing is added if no list has been set.
     */
    public void refresh() {
        rowsBuild++;
        removeAllViews();
        if (apps != null) {
            addRows(apps);
        }
    }


    public int getAnimTime() {
        // Estimate in ms: each of totalCount / 6 + 1 rows takes the enter time plus five stagger
        // steps, and each of totalCount / 6 slides adds exitDuration. For 14 apps: 500 × 3 + 200 ×
        // 2 = 1900.
        return (enterDuration + 5 * staggerDelay) * (totalCount / 6 + 1) +
                exitDuration * (totalCount / 6);
    }

    public void setShowApps(List<NqApplication> appList) {
        finishedCount = 0;
        apps = appList;
        totalCount = apps.size();
        showInitialRows();
    }
}
