/*
 * Builds a WorldWind globe inside an applet and adds a nine-slot test button bar whose handlers
 * start, pause, resume, stop, restart and clear a model navigation, play plane and car animations,
 * and measure a distance. init first copies optional page parameters into the global WorldWind
 * Configuration. It then loads layers from a configuration file next to the code base and creates
 * the canvas and model. After that it calls initOption, adds a status bar and three select
 * listeners, and wires the buttons. A private helper can also load a COLLADA model into its own
 * renderable layer, keeping both in fields.
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.layer.model.ModelSelectedListener;
import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import com.mividor.vearth.navigation.max.Model3D;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * WorldWind 的applet演示程序
 */
public class EarthApplet_NavigateTest extends EarthApplet {

    private static final long serialVersionUID = 1L;

    /**
     * 初始化
     */
    public void init() {
        // All of init runs inside one catch of Throwable. A non-numeric parameter, an unreachable
        // config URL or a failing canvas is printed, and every later step is skipped, so the
        // applet keeps only the parts added before the failure.
        try {

            // Each of the five Initial* parameters is optional. When present, it is parsed as a
            // double and stored under its WorldWind key before any canvas or model exists, so
            // components created later in init can read it. A missing parameter leaves the
            // configured default, and a non-numeric one throws NumberFormatException and ends
            // init.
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


            // Without a WebConfigPath parameter the relative path config/EarthConfig.xml is used.
            // It is joined to getCodeBase() by plain string concatenation, so the value must be a
            // path relative to the code base, not a full URL.
            String webConfigPath = getParameter("WebConfigPath");
            if (webConfigPath == null)
                webConfigPath = "config/EarthConfig.xml";
            // The second argument "tttt" is the same string that the navigation and plane
            // animation handlers pass as layerId.
            LayerList layers = LayerFactory.createLayersFromConfig(new URL(
                    getCodeBase() + webConfigPath), "tttt");

            // The canvas goes into the inherited ewd field rather than a local, so the handlers
            // can still reach it after init returns.
            super.ewd = new WorldWindowGLCanvas();

            this.getContentPane().add(ewd, BorderLayout.CENTER);

            // The model class comes from the ModelClassName configuration key. Its layers are
            // replaced by those read from the config file before the model is attached to the
            // canvas.
            Model wwd = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");

            wwd.setLayers(layers);
            ewd.setModel(wwd);

            //初始化option
            this.initOption();

            // 状态栏
            StatusBarEx statusBar = new StatusBarEx();
            this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
            // The status bar takes its events from the canvas, so it is attached only after ewd
            // has been created.
            statusBar.setEventSource(ewd);

            // 点击迁徙
            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
            //add placemark listener
            ewd.addSelectListener(new PlaceMarkListener(this));
            // add 3d model listener
            ewd.addSelectListener(new ModelSelectedListener(this));

            // 按钮栏
            TestBtnBar btnBar = new TestBtnBar(9);
            // The bar has nine slots, numbered 0 to 8, and each one receives a label and an action
            // handler below.
            getContentPane().add(btnBar, BorderLayout.PAGE_END);
            btnBar.setBtnHandler(1, "飞机导航", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "1";
                    final String layerId = "tttt";
                    //飞机位置列表
                    final String posList_one = "30.0752,113.8938,8000|30.0690,113.9044,8000|30.0611,113.9140,8000|30.0411,113.9467,8000|30.0299,113.9523,8000|30.0188,113.9418,8000|30.0232,113.9312,8000";
                    final String posList_two = "30.3327,114.2697,20|30.3462,114.2975,20|30.3512,114.3338,20|30.3747,114.3328,20|30.3808,114.3781,20";
                    final String posList_three = "30.4080,114.1715,10000|30.4298,114.1807,10000|30.4520,114.1989,10000|30.4564,114.2078,10000|30.4756,114.2281,10000|30.4995,114.2487,10000|30.5296,114.2715,10000|30.5551,114.2852,10000|30.5806,114.3008,10000|30.6043,114.3177,10000|30.6247,114.3349,10000|30.6528,114.3734,10000|30.6639,114.4196,10000|30.6743,114.4458,10000|30.6848,114.4872,10000|30.6819,114.5127,10000|30.6699,114.5305,10000|30.6547,114.5422,10000|30.6319,114.5568,10000|30.6109,114.5656,10000|30.5911,114.5755,10000|30.5719,114.5908,10000|30.5593,114.6126,10000|30.5620,114.6344,10000|30.5667,114.6664,10000|30.5639,114.6904,10000|30.5683,114.7098,10000";

                    final String posList_four = "30.2702,114.0852,10000|30.3466,114.1170,10000|30.4177,114.1760,10000|30.5100,114.1977,10000|30.5413,114.2861,10000|30.5664,114.3752,10000|30.7699,114.4584,10000|30.7612,114.7450,10000";
                    // posList_five is the route handed to startModelNavigate. Each point is
                    // separated by '|' and holds three comma-separated numbers. Its five points
                    // match the five entries of speed_delays.
                    final String posList_five = "30.2702,114.0852,10000|30.6541,114.2547,10000|30.9284,114.6956,10000|31.5077,114.5492,10000|31.6585,114.8642,10000";
                    //每段飞行延迟时间
                    final String delays = "0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0";
                    //速度
                    final String speed_delays = "0|0|0|0|0";
                    //速度变化列表
                    final String changeList = "0.2|0.4|0.6|0.8";
                    final String planeModelPath_one = "C:/Users/devuser/Desktop/plane2/models/untitled.dae";
                    final String planeModelPath_two = "C:/Users/devuser/Desktop/三维模型文件/3dsplane/plane6/Raytheon A36 Bonanza.3ds";
                    final double altitude = 20000d;
                    final double heading = 60d;
                    final long during = 80000;
                    final String lineType = "solidLine";
                    final String lineColor = "red";
                    final double lineWidth = 2d;
                    final boolean loop = true;
                    final double speed = 50;
                    final double scale = 0.1;
                    final double rotationY = 180D;
                    final String pauseFun = "backfun";
                    // Sends plane id "1", layer "tttt", route posList_five, the .3ds model path
                    // and the display and motion settings above in one call. pauseFun is passed
                    // only as the name "backfun".
                    getNavigateOption().startModelNavigate(planeId, layerId, posList_five, planeModelPath_two, altitude, heading, speed_delays, during, lineType, lineColor, lineWidth, loop, speed, scale, rotationY, pauseFun);
                }
            });
            // This handler and the resume, stop, restart and clear handlers pass only the plane id
            // "1". They therefore act on whatever navigation the slot-1 button started under that
            // id.
            btnBar.setBtnHandler(2, "暂停导航", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "1";
                    getNavigateOption().pausePlaneNavigate(planeId);
                }
            });
            btnBar.setBtnHandler(3, "恢复导航", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "1";
                    getNavigateOption().resumePlaneNavigate(planeId);
                }
            });
            btnBar.setBtnHandler(4, "停止导航", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "1";
                    getNavigateOption().stopPlaneNavigate(planeId);
                }
            });
            btnBar.setBtnHandler(5, "重新开始导航", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "1";
                    getNavigateOption().restartPlaneNavigate(planeId);
                }
            });
            btnBar.setBtnHandler(0, "移除模型导航", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "1";
                    getNavigateOption().clearPlaneNavigate(planeId);
                }
            });
            // Converts each position into a Cartesian point on the current globe, and distanceTo3
            // gives the straight-line distance between the two points, printed to standard output.
            // These points are about 0.0055° of latitude and 0.0024° of longitude apart at roughly
            // 20 km height, which comes to about 660 m.
            btnBar.setBtnHandler(6, "3ds模型定位", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // 计算两个位置之间的直线距离
                    double distance = getEwd().getModel().getGlobe()
                            .computePointFromPosition(Position.fromDegrees(30.189238143947346, 114.05000251462565, 20023.526981114665))
                            .distanceTo3(getEwd().getModel().getGlobe()
                                    .computePointFromPosition(Position.fromDegrees(30.194773805763038, 114.05243631886867, 20023.5269606895)));
                    System.out.println("两点间的距离是" + distance);
                }
            });
            // Uses plane id "2", which differs from the id used by the navigation buttons. The
            // animation is set not to loop.
            btnBar.setBtnHandler(7, "飞机表演动画", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "2";
                    final String layerId = "tttt";
                    //飞机位置列表
                    final String posList_one = "30.0752,113.8938,8000|30.0690,113.9044,8000|30.0611,113.9140,8000|30.0411,113.9467,8000|30.0299,113.9523,8000|30.0188,113.9418,8000|30.0232,113.9312,8000";
                    final String posList_two = "30.2702,114.0852,10000|30.6541,114.2547,30000|30.9284,114.6956,10000|31.5077,114.5492,10000|31.6585,114.8642,10000";
                    // posList_three, the route used by this handler, has four points, and
                    // speed_delays has four entries. Its third values change from point to point
                    // (10000, 16000, 18000, 10000), while the other lists keep them constant.
                    final String posList_three = "30.1644,114.0385,10000|30.1920,114.0603,16000|30.2207,114.0794,18000|30.3290,114.1154,10000";

                    //每段飞行延迟时间
                    final String delays = "0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0";
                    //速度
                    final String speed_delays = "0|0|0|0";
                    final String planeModelPath_one = "C:/Users/devuser/Desktop/plane2/models/untitled.dae";
                    final String planeModelPath_two = "C:/Users/devuser/Desktop/3dsplane/plane6/Raytheon A36 Bonanza.3ds";
                    //高度
                    final double altitude = 200000d;
                    //旋转角度
                    final double heading = 90d;
                    //飞行时间
                    final long during = 60000;
                    final String lineType = "dashedLine";
                    final String lineColor = "red";
                    final double lineWidth = 2d;
                    final boolean loop = false;
                    final double speed = 10;
                    final double scale = -180D;
                    final double rotationY = 0.1;
                    final String pauseFun = "backfun";
                    // The model file is planeModelPath_two, a .3ds file, and altitude 200000 and
                    // heading 90 are passed together with the route.
                    getNavigateOption().playPlaneAnimator(planeId, layerId, posList_three, planeModelPath_two, altitude, heading, speed_delays, during, lineType, lineColor, lineWidth, loop, speed, rotationY, scale);
                }
            });
            // Plays a car animation of type "historyTrace" under id "1", the same id string that
            // the navigation buttons use.
            btnBar.setBtnHandler(8, "汽车动画", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final String planeId = "1";
                    final String animatorType = "historyTrace";
                    //飞机位置列表
                    final String posList_one = "30.0752,113.8938,8000|30.0690,113.9044,8000|30.0611,113.9140,8000|30.0411,113.9467,8000|30.0299,113.9523,8000|30.0188,113.9418,8000|30.0232,113.9312,8000";
                    final String posList_two = "30.2702,114.0852|30.6541,114.2547";
                    // Each point in this route has only two comma-separated numbers, unlike the
                    // three-number plane routes, and the points lie very close together.
                    final String posList_three = "30.607143660160705,114.26541283950972|30.607908133268747,114.26486252782676|30.607949707130455,114.26479043474954|30.607964810087946,114.26468574099343|30.608115540068788,114.26455445612852|30.60847349247286,114.26431076318946|30.608568926153183,114.26429934064154|30.608930582132285,114.26406399026007|30.609103497677722,114.26394342198721|30.609357545610226,114.26384454132312|30.609669639912813,114.26370281426328|30.60990551027574,114.26366260808616|30.61018791829359,114.26370523638417|30.61035015196611,114.26374537584059|30.610491860961147,114.26385538052645|30.610658740562556,114.26397824071964|30.611138637367013,114.26435306822897|30.61141605162694,114.26452991328433|30.61172172401495,114.26473874656574|30.61192729206582,114.26490510627463|30.612168066011886,114.26507498847626|30.612267795256326,114.26506531233123|30.61230333064871,114.26498510461316|30.61229488504863,114.26487942678023|30.612261052955873,114.26470098995054|30.612184757426345,114.2643784089106|30.61210632222918,114.26402159255487|30.611989910592587,114.26362657754753|30.61188164168534,114.26324597047577|30.611740376750603,114.26285024998576|30.611651062363343,114.2625961082986|30.611543608997966,114.2623147376104|30.611466437000274,114.26208112760297|30.61146062336025,114.26195405400857|30.611456792610362,114.26183642878327|30.61154037125222,114.26173288507006|30.611620014418826,114.26164079948788|30.611721592655137,114.26154638221126|30.61223524429627,114.26101006856706|30.612734240074808,114.26051714773872|30.6132514700779,114.26000900900908|30.61344729200484,114.25983201620397|30.61375398855444,114.25957711394791|30.613957803493257,114.25938520402823|30.614200619676172,114.25925524503197|30.61455891763409,114.25906090210044|30.614951964302737,114.25889251049765|30.615705133801978,114.25863579086953|30.615998263677493,114.25853386878482|30.61616321885154,114.25848861755128|30.61624557543395,114.2585361526455|30.616268003632413,114.25863614008527|30.616273672547706,114.25873561968015|30.6162511451393,114.25885068295098|30.616264286074642,114.25901332517934|30.61625677736009,114.25920639591777|30.616245515309846,114.2594558379004|30.616266139430145,114.26042499741743|30.616281258104518,114.26102489970816|30.61631137547711,114.26142190006883|30.616320749396493,114.2619750164241|30.616277519315965,114.26242692173938|30.616218809504822,114.26283909915804|30.616131488039468,114.26335257303639|30.616021357989037,114.26389809954719|30.615907645204526,114.26442684964108|30.6157923541462,114.26525490794243|30.615598942601128,114.26613630479774|30.61557314110765,114.26624872698748|30.615521419157396,114.26628324697323|30.61540783828034,114.26626755010874|30.615255706821202,114.2662083058594|30.61484193481169,114.26609745246682|30.61445323430665,114.26599601390731|30.613999692265274,114.26590921571494|30.613516329124906,114.26578855993628|30.613257130585186,114.265753229905|30.61289836972833,114.26556347536014|30.6124710505044,114.26530407540851|30.612027482074858,114.26498257389889|30.611696186711956,114.26471476264162|30.611311278457606,114.26445807948606|30.611057904588623,114.26427202821985|30.61078381472874,114.26408663353516|30.610427965190492,114.2638142410668|30.610258195201645,114.26365112840358";
                    final String planeModelPath_one = "C:/Users/devuser/Desktop/plane2/models/untitled.dae";
                    final String planeModelPath_two = "C:/Users/devuser/Desktop/三维模型文件/3dsplane/plane6/Raytheon A36 Bonanza.3ds";
                    final String carModelPath = "C:/Users/devuser/Desktop/bus/PoliceCar.3DS";
                    final double altitude = 300d;
                    //旋转角度
                    final double heading = 90d;
                    final long during = 180000;
                    final double width = 3;
                    final int color = 3;
                    final String lineType = "dashedLine";
                    final String lineColor = "red";
                    final double lineWidth = 2d;
                    final boolean loop = true;
                    final double speed = 0.0012;
                    final double scale = 0.1;
                    final double rotationY = 180D;
                    final String pauseFun = "backfun";
                    // Besides the lineColor string, this call also takes a numeric width and an
                    // int color. The speed passed here is 0.0012, while the plane calls use 50 and
                    // 10.
                    getNavigateOption().playCarMoveAnmator(planeId, animatorType, posList_three, carModelPath, altitude, heading, width, color, during, lineType, lineColor, lineWidth, loop, speed, scale, rotationY, pauseFun);
                }
            });

            // Calls the host page's JavaScript function appletStart with no arguments. It runs
            // last, so the page is notified only after the canvas, listeners and buttons exist.
            // Any failure, such as having no browser window, is swallowed so that init still
            // completes.
            try {
				JSObject.getWindow(this).call("appletStart", null);
			} catch (Exception e) {
				// do nothing
			}

        } catch (Throwable e) {
            // The error is only printed and not rethrown, so the applet stays loaded with whatever
            // had been added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Parses a local COLLADA file and places the model at 30°, 114° and 6000 m. It scales the
     * model, turns it to a heading of 225° and wraps it in a controller inside a new renderable
     * layer added to the model's layers. Any exception during these steps is printed.
     */
    private void addPlaneModel() {

        String planePath_one = "D:/model/plane2/models/untitled.dae";
        String planePath_three = "C:/Users/devuser/Desktop/plane3/models/model.dae";
        String planePath_two = "C:/Users/devuser/Desktop/plane2/models/untitled.dae";
        try {
            ColladaRoot root = ColladaRoot.createAndParse(new File(planePath_two));
            root.setPosition(Position.fromDegrees(30D, 114D, 6000D));
            // The same factor on all three axes enlarges the model tenfold and keeps its
            // proportions.
            double scale = 10D;
            root.setModelScale(new Vec4(scale, scale, scale));
            root.setHeading(Angle.fromDegrees(225D));
            // The controller is the renderable for the parsed root. Its layer holds only that
            // controller and is appended to the end of the layer list, so WorldWind draws it after
            // the layers already present.
            colladaController = new ColladaController(root);
            planeLayer = new RenderableLayer();
            planeLayer.addRenderable(colladaController);
            this.getEwd().getModel().getLayers().add(planeLayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Model3D model3d = null;
    //model
    private ColladaController colladaController = null;
    private RenderableLayer planeLayer = null;
}
