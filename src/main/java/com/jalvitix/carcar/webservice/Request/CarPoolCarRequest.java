/*
 * Describes a carpool order posted to "orders/carpool". It extends BaseCarRequest with a departure
 * time window in milliseconds and with seat, luggage and gender preferences. The one-argument
 * constructor sets the user id, the method and the request type. The no-argument constructor sets
 * none of them and leaves them to what BaseCarRequest gives. Field defaults are 3 available seats,
 * 1 seat at departure, 1 piece of luggage, 3 free seats and gender "1".
 */
package com.jalvitix.carcar.webservice.Request;

import com.jalvitix.carcar.webservice.BaseCarRequest;

import java.io.Serializable;

public class CarPoolCarRequest extends BaseCarRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	// 发车时间范围开始时刻（毫秒数）
    private long departure_time_start;
    // 发车时间范围结束时刻（毫秒数）
    private long departure_time_end;
    // 拼车类型
    private int carpool_type;
    // 可拼车数量
    private int available_carpool_num = 3;
    // 出发时拼车数量
    private int departure_carpool_num = 1;
    // 同行行李限额
    private int luggage_limits = 1;
    // 空余座位数量
    private int free_carpool_num = 3;
    // 性别偏好
    private String gender = "1";
    
    
    
    /**
     * Leaves the method, the request type and the user id untouched. Only the field defaults
     * apply.
     */
    public CarPoolCarRequest() {
    	
    }
    
    public CarPoolCarRequest(String user) {
        setUser_id(user);
        setMethod("orders/carpool");
        setRequestType("post");
    }
    
    /**
     * Both window bounds are 0 until they are set. The setters store any pair of values without
     * comparing start and end.
     */
    public long getDeparture_time_start() {
        return departure_time_start;
    }
    
    public void setDeparture_time_start(long departure_time_start) {
        this.departure_time_start = departure_time_start;
    }
    
    public long getDeparture_time_end() {
        return departure_time_end;
    }
    
    public void setDeparture_time_end(long departure_time_end) {
        this.departure_time_end = departure_time_end;
    }
    
    public int getCarpool_type() {
        return carpool_type;
    }
    
    public void setCarpool_type(int carpool_type) {
        this.carpool_type = carpool_type;
    }
    
    public int getAvailable_carpool_num() {
        return available_carpool_num;
    }
    
    public void setAvailable_carpool_num(int available_carpool_num) {
        this.available_carpool_num = available_carpool_num;
    }

    public int getDeparture_carpool_num() {
        return departure_carpool_num;
    }

    public void setDeparture_carpool_num(int departure_carpool_num) {
        this.departure_carpool_num = departure_carpool_num;
    }

    /**
     * Overrides the inherited accessor so that it reads this class's own field, which starts at 1.
     */
    @Override
    public int getLuggage_limits() {
        return luggage_limits;
    }

    /**
     * Writes this class's own field, which is the one the overriding getter above returns.
     */
    @Override
    public void setLuggage_limits(int luggage_limits) {
        this.luggage_limits = luggage_limits;
    }

    public int getFree_carpool_num() {
        return free_carpool_num;
    }

    public void setFree_carpool_num(int free_carpool_num) {
        this.free_carpool_num = free_carpool_num;
    }

    /**
     * Gender is kept as a string here, starting at "1", and the value is not parsed.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
    
    

}
