/*
 * Tests the sign-in screen. The right code and password open the dashboard and fill the UserData
 * singleton with the collector's code, name, branch and password. An empty code or password is
 * flagged on its field before any request, and a wrong code or password gives a not-registered
 * popup while the screen stays. A stopped server gives a toast. The last three tests build
 * LogActivity directly with Robolectric so they can inspect the sign-in screen itself.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.model.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LogActivityTest extends AppTest {

    @Test
    public void theRightPairOpensTheDashboardAndKeepsTheCollector() {
        MainActivity main = signIn("C001", "pass123");

        assertEquals("Ravi Kumar", text(main, R.id.tv_user_name));
        // UserData is a shared singleton, so these are the values the sign-in left for the screens
        // that follow.
        UserData user = UserData.getInstance();
        assertEquals("C001", user.getGlobalUserCode());
        assertEquals("Ravi Kumar", user.getGlobalUserName());
        assertEquals("B01", user.getGlobalBCode());
        assertEquals("Main Branch", user.getGlobalBranchName());
        assertEquals("pass123", user.getUserPassword());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        TextView code = log.findViewById(R.id.edit_code);
        TextView password = log.findViewById(R.id.edit_password);

        password.setText("pass123");
        log.findViewById(R.id.li_login).performClick();
        // The code is checked first. With it empty, only its field gets an error, and the password
        // field has none.
        assertEquals("Enter User Id", code.getError().toString());
        assertNull(password.getError());

        code.setText("C001");
        password.setText("");
        log.findViewById(R.id.li_login).performClick();
        assertEquals("Enter Password", password.getError().toString());

        // Neither press reached the server: no progress, no popup, no dashboard.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(log).peekNextStartedActivity());
    }

    @Test
    public void aWrongCodeOrPasswordIsNotRegistered() {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // One pair has an unknown code and the other a known code with the wrong password. Both
        // must produce the same refusal.
        for (String[] pair : new String[][]{{"C999", "pass123"}, {"C001", "pass234"}}) {
            type(log, R.id.edit_code, pair[0]);
            type(log, R.id.edit_password, pair[1]);
            log.findViewById(R.id.li_login).performClick();
            Dialog refused = popup();
            assertEquals("User not Registered...", text(refused, R.id.tv_popup_title));
            refused.findViewById(R.id.btn_1).performClick();
            // The popup's first button only closes it, and the loop then retries on the same
            // screen.
            assertFalse(refused.isShowing());
        }
        assertNull(shadowOf(log).peekNextStartedActivity());
        assertFalse(log.isFinishing());
    }

    @Test
    public void anUnreachableServerIsReportedAndSignInStays() {
        server.stop();
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        type(log, R.id.edit_code, "C001");
        type(log, R.id.edit_password, "pass123");
        log.findViewById(R.id.li_login).performClick();
        // The failed connection is reported asynchronously, so the toast is polled for.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to connect to the server", ShadowToast.getTextOfLatestToast());
        // The dialog shown while the request ran must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(log).peekNextStartedActivity());
    }
}
