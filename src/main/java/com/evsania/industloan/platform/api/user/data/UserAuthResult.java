/*
 * Extends the common result with authkey, expired and userid fields, appending all three to the
 * parent's toString output.
 */
package com.evsania.industloan.platform.api.user.data;

import com.evsania.industloan.platform.api.base.CommonResult;

public class UserAuthResult extends CommonResult {
    public String authkey;
    public long expired;
    public String userid;

    @Override
    public String toString() {
        return super.toString() + " authkey=" + authkey + " expired=" + expired + " userid=" + userid;
    }
}
