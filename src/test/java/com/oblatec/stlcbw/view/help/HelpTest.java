/*
 * Checks the FAQ list and answer screens of MainActivity against the sample data plus one extra
 * question added to the stub service. One test goes from the side menu to the list, opens an
 * answer by tapping its row, follows its link, opens its photo and goes back; the other opens
 * answers directly by record id through open(). tapLink requires exactly one clickable span in an
 * answer and returns the ACTION_VIEW intent its tap starts. row searches the view tree for the
 * list row showing a given text.
 */
package com.oblatec.stlcbw.view.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.view.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Job 12, FAQS: the questions, and a question's answer with its links and photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HelpTest {
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
        // The added question's answer carries a link with a non-http scheme, and its empty
        // photoUrl is the no-photo case the second test checks.
        Map<String, Object> tel = new HashMap<>();
        tel.put("question", "Is there a phone line?");
        tel.put("answer", "Call <a href=\"tel://3145550100\">the line</a>.");
        tel.put("photoUrl", "");
        tel.put("sortOrder", 4.0);
        tel.put("createdAt", 1796137200.0);
        tel.put("updatedAt", 1796137200.0);
        // Stored under its own id in the help collection, so open() can reach it by that id.
        Host.service.put("help", "help00000004-9c4d-4e21-b7a0", tel);
    }

    @Test
    public void faqsListTheQuestionsAndATapOpensTheAnswer() throws Exception {
        Host.synced();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.menu_list_view);
        // Menu position 5 is the FAQ entry.
        menu.performItemClick(menu.getChildAt(5), 5, 5);
        Host.idleUntil(() -> true);
        String list = Host.text(activity.findViewById(R.id.flContent));
        for (String question : new String[]{"Where can I park?", "Where do I get tickets?",
                "Can I bring my kids?", "Is there a phone line?"}) {
            // The whole listed text is the failure message, so a missing question shows what was
            // there.
            assertTrue(list, list.contains(question));
        }

        row(activity.findViewById(R.id.flContent), "Where do I get tickets?").performClick();
        Host.idleUntil(() -> true);
        View detail = activity.findViewById(R.id.flContent);
        assertEquals("Where do I get tickets?", text(detail, R.id.question_text));
        assertEquals("Tickets are sold at example.com/tickets and at the door.", text(detail, R.id.answer_text));
        // The answer's one link starts a view intent whose address keeps its https scheme.
        assertEquals("https://example.com/tickets", tapLink(activity, detail).getDataString());

        detail.findViewById(R.id.photo_view).performClick();
        // Tapping the photo must show a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Back returns to the list, and Host's redraw count for the first list after coming back
        // must be zero.
        activity.onBackPressed();
        Host.idleUntil(() -> true);
        assertTrue(Host.text(activity.findViewById(R.id.flContent)).contains("Can I bring my kids?"));
        assertEquals(0, Host.redrawsOfTheFirstListAfterComingBack(activity));
    }

    @Test
    public void answerLinksGetAnHttpSchemeOnlyWhenTheyHaveNoneAndNoPhotoOpensNothing() throws Exception {
        Host.synced();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A link written without a scheme gets http put in front; one already in the app's own
        // scheme is left as written.
        assertEquals("http://example.com/family", tapLink(activity, open(activity, "help00000003-9c4d-4e21-b7a0")).getDataString());
        assertEquals("stlcbw://map", tapLink(activity, open(activity, "help00000001-9c4d-4e21-b7a0")).getDataString());
        View detail = open(activity, "help00000004-9c4d-4e21-b7a0");
        // The added question's link keeps its own scheme as well.
        assertEquals("tel://3145550100", tapLink(activity, detail).getDataString());

        // With an empty photoUrl the photo view has no click listener, so clicking it opens no
        // dialog.
        detail.findViewById(R.id.photo_view).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(detail.findViewById(R.id.photo_view).hasOnClickListeners());
    }

    /** Opens a question's answer the way HelpFragment does. */
    private static View open(MainActivity activity, String id) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("Help_To_Detail", id);
        HelpDetailFragment fragment = new HelpDetailFragment();
        fragment.setArguments(bundle);
        // commit is asynchronous, so the fragment's view is read only after the idle call that
        // follows.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        Host.idleUntil(() -> true);
        return fragment.getView();
    }

    private static Intent tapLink(MainActivity activity, View detail) {
        TextView answer = detail.findViewById(R.id.answer_text);
        Spanned text = (Spanned) answer.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Each answer these tests open must hold exactly one link.
        assertEquals(1, links.length);
        links[0].onClick(answer);
        // getNextStartedActivity removes the intent it returns, so each tap is checked against its
        // own start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list row (a RecyclerView child) that shows the given text. */
    static View row(View root, String text) {
        // A RecyclerView's direct children are its rows, so the search stops at that level and
        // returns the first row whose text contains the target; other groups are searched
        // depth-first, and null means no row matched.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Host.text(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
