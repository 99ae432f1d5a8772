/*
 * Wraps a click listener so that clicks coming within one second of the last forwarded click are
 * dropped. Each call to debounce makes a new wrapper with its own last-click time, so separate
 * buttons do not share a window.
 */
package unnamed;

import android.view.View;

public final class ClickUtils {

    /**
     * 对方法加一个防抖动
     *
     * @param listener 点击事件
     * @return 防抖动的点击事件 {@link View.OnClickListener}
     */
    public static final View.OnClickListener debounce(View.OnClickListener listener) {
        return new DebouncedClickListener(listener);
    }

    static final class DebouncedClickListener implements View.OnClickListener {

        private long lastClickTime;
        private View.OnClickListener listener;
        private long intervalMillis;

        public DebouncedClickListener(View.OnClickListener listener) {

            this.listener = listener;

            this.intervalMillis = 1000L;
        }

        @Override
        public final void onClick(final View view) {

            long currentTimeMillis = System.currentTimeMillis();

            // The check is strictly greater-than. If the last forwarded click was at 5000 ms, a
            // click at 6000 is dropped and one at 6001 is forwarded. Dropped clicks do not move
            // the window, and with lastClickTime starting at 0 the first click passes.
            if ((currentTimeMillis - lastClickTime) > intervalMillis) {

                this.listener.onClick(view);

                this.lastClickTime = currentTimeMillis;
            }
        }
    }
}
