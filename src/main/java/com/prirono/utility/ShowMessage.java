package com.prirono.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message to the user as a long toast.
 */
public class ShowMessage {

    public ShowMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
