package com.draralio.pt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The backend for tests: a MockWebServer at the address R.string.url names, answering each path
 * with the reply a test set for it (404 otherwise), with Retrofit run as on Android.
 */
public class Backend extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        // Retrofit calls back on the main thread only on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        HttpUrl url = HttpUrl.get(ApplicationProvider.getApplicationContext().getString(R.string.url));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                MockResponse reply = replies.get(request.getPath().substring(1));
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName(url.host()), url.port());
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Sets the reply to path; single quotes in json stand for double ones. */
    public void reply(String path, String json) {
        replies.put(path, new MockResponse().setBody(json.replace('\'', '"')));
    }

    /** Answers path with a server error, which the caller may still delay. */
    public MockResponse fail(String path) {
        MockResponse reply = new MockResponse().setResponseCode(500);
        replies.put(path, reply);
        return reply;
    }

    /** The body of the latest request to path, waiting for it. */
    public JsonObject request(String path) {
        await(() -> find(path) != null);
        return JsonParser.parseString(find(path).getBody().clone().readUtf8()).getAsJsonObject();
    }

    public boolean asked(String path) {
        return find(path) != null;
    }

    private RecordedRequest find(String path) {
        RecordedRequest found = null;
        for (RecordedRequest r : requests) {
            if (r.getPath().equals("/" + path)) found = r;
        }
        return found;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The item at this position of the list with this id, once the list shows it. */
    public static View item(Activity activity, int list, int position) {
        RecyclerView recycler = find(activity, list);
        await(() -> recycler.getChildCount() > position);
        return recycler.getChildAt(position);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** The view with this id in the newest window that holds one, such as a popup. */
    public static <T extends View> T find(Activity activity, int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            T view = windows.get(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
