/*
 * Drives MainActivity's bottom tabs for messages and points against the stubbed backend, as
 * logged-in user 7. Each test registers the tab's reply and clicks the tab. It then waits until
 * the fragment container holds the expected fragment, and checks rows, header texts, the
 * highlighted tab label and what taps open. The failure tests check for the error toast. They also
 * check that replies landing after the user has left a tab show no toast and leave no dialog
 * showing.
 */
package com.draralio.pt;

import static com.draralio.pt.Backend.item;
import static com.draralio.pt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.draralio.pt.Activities.MainActivity;
import com.draralio.pt.Fragments.CategeryInnerDetailFragment;
import com.draralio.pt.Fragments.ExplorarFragment;
import com.draralio.pt.Fragments.MessagesHistoryFragment;
import com.draralio.pt.Fragments.PontosFragment;
import com.draralio.pt.Preference.Preference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The message and house tabs: the user's messages and points. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndPointsTest {
    /**
     * A single notification shaped as the server sends it; its tag is what the popup's search
     * button searches for.
     */
    static final String MESSAGE = "{'wp_id':1,'date':'2020-05-12 10:30:00','sender':'Dr. Aralio','title':'Bem-vinda',"
            + "'content':'Descubra as árvores.','subtitle':'Comece pelo sobreiro','notification_to':'7','tag':'Sobreiro'}";
    /**
     * Shared event list; its points, 10 + 25, add up to the 35 total that the header test expects.
     */
    static final String EVENTS = "'user_points':[{'event_id':1,'event_title':'Primeira visita','event_logo':'','user_event_point':10},"
            + "{'event_id':2,'event_title':'Jardim da Estrela','event_logo':'','user_event_point':25}]";

    @Rule
    public final Backend backend = new Backend();
    private final Context context = ApplicationProvider.getApplicationContext();
    private MainActivity activity;

    @Before
    public void start() {
        Preference.setLoginFlag(context, true);
        Preference.setUserid(context, "7");
        // The categories reply has empty lists, so the explore screen loads without rows.
        backend.reply("post_categories/category", "{'status':'1','data':{'categories':[],'vip_categories':[]}}");
        activity = Robolectric.setupActivity(MainActivity.class);
        // Consumes the categories request sent during setup, so a test's own request reads start
        // from its tab's call.
        backend.request("post_categories/category");
    }

    /**
     * Fragment transactions complete after the click returns, so the helper waits until the
     * container holds a fragment of the given type.
     */
    private void open(int tab, Class<? extends Fragment> type) {
        activity.findViewById(tab).performClick();
        Backend.await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
    }

    /**
     * The colour a tab label takes once its tab is selected.
     */
    private int selected() {
        return ContextCompat.getColor(context, R.color.selected_color);
    }

    @Test
    public void messagesListPopupSpeechAndKeywordSearch() {
        backend.reply("user/notifications", "{'status':'1','data':{'notifications':[" + MESSAGE + "]}}");
        backend.reply("post_search/posts", "{'status':'1','data':{'all_posts':[" + ExploreTest.SOBREIRO.replace("IMG", "") + "]}}");
        open(R.id.lin_message, MessagesHistoryFragment.class);
        assertEquals("7", backend.request("user/notifications").get("user_id").getAsString());
        assertEquals(selected(), ((TextView) activity.findViewById(R.id.txt_message_name)).getCurrentTextColor());

        View row = item(activity, R.id.message_history, 0);
        assertEquals("Bem-vinda", text(row, R.id.title));
        assertEquals("Comece pelo sobreiro", text(row, R.id.subtitle));
        assertEquals("2020-05-12 10:30:00", text(row, R.id.date));

        // The popup's views are looked up through Backend.find, and the wait ends once a voice
        // view can be found.
        row.findViewById(R.id.notification).performClick();
        Backend.await(() -> Backend.find(activity, R.id.voice) != null);
        // The popup date drops the row date's last two characters, so "2020-05-12 10:30:00" shows
        // as "2020-05-12 10:30:". Content and sender are prefixed by their label strings and a
        // space.
        assertEquals("2020-05-12 10:30:", text(activity, R.id.date));
        assertEquals("Bem-vinda", text(activity, R.id.title));
        assertEquals(context.getString(R.string.content) + " Descubra as árvores.", text(activity, R.id.content));
        assertEquals(context.getString(R.string.sender) + " Dr. Aralio", text(activity, R.id.sender));

        // Marks pt-PT as available on the shadow engine before speech starts; the test then
        // expects that locale to be selected.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "PT"));
        Backend.find(activity, R.id.voice).performClick();
        Backend.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech speech = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's speech engine is ready
        assertEquals("Descubra as árvores.", speech.getLastSpokenText());
        assertEquals(new Locale("pt", "PT"), speech.getCurrentLanguage());

        // The search uses the message's tag, Sobreiro. Tapping the first result must open the
        // detail fragment showing that post's name.
        Backend.find(activity, R.id.search).performClick();
        assertEquals("Sobreiro", backend.request("post_search/posts").get("search_string").getAsString());
        item(activity, R.id.recycler_post_listing, 0).findViewById(R.id.relative_search_data).performClick();
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CategeryInnerDetailFragment);
        Backend.await(() -> text(activity, R.id.txt_name).equals("Sobreiro"));
    }

    @Test
    public void pointsHeaderAndEvents() {
        // A full reply: the total, a level title, a description, a more link, a heading and two
        // events.
        backend.reply("user/points", "{'status':'1','data':{'total_points':35,'main_title':'Explorador','main_logo':'',"
                + "'main_description':'Ganhe pontos.','main_more_link':{'title':'Saiba mais','url':'https://example.pt/pontos'},"
                + "'analysis_title':'Os seus pontos'," + EVENTS + "}}");
        open(R.id.lin_house, PontosFragment.class);
        assertEquals("7", backend.request("user/points").get("user_id").getAsString());
        assertEquals(selected(), ((TextView) activity.findViewById(R.id.txt_house_name)).getCurrentTextColor());

        // The points list reuses the message_history recycler id; the second row shows the second
        // event, with its points as text.
        View second = item(activity, R.id.message_history, 1);
        assertEquals("Jardim da Estrela", text(second, R.id.event_title));
        assertEquals("25", text(second, R.id.event_point));
        assertEquals("35", text(activity, R.id.current_points));
        assertEquals("Explorador", text(activity, R.id.level));
        assertEquals("Ganhe pontos.", text(activity, R.id.msg_text));
        assertEquals("Os seus pontos", text(activity, R.id.txt1));
        assertEquals("Saiba mais", text(activity, R.id.learn_more));

        // The more link must start an intent whose data is the link's URL.
        Backend.find(activity, R.id.learn_more).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.pt/pontos", link.getDataString());

        // Back on the points screen returns to the explore fragment.
        Backend.find(activity, R.id.img_back_arrow).performClick();
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ExplorarFragment);
    }

    @Test
    public void pointsWithoutHeaderFieldsStillListTheEvents() {
        // Only the total and the events are present; header texts missing from the reply must come
        // out empty without stopping the list.
        backend.reply("user/points", "{'status':'1','data':{'total_points':10," + EVENTS + "}}");
        open(R.id.lin_house, PontosFragment.class);
        assertEquals("Primeira visita", text(item(activity, R.id.message_history, 0), R.id.event_title));
        assertEquals("10", text(activity, R.id.current_points));
        assertEquals("", text(activity, R.id.level));
    }

    @Test
    public void anEmptyMessageListShowsNoMessages() {
        backend.reply("user/notifications", "{'status':'1','data':{'notifications':[]}}");
        open(R.id.lin_message, MessagesHistoryFragment.class);
        Backend.await(() -> Backend.find(activity, R.id.no_messages).getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedRepliesShowSomethingWentWrong() {
        String wrong = context.getString(R.string.somethingwentwrong);
        backend.fail("user/notifications");
        open(R.id.lin_message, MessagesHistoryFragment.class);
        Backend.await(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A failed reply must not be shown as an empty message list.
        assertEquals(View.GONE, Backend.find(activity, R.id.no_messages).getVisibility());

        // The reset keeps the second wait from passing on the first tab's toast.
        ShadowToast.reset();
        backend.fail("user/points");
        open(R.id.lin_house, PontosFragment.class);
        Backend.await(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // The total stays empty when the points reply fails.
        assertEquals("", text(activity, R.id.current_points));
    }

    @Test
    public void aFailedReplyAfterTheTabIsLeftShowsNothing() {
        // Both failures are held back 300 ms, so each arrives after the user has moved on; reading
        // each request confirms it was sent before the tab was left.
        backend.fail("user/notifications").setHeadersDelay(300, TimeUnit.MILLISECONDS);
        backend.fail("user/points").setHeadersDelay(300, TimeUnit.MILLISECONDS);
        open(R.id.lin_message, MessagesHistoryFragment.class);
        backend.request("user/notifications");
        open(R.id.lin_house, PontosFragment.class);
        backend.request("user/points");
        open(R.id.lin_location, ExplorarFragment.class);
        // Waits until no dialog the tabs showed is still showing, then expects that no toast
        // appeared at all.
        Backend.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(ShadowToast.getLatestToast());
    }
}
