/*
 * Stand-in for the station's web service, which can't be had here: a small HTTP server on this
 * machine (127.0.0.1) that answers the app's requests from the data files beside it
 * (stubs/stationserver/data). Text files are served as they are, with "{{base}}" standing for
 * this server's own address, so that the URLs in them point back here. /live.mp3 is the live
 * stream: the tone in data/audio/live.mp3 sent over and over at its bit rate, with ICY metadata
 * when the client asks for it. Started by the app's start (README) and by the tests.
 */
package stationserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain HTTP/1.0 server on a socket of its own: the live stream's "icy-metaint" header has to
 * go out in lower case, as stream servers send it, and the JDK's HTTP server would change that.
 */
public class StationServer {

  /** Bytes of audio between two ICY metadata blocks. */
  public static final int ICY_METAINT = 8192;
  /** The live stream's bit rate, in bytes a second (the tone is 64 kbit/s). */
  private static final int LIVE_BYTES_PER_SECOND = 8000;

  private final File dataDir;
  private ServerSocket socket;
  private volatile String streamTitle = "The Stand-in Tones - Sine of the Times";
  private final List<String> requests = new CopyOnWriteArrayList<>();

  public StationServer(File dataDir) {
    this.dataDir = dataDir;
  }

  /** The data files that ship with the server, found from the project's root. */
  public static File defaultDataDir() {
    return new File(System.getProperty("stationserver.data", "stubs/stationserver/data"));
  }

  /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
  public StationServer start(int port) throws IOException {
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(() -> {
      while (!socket.isClosed()) {
        try {
          Socket client = socket.accept();
          Thread t = new Thread(() -> serve(client), "station-server-client");
          t.setDaemon(true);
          t.start();
        } catch (IOException e) {
          // closed
        }
      }
    }, "station-server");
    acceptor.setDaemon(true);
    acceptor.start();
    return this;
  }

  public void stop() {
    try {
      socket.close();
    } catch (IOException e) {
      // already closed
    }
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + socket.getLocalPort();
  }

  /** What was asked for, each a path with its query, in order. */
  public List<String> getRequests() {
    return requests;
  }

  /** The title the live stream's ICY metadata carries from now on. */
  public void setStreamTitle(String title) {
    streamTitle = title;
  }

  private void serve(Socket client) {
    try (Socket c = client) {
      BufferedReader in = new BufferedReader(
          new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
      String requestLine = in.readLine();
      if (requestLine == null) {
        return;
      }
      Map<String, String> headers = new HashMap<>();
      for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        int colon = line.indexOf(':');
        if (colon > 0) {
          headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
      }
      requests.add(requestLine.split(" ")[1]);
      String path = new URI(requestLine.split(" ")[1]).getPath();
      OutputStream out = c.getOutputStream();
      if ("/live.mp3".equals(path)) {
        live(out, "1".equals(headers.get("icy-metadata")));
      } else {
        file(out, path);
      }
    } catch (Exception e) {
      // the client went away or sent no valid request
    }
  }

  private void file(OutputStream out, String path) throws IOException {
    File f = new File(dataDir, path).getCanonicalFile();
    if (!f.getPath().startsWith(dataDir.getCanonicalPath()) || !f.isFile()) {
      send(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      return;
    }
    byte[] body = Files.readAllBytes(f.toPath());
    String type = contentType(f.getName());
    if (type.startsWith("text/") || type.endsWith("json")) {
      body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", getBaseUrl())
          .getBytes(StandardCharsets.UTF_8);
    }
    send(out, "200 OK", type, body);
  }

  private void live(OutputStream out, boolean icy) throws IOException, InterruptedException {
    byte[] tone = Files.readAllBytes(new File(dataDir, "audio/live.mp3").toPath());
    String head = "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
        + (icy ? "icy-metaint: " + ICY_METAINT + "\r\n" : "") + "\r\n";
    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    int pos = 0;
    int sinceMeta = 0;
    long started = System.currentTimeMillis();
    long sent = 0;
    byte[] chunk = new byte[1024];
    while (true) {
      int n = icy ? Math.min(chunk.length, ICY_METAINT - sinceMeta) : chunk.length;
      for (int i = 0; i < n; i++) {
        chunk[i] = tone[pos];
        pos = (pos + 1) % tone.length;
      }
      out.write(chunk, 0, n);
      sent += n;
      sinceMeta += n;
      if (icy && sinceMeta == ICY_METAINT) {
        out.write(metadataBlock());
        sinceMeta = 0;
      }
      out.flush();
      // The first two seconds go at once, to fill the player's buffer; then at the bit rate.
      long due = (sent - 2 * LIVE_BYTES_PER_SECOND) * 1000 / LIVE_BYTES_PER_SECOND;
      long wait = due - (System.currentTimeMillis() - started);
      if (wait > 0) {
        Thread.sleep(wait);
      }
    }
  }

  private byte[] metadataBlock() {
    byte[] text = ("StreamTitle='" + streamTitle + "';").getBytes(StandardCharsets.UTF_8);
    int blocks = (text.length + 15) / 16;
    byte[] block = new byte[1 + blocks * 16];
    block[0] = (byte) blocks;
    System.arraycopy(text, 0, block, 1, text.length);
    return block;
  }

  private static String contentType(String name) {
    if (name.endsWith(".json")) return "application/json";
    if (name.endsWith(".xml")) return "text/xml";
    if (name.endsWith(".pls") || name.endsWith(".txt")) return "text/plain";
    if (name.endsWith(".html")) return "text/html";
    if (name.endsWith(".mp3")) return "audio/mpeg";
    if (name.endsWith(".png")) return "image/png";
    return "application/octet-stream";
  }

  private static void send(OutputStream out, String status, String type, byte[] body)
      throws IOException {
    String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
        + body.length + "\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    out.write(body);
    out.flush();
  }

  /** Runs the server alone: {@code java stationserver.StationServer [port]}. */
  public static void main(String[] args) throws Exception {
    StationServer s = new StationServer(defaultDataDir())
        .start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    System.out.println("station server at " + s.getBaseUrl());
    Thread.currentThread().join();
  }
}
