/*
 * Plain data holder pairing a type label with a numeric id.
 */
package com.dallatix.virtuallyyours.unity.ModelsPayloadInput;

public class ActivatorPayload {
    public String type;
    public long id;
}
