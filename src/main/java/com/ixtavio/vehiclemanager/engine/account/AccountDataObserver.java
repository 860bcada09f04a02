/*
 * Callback base for AccountDataManager's paged queries. Both methods do nothing by default, so
 * callers override only the list they request.
 */
package com.ixtavio.vehiclemanager.engine.account;

import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.MessageInfo;

import java.util.List;

public class AccountDataObserver {
    public void onGetConsumeInfo(List<ConsumeInfo> consumeInfos, int total, String error) {

    }

    public void onGetMessageInfo(List<MessageInfo> messageInfos, int total, String error) {

    }
}
