/*
 * Builds a WorldWind globe applet from page parameters and a layer configuration file, then adds a
 * status bar, view controls, click-to-go and placemark select listeners, and a fixed vertical
 * exaggeration. An eight-slot button bar adds 100 random image marks and turns clustering of them
 * on and off. The add, cluster and uncluster handlers all use the shape type string "ffff".
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * WorldWind 的applet演示程序
 */
public class PlaceMark_Applet extends EarthApplet {

    private static final long serialVersionUID = 1L;

    /**
     * 初始化
     */
    public void init() {
        // Any Throwable from the steps below is printed, and the remaining setup is skipped.
        try {

            // Optional numeric parameters go into the global Configuration before the canvas and
            // model are created. A non-numeric value throws and ends init.
            String initLatitude = getParameter("InitialLatitude");
            if (initLatitude != null)
                gov.nasa.worldwind.Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(initLatitude));

            String initLongitude = getParameter("InitialLongitude");
            if (initLongitude != null)
                gov.nasa.worldwind.Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(initLongitude));

            String initAltitude = getParameter("InitialAltitude");
            if (initAltitude != null)
                gov.nasa.worldwind.Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(initAltitude));

            String initheading = getParameter("InitialHeading");
            if (initheading != null)
                gov.nasa.worldwind.Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(initheading));

            String initpitch = getParameter("InitialPitch");
            if (initpitch != null)
                gov.nasa.worldwind.Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(initpitch));


            // The path, whether given or defaulted, is appended to the code base as text, so it
            // has to be relative.
            String webConfigPath = getParameter("WebConfigPath");
            if (webConfigPath == null)
                webConfigPath = "config/EarthConfig.xml";
            LayerList layers = LayerFactory.createLayersFromConfig(new URL(
                    getCodeBase() + webConfigPath), "tttt");

            // Kept in the inherited ewd field so that the option helpers and listeners reach the
            // same canvas.
            super.ewd = new WorldWindowGLCanvas();

            this.getContentPane().add(ewd, BorderLayout.CENTER);

            Model wwd = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");

            wwd.setLayers(layers);

            ewd.setModel(wwd);

            //初始化option
            this.initOption();

            // 状态栏
            StatusBarEx statusBar = new StatusBarEx();
            this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
            statusBar.setEventSource(ewd);

            // View Controls Layer
            ViewControlsLayer viewControlsLayer = new ViewControlsLayer();
            // Hides the field-of-view and vertical-exaggeration buttons, leaving the pan, zoom,
            // heading and pitch controls.
            viewControlsLayer.setShowFovControls(false);
            viewControlsLayer.setShowVeControls(false);
            // Inserted through the layer option so that it sits before the compass layer in the
            // list instead of at the end.
            this.getLayerOption().insertBeforeCompass(viewControlsLayer);
            viewControlsLayer.setLayout("gov.nasa.worldwind.avkey.Linear");

            // This listener turns clicks on the view controls into view movements. Without it, the
            // controls would be drawn but would do nothing.
            ewd.addSelectListener(new ViewControlsSelectListener(ewd, viewControlsLayer));

            // 点击迁徙
            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
            //add placemark listener
            ewd.addSelectListener(new PlaceMarkListener(this));


            String verticalExaggeration = getParameter("VerticalExaggeration");
            // The fixed "3" replaces the parameter's value. The check below then sees 3 > 1 and
            // sets the scene's vertical exaggeration to 3.
            verticalExaggeration = "3";
            if (verticalExaggeration != null
                    && Double.parseDouble(verticalExaggeration) > 1)
                this.getCommonOption().getEW().getSceneController()
                        .setVerticalExaggeration(Double.parseDouble(verticalExaggeration));

            // 按钮栏
            TestBtnBar btnBar = new TestBtnBar(8);
            // The bar has eight slots, and handlers are set for slots 0 to 6.
            getContentPane().add(btnBar, BorderLayout.PAGE_END);
            // Each click creates 100 marks with ids "0" to "99", so repeated clicks pass the same
            // ids again.
            btnBar.setBtnHandler(0, "添加地标", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String[] images = new String[]{"http://localhost:8050/geoserver/options.png", "http://localhost:8050/geoserver/options.png"};
                    double[] lons = new double[]{95D, 100D, 105D, 110D, 115D};
                    double[] lats = new double[]{20D, 25D, 30D, 35D, 40D};
                    for (int i = 0; i < 100; i++) {
                        String markId = i + "";
                        // Math.random() is below 1, so these casts give 0 or 1 for the icon and 0
                        // to 4 for the grid indexes, always inside the arrays.
                        int random = (int) (Math.random() * 2D);
                        int lonIndex = (int) (Math.random() * 5D);
                        int latIndex = (int) (Math.random() * 5D);
                        // Adding a random fraction spreads the marks inside one-degree cells. For
                        // example, lonIndex 2 and latIndex 3 give a longitude in [105, 106) and a
                        // latitude in [35, 36).
                        double lon = lons[lonIndex] + Math.random();
                        double lat = lats[latIndex] + Math.random();
                        double height = 0D;
                        String iconUrl = images[random];
                        double scale = 1D;
                        double width = 0, height_img = 0;
                        String shapeType = "ffff";
                        // Each mark gets height 0, scale 1 and shape type "ffff". The remaining
                        // arguments are blank strings, zeros or false.
                        getMarkOption().addImgMark(markId, lon, lat, height, false, 0, 20000000D, iconUrl, scale, width, height_img, true, "", "", "", 0, 0, "", 1,
                                "", 0F, 0, 0, 0, 0, "", "", shapeType);
                    }
                }
            });

            btnBar.setBtnHandler(1, "使用聚合", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clustering is started for the "ffff" shape type used by the marks above,
                    // with named colors and fixed numeric settings.
                    getMarkOption().startClusterMark("ffff", "", 0.8, 0.5, 0.5, 10, "green", "", "red", "gray", 1, "black", 1F, 0.8D, 0.8);
                }
            });
            btnBar.setBtnHandler(2, "取消聚合", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Uses the same "ffff" string as the add and cluster handlers.
                    getMarkOption().cancelClusterMark("ffff");
                }
            });
            btnBar.setBtnHandler(3, "添加线", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                }
            });
            btnBar.setBtnHandler(4, "添加区", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                }
            });
            btnBar.setBtnHandler(5, "汽泡测试", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                }
            });
            btnBar.setBtnHandler(6, "添加标注测试", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                }
            });

            try {
				// Tells the host page through its JavaScript function appletStart that setup is
				// done. Any failure is ignored so that init still finishes.
				JSObject.getWindow(this).call("appletStart", null);
			} catch (Exception e) {
				// do nothing
			}

        } catch (Throwable e) {
            // The error is printed only, and the applet keeps whatever was added before it.
            e.printStackTrace();
        }
    }
}
