/*
 * Stand-in for the browser with the Java plug-in, which hosted the applet: it does the browser's
 * part and no more. It takes the applet class and name=value parameters, gives the applet a code
 * base (the folder that holds config/EarthConfig.xml, by default the current folder, else the
 * system property "codebase"), puts it in a window, calls init() and start(), and stop() and
 * destroy() when the window closes.
 *
 * java launcher.AppletLauncher com.mividor.vearth.applet.EarthApplet InitialLatitude=30 ...
 */
package launcher;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletLauncher implements AppletStub, AppletContext
{
    private final Applet applet;
    private final Map<String, String> params;
    private final URL codeBase;
    private JFrame frame;

    public AppletLauncher(Applet applet, Map<String, String> params) throws MalformedURLException
    {
        this.applet = applet;
        this.params = params;
        this.codeBase = new File(System.getProperty("codebase", ".")).getAbsoluteFile().toURI().normalize().toURL();
        applet.setStub(this);
    }

    /** Starts the applet in a window, as the browser did, and returns it once start() has run. */
    public static Applet launch(String className, String... nameValues) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String nv : nameValues)
        {
            int eq = nv.indexOf('=');
            params.put(eq < 0 ? nv : nv.substring(0, eq), eq < 0 ? "" : nv.substring(eq + 1));
        }
        // Loads MouseEvent before any window shows: the X toolkit thread that delivers the first
        // pointer crossing would otherwise wait on its class initialisation while holding the AWT lock.
        Class.forName("java.awt.event.MouseEvent");
        final Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        final AppletLauncher host = new AppletLauncher(applet, params);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                host.show();
            }
        });
        return applet;
    }

    private void show()
    {
        frame = new JFrame(applet.getClass().getSimpleName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
            }
        });
        frame.add(applet);
        frame.setSize(Integer.parseInt(params.getOrDefault("width", "1000")),
            Integer.parseInt(params.getOrDefault("height", "700")));
        applet.init();
        frame.setVisible(true);
        applet.start();
    }

    /** Closes the window as a user would, on the event thread: the applet gets stop() and destroy(). */
    public static void close(final Applet applet)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            try
            {
                SwingUtilities.invokeAndWait(() -> close(applet));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            return;
        }
        java.awt.Window w = SwingUtilities.getWindowAncestor(applet);
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        w.dispose();
    }

    public static void main(String[] args) throws Exception
    {
        String[] nameValues = new String[args.length - 1];
        System.arraycopy(args, 1, nameValues, 0, nameValues.length);
        launch(args[0], nameValues);
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return codeBase;
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public String getParameter(String name)
    {
        return params.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
    }

    public AudioClip getAudioClip(URL url)
    {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url)
    {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration<Applet> getApplets()
    {
        return Collections.enumeration(Collections.singleton(applet));
    }

    public void showDocument(URL url)
    {
        System.out.println("[browser] showDocument " + url);
    }

    public void showDocument(URL url, String target)
    {
        System.out.println("[browser] showDocument " + url + " " + target);
    }

    public void showStatus(String status)
    {
        System.out.println("[browser] status " + status);
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator<String> getStreamKeys()
    {
        return Collections.<String>emptyList().iterator();
    }
}
