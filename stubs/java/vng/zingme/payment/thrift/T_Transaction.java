/*
 * Stand-in for the payment back end's Thrift transaction. txTime is in milliseconds since the
 * epoch; agentID is the app that took part.
 */
package vng.zingme.payment.thrift;

public class T_Transaction {

    public long txID;
    public long txTime;
    public double amount;
    public String agentID;
    public int responseCode;
    public int txType;
    public String description;
    public String itemNames;
    public String itemQuantities;

    public long getTxID() {
        return txID;
    }

    public long getTxTime() {
        return txTime;
    }
}
