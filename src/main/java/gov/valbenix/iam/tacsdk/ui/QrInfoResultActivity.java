/*
 * Shows a QR confirmation fragment for QR text handed in by start, wrapped in a natural-person
 * Transaction.
 */
package gov.valbenix.iam.tacsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import gov.valbenix.iam.tacsdk.api.Transaction;

import unnamed.QrConfirmFragment;
import unnamed.UserType;

/**
 * 二维码信息展示、确认Activity
 * 传入 QRINFO
 */
public class QrInfoResultActivity extends BaseActivity {
    /**
     * The text travels as the qrinfo extra; the Intent also carries a fixed action string.
     */
    public static void start(Activity context, String qrInfo){
        Intent intent = new Intent(context,QrInfoResultActivity.class);
        intent.setAction("gov.valbenix.iam.sdk.tacsdk");
        intent.putExtra("qrinfo", qrInfo);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        QrConfirmFragment fragment = QrConfirmFragment.newInstance();
        // The type code 14 is passed unchanged to Transaction.create, and qrInfo is set before the
        // fragment receives the transaction.
        Transaction statusTransaction = Transaction.create(UserType.NATURE, 14);
        // Null when the activity was started without the qrinfo extra.
        statusTransaction.qrInfo = getIntent().getStringExtra("qrinfo");
        fragment.setTransaction(statusTransaction);
        transaction.add(android.R.id.content, fragment);
        transaction.commit();
    }
}
