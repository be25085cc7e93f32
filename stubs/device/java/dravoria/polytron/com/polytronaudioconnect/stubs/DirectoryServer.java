/*
 * Builds every answer per request from the path and from the base URL fixed at start, on the
 * loopback address only, so only this machine can reach it.
 */
package dravoria.polytron.com.polytronaudioconnect.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the internet radio directory, an outside server that no machine here reaches.
 * It serves its own small directory over HTTP on this machine: OPML outlines (links to deeper
 * outlines, sections, audio stations), each station's tune answer (its stream URL as text, or a
 * .pls playlist naming it) and the stream itself, a WAV tone made here. A run points the app at it
 * with System.setProperty("tunein.url", server.rootUrl()); main() serves it until stopped.
 */
public class DirectoryServer {
    private final HttpServer server;
    private final String base;

    public DirectoryServer(int port) throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        // Port 0 binds any free port, so the base URL takes the port actually bound.
        base = "http://" + host.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public String rootUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DirectoryServer server = new DirectoryServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dtunein.url=" + server.rootUrl());
    }

    /** The directory: each path's answer, or null for none (404). */
    private byte[] answer(String path) {
        switch (path) {
            case "/":
                return opml(link("Music", "music") + link("Talk", "talk") + link("Nothing yet", "empty"));
            case "/music":
                return opml(section("Genres", link("Quiet", "music/quiet"))
                        + section("Stations", audio("Tone One", "A steady A4", "1")));
            case "/music/quiet":
                return opml(audio("Tone Two", "A lower tone, by playlist", "2"));
            case "/talk":
                return opml(audio("Tone Three", null, "3"));
            case "/empty":
                return opml("");
            case "/tune/1":
            case "/tune/3":
                return text(base + "stream/" + path.substring(6) + ".wav");
            case "/tune/2":
                return text(base + "stream/2.pls");
            case "/stream/2.pls":
                return text("[playlist]\nNumberOfEntries=1\nFile1=" + base + "stream/2.wav");
            case "/stream/1.wav":
            case "/stream/2.wav":
            case "/stream/3.wav":
                // Each stream is one second of tone and then ends, where a live station's stream
                // keeps playing.
                return wav(path.charAt(8) == '2' ? 220 : 440);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String link(String text, String path) {
        return "<outline type=\"link\" text=\"" + text + "\" URL=\"" + base + path + "\" key=\"" + path + "\"/>\n";
    }

    private String section(String text, String children) {
        return "<outline text=\"" + text + "\">\n" + children + "</outline>\n";
    }

    private String audio(String text, String subtext, String id) {
        return "<outline type=\"audio\" text=\"" + text + "\""
                + (subtext != null ? " subtext=\"" + subtext + "\"" : "")
                + " URL=\"" + base + "tune/" + id + "\" item=\"station\"/>\n";
    }

    private static byte[] opml(String outlines) {
        return text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1\">\n"
                + "<head><status>200</status></head>\n<body>\n" + outlines + "</body>\n</opml>");
    }

    private static byte[] text(String s) {
        return (s + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** One second of a sine tone, 8 kHz mono 16-bit PCM. */
    private static byte[] wav(int hz) {
        int rate = 8000, n = rate;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + 2 * n, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, 2 * rate, 4); le(out, 2, 2); le(out, 16, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, 2 * n, 4);
        for (int i = 0; i < n; i++) {
            le(out, (int) (8000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i));
        }
    }
}
