/*
 * Runs the login screen, which offers natural-person and corporate login on two pager pages, plus
 * an optional QR-code scan entry. onCreate picks the starting user type from the transaction and
 * builds the pager adapter; initViews then wires the tab switcher, the pager and the scan menu so
 * that a tab tap and a page swipe both end in onUserTypeChanged. The scan path first asks for
 * camera permission and opens the scanner once it is granted; its result becomes a new transaction
 * for a confirm page. On every resume without a stored device id, the phone state permission is
 * requested, and the host activity is closed if it is refused.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.third.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

// Request code 64 is used for the camera permission and the QR scan, 32 for the phone state permission.
public final class LoginFragment extends BaseFragment implements UserTypeSwitcher.UserTypeListener {
    /**
     * Current tab; first set from the transaction in onCreate, then replaced by the switcher's
     * value in initViews and on every change.
     */
    private UserType userType;
    private UserTypeSwitcher tabIndicator;
    private ViewPager viewPager;
    private View scanMenu;
    private PagerAdapter pagerAdapter;
    /**
     * Both child pages are created lazily by the adapter and kept here, so getItem returns the
     * same instance on later calls.
     */
    private NaturalLoginFragment2 natureFragment;
    private CorpLoginFragment corpFragment;

    /**
     * Builds the fragment with a transaction of the given user type and code 2, which
     * setTransaction stores for onCreate to read.
     */
    public static LoginFragment newInstance(UserType userType) {
        Transaction transaction = Transaction.create(userType, 2);
        LoginFragment fragment = new LoginFragment();
        fragment.setTransaction(transaction);
        return fragment;
    }

    /**
     * On Android M and above, a missing camera permission is requested and the scan is not started
     * yet; onRequestPermissionsResult calls back here once it is granted. Below M, runtime grants
     * do not exist, so the scanner opens at once.
     */
    final void requestCameraPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> notGranted = null;
            if (getContext().checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                notGranted = new ArrayList<>();
                notGranted.add(Manifest.permission.CAMERA);
            }

            // A null list means nothing is missing.
            if (notGranted != null) {
                String[] permissions = new String[notGranted.size()];
                notGranted.toArray(permissions);
                requestPermissions(permissions, 64);
                hasPermission = false;
            }
        }
        if (hasPermission) {
            Intent intent = new Intent(getContext(), CaptureActivity.class);
            // The scan result comes back through onActivityResult under the same code 64.
            startActivityForResult(intent, 64);
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        tabIndicator = new UserTypeSwitcher(getActivity(),
                findView(R.id.tacsdk_login_indicator), userType);
        this.viewPager = (ViewPager) findView(R.id.tacsdk_login_container);
        // The adapter was built in onCreate, which the fragment lifecycle runs before the views
        // are set up.
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public final void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // Page 0 maps to NATURE and page 1 to CORPORATION, matching the adapter's
                        // getItem.
                        onUserTypeChanged(position == 0 ? UserType.NATURE : UserType.CORPORATION);
                    }
                });

        // The switcher was given the onCreate value, and its userType is read back here so both
        // agree.
        userType = tabIndicator.userType;
        tabIndicator.listeners.add(this);
        // scanMenu must be assigned before the call to onUserTypeChanged below, which toggles its
        // visibility.
        this.scanMenu = titlebar.getMenu();
        this.scanMenu.setOnClickListener(ClickUtils.debounce(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                requestCameraPermission();
            }
        }));
        // Brings the pager page, the tab and the scan menu in line with the starting type.
        onUserTypeChanged(userType);
    }

    @Override
    public final void onUserTypeChanged(UserType userType) {
        this.userType = userType;
        viewPager.setCurrentItem(this.userType == UserType.NATURE ? 0 : 1);
        tabIndicator.setUserType(this.userType);
        // The scan menu shows only when UiConf enables QR scanning and the natural-person tab is
        // active.
        if (UiConf.isShowQrinfoScan() && this.userType == UserType.NATURE)
            this.scanMenu.setVisibility(View.VISIBLE);
        else
            this.scanMenu.setVisibility(View.GONE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the scanner uses code 64 here; the camera permission answer with the same code
            // arrives in onRequestPermissionsResult instead.
            if (requestCode == 64) {
                String qrContent = CaptureActivity.getScanResult(data);
                // The scanned text travels to the confirm page on a new natural-user transaction
                // with code 14, not on this fragment's transaction.
                Transaction transaction = Transaction.create(UserType.NATURE, 14);
                transaction.qrInfo = qrContent;
                QrConfirmFragment fragment = QrConfirmFragment.newInstance();
                fragment.setTransaction(transaction);
                pushFragment(fragment);
            }
        } else {
            // Any result other than OK from the scanner, including a cancel, shows the scan-failed
            // toast.
            if (requestCode == 64) {
                Toast.makeText(getContext(), R.string.tacsdk_qrcode_scan_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userType = UserType.valueOf(transaction.userType);
        // Falls back to the natural-person tab if the lookup yields null.
        if (this.userType == null)
            this.userType = UserType.NATURE;
        // Two fixed pages: position 0 is the natural-person login and position 1 the corporate
        // one, each built once and cached in the fields above.
        this.pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public final Fragment getItem(int position) {
                        UserType type = ( position == 0 ? UserType.NATURE : UserType.CORPORATION);
                        Fragment fragment;
                        if (type == UserType.CORPORATION) {
                            if (corpFragment == null)
                                corpFragment = CorpLoginFragment.newInstance();
                            fragment = corpFragment;
                        } else {
                            if (natureFragment == null)
                                natureFragment = NaturalLoginFragment2.newInstance();
                            fragment = natureFragment;
                        }
                        return fragment;
                    }

                    @Override
                    public final int getCount() {
                        return 2;
                    }
                 };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_login, container, false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 64) {
            // An empty permissions array means the request was interrupted, which is reported as a
            // cancel.
            if (permissions.length > 0) {
                List<String> denied = new ArrayList<>();
                // Collects the display labels of the refused permissions; a permission whose info
                // is not found is logged and left out of the list.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        try {
                            PermissionInfo info =
                                    getContext().getPackageManager().getPermissionInfo(permissions[i], 0);
                            String permissionName = (String) info.loadLabel(getActivity().getPackageManager());
                            denied.add(permissionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With nothing refused, calling back re-checks the camera permission, which is now
                // granted, so the scanner opens.
                if (denied.isEmpty()) {
                    requestCameraPermission();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.tacsdk_permission_request_failed));
                    // The refused labels are appended in the list's bracketed toString form after
                    // the failure text.
                    sb.append(denied.toString());
                    Toast.makeText(getContext(), sb.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(),R.string.tacsdk_permission_request_cancel,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (requestCode == 32) {
            // The permission is checked again directly instead of being read from grantResults.
            int phoneStatePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                // Without phone state access, the host activity is closed and no device id is
                // saved.
                getActivity().finish();
                return;
            } else {
                TelephonyManager phoneMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Storing the id stops onResume from asking again.
                LoginPrefs.saveDeviceId(phoneMgr.getDeviceId());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Asks for phone state each time the screen resumes while no device id is stored; the
        // answer is handled in the code 32 branch.
        String deviceId = LoginPrefs.getDeviceId();
        if (TextUtils.isEmpty(deviceId))
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 32);
    }
}
