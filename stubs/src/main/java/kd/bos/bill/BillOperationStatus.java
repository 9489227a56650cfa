/*
 * Stand-in for the platform's status of a bill view.
 */
package kd.bos.bill;

public enum BillOperationStatus {
    VIEW
}
