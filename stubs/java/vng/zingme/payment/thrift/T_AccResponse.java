/*
 * Stand-in for the payment back end's Thrift balance answer: a negative code is a failure.
 */
package vng.zingme.payment.thrift;

public class T_AccResponse {

    public int code;
    public double currentBalance;

    public int getCode() {
        return code;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }
}
