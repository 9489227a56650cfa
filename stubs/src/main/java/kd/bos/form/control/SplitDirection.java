/*
 * Stand-in for the platform's split-container panel positions.
 */
package kd.bos.form.control;

public enum SplitDirection {
    left
}
