/*
 * Robolectric tests for the mode list and the mode editor. Each test opens the list, taps a
 * control on a row, takes the for-result intent the list started and builds the editor from it. It
 * then edits, saves or backs out, and checks the BatteryModeItem rows stored through LitePal.
 * setUp waits until the application has stored its four default modes, so adapter positions 0–3
 * are those modes, any custom modes follow, and the add row comes last.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.EditModeActivity;
import com.df.mobilebattery.activity.normal.ModeListActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.BatteryModeItem;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Creating, editing and deleting custom modes from the mode list. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

    /**
     * Set by openList; a test calls it before using either field.
     */
    private ModeListActivity list;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        Device.battery(57, 0, 300);
        // Polls at most 500 times at 20 ms, about 10 s; the assertion below fails if seeding has
        // not finished by then.
        for (int i = 0; i < 500 && DataSupport.findAll(BatteryModeItem.class).size() < 4; i++) {
            Thread.sleep(20); // BTApplication seeds the four default modes on its own thread
        }
        assertEquals(4, DataSupport.findAll(BatteryModeItem.class).size());
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps the screen
    }

    private void openList() {
        list = Robolectric.buildActivity(ModeListActivity.class, new Intent(Device.app(), ModeListActivity.class))
                .setup().get();
        rows = (ListView) list.findViewById(R.id.mode_list);
        // Runs work the list posted while setting up.
        Device.idle();
    }

    private View row(int position) {
        // Builds a fresh row view without a recycled one; it is not the view on screen, but its
        // listeners are live.
        return rows.getAdapter().getView(position, null, rows);
    }

    /** Opens the editor the way the tapped list view asked for it. */
    private EditModeActivity openEditor(int requestCode) {
        // Consumes the next for-result start; the request code is 1 from the add row and 0 from an
        // existing row.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EditModeActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return Robolectric.buildActivity(EditModeActivity.class, request.intent).setup().get();
    }

    private static String name(EditModeActivity editor) {
        return ((EditText) editor.findViewById(R.id.name)).getText().toString();
    }

    private static void setName(EditModeActivity editor, String name) {
        // Emptying the field first leaves exactly the new name after append, so "Work" becomes
        // "Office".
        click(editor.findViewById(R.id.name_delete));
        ((EditText) editor.findViewById(R.id.name)).append(name);
    }

    /** A tap; the main looper then runs, as it does between two taps (ButterKnife drops a click until then). */
    private static void click(View view) {
        // performClick returns true only when a click listener is attached, so a dead control
        // fails here.
        assertTrue(view.performClick());
        Device.idle();
    }

    /** A finger press and release inside the view (AdvancedCheckBox acts on the release). */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The centre of the view in screen coordinates, where both events land.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Linear search by name; null when no stored mode has it.
     */
    private static BatteryModeItem stored(String name) {
        for (BatteryModeItem item : DataSupport.findAll(BatteryModeItem.class)) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    private static BatteryModeItem custom(String name, boolean selected) {
        BatteryModeItem item = new BatteryModeItem(name, 2, 30, false, 60000, false, false, false, false, false, 0, false);
        item.setSelected(selected);
        // save() must succeed, or the test would start from a mode that is not stored.
        assertTrue(item.save());
        return item;
    }

    @Test
    public void addRowCreatesAModeAndTheListReloads() {
        openList();
        // With four default modes, position 4 is the add row.
        click(row(4).findViewById(R.id.add));
        EditModeActivity editor = openEditor(1);
        assertEquals("Mode 1", name(editor));
        // The starting Wi-Fi state is read so the toggle below can be checked whichever way it
        // starts.
        boolean wifi = ((CheckBox) editor.findViewById(R.id.cb_wifi)).isChecked();

        setName(editor, "Work");
        click(editor.findViewById(R.id.rl_wifi));
        click(editor.findViewById(R.id.bright));
        Dialog bright = ShadowDialog.getLatestDialog();
        // A touch press and release rather than performClick, because this row acts on the
        // release.
        tap(bright.findViewById(R.id.rl_fifty));
        assertFalse(bright.isShowing());
        assertEquals("50%", ((TextView) editor.findViewById(R.id.tv_bright)).getText().toString());
        click(editor.findViewById(R.id.save));

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        BatteryModeItem work = stored("Work");
        assertNotNull(work);
        assertEquals(!wifi, work.isWifiOn());
        assertEquals(50, work.getScreenLightness());
        assertFalse(work.isAutoLightness());

        // Hands the editor's result back to the list as if the editor had returned.
        shadowOf(list).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
        Device.idle();
        // Six rows: five modes plus the add row.
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("Work", ((TextView) row(4).findViewById(R.id.mode_name)).getText().toString());
        assertEquals(4L, BatteryPrefs.getCurrentModeId(list)); // the selected mode is applied again
    }

    @Test
    public void editRowOpensTheModeAndSavesItUnderTheSameId() {
        // The unselected custom mode takes position 4, right after the defaults.
        long id = custom("Work", false).getId();
        openList();
        click(row(4).findViewById(R.id.rl_first));
        EditModeActivity editor = openEditor(0);
        // The list passes the edited mode's id under this extra.
        assertEquals(id, editor.getIntent().getLongExtra("extra_mode_edited", -1));
        assertEquals("Work", name(editor));

        setName(editor, "Office");
        click(editor.findViewById(R.id.save));

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNull(stored("Work"));
        assertEquals(id, stored("Office").getId());
        // Still five modes: renaming updated the row in place instead of inserting one.
        assertEquals(5, DataSupport.findAll(BatteryModeItem.class).size());
    }

    @Test
    public void emptyOrDuplicateNameIsRefused() {
        custom("Work", false);
        openList();
        // With five modes stored, the add row is at position 5.
        click(row(5).findViewById(R.id.add));
        EditModeActivity editor = openEditor(1);

        // A name of only spaces counts as empty.
        setName(editor, "   ");
        click(editor.findViewById(R.id.save));
        assertEquals("Please enter a mode name", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        setName(editor, "Work");
        click(editor.findViewById(R.id.save));
        assertEquals("The mode could not be saved; try another name", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Neither refusal stored anything.
        assertEquals(5, DataSupport.findAll(BatteryModeItem.class).size());
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() {
        openList();
        click(row(3).findViewById(R.id.rl_first)); // My mode
        EditModeActivity editor = openEditor(0);
        assertEquals("My mode", name(editor));
        editor.onBackPressed();
        // Backing out with no change finishes at once.
        assertTrue(editor.isFinishing()); // nothing changed: no question

        // The list activity is still alive, so its row can be tapped again for a second editor.
        click(row(3).findViewById(R.id.rl_first));
        editor = openEditor(0);
        // The stored Wi-Fi state of My mode (id 4) before the unsaved toggle.
        boolean wifi = DataSupport.find(BatteryModeItem.class, 4).isWifiOn();
        click(editor.findViewById(R.id.rl_wifi));
        editor.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(editor.isFinishing());

        // cancel in the question discards the change: the editor finishes with RESULT_CANCELED and
        // the stored value is unchanged.
        click(ask.findViewById(R.id.cancel));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(wifi, DataSupport.find(BatteryModeItem.class, 4).isWifiOn());
    }

    @Test
    public void deleteAsksFirstAndRefusesTheSelectedMode() {
        custom("Work", true);
        // My mode is unselected, so Work is the selected mode when the list opens.
        BatteryModeItem mine = DataSupport.find(BatteryModeItem.class, 4);
        mine.setSelected(false);
        mine.save();
        openList();
        // The custom row's view, reused for My mode (type 1), shows My mode's details again.
        View reused = rows.getAdapter().getView(3, row(4), rows);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.detail).getVisibility());

        // rl_second deletes; the selected mode is refused with a toast and kept.
        click(row(4).findViewById(R.id.rl_second));
        assertEquals("The selected mode cannot be deleted", ShadowToast.getTextOfLatestToast());
        assertNotNull(stored("Work"));

        rows.performItemClick(row(0), 0, 0); // select General instead
        // Once another mode is selected, delete asks before removing anything.
        click(row(4).findViewById(R.id.rl_second));
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        assertNotNull(stored("Work"));
        click(warn.findViewById(R.id.delete));

        assertNull(stored("Work"));
        assertFalse(warn.isShowing());
        // Five rows after the delete: the four defaults plus the add row.
        assertEquals(5, rows.getAdapter().getCount());
    }
}
