/*
 * Builds and shows modal dialogs that cannot be cancelled, all from one inflated layout, fills
 * their text and buttons from the arguments, and reports clicks back through PopupCallBackButton.
 * Both overloads post their work with runOnUiThread, so they can be called from a background
 * thread such as a network callback. Each button click first notifies the callback and then
 * dismisses the dialog, so the dialog stays open until a button is pressed. The first overload
 * sets fonts and wires one button. The second also sets a status image and a second button, and
 * hides any part whose input is empty.
 */
package com.prirono.PopUp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.prirono.R;

public class PopupClass {

    /**
     * Shows a title, message, result line and one button. The title must not be null because
     * isEmpty is called on it. An empty message or result still leaves its view in place; only an
     * empty title is hidden.
     */
    public static void showPopUpWithTitleMessageOneButton(final Activity mContext, String firstButtonText, String title, String message, String result, PopupCallBackButton popupCallBackButton) {
        // The Dialog and its views must be created on the UI thread, so the whole build runs
        // inside the posted Runnable.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog customDialog = new Dialog(mContext);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Removes the default window background so that only the inflated layout is drawn.
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // With cancelling off, neither the back key nor an outside touch closes the
                // dialog; a button press is the only way out.
                customDialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // The parent is null because the Dialog becomes the view's parent through
                // setContentView.
                @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.popup_title_message_button, null);
                customDialog.setContentView(customView);

                TextView tv_popup_title = customView.findViewById(R.id.tv_popup_title);
                TextView tv_popup_message = customView.findViewById(R.id.tv_popup_message);
                TextView tv_popup_result = customView.findViewById(R.id.tv_popup_result);
                Button btn_1 = customView.findViewById(R.id.btn_1);

                // The title and result use the bold face, and the message and button use the
                // normal face.
                Typeface typeFace = ResourcesCompat.getFont(mContext, R.font.calibri_normal);
                Typeface typeFaceBold = ResourcesCompat.getFont(mContext, R.font.calibri_bold);
                tv_popup_title.setTypeface(typeFaceBold);
                tv_popup_message.setTypeface(typeFace);
                tv_popup_result.setTypeface(typeFaceBold);
                btn_1.setTypeface(typeFace);

                tv_popup_title.setText(title);
                tv_popup_message.setText(message);
                tv_popup_result.setText(result);
                btn_1.setText(firstButtonText);

                if (title.isEmpty())
                    tv_popup_title.setVisibility(View.GONE);

                btn_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before dismiss, so whatever it starts, such as
                        // onBackPressed in ChangePasswordActivity, begins while this dialog is
                        // still showing.
                        popupCallBackButton.onFirstButtonClick();
                        customDialog.dismiss();
                    }
                });


                customDialog.show();
            }
        });
    }
    /**
     * Despite its name, this overload can show two buttons and a status image. A zero image id or
     * an empty string hides the matching view, so every string argument must be non-null. Example:
     * ("OK", "", "", msg, "") shows only the image, the message and the first button.
     */
    public static void showPopUpWithTitleMessageOneButton(final Activity mContext, int statusImage, String firstButtonText,  String secondButtonText, String title, String message, String result, PopupCallBackButton popupCallBackButton) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog customDialog = new Dialog(mContext);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                customDialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.popup_title_message_button, null);
                customDialog.setContentView(customView);

                ImageView iv_status = customView.findViewById(R.id.iv_status);
                TextView tv_popup_title = customView.findViewById(R.id.tv_popup_title);
                TextView tv_popup_message = customView.findViewById(R.id.tv_popup_message);
                TextView tv_popup_result = customView.findViewById(R.id.tv_popup_result);
                Button btn_1 = customView.findViewById(R.id.btn_1);
                Button btn_2 = customView.findViewById(R.id.btn_2);

                // Zero means no image, and the check below then hides the view.
                iv_status.setImageResource(statusImage);
                tv_popup_title.setText(title);
                tv_popup_message.setText(message);
                tv_popup_result.setText(result);
                btn_1.setText(firstButtonText);
                btn_2.setText(secondButtonText);

                if (statusImage == 0)
                    iv_status.setVisibility(View.GONE);

                if (title.isEmpty())
                    tv_popup_title.setVisibility(View.GONE);

                if (message.isEmpty())
                    tv_popup_message.setVisibility(View.GONE);

                if (result.isEmpty())
                    tv_popup_result.setVisibility(View.GONE);

                if (firstButtonText.isEmpty())
                    btn_1.setVisibility(View.GONE);

                if (secondButtonText.isEmpty())
                    btn_2.setVisibility(View.GONE);

                btn_1.setOnClickListener(v -> {
                    popupCallBackButton.onFirstButtonClick();
                    customDialog.dismiss();
                });
                    // Works like the first button but calls onSecondButtonClick. Callers that pass
                    // an empty second text never reach it, because the button is hidden above.
                    btn_2.setOnClickListener(v -> {
                        popupCallBackButton.onSecondButtonClick();
                        customDialog.dismiss();
                    });

                customDialog.show();
            }
        });
    }
}
