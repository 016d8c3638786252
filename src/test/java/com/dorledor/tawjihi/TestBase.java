package com.dorledor.tawjihi;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Common set-up of the Robolectric tests: a fresh database from stubs/data/database.json plus the
 * test's own files under src/test/resources/data, the local server with the Dynamic keys pointed
 * at it, and no state left from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    protected Context context;
    protected String server;

    /**
     * Extra data files (names under src/test/resources/data) merged over the base data.
     */
    protected String[] data() {
        return new String[0];
    }

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        JsonObject tree = read(new File("stubs/data/database.json"));
        for (String name : data())
            merge(tree, read(new File("src/test/resources/data/" + name)));
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), new Gson().toJson(tree).getBytes(StandardCharsets.UTF_8));
        System.setProperty("tawjihi.database", file.getPath());
        System.setProperty("tawjihi.storage", "target/storage");
        FirebaseDatabase.reset();

        server = localserver.LocalServer.start();
        FirebaseDatabase.getInstance().getReference().child("Dynamic/keys/api").setValue(server);
        FirebaseDatabase.getInstance().getReference().child("Dynamic/keys/api2").setValue(server);

        SharedPreferences.instance = null;
        Database.instance = null;
        setStatic(UtilityManager.class, "dynamic", null);
        setStatic(UtilityManager.class, "mode", null);
        Utility.resetManagers();
        MainActivity.hideDialogs = false;
        MainActivity.screen = null;
        // Spinners tell their listeners of a new selection at their next layout, as Android's do,
        // rather than at once and again at that layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * No test ends while a request it started is on its way: the answer would reach this test's
     * screens during the next test's set-up, after the data was reset.
     */
    @After
    public void finishRequests() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((busy() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertFalse("a request still running at the test's end", busy());
    }

    /**
     * Whether an AsyncTask (the app's run one at a time on the serial executor) or a Volley request
     * is on its way. Volley's dispatchers are looked over twice: a request that the cache dispatcher
     * hands to a network dispatcher already looked at shows the second time.
     */
    static boolean busy() throws Exception {
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            if (field(AsyncTask.SERIAL_EXECUTOR, "mActive") != null)
                return true;
        }
        for (int pass = 0; pass < 2; pass++)
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String queue = thread instanceof NetworkDispatcher ? "mQueue" : thread instanceof CacheDispatcher ? "mCacheQueue" : null;
                if (queue != null && (thread.getState() != Thread.State.WAITING || !((Collection<?>) field(thread, queue)).isEmpty()))
                    return true;
            }
        return false;
    }

    /**
     * Loads the Dynamic node as the start screen does.
     */
    protected void loadDynamic() {
        UtilityManager.getInstance(context).getDynamicData(new InvokerContext());
        idle();
    }

    /**
     * Stores the student kept under Students/uid as the signed-in one, as a sign-in leaves it.
     */
    protected Student signIn(String uid) {
        AtomicReference<Student> student = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child("Students").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        student.set(dataSnapshot.getValue(Student.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        student.get().setFirebaseId(uid);
        SharedPreferences.getInstance(context).setStudent(student.get());
        Utility.resetManagers();
        return student.get();
    }

    /**
     * Reads a database node as plain values (maps, lists, strings, longs).
     */
    protected Object value(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        value.set(dataSnapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        return value.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work done on other threads (AsyncTask,
     * Volley, jsoup, the local server); at most ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end)
                return;
            Thread.sleep(20);
        }
    }

    /**
     * The next activity that the given one started, or null.
     */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The last shown fragment of the given type, or null.
     */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                found = type.cast(fragment);
        return found;
    }

    /**
     * The text of the MessageDialog that is shown, or null.
     */
    protected static String message(FragmentActivity activity) {
        MessageDialog dialog = shown(activity, MessageDialog.class);
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Lays out a list and clicks the view with the given id in row position.
     */
    protected static void click(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    static JsonObject read(File file) throws Exception {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static void merge(JsonObject into, JsonObject from) {
        for (String key : from.keySet()) {
            JsonElement value = from.get(key);
            if (value.isJsonObject() && into.has(key) && into.get(key).isJsonObject())
                merge(into.getAsJsonObject(key), value.getAsJsonObject());
            else
                into.add(key, value);
        }
    }

    /**
     * Pulls the list down as the user does: the indicator shows and the screen's listener runs.
     */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, "mListener")).onRefresh();
    }

    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * An application context that takes the Invoker call of getDynamicData.
     */
    class InvokerContext extends android.content.ContextWrapper implements Invoker {
        InvokerContext() {
            super(context);
        }

        @Override
        public void invoke() {
        }

        @Override
        public void invoke(Object object) {
        }
    }
}
