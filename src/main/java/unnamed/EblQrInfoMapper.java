/*
 * Checks the EBL QR info response before EblQrSubscriber receives it, passing a valid message
 * through unchanged.
 */
package unnamed;

import android.text.TextUtils;

import gov.valbenix.iam.tacsdk.rpc.msg.EBLQrInfo;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

@SuppressWarnings("rawtypes")
final class EblQrInfoMapper implements Function<Msg<EBLQrInfo>, Msg<EBLQrInfo>> {
     final CorpLoginFragment fragment;


     EblQrInfoMapper(CorpLoginFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public Msg apply(Msg msg) throws Exception {
          // validate runs first; then null data or an empty qrid, random or sysName fails the
          // stream with an ApiException carrying the localized message.
          msg.validate();
          final EBLQrInfo data = (EBLQrInfo)msg.getData();
          if(data == null || TextUtils.isEmpty(data.getQrid()) || TextUtils.isEmpty(data.getRandom()) || TextUtils.isEmpty(data.getSysName())) {
               throw new ApiException(this.fragment.getString(R.string.tacsdk_ebl_get_random_failed));
          }
          return msg;
     }
}
