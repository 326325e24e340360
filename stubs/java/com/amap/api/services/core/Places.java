// Part of the stand-in for the AMap search SDK (not an SDK class): the small place list that the
// stand-in PoiSearch and GeocodeSearch look in, with keyword, city and distance filters. Each
// line: name|address|lat|lng|city|city code|adcode. Mostly Suzhou (city code 0512), the city the
// app serves, and a few places elsewhere.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Places {

    private static final String[] PLACES = {
            "观前街|姑苏区观前街|31.3098|120.6282|苏州市|0512|320508",
            "玄妙观|姑苏区观前街94号|31.3101|120.6262|苏州市|0512|320508",
            "苏州图书馆|姑苏区人民路858号|31.3086|120.6218|苏州市|0512|320508",
            "察院场|姑苏区人民路察院场|31.3103|120.6205|苏州市|0512|320508",
            "乐桥|姑苏区人民路乐桥|31.3060|120.6205|苏州市|0512|320508",
            "平江路历史街区|姑苏区平江路|31.3150|120.6335|苏州市|0512|320508",
            "拙政园|姑苏区东北街178号|31.3240|120.6268|苏州市|0512|320508",
            "苏州博物馆|姑苏区东北街204号|31.3226|120.6243|苏州市|0512|320508",
            "狮子林|姑苏区园林路23号|31.3230|120.6300|苏州市|0512|320508",
            "北寺塔|姑苏区人民路1918号|31.3262|120.6183|苏州市|0512|320508",
            "苏州火车站|姑苏区苏站路27号|31.3302|120.6108|苏州市|0512|320508",
            "苏州大学天赐庄校区|姑苏区十梓街1号|31.3043|120.6378|苏州市|0512|320508",
            "网师园|姑苏区阔家头巷11号|31.2987|120.6327|苏州市|0512|320508",
            "盘门景区|姑苏区东大街49号|31.2907|120.6163|苏州市|0512|320508",
            "苏州市立医院|姑苏区道前街26号|31.3048|120.6130|苏州市|0512|320508",
            "石路步行街|姑苏区石路|31.3150|120.6005|苏州市|0512|320508",
            "山塘街|姑苏区山塘街|31.3195|120.5985|苏州市|0512|320508",
            "留园|姑苏区留园路338号|31.3178|120.5898|苏州市|0512|320508",
            "虎丘|姑苏区虎丘山门内8号|31.3365|120.5788|苏州市|0512|320508",
            "寒山寺|姑苏区寒山寺弄24号|31.3108|120.5690|苏州市|0512|320508",
            "苏州市人民政府|姑苏区三香路998号|31.2968|120.5930|苏州市|0512|320508",
            "苏州新区站|虎丘区通浒路|31.3500|120.5450|苏州市|0512|320505",
            "东方之门|工业园区星港街|31.3222|120.6733|苏州市|0512|320571",
            "苏州中心|工业园区苏州大道西|31.3170|120.6700|苏州市|0512|320571",
            "金鸡湖景区|工业园区金鸡湖|31.3100|120.6940|苏州市|0512|320571",
            "苏州园区站|工业园区园区站|31.3412|120.7392|苏州市|0512|320571",
            "苏州奥林匹克体育中心|工业园区中新大道东999号|31.3190|120.7450|苏州市|0512|320571",
            "独墅湖高教区|工业园区仁爱路|31.2720|120.7440|苏州市|0512|320571",
            "苏州北站|相城区苏州北站|31.4195|120.6378|苏州市|0512|320507",
            "苏南硕放国际机场|新吴区硕放街道|31.4944|120.4291|无锡市|0510|320214",
            "人民广场|黄浦区人民大道|31.2304|121.4737|上海市|021|310101",
            "上海火车站|静安区秣陵路303号|31.2494|121.4556|上海市|021|310106",
            "上海虹桥国际机场|长宁区虹桥路2550号|31.1979|121.3363|上海市|021|310105",
            "上海浦东国际机场|浦东新区启航路900号|31.1443|121.8083|上海市|021|310115",
    };

    private Places() {
    }

    /**
     * The places whose name or address holds every word of the keyword (an empty keyword matches
     * all), in the city (name such as "苏州", city code or adcode; empty for any) and, when a
     * centre is given, within radius metres of it; sorted by distance when byDistance.
     */
    public static List<PoiItem> search(String keyword, String city, final LatLonPoint center, int radius,
                                       boolean byDistance) {
        String[] words = keyword == null ? new String[0] : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<PoiItem> found = new ArrayList<PoiItem>();
        for (int i = 0; i < PLACES.length; i++) {
            PoiItem item = toItem(i);
            String text = (item.getTitle() + " " + item.getSnippet()).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                if (word.length() > 0 && !text.contains(word)) {
                    matches = false;
                }
            }
            if (matches && city != null && city.trim().length() > 0) {
                String c = city.trim();
                matches = item.getCityName().startsWith(c) || c.equals(item.getCityCode()) || c.equals(item.getAdCode());
            }
            if (matches && center != null) {
                matches = distance(center, item.getLatLonPoint()) <= radius;
            }
            if (matches) {
                found.add(item);
            }
        }
        if (center != null && byDistance) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(center, a.getLatLonPoint()), distance(center, b.getLatLonPoint()));
                }
            });
        }
        return found;
    }

    /** The full address ("苏州市姑苏区东北街178号") of the place nearest the point within radius metres, or null. */
    public static String addressNear(LatLonPoint point, double radius) {
        List<PoiItem> near = search("", "", point, (int) Math.ceil(radius), true);
        if (near.isEmpty()) {
            return null;
        }
        return near.get(0).getCityName() + near.get(0).getSnippet();
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static PoiItem toItem(int index) {
        String[] f = PLACES[index].split("\\|");
        PoiItem item = new PoiItem("P" + (index + 1),
                new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[1]);
        item.setCity(f[4], f[5], f[6]);
        return item;
    }
}
