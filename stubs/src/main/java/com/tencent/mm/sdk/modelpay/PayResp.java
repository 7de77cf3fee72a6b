// Stand-in for the WeChat SDK's payment response; g is the extra data the payment carried.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String g;

    public PayResp() {
        super(ConstantsAPI.COMMAND_PAY_BY_WX);
    }
}
