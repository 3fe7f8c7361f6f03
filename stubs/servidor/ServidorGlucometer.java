/*
 * Stand-in for the app's own server, which can't be had here: it keeps the accounts that
 * registration sends, signs users in, serves and updates their data, and, where the real server
 * would send a push message through Google's service to another phone, prints that message and
 * answers whether it knew the addressee. Every answer is computed from what was posted and what it
 * keeps. It listens on 127.0.0.1, port 80 (http) and 443 (https, with the key in the folder given
 * as its argument); the app's fixed host names reach it through a hosts file (stubs/servidor/hosts).
 * Started by stubs/con-servidor.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorGlucometer implements HttpHandler {

    /** Una cuenta registrada: regId, nombre, email, telefono, rol, pwd. */
    private final List<Map<String, String>> cuentas = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        char[] clave = "glucometer".toCharArray();
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0] + "/servidor.p12")) {
            almacen.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(almacen, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ServidorGlucometer servidor = new ServidorGlucometer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", servidor);
        https.createContext("/", servidor);
        http.start();
        https.start();
        System.out.println("Servidor de Glucometer escuchando en 127.0.0.1:80 y :443");
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> campos = new LinkedHashMap<>();
        for (String par : cuerpo.split("&")) {
            if (par.isEmpty())
                continue;
            String[] kv = par.split("=", 2);
            campos.put(URLDecoder.decode(kv[0], StandardCharsets.ISO_8859_1),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1) : "");
        }
        String ruta = intercambio.getRequestURI().getPath();
        String pagina = ruta.substring(ruta.lastIndexOf('/') + 1);
        String respuesta;
        synchronized (this) {
            respuesta = responder(pagina, campos);
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        intercambio.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = intercambio.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String responder(String pagina, Map<String, String> campos) {
        switch (pagina) {
            case "Login.php": {
                Map<String, String> cuenta = cuentaConClave(campos);
                return cuenta == null ? "Login incorrecto" : cuenta.get("rol");
            }
            case "obtenerDatosPaciente.php":
            case "obtenerDatosDoctor.php": {
                Map<String, String> cuenta = cuentaConClave(campos);
                if (cuenta == null)
                    return "Login incorrecto";
                return "{\"nombre\":\"" + json(cuenta.get("nombre")) + "\",\"telefono\":\"" + json(cuenta.get("telefono")) + "\"}";
            }
            case "putMiCuentaPaciente.php":
            case "putMiCuentaDoctor.php": {
                Map<String, String> cuenta = buscar("email", campos.get("login"));
                if (cuenta == null)
                    cuenta = buscar("telefono", campos.get("tlf"));
                if (cuenta == null)
                    return "Cuenta desconocida";
                cuenta.put("email", campos.get("login"));
                cuenta.put("pwd", campos.get("pass"));
                cuenta.put("nombre", campos.get("nombre"));
                cuenta.put("telefono", campos.get("tlf"));
                return "Cuenta actualizada";
            }
            default:
                return accion(campos);
        }
    }

    /** Peticiones a la URL de la aplicación, distinguidas por su campo "action". */
    private String accion(Map<String, String> campos) {
        String action = String.valueOf(campos.get("action"));
        if (action.equals("shareRegId")) {
            Map<String, String> cuenta = buscar("email", campos.get("email"));
            if (cuenta != null)
                cuentas.remove(cuenta);
            cuenta = new TreeMap<>();
            for (String campo : new String[]{"regId", "nombre", "email", "telefono", "rol", "pwd"})
                cuenta.put(campo, campos.get(campo));
            cuentas.add(cuenta);
            System.out.println("Cuenta registrada: " + cuenta.get("email") + " (" + cuenta.get("rol") + ", " + cuenta.get("telefono") + ")");
            return "Registrado " + cuenta.get("email");
        }
        if (action.equals("recuperaPass")) {
            // No se envía ningún correo: solo se dice si el email es conocido
            return buscar("email", campos.get("email")) != null ? "Email conocido" : "Email desconocido";
        }
        String destino = campos.get("telefonoDestino");
        Map<String, String> cuenta = buscar("telefono", destino);
        Map<String, String> extras = new LinkedHashMap<>(campos);
        extras.remove("telefonoDestino");
        if (extras.containsKey("image"))
            extras.put("image", "(" + extras.get("image").length() + " caracteres en Base64)");
        if (cuenta == null) {
            System.out.println("Push sin destinatario conocido para " + destino + ": " + extras);
            return "Destinatario desconocido";
        }
        System.out.println("Push a " + destino + " (regId " + cuenta.get("regId") + "): " + extras);
        return "Enviado a " + destino;
    }

    private Map<String, String> cuentaConClave(Map<String, String> campos) {
        Map<String, String> cuenta = buscar("email", campos.get("login"));
        return cuenta != null && cuenta.get("pwd").equals(campos.get("pass")) ? cuenta : null;
    }

    private Map<String, String> buscar(String campo, String valor) {
        for (Map<String, String> cuenta : cuentas)
            if (valor != null && valor.equals(cuenta.get(campo)))
                return cuenta;
        return null;
    }

    private static String json(String texto) {
        return texto.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
