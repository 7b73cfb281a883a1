/*
 * Result wrapper that carries one CardInfo model alongside the common result fields.
 */
package com.evsania.industloan.api.idcard.data;

import com.evsania.industloan.model.CardInfo;
import com.evsania.industloan.platform.api.base.CommonResult;

public class CardResult extends CommonResult {
    public CardInfo cardInfo;
}
