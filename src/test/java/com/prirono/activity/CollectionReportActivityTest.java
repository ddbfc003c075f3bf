/*
 * Tests the collection report screen. Date pickers set the range, a type spinner picks the
 * collection type, Show loads rows into a RecyclerView with a total, and Download and Share handle
 * a PDF export. The first test inserts a renewal through the server API, loads today's renewals
 * and exports them. It then checks the PDF's text, its embedded pictures and the notification that
 * opens it. The second test walks the guards: missing dates, export or share before loading, a
 * type change clearing the rows, and share before download. Native graphics mode makes drawing
 * produce real pixels, so the printed header can be compared pixel by pixel.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The collection report, its filters and its PDF export. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionReportActivityTest extends AppTest {

    @Test
    public void tileReportListsTodaysRenewalsWithOneSavedNowAndExportsThemToPdf() throws Exception {
        // Today as the server, started just before, took it for its data.
        Date now = new Date();
        // The pickers default to today, so this dd/MM/yyyy string is what the date fields and the
        // printed header should show.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now);
        MainActivity main = signIn("C001", "pass123");
        // Inserts a 250 cash renewal for P0003 dated today in yyyyMMdd form; the body is the
        // assertion message so a failed insert shows the server's reply.
        String body = post("INSERT_RENEWAL", "PolicyNo", "P0003", "UserID", "C001", "RenDate",
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(now), "Amount", "250", "PayMode", "Cash", "LateFine", "0",
                "MemberCode", "M003", "Branch", "B01", "SbAccountNo", "", "Remarks", "test");
        assertTrue(body, body.contains("\"ErrorCode\":0"));
        CollectionReportActivity report = openMenu(main, R.id.gv_main_list, "Collection Report");
        assertEquals("Collection Report", text(report, R.id.tv_title));

        // pickDate accepts each picker's default, so the range is today to today.
        pickDate(report, R.id.from_date);
        pickDate(report, R.id.to_date);
        assertEquals(today, text(report, R.id.from_date));
        ((Spinner) report.findViewById(R.id.spin_type)).setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.btn_show).performClick();
        // The header row turns visible once rows are loaded, so it marks the end of the load.
        waitUntil(() -> report.findViewById(R.id.li_header).getVisibility() == View.VISIBLE);

        RecyclerView rv = report.findViewById(R.id.rv_report);
        // Two rows: a seeded renewal for P0001 and the one inserted above for P0003.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("P0001", text(row(rv, 0), R.id.item_acc_no));
        assertEquals("P0003", text(row(rv, 1), R.id.item_acc_no));
        assertEquals("250", text(row(rv, 1), R.id.item_amount));
        assertEquals("Lakshmi Nair", text(row(rv, 1), R.id.item_app_name));
        assertEquals("Renewal", text(row(rv, 1), R.id.item_pay_for));
        assertEquals("Not Approved", text(row(rv, 1), R.id.item_pay_by));
        // The total sums the rows: 750.0 less the new 250 leaves 500 for the seeded row.
        assertEquals("Rs. 750.0", text(report, R.id.tv_total));

        shadowOf(report.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.btn_download).performClick();
        // While the date picker is still the latest alert, the export has not finished; the next
        // alert is its result.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(done).getMessage().toString();
        assertTrue(message.startsWith("PDF File Generated Successfully.\n"));
        // The message holds a fixed first line and then the file path after the first newline.
        File pdf = new File(message.substring(message.indexOf('\n') + 1));
        // The file must sit under the app's own external files directory.
        assertTrue(pdf.getPath().startsWith(report.getExternalFilesDir(null).getPath()));
        assertTrue(pdf.isFile());

        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains(report.getString(R.string.company_name)));
        List<byte[]> images = images(reader);
        // Two rows plus the header give three pictures, in page order.
        assertEquals("header and one picture per row", 3, images.size());
        // The first picture must match, pixel for pixel, a header drawn here with the same user
        // code, type and dates.
        assertSamePicture(header(report, "C001", "Renewal", today), images.get(0));

        NotificationManager nm = report.getSystemService(NotificationManager.class);
        // The export posts a notification whose tap opens the PDF with a VIEW intent of type
        // application/pdf.
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Collection Report", note.extras.getString(Notification.EXTRA_TITLE));
        Intent view = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void showNeedsBothDatesExportNeedsALoadedReportAndShareADownload() {
        CollectionReportActivity report = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Collection Report");
        // Show checks From before To, and Download refuses while nothing is loaded.
        report.findViewById(R.id.btn_show).performClick();
        assertEquals("Enter From Date", ShadowToast.getTextOfLatestToast());
        pickDate(report, R.id.from_date);
        report.findViewById(R.id.btn_show).performClick();
        assertEquals("Enter To Date", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.btn_download).performClick();
        assertEquals("Report not loaded", ShadowToast.getTextOfLatestToast());

        pickDate(report, R.id.to_date);
        report.findViewById(R.id.btn_show).performClick();
        waitUntil(() -> report.findViewById(R.id.li_header).getVisibility() == View.VISIBLE);
        RecyclerView rv = report.findViewById(R.id.rv_report);
        // The default type loads today's renewal and EMI together, totalling 1566.19.
        assertEquals("today's renewal and EMI", 2, rv.getAdapter().getItemCount());
        assertEquals("Rs. 1566.19", text(report, R.id.tv_total));

        // a new type drops the loaded rows until Show is pressed again
        ((Spinner) report.findViewById(R.id.spin_type)).setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, report.findViewById(R.id.li_header).getVisibility());
        assertEquals(0, rv.getAdapter().getItemCount());
        report.findViewById(R.id.btn_share).performClick();
        assertEquals("Report not loaded", ShadowToast.getTextOfLatestToast());

        // Position 2 loads only loan EMI rows.
        report.findViewById(R.id.btn_show).performClick();
        waitUntil(() -> report.findViewById(R.id.li_header).getVisibility() == View.VISIBLE);
        assertEquals("Loan EMI", text(row(rv, 0), R.id.item_pay_for));
        shadowOf(report.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Share with nothing downloaded shows a popup whose button closes the report screen.
        report.findViewById(R.id.btn_share).performClick();
        Dialog first = popup();
        assertEquals("You have to click download first..", text(first, R.id.tv_popup_title));
        first.findViewById(R.id.btn_1).performClick();
        assertTrue(report.isFinishing());
    }

    private static void pickDate(CollectionReportActivity report, int field) {
        // The field's click opens a DatePickerDialog; accepting it keeps its current date, and
        // idling the looper writes that date into the field.
        report.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The report header as it should be printed, drawn the way the export draws a view. */
    private static Bitmap header(CollectionReportActivity report, String code, String type, String date) {
        // Inflating with a parent but not attaching it lets the layout's own parameters apply
        // without adding the view anywhere.
        View v = report.getLayoutInflater().inflate(R.layout.print_collection_report, new LinearLayout(report), false);
        ((TextView) v.findViewById(R.id.tv_user_code)).setText(code);
        ((TextView) v.findViewById(R.id.tv_collection_type)).setText(type);
        ((TextView) v.findViewById(R.id.tv_from_date)).setText(date);
        ((TextView) v.findViewById(R.id.tv_to_date)).setText(date);
        // Exactly 1000 wide and at most 1200 tall; the decoded PDF image must have the same
        // measured size or assertSamePicture fails on width or height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // A white background keeps transparent parts from comparing as black against the printed
        // image.
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return b;
    }

    private static void assertSamePicture(Bitmap expected, byte[] actualImage) {
        // The embedded bytes are decoded back to a Bitmap so its size and pixels can be compared
        // directly.
        Bitmap actual = BitmapFactory.decodeByteArray(actualImage, 0, actualImage.length);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        int w = expected.getWidth(), h = expected.getHeight();
        int[] want = new int[w * h], got = new int[w * h];
        expected.getPixels(want, 0, w, 0, 0, w, h);
        actual.getPixels(got, 0, w, 0, 0, w, h);
        for (int i = 0; i < want.length; i++) {
            // Masking with 0xFFFFFF drops alpha and compares only colour; the error gives x as i %
            // w and y as i / w, so with w 1000, index 2005 reports 5,2.
            if ((want[i] & 0xFFFFFF) != (got[i] & 0xFFFFFF)) {
                throw new AssertionError("printed header differs at " + i % w + "," + i / w);
            }
        }
    }

    /** The pictures drawn on the PDF's pages, in order. */
    private static List<byte[]> images(PdfReader reader) throws Exception {
        List<byte[]> out = new ArrayList<>();
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        // PDF pages are numbered from 1, and pages are scanned in order, so images come back in
        // drawing order.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            parser.processContent(page, new RenderListener() {
                @Override public void beginTextBlock() { }
                @Override public void renderText(TextRenderInfo info) { }
                @Override public void endTextBlock() { }
                // Only images are collected; renderImage cannot throw checked exceptions, so a
                // failure to read bytes is rethrown unchecked.
                @Override public void renderImage(ImageRenderInfo info) {
                    try {
                        out.add(info.getImage().getImageAsBytes());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        return out;
    }
}
