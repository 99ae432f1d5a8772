/*
 * Drives a two-tab selector between natural-person and corporate user types inside the given root
 * view. The current choice lives in userType. Every change, whether from setUserType or a tab
 * click, goes through updateIndicators, which shows the chosen tab's indicator in the focus colour
 * and shows the other tab in the link colour. Tab clicks also notify each registered listener,
 * while setUserType only updates the views.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * 类型切换
 */

public final class UserTypeSwitcher implements View.OnClickListener {

    private Activity activity;
    /**
     * Same-package code adds listeners to this set directly. Being a HashSet, it ignores duplicate
     * registrations and gives no fixed notification order.
     */
    Set<UserTypeListener> listeners;
    UserType userType;
    private View rootView;

    private int linkColor;
    private int focusColor;

    private TextView naturalText;
    private TextView corpText;
    private View naturalIndicator;
    private View corpIndicator;

    public UserTypeSwitcher(Activity activity, View rootView, UserType userType) {
        this.activity = activity;
        this.rootView = rootView;
        this.listeners = new HashSet<>();
        this.userType = userType;

        Resources res = this.activity.getResources();
        // Resources.getColor(int, Theme) exists only from API 23, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            linkColor = res.getColor(R.color.tacsdk_text_link, this.activity.getTheme());
            focusColor = res.getColor(R.color.tacsdk_text_focus, this.activity.getTheme());
        } else {
            linkColor = res.getColor(R.color.tacsdk_text_link);
            focusColor = res.getColor(R.color.tacsdk_text_focus);
        }

        naturalText = this.rootView.findViewById(R.id.tacsdk_usertype_natural_txt);
        corpText = this.rootView.findViewById(R.id.tacsdk_usertype_corp_txt);
        naturalIndicator = this.rootView.findViewById(R.id.tacsdk_indicator_natural);
        corpIndicator = this.rootView.findViewById(R.id.tacsdk_indicator_corp);

        // The switcher listens on the two tab containers, while the text and indicator views found
        // above are only restyled.
        this.rootView.findViewById(R.id.tacsdk_usertype_natural).setOnClickListener(this);
        this.rootView.findViewById(R.id.tacsdk_usertype_corp).setOnClickListener(this);

        // Called once here so the tabs match the initial type before any click.
        updateIndicators();
    }

    private void updateIndicators() {
        // A null userType throws NullPointerException in this switch, and a value with no case
        // leaves the views unchanged.
        switch (userType) {
            case NATURE:
                corpIndicator.setVisibility(View.INVISIBLE);
                naturalIndicator.setVisibility(View.VISIBLE);
                naturalText.setTextColor(focusColor);
                corpText.setTextColor(linkColor);
                break;
            case CORPORATION:
                corpIndicator.setVisibility(View.VISIBLE);
                naturalIndicator.setVisibility(View.INVISIBLE);
                corpText.setTextColor(focusColor);
                naturalText.setTextColor(linkColor);
                break;
        }
    }

    /**
     * Unlike a tab click, this does not notify listeners.
     */
    public final void setUserType(UserType userType) {
        this.userType = userType;
        updateIndicators();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.tacsdk_usertype_natural) {
            this.userType = UserType.NATURE;
        } else if (v.getId() == R.id.tacsdk_usertype_corp) {
            this.userType = UserType.CORPORATION;
        }
        // Listeners are notified even when the tapped tab was already selected, so they may
        // receive the same type again.
        updateIndicators();

        // 通知注册的观察者
        for (UserTypeListener l : listeners) {
            l.onUserTypeChanged(userType);
        }
    }

    /**
     * 用户类型切换的监听器
     */
    interface UserTypeListener {
        void onUserTypeChanged(UserType type);
    }
}
