/*
 * Error body read from failed replies; both fields start empty.
 */
package com.jalvitix.carcar.webservice;

public class KError {
    public String code = "";
    public String message = "";
}
