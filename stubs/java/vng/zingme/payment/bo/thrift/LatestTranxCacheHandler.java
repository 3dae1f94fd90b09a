/*
 * Stand-in for the client of the payment back end's latest-transaction cache: transactions.txt
 * (user id|tx id|time in ms|amount|app id|response code|tx type|description|item names|item quantities).
 */
package vng.zingme.payment.bo.thrift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubs.StubData;
import vng.zingme.payment.thrift.T_Transaction;

public class LatestTranxCacheHandler {

    public static LatestTranxCacheHandler getMainInstance(String host, int port) {
        return new LatestTranxCacheHandler();
    }

    /**
     * The user's transactions, newest first.
     */
    public List<T_Transaction> get(int userID) {
        List<T_Transaction> tranxs = new ArrayList<T_Transaction>();
        for (String[] row : StubData.rows("transactions")) {
            if (Integer.parseInt(row[0]) == userID) {
                T_Transaction tranx = new T_Transaction();
                tranx.txID = Long.parseLong(row[1]);
                tranx.txTime = Long.parseLong(row[2]);
                tranx.amount = Double.parseDouble(row[3]);
                tranx.agentID = row[4];
                tranx.responseCode = Integer.parseInt(row[5]);
                tranx.txType = Integer.parseInt(row[6]);
                tranx.description = row[7];
                tranx.itemNames = row[8];
                tranx.itemQuantities = row[9];
                tranxs.add(tranx);
            }
        }
        Collections.sort(tranxs, new Comparator<T_Transaction>() {
            public int compare(T_Transaction a, T_Transaction b) {
                return Long.compare(b.txTime, a.txTime);
            }
        });
        return tranxs;
    }
}
