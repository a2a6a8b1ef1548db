/*
 * Stand-in for the WeChat open SDK (its pay calls only): a payment service, not rebuilt here.
 * WeChat's answer to a PayReq: errCode 0 paid, -2 cancelled by the user, other codes failed.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
