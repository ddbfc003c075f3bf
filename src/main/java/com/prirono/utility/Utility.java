package com.prirono.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.prirono.R;
import com.prirono.activity.AnyAmountRenewalActivity;
import com.prirono.activity.CollectionReportActivity;
import com.prirono.activity.DailyRecurringRenewalActivity;
import com.prirono.activity.IrregularEmiActivity;
import com.prirono.activity.LoanCalculatorActivity;
import com.prirono.activity.LoanStatementActivity;
import com.prirono.activity.MainActivity;
import com.prirono.activity.MemberDetailsActivity;
import com.prirono.activity.MyIncentiveActivity;
import com.prirono.activity.MyTeamActivity;
import com.prirono.activity.NewAccountActivity;
import com.prirono.activity.NewInvestmentActivity;
import com.prirono.activity.NewLoanActivity;
import com.prirono.activity.PolicyCalculatorActivity;
import com.prirono.activity.RegularEmiActivity;
import com.prirono.activity.RenewalStatementActivity;
import com.prirono.activity.SavingsTransactionActivity;
import com.prirono.activity.SubMenuActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: connectivity, dates, and the menu image name table that
 * maps each menu to its screen and its icon.
 */
public class Utility {

    public static boolean checkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "25/12/2023" from dd/MM/yyyy to yyyyMMdd
     * gives "20231225". Text that does not parse gives "".
     */
    public static String changeDateFormat(String fromFormat, String toFormat, String text) {
        try {
            Date date = new SimpleDateFormat(fromFormat, Locale.US).parse(text);
            return new SimpleDateFormat(toFormat, Locale.US).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Today's date in the given pattern.
     */
    public static String setCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /**
     * An instance of the screen that a menu image name opens; callers take its class for the
     * intent. Names are compared ignoring case, and an unknown name gives the dashboard.
     */
    public static AppCompatActivity getClassName(String imgName) {
        switch (imgName.toUpperCase(Locale.US)) {
            case "D1":
                return new NewLoanActivity();
            case "D2":
                return new NewInvestmentActivity();
            case "D3":
                return new RegularEmiActivity();
            case "D4":
                return new IrregularEmiActivity();
            case "D5":
                return new MemberDetailsActivity();
            case "D6":
                return new MyTeamActivity();
            case "D7":
                return new MyIncentiveActivity();
            case "D8":
                return new CollectionReportActivity();
            case "D9":
            case "D10":
            case "D11":
            case "D12":
                return new SubMenuActivity();
            case "D13":
            case "D14":
                return new DailyRecurringRenewalActivity();
            case "D15":
                return new NewAccountActivity();
            case "D16":
                return new SavingsTransactionActivity();
            case "D17":
                return new AnyAmountRenewalActivity();
            case "D18":
                return new LoanStatementActivity();
            case "D19":
            case "D20":
            case "D21":
            case "D22":
                return new RenewalStatementActivity();
            case "D23":
                return new LoanCalculatorActivity();
            case "D24":
                return new PolicyCalculatorActivity();
            default:
                return new MainActivity();
        }
    }

    /**
     * The grid icon of a menu image name; an unknown name gives the profile picture.
     */
    public static int getGridImage(String imgName) {
        switch (imgName.toUpperCase(Locale.US)) {
            case "D1":
                return R.drawable.menu_d1;
            case "D2":
                return R.drawable.menu_d2;
            case "D3":
                return R.drawable.menu_d3;
            case "D4":
                return R.drawable.menu_d4;
            case "D5":
                return R.drawable.menu_d5;
            case "D6":
                return R.drawable.menu_d6;
            case "D7":
                return R.drawable.menu_d7;
            case "D8":
                return R.drawable.menu_d8;
            case "D9":
                return R.drawable.menu_d9;
            case "D10":
                return R.drawable.menu_d10;
            case "D11":
                return R.drawable.menu_d11;
            case "D12":
                return R.drawable.menu_d12;
            case "D13":
                return R.drawable.menu_d13;
            case "D14":
                return R.drawable.menu_d14;
            case "D15":
                return R.drawable.menu_d15;
            case "D16":
                return R.drawable.menu_d16;
            case "D17":
                return R.drawable.menu_d17;
            case "D18":
                return R.drawable.menu_d18;
            case "D19":
                return R.drawable.menu_d19;
            case "D20":
                return R.drawable.menu_d20;
            case "D21":
                return R.drawable.menu_d21;
            case "D22":
                return R.drawable.menu_d22;
            case "D23":
                return R.drawable.menu_d23;
            case "D24":
                return R.drawable.menu_d24;
            default:
                return R.drawable.profile_view;
        }
    }
}
