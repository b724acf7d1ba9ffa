package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the release build's renamed support Fragment. It hands on to the support
 * library's Fragment, with only the members that the app calls, named as it calls them.
 */
public class e extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    /** Creates the fragment's view: onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** The context: getContext. */
    public final Context d() {
        return getContext();
    }

    /** The activity: getActivity. */
    public final FragmentActivity e() {
        return getActivity();
    }

    /** Whether the fragment is visible: isVisible. */
    public final boolean f() {
        return isVisible();
    }

    @Override
    public final void onDestroy() {
        i();
    }

    /** Called when the fragment is destroyed: onDestroy. */
    public void i() {
        super.onDestroy();
    }
}
