/*
 * Stand-in for the browser's side of LiveConnect (the host is not rebuilt): the page's window
 * object. Each call or eval is printed on standard output with its arguments and kept in a list,
 * so a test can read what the page was told.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JSObject
{
    private static final JSObject WINDOW = new JSObject();

    /** Every call the page received, as "name(arg, ...)". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static JSObject getWindow(Applet applet)
    {
        return WINDOW;
    }

    public Object call(String methodName, Object[] args)
    {
        String call = methodName + "(" + (args == null ? "" : Arrays.deepToString(args).replaceAll("^\\[|\\]$", "")) + ")";
        CALLS.add(call);
        System.out.println("[page] " + call);
        return null;
    }

    public Object eval(String script)
    {
        return call("eval", new Object[] {script});
    }
}
