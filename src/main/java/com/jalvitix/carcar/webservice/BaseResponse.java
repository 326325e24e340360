/*
 * Common base for web-service reply bodies, adding Serializable to BaseObject.
 */
package com.jalvitix.carcar.webservice;

import com.jalvitix.carcar.webservice.model.BaseObject;

import java.io.Serializable;

public abstract class BaseResponse extends BaseObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
