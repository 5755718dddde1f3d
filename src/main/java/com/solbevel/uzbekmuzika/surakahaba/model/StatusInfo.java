/*
 * Public-field holder that pairs an int code with a message string.
 */
package com.solbevel.uzbekmuzika.surakahaba.model;

public class StatusInfo {
    public int code;
    public String message;

    public StatusInfo() {

    }
}
