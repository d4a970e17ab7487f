/* Part of the stand-in for com.androidnetworking (see AndroidNetworking). */
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only MEDIUM here; the library also has LOW, HIGH and IMMEDIATE.
     */
    MEDIUM
}
