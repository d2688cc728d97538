/*
 * Runs MainActivity under Robolectric with the Backend mock server and walks the explore screens:
 * category lists, a category's posts, a post's detail and buttons, the full-screen picture,
 * search, empty replies and recreation. Each test sets replies first, then start() launches
 * MainActivity and waits for its category request. Backend.item and Backend.find wait for list
 * rows and search all windows, so assertions run after replies are bound. JSON is written with
 * single quotes, which Backend.reply turns into double ones.
 */
package com.draralio.pt;

import static com.draralio.pt.Backend.item;
import static com.draralio.pt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.draralio.pt.Activities.FullScreenImageActivity;
import com.draralio.pt.Activities.MainActivity;
import com.draralio.pt.Fragments.CategeryInnerDetailFragment;
import com.draralio.pt.Fragments.CategeryInnerFragment;
import com.draralio.pt.Fragments.ExplorarFragment;
import com.draralio.pt.Fragments.MessagesHistoryFragment;
import com.draralio.pt.Fragments.PontosFragment;
import com.draralio.pt.Model.ButtonModel;
import com.draralio.pt.Preference.Preference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Explore, a category's posts, a post's detail, its picture and search, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * A full post; IMG is swapped for a served image URL when a test needs the picture loaded,
     * saiba_mais is the link the detail's link text opens, and its one button searches in the app
     * for Quercus.
     */
    static final String SOBREIRO = "{'wp_id':'101','title':'Sobreiro','content':'Casca de cortiça.','familia':'Fagaceae',"
            + "'feature_img':'IMG','nome_cientifico':'Quercus suber','floracao':'Abril','estatuto_de_conservacao':'Protegida',"
            + "'saiba_mais':'https://example.pt/sobreiro','permalink':'','excerpt':'A árvore nacional.',"
            + "'buttons':[{'label':'Carvalhos','link':'Quercus','in_app':true}]}";
    /**
     * A sparse post with no image, status, links or buttons, used as a search result.
     */
    static final String AZINHEIRA = "{'wp_id':'102','title':'Azinheira','content':'Quercus rotundifolia.','familia':'Fagaceae',"
            + "'feature_img':'','nome_cientifico':'Quercus rotundifolia','floracao':'Março','estatuto_de_conservacao':'',"
            + "'saiba_mais':'','permalink':'','excerpt':'','buttons':[]}";

    @Rule
    public final Backend backend = new Backend();
    private final Context context = ApplicationProvider.getApplicationContext();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Stores a logged-in user before each test, so requests that carry the user id send "7".
     */
    @Before
    public void logIn() {
        Preference.setLoginFlag(context, true);
        Preference.setUserid(context, "7");
    }

    /**
     * Both lists go in as JSON pieces inside the arrays, so passing "" gives empty lists; waiting
     * on the request makes sure the explore tab has asked before the test goes on.
     */
    private void start(String categories, String vip) {
        backend.reply("post_categories/category", "{'status':'1','data':{'categories':[" + categories + "],'vip_categories':[" + vip + "]}}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        backend.request("post_categories/category");
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * A fragment counts as shown only once it is in the container and has built its view; the type
     * alone would match before onCreateView runs.
     */
    private void await(Class<? extends Fragment> type) {
        Backend.await(() -> type.isInstance(shown()) && shown().getView() != null);
    }

    private void show(Fragment fragment) {
        // commit, not commitNow, is used, and await then runs the looper that carries the
        // transaction out.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        await(fragment.getClass());
    }

    /** Recreates the activity, as a rotation does; it opens on explore again. */
    private void recreate() {
        // The controller destroys and rebuilds the activity and get() then returns the new
        // instance, so the field must be read again.
        controller.recreate();
        activity = controller.get();
        await(ExplorarFragment.class);
    }

    private Intent started() {
        // Each call takes the next started intent that has not been read, so calls must follow the
        // order the intents were started in.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void exploreCategoryDetailAndPicture() {
        // The image URL points at the mock server, so loading the picture shows up as a request to
        // images/tree.png.
        String image = backend.server.url("/images/tree.png").toString();
        backend.reply("post_listing/posts", "{'status':'1','data':{'category':'Árvores','all_posts':[" + SOBREIRO.replace("IMG", image) + "]}}");
        start("{'wp_term_id':'10','slug':'arvores','name':'Árvores','icon':''}",
                "{'wp_term_id':'11','slug':'flores','name':'Flores','icon':'','feature_img':''}");
        assertEquals("Árvores", text(item(activity, R.id.explorar_recycler, 0), R.id.txt_category_name));
        assertEquals("Flores", text(item(activity, R.id.recycler_vip_categories, 0), R.id.txt_vip_category_name));
        assertEquals(View.VISIBLE, Backend.find(activity, R.id.explorer_option).getVisibility());

        // Tapping a category opens its post list, and the request below is expected to send that
        // category's slug, "arvores".
        item(activity, R.id.explorar_recycler, 0).findViewById(R.id.lin_category).performClick();
        await(CategeryInnerFragment.class);
        assertEquals("arvores", backend.request("post_listing/posts").get("category_slug").getAsString());
        View post = item(activity, R.id.category_inner, 0);
        // txt_name is the screen header: here the reply's data.category, and on the detail the
        // post's title.
        assertEquals("Árvores", text(activity, R.id.txt_name));
        assertEquals("Sobreiro", text(post, R.id.txt_category_inner_name));
        assertEquals("A árvore nacional.", text(post, R.id.txt_category_inner_exerpt));

        post.findViewById(R.id.relative_adapter_inner_category).performClick();
        await(CategeryInnerDetailFragment.class);
        assertEquals("Sobreiro", text(activity, R.id.txt_name));
        assertEquals("Fagaceae", text(activity, R.id.txt_category_inner_familia));
        assertEquals("Quercus suber", text(activity, R.id.txt_category_inner_nome_cientifico));
        assertEquals("Abril", text(activity, R.id.txt_category_inner_floracao));
        assertEquals("Casca de cortiça.", text(activity, R.id.txt_category_inner_description));
        // Each of the post's buttons becomes one row of btns showing its label.
        assertEquals("Carvalhos", ((TextView) item(activity, R.id.btns, 0)).getText().toString());

        Backend.find(activity, R.id.txt_category_inner_link).performClick();
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.pt/sobreiro", link.getDataString());

        Backend.find(activity, R.id.img_category_inner_image).performClick();
        Intent picture = started();
        assertEquals(FullScreenImageActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(image, picture.getStringExtra("feature_img"));
        // Robolectric records but does not launch the next activity, so it is built here from the
        // captured intent; its setup loads feature_img, seen as a request to the image path.
        Robolectric.buildActivity(FullScreenImageActivity.class, picture).setup();
        Backend.await(() -> backend.asked("images/tree.png"));

        // Back from the detail returns to the post list it was opened from.
        Backend.find(activity, R.id.img_back_arrow).performClick();
        await(CategeryInnerFragment.class);
    }

    @Test
    public void searchFromTheBoxOpensAResultsDetail() {
        backend.reply("post_search/posts", "{'status':'1','data':{'all_posts':[" + AZINHEIRA + "]}}");
        start("", "");
        ((SearchView) Backend.find(activity, R.id.search_box)).setQuery("quercus", true);

        assertEquals("quercus", backend.request("post_search/posts").get("search_string").getAsString());
        View result = item(activity, R.id.recycler_post_listing, 0);
        // The results header is the literal "search for : " followed by the query.
        assertEquals("search for : quercus", text(activity, R.id.txt_search_name));
        assertEquals("Azinheira", text(result, R.id.txt_search_header));

        result.findViewById(R.id.relative_search_data).performClick();
        await(CategeryInnerDetailFragment.class);
        assertEquals("Azinheira", text(activity, R.id.txt_name));
        // The results window is gone once the detail opens, so find returns null for the list.
        assertEquals(null, Backend.find(activity, R.id.recycler_post_listing));

        // Back from a detail reached by search returns to explore, not to the results.
        Backend.find(activity, R.id.img_back_arrow).performClick();
        await(ExplorarFragment.class);
    }

    @Test
    public void detailButtonsOpenTheirLinkOrSearchInTheApp() {
        backend.reply("post_search/posts", "{'status':'1','data':{'all_posts':[" + AZINHEIRA + "]}}");
        start("", "");
        FragmentManager manager = activity.getSupportFragmentManager();
        // The detail takes its fields as a positional string array; here description, title,
        // family, scientific name and flowering are filled and the other two left empty.
        String[] sobreiro = {"Casca de cortiça.", "Sobreiro", "", "Fagaceae", "Quercus suber", "Abril", ""};
        show(new CategeryInnerDetailFragment(manager, sobreiro, "arvores", new ArrayList<>(Arrays.asList(
                new ButtonModel("Cortiça", "https://example.pt/cortica", false),
                new ButtonModel("Carvalhos", "Quercus", true)))));

        // A button with in_app false opens its link in a view intent.
        item(activity, R.id.btns, 0).performClick();
        assertEquals("https://example.pt/cortica", started().getDataString());

        // A button with in_app true searches the app for its link text instead.
        item(activity, R.id.btns, 1).performClick();
        assertEquals("Quercus", backend.request("post_search/posts").get("search_string").getAsString());
        item(activity, R.id.recycler_post_listing, 0).findViewById(R.id.relative_search_data).performClick();
        await(CategeryInnerDetailFragment.class);
        // The fragment type was already the detail, so the test waits for the title to change to
        // the result's.
        Backend.await(() -> text(activity, R.id.txt_name).equals("Azinheira"));
    }

    @Test
    public void emptyRepliesShowTheirMessages() {
        backend.reply("post_listing/posts", "{'status':'1','data':{'category':'Arbustos','all_posts':[]}}");
        backend.reply("post_search/posts", "{'status':'1','data':{'all_posts':[]}}");
        start("", "");
        // Empty category lists show their messages and hide the list.
        Backend.await(() -> Backend.find(activity, R.id.txt_home_message).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, Backend.find(activity, R.id.txt_vip_message).getVisibility());
        assertEquals(View.GONE, Backend.find(activity, R.id.explorar_recycler).getVisibility());

        ((SearchView) Backend.find(activity, R.id.search_box)).setQuery("nada", true);
        // The empty message appears only after the reply, so the request is awaited first.
        backend.request("post_search/posts");
        Backend.await(() -> Backend.find(activity, R.id.txt_listing_message).getVisibility() == View.VISIBLE);
        // Closing the results removes their window, so its message view is then found nowhere.
        Backend.find(activity, R.id.img_close).performClick();
        Backend.await(() -> Backend.find(activity, R.id.txt_listing_message) == null);

        show(new CategeryInnerFragment(activity.getSupportFragmentManager(), "arbustos"));
        Backend.await(() -> Backend.find(activity, R.id.txt_home_message_category).getVisibility() == View.VISIBLE);
        // The header comes from the reply's data.category even when all_posts is empty.
        assertEquals("Arbustos", text(activity, R.id.txt_name));
        // Checked as not visible, so both GONE and INVISIBLE pass.
        assertFalse(Backend.find(activity, R.id.category_inner).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachScreenSurvivesTheActivityBeingRecreated() {
        // Each tab shown below loads its own path, so all three replies are set up front.
        backend.reply("post_listing/posts", "{'status':'1','data':{'category':'Árvores','all_posts':[" + SOBREIRO + "]}}");
        backend.reply("user/notifications", "{'status':'1','data':{'notifications':[]}}");
        backend.reply("user/points", "{'status':'1','data':{'total_points':0,'user_points':[]}}");
        start("", "");
        show(new CategeryInnerFragment(activity.getSupportFragmentManager(), "arvores"));
        // Waiting for the first post row makes sure the list has loaded before the activity is
        // torn down.
        item(activity, R.id.category_inner, 0);
        // recreate() waits for explore, so each step passes when rebuilding with this screen in
        // the container does not throw.
        recreate();
        String[] sobreiro = {"Casca de cortiça.", "Sobreiro", "", "Fagaceae", "Quercus suber", "Abril", ""};
        show(new CategeryInnerDetailFragment(activity.getSupportFragmentManager(), sobreiro, "arvores", new ArrayList<>()));
        recreate();
        show(new MessagesHistoryFragment(activity.getSupportFragmentManager()));
        // The no_messages view, and below a total of "0", show the empty replies have been bound.
        Backend.await(() -> Backend.find(activity, R.id.no_messages).getVisibility() == View.VISIBLE);
        recreate();
        show(new PontosFragment(activity.getSupportFragmentManager()));
        Backend.await(() -> text(activity, R.id.current_points).equals("0"));
        recreate();
    }

    @Test
    public void aPostRowBoundAgainToAFullPostShowsItsExcerpt() {
        backend.reply("post_listing/posts", "{'status':'1','data':{'category':'Árvores','all_posts':["
                + SOBREIRO.replace("'familia':'Fagaceae'", "'familia':''") + "," + SOBREIRO + "]}}");
        start("", "");
        show(new CategeryInnerFragment(activity.getSupportFragmentManager(), "arvores"));
        View first = item(activity, R.id.category_inner, 0);
        // With an empty family the row hides its excerpt.
        assertEquals(View.GONE, first.findViewById(R.id.txt_category_inner_exerpt).getVisibility());
        RecyclerView list = Backend.find(activity, R.id.category_inner);
        // Binding position 1 into the same holder checks that the row shows the excerpt again, not
        // only that it hides it.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 1); // as when scrolling reuses the row
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_category_inner_exerpt).getVisibility());
    }
}
