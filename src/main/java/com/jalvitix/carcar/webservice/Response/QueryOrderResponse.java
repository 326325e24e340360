/*
 * Holds one order as returned by the web service and works out what the signed-in user may do with
 * it. The setters fill the plain fields and nested objects, and the decision methods then read
 * type, status, a departure time and the user's own passenger entry. That entry is found by
 * matching against the user name in MemoryCache. The time source depends on the order type: the
 * nested _carpool start time for shared rides, the rental start date for rentals, and
 * departure_time otherwise. Most of these methods walk _passengers directly, so the list has to be
 * set before they run. getOrderStatusString combines isFreePassenger, isOutOfDate and isPayed into
 * one display label.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.CarRentalType;
import com.jalvitix.carcar.ui.car.constans.OrderPayStatus;
import com.jalvitix.carcar.ui.car.constans.OrderStatus;
import com.jalvitix.carcar.ui.car.constans.PassengerStatus;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.Request.CarPoolCarRequest;
import com.jalvitix.carcar.webservice.Request.CarRentalOrderRequest;
import com.jalvitix.carcar.webservice.model.BonusService;
import com.jalvitix.carcar.webservice.model.CarPassenger;
import com.jalvitix.carcar.webservice.model.CarPrepay;

import java.util.List;

public class QueryOrderResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    /**
     * _carpool and _creator start as empty objects, so their getters return non-null until a
     * setter replaces them; _passengers, _bonusServices and _rental start null.
     */
    private CarPoolCarRequest _carpool = new CarPoolCarRequest();
    private QueryUserResponse _creator = new QueryUserResponse();
    private List<CarPassenger> _passengers;
    private List<BonusService> _bonusServices;//优惠券
    /**
     * Read by isSpecial, canCancel, canCancelSelf and isOutOfDate, and only for rental-type
     * orders, so it may stay null for other types.
     */
    private CarRentalOrderRequest _rental;
    private long create_time;
    private String carpool;
    private String creator;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis(); it is the time source for
     * special, airport special, wish and custom orders.
     */
    private long departure_time;
    private double destination_gps_x;
    private double destination_gps_y;
    private String destination_name;
    private long figured_miles;
    private String id;
    private double order_price;
    private double origin_gps_x;
    private double origin_gps_y;
    private String origin_name;
    private int passenger_count;
    private String sn;
    /**
     * status and type are raw ints, mapped through OrderStatus.getEnumByInt and
     * CarPoolType.getEnumByInt or compared with their int values.
     */
    private int status;
    private int type;
    private String vehicle;
    private String pickup_location;
    private String description;

    private int allow_free;    //是否支持化缘

    public CarPoolCarRequest get_carpool() {
        return _carpool;
    }

    public void set_carpool(CarPoolCarRequest _carpool) {
        this._carpool = _carpool;
    }

    public QueryUserResponse get_creator() {
        return _creator;
    }

    public void set_creator(QueryUserResponse _creator) {
        this._creator = _creator;
    }

    public List<CarPassenger> get_passengers() {
        return _passengers;
    }

    public void set_passengers(List<CarPassenger> _passengers) {
        this._passengers = _passengers;
    }


    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCarpool() {
        return carpool;
    }

    public void setCarpool(String carpool) {
        this.carpool = carpool;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(long departure_time) {
        this.departure_time = departure_time;
    }

    public double getDestination_gps_x() {
        return destination_gps_x;
    }

    public void setDestination_gps_x(double destination_gps_x) {
        this.destination_gps_x = destination_gps_x;
    }

    public double getDestination_gps_y() {
        return destination_gps_y;
    }

    public void setDestination_gps_y(double destination_gps_y) {
        this.destination_gps_y = destination_gps_y;
    }

    public String getDestination_name() {
        return destination_name;
    }

    public void setDestination_name(String destination_name) {
        this.destination_name = destination_name;
    }

    public long getFigured_miles() {
        return figured_miles;
    }

    public void setFigured_miles(long figured_miles) {
        this.figured_miles = figured_miles;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getOrder_price() {
        return order_price;
    }

    public void setOrder_price(double order_price) {
        this.order_price = order_price;
    }

    public double getOrigin_gps_x() {
        return origin_gps_x;
    }

    public void setOrigin_gps_x(double origin_gps_x) {
        this.origin_gps_x = origin_gps_x;
    }

    public double getOrigin_gps_y() {
        return origin_gps_y;
    }

    public void setOrigin_gps_y(double origin_gps_y) {
        this.origin_gps_y = origin_gps_y;
    }

    public String getOrigin_name() {
        return origin_name;
    }

    public void setOrigin_name(String origin_name) {
        this.origin_name = origin_name;
    }

    public String getSn() {
        return sn;
    }

    public List<BonusService> get_bonusServices() {
        return _bonusServices;
    }

    public void set_bonusServices(List<BonusService> _bonusServices) {
        this._bonusServices = _bonusServices;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPassenger_count() {
        return passenger_count;
    }

    public void setPassenger_count(int passenger_count) {
        this.passenger_count = passenger_count;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getPickup_location() {
        return pickup_location;
    }

    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public CarRentalOrderRequest get_rental() {
        return _rental;
    }

    public void set_rental(CarRentalOrderRequest _rental) {
        this._rental = _rental;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * True only for a non-wish order where the current user appears among the passengers with the
     * free passenger status; a user who is not in the list gives false.
     */
    public boolean isFreePassenger() {
        boolean isFree = false;
        if (CarPoolType.ORDER_WISH.getIntVaule() != type) {
            CarPassenger passenger = selfPassenger();
            if (null != passenger) {
                if (selfPassenger().getStatus() == PassengerStatus.PassengerStatusFree
                        .getIntVaule()) {
                    isFree = true;
                }
            }
        }
        return isFree;
    }

    /**
     * Returns the prepay of the first passenger whose getUser() equals the cached user name, or
     * null when none matches; the match uses getUser(), while selfPassenger compares
     * get_user().getId().
     */
    public CarPrepay getPrePay() {
        CarPrepay prepay = null;
        for (CarPassenger passenger : _passengers) {
            if (passenger.getUser().equals(MemoryCache.getInstance().getUserName())) {
                prepay = passenger.get_prepay();
                break;
            }
        }
        return prepay;
    }

    /**
     * Compares each passenger's nested user id with the cached user name and returns the first
     * hit, or null when the current user is not a passenger.
     */
    public CarPassenger selfPassenger() {
        CarPassenger carPassenger = null;
        for (CarPassenger passenger : _passengers) {
            if (passenger.get_user().getId().equals(MemoryCache.getInstance().getUserName())) {
                carPassenger = passenger;
                break;
            }
        }
        return carPassenger;
    }

    /**
     * Compares the creator's username with the signed-in user name, so _creator must carry a
     * username.
     */
    public boolean isSelfOrder() {
        return _creator.getUsername().equals(MemoryCache.getInstance().getUserName());
    }

    /**
     * Wish orders can be deleted once out of date. Other orders can be deleted when the user's
     * prepay is still in its default state and the order is out of date, or once the order is
     * cancelled; this branch needs getPrePay() to find the user.
     */
    public boolean canDelete() {
        if (type == CarPoolType.ORDER_WISH.getIntVaule()) {
            return isOutOfDate();
        } else {
            return (getPrePay().getStatus() == OrderPayStatus.ORDER_PAY_DEFAULT.getIntValue() &&
                    isOutOfDate()) || status == OrderStatus.ORDER_HAS_CANCEL.getIntVaule();
        }
    }

    /**
     * Allowed only for a non-wish order in the default status that is not yet out of date and
     * whose own prepay is still in the default state; selfPassenger() must find the user, because
     * its result is used without a null check.
     */
    public boolean canPay() {
        boolean canPay = false;
        if ((CarPoolType.ORDER_WISH != CarPoolType.getEnumByInt(type)) &&
                (OrderStatus.getEnumByInt(status) == OrderStatus.ORDER_DEFAULT) &&
                !isOutOfDate()) {
            CarPassenger passenger = selfPassenger();
            if (OrderPayStatus.getEnumByInt(passenger.get_prepay().getStatus()) ==
                    OrderPayStatus.ORDER_PAY_DEFAULT) {
                canPay = true;
            }
        }
        return canPay;
    }

    //判断是否是特殊订单（婚车、包机、商务车）
    public boolean isSpecial() {
        boolean isSpecial = false;

        // Only rental orders can be special; every other type returns false without reading
        // _rental.
        CarPoolType carpoolType = CarPoolType.getEnumByInt(type);
        if (carpoolType == CarPoolType.ORDER_RENTAL) {
            CarRentalType rentalType = CarRentalType.getEnumByInt(_rental.getType());
            if (rentalType == CarRentalType.RENTAL_MATRIMONY ||
                    rentalType == CarRentalType.RENTAL_PLANE ||
                    rentalType == CarRentalType.RENTAL_BISNIS) {
                isSpecial = true;
            }
        }

        return isSpecial;
    }

    /**
     * Each branch returns true early when the time left before departure is above that type's
     * threshold; every other case, including types not listed, falls through to false. Example: a
     * paid shared ride leaving in 50 minutes has 3,000,000 ms left, which is not above 3,600,000
     * ms, so it cannot be cancelled.
     */
    public boolean canCancel() {
        boolean canCancel = true;

        long curTime = System.currentTimeMillis();
        long minTimeLeft = 0;
        CarPoolType carpoolType = CarPoolType.getEnumByInt(type);
        if (carpoolType == CarPoolType.ORDER_SHARE) {
            //拼车
            if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) == OrderPayStatus.ORDER_PAYED) {
                //已支付，倒计时将近“1小时”不可取消
                minTimeLeft = 60 * 1000 * 60;
            }
            // Unpaid shared rides keep a threshold of 0, so they stay cancellable until the
            // departure start time passes.
            if (_carpool.getDeparture_time_start() - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }
        } else if (carpoolType == CarPoolType.ORDER_SHARE_PLANE_TO) {
            //接机
            if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) == OrderPayStatus.ORDER_PAYED) {
                //已支付，倒计时将近“12小时”不可取消
                minTimeLeft = 60 * 1000 * 60 * 12;
            }
            // 60*1000*60*12 is 43,200,000 ms, twelve hours; unpaid airport pickups fall back to 0.
            if (_carpool.getDeparture_time_start() - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }

        } else if (carpoolType == CarPoolType.ORDER_SPECIAL) {
            //专车快车
            minTimeLeft = 60 * 1000 * 45;
            // Express special rides use 2,700,000 ms (45 minutes) whether paid or not, while
            // canCancelSelf applies this limit only after payment.
            if (departure_time - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }

        } else if (carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_ALL ||
                carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_BACK ||
                carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_TO) {
            //专车接机
            minTimeLeft = 60 * 1000 * 60 * 10;
            // 36,000,000 ms is ten hours before departure_time, applied whatever the payment
            // state.
            if (departure_time - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }

        } else if (carpoolType == CarPoolType.ORDER_WISH) {
            //心愿单
            return canCancel;

        } else if (carpoolType == CarPoolType.ORDER_RENTAL) {
            //包车
            if (isSpecial()) {
                // 5*24*60*60*1000 is 432,000,000 ms, five days, which still fits in an int before
                // it is widened to long; ordinary rentals need 86,400,000 ms, one day, before the
                // rental start date.
                minTimeLeft = 5 * 24 * 60 * 60 * 1000;
            } else {
                minTimeLeft = 24 * 60 * 60 * 1000;
            }

            if (_rental.getDate_start() - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }
        }

        //不可取消
        canCancel = false;

        return canCancel;
    }


    //判断是否已交付费用
    public boolean isPayed() {
        //当前乘客的订单详情
        CarPassenger passenger = selfPassenger();

        // A user who is not among the passengers has paid nothing; a passenger needs a prepay record.
        return passenger != null && passenger.get_prepay().getStatus() == OrderPayStatus.ORDER_PAYED.getIntValue();
    }

    //判断当前用户是否可以取消自己的订单
    public boolean canCancelSelf() {
        // Same windows as canCancel for shared and airport shared rides. Special and airport
        // special rides get their 45-minute or ten-hour limit only after payment, and rentals stay
        // cancellable until the start date itself.
        boolean canCancel = true;

        long curTime = System.currentTimeMillis();
        long minTimeLeft = 0;
        CarPoolType carpoolType = CarPoolType.getEnumByInt(type);
        if (carpoolType == CarPoolType.ORDER_SHARE) {
            //拼车
            //已支付，倒计时将近“1小时”仅提示不可取消
            if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) == OrderPayStatus.ORDER_PAYED) {
                minTimeLeft = 60 * 1000 * 60;
            }
            if (_carpool.getDeparture_time_start() - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }
        } else if (carpoolType == CarPoolType.ORDER_SHARE_PLANE_TO) {
            //接机
            //已支付，倒计时将近“12小时”仅提示不可取消
            if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) == OrderPayStatus.ORDER_PAYED) {
                minTimeLeft = 60 * 1000 * 60 * 12;
            }

            if (_carpool.getDeparture_time_start() - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }

        } else if (carpoolType == CarPoolType.ORDER_SPECIAL) {
            //专车快车
            //已支付，提出时间限制
            if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) == OrderPayStatus.ORDER_PAYED) {
                minTimeLeft = 60 * 1000 * 45;
            }

            // Unpaid special rides keep minTimeLeft at 0, so they can be cancelled until
            // departure.
            if (departure_time - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }

        } else if (carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_ALL ||
                carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_BACK ||
                carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_TO) {
            //专车接机
            //已支付，提出时间限制
            if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) == OrderPayStatus.ORDER_PAYED) {
                minTimeLeft = 60 * 1000 * 60 * 10;
            }
            // 36,000,000 ms, ten hours, applies only when paid; otherwise any time before
            // departure_time is allowed.
            if (departure_time - curTime > minTimeLeft) {
                //可取消
                return canCancel;
            }

        } else if (carpoolType == CarPoolType.ORDER_WISH) {
            //心愿单
            return canCancel;

        } else if (carpoolType == CarPoolType.ORDER_RENTAL) {
            //包车
            if (_rental.getDate_start() - curTime > 0) {
                //可取消
                return canCancel;
            }
        }

        //不可取消
        canCancel = false;

        return canCancel;
    }

    //判断发单的(出发日期|发车时间)时间是否到了
    public boolean isOutOfDate() {
        // Starts as expired, and only a wish order, or a non-wish order with a prepay for the
        // current user, can reach the line that clears it; a non-wish order with no such prepay is
        // always reported out of date.
        boolean isOutDate = true;

        long curTime = System.currentTimeMillis();
        // Subtracted from each unpaid window below, which shortens it by 300,000 ms, five minutes.
        long margin = 5 * 60 * 1000; //5分钟误差

        CarPoolType carpoolType = CarPoolType.getEnumByInt(type);

        // For wish orders the second condition is skipped, so getPrePay() never runs for them.
        if (type == CarPoolType.ORDER_WISH.getIntVaule() || getPrePay() != null) {
            //心愿单时，没有prePay对象，不作处理

            if (carpoolType == CarPoolType.ORDER_CUSTOMER_SPECIAL) {
                //定制服务
                if (getDeparture_time() - curTime > 0) isOutDate = false;
                // Custom orders are expired once departure_time is no longer in the future, and
                // they return here without reaching the shared fall-through.
                return isOutDate;
            } else if (carpoolType == CarPoolType.ORDER_SHARE) {
                //拼车
                long minTimeLeft = 60 * 1000 * 60 - margin;

                //已支付，仅提示不可取消
                if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) ==
                        OrderPayStatus.ORDER_PAYED) {
                    // Paid shared rides expire only once the departure start time has passed.
                    minTimeLeft = 0;
                }

                // Example: an unpaid shared ride with a threshold of 3,600,000 - 300,000 =
                // 3,300,000 ms and 50 minutes left has 3,000,000 < 3,300,000, so it is expired.
                if (_carpool.getDeparture_time_start() - curTime < minTimeLeft) {
                    //已过期
                    return isOutDate;
                }

            } else if (carpoolType == CarPoolType.ORDER_SHARE_PLANE_TO) {
                //接机
                long minTimeLeft = 60 * 1000 * 60 * 12 - margin;
                //若为化缘乘客或已支付，变为0
                if (selfPassenger().getStatus() == PassengerStatus.PassengerStatusFree.getIntVaule()
                        || OrderPayStatus.getEnumByInt(getPrePay().getStatus()) ==
                        OrderPayStatus.ORDER_PAYED) {
                    // selfPassenger() is dereferenced here, so the current user must be a
                    // passenger. Free and paid passengers expire only at departure; others expire
                    // 42,900,000 ms (11 h 55 min) before it.
                    minTimeLeft = 0;
                }

                if (_carpool.getDeparture_time_start() - curTime < minTimeLeft) {
                    //已过期
                    return isOutDate;
                }

            } else if (carpoolType == CarPoolType.ORDER_SPECIAL) {
                //专车快车
                long minTimeLeft = 60 * 1000 * 45 - margin;
                //已支付，提出时间限制
                if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) ==
                        OrderPayStatus.ORDER_PAYED) {
                    minTimeLeft = 0;
                }

                // Unpaid express special rides expire 2,400,000 ms, 40 minutes, before departure.
                if (departure_time - curTime < minTimeLeft) {
                    //已过期
                    return isOutDate;
                }

            } else if (carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_ALL ||
                    carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_BACK ||
                    carpoolType == CarPoolType.ORDER_SPECIAL_PLANE_TO) {
                //专车接机
                long minTimeLeft = 60 * 1000 * 60 * 3 - margin;
                //已支付，提出时间限制
                if (OrderPayStatus.getEnumByInt(getPrePay().getStatus()) ==
                        OrderPayStatus.ORDER_PAYED) {
                    minTimeLeft = 0;
                }

                // Unpaid airport special rides expire 10,500,000 ms, 2 h 55 min, before
                // departure_time.
                if (departure_time - curTime < minTimeLeft) {
                    //已过期
                    return isOutDate;
                }

            } else if (carpoolType == CarPoolType.ORDER_WISH) {
                //心愿单
                if (departure_time - curTime < 0) {
                    // Wish and rental orders get no margin and expire exactly when their time
                    // passes.
                    return isOutDate;
                }

            } else if (carpoolType == CarPoolType.ORDER_RENTAL) {
                //包车
                if (_rental.getDate_start() - curTime < 0) {
                    //已过期
                    return isOutDate;
                }
            }

            //没过期
            isOutDate = false;
        }

        // Reaches here with true only when the block above was skipped.
        return isOutDate;
    }

    //订单状态
    public String getOrderStatusString() {
        // Stays empty for any order status not matched below.
        String orderStatus = "";

        CarPoolType etype = CarPoolType.getEnumByInt(type);

        // Wish orders only report expired or normal, so isFreePassenger and isPayed, which read
        // the passenger list, are never called for them.
        if (etype == CarPoolType.ORDER_WISH) {
            //心愿单
            if (isOutOfDate()) {
                orderStatus = "已过期";
            } else {
                orderStatus = "正常";
            }

        } else {
            //判断是不是化缘乘客
            if (isFreePassenger()) {
                //化缘乘客
                orderStatus = "化缘加入";
            } else {
                // Only the default, other-joined and full statuses depend on time and payment, and
                // isOutOfDate and isPayed split each of them into four labels.
                OrderStatus orderState = OrderStatus.getEnumByInt(status);
                if (orderState == OrderStatus.ORDER_DEFAULT || orderState == OrderStatus.ORDER_OTHER_JOIN ||
                        orderState == OrderStatus.ORDER_PERSON_FULL) {

                    if (isOutOfDate()) {
                        //已过期
                        if (isPayed()) {
                            orderStatus = "已过期(已付款)";
                        } else {
                            orderStatus = "已过期";
                        }
                    } else {
                        //没过期
                        if (isPayed()) {
                            orderStatus = "等待发车";
                        } else {
                            orderStatus = "未付款";
                        }
                    }

                } else if (orderState == OrderStatus.ORDER_HAS_GO) {
                    orderStatus = "已发车";
                } else if (orderState == OrderStatus.ORDER_HAS_CANCEL) {
                    orderStatus = "已取消";
                } else if (orderState == OrderStatus.ORDER_OVER) {
                    orderStatus = "已结束";
                }
            }
        }

        return orderStatus;
    }

    //判断传递过来的订单是不是当前订单
    public boolean isEqualToOrder(QueryOrderResponse order) {
        boolean isEqual = false;

        // Matches on id alone, so this object's id must be set; the other order's id may be null,
        // which just gives false.
        if (id.equals(order.getId())) {
            isEqual = true;
        }

        return isEqual;
    }

    public int getAllow_free() {
        return allow_free;
    }

    public void setAllow_free(int allow_free) {
        this.allow_free = allow_free;
    }

    @Override
    public String toString() {
        // Prints every scalar field and the nested carpool, creator, passengers and rental
        // objects, but leaves out _bonusServices.
        return "QueryOrderResponse [_carpool=" + _carpool + ", _creator="
                + _creator + ", _passengers=" + _passengers + ", _rental="
                + _rental + ", carpool=" + carpool + ", create_time="
                + create_time + ", creator=" + creator + ", departure_time="
                + departure_time + ", destination_gps_x=" + destination_gps_x
                + ", destination_gps_y=" + destination_gps_y
                + ", destination_name=" + destination_name + ", figured_miles="
                + figured_miles + ", id=" + id + ", order_price=" + order_price
                + ", origin_gps_x=" + origin_gps_x + ", origin_gps_y="
                + origin_gps_y + ", origin_name=" + origin_name
                + ", passenger_count=" + passenger_count + ", sn=" + sn
                + ", status=" + status + ", type=" + type + ", vehicle="
                + vehicle + ", pickup_location=" + pickup_location
                + ", description=" + description + ", allow_free=" + allow_free + "]";
    }

}
