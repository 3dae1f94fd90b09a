/*
 * Stand-in for the client of the payment back end's balance cache: balances.txt (user id|balance).
 */
package vng.zingme.payment.bo.thrift;

import stubs.StubData;
import vng.zingme.payment.thrift.T_AccResponse;

public class BalanceCacheHandler {

    public static BalanceCacheHandler getMainInstance(String host, int port) {
        return new BalanceCacheHandler();
    }

    /**
     * The user's balance with code 0, or code -1 for a user the cache does not know.
     */
    public T_AccResponse getBalance(int userID) {
        T_AccResponse response = new T_AccResponse();
        response.code = -1;
        for (String[] row : StubData.rows("balances")) {
            if (Integer.parseInt(row[0]) == userID) {
                response.code = 0;
                response.currentBalance = Double.parseDouble(row[1]);
            }
        }
        return response;
    }
}
