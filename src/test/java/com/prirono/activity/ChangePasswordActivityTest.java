/*
 * Checks the change password flow reached from the main screen's drawer. The old password is
 * compared on the device with the one kept in UserData from sign-in, and only a match makes Next
 * reveal the new pair and the submit button. Submit checks the pair locally and then sends the
 * change to the server. After a success UserData holds the new password and only that one signs
 * in. A server refusal leaves UserData as it was. open() signs in, opens the drawer without
 * animation, taps the change password entry and returns the screen that tap started.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.model.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChangePasswordActivityTest extends AppTest {

    @Test
    public void aGoodChangeIsStoredSoOnlyTheNewPasswordSignsIn() {
        ChangePasswordActivity change = open();
        assertEquals("Change Password", text(change, R.id.tv_title));
        type(change, R.id.et_old_password, "pass123");
        change.findViewById(R.id.btn_next).performClick();
        type(change, R.id.et_new_password, "fresh789");
        type(change, R.id.et_confirm_new, "fresh789");
        change.findViewById(R.id.btn_change_password).performClick();

        // The success popup appears only after the server accepts the change; UserData already
        // holds the new value before its button is tapped.
        Dialog done = popup();
        assertEquals("Password changed successfully", text(done, R.id.tv_popup_title));
        assertEquals("fresh789", UserData.getInstance().getUserPassword());
        done.findViewById(R.id.btn_1).performClick();
        assertTrue(change.isFinishing());

        // A login screen is built directly so the old password can be tried against the server,
        // which now rejects it.
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        type(log, R.id.edit_code, "C001");
        type(log, R.id.edit_password, "pass123");
        log.findViewById(R.id.li_login).performClick();
        assertEquals("User not Registered...", text(popup(), R.id.tv_popup_title));

        assertEquals("Ravi Kumar", text(signIn("C001", "fresh789"), R.id.tv_user_name));
    }

    @Test
    public void theSocietyRefusesAChangeWhenTheOldPasswordTypedIsNoLongerCurrent() throws Exception {
        ChangePasswordActivity change = open();
        // Changed elsewhere after this sign-in, so the password kept on the device is stale.
        post("CHANGE_PASSWORD", "UserType", "Collector", "UserId", "C001", "OldPwd", "pass123", "NewPwd", "other456");
        type(change, R.id.et_old_password, "pass123");
        change.findViewById(R.id.btn_next).performClick();
        type(change, R.id.et_new_password, "fresh789");
        type(change, R.id.et_confirm_new, "fresh789");
        change.findViewById(R.id.btn_change_password).performClick();

        // The server refuses because pass123 is no longer current there; the device keeps pass123
        // and the server keeps other456.
        assertEquals("Error in Change Password...", text(popup(), R.id.tv_popup_title));
        assertEquals("pass123", UserData.getInstance().getUserPassword());
        assertEquals("Ravi Kumar", text(signIn("C001", "other456"), R.id.tv_user_name));
    }

    @Test
    public void theOldPasswordAndTheNewPairAreCheckedOnTheDevice() {
        ChangePasswordActivity change = open();
        TextView old = field(change, R.id.et_old_password);
        View next = change.findViewById(R.id.btn_next);
        View newPart = change.findViewById(R.id.ll_password);
        View submit = change.findViewById(R.id.btn_change_password);
        // Captured before any click, so the assertSame further down proves that no new dialog, and
        // hence no request, appeared while local checks failed.
        Dialog signInProgress = ShadowDialog.getLatestDialog();

        // pass999 differs from the stored pass123, so the field shows an error and the new pair
        // and submit button stay hidden.
        old.setText("pass999");
        next.performClick();
        assertEquals("Enter Correct Password", old.getError().toString());
        assertEquals(View.GONE, newPart.getVisibility());
        assertEquals(View.GONE, submit.getVisibility());

        old.setText("pass123");
        next.performClick();
        assertEquals(View.VISIBLE, newPart.getVisibility());
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(View.GONE, next.getVisibility());

        // An empty new password is caught first; a mismatched confirmation is caught next, and
        // neither reaches the server.
        submit.performClick();
        assertEquals("Please Enter Password", field(change, R.id.et_new_password).getError().toString());
        type(change, R.id.et_new_password, "fresh789");
        type(change, R.id.et_confirm_new, "fresh780");
        submit.performClick();
        assertEquals("Password not matched", field(change, R.id.et_confirm_new).getError().toString());
        assertSame(signInProgress, ShadowDialog.getLatestDialog());
        assertEquals("pass123", UserData.getInstance().getUserPassword());

        // Editing the old password hides the new pair again until Next checks it anew.
        old.setText("pass12");
        assertEquals(View.GONE, newPart.getVisibility());
        assertEquals(View.GONE, submit.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertFalse(change.isFinishing());
    }

    private static ChangePasswordActivity open() {
        MainActivity main = signIn("C001", "pass123");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        main.findViewById(R.id.ll_change_password).performClick();
        return next(main);
    }

    /**
     * Typed lookup so callers can read getError without casting at each use.
     */
    private static TextView field(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }
}
