/*
 * Stand-in for the app's SOAP web service (C_Soap's services.asmx), which can't be reached from
 * here: a small HTTP server on 127.0.0.1 that answers every action C_Soap sends, in the element
 * names C_Soap reads, from its own data file (data.xml beside it) and the users it holds. It also
 * serves the files that the data names, under /files/: generated images, PDFs, and a placeholder
 * MP4 container.
 * RegisterUser can't send an SMS from here: it prints the code on the console.
 * It is a billing stand-in too: nothing is paid and wallets stay as they are, unless a test's own
 * call (addPurchase, setWallet) says otherwise.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class WebService {
    static final String NS = "http://services.media-portal.example/";
    static final String[] PRODUCT = {"Id", "Title", "IconFileName", "VideoFileName", "Type", "isVisible", "isFree",
            "Description", "isNew", "OrderNumber", "CatId", "ParentId", "OtherCats", "Duration"};
    static final String[] PRODUCT_DETAIL = {"Id", "Title", "IconFileName", "VideoFileName", "Type", "isVisible", "isFree",
            "Description", "isNew", "OrderNumber", "CatId", "ParentId", "OtherCats", "Duration", "MoreInfo", "BuyUrl", "Albums"};
    static final Set<String> ADDRESSES = Set.of("IconFileName", "VideoFileName", "LogoUrl", "Url", "Logo", "VideoUrl",
            "Setting", "Albums", "Value", "FilePath");

    static class User {
        int id, isConfirmed, wallet;
        String name, phone, code;
        final Set<Integer> purchases = new HashSet<>();
    }

    private final HttpServer server;
    private final Element data;
    private final Map<Integer, User> users = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public WebService(int port) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("stubs/host/standin/data.xml")).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/services.asmx", this::soap);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String soapUrl() {
        return base() + "services.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String codeFor(String phone) {
        for (User u : users.values())
            if (u.phone.equals(phone))
                return u.code;
        return null;
    }

    public synchronized void addPurchase(int userId, int productId) {
        users.get(userId).purchases.add(productId);
    }

    public synchronized void setWallet(int userId, int amount) {
        users.get(userId).wallet = amount;
    }

    private void soap(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            Element body = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getElementsByTagName("soap:Body").item(0);
            Element request = firstElement(body);
            String action = request.getTagName();
            reply = "<" + action + "Response xmlns=\"" + NS + "\">" + answer(action, request) + "</" + action + "Response>";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            // The fault carries only a faultstring, whereas a SOAP 1.1 fault must also carry a
            // faultcode element.
            reply = "<soap:Fault><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        send(exchange, status, bytes);
    }

    synchronized String answer(String action, Element request) {
        StringBuilder out = new StringBuilder();
        switch (action) {
            case "GetCategories":
                for (Element c : rows("category"))
                    out.append(item("CategoryItem", c, "Id", "Title", "LogoUrl"));
                break;
            case "GetProducts": {
                String cat = param(request, "categoryId");
                for (Element p : rows("product"))
                    if (p.getAttribute("CatId").equals(cat) || p.getAttribute("OtherCats").equals(cat))
                        out.append(item("TMenuItem", p, PRODUCT));
                break;
            }
            case "GetHomePageItems":
                for (Element h : rows("home")) {
                    out.append("<HomePageItem>").append(fields(h, "Type", "Data", "Title", "Value"));
                    String d = h.getAttribute("Data");
                    for (Element p : rows("product")) {
                        boolean row = h.getAttribute("Type").equals("2") && p.getAttribute("CatId").equals(d);
                        boolean banner = d.toLowerCase().startsWith("p") && p.getAttribute("Id").equals(d.substring(1));
                        if (row || banner)
                            out.append(item("TMenuItem", p, PRODUCT));
                    }
                    out.append("</HomePageItem>");
                }
                break;
            case "GetUpdateInfo":
                out.append(item("GetUpdateInfoResult", rows("update").get(0), "Id", "Title", "Description", "isOptional",
                        "FilePath", "forceDirectDownload", "Version"));
                break;
            case "GetProduct":
                for (Element p : rows("product"))
                    if (p.getAttribute("Id").equals(param(request, "productId")))
                        out.append(item("GetProductResult", p, PRODUCT_DETAIL));
                break;
            case "Search": {
                String text = param(request, "parse").toLowerCase();
                for (Element p : rows("product"))
                    if (p.getAttribute("Title").toLowerCase().contains(text) || p.getAttribute("Description").toLowerCase().contains(text))
                        out.append(item("MenuItem", p, PRODUCT));
                break;
            }
            case "GetProductRelateds":
                for (Element p : rows("product"))
                    if (p.getAttribute("ParentId").equals(param(request, "parentId")))
                        out.append(item("MenuItem", p, PRODUCT));
                break;
            case "GetArticles":
                for (Element a : rows("article"))
                    out.append(item("Article", a, "Id", "Title", "LogoUrl", "Url", "Type", "OrderId"));
                break;
            case "GetEductionls":
                for (Element c : rows("course"))
                    out.append(item("Educational", c, "Id", "Title", "isVisible", "Duration", "Logo", "ViewType", "Price", "OrderId"));
                break;
            case "GetEducateDetail":
                for (Element c : rows("course"))
                    if (c.getAttribute("Id").equals(param(request, "eduId")))
                        out.append("<GetEducateDetailResult>").append(field("Id", c.getAttribute("Id")))
                                .append(field("EducateId", c.getAttribute("Id")))
                                .append(fields(c, "Description", "VideoUrl", "Teacher", "DownloadMode", "PhoneNumber", "RegisterLink", "Setting"))
                                .append("</GetEducateDetailResult>");
                break;
            case "RegisterUser": {
                String phone = param(request, "phone");
                User user = null;
                for (User u : users.values())
                    if (u.phone.equals(phone))
                        user = u;
                if (user == null) {
                    user = new User();
                    user.id = users.size() + 1;
                    user.phone = phone;
                    users.put(user.id, user);
                }
                user.name = param(request, "name");
                user.code = String.valueOf(10000 + random.nextInt(90000));
                System.out.println("[web service stand-in] SMS to " + phone + ": code " + user.code);
                out.append(user("RegisterUserResult", user));
                break;
            }
            case "ConfirmUser": {
                User confirmed = null;
                for (User u : users.values())
                    if (u.phone.equals(param(request, "phone")) && u.code.equals(param(request, "code")))
                        confirmed = u;
                if (confirmed != null)
                    confirmed.isConfirmed = 1;
                out.append(user("ConfirmUserResult", confirmed));
                break;
            }
            case "GetUser":
                out.append(user("GetUserResult", users.get(Integer.parseInt(param(request, "id")))));
                break;
            case "CheckPurchase": {
                User u = users.get(Integer.parseInt(param(request, "userId")));
                boolean paid = u != null && u.purchases.contains(Integer.parseInt(param(request, "productId")));
                out.append(field("CheckPurchaseResult", paid ? "1" : "0"));
                break;
            }
            case "GetPurchases": {
                User u = users.get(Integer.parseInt(param(request, "userId")));
                out.append("<GetPurchasesResult>");
                if (u != null)
                    for (int id : u.purchases)
                        out.append("<Purchase>").append(field("ProductId", String.valueOf(id))).append("</Purchase>");
                out.append("</GetPurchasesResult>");
                break;
            }
            case "UserValidation": {
                int id = Integer.parseInt(param(request, "userId"));
                out.append(field("UserValidationResult", id > 0 && !users.containsKey(id) ? "0" : "1"));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        return out.toString();
    }

    // an unknown user answers with zeros, as C_Soap reads every number
    private String user(String tag, User u) {
        if (u == null)
            return "<" + tag + ">" + field("Id", "0") + field("isConfirmed", "0") + field("Wallet", "0") + "</" + tag + ">";
        return "<" + tag + ">" + field("Id", String.valueOf(u.id)) + field("UserName", u.name) + field("Phone", u.phone)
                + field("Code", "") + field("isConfirmed", String.valueOf(u.isConfirmed))
                + field("Wallet", String.valueOf(u.wallet)) + "</" + tag + ">";
    }

    private List<Element> rows(String name) {
        List<Element> list = new ArrayList<>();
        NodeList nl = data.getElementsByTagName(name);
        for (int i = 0; i < nl.getLength(); i++)
            list.add((Element) nl.item(i));
        return list;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String param(Element request, String name) {
        NodeList nl = request.getElementsByTagName(name);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
    }

    private String item(String tag, Element row, String... names) {
        return "<" + tag + ">" + fields(row, names) + "</" + tag + ">";
    }

    private String fields(Element row, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names)
            sb.append(field(name, ADDRESSES.contains(name) ? address(row.getAttribute(name)) : row.getAttribute(name)));
        return sb.toString();
    }

    // a file name in the data stands for the file this server serves
    private String address(String value) {
        if (value.isEmpty())
            return value;
        StringBuilder sb = new StringBuilder();
        for (String part : value.split("╚")) {
            if (sb.length() > 0)
                sb.append('╚');
            sb.append(part.startsWith("http") || part.contains("/") ? part : base() + "files/" + part);
        }
        return sb.toString();
    }

    private static String field(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = null;
        try {
            if (name.endsWith(".png"))
                bytes = image(name);
            else if (name.endsWith(".pdf"))
                bytes = pdf(name);
            else if (name.endsWith(".mp4") || name.endsWith(".apk"))
                bytes = container(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bytes == null)
            send(exchange, 404, new byte[0]);
        else
            send(exchange, 200, bytes);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // a solid image whose colour comes from its name
    static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // a three-page PDF naming its file and page
    static byte[] pdf(String name) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= 3; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA_BOLD, 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText(name + " - page " + i);
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    // an ISO base media (MP4) container: an ftyp box, then 64 KiB of media data
    static byte[] container(String name) {
        byte[] bytes = new byte[24 + 65536];
        byte[] head = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 0, 1, 0, 8, 'm', 'd', 'a', 't'};
        System.arraycopy(head, 0, bytes, 0, head.length);
        for (int i = head.length; i < bytes.length; i++)
            bytes[i] = (byte) (i * 31 + name.length());
        return bytes;
    }
}
