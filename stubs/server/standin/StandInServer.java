// Stand-in for the company's SOAP web service and the IP-list / Sintegra addresses, for runs and tests; not the real server.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    public static final int PORT = 8080;
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String MSDATA = "urn:schemas-microsoft-com:xml-msdata";
    static final String DIFFGR = "urn:schemas-microsoft-com:xml-diffgram-v1";
    static final Set<String> SCALARES = new HashSet<>(Arrays.asList(
            "PedidoEnviar", "JustificativaEnviar", "AtualizaLocalizacaoCliente", "Agendar", "PedidoAlterar",
            "PedidoAlterarSomenteAdicao", "AppsVerificaVersaoELog", "SolicitacaoEnviar", "ClientesCadastrar",
            "VerificaPedidoEnviadoHoje", "ComprasPesagensEnviar", "ClienteSegmentoAlterar", "DevolucaoEnviar",
            "VerificaDataEnvioServidor2", "RecusaDeEntregaObservacoesEnviar", "DevolucaoObservacoesEnviar",
            "ClienteContatos", "RastrearEntregas", "ResultadosDeHoje2", "PedidosParaAlteracaoProdutos", "StatusCliente"));

    public static class Call {
        public final String path, op;
        public final Map<String, String> params;

        Call(String path, String op, Map<String, String> params) {
            this.path = path;
            this.op = op;
            this.params = params;
        }
    }

    private final Map<String, List<Map<String, Object>>> linhas = new ConcurrentHashMap<>();
    private final Map<String, String> valores = new ConcurrentHashMap<>();
    private final Map<String, String> sintegra = new ConcurrentHashMap<>();
    private final List<Call> chamadas = new CopyOnWriteArrayList<>();
    private String ipPrimario = "127.0.0.1:" + PORT, ipSecundario = "127.0.0.1:" + PORT;
    private HttpServer server;

    public StandInServer rows(String op, List<Map<String, Object>> rows) {
        linhas.put(op, rows);
        return this;
    }

    public StandInServer value(String op, Object v) {
        valores.put(op, String.valueOf(v));
        return this;
    }

    public StandInServer empty(String op) {
        return value(op, "");
    }

    public StandInServer ips(String primario, String secundario) {
        ipPrimario = primario;
        ipSecundario = secundario;
        return this;
    }

    public StandInServer sintegra(String plugin, String cnpj, String json) {
        sintegra.put(plugin + ":" + cnpj, json);
        return this;
    }

    public List<Call> calls() {
        return chamadas;
    }

    public Call last(String op) {
        for (int i = chamadas.size() - 1; i >= 0; i--) {
            if (chamadas.get(i).op.equals(op)) return chamadas.get(i);
        }
        return null;
    }

    public void clearCalls() {
        chamadas.clear();
    }

    public void reset() {
        linhas.clear();
        valores.clear();
        sintegra.clear();
        chamadas.clear();
    }

    // {"IpPrimario": .., "IpSecundario": .., "ops": {op: [rows] | scalar}, "sintegra": {"ST"|"RF": {cnpj: {..}}}}
    public StandInServer load(Path json) throws IOException {
        JsonObject raiz;
        try (Reader r = Files.newBufferedReader(json, StandardCharsets.UTF_8)) {
            raiz = JsonParser.parseReader(r).getAsJsonObject();
        }
        if (raiz.has("IpPrimario")) ipPrimario = raiz.get("IpPrimario").getAsString();
        if (raiz.has("IpSecundario")) ipSecundario = raiz.get("IpSecundario").getAsString();
        if (raiz.has("ops")) {
            for (Map.Entry<String, JsonElement> op : raiz.getAsJsonObject("ops").entrySet()) {
                if (op.getValue().isJsonArray()) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (JsonElement linha : op.getValue().getAsJsonArray()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (Map.Entry<String, JsonElement> c : linha.getAsJsonObject().entrySet()) {
                            JsonElement v = c.getValue();
                            row.put(c.getKey(), v.isJsonNull() ? null : v.getAsJsonPrimitive().isBoolean() ? (Object) v.getAsBoolean() : v.getAsString());
                        }
                        rows.add(row);
                    }
                    rows(op.getKey(), rows);
                } else {
                    value(op.getKey(), op.getValue().getAsString());
                }
            }
        }
        if (raiz.has("sintegra")) {
            for (Map.Entry<String, JsonElement> plugin : raiz.getAsJsonObject("sintegra").entrySet()) {
                for (Map.Entry<String, JsonElement> c : plugin.getValue().getAsJsonObject().entrySet()) {
                    sintegra(plugin.getKey(), c.getKey(), c.getValue().toString());
                }
            }
        }
        return this;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void atender(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("POST") && (path.equals("/webservice/sos-sql-server-novo.asmx")
                    || path.equals("/webservice/sos-sql-server-secundario-novo.asmx"))) {
                soap(ex, path);
            } else if (path.equals("/ips.json")) {
                chamadas.add(new Call(path, "ips", new LinkedHashMap<>()));
                Map<String, String> ips = new LinkedHashMap<>();
                ips.put("IpPrimario", ipPrimario);
                ips.put("IpSecundario", ipSecundario);
                responder(ex, 200, "application/json; charset=utf-8", valores.getOrDefault("ips", new Gson().toJson(ips)));
            } else if (path.equals("/sintegra/execute-api.php")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                chamadas.add(new Call(path, "sintegra", q));
                String corpo = sintegra.get(q.get("plugin") + ":" + q.get("cnpj"));
                responder(ex, corpo == null ? 404 : 200, "application/json; charset=utf-8", corpo == null ? "" : corpo);
            } else {
                responder(ex, 404, "text/plain", "");
            }
        } catch (Exception e) {
            responder(ex, 500, "text/xml; charset=utf-8", envelope(fault(String.valueOf(e))));
        }
    }

    private void soap(HttpExchange ex, String path) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
        Element body = null;
        for (Element e : filhos(doc.getDocumentElement())) {
            if (e.getLocalName().equals("Body")) body = e;
        }
        Element req = filhos(body).get(0);
        String op = req.getLocalName();
        String ns = req.getNamespaceURI() == null ? "" : req.getNamespaceURI();
        Map<String, String> params = new LinkedHashMap<>();
        for (Element p : filhos(req)) {
            params.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "null")) ? null : p.getTextContent());
        }
        chamadas.add(new Call(path, op, params));

        String resultado;
        String valor = valores.get(op);
        if (valor != null) {
            resultado = valor.isEmpty() ? "<" + op + "Result/>" : "<" + op + "Result>" + esc(valor) + "</" + op + "Result>";
        } else if (linhas.containsKey(op) || !SCALARES.contains(op)) {
            resultado = "<" + op + "Result>" + dataSet(linhas.get(op), params) + "</" + op + "Result>";
        } else {
            responder(ex, 500, "text/xml; charset=utf-8", envelope(fault("Sem dados para " + op)));
            return;
        }
        responder(ex, 200, "text/xml; charset=utf-8",
                envelope("<" + op + "Response xmlns=\"" + esc(ns) + "\">" + resultado + "</" + op + "Response>"));
    }

    // Keys starting with "@" filter: the row answers only when that request parameter equals the value (or is "0" = all); they are not written out.
    private String dataSet(List<Map<String, Object>> rows, Map<String, String> params) {
        List<Map<String, Object>> saida = new ArrayList<>();
        Set<String> colunas = new LinkedHashSet<>();
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                boolean ok = true;
                Map<String, Object> linha = new LinkedHashMap<>();
                for (Map.Entry<String, Object> c : row.entrySet()) {
                    if (c.getKey().startsWith("@")) {
                        String p = params.get(c.getKey().substring(1));
                        p = p == null ? "" : p.trim();
                        if (!p.equals("0") && !p.equals(String.valueOf(c.getValue()))) ok = false;
                    } else if (c.getValue() != null) {
                        linha.put(c.getKey(), c.getValue());
                        colunas.add(c.getKey());
                    }
                }
                if (ok) saida.add(linha);
            }
        }
        StringBuilder sb = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"" + MSDATA + "\">"
                + "<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">"
                + "<xs:element name=\"Table\"><xs:complexType><xs:sequence>");
        for (String c : colunas) {
            sb.append("<xs:element name=\"").append(esc(c)).append("\" type=\"xs:string\" minOccurs=\"0\"/>");
        }
        sb.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>");
        sb.append("<diffgr:diffgram xmlns:msdata=\"" + MSDATA + "\" xmlns:diffgr=\"" + DIFFGR + "\"");
        if (saida.isEmpty()) return sb.append("/>").toString();
        sb.append("><NewDataSet xmlns=\"\">");
        for (int i = 0; i < saida.size(); i++) {
            sb.append("<Table diffgr:id=\"Table").append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
            for (Map.Entry<String, Object> c : saida.get(i).entrySet()) {
                sb.append('<').append(c.getKey()).append('>').append(esc(String.valueOf(c.getValue()))).append("</").append(c.getKey()).append('>');
            }
            sb.append("</Table>");
        }
        return sb.append("</NewDataSet></diffgr:diffgram>").toString();
    }

    private static List<Element> filhos(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) l.add((Element) n);
        }
        return l;
    }

    private static String fault(String msg) {
        return "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(msg) + "</faultstring></soap:Fault>";
    }

    private static String envelope(String corpo) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + corpo + "</soap:Body></soap:Envelope>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String par : q.split("&")) {
            int i = par.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void responder(HttpExchange ex, int status, String tipo, String corpo) throws IOException {
        byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
