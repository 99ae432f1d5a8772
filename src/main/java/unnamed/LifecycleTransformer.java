package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Binds a stream to an activity: the stream ends when the activity is destroyed. The activity
 * is watched by a headless fragment tagged {@link #TAG}, added once per activity.
 * <p>
 * Use: {@code observable.compose(LifecycleTransformer.forActivity(activity).<T>transformer())}
 */
public final class LifecycleTransformer {

    /**
     * A fixed tag lets findFragmentByTag find a tracker already added to the activity, so each
     * activity gets only one.
     */
    public static final String TAG = "gov.valbenix.iam.sdk.rx.lifecycle2_tag";

    /**
     * Trackers whose add is committed but not run yet, so a second call before it runs finds them.
     */
    private static final Map<Activity, TrackerFragment> PENDING = new WeakHashMap<>();

    private final TrackerFragment tracker;

    private LifecycleTransformer(TrackerFragment tracker) {
        this.tracker = tracker;
    }

    /**
     * The activity must be a FragmentActivity. Call on the main thread.
     */
    public static LifecycleTransformer forActivity(Activity activity) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // A new tracker is made only if both the committed lookup and the pending map miss.
        // Otherwise a second tracker would be added before the first add runs.
        TrackerFragment tracker = (TrackerFragment) fragmentManager.findFragmentByTag(TAG);
        if (tracker == null) {
            tracker = PENDING.get(activity);
        }
        if (tracker == null) {
            tracker = new TrackerFragment();
            // Recorded before the commit so that a call made before the transaction runs reuses
            // this tracker. The entry is removed only in onDestroy.
            PENDING.put(activity, tracker);
            // Not committed now: this may run inside a fragment's onCreate, while the manager is
            // already running transactions.
            fragmentManager.beginTransaction().add(tracker, TAG).commitAllowingStateLoss();
        }
        return new LifecycleTransformer(tracker);
    }

    public <T> ObservableTransformer<T, T> transformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The stream ends on the first destroyed emission. A BehaviorSubject replays its
                // last value, so a stream composed after destruction completes at once.
                return upstream.takeUntil(tracker.destroyed);
            }
        };
    }

    /**
     * The headless fragment; it emits once when its activity is destroyed.
     */
    public static final class TrackerFragment extends Fragment {

        final BehaviorSubject<Boolean> destroyed = BehaviorSubject.create();

        @Override
        public void onDestroy() {
            super.onDestroy();
            // This is the only place pending entries are removed.
            PENDING.remove(getActivity());
            destroyed.onNext(true);
        }
    }
}
