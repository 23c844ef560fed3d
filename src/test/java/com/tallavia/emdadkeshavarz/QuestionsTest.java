/*
 * Robolectric tests for the questions tab and the question thread screen. They read rows straight
 * from the static QuestionFragment.recyclerView and use the static search views on MainActivity.
 * More questions are posted to the server through ask before the tab opens, so the lists include
 * them. The seeded data gives three questions, one of them applicant 1's. Paging tests count rows:
 * a page holds 20, a loading row shown as "..." follows the last row while the next page is
 * requested, and a refresh starts again from page one. Thread tests open ReplyQuestionActivity
 * from a tap or from an intent with an id, then check its rows, the reply box and what the server
 * keeps.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NewsDetailsActivity;
import com.tallavia.emdadkeshavarz.Activities.ReplyQuestionActivity;
import com.tallavia.emdadkeshavarz.Activities.ViewPagerActivity;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.SliderLayout;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Fragments.QuestionFragment;
import com.tallavia.emdadkeshavarz.Models.ImageModel;
import com.tallavia.emdadkeshavarz.adapter.QuestionFeedAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The questions tab (all questions or the user's own, search, paging, refresh, the drawer's "my
 * questions" item) and a question's thread with the asker's reply.
 */
public class QuestionsTest extends AppTestBase {

    private MainActivity questionsTab() throws Exception {
        MainActivity main = openMain();
        // Tab index 2 is the questions tab, the same tab the drawer's favourite item selects.
        showTab(2);
        return main;
    }

    /** The text of the view with this id in each row as the list binds it, "..." for the loading row. */
    static List<String> rowTexts(int id) {
        // The list is a static field of QuestionFragment, so this reads whichever list was bound
        // last.
        RecyclerView list = QuestionFragment.recyclerView;
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Until the feed adapter is set, the list reads as empty instead of throwing, so waitUntil
        // can keep polling.
        if (!(adapter instanceof QuestionFeedAdapter))
            return texts;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TextView text = row(list, i).findViewById(id);
            // A row without this id is the loading row, recorded as "...".
            texts.add(text == null ? "..." : text.getText().toString());
        }
        return texts;
    }

    static List<String> titles() {
        return rowTexts(R.id.title);
    }

    /** Asks a question straight at the server, as another user's device would. */
    private void ask(String applicantId, String title) throws Exception {
        // Only the title is URL-encoded, since it holds Persian text and spaces; the applicant id
        // is plain digits.
        serverPost("Question", "application/x-www-form-urlencoded", "ApplicantId=" + applicantId + "&Title=" + URLEncoder.encode(title, "UTF-8"));
    }

    @Test
    public void listsAllQuestionsThenMine() throws Exception {
        MainActivity main = questionsTab();
        List<String> all = Arrays.asList("واکسن تب برفکی", "آبیاری قطره ای باغ پسته", "زردی برگ گندم");
        waitUntil(() -> titles().equals(all));

        // rd_tow_way narrows the list to applicant 1's own question, and rd_one_way brings back
        // all three.
        main.findViewById(R.id.rd_tow_way).performClick();
        waitUntil(() -> titles().equals(Arrays.asList("زردی برگ گندم")));
        main.findViewById(R.id.rd_one_way).performClick();
        waitUntil(() -> titles().equals(all));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        MainActivity main = questionsTab();
        waitUntil(() -> titles().size() == 3);
        shadowOf(main).clickMenuItem(R.id.action_search);
        // the user taps the search field
        shadowOf(main).setCurrentFocus(MainActivity.searchEditText);
        MainActivity.searchEditText.setText("پسته");
        // The search button sends the query typed into the static search field.
        MainActivity.searchButton.performClick();
        waitUntil(() -> titles().equals(Arrays.asList("آبیاری قطره ای باغ پسته")));

        MainActivity.searchEditText.setText("موز");
        MainActivity.searchButton.performClick();
        // When nothing matches, the app shows a toast and leaves the list empty.
        waitUntil(() -> "موردی یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, titles().size());
    }

    @Test
    public void searchAmongMyQuestionsKeepsToMine() throws Exception {
        // Applicants 1 and 2 each ask a question containing the searched word, but only applicant
        // 1's stays, next to the seeded one.
        ask("1", "آفت برگ سیب");
        ask("2", "برگ زرد انگور");
        MainActivity main = questionsTab();
        main.findViewById(R.id.rd_tow_way).performClick();
        waitUntil(() -> titles().equals(Arrays.asList("آفت برگ سیب", "زردی برگ گندم")));
        shadowOf(main).clickMenuItem(R.id.action_search);
        shadowOf(main).setCurrentFocus(MainActivity.searchEditText);
        MainActivity.searchEditText.setText("برگ");
        MainActivity.searchButton.performClick();
        waitUntil(() -> titles().equals(Arrays.asList("آفت برگ سیب", "زردی برگ گندم")));
    }

    @Test
    public void scrollLoadsTheNextPageAndRefreshStartsAgain() throws Exception {
        // 22 asked plus 3 seeded make 25 questions: a first page of 20 and a second page of 5.
        for (int i = 1; i <= 22; i++)
            ask("2", "پرسش " + i);
        MainActivity main = questionsTab();
        waitUntil(() -> titles().size() == 20);
        // Newest first, so the last question asked is at the top.
        assertEquals("پرسش 22", titles().get(0));

        QuestionFragment.recyclerView.scrollBy(0, 100000);
        // Just after the scroll, before any answer, the loading row sits at index 20.
        assertEquals("...", titles().get(20));
        waitUntil(() -> titles().size() == 25);
        // Index 24, the last row, is a seeded question.
        assertEquals("زردی برگ گندم", titles().get(24));
        // past the last page the loading row comes and goes
        QuestionFragment.recyclerView.scrollBy(0, 100000);
        // 25 rows plus the loading row; the empty page that follows removes the loading row again.
        assertEquals(26, titles().size());
        waitUntil(() -> titles().size() == 25);

        // a refresh starts again from the first page, and scrolling pages on again
        ask("3", "پرسش تازه");
        QuestionFragment.recyclerView.scrollToPosition(0);
        pull((SwipeRefreshLayout) QuestionFragment.recyclerView.getParent());
        // With 26 questions, a fresh first page holds 20 again, led by the new question; the next
        // scroll adds the other 6, for 26 in all.
        waitUntil(() -> titles().size() == 20 && titles().get(0).equals("پرسش تازه"));
        assertFalse(((SwipeRefreshLayout) QuestionFragment.recyclerView.getParent()).isRefreshing());
        QuestionFragment.recyclerView.scrollBy(0, 100000);
        waitUntil(() -> titles().size() == 26);
    }

    @Test
    public void tapOnTheLoadingRowOpensNothing() throws Exception {
        // 20 asked plus 3 seeded make 23: one full page and a second page of 3.
        for (int i = 1; i <= 20; i++)
            ask("2", "پرسش " + i);
        questionsTab();
        waitUntil(() -> titles().size() == 20);
        QuestionFragment.recyclerView.scrollBy(0, 100000);
        while (nextStarted() != null) ;
        // Index 20 is the loading row at this point.
        row(QuestionFragment.recyclerView, 20).performClick();
        assertNull(nextStarted());
        waitUntil(() -> titles().size() == 23);
    }

    @Test
    public void aPageTheServerFailsIsSentThreeTimesAndAskedForAgainOnTheNextScroll() throws Exception {
        for (int i = 1; i <= 22; i++)
            ask("2", "پرسش " + i);
        questionsTab();
        waitUntil(() -> titles().size() == 20);
        // offline nothing is asked for, and the loading row goes again
        offline(() -> {
            // Offline, the row count stays at 20, so no loading row is left behind.
            QuestionFragment.recyclerView.scrollBy(0, 100000);
            assertEquals(20, titles().size());
        });

        // From here GetAllQuestion answers with status 500, and the number of calls is noted so
        // the retries can be counted.
        server.fail("GetAllQuestion", 500);
        int calls = server.calls("GetAllQuestion");
        scrollToEnd(QuestionFragment.recyclerView);
        assertEquals("...", titles().get(20));
        waitUntil(() -> titles().size() == 20);
        // One failed page costs three requests; after that the loading row goes and the list is
        // back to 20.
        assertEquals(calls + 3, server.calls("GetAllQuestion"));

        // Status 0 lets the page through again, as the 25 rows after the next scroll show.
        server.fail("GetAllQuestion", 0);
        scrollToEnd(QuestionFragment.recyclerView);
        waitUntil(() -> titles().size() == 25);
        // The 22 asked questions, newest first, fill indexes 0 to 19 with questions 22 down to 3,
        // so index 20 holds question 2.
        assertEquals("پرسش 2", titles().get(20));

        // a pull the server fails stops its spinner
        server.fail("GetAllQuestion", 500);
        // The swipe layout is the list's direct parent.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) QuestionFragment.recyclerView.getParent();
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void drawerFavoriteShowsMyQuestions() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.FAVORITE).performClick();
        runFor(1000);
        waitUntil(() -> titles().equals(Arrays.asList("زردی برگ گندم")));
        // The drawer item switches to tab 2 and checks rd_tow_way.
        assertEquals(2, MainActivity.tabLayout.getSelectedTabPosition());
        assertTrue(((RadioButton) main.findViewById(R.id.rd_tow_way)).isChecked());
    }

    @Test
    public void drawerFavoriteListsMyQuestionsOnceFromAnyState() throws Exception {
        ask("1", "آفت برگ سیب");
        List<String> mine = Arrays.asList("آفت برگ سیب", "زردی برگ گندم");
        // Three taps from different states, two of them in a row on the same list, must each list
        // the two titles exactly once.
        MainActivity main = openMain();
        // before the questions tab was first shown, from its other list, and from this list
        favorite(main, mine);
        main.findViewById(R.id.rd_one_way).performClick();
        // Four rows: the 3 seeded questions plus the one asked.
        waitUntil(() -> titles().size() == 4);
        favorite(main, mine);
        favorite(main, mine);
    }

    /** Taps the drawer's "my questions" and checks they are listed, each once, after the answers came. */
    private void favorite(MainActivity main, List<String> mine) throws Exception {
        drawerItem(main, NavItem.FAVORITE).performClick();
        runFor(1000);
        waitUntil(() -> titles().containsAll(mine));
        // The pause and the extra looper run let a late second answer arrive before the exact
        // comparison, which catches a list filled twice.
        Thread.sleep(300);
        runFor(100);
        assertEquals(mine, titles());
    }

    /** Opens the thread of the first row of "my questions", as a tap on it does, once its five rows show. */
    private ReplyQuestionActivity myFirstThread() throws Exception {
        MainActivity main = questionsTab();
        main.findViewById(R.id.rd_tow_way).performClick();
        waitUntil(() -> titles().equals(Arrays.asList("زردی برگ گندم")));
        // The titles come from the adapter, but a tap needs a laid-out child view.
        waitUntil(() -> QuestionFragment.recyclerView.getChildCount() > 0);
        QuestionFragment.recyclerView.getChildAt(0).performClick();
        // The tap only queues the intent, and open then starts the activity with it.
        Intent intent = nextStarted();
        assertEquals(ReplyQuestionActivity.class.getName(), intent.getComponent().getClassName());
        ReplyQuestionActivity thread = open(ReplyQuestionActivity.class, intent);
        waitUntil(() -> ((LinearLayout) thread.findViewById(R.id.reply_list)).getChildCount() == 5);
        return thread;
    }

    @Test
    public void threadShowsImagesQuestionAndAnswers() throws Exception {
        ReplyQuestionActivity thread = myFirstThread();
        LinearLayout rows = thread.findViewById(R.id.reply_list);
        // Row 0 holds the question's header and body, rows 2 and 4 hold answers, and row 3 names
        // the expert.
        assertEquals("زردی برگ گندم", text(rows.getChildAt(0), R.id.txt_headerQuestion));
        assertEquals("برگ های گندم از نوک زرد شده اند. علت چیست؟", text(rows.getChildAt(0), R.id.txt_bodyQuestion));
        assertEquals("احتمالا کمبود نیتروژن است؛ کود اوره سرک بدهید.", text(rows.getChildAt(2), R.id.txt_AnswerQuestion));
        assertEquals("علی رضایی", text(rows.getChildAt(3), R.id.txt_expert));
        assertEquals("حدود صد کیلوگرم در هکتار.", text(rows.getChildAt(4), R.id.txt_AnswerQuestion));
        // The reply box shows because applicant 1 asked this question.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.rl_reply).getVisibility());

        // a tap on the image opens the full-screen pager over the question's images
        SliderLayout slider = thread.findViewById(R.id.pager);
        // The looper runs so that the slider builds its children before the first one is tapped.
        runFor(100);
        slider.getChildAt(0).performClick();
        Intent intent = nextStarted();
        ViewPagerActivity pager = open(ViewPagerActivity.class, intent);
        // The seeded question has one image, so the pager has one page, and its URL travels in the
        // "feed" extra.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        List<ImageModel> images = (List<ImageModel>) intent.getExtras().getSerializable("feed");
        assertEquals("http://api.example/api/QuestionImage/201.jpg", images.get(0).getImage());
    }

    @Test
    public void askerRepliesAndTheReplyShows() throws Exception {
        ReplyQuestionActivity thread = myFirstThread();
        LinearLayout rows = thread.findViewById(R.id.reply_list);
        EditText reply = thread.findViewById(R.id.et_response);
        reply.setText("کود را کجا بخرم؟");
        thread.findViewById(R.id.btn_send).performClick();
        // The sent reply is added as the sixth row.
        waitUntil(() -> rows.getChildCount() == 6);
        assertEquals("کود را کجا بخرم؟", text(rows.getChildAt(5), R.id.txt_AnswerQuestion));
        assertEquals("پاسخ شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        // After a successful send, the reply box is hidden.
        assertEquals(View.GONE, thread.findViewById(R.id.rl_reply).getVisibility());

        // the server has it once: the thread opened again shows it as the last answer
        Intent intent = new Intent(app, ReplyQuestionActivity.class).putExtra("id", "201");
        LinearLayout again = open(ReplyQuestionActivity.class, intent).findViewById(R.id.reply_list);
        waitUntil(() -> again.getChildCount() == 6);
        assertEquals("کود را کجا بخرم؟", text(again.getChildAt(5), R.id.txt_AnswerQuestion));
    }

    @Test
    public void anOfflineReplyIsTriedAFewTimesThenLeftInTheBox() throws Exception {
        // Opens thread 201 directly from an intent, without going through the tab.
        logIn("1", "09121111111");
        ReplyQuestionActivity thread = open(ReplyQuestionActivity.class,
                new Intent(app, ReplyQuestionActivity.class).putExtra("id", "201"));
        LinearLayout rows = thread.findViewById(R.id.reply_list);
        waitUntil(() -> rows.getChildCount() == 5);
        ((EditText) thread.findViewById(R.id.et_response)).setText("کود را کجا بخرم؟");
        server.stop();
        thread.findViewById(R.id.btn_send).performClick();
        // the network is back a second later: the sending has ended, nothing more is sent
        assertGivenUp("AnswerQuestion");
        // The failed send leaves the box visible, keeps the typed text and adds no row.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.rl_reply).getVisibility());
        assertEquals("کود را کجا بخرم؟", text(thread, R.id.et_response));
        assertEquals(5, rows.getChildCount());
    }

    @Test
    public void othersGetNoReplyBoxAndAnUnknownIdOpensTheNews() throws Exception {
        logIn("2", "09152222222");
        ReplyQuestionActivity thread = open(ReplyQuestionActivity.class,
                new Intent(app, ReplyQuestionActivity.class).putExtra("id", "201"));
        LinearLayout rows = thread.findViewById(R.id.reply_list);
        waitUntil(() -> rows.getChildCount() == 5);
        // Applicant 2 did not ask question 201, so no reply box is shown.
        assertEquals(View.GONE, thread.findViewById(R.id.rl_reply).getVisibility());

        open(ReplyQuestionActivity.class, new Intent(app, ReplyQuestionActivity.class).putExtra("id", "9"));
        Intent news = waitForStarted();
        assertEquals(NewsDetailsActivity.class.getName(), news.getComponent().getClassName());
        // The news screen receives the same id that the thread screen was given.
        assertEquals("9", news.getStringExtra("id"));
    }
}
