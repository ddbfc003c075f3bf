/*
 * Drives the KYC upload screen opened from the dashboard drawer. A signed-in collector picks a
 * member, answers the image-picker request with a file written to the cache directory, and uploads
 * it. The test then checks the confirmation popup and the document stored on the test server. A
 * second test checks the two refusals the upload button gives: first with no image chosen, then
 * with no member loaded because the server was stopped. Both tests open the screen through
 * openFromDrawer.
 */
package com.prirono.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class KycUploadActivityTest extends AppTest {

    /** A tiny PNG (1x1 pixel), as a collector's picker would hand back. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test
    public void uploadsTheChosenImageForTheChosenMember() throws Exception {
        MainActivity main = signIn("C001", "pass123");
        KycUploadActivity kyc = openFromDrawer(main);
        assertEquals("KYC Upload", text(kyc, R.id.tv_title));

        Spinner members = kyc.findViewById(R.id.spin_member);
        // The spinner fills only after the member request returns. Once it has, position 1 is the
        // second member, whom the next assertion expects to be Arjun Yadav.
        waitUntil(() -> members.getCount() > 0);
        members.setSelection(1);
        assertEquals("Arjun Yadav", members.getSelectedItem());

        File image = new File(kyc.getCacheDir(), "aadhaar.png");
        // The file has to be on disk before the result is delivered, because the bytes the server
        // ends up storing are later compared with PNG.
        Files.write(image.toPath(), PNG);
        kyc.findViewById(R.id.btn_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(kyc).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // No picker runs under Robolectric, so the result is fed back by hand for the same intent
        // the screen started, carrying a file URI for the image.
        shadowOf(kyc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals("aadhaar.png", text(kyc, R.id.tv_document));

        kyc.findViewById(R.id.btn_upload).performClick();
        Dialog done = popup();
        assertEquals("KYC Uploaded Successfully!!", text(done, R.id.tv_popup_title));
        assertEquals("Document stored for Arjun Yadav", text(done, R.id.tv_popup_message));
        // The server keeps each member's document Base64-encoded by member code. Decoding it and
        // matching PNG proves the exact bytes went to M002, and the empty string for M001 shows
        // the first member got nothing.
        assertArrayEquals(PNG, Base64.getDecoder().decode(server.kycDocument("M002")));
        assertEquals("", server.kycDocument("M001"));

        // Dismissing the success popup with its first button is what finishes the screen.
        done.findViewById(R.id.btn_1).performClick();
        assertEquals(true, kyc.isFinishing());
    }

    @Test
    public void uploadWithNoImageOrNoMemberIsRefused() {
        MainActivity main = signIn("C001", "pass123");
        KycUploadActivity kyc = openFromDrawer(main);
        Spinner members = kyc.findViewById(R.id.spin_member);
        waitUntil(() -> members.getCount() > 0);
        // Members have loaded but no image has been chosen, so the image check is the one that
        // refuses.
        kyc.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please choose a Document Image", ShadowToast.getTextOfLatestToast());

        // With the server gone the member list never loads, so there is no member to upload for.
        server.stop();
        // The member request now fails, so an error popup appears and the spinner stays empty.
        KycUploadActivity offline = openFromDrawer(main);
        assertEquals("Error in loading", text(popup(), R.id.tv_popup_title));
        offline.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please select a Member", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the dashboard's KYC drawer row and returns the screen that click started.
     */
    private static KycUploadActivity openFromDrawer(MainActivity main) {
        main.findViewById(R.id.ll_kyc).performClick();
        return next(main);
    }
}
