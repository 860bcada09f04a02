/*
 * Fetches paged lists of the current user's consumption records and messages from the server. Each
 * call builds a request object that carries the user ID read from AccountManager, the page index
 * and size, and a fixed sort on Id in descending order, then passes it to a new AccountRequest.
 * The request's callback forwards the list, the total and the error text unchanged to the caller's
 * AccountDataObserver. The singleton keeps no state beyond these constants.
 */
package com.ixtavio.vehiclemanager.engine.account;

import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.MessageInfo;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.GetConsumeLogRequire;
import com.ixtavio.vehiclemanager.engine.server.account.GetMessageRequire;

import java.util.List;

public class AccountDataManager {
    private static AccountDataManager instanceObject;

    /**
     * Both queries sort on the Id field in descending order, so the two lists share one ordering.
     */
    private static final String SORT= "Id";
    private static final String ORDER = "desc";
    /**
     * Creates the single instance lazily, with a double-checked lock on the class.
     */
    public static AccountDataManager instance() {
        if (instanceObject == null) {
            synchronized (AccountDataManager.class) {
                if (instanceObject == null) {
                    instanceObject = new AccountDataManager();
                }
            }
        }

        return instanceObject;
    }

    private AccountDataManager() {

    }

    /**
     * startIndex is passed to setPageIndex, so whether it counts items or pages depends on how the
     * server reads the page index.
     */
    public void getConsumeInfos(
            int startIndex,
            int count,
            final AccountDataObserver observer) {

        GetConsumeLogRequire require = new GetConsumeLogRequire() {
            @Override
            public void onGetConsumeInfo(List<ConsumeInfo> consumeInfos, int total, String error) {
                observer.onGetConsumeInfo(consumeInfos, total, error);
            }
        };
        // The user ID is read when the call is made, so before login it is whatever the default
        // account info returns.
        require.setUserID(AccountManager.instance().getUserID());
        require.setPageIndex(startIndex);
        require.setPageSize(count);
        require.setSort(SORT);
        require.setOrder(ORDER);

        new AccountRequest().getConsumeInfos(require);
    }

    public void getMessageInfos(
            int startIndex,
            int count,
            final AccountDataObserver observer) {

        GetMessageRequire require = new GetMessageRequire() {
            @Override
            public void onGetMessageInfo(List<MessageInfo> messageInfos, int total, String error) {
                observer.onGetMessageInfo(messageInfos, total, error);
            }
        };
        require.setUserID(AccountManager.instance().getUserID());
        require.setPageIndex(startIndex);
        require.setPageSize(count);
        require.setSort(SORT);
        require.setOrder(ORDER);

        new AccountRequest().getMessageInfos(require);
    }
}
