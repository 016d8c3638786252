// Stand-in for the old support library's Fragment, which no registry serves: Glide 3 names it in
// its overloads of with(); the app never passes one.
package android.support.v4.app;

public class Fragment {
}
