/*
 * Stand-in for the platform's direction a floating form opens in.
 */
package kd.bos.form;

public enum FloatingDirection {
    BottomRight
}
