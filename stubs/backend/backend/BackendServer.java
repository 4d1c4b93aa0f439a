/*
 * Stand-in for the app's backend (App.getHost(), which can't be had here): a small HTTPS server on
 * the JDK's com.sun.net.httpserver with the endpoints that the app calls, reached through a proxy
 * port that tunnels each CONNECT to it. Its data comes from backend.json beside this file, its
 * certificate for app-backend.example from backend.p12; passwords and tokens change in memory while
 * it runs.
 * Every endpoint takes a form-encoded POST and answers {"status": bool, "retorno": ..., "msg": ...}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static HttpsServer server;
    private static JsonObject data;

    /**
     * Starts the server and its proxy on this machine's port, once, and (re)loads its data from
     * backend.json.
     */
    public static synchronized void start(int port) throws IOException, GeneralSecurityException {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        if (server == null) {
            char[] senha = "backend".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(BackendServer.class.getResourceAsStream("backend.p12"), senha);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, senha);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", BackendServer::handle);
            server.start();
            ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = proxy.accept();
                        new Thread(() -> tunnel(client)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
    }

    /** Answers a proxy CONNECT, whatever host it names, and then relays the bytes to the server. */
    private static void tunnel(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int b, ends = 0; ends < 4 && (b = in.read()) >= 0; )
                ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> relay(s, c));
            back.setDaemon(true);
            back.start();
            relay(c, s);
        } catch (IOException e) {
            // the app or the server closed the connection
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = from.getInputStream().read(buffer)) >= 0; )
                to.getOutputStream().write(buffer, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed the connection
        }
    }

    /** The stored user with this ID, or null. */
    public static synchronized JsonObject usuario(String id) {
        for (JsonElement u : data.getAsJsonArray("usuarios"))
            if (u.getAsJsonObject().get("ID").getAsString().equals(id))
                return u.getAsJsonObject();
        return null;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; )
            in.write(buffer, 0, n);
        String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        JsonObject answer;
        int code = 200;
        if (!exchange.getRequestMethod().equals("POST")) {
            code = 405;
            answer = erro("Use POST");
        } else if (path.length == 2 && path[0].equals("Usuarios") && path[1].equals("Login")) {
            answer = login(params.get("Cnpj_Cpf"), params.get("senha"));
        } else if (path.length == 2 && path[0].equals("Usuarios") && path[1].equals("Token")) {
            answer = guardar(params.get("ID"), "token", params.get("token"));
        } else if (path.length == 2 && path[0].equals("Usuarios") && path[1].equals("TrocarSenha")) {
            answer = trocarSenha(params.get("ID"), params.get("senha_antiga"), params.get("senha"));
        } else if (path.length == 3 && path[0].equals("Pedidos") && path[1].equals("Listar")) {
            answer = listar(path[2], params.get("data_inicio"), params.get("data_fim"));
        } else if (path.length == 3 && path[0].equals("Pedidos") && path[1].equals("itens")) {
            answer = itens(path[2]);
        } else {
            code = 404;
            answer = erro("Endereço desconhecido");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject login(String cnpjCpf, String senha) {
        String digitos = cnpjCpf == null ? "" : cnpjCpf.replaceAll("\\D", "");
        for (JsonElement e : data.getAsJsonArray("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (!digitos.isEmpty() && u.get("Cnpj_Cpf").getAsString().replaceAll("\\D", "").equals(digitos)
                    && u.get("senha").getAsString().equals(senha)) {
                JsonObject retorno = u.deepCopy();
                retorno.remove("senha");
                retorno.remove("token");
                return ok(retorno);
            }
        }
        return erro("CPF/CNPJ ou senha inválidos");
    }

    /** Stores a value (the password or the push token) on the user with this ID. */
    private static JsonObject guardar(String id, String campo, String valor) {
        JsonObject u = usuario(id);
        if (u == null)
            return erro("Usuário não encontrado");
        u.addProperty(campo, valor);
        return ok(null);
    }

    /** Changes the password only when the old one is the stored one. */
    private static JsonObject trocarSenha(String id, String antiga, String nova) {
        JsonObject u = usuario(id);
        if (u != null && !u.get("senha").getAsString().equals(antiga))
            return erro("Senha antiga incorreta");
        return guardar(id, "senha", nova);
    }

    private static JsonObject listar(String id, String inicio, String fim) {
        JsonObject u = usuario(id);
        if (u == null)
            return erro("Usuário não encontrado");
        String de, ate;
        try {
            de = dataISO(inicio);
            ate = dataISO(fim);
        } catch (ParseException e) {
            return erro("Data inválida");
        }
        JsonArray dados = new JsonArray();
        BigDecimal itens = BigDecimal.ZERO, valor = BigDecimal.ZERO;
        for (JsonElement e : data.getAsJsonArray("pedidos")) {
            JsonObject p = e.getAsJsonObject();
            String dataPed = p.get("Data_ped").getAsString();
            if (!p.get("Usuario").getAsString().equals(id) || (de != null && dataPed.compareTo(de) < 0)
                    || (ate != null && dataPed.compareTo(ate) > 0))
                continue;
            JsonObject pedido = p.deepCopy();
            pedido.remove("Usuario");
            pedido.remove("itens");
            for (String campo : new String[]{"Cliente", "Cnpj_Cpf", "IE_RG", "Endereco", "Uf", "Bairro", "Cidade", "Contato", "CEP", "Telefone", "Email"})
                pedido.add(campo, u.get(campo));
            dados.add(pedido);
            itens = itens.add(p.get("Pecas").getAsBigDecimal());
            valor = valor.add(p.get("Total").getAsBigDecimal());
        }
        JsonObject retorno = new JsonObject();
        retorno.add("dados", dados);
        retorno.addProperty("total_itens", itens.toPlainString());
        retorno.addProperty("valor_total", valor.setScale(2).toPlainString());
        return ok(retorno);
    }

    private static JsonObject itens(String pedidoId) {
        for (JsonElement e : data.getAsJsonArray("pedidos")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("ID").getAsString().equals(pedidoId)) {
                JsonObject retorno = new JsonObject();
                retorno.add("dados", p.getAsJsonArray("itens").deepCopy());
                return ok(retorno);
            }
        }
        return erro("Pedido não encontrado");
    }

    /** dd/MM/yyyy to yyyy-MM-dd; null for an empty date (an open end). */
    private static String dataISO(String data) throws ParseException {
        if (data == null || data.isEmpty())
            return null;
        SimpleDateFormat br = new SimpleDateFormat("dd/MM/yyyy");
        br.setLenient(false);
        return new SimpleDateFormat("yyyy-MM-dd").format(br.parse(data));
    }

    private static JsonObject ok(JsonElement retorno) {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.add("retorno", retorno);
        r.addProperty("msg", "");
        return r;
    }

    private static JsonObject erro(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("msg", msg);
        return r;
    }
}
