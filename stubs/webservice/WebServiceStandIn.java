// Stand-in for the app's web service (http://203.0.113.10:11121/WebService.asmx), which can't be had here:
// a small SOAP 1.1 server on 127.0.0.1 doing the service's work from a data file (members, points ledger,
// newest version). The JVM running the app reaches it through the standard proxy setting, see useAsProxy().
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class WebServiceStandIn {
    public static final String DATA = "stubs/webservice/data.txt";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int PAGE_ROWS = 10;

    private final Map<String, String> members = new HashMap<String, String>();
    // tel, date, type (0 adds, else deducts), points, description
    private final List<String[]> ledger = new ArrayList<String[]>();
    private String version;
    private final HttpServer server;

    // Lines of the data file: "version V", "member TEL PASSWORD", "entry TEL DATE TYPE POINTS DESCRIPTION"
    public WebServiceStandIn(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 6);
            if (f[0].equals("version")) {
                version = f[1];
            } else if (f[0].equals("member")) {
                members.put(f[1], f[2]);
            } else if (f[0].equals("entry")) {
                ledger.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/WebService.asmx", this::handle);
        server.start();
    }

    // points the JVM's plain HTTP traffic, the app's calls to the service among it, at this stand-in
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Node call = request.getElementsByTagNameNS(SOAP, "Body").item(0).getFirstChild();
            while (call.getNodeType() != Node.ELEMENT_NODE) {
                call = call.getNextSibling();
            }
            String method = call.getLocalName();
            String result = answer(method, param(call, "tel"), param(call, "pw"), param(call, "page"));
            body = "<" + method + "Response xmlns=\"http://WebXml.com.cn/\"><" + method + "Result>" + escape(result)
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            code = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String method, String tel, String pw, String page) {
        switch (method) {
            case "login_check":
                return !members.containsKey(tel) ? "-2" : members.get(tel).equals(pw) ? "0" : "-1";
            case "login_save":
                if (members.containsKey(tel)) {
                    return "-1";
                }
                members.put(tel, pw);
                return "0";
            case "check_jifen":
                int balance = 0;
                for (String[] e : entries(tel)) {
                    balance += e[2].equals("0") ? Integer.parseInt(e[3]) : -Integer.parseInt(e[3]);
                }
                return String.valueOf(balance);
            case "check_jifen_list":
                List<String[]> rows = entries(tel);
                int current = Integer.parseInt(page);
                int total = Math.max(1, (rows.size() + PAGE_ROWS - 1) / PAGE_ROWS);
                StringBuilder json = new StringBuilder("{\"data\":{\"page\":{\"currentpage\":").append(current)
                        .append(",\"totalpage\":").append(total).append("},\"list\":[");
                for (int i = (current - 1) * PAGE_ROWS; i >= 0 && i < Math.min(rows.size(), current * PAGE_ROWS); i++) {
                    String[] e = rows.get(i);
                    json.append(i % PAGE_ROWS == 0 ? "" : ",").append("{\"editDate\":\"").append(e[1])
                            .append("\",\"description\":\"").append(e[4].replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\",\"type\":").append(e[2]).append(",\"integral\":").append(e[3]).append('}');
                }
                return json.append("]}}").toString();
            case "selectappnewversion":
                return version;
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    private List<String[]> entries(String tel) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] e : ledger) {
            if (e[0].equals(tel)) {
                rows.add(e);
            }
        }
        return rows;
    }

    private static String param(Node call, String name) {
        NodeList found = ((Element) call).getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? null : found.item(0).getTextContent();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
