/*
 * Checks that the profile entry in the navigation drawer opens the signed-in collector C001's own
 * details. The test signs in, opens the drawer, taps the profile row and takes the activity that
 * tap started. It then waits for the code field before asserting every other field.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;

public class MyProfileActivityTest extends AppTest {

    @Test
    public void theDrawerOpensTheSignedInCollectorsProfile() {
        MainActivity main = signIn("C001", "pass123");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        main.findViewById(R.id.ll_profile).performClick();
        MyProfileActivity profile = next(main);

        // The other fields are asserted only after the code shows C001, so they are read once the
        // profile has loaded.
        waitUntil(() -> "C001".equals(text(profile, R.id.tv_code)));
        assertEquals("My Profile", text(profile, R.id.tv_title));
        assertEquals("Ravi Kumar", text(profile, R.id.tv_name));
        assertEquals("12 Station Road, Rampur", text(profile, R.id.tv_add));
        assertEquals("9876500001", text(profile, R.id.tv_mobile));
        assertEquals("Main Branch", text(profile, R.id.tv_branch_name));
        assertEquals("15/01/2018", text(profile, R.id.tv_doj));
        assertEquals("12/04/1980", text(profile, R.id.tv_dob));
        // Period.between counts whole years from the date of birth to today, so the expected age
        // rises by one each 12 April.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1980, 4, 12), LocalDate.now()).getYears()), text(profile, R.id.tv_age));
        assertEquals("Mohan Kumar", text(profile, R.id.tv_relative_name));
        assertEquals("Father", text(profile, R.id.tv_relative_relation));
        assertEquals("ABCDE1234F", text(profile, R.id.tv_pan));
        assertEquals("Sunita Devi", text(profile, R.id.tv_nom_name));
        assertEquals("40", text(profile, R.id.tv_nom_age));
        assertEquals("Wife", text(profile, R.id.tv_nom_relation));
    }
}
