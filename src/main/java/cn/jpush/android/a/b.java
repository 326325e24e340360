package cn.jpush.android.a;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.x;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class b {
    private static final String[] z;
    int a;
    private int b;
    private int c;
    private boolean d;
    private boolean e;
    private int f;
    private double g;
    private double i;
    private int j;
    private int k;
    private int l;
    private int m;
    boolean o;
    private String p;
    private ArrayList<a_2> q = new ArrayList<>();
    private PhoneStateListener h;
    private TelephonyManager n;

    // XOR-decodes the string table
    static {
        String[] decoded = new String[14];
        int index = 0;
        String source = "";
        int state = -1;
        outer: while (true) {
            char[] chars = source.toCharArray();
            int length = chars.length;
            int pos = 0;
            int done;
            if (length <= 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int step = pos;
                    char[] target = chars;
                    while (true) {
                        char ch = target[pos];
                        int key;
                        switch (step % 5) {
                            case 0:
                                key = 85;
                                break;
                            case 1:
                                key = 44;
                                break;
                            case 2:
                                key = 63;
                                break;
                            case 3:
                                key = 49;
                                break;
                            default:
                                key = 33;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = step + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        step = pos;
                        pos = length;
                    }
                    done = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            source = "";
                            state = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            source = "";
                            state = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            source = "";
                            state = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            source = "";
                            state = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            source = "";
                            state = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            source = "";
                            state = 6;
                            continue outer;
                        case 6:
                            decoded[index] = value;
                            index = 8;
                            source = "";
                            state = 7;
                            continue outer;
                        case 7:
                            decoded[index] = value;
                            index = 9;
                            source = "";
                            state = 8;
                            continue outer;
                        case 8:
                            decoded[index] = value;
                            index = 10;
                            source = "";
                            state = 9;
                            continue outer;
                        case 9:
                            decoded[index] = value;
                            index = 11;
                            source = "";
                            state = 10;
                            continue outer;
                        case 10:
                            decoded[index] = value;
                            index = 12;
                            source = "";
                            state = 11;
                            continue outer;
                        case 11:
                            decoded[index] = value;
                            index = 13;
                            source = "";
                            state = 12;
                            continue outer;
                        case 12:
                            decoded[index] = value;
                            z = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            source = "";
                            state = 0;
                            continue outer;
                    }
                }
                done = 0;
            }
        }
    }

    public b(Context context) {
        if (cn.jpush.android.util.a_2.c(context, z[0])) {
            h = new c(this);
            n = (TelephonyManager) context.getSystemService(z[1]);
            n.listen(h, 18);
        }
    }

    static boolean access$4400(b instance, boolean value) {
        instance.o = false;
        return false;
    }

    private String h() {
        CellLocation cellLocation = n.getCellLocation();
        try {
            String networkOperator = n.getNetworkOperator();
            int length = networkOperator.length();
            if (length == 5) {
                j = Integer.parseInt(networkOperator.substring(0, 3));
                k = Integer.parseInt(networkOperator.substring(3, length));
            }
            if (n.getPhoneType() == 2) {
                o = true;
                if (cellLocation instanceof CdmaCellLocation && cellLocation != null) {
                    CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                    g = location.getBaseStationLatitude() / 14400.0;
                    i = location.getBaseStationLongitude() / 14400.0;
                    m = location.getSystemId();
                    b = location.getBaseStationId();
                    l = location.getNetworkId();
                    String systemIdText = "" + m;
                    x.d();
                    String stationIdText = "" + b;
                    x.d();
                    String networkIdText = "" + l;
                    x.d();
                    a_2 info = new a_2();
                    info.a(b);
                    info.d(l);
                    info.c(m);
                    info.b(Integer.parseInt(networkOperator.substring(0, 3)));
                    info.a(z[9]);
                    q.add(info);
                    String infoText = "" + info.a();
                    x.c();
                    p = info.toString();
                    return p;
                }
            }
        } catch (Exception e) {}
        return null;
    }

    private int i() {
        if (!o) {
            j();
        }
        return c;
    }

    private void j() {
        this.e = false;
        d = false;
        c = 0;
        f = 0;
        j = 0;
        k = 0;
        CellLocation cellLocation = n.getCellLocation();
        if (cellLocation != null) {
            if (n.getPhoneType() == 1 && cellLocation instanceof GsmCellLocation) {
                this.e = true;
                GsmCellLocation location = (GsmCellLocation) cellLocation;
                int cid = location.getCid();
                if (cid > 0 && cid != 65535) {
                    c = cid;
                    f = location.getLac();
                }
            }
            try {
                String networkOperator = n.getNetworkOperator();
                int length = networkOperator.length();
                if (length == 5) {
                    j = Integer.parseInt(networkOperator.substring(0, 3));
                    k = Integer.parseInt(networkOperator.substring(3, length));
                }
                if (n.getPhoneType() == 2) {
                    if (cellLocation instanceof CdmaCellLocation) {
                        if (cellLocation != null) {
                            CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                            g = location.getBaseStationLatitude() / 14400.0;
                            i = location.getBaseStationLongitude() / 14400.0;
                            m = location.getSystemId();
                            b = location.getBaseStationId();
                            l = location.getNetworkId();
                            String systemIdText = "" + m;
                            x.d();
                            String stationIdText = "" + b;
                            x.d();
                            String networkIdText = "" + l;
                            x.d();
                            a_2 info = new a_2();
                            info.a(b);
                            info.d(l);
                            info.c(m);
                            if (networkOperator != null && networkOperator.length() >= 3) {
                                info.b(Integer.parseInt(networkOperator.substring(0, 3)));
                            }
                            info.a(z[9]);
                            q.add(info);
                            String infoText = "" + info.a();
                            x.c();
                            p = info.toString();
                            d = true;
                        }
                    } else {
                        // Other CDMA location types are read through reflection
                        Class type = cellLocation.getClass();
                        Class[] noParams = new Class[0];
                        Method stationIdGetter = type.getMethod(z[11], noParams);
                        Method systemIdGetter = type.getMethod(z[13], noParams);
                        Method networkIdGetter = type.getMethod(z[12], noParams);
                        Object[] noArgs = new Object[0];
                        b = (Integer) stationIdGetter.invoke(cellLocation, noArgs);
                        m = (Integer) systemIdGetter.invoke(cellLocation, noArgs);
                        l = (Integer) networkIdGetter.invoke(cellLocation, noArgs);
                        Method latitudeGetter = type.getMethod(z[8], noParams);
                        Method longitudeGetter = type.getMethod(z[10], noParams);
                        g = ((Integer) latitudeGetter.invoke(cellLocation, noArgs)).intValue();
                        i = ((Integer) longitudeGetter.invoke(cellLocation, noArgs)).intValue();
                        d = true;
                    }
                }
            } catch (Exception e) {
                x.j();
            }
        }
    }

    public final int a() {
        if (!o) {
            j();
        }
        return b;
    }

    public final JSONArray b() {
        CellLocation cellLocation = n.getCellLocation();
        try {
            String networkOperator = n.getNetworkOperator();
            int length = networkOperator.length();
            if (length == 5) {
                j = Integer.parseInt(networkOperator.substring(0, 3));
                k = Integer.parseInt(networkOperator.substring(3, length));
            }
            if (n.getPhoneType() == 2) {
                o = true;
                if (cellLocation instanceof CdmaCellLocation && cellLocation != null) {
                    CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                    g = location.getBaseStationLatitude() / 14400.0;
                    i = location.getBaseStationLongitude() / 14400.0;
                    m = location.getSystemId();
                    b = location.getBaseStationId();
                    l = location.getNetworkId();
                    String systemIdText = "" + m;
                    x.d();
                    String stationIdText = "" + b;
                    x.d();
                    String networkIdText = "" + l;
                    x.d();
                    a_2 info = new a_2();
                    info.a(b);
                    info.d(l);
                    info.c(m);
                    info.b(Integer.parseInt(networkOperator.substring(0, 3)));
                    info.a(z[9]);
                    q.add(info);
                    return info.b();
                }
            }
        } catch (Exception e) {}
        return null;
    }

    public final JSONArray c() {
        JSONArray array = new JSONArray();
        int[] cells = d();
        if (!o) {
            j();
        }
        double lac = f;
        if (!o) {
            j();
        }
        int mcc = this.j;
        if (!o) {
            j();
        }
        int mnc = this.k;
        if (cells == null || cells.length < 2) {
            cells = new int[]{c, -60};
        }
        for (int i = 0; i < cells.length && i <= 4; i += 2) {
            int asu = cells[i + 1];
            int strength = asu >= 0 && asu <= 31 ? asu * 2 - 113 : 0;
            try {
                JSONObject object = new JSONObject();
                object.put(z[4], cells[i]);
                object.put(z[7], lac);
                object.put(z[3], mcc);
                object.put(z[6], mnc);
                object.put(z[2], strength);
                object.put(z[5], 0);
                array.put(object);
            } catch (Exception e) {
                e.getMessage();
                x.f();
            }
        }
        if (e()) {
            try {
                JSONObject object = new JSONObject(h());
                array = new JSONArray().put(object);
            } catch (Exception e) {}
        }
        return array;
    }

    public final int[] d() {
        int[] result;
        if (i() == 0) {
            result = new int[0];
        } else {
            List<NeighboringCellInfo> neighbors = n.getNeighboringCellInfo();
            if (neighbors != null && neighbors.size() != 0) {
                int[] buffer = new int[neighbors.size() * 2 + 2];
                buffer[0] = i();
                buffer[1] = a;
                int count = 2;
                for (NeighboringCellInfo info : neighbors) {
                    int cid = info.getCid();
                    if (cid > 0 && cid != 65535) {
                        int next = count + 1;
                        buffer[count] = cid;
                        count = next + 1;
                        buffer[next] = info.getRssi();
                    }
                }
                result = new int[count];
                System.arraycopy(buffer, 0, result, 0, count);
            } else {
                result = new int[]{i()};
            }
        }
        return result;
    }

    public final boolean e() {
        if (!o) {
            j();
        }
        return d;
    }

    public final boolean f() {
        if (!o) {
            j();
        }
        return e;
    }

    public final float g() {
        if (!e() && f()) {
            d();
        }
        return 1.0653532E09F;
    }
}
