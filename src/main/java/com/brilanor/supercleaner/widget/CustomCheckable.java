/*
 * Three-state check contract: constants for none, half and all, plus set, get and toggle.
 */
package com.brilanor.supercleaner.widget;

public interface CustomCheckable {
    int STATUS_CHECK_NON = 0;
    int STATUS_CHECK_HALF = 1;
    int STATUS_CHECK_ALL = 2;

    void setCheckStatus(int status);

    int getCheckStatus();

    void toggle();
}
