/*
 * Checks the explorer options screen under Robolectric against a stubbed backend. Every test
 * starts with user id 7 and a two-category reply, opens the activity, waits for the recycler to
 * lay out rows, then clicks switches and reads the result back from Preference. The header switch
 * writes one flag, while each row's switch adds or removes that category's slug in the stored JSON
 * array of chosen categories. The failure tests replace the reply with a dropped connection or a
 * server error, and then expect the spinner hidden and no rows.
 */
package com.draralio.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.draralio.pt.Activities.ExplorerOptionsActivity;
import com.draralio.pt.Preference.Preference;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The explorer switch and the per-category switches. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerOptionsTest {
    /**
     * As a rule field it wraps each test; the tests both register replies on it and read back what
     * the app sent.
     */
    @Rule
    public final Backend backend = new Backend();
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Assigned again in each test before any assertion uses it.
     */
    private ExplorerOptionsActivity activity;

    /**
     * The reply is registered before any activity starts, so the request made during setup finds
     * it. The second category has an empty description, and the first test expects that row's
     * content text to be hidden.
     */
    @Before
    public void categories() {
        Preference.setUserid(context, "7");
        backend.reply("location/categories", "{'status':'1','data':{'location_categories':["
                + "{'id':'1','name':'Jardins','description':'Jardins e parques','slug':'jardins'},"
                + "{'id':'2','name':'Miradouros','description':'','slug':'miradouros'}]}}");
    }

    private View row(int position) {
        activity = Robolectric.setupActivity(ExplorerOptionsActivity.class);
        RecyclerView list = activity.findViewById(R.id.explorar_recycler);
        Backend.await(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Both the activity's header and each row use the explorer_switch id. Searching inside the row
     * returns the row's own plain Switch, while the activity-wide lookup returns the header's
     * SwitchCompat.
     */
    private static Switch toggle(View row) {
        return row.findViewById(R.id.explorer_switch);
    }

    @Test
    public void switchesStoreTheFlagAndTheChosenCategories() {
        View jardins = row(0);
        // Read only after row(0) returned, so the categories request has already been sent;
        // auth_code must equal the app's string resource.
        JsonObject sent = backend.request("location/categories");
        assertEquals(context.getString(R.string.auth_code), sent.get("auth_code").getAsString());
        assertEquals("7", sent.get("user_id").getAsString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());

        SwitchCompat explorer = activity.findViewById(R.id.explorer_switch);
        // With nothing stored the explorer starts on; one click must persist the flag as off at
        // once.
        assertTrue(explorer.isChecked());
        explorer.performClick();
        assertFalse(Preference.getExplorerFlag(context));

        assertEquals("Jardins", toggle(jardins).getText().toString());
        assertEquals("Jardins e parques", ((TextView) jardins.findViewById(R.id.content)).getText().toString());
        // Taken from the list again because calling row would start a second activity.
        View miradouros = ((RecyclerView) activity.findViewById(R.id.explorar_recycler)).getChildAt(1);
        assertEquals(View.GONE, miradouros.findViewById(R.id.content).getVisibility());

        // No selection is stored yet, so the first row starts unchecked; the click must store the
        // slug, not the name or the id.
        assertFalse(toggle(jardins).isChecked());
        toggle(jardins).performClick();
        assertEquals("[\"jardins\"]", Preference.getLocationCategories(context).toString());

        activity.findViewById(R.id.img_back_arrow).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningOffRemovesEveryCopyOfTheSlug() {
        // The slug is stored twice, and turning it off must drop both copies:
        // ["miradouros","jardins","miradouros"] becomes ["jardins"].
        Preference.setLocationCategories(context, new JSONArray().put("miradouros").put("jardins").put("miradouros"));
        Switch miradouros = toggle(row(1));
        assertTrue(miradouros.isChecked());
        miradouros.performClick();
        assertEquals("[\"jardins\"]", Preference.getLocationCategories(context).toString());
    }

    @Test
    public void aSelectionThatDoesNotParseReadsAsEmpty() {
        // A bare word cannot parse as a JSON array, so the screen must treat it as no selection,
        // and the click then starts a fresh array.
        Preference.setString(context, "jardins", "SelectedCategories");
        Switch jardins = toggle(row(0));
        assertFalse(jardins.isChecked());
        jardins.performClick();
        assertEquals("[\"jardins\"]", Preference.getLocationCategories(context).toString());
    }

    @Test
    public void aFailedRequestLeavesTheListEmpty() {
        // A fresh QueueDispatcher replaces the rule's dispatcher, so the queued disconnect is the
        // only reply and the categories request fails before any bytes arrive.
        backend.server.setDispatcher(new QueueDispatcher());
        backend.server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        activity = Robolectric.setupActivity(ExplorerOptionsActivity.class);
        // The spinner is waited on because an empty list offers nothing else to wait for.
        Backend.await(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.explorar_recycler)).getChildCount());
    }

    @Test
    public void aServerErrorLeavesTheListEmpty() {
        backend.fail("location/categories");
        activity = Robolectric.setupActivity(ExplorerOptionsActivity.class);
        Backend.await(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.explorar_recycler)).getChildCount());
    }

    @Test
    public void aRowBoundAgainToAnotherCategoryKeepsTheChoiceAndShowsItsText() {
        Preference.setLocationCategories(context, new JSONArray().put("jardins"));
        View jardins = row(0);
        RecyclerView list = activity.findViewById(R.id.explorar_recycler);
        View miradouros = list.getChildAt(1);
        // as when scrolling hands each row's holder to the other category
        list.getAdapter().bindViewHolder(list.getChildViewHolder(jardins), 1);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(miradouros), 0);
        assertEquals("[\"jardins\"]", Preference.getLocationCategories(context).toString());
        assertTrue(toggle(miradouros).isChecked());
        // The Miradouros holder now shows the Jardins description, so its content view, hidden
        // before, must be visible again.
        assertEquals(View.VISIBLE, miradouros.findViewById(R.id.content).getVisibility());
    }
}
