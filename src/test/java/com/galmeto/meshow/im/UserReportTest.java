package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.userreport.UserReport;
import com.galmeto.meshow.userreport.UserReportResult;
import com.galmeto.meshow.userreport.UserReportRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Signed in, a conversation titled with the other side's name: its settings (the title's more button) show the other side
// and report her: the report screen's menu lists the user's earlier reports with their outcomes (20000009; after
// a full page of ten the next page fails, and its retry brings the eleventh) and the rules;
// the type chosen, a picture from the system picker (uploaded through the cloud-upload stand-in) and a reason go out as
// the report (51090101) with the conversation's report tag, the chosen type and her id and name; the settings' clear
// history empties the conversation; a new report's second picture, deleted from the photo viewer's second page after a
// delete cancelled on its first, is gone, the first kept; a third report, committed with a picture whose file is gone,
// shows the file-not-found message and closes its loading.
@RunWith(RobolectricTestRunner.class)
public class UserReportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aConversationsSettingsReportTheOtherSide() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab news").getParent());
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        UserRun.waitFor(() -> rows.getAdapter().getCount() >= 7);
        rows.setSelection(rows.getAdapter().getCount() - 1);
        UserRun.waitFor(() -> PrivateChatTest.conversation(rows, "Ann") != null);
        View row = PrivateChatTest.conversation(rows, "Ann");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        UserRun.click(row);
        Activity chat = UserRun.next(MeshowIMDetailActivity.class);
        UserRun.waitForText(chat, "Hi Bob, I'm live at eight tonight");
        UserRun.waitFor(() -> "Ann".contentEquals(((TextView) chat.findViewById(R.id.kk_title_text)).getText())); // the title names her
        UserRun.click(chat.findViewById(R.id.right_bt));
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Ann", ((TextView) settings.findViewById(R.id.kk_im_detail_namecard_name)).getText().toString());
        UserRun.click(settings.findViewById(R.id.kk_im_detail_report_layout));

        UserReport report = UserRun.next(UserReport.class);
        UserRun.click(report.findViewById(R.id.right_bt)); // the menu: the user's earlier reports, then the rules
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.report_list_item_result));
        UserRun.waitForText(UserRun.next(UserReportResult.class), "Warned");
        JsonObject answers = UserRun.server().data.getAsJsonObject("answers"); // ten reports, then the next page fails
        JsonElement given = answers.get("20000009");
        JsonArray ten = new JsonArray();
        for (int i = 0; i < 10; i++) {
            ten.add(given.getAsJsonObject().getAsJsonArray("recordList").get(0));
        }
        JsonObject failed = JsonParser.parseString("{\"$when\": {\"offset\": 10}, \"TagCode\": \"30001001\"}").getAsJsonObject();
        JsonObject full = given.deepCopy().getAsJsonObject();
        full.add("recordList", ten);
        JsonArray pages = new JsonArray();
        pages.add(failed);
        pages.add(full);
        answers.add("20000009", pages);
        UserRun.click(report.findViewById(R.id.right_bt));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.report_list_item_result));
        UserReportResult results = UserRun.next(UserReportResult.class);
        ListView list = results.findViewById(R.id.result_list);
        UserRun.waitFor(() -> list.getAdapter().getCount() == 12);
        list.setSelection(11); // the footer asks the next page, which fails: its retry, tapped, brings the last report
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("20000009 ") && r.contains("\"offset\":10")));
        failed.add("$when", JsonParser.parseString("{\"offset\": 99}"));
        full.add("recordList", JsonParser.parseString("[{\"userId\": 10003, \"nickname\": \"Cat\", \"processDesc\": \"Banned\"}]"));
        UserRun.click(results.findViewById(R.id.loading_retry));
        UserRun.waitFor(() -> list.getAdapter().getCount() == 12 && list.getAdapter().getItemViewType(11) == 1);
        list.setSelection(11);
        UserRun.waitForText(results, "Banned");
        answers.add("20000009", given);
        UserRun.back(results);
        UserRun.click(report.findViewById(R.id.right_bt));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.report_list_item_rule));
        UserRun.waitForText(UserRun.next(UserReportRule.class), "User report rules");
        UserRun.click(report.findViewById(R.id.report_type_red_tv));
        UserRun.click(report.findViewById(R.id.report_pic_1));
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        File picture = new File(report.getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) report.findViewById(R.id.report_reason_edit)).setText("Spam links");
        UserRun.click(commitButton(report));
        UserRun.waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.kk_user_report_success), ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(UserRun.server().received), UserRun.server().received.stream().anyMatch(r -> r.startsWith("51090101 ") && r.contains("\"reportTag\":4")
                && r.contains("\"reportType\":1") && r.contains("\"toUserId\":10001") && r.contains("\"toNickname\":\"Ann\"")
                && r.contains("\"reason\":\"Spam links\"") && r.contains("evidenceUrls")));

        UserRun.waitForText(chat, "Hi Bob, I'm live at eight tonight");
        UserRun.click(chat.findViewById(R.id.right_bt)); // the settings again: her conversation's history cleared
        UserRun.click(UserRun.popup().findViewById(R.id.clear_history_tv_btn));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.dynamic_list_item_delete));
        UserRun.waitFor(() -> UserRun.find(chat.getWindow().getDecorView(), "Hi Bob, I'm live at eight tonight") == null);
        UserRun.click(chat.findViewById(R.id.right_bt)); // a new report: two pictures, the first opened in the viewer
        UserRun.click(UserRun.popup().findViewById(R.id.kk_im_detail_report_layout));
        UserReport again = UserRun.next(UserReport.class);
        for (File chosen : new File[] {picture, new File(again.getCacheDir(), "proof2.png")}) {
            UserRun.click(again.findViewById(chosen == picture ? R.id.report_pic_1 : R.id.report_pic_2));
            shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(chosen)));
        }
        UserRun.click(again.findViewById(R.id.report_pic_1));
        NewPhotoViewer viewer = UserRun.next(NewPhotoViewer.class);
        UserRun.click(page(viewer, "1/2").findViewById(R.id.delete_image)); // its delete, cancelled
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.kk_cancel)));
        UserRun.swipe(viewer.findViewById(R.id.photoview_scroll), 0.9f, 0.5f, 0.1f, 0.5f); // the second's delete: the first stays
        UserRun.click(page(viewer, "2/2").findViewById(R.id.delete_image));
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.kk_delete)));
        NewPhotoViewer left = UserRun.next(NewPhotoViewer.class);
        UserRun.waitForText(left, "1/1");
        assertEquals(picture.getPath(), ((Photo) ((List<?>) left.getIntent().getSerializableExtra("photos")).get(0)).caption);

        UserRun.back(left);
        UserRun.back(again);
        UserRun.click(chat.findViewById(R.id.right_bt)); // a third report, whose picture's file is gone by the commit
        UserRun.click(UserRun.popup().findViewById(R.id.kk_im_detail_report_layout));
        UserReport third = UserRun.next(UserReport.class);
        UserRun.click(third.findViewById(R.id.report_pic_1));
        shadowOf(third).receiveResult(shadowOf(third).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(third.getCacheDir(), "gone.png"))));
        UserRun.click(commitButton(third)); // its message, and the loading closes
        UserRun.waitFor(() -> third.getString(R.string.kk_error_file_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The report's commit button (android:onClick commitReport): the last Button its page shows
    private static View commitButton(Activity report) {
        View commit = null;
        for (View touchable : report.getWindow().getDecorView().getTouchables()) {
            if (touchable instanceof android.widget.Button) {
                commit = touchable;
            }
        }
        return commit;
    }

    // The viewer's page whose index reads so
    private static View page(NewPhotoViewer viewer, String index) {
        View view = UserRun.find(viewer.getWindow().getDecorView(), index);
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
