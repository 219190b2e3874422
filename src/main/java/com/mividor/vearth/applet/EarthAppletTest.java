/*
 * Builds an applet with a World Wind globe, a status bar above it and a row of nine test buttons
 * below it. init first copies any initial-view applet parameters into the World Wind
 * Configuration. It then loads a layer list from an XML file under the code base, creates the
 * canvas with a model holding those layers, and calls the inherited initOption. The status bar and
 * the select listeners are attached to the canvas before the buttons are wired. The buttons start,
 * stop, pause and resume path navigation, or add a browser annotation, through the options
 * returned by the inherited getters, and the page's appletStart function is called last.
 */
package com.mividor.vearth.applet;

import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * Variant of the applet without the policy and property changes, the logo layer, the view controls
 * and vertical exaggeration. It adds a bar of test buttons at the bottom of the pane.
 */
public class EarthAppletTest extends EarthApplet
{
    /**
     * Initialize the applet.
     */
    @Override
    public void init()
    {
        // One try wraps all of setup, so the first failure skips every later step, including the
        // page notification at the end, while components already added to the content pane stay
        // where they are.
        try
        {
            // Parameter handling is the same as in the parent: absent values are skipped, and a
            // non-numeric value ends init through the outer catch.
            String sLat = this.getParameter("InitialLatitude");
            // The parsed value is stored as a boxed Double under the literal key string, and a
            // value such as " 30.5 " is accepted because parseDouble trims surrounding whitespace.
            if (sLat != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double
                    .parseDouble(sLat));

            String sLon = this.getParameter("InitialLongitude");
            if (sLon != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double
                    .parseDouble(sLon));

            String sAlt = this.getParameter("InitialAltitude");
            if (sAlt != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double
                    .parseDouble(sAlt));

            String sHeading = this.getParameter("InitialHeading");
            if (sHeading != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double
                    .parseDouble(sHeading));

            String sTilt = this.getParameter("InitialPitch");
            if (sTilt != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double
                    .parseDouble(sTilt));

            //加载配置文件
            String paramWebConfigPath = this.getParameter("WebConfigPath");
            // Without a WebConfigPath parameter, the layer configuration is looked up relative to
            // the applet's code base, not the document base.
            if (paramWebConfigPath == null)
            {
                paramWebConfigPath = "config/EarthConfig.xml";
            }
            // The URL is built by plain string concatenation, so the path must be relative and the
            // code base must end with a slash: a code base ending in app/ plus the default gives
            // app/config/EarthConfig.xml. A malformed result throws MalformedURLException, which
            // the outer catch prints.
            URL configUrl = new URL(this.getCodeBase() + paramWebConfigPath);
            // Layers are loaded before the canvas exists, so if reading the config fails, no globe
            // is added to the pane at all.
            LayerList layerlist = LayerFactory.createLayersFromConfig(configUrl, "tttt");

            // ewd is the inherited canvas field; it is assigned here, and then every listener, the
            // status bar and initOption work on it.
            ewd = new WorldWindowGLCanvas();
            this.getContentPane().add(ewd, BorderLayout.CENTER);

            // The model class is read from the configuration entry under ModelClassName; a class
            // that is not a Model fails the cast and ends init through the outer catch.
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            // setLayers replaces the layer list the model was created with by the one read from
            // the config file.
            m.setLayers(layerlist);
            ewd.setModel(m);

            // Must follow setModel, for the same reason as in the parent.
            initOption();

            //初始化状态栏
            StatusBarEx statusBar = new StatusBarEx();
            // PAGE_START puts the status bar above the globe, and the button bar later takes
            // PAGE_END below it.
            this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
            // The status bar is given the canvas as its event source only after the canvas already
            // has its model.
            statusBar.setEventSource(ewd);

            // Only the click-and-go and placemark listeners are registered here; there is no view
            // controls layer.
            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));

            // PlaceMarkListener receives the applet itself rather than the canvas, and both select
            // listeners stay registered because nothing here removes them.
            ewd.addSelectListener(new PlaceMarkListener(this));


            // The bar is created with 9 buttons, and handlers are set below for indexes 0 through
            // 8.
            TestBtnBar testBtnBar = new TestBtnBar(9);
            this.getContentPane().add(testBtnBar, BorderLayout.PAGE_END);

            // setBtnHandler takes a button index, the caption shown on it and the listener; the
            // indexes used here run from 0 to 8, within the count given to the constructor.
            testBtnBar.setBtnHandler(0, "定位", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    String layerName = "北面坡郎岭";

                    String markHtml = "<font size=20 color=\"#fff000\">这是个测试测是个测试</font><br/>中文这是个fdsaf测试标注<br/>中文标注这是fdsafdsafdsafdf个测试<br/>这是个测试中文标个标个标个标4214个标个测试注<br/>中文4332543254235436543653fdfdsafafffsafa注这是个测试<br/>这是个测试中文标注<br/>";

                    String iconPath = "images/browser-close-16x16.gif";

                    String label = "";
                    double lat = 34;
                    double lon = 114;
                    double heading = 0;
                    double pitch = 0;
                    double altitude = 20000000;
                    String altitudeMode = "";
                    String toolTip = "yellow";
                    String imageSize = "32,32";
                    int showContinue = 0;
                    String id = "test";

                    for (int j = 0; j < 2000; j++)
                    {
                        double lat2 = 33 + Math.random() * 50 - Math.random() * 50;
                        double lon2 = 116 + Math.random() * 50 - Math.random() * 50;
                        String strMap[] = "视,野,高,度,超,过,一,万,公,里,则,无,法,看,见,标,注".split(",");
                        // strMap has 17 entries, and Math.rint(random * 16) gives 0 to 16, so the
                        // index stays in range.
                        String label2 = "视野高度" + strMap[(int) Math.rint(Math.random() * 16)];
                        double heading2 = 0, pitch2 = 0;
                    }

                    // Points are written as longitude,latitude,altitude and separated by "|"; this
                    // path has seven points, each at altitude 1000.
                    String path = "122.078365,34.62884,1000|"
                            + "122.076421,34.629709,1000|"
                            + "122.074358,34.631029,1000|"
                            + "122.073506,34.631728,1000|"
                            + "122.073141,34.632735,1000|"
                            + "122.073082,34.633524,1000|"
                            + "122.073651,34.634115,1000";

                    // 经度,纬度,高度 转为 纬度,经度,高度
                    String path2String = "";
                    // Each point keeps its third field and swaps the first two, so
                    // "122.078365,34.62884,1000" becomes "34.62884,122.078365,1000". Every point
                    // is followed by "|".
                    for (int i = 0; i < path.split("\\|").length; i++)
                    {
                        // split takes a regular expression, so the bar is escaped as "\\|"; an
                        // unescaped "|" would match the empty string and break the path into
                        // single characters.
                        path2String += (path.split("\\|")[i].split(",")[1] + ","
                                + path.split("\\|")[i].split(",")[0] + "," + path.split("\\|")[i]
                                .split(",")[2])
                                + "|";
                    }

                    // substring drops the last "|" so the path string has no empty final point.
                    EarthAppletTest.this.getNavigateOption().startNavigate("pathid2", "layer2",
                            path2String.substring(0, path2String.length() - 1), "", -1, 45, 21600,
                            "dashedLine", "yellow", 2.0, true, "");
                }
            });

            // Starts a second navigation under ids "pathid1" and "layer", built the same way from
            // another path.
            testBtnBar.setBtnHandler(1, "清除标注", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {

                    String id = "testMark2";

                    String markHtml = "<a href=\"javascript:call\">标注</a>";

                    String title = "";

                    String iconPath = "image/mark.png";

                    double lat = 30;
                    double lon = 114;
                    double heading = 0;
                    double pitch = 0;

                    double altitude = 20000000;

                    String altitudeMode = "";

                    String toolTip = "yellow";

                    String imageSize = "32,32";

                    int showContinue = 1;

                    String layerName = "test";


                    int textAlign = 0;
                    String label = "";
                    String labelColor = "yellow";
                    String bType = "red";
                    double bColor = 0.5;
                    int vLine = 0;
                    int lineWidth = 230;
                    double lineHeight = 1;
                    double lineColor = 0.2;
                    int w = 10;
                    int h = 60;
                    String bodyHtml = "范德萨发 范德萨发\n" +
                            "\n" +
                            "The 范德萨发 is 范德萨发 the world's second largest desert after Antarctica.\n" +
                            "\n" +
                            "At over 9,000,000 square kilometres (3,500,000 sq mi), it covers most parts of northern Africa.<a href=\"javascript:alert(1)\">afffffffffffffd范德萨发</a> ";

                    // After the swap below, this path lies near latitude 18.63 and longitude
                    // 109.07, while the path of button 0 lies near latitude 34.63 and longitude
                    // 122.07.
                    String path = "109.078365,18.62884,1000|"
                            + "109.076421,18.629709,1000|"
                            + "109.074358,18.631029,1000|"
                            + "109.073506,18.631728,1000|"
                            + "109.073141,18.632735,1000|"
                            + "109.073082,18.633524,1000|"
                            + "109.073651,18.634115,1000";

                    // 经度,纬度,高度 转为 纬度,经度,高度
                    String path2String = "";
                    for (int i = 0; i < path.split("\\|").length; i++)
                    {
                        // With seven points the loop appends seven latitude-first triples, so
                        // "109.078365,18.62884,1000" is written as "18.62884,109.078365,1000|",
                        // and the trailing bar is cut off when the string is passed on.
                        path2String += (path.split("\\|")[i].split(",")[1] + ","
                                + path.split("\\|")[i].split(",")[0] + "," + path.split("\\|")[i]
                                .split(",")[2])
                                + "|";
                    }

                    // EarthAppletTest.this is needed because inside the anonymous listener a plain
                    // this is the ActionListener, which has no getNavigateOption.
                    EarthAppletTest.this.getNavigateOption().startNavigate("pathid1", "layer",
                            path2String.substring(0, path2String.length() - 1), "", -1, 45, 21600,
                            "dashedLine", "yellow", 2.0, true, "");
                }
            });
            testBtnBar.setBtnHandler(2, "保存图片", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    // Stops navigation for the literal layer name "layerName".
                    EarthAppletTest.this.getNavigateOption().stopNavigate("layerName");
                }
            });
            testBtnBar.setBtnHandler(3, "上一步", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    // Pauses the current navigation; button 4 resumes it.
                    EarthAppletTest.this.getNavigateOption().pauseNavigate();
                }
            });
            testBtnBar.setBtnHandler(4, "下一步", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    // No id is passed, so the navigate option, not this handler, decides which
                    // navigation resumes.
                    EarthAppletTest.this.getNavigateOption().resumeNavigate();
                }
            });
            // Each local in this handler is passed straight to addBrowserAnnotation in the order
            // it is declared; anchor, layer and altitudeMode are passed as empty strings.
            testBtnBar.setBtnHandler(5, "添加汽泡2", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    String name = "name2";
                    String url = "http://www.baidu.com";
                    double lat = 30;
                    double lon = 114;
                    int width = 400;
                    int height = 300;
                    String anchor = "";
                    double lineWidth = 0.8;
                    double markColor = 0.0;
                    String layer = "";
                    double lineHeight = 0.8;
                    double lineColor = 0.2;
                    double heading = 60.0;
                    int x = 30;
                    int y = 0;
                    String altitudeMode = "";

                    // Adds a 400 by 300 browser annotation named "name2" at latitude 30, longitude
                    // 114.
                    EarthAppletTest.this.getAnnotationOption().addBrowserAnnotation(name, url, lat,
                            lon, width, height, anchor, lineWidth, markColor, layer, lineHeight,
                            lineColor, heading, x, y, altitudeMode);
                }
            });
            // Buttons 6 to 8 have empty handlers, so clicking them does nothing.
            testBtnBar.setBtnHandler(6, "删除汽泡1", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                }
            });
            testBtnBar.setBtnHandler(7, "删除汽泡2", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                }
            });
            testBtnBar.setBtnHandler(8, "删除所有汽泡", new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                }
            });


            try
            {
                // Same page notification as the parent, and failures are ignored for the same
                // reason.
                JSObject window = JSObject.getWindow(this);
                // This call is reached only if every step above succeeded, so the page is told
                // only once the globe, status bar and all nine buttons are in place; null is
                // passed as the argument array.
                window.call("appletStart", null);
            }
            catch (Exception e)
            {

            }

        }
        catch (Throwable t)
        {
            // As in the parent, any failure is only printed and the applet keeps whatever was
            // built so far.
            t.printStackTrace();
        }
    }

}
