// Stand-in for the app's web service (WebServiceManager's BASE_URL): a small HTTP server on the
// JDK's com.sun.net.httpserver answering the app's method strings with JSON.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: WebServiceServer [port [data directory]], defaults 8085 and stubs/run/web. The shipped
 * catalogue is read from stubs/server/data (system property stubserver.catalogue overrides); the
 * server listens on 127.0.0.1 (system property stubserver.bind overrides).
 * <p>
 * URL = "/" + method string; GET takes the query string, POST a form or multipart body. Success
 * is 200 with the JSON the app's response class reads; failure is a 4xx/5xx with KError
 * {code, message}.
 */
public class WebServiceServer {

    /** One parsed request: verb, method string, fields (query, form, multipart text) and files. */
    static class Req {
        boolean post;
        String path;
        boolean loopback;
        String session;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    }

    /** A failure answered as KError {code, message}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Api api;
    private final Images images;

    public WebServiceServer(int port, File dataDir) throws IOException {
        File catalogue = new File(System.getProperty("stubserver.catalogue", "stubs/server/data"));
        Store store = new Store(dataDir, catalogue);
        images = new Images(store);
        api = new Api(store, new Pricing(store), images, new XmppRegistrar());
        server = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.bind", "127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/run/web");
        WebServiceServer s = new WebServiceServer(port, dataDir);
        s.start();
        System.out.println("web service stand-in listening on port " + s.getPort() + ", data in " + dataDir);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            path = URLDecoder.decode(path.substring(1), "UTF-8");
            if (path.startsWith("attachments/img/")) {
                body = images.load(path.substring("attachments/img/".length()));
                if (body == null) {
                    throw new ApiError(404, "no_image", "图片不存在");
                }
                type = body.length > 1 && (body[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg";
            } else {
                Req r = parse(ex, path);
                body = api.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            body = error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = error("server_error", String.valueOf(e));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] error(String code, String message) throws IOException {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("code", code);
        e.put("message", message);
        return Store.MAPPER.writeValueAsBytes(e);
    }

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        r.path = path;
        r.loopback = ex.getRemoteAddress().getAddress().isLoopbackAddress();
        r.session = ex.getRequestHeaders().getFirst("session_id");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        if (r.post) {
            byte[] content = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(content, ctype, r);
            } else {
                parseForm(new String(content, "UTF-8"), r.params);
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (k.length() > 0) {
                into.put(k, v);
            }
        }
    }

    private static void parseMultipart(byte[] content, String ctype, Req r) throws IOException {
        String boundary = null;
        for (String part : ctype.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new ApiError(400, "bad_request", "multipart without boundary");
        }
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(content, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < content.length && content[start] == '-' && content[start + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(content, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            int next = indexOf(content, delim, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(content, start, headersEnd - start, "UTF-8");
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headersEnd + 4))];
            System.arraycopy(content, headersEnd + 4, data, 0, data.length);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    r.files.put(name, data);
                } else {
                    r.params.put(name, new String(data, "UTF-8"));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String item : line.split(";")) {
                    item = item.trim();
                    if (item.startsWith(key + "=")) {
                        return item.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
