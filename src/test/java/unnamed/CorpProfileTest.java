/*
 * Robolectric tests that log in through the SDK's login screen with CorpLoginTest's helpers, then
 * build the SDK's ProfileActivity through an ActivityController. A test can thus end that activity
 * itself, and @After ends the one still open. Views are looked up in whatever fragment fills the
 * content at call time. List rows are drawn fresh by the list's adapter, and dialogs are read as
 * Robolectric's latest dialog. All waits and taps share CorpLoginTest's retrying await and its
 * static tap spacing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;
import standin.StandInServer;

/** Jobs 27, 28 and 37–46: the SDK's profile screen serving corporations, their companies and agents. */
@RunWith(RobolectricTestRunner.class)
public class CorpProfileTest {

    /**
     * Holds the login screen during logIn, then the profile screen.
     */
    private Activity screen;
    private ActivityController<ProfileActivity> profile;

    @Before
    public void startOnStandIn() throws Exception {
        Screens.onStandIn();
        // Both intents cleared, so logging in and the profile use the SDK's own screens.
        UiConf.setLoginIntent(null);
        UiConf.setProfileIntent(null);
    }

    @After
    public void endProfile() {
        if (profile != null) {
            profile.pause().stop().destroy(); // as the system ends an activity, with its event subscriptions
        }
    }

    /** Logs in on the SDK's login screen (corporation tab, or natural tab), then opens the SDK's profile screen. */
    private void logIn(String account, boolean corp, boolean asNatural) throws Exception {
        screen = Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The tab is clicked for either account kind, so each test picks its page explicitly.
        screen.findViewById(corp ? R.id.tacsdk_usertype_corp : R.id.tacsdk_usertype_natural).performClick();
        // instanceof binds tighter than ==, so the filter keeps the corporation page when corp is
        // true and any other page when false; get throws if none matches.
        View page = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().getFragments().stream().filter(f -> corp == f instanceof CorpLoginFragment)
                .findFirst().get().getView();
        ((InfoItemEdit) page.findViewById(R.id.tacsdk_login_username)).setText(account);
        // Every seeded account here logs in with the same password.
        CorpLoginTest.typeSecure(page.findViewById(R.id.tacsdk_login_password), "Abc12345");
        if (asNatural) {
            // performClick toggles the checkbox, so this assumes a fresh login page where it
            // starts unticked.
            page.findViewById(R.id.tacsdk_corp_login_nature).performClick();
        }
        CorpLoginTest.tap(page.findViewById(R.id.tacsdk_login_btn_pass));
        CorpLoginTest.await(screen::isFinishing);
        // setup runs create, start, resume and visible, and the 2 s idle lets the profile load
        // before the first lookup.
        profile = Robolectric.buildActivity(ProfileActivity.class, ProfileActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        screen = profile.get();
        Screens.idle(Duration.ofSeconds(2));
    }

    private View view(int id) {
        // The top fragment is looked up on every call, so after a tap the same id resolves on the
        // new page.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(id);
    }

    private void tap(View view) throws Exception {
        CorpLoginTest.tap(view);
    }

    private void tap(int id) throws Exception {
        tap(view(id));
    }

    private String value(int id) {
        return ((InfoItemView) view(id)).getValue();
    }

    /** A row of the screen's list, as its adapter draws it, once the list has the given number of rows. */
    private View row(int list, int count, int index) throws Exception {
        // The count must equal exactly, so a caller also waits for rows to be added or removed.
        CorpLoginTest.await(() -> view(list) != null && ((ListView) view(list)).getAdapter().getCount() == count);
        ListView listView = (ListView) view(list);
        // getView with no convertView builds a new row from the adapter's current data, not the
        // one on screen, so each call sees the latest state.
        return listView.getAdapter().getView(index, null, listView);
    }

    /** The status that the first row of the agent or confirmation list shows. */
    private String status() throws Exception {
        // Waits for a list of exactly one row, so it suits only single-entry lists.
        return rowText(row(R.id.tacsdk_list, 1, 0), R.id.tacsdk_status);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // The latest dialog shown; if the tap opened none, an earlier dialog comes back.
        return ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        ((Dialogs.AlertDialog2) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * status() throws checked exceptions, so the lambda wraps them for BooleanSupplier.
     */
    private void awaitStatus(String status) throws Exception {
        CorpLoginTest.await(() -> {
            try {
                return status.equals(status());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void primeAccountSeesItsProfileAndItsCompanies() throws Exception {
        logIn("demo_corp", true, false);
        // The profile loads asynchronously, so the name is awaited before the other fields are
        // read at once.
        CorpLoginTest.await(() -> "北京示例科技有限公司".equals(value(R.id.tacsdk_corporation_name)));
        assertEquals("91110105MA01ABCD13", value(R.id.tacsdk_corporation_credit_code));
        assertEquals("企业法人", value(R.id.tacsdk_corporation_type));
        // The prime account gets the operator row but not the proxy companies row.
        assertEquals(View.VISIBLE, view(R.id.tacsdk_corp_operator).getVisibility());
        assertEquals(View.GONE, view(R.id.tacsdk_my_proxy_corps).getVisibility());
        tap(R.id.tacsdk_my_corps);
        // Two companies, with the logged-in one first.
        View own = row(R.id.tacsdk_corp_list, 2, 0);
        assertEquals("北京示例科技有限公司", rowText(own, R.id.tacsdk_corporation_name));
        // Tapping the row's first child picks that company; picking the current one gives a toast.
        tap(((android.view.ViewGroup) own).getChildAt(0));
        assertEquals(screen.getString(R.string.tacsdk_corp_same), ShadowToast.getTextOfLatestToast());
        tap(((android.view.ViewGroup) row(R.id.tacsdk_corp_list, 2, 1)).getChildAt(0));
        // The other company opens a details dialog instead.
        CorpLoginTest.await(() -> dialog().findViewById(R.id.tacsdk_corporation_username) != null);
        assertEquals("trade_corp", ((InfoItemView) dialog().findViewById(R.id.tacsdk_corporation_username)).getValue());
        assertEquals("个体工商户", ((InfoItemView) dialog().findViewById(R.id.tacsdk_corporation_type)).getValue());
    }

    @Test
    public void corporationChangesItsPasswordAndMobile() throws Exception {
        logIn("demo_corp", true, false);
        tap(R.id.tacsdk_modify_password);
        // A wrong old password is typed with a mismatched confirm; reset must stay off until the
        // confirm matches.
        CorpLoginTest.typeSecure((InfoItemEdit) view(R.id.tacsdk_password_old), "Wrong123");
        CorpLoginTest.typeSecure((InfoItemEdit) view(R.id.tacsdk_password), "New12345");
        CorpLoginTest.typeSecure((InfoItemEdit) view(R.id.tacsdk_password_confirm), "New1234");
        assertFalse(view(R.id.tacsdk_reset_password).isEnabled());
        CorpLoginTest.typeSecure((InfoItemEdit) view(R.id.tacsdk_password_confirm), "New12345");
        tap(R.id.tacsdk_reset_password);
        CorpLoginTest.awaitToast("原密码错误");
        CorpLoginTest.typeSecure((InfoItemEdit) view(R.id.tacsdk_password_old), "Abc12345");
        tap(R.id.tacsdk_reset_password);
        CorpLoginTest.awaitToast(screen.getString(R.string.tacsdk_modify_password_succ));
        // After success the page returns to one whose mobile row is an InfoItemView, awaited by
        // the view's type.
        CorpLoginTest.await(() -> view(R.id.tacsdk_mobile) instanceof InfoItemView);
        tap(R.id.tacsdk_mobile);
        ((InfoItemEdit) view(R.id.tacsdk_mobile)).setText("1390000");
        // Seven digits keep the send button off.
        assertFalse(view(R.id.tacsdk_send_verify_code).isEnabled());
        ((InfoItemEdit) view(R.id.tacsdk_mobile)).setText("13900000022");
        tap(R.id.tacsdk_send_verify_code);
        CorpLoginTest.await(() -> StandInServer.lastSmsCode("13900000022") != null);
        ((InfoItemEdit) view(R.id.tacsdk_verify_code)).setText(StandInServer.lastSmsCode("13900000022"));
        tap(R.id.tacsdk_next);
        CorpLoginTest.await(() -> view(R.id.tacsdk_result_text) != null);
        assertEquals(screen.getString(R.string.tacsdk_modify_phone_succ), ((TextView) view(R.id.tacsdk_result_text)).getText().toString());
        // The new number is saved as the corporation's legal mobile.
        assertEquals("13900000022", LoginPrefs.getCorpUser().getAccount().getLegalMobile());
        tap(R.id.tacsdk_next);
        // Next on the result page finishes this profile and opens a new one.
        assertTrue(screen.isFinishing());
        assertTrue(Screens.next() instanceof ProfileActivity);
    }

    @Test
    public void agentActsForItsCompanyAndSwitchesIntoIt() throws Exception {
        // The agent logs in with the natural-person box ticked and sees the proxy companies, not
        // the operator row.
        logIn("zhangsan", true, true);
        assertEquals(View.GONE, view(R.id.tacsdk_corp_operator).getVisibility());
        tap(R.id.tacsdk_my_proxy_corps);
        View corp = row(R.id.tacsdk_corp_list, 1, 0);
        assertEquals("北京示例科技有限公司", rowText(corp, R.id.tacsdk_corporation_name));
        tap(((android.view.ViewGroup) corp).getChildAt(0));
        assertEquals(screen.getString(R.string.tacsdk_corp_same), ShadowToast.getTextOfLatestToast());
        // Switching into the company, once confirmed, closes the profile and stores the agent
        // login mode.
        tap(corp.findViewById(R.id.tacsdk_switch));
        ok();
        CorpLoginTest.await(screen::isFinishing);
        assertEquals("CORP_AGENTER", LoginPrefs.getString("corp_login_mode", ""));
        assertTrue(Screens.next() instanceof ProfileActivity);
    }

    @Test
    public void agentsAreListedAddedAndDeleted() throws Exception {
        logIn("demo_corp", true, false);
        // The list starts with the seeded agent.
        tap(R.id.tacsdk_corp_operator);
        View agent = row(R.id.tacsdk_list, 1, 0);
        assertEquals("demo_agent", rowText(agent, R.id.tacsdk_username));
        assertEquals("已授权", rowText(agent, R.id.tacsdk_status));
        tap(agent.findViewById(R.id.tacsdk_agenter));
        assertEquals("张三", ((InfoItemView) dialog().findViewById(R.id.tacsdk_name)).getValue());
        ok();
        // The title bar's menu on the list page opens the form for adding an agent.
        tap(((BaseFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.content)).titlebar.getMenu());
        ((InfoItemEdit) view(R.id.tacsdk_nature_name)).setText("孙七");
        ((InfoItemEdit) view(R.id.tacsdk_idcard_number)).setText("110108199202021234");
        ((InfoItemEdit) view(R.id.tacsdk_idcard_date_begin)).onDateSet(2020, 0, 1);
        ((InfoItemEdit) view(R.id.tacsdk_idcard_date_end)).onDateSet(2040, 0, 1);
        // With the first ID number the button stays off; 829 changes only its last digit and the
        // button then works.
        assertFalse(view(R.id.tacsdk_realname_btn).isEnabled());
        ((InfoItemEdit) view(R.id.tacsdk_idcard_number)).setText("110108199202021233");
        tap(R.id.tacsdk_realname_btn);
        CorpLoginTest.await(() -> view(R.id.tacsdk_add) != null);
        ((InfoItemEdit) view(R.id.tacsdk_username)).setText("new_agent");
        ((InfoItemEdit) view(R.id.tacsdk_mobile)).setText("13900000033");
        CorpLoginTest.typeSecure((InfoItemEdit) view(R.id.tacsdk_password), "Agent1234");
        ((InfoItemEdit) view(R.id.tacsdk_from_date)).onDateSet(2025, 0, 1);
        ((InfoItemEdit) view(R.id.tacsdk_to_date)).onDateSet(2099, 0, 1);
        // After the identity step, a second form takes the agent's login, mobile, password and
        // validity dates.
        tap(R.id.tacsdk_add);
        CorpLoginTest.await(() -> view(R.id.tacsdk_result_text) != null);
        assertEquals(screen.getString(R.string.tacsdk_agenter_add_succ), ((TextView) view(R.id.tacsdk_result_text)).getText().toString());
        tap(R.id.tacsdk_next);
        View added = row(R.id.tacsdk_list, 2, 1);
        assertEquals("new_agent", rowText(added, R.id.tacsdk_username));
        // The new agent's row shows a different status, and its authorisation switch is refused
        // with a toast.
        assertEquals("无法授权", rowText(added, R.id.tacsdk_status));
        tap(added.findViewById(R.id.tacsdk_authorizatin_switch));
        assertEquals(screen.getString(R.string.tacsdk_no_natural), ShadowToast.getTextOfLatestToast());
        tap(added.findViewById(R.id.tacsdk_delete));
        ok();
        // Waiting for exactly one row confirms the deletion.
        row(R.id.tacsdk_list, 1, 0);
    }

    @Test
    public void agentsPasswordAndValidityPeriodAreChanged() throws Exception {
        logIn("demo_corp", true, false);
        tap(R.id.tacsdk_corp_operator);
        tap(row(R.id.tacsdk_list, 1, 0).findViewById(R.id.tacsdk_modify_password));
        InfoItemEdit password = dialog().findViewById(R.id.tacsdk_password);
        // A three-character password keeps the dialog's positive button off.
        CorpLoginTest.typeSecure(password, "123");
        assertFalse(((Dialogs.AlertDialog2) dialog()).positiveButton.isEnabled());
        CorpLoginTest.typeSecure(password, "New12345");
        ok();
        // Logs in as the agent directly through RpcClient until validate passes, which proves the
        // new password took effect.
        CorpLoginTest.await(() -> {
            try {
                RpcClient.sdkService.corpLogin(null, "demo_agent", "New12345").blockingFirst().validate();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        tap(row(R.id.tacsdk_list, 1, 0).findViewById(R.id.tacsdk_modify_validity_peroid));
        ((InfoItemEdit) dialog().findViewById(R.id.tacsdk_from_date)).onDateSet(2025, 0, 1);
        // With only the start date set, the positive button stays off.
        assertFalse(((Dialogs.AlertDialog2) dialog()).positiveButton.isEnabled());
        ((InfoItemEdit) dialog().findViewById(R.id.tacsdk_to_date)).onDateSet(2030, 11, 31);
        ok();
        // The list reloads asynchronously; the item's string form is polled for the new end date,
        // as month 11 with day 31 is written 20301231.
        CorpLoginTest.await(() -> ((ListView) view(R.id.tacsdk_list)).getAdapter().getItem(0).toString().contains("toDate=20301231"));
        tap(row(R.id.tacsdk_list, 1, 0).findViewById(R.id.tacsdk_agenter));
        CorpLoginTest.await(() -> "20301231".equals(((InfoItemView) dialog().findViewById(R.id.tacsdk_to_date)).getValue()));
    }

    @Test
    public void agentAuthorisationIsConfirmedByTheNaturalPerson() throws Exception {
        logIn("demo_corp", true, false);
        tap(R.id.tacsdk_corp_operator);
        // Each confirmed toggle moves the agent's status; the second leaves it waiting for the
        // natural person.
        tap(row(R.id.tacsdk_list, 1, 0).findViewById(R.id.tacsdk_authorizatin_switch));
        ok();
        awaitStatus("未授权");
        tap(row(R.id.tacsdk_list, 1, 0).findViewById(R.id.tacsdk_authorizatin_switch));
        ok();
        awaitStatus("待确认");
        // Logging out closes the profile; endProfile ends it before the natural person logs in and
        // @After ends the second one.
        LoginManager.getInstance().logout();
        CorpLoginTest.await(screen::isFinishing);
        endProfile();
        // Set before the second login so the natural person's profile shows the confirmation row.
        UiConf.setShowNaturalCorpAuthorize(true);
        logIn("zhangsan", false, false);
        tap(R.id.tacsdk_corp_agenter_confirm);
        View corp = row(R.id.tacsdk_list, 1, 0);
        assertEquals("待确认", rowText(corp, R.id.tacsdk_status));
        tap(corp.findViewById(R.id.tacsdk_accept));
        ok();
        awaitStatus("已授权");
        // An authorisation already accepted cannot be rejected, which the toast reports.
        tap(row(R.id.tacsdk_list, 1, 0).findViewById(R.id.tacsdk_reject));
        assertEquals(screen.getString(R.string.tacsdk_agenter_can_not_confirm), ShadowToast.getTextOfLatestToast());

        // Back on the profile the list page is gone: a list posted later no longer reaches it.
        ListView list = (ListView) view(R.id.tacsdk_list);
        // The list view is captured first, because after going back the lookup would find the
        // profile page instead.
        screen.onBackPressed();
        Screens.idle(Duration.ZERO);
        // Posting an empty list after leaving must leave the old list's single row untouched.
        EventBus.post(new ArrayList<>());
        Screens.idle(Duration.ZERO);
        assertEquals(1, list.getAdapter().getCount());
    }
}
