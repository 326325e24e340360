// Stand-in for the app's web service: distances and fares, computed from the provider and fare
// tables shipped in stubs/server/data (providers.json, fares.json, orders.json).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Road distance is the great-circle distance times a road factor; the trip time follows from an
 * average speed. A fare is start price + km x distance price + minutes x duration price, plus the
 * long-distance and night surcharges, never below the minimum fare.
 */
public class Pricing {

    private final Store store;

    public Pricing(Store store) {
        this.store = store;
    }

    static double num(Object o) {
        return o == null ? 0 : ((Number) o).doubleValue();
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private Map<String, Object> fares() {
        return store.dataMap("fares");
    }

    public TimeZone zone() {
        return TimeZone.getTimeZone((String) store.dataMap("orders").get("timezone"));
    }

    /** Great-circle distance in km between two points given as x = longitude, y = latitude. */
    public static double greatCircleKm(double x1, double y1, double x2, double y2) {
        double r = 6371.0;
        double dLat = Math.toRadians(y2 - y1);
        double dLng = Math.toRadians(x2 - x1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Road distance in km. */
    public double roadKm(double x1, double y1, double x2, double y2) {
        return greatCircleKm(x1, y1, x2, y2) * num(fares().get("road_factor"));
    }

    /** Trip time in ms for a road distance. */
    public long tripMillis(double km) {
        return Math.round(km / num(fares().get("average_speed_kmh")) * 3600000.0);
    }

    private boolean isNight(long when) {
        Calendar c = Calendar.getInstance(zone());
        c.setTimeInMillis(when);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int start = (int) num(fares().get("night_start_hour"));
        int end = (int) num(fares().get("night_end_hour"));
        return start > end ? (h >= start || h < end) : (h >= start && h < end);
    }

    /** The fare of one fare row for a trip. */
    public double fare(Map<String, Object> row, double km, long when) {
        double minutes = tripMillis(km) / 60000.0;
        double v = num(row.get("init_price")) + km * num(row.get("distance_price")) + minutes * num(row.get("duration_price"));
        double longKm = num(row.get("long_distance"));
        if (km > longKm) {
            v += (km - longKm) * num(row.get("long_price"));
        }
        if (isNight(when)) {
            v += km * num(row.get("night_price"));
        }
        return round2(Math.max(v, num(row.get("min_price"))));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String kind) {
        return (List<Map<String, Object>>) fares().get(kind);
    }

    public Map<String, Object> provider(String id) {
        for (Map<String, Object> p : store.dataList("providers")) {
            if (p.get("id").equals(id)) {
                return new LinkedHashMap<String, Object>(p);
            }
        }
        return new LinkedHashMap<String, Object>();
    }

    /** A compare row as CompareListResponse reads it, priced at total. */
    private Map<String, Object> offer(Map<String, Object> row, double total, long when, boolean appointment) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (String k : new String[] {"id", "car_type", "init_price", "distance_price", "duration_price", "long_distance",
                "long_price", "night_price", "preference_discount", "new_preference_discount", "preference_detail",
                "response_rate", "description", "provider_id"}) {
            o.put(k, row.get(k));
        }
        o.put("_total_price", total);
        o.put("_preference", round2(total * num(row.get("preference_discount"))));
        o.put("_new_preference", round2(total * num(row.get("new_preference_discount"))));
        o.put("is_appointment", appointment);
        o.put("appointment_start", appointment ? when : 0);
        o.put("appointment_end", appointment ? when + (long) num(fares().get("appointment_window_min")) * 60000L : 0);
        o.put("_provider", provider((String) row.get("provider_id")));
        return o;
    }

    /** compare/list: every city fare row serving the use type, priced for the trip. */
    public List<Map<String, Object>> compareCity(double km, int useType, Long departure) {
        long when = departure == null ? System.currentTimeMillis() : departure;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows("city")) {
            if (((List<?>) row.get("services")).contains(useType)) {
                out.add(offer(row, fare(row, km, when), when, departure != null));
            }
        }
        return out;
    }

    /** compare_rental/list: chauffeured packages of the given type (2 half day, 3 full day). */
    public List<Map<String, Object>> compareRental(int type, Long departure) {
        long when = departure == null ? System.currentTimeMillis() : departure;
        Calendar c = Calendar.getInstance(zone());
        c.setTimeInMillis(when);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        boolean weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows("rental")) {
            if (((Number) row.get("type")).intValue() == type) {
                double total = num(row.get("package_price")) * (weekend ? num(row.get("weekend_factor")) : 1.0);
                out.add(offer(row, round2(total), when, departure != null));
            }
        }
        return out;
    }

    /** The in-app provider's city fare row for a car class (CarNewType 1, 3, 4). */
    private Map<String, Object> inAppRow(int newCarType) {
        Object inApp = store.dataMap("orders").get("in_app_provider");
        Map<String, Object> fallback = null;
        for (Map<String, Object> row : rows("city")) {
            if (inApp.equals(row.get("provider_id"))) {
                if (((Number) row.get("car_type")).intValue() == newCarType) {
                    return row;
                }
                if (fallback == null) {
                    fallback = row;
                }
            }
        }
        return fallback;
    }

    /** CarType of an order (0 common, 1 business, 2 luxury, 3 taxi, 4 e-taxi) to CarNewType. */
    static int newCarType(int vehicle) {
        return vehicle == 1 ? 3 : vehicle == 2 ? 4 : 1;
    }

    /** Price of a special-car order at the in-app provider, after its discount. */
    public double specialPrice(int vehicle, double km, long when, int orderType) {
        Map<String, Object> row = inAppRow(newCarType(vehicle));
        double v = fare(row, km, when) * num(row.get("preference_discount"));
        if (orderType == 8) {
            v *= 2; // 专车接送机: both ways
        }
        return round2(v);
    }

    /** Price of one carpool seat: the in-app fare times the seat share. */
    public double seatPrice(int vehicle, double km, long when) {
        Map<String, Object> row = inAppRow(newCarType(vehicle));
        return round2(fare(row, km, when) * num(store.dataMap("orders").get("carpool_seat_ratio")));
    }
}
