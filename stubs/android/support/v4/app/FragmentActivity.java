// Stand-in for the old support library's FragmentActivity, which no registry serves: Glide 3 tests
// a context against it; the app's activities are androidx ones, so the test is always false.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
