/*
 * Robolectric tests of the homework list reached from the communicate tab: subject, child and
 * status filters, the notice banner, the message badge, and submitting from a banner line. Setup
 * logs in, opens the list and waits until both seeded homework texts are visible. The filters are
 * driven through pick(), which opens a filter's popup window and clicks a row in its list.
 * Server-side effects are read back from StubServer state. Activity results are handed back by
 * hand with receiveResult, because the tests drive the submit page themselves.
 */
package com.elnorio.mengmutong.homework;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.HomeworkActivity;
import com.elnorio.mengmutong.activity.HomeworkDetailActivity;
import com.elnorio.mengmutong.activity.HomeworkMsgActivity;
import com.elnorio.mengmutong.activity.HomeworkSubmitActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The homework list from the communicate tab: rows, filters, the notice banner and the message badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest {

    /**
     * The two seeded homework texts. The filter tests expect READING to drop out when the second
     * subject or the second child is chosen, while MATHS stays.
     */
    private static final String READING = "朗读课文《秋天的雨》三遍，并录音上传。";
    private static final String MATHS = "完成练习册第12页。";

    private HomeworkActivity homework;

    @Before
    public void openFromCommunicateTab() throws Exception {
        IndexActivity index = HomeworkTest.logInAsParent();
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(2).performClick();
        idleUntil(() -> index.findViewById(R.id.communicate_homework_tv) != null, 5000);
        index.findViewById(R.id.communicate_homework_tv).performClick();
        homework = waitFor(HomeworkActivity.class, 5000);
        // Both rows must be on screen before any test runs, so a filter's effect shows as one text
        // disappearing.
        assertTrue(idleUntil(() -> visibleTexts(homework).containsAll(java.util.Arrays.asList(READING, MATHS)), 10000));
    }

    /** Opens a filter and picks one of its rows, as the finger does in the drop-down list. */
    private void pick(int filter, int row) {
        homework.findViewById(filter).performClick();
        // The popup is found through the application shadow's latest popup window. The wait is not
        // asserted, so a popup that never opens fails on the next line with a null.
        idleUntil(() -> shadowOf(AppDriver.app()).getLatestPopupWindow() != null
                && shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing(), 10000);
        ListView list = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.select_popup_list_view);
        // Clicks without a row view, passing the row index as both position and id. For example,
        // row 2 picks the third entry of the drop-down.
        list.performItemClick(null, row, row);
    }

    @Test
    public void filtersBySubjectAndOpensARow() {
        // Row 2 is the third subject, as the trailing comment lists. Only MATHS should remain
        // after the list reloads.
        pick(R.id.homework_subject_select_rl, 2);  // 全部, 语文, 数学
        assertTrue(idleUntil(() -> !visibleTexts(homework).contains(READING), 10000));
        assertEquals("数学", ((TextView) homework.findViewById(R.id.homework_subject_select_tv)).getText().toString());
        RecyclerView list = homework.findViewById(R.id.homework_recycler_view);
        // The adapter rebinds after filtering, so the test waits for position 0 to be bound again
        // before clicking it.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomeworkDetailActivity detail = waitFor(HomeworkDetailActivity.class, 5000);
        // The remaining row opens the detail with the row's id 3 in the "id" extra.
        assertEquals(3, detail.getIntent().getExtras().getInt("id"));
        assertTrue(idleUntil(() -> visibleTexts(detail).contains(MATHS), 10000));
    }

    @Test
    public void filtersByChild() {
        pick(R.id.homework_name_select_rl, 2);  // 全部, 王小明, 王小红
        // A single wait covers both halves so the check does not pass during a reload in which
        // neither text is shown yet.
        assertTrue(idleUntil(() -> !visibleTexts(homework).contains(READING) && visibleTexts(homework).contains(MATHS), 10000));
        assertTrue(visibleTexts(homework).contains(MATHS));
        assertEquals("王小红", ((TextView) homework.findViewById(R.id.homework_name_select_tv)).getText().toString());
    }

    @Test
    public void filtersByStatus() {
        // Row 2 is the third status. With no seeded submission, the filtered list is empty.
        pick(R.id.homework_status_select_rl, 2);  // 全部, 未提交, 已提交: nothing is submitted yet
        // the screen swaps the list for the empty view by opacity
        assertTrue(idleUntil(() -> homework.findViewById(R.id.empty_rl).getAlpha() == 1f
                && homework.findViewById(R.id.homework_recycler_view).getAlpha() == 0f, 10000));
        assertEquals("已提交", ((TextView) homework.findViewById(R.id.homework_status_select_tv)).getText().toString());
    }

    @Test
    public void showsTheBadgeAndClosesTheBanner() {
        TextView badge = homework.findViewById(R.id.homework_top_notify_num_tv);
        // The badge starts hidden and is shown once the unread count arrives. The seeded data
        // gives a count of 1.
        assertTrue(idleUntil(() -> badge.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", badge.getText().toString());
        View banner = homework.findViewById(R.id.textbanner_rl);
        assertEquals(View.VISIBLE, banner.getVisibility());
        homework.findViewById(R.id.textbanner_iv).performClick();
        assertTrue(idleUntil(() -> banner.getVisibility() == View.GONE, 10000));
        // Closing the banner is recorded on the server. Afterwards the first user's "hw_hidden"
        // array holds 2 entries.
        assertEquals(2, StubServer.state("users").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("hw_hidden").size());
        homework.findViewById(R.id.homework_top_notify_img).performClick();
        assertTrue(waitFor(HomeworkMsgActivity.class, 5000) != null);
    }

    @Test
    public void submitsFromTheBannerAndShowsTheRank() {
        ViewGroup banner = homework.findViewById(R.id.homework_banner_view);
        assertTrue(idleUntil(() -> banner.getChildCount() == 2, 10000));
        assertEquals("王小明的语文作业待提交", ((TextView) banner.getChildAt(0)).getText().toString());
        banner.getChildAt(0).performClick();
        // The launch intent is only peeked, not consumed. It is kept so the page's result can be
        // handed back to the list at the end.
        Intent asked = shadowOf(AppDriver.app()).peekNextStartedActivityForResult().intent;
        HomeworkSubmitActivity page = waitFor(HomeworkSubmitActivity.class, 5000);
        // The banner line opens the submit page for row id 2, the seeded open row.
        assertEquals(2, page.getIntent().getExtras().getInt("id"));
        ((EditText) page.findViewById(R.id.homework_add_et)).setText("读完了");
        page.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(page::isFinishing, 15000));
        // Robolectric does not route a finished activity's result back to the one that started it,
        // so the test passes the result code and intent to the list.
        shadowOf(homework).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // The rank dialog is a window, not part of the activity, so its texts are gathered from
        // its decor view with texts().
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您是第2个提交作业的!"));
    }

    /**
     * Collects the text of every TextView in the tree, parent before children, without checking
     * visibility. This lets it read dialog windows as well as activity views.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
