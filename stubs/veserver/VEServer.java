/*
 * Stand-in for the model server "VEServer" (by default http://localhost:8081/VEServer/, e.g.
 * max.jsp), which can't be had. It answers what the model layers and MaxOption ask for, from the
 * model zips kept in a folder on this machine, one sub-folder per layer:
 *
 *   GET  /VEServer/...?request=GetModelList&layerName=L        the list of <folder>/L/*.zip:
 *        <list version="..."><model><name/><lat/><lon/><version/><type/></model>...</list>,
 *        lat/lon from the model.xml inside each zip, version its time, type dae or 3ds by its entries
 *   GET  /VEServer/...?request=GetModel&layerName=L&name=N.zip  the file <folder>/L/N.zip
 *   POST /VEServer/MaxFileUploadServlet  (multipart: layerName, and the zip file as sent by
 *        transferModelToServer) stores the zip as <folder>/<layerName>/<file name>.zip
 *
 * java veserver.VEServer [port] [folder]     (defaults: 8081 and ./veserver-data)
 */
package veserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class VEServer
{
    private final ServerSocket serverSocket;
    private final File folder;

    public VEServer(int port, File folder) throws IOException
    {
        this.folder = folder;
        this.serverSocket = new ServerSocket(port);
        Thread accept = new Thread(this::acceptLoop, "VEServer");
        accept.setDaemon(true);
        accept.start();
    }

    public void close() throws IOException
    {
        this.serverSocket.close();
    }

    private void acceptLoop()
    {
        while (!this.serverSocket.isClosed())
        {
            try
            {
                Socket socket = this.serverSocket.accept();
                new Thread(() -> this.handle(socket)).start();
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    private void handle(Socket socket)
    {
        try (Socket s = socket)
        {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
            {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String target = requestLine[1];
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> query = parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");

            if ("POST".equals(requestLine[0]) && path.endsWith("/MaxFileUploadServlet"))
            {
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                this.upload(body, headers.get("content-type"));
                respond(s, 200, "text/plain", "success".getBytes("UTF-8"));
            }
            else if ("GetModelList".equals(query.get("request")))
            {
                respond(s, 200, "text/xml; charset=UTF-8", this.modelList(query.get("layerName")).getBytes("UTF-8"));
            }
            else if ("GetModel".equals(query.get("request")))
            {
                File zip = new File(this.layerFolder(query.get("layerName")), new File(query.get("name")).getName());
                if (zip.isFile())
                    respond(s, 200, "application/zip", Files.readAllBytes(zip.toPath()));
                else
                    respond(s, 404, "text/plain", "no such model".getBytes("UTF-8"));
            }
            else
            {
                respond(s, 400, "text/plain", "unknown request".getBytes("UTF-8"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private File layerFolder(String layerName)
    {
        return new File(this.folder, new File(layerName == null ? "" : layerName).getName());
    }

    private String modelList(String layerName) throws Exception
    {
        File[] zips = this.layerFolder(layerName).listFiles((dir, name) -> name.toLowerCase().endsWith(".zip"));
        StringBuilder models = new StringBuilder();
        long version = 0;
        for (File zip : zips == null ? new File[0] : zips)
        {
            String lat = "0", lon = "0", type = "3ds";
            try (ZipFile zf = new ZipFile(zip, Charset.forName("gb2312")))
            {
                for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); )
                {
                    ZipEntry entry = e.nextElement();
                    String name = entry.getName().toLowerCase();
                    if (name.endsWith(".dae"))
                        type = "dae";
                    if (name.endsWith("model.xml"))
                    {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zf.getInputStream(entry));
                        lat = doc.getElementsByTagName("lat").item(0).getTextContent();
                        lon = doc.getElementsByTagName("lon").item(0).getTextContent();
                    }
                }
            }
            version = Math.max(version, zip.lastModified());
            models.append("<model><name>").append(escape(zip.getName().substring(0, zip.getName().length() - 4)))
                .append("</name><lat>").append(lat).append("</lat><lon>").append(lon)
                .append("</lon><version>").append(zip.lastModified()).append("</version><type>").append(type)
                .append("</type></model>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><list version=\"" + version + "\">" + models + "</list>";
    }

    /** Stores each file part of the multipart body under the layer named by the "layerName" part. */
    private void upload(byte[] body, String contentType) throws IOException
    {
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes("ISO-8859-1");
        String layerName = null;
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0)
        {
            int headStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
            if (next < 0 || headEnd < 0)
                break;
            String head = new String(body, headStart, headEnd - headStart, "UTF-8");
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String fileName = attribute(head, "filename");
            if (fileName != null)
                files.put(new File(fileName).getName(), data);
            else if ("layerName".equals(attribute(head, "name")))
                layerName = new String(data, "UTF-8");
            start = next;
        }
        File dir = this.layerFolder(layerName);
        dir.mkdirs();
        for (Map.Entry<String, byte[]> f : files.entrySet())
        {
            String name = f.getKey().toLowerCase().endsWith(".zip") ? f.getKey() : f.getKey() + ".zip";
            Files.write(new File(dir, name).toPath(), f.getValue());
        }
    }

    private static String attribute(String head, String name)
    {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0)
            i = head.indexOf(";" + name + "=\"");
        if (i < 0)
            return null;
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
            {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String query) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
        {
            if (c != '\r')
                line.write(c);
        }
        return line.toString("UTF-8");
    }

    private static void respond(Socket s, int code, String type, byte[] body) throws IOException
    {
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File folder = new File(args.length > 1 ? args[1] : "veserver-data");
        folder.mkdirs();
        new VEServer(port, folder);
        System.out.println("VEServer stand-in on http://localhost:" + port + "/VEServer/ serving " + folder.getAbsolutePath());
        Thread.currentThread().join();
    }
}
