package android.support.v7.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the release build's renamed AppCompatActivity. It hands on to the support
 * library's AppCompatActivity, with only the members that the app calls, named as it calls them.
 */
public class e extends AppCompatActivity {

    /** The support fragment manager. */
    public final Fragments d() {
        return new Fragments(getSupportFragmentManager());
    }

    /** The AppCompat delegate. */
    public final Delegate e() {
        return new Delegate(getDelegate());
    }

    public static final class Fragments {
        private final FragmentManager manager;

        Fragments(FragmentManager manager) {
            this.manager = manager;
        }

        /** Begins a transaction. */
        public Transaction a() {
            return new Transaction(manager.beginTransaction());
        }

        /** The fragment in the container with this id, or null. */
        public Fragment a(int containerId) {
            return manager.findFragmentById(containerId);
        }
    }

    public static final class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** Replaces whatever the container shows with this fragment. */
        public Transaction a(int containerId, Fragment fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        /** Commits the transaction. */
        public int b() {
            return transaction.commit();
        }
    }

    public static final class Delegate {
        private final AppCompatDelegate delegate;

        Delegate(AppCompatDelegate delegate) {
            this.delegate = delegate;
        }

        /** Makes this toolbar the action bar. */
        public void a(Toolbar toolbar) {
            delegate.setSupportActionBar(toolbar);
        }
    }
}
