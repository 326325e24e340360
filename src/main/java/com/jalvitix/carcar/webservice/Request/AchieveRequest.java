/*
 * Describes a GET request to the "achieve" method and holds the user name passed to its
 * constructor.
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseRequest;

public class AchieveRequest extends BaseRequest {
  private String user;
  public AchieveRequest(String userName){
    this.setMethod("achieve");
    this.setRequestType("get");
    user=userName ;
  } 
}
