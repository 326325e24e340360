// Stand-in for the app's web service: makes the XMPP account for a WeChat sign-in account through
// in-band registration (XEP-0077) on the local XMPP server, so the app's XMPP login that follows
// the web login finds it.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Where the XMPP server is comes from system properties: stubserver.xmpp.host (127.0.0.1),
 * stubserver.xmpp.port (5222), stubserver.xmpp.domain (im.example). The server is the local one
 * started beside this one, with a certificate made at start-up, so its certificate is not checked.
 */
public class XmppRegistrar {

    private final String host = System.getProperty("stubserver.xmpp.host", "127.0.0.1");
    private final int port = Integer.getInteger("stubserver.xmpp.port", 5222);
    private final String domain = System.getProperty("stubserver.xmpp.domain", "im.example");

    /** Returns null when the account exists afterwards, else why not. */
    public String register(String user, String password) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String features = openStream(in, out);
            if (features.contains("urn:ietf:params:xml:ns:xmpp-tls")) {
                send(out, "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                if (!readUntil(in, "proceed", "failure").contains("proceed")) {
                    return "STARTTLS refused";
                }
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[] {new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] c, String a) {
                    }

                    public void checkServerTrusted(X509Certificate[] c, String a) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(socket, domain, port, true);
                ssl.startHandshake();
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                openStream(in, out);
            }
            send(out, "<iq type='set' id='reg1'><query xmlns='jabber:iq:register'><username>" + esc(user)
                    + "</username><password>" + esc(password) + "</password></query></iq>");
            String reply = readIq(in, "reg1");
            send(out, "</stream:stream>");
            if (reply.matches("(?s).*type=['\"]result['\"].*") && !reply.contains("type='error'")
                    && !reply.contains("type=\"error\"")) {
                return null;
            }
            return reply.contains("conflict") ? null : "registration refused: " + reply;
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String openStream(InputStream in, OutputStream out) throws IOException {
        send(out, "<?xml version='1.0'?><stream:stream to='" + domain
                + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        return readUntil(in, "</stream:features>");
    }

    private static void send(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
        out.flush();
    }

    /** Reads byte by byte (nothing past the marker is consumed) until one of the markers arrives. */
    private static String readUntil(InputStream in, String... markers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("stream closed: " + buf.toString("UTF-8"));
            }
            buf.write(b);
            if (b == '>') {
                String s = buf.toString("UTF-8");
                for (String m : markers) {
                    if (s.contains(m)) {
                        return s;
                    }
                }
            }
        }
    }

    /** Reads the whole iq answering the given id (self-closing or with content). */
    private static String readIq(InputStream in, String id) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("stream closed: " + buf.toString("UTF-8"));
            }
            buf.write(b);
            if (b == '>') {
                String s = buf.toString("UTF-8");
                int start = Math.max(s.lastIndexOf("<iq ", s.indexOf(id)), 0);
                if (s.indexOf(id) >= 0) {
                    String iq = s.substring(start);
                    int end = iq.indexOf('>');
                    if (iq.charAt(end - 1) == '/' || iq.contains("</iq>")) {
                        return iq;
                    }
                }
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }
}
