/*
 * Builds a slope map for a rectangle the user drags on the globe and drapes it over that area as a
 * half-transparent surface image. After the drag, a left-button release inside the view samples
 * terrain elevations on a grid over the rectangle's bounding sector. It turns each grid step into
 * a slope percentage, colours it through an editable legend, and writes a timestamped PNG into a
 * cache folder under the data store's write location. The newest PNG's path is kept, so the save
 * dialog or saveLastGraph(String) can later copy it elsewhere.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.SurfaceImage;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Reuses the start/end positions, armed/active flags, layer and window held by RectBuilder; the
 * image shown and the sampling grid are rebuilt on each completed drag.
 */
public class SlopeGraphBuilder extends RectBuilder {
	/** 小采样常量 */
	public static final int SMALL_SAMPLE = 258;
	/** 中采样常量 */
	public static final int MEDIUM_SAMPLE = 514;
	/** 大采样常量 */
	public static final int LARGE_SAMPLE = 1026;

	// 默认的坡度图颜色图例
	private SlopeColorLegend legend = new SlopeColorLegend();
	/**
	 * Built once and reused; its Swing widgets are created lazily the first time the dialog is
	 * requested.
	 */
	private SaveConfirmDialog saveConfirmDialog = new SaveConfirmDialog();
	private JDialog dialog = null;

	// //////////////////////////
	// ////////固定变量/////////////
	// /////////////////////////

	protected Position rectSEConer;
	protected double width = 0;
	protected double height = 0;

	// 采样区域边界
	private double sectorMinLat = 0;
	private double sectorMaxLat = 0;
	private double sectorMinLon = 0;
	private double sectorMaxLon = 0;

	// 采样区域四角经纬度
	private LatLon nwLatLon = null;
	private LatLon neLatLon = null;
	private LatLon swLatLon = null;
	private LatLon seLatLon = null;

	// 采样数
	private int samples = MEDIUM_SAMPLE;

	// 生成图像大小
	private int iWidth = 0;
	/**
	 * Grid size in samples: the longer side of the sector gets samples points and the shorter side
	 * is scaled by the span ratio, so the PNG is two pixels smaller on each axis (MEDIUM_SAMPLE
	 * 514 gives a 512-pixel side).
	 */
	private int iHeight = 0;

	// 海拔
	private double[][] elevations = null;

	// //////////////////////////
	// ///////可变变量/////////////
	// /////////////////////////

	// 坡度图缓存目录(相对于数据存储写入位置)
	private String cacheRelativePath = "/SlopeGraph";
	// 上一次产生的模型坡度图文件路径
	private String lastGraphPath = "";
	// 上一次产生的坡度图UI对象
	private SurfaceImage slopeImg = null;
	// 坡度计算分母(两点最短距离)
	private double mindis = 0;
	// Horizontal slope denominator (spacing between adjacent columns)
	private double mindisX = 0;

	/**
	 * Class constructor.
	 * 
	 * @param earthApplet
	 *            the applet providing the valid view rectangle.
	 * @param window
	 *            the <code>WorldWindow</code> this builder will receive input
	 *            events from.
	 * @param layer
	 *            the <code>RenderbleLayer</code> to add renderables to.
	 */

	public SlopeGraphBuilder(final EarthApplet earthApplet, WorldWindow window,
			RenderableLayer layer) {
		super(window, layer);
		// The listener acts only when RectBuilder has armed the builder, and only on a left-button
		// release.
		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (armed) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						// The applet's valid view rectangle comes as a "width,height" string; a
						// release outside it discards the drag instead of drawing.
						String[] size = earthApplet.getBaseOption()
								.getRectangle().split(",");
						int width = (int) Math.floor(Double.parseDouble(size[0]));
						int height = (int) Math.floor(Double.parseDouble(size[1]));
						if ((e.getX() > 0) && (e.getY() > 0)
								&& (e.getY() < height) && (e.getX() < width)) {

							// Clearing active before the work stops further drag handling while
							// the image is made.
							active = false;

							// Only one slope image is shown at a time, so the previous one is
							// taken off the layer first.
							removeLastSlopeGraph();
							String cachePath = WorldWind.getDataFileStore()
									.getWriteLocation().getPath()
									+ cacheRelativePath;
							// mkdir creates only the last folder level; OutputSlopeGraph throws
							// IllegalArgumentException if the folder is still missing.
							if (!new File(cachePath).exists()) {
								// 如果文件夹不存在则创建文件夹
								new File(cachePath).mkdir();
							}
							// A null result (empty or too thin sector, or a failed write) leaves
							// the drag unconsumed and the builder still armed.
							String slopePath = OutputSlopeGraph(cachePath);
							if (slopePath == null)
								return;
							// The image is stretched over the same bounding sector that was
							// sampled, so pixels line up with the terrain they were computed from.
							slopeImg = new SurfaceImage(slopePath, getSector());
							slopeImg.setOpacity(0.5);
							getLayer().addRenderable(slopeImg);
							// The drag rectangle is cleared and the builder disarmed, so each
							// arming produces one graph; consuming the event keeps the view from
							// handling the same release.
							clear();
							setArmed(false);

							e.consume();
						} else {
							clear();
						}
					}
				}
			}
		});
	}

	/**
	 * Removes from the layer only; slopeImg keeps its reference until the next graph replaces it.
	 */
	private void removeLastSlopeGraph() {
		if (slopeImg != null) {
			LAYER.removeRenderable(slopeImg);
		}
	}

	/**
	 * 生成坡度文件到指定文件夹内，返回生成文件的名称字符串。
	 * 
	 * @param directoryPath
	 *            已经存在的文件夹路径字符串
	 * @return 已生成的文件路径字符串
	 */
	private String OutputSlopeGraph(String directoryPath) {
		if (getEndPosition() == null || getStartPosition() == null
				|| getEndPosition().equals(getStartPosition())) {
			try {
				Logging.getMessage("nullValue.StartPositionOrEndPositionIsNull");
			} catch (Exception e) {
			}
		}
		// The caller must pass an existing path; if it is a directory a new timestamped file name
		// is appended and recorded as lastGraphPath.
		if (!new File(directoryPath).exists()) {
			String message = Logging.getMessage("nullValue.FilePathIsNull");
			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}
		// 拼接文件名
		String fileName = directoryPath;
		if (new File(directoryPath).isDirectory()) {
			long curTime = System.currentTimeMillis();
			fileName += "/SlopeGraph_" + curTime + ".png";
			lastGraphPath = fileName;
		}
		// 初始化得到采样海拔
		setElevations();

		// 计算最短距离(经度方向)
		computeBesideDis();

		// 去掉边界现成像素
		int w = iWidth - 2;
		// Each slope uses a neighbour one column left and one row down, so the first and last row
		// and column cannot be coloured and are dropped.
		int h = iHeight - 2;

		// A zero or one-sample axis ends here with null. Example: equal start and end give an
		// empty sector, the 0/0 span ratio is NaN, iWidth becomes (int) NaN = 0 and w = -2.
		if (w > 0 && h > 0) {
			// 宽度、高度大于0的正确条件
			// 生成坡度文件
			BufferedImage bufferedImage = new BufferedImage(w, h,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
			// Grid point (x, y) is written to pixel (x - 1, y - 1); x runs west to east and y
			// north to south, matching the image's orientation.
			for (int x = 1; x < iWidth - 1; x++) {
				for (int y = 1; y < iHeight - 1; y++) {
					new Color(255, 255, 255);
					double slope = ComputeSlope(x, y);
					bufferedImage.setRGB(x - 1, y - 1, legend
							.getColorOf(slope).getRGB());
				}
			}
			g2d.drawImage(bufferedImage, 0, 0, null);
			try {
				ImageIO.write(bufferedImage, "png", new File(fileName));
			} catch (IOException e) {
				e.printStackTrace();
				// lastGraphPath is reset so a failed write cannot be offered for saving.
				lastGraphPath = "";
				return null;
			}
			return fileName;
		} else {
			return null;
		}
	}

	/**
	 * 更改坡度图例，根据是否存在该类对象对其颜色值进行设定，如果没有则新增。
	 * 
	 * @param legendStr
	 *            xx,ff,ffffff|xx,ff,ffffff...
	 */
	public void setLegend(String legendStr) {
		// Entries are separated by "|"; each is "startSlope,endSlope,colour" and is applied in
		// order, so later entries overwrite earlier ones where ranges overlap.
		String[] singleCol = legendStr.split("\\|");
		for (int i = 0; i < singleCol.length; i++) {
			try {
				String[] sigle = singleCol[i].split(",");
				int startSlope = Integer.parseInt(sigle[0].trim());
				int endSlope = Integer.parseInt(sigle[1].trim());
				// Color.decode follows Integer.decode, so the colour needs a "#" or "0x" prefix to
				// be read as hex; an entry that fails to parse as a number is skipped and the rest
				// are still applied.
				Color color = Color.decode(sigle[2].trim());
				legend.setColorOf(startSlope, endSlope, color);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				continue;
			}
		}
	}

	/**
	 * Must run before computeBesideDis and ComputeSlope: it sets the corners, the grid size and
	 * the elevation array they read.
	 */
	private void setElevations() {
		orderPosition();

		nwLatLon = LatLon.fromDegrees(sectorMaxLat, sectorMinLon); // upper left
		neLatLon = LatLon.fromDegrees(sectorMaxLat, sectorMaxLon); // upper right
		swLatLon = LatLon.fromDegrees(sectorMinLat, sectorMinLon); // lower left
		seLatLon = LatLon.fromDegrees(sectorMinLat, sectorMaxLon); // lower right
		// Spans are compared in degrees. Example: 1 degree of latitude by 2 of longitude with 514
		// samples gives iWidth 514 and iHeight (int) (514 * 0.5) = 257.
		double altiDiff = sectorMaxLat - sectorMinLat;
		double longiDiff = sectorMaxLon - sectorMinLon;

		if (longiDiff > altiDiff) {
			iWidth = samples;
			iHeight = (int) (samples * (altiDiff / longiDiff));
		} else {
			iHeight = samples;
			iWidth = (int) (samples * (longiDiff / altiDiff));
		}
		elevations = new double[iWidth][iHeight];
		for (int i = 0; i < iWidth; i++) {
			// 计算经度
			LatLon RP1 = LatLon.interpolate((double) i / ((double) iWidth - 1),
					nwLatLon, neLatLon);
			// RP1 and RP2 are the points a fraction i/(iWidth-1) along the north and south edges;
			// the inner loop then walks from RP1 (j = 0) down to RP2 (j = iHeight-1).
			LatLon RP2 = LatLon.interpolate((double) i / ((double) iWidth - 1),
					swLatLon, seLatLon);
			for (int j = 0; j < iHeight; j++) {
				LatLon latLon = LatLon.interpolate((double) j
						/ ((double) iHeight - 1), RP1, RP2);
				// Elevations come from the globe's currently loaded elevation model, so the result
				// depends on what terrain data is available when sampling runs.
				Double elev = EWD.getModel().getGlobe()
						.getElevation(latLon.getLatitude(), latLon.getLongitude());
				elevations[i][j] = elev;
			}
		}
	}

	private void computeBesideDis() {
		// Guards against calling this before setElevations has set the corner points.
		if (nwLatLon == null || neLatLon == null || swLatLon == null
				|| seLatLon == null) {
			String message = Logging
					.getMessage("nullValue.StartPositionOrEndPositionIsNull");
			Logging.logger().severe(message);
			throw new NullPointerException(message);
		}
		double disWest = computeDistance(
				nwLatLon.getLatitude().getDegrees(), nwLatLon.getLongitude()
						.getDegrees(),
				swLatLon.getLatitude().getDegrees(), swLatLon.getLongitude()
						.getDegrees());
		double disNorth = computeDistance(
				nwLatLon.getLatitude().getDegrees(), nwLatLon.getLongitude()
						.getDegrees(),
				neLatLon.getLatitude().getDegrees(), neLatLon.getLongitude()
						.getDegrees());
		// The row spacing is the west edge length divided by the row gaps, and the column
		// spacing is the north edge length divided by the column gaps, in whatever unit
		// computeDistance returns. Example: 5130 / (514 - 1) = 10.
		mindis = disWest / (iHeight - 1);
		mindisX = disNorth / (iWidth - 1);
	}

	/**
	 * 根据x,y位置计算其地理位置上的坡度
	 * 
	 * @param x
	 * @param y
	 * @return 该位置上的坡度
	 */
	private double ComputeSlope(int x, int y) {
		// 计算0Y,1Y向量坡度
		double downSlope = 0;

		// 上下偏移
		double elev1 = elevations[x][y];
		double elev2 = elevations[x][y + 1];
		// Change in elevation between a point and the one below it, divided by the row spacing.
		downSlope = (elev1 - elev2) / mindis;

		// 计算1X,1Y向量坡度
		double rightSlope = 0;

		// 左下-正下偏移
		double elev3 = elevations[x - 1][y + 1];
		// Change between the point below and its western neighbour, divided by the column spacing;
		// both differences share the lower row.
		rightSlope = (elev2 - elev3) / mindisX;

		// The two gradients are combined into one magnitude and scaled by 100 to match the
		// legend's percent keys. Example: a drop of 1 over mindis 10 and a flat horizontal step
		// give 0.1 and 0, so slope = 10, coloured as 8%~15%.
		double slope = Math.sqrt(downSlope * downSlope + rightSlope
				* rightSlope)*100;

		return slope;
	}

	/**
	 * Copies the bounding sector's limits into the degree fields that setElevations reads.
	 */
	private void orderPosition() {
		Sector sec = getSector();
		sectorMinLat = sec.getMinLatitude().getDegrees();
		sectorMaxLat = sec.getMaxLatitude().getDegrees();

		sectorMinLon = sec.getMinLongitude().getDegrees();
		sectorMaxLon = sec.getMaxLongitude().getDegrees();
	}

	/**
	 * Works for a drag in any direction, since the bounding sector orders the two corners itself.
	 */
	private Sector getSector() {
		// 根据起始、终点位置，计算采样矩形的大小，和边界
		if ((getEndPosition() != null && getStartPosition() != null
				&& !getEndPosition().equals(getStartPosition()))) {
			return Sector.boundingSector(getStartPosition(), getEndPosition());
		}
		// An empty sector has zero spans, which OutputSlopeGraph turns into a zero-size grid and a
		// null result.
		return Sector.EMPTY_SECTOR;
	}

	/**
	 * Does nothing until a graph has been written; otherwise it disables the world window and
	 * shows the path dialog, which re-enables the window on confirm, cancel or close.
	 */
	public void saveLastGraph() {
		if (lastGraphPath.equals(""))
			return;
		dialog = saveConfirmDialog.getSaveConfirmDialog();
		((Component) EWD).setEnabled(false);
		dialog.setLocationRelativeTo((Component) EWD);
		dialog.setComponentOrientation(((Component) EWD)
				.getComponentOrientation());
		dialog.setResizable(false);
		// JDialog is not modal by default, so this returns at once and the copy happens later from
		// the confirm button.
		dialog.setVisible(true);
	}

	/**
	 * 将上一次生成的坡度图复制到指定的png文件或文件夹。
	 * 
	 * @param saveLocation
	 *            目标png文件路径或文件夹路径
	 */
	public void saveLastGraph(String saveLocation) {
		// Copies the last generated PNG byte for byte; failures are reported to the user in error
		// dialogs, not thrown.
		File or = new File(lastGraphPath);
		if (or.exists()) {
			File target = null;
			// A path ending in ".png" (any case) names the target file and is overwritten if
			// present; an existing directory instead receives a new timestamped file.
			if (saveLocation.toLowerCase().endsWith(".png")) {
				target = new File(saveLocation);
			} else if (new File(saveLocation).isDirectory()) {
				long cur = System.currentTimeMillis();
				target = new File(saveLocation + "/SlopeGraph_" + cur + ".png");

			}
			if (target != null) {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					fis = new FileInputStream(or);
					fos = new FileOutputStream(target);
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					// Bytes are copied in 1024-byte chunks until read returns -1 at end of file.
					while ((bytesRead = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, bytesRead);
					}
					fis.close();
					fos.close();
				} catch (FileNotFoundException e) {
					JOptionPane.showConfirmDialog((Component) EWD,
							"File Not Found", "error", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} catch (IOException e) {
					JOptionPane.showConfirmDialog((Component) EWD,
							"IO Exception", "error", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ignored) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
				}
			} else {
				JOptionPane.showConfirmDialog((Component) EWD,
						"Target File Or Dirctory Not Be specified", "error",
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showConfirmDialog((Component) EWD,
					"Source File Not Found", "error", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Dialog for picking a folder to save the last graph into; it calls back into the outer
	 * builder and shares its EWD window.
	 */
	private class SaveConfirmDialog {
		private JDialog saveConfirmDialog = null;
		private JPanel saveConfirmPanel = null;
		private JLabel messageLabel = null;
		private JTextField savePathTextField = null;
		private JButton browerButton = null;
		private JButton confirmButton = null;
		private JButton cancelButton = null;
		/** 最后选取的用户保存路径 */
		private String savePath = "";

		/**
		 * Built once and reused on later calls; closing it with the window button re-enables the
		 * world window just as cancel does.
		 */
		public JDialog getSaveConfirmDialog() {
			if (saveConfirmDialog == null) {
				saveConfirmDialog = new JDialog();
				saveConfirmDialog.setSize(new Dimension(376, 186));
				saveConfirmDialog.setTitle("坡度图保存路径选择");
				saveConfirmDialog.add(getSaveConfirmPanel());
				saveConfirmDialog.addWindowListener(new WindowAdapter() {

					@Override
					public void windowOpened(WindowEvent e) {
						saveConfirmDialog.setAlwaysOnTop(true);
					}

					@Override
					public void windowClosing(WindowEvent e) {
						((Component) EWD).setEnabled(true);
					}
				});
			}
			return saveConfirmDialog;
		}

		/**
		 * This method initializes saveConfirmPanel
		 * 
		 * @return javax.swing.JPanel
		 */
		private JPanel getSaveConfirmPanel() {
			if (saveConfirmPanel == null) {
				messageLabel = new JLabel();
				messageLabel.setBounds(new Rectangle(14, 15, 269, 25));
				messageLabel.setText("请选择保存路径：");
				savePathTextField = new JTextField();
				savePathTextField.setBounds(new Rectangle(14, 54, 269, 25));
				saveConfirmPanel = new JPanel();
				// A null layout means every child is placed by the absolute bounds set on it.
				saveConfirmPanel.setLayout(null);
				saveConfirmPanel.setSize(new Dimension(366, 133));
				saveConfirmPanel.add(messageLabel);
				saveConfirmPanel.add(savePathTextField);
				saveConfirmPanel.add(getBrowerButton());
				saveConfirmPanel.add(getConfirmButton());
				saveConfirmPanel.add(getCancelButton());
			}
			return saveConfirmPanel;
		}

		/**
		 * This method initializes browerButton
		 * 
		 * @return javax.swing.JButton
		 */
		private JButton getBrowerButton() {
			if (browerButton == null) {
				browerButton = new JButton();
				browerButton.setSize(new Dimension(50, 25));
				browerButton.setBounds(new Rectangle(299, 54, 50, 25));
				browerButton.setText("...");
				// The "..." button opens a folder chooser; that chooser is the only thing that
				// sets savePath.
				browerButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						browerFolder();
					}
				});
			}
			return browerButton;
		}

		/**
		 * This method initializes confirmButton
		 * 
		 * @return javax.swing.JButton
		 */
		private JButton getConfirmButton() {
			if (confirmButton == null) {
				confirmButton = new JButton();
				confirmButton.setSize(new Dimension(50, 25));
				confirmButton.setBounds(new Rectangle(92, 92, 65, 25));
				confirmButton.setText("确认");
				// Passes savePath (from the last folder chosen) to the outer saveLastGraph, then
				// hides the dialog and re-enables the world window.
				confirmButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveLastGraph(savePath);
						saveConfirmDialog.setVisible(false);
						((Component) EWD).setEnabled(true);
					}
				});
			}
			return confirmButton;
		}

		/**
		 * This method initializes cancelButton
		 * 
		 * @return javax.swing.JButton
		 */
		private JButton getCancelButton() {
			if (cancelButton == null) {
				cancelButton = new JButton();
				cancelButton.setBounds(new Rectangle(204, 92, 65, 25));
				cancelButton.setText("取消");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveConfirmDialog.setVisible(false);
						((Component) EWD).setEnabled(true);
					}
				});
			}
			return cancelButton;
		}

		/**
		 * Only directories can be picked; cancelling leaves savePath and the text field unchanged.
		 */
		private void browerFolder() {
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setDialogTitle("请选择存储路径");
			fc.setApproveButtonText("确认");
			fc.setApproveButtonToolTipText("选择图片保存路径");
			int result = fc.showOpenDialog(getSaveConfirmDialog());

			if (result == JFileChooser.APPROVE_OPTION) {
				savePath = fc.getSelectedFile().getPath();
				savePathTextField.setText(savePath);
			}
		}
	}

	/**
	 * 坡度图例对应表
	 */
	private class SlopeColorLegend {
		/**
		 * Maps each whole slope percent from 0 up to maxSlope to a colour; the maxSlope key holds
		 * the colour for every slope at or above it.
		 */
		private HashMap<Integer, Color> legendMap = new HashMap<Integer, Color>();
		/** 坡度最大值 */
		private int maxSlope = 0;
		/** 坡度小于1%时的图例颜色 */
		private final Color SLOPE_COLOR_1PERCENT = new Color(0xff, 0xff, 0xff);
		/** 坡度1%~2%时的图例颜色 */
		private final Color SLOPE_COLOR_2PERCENT = new Color(0xff, 0xff, 0xa4);
		/** 坡度2%~5%时的图例颜色 */
		private final Color SLOPE_COLOR_5PERCENT = new Color(0xff, 0xff, 0x00);
		/** 坡度5%~8%时的图例颜色 */
		private final Color SLOPE_COLOR_8PERCENT = new Color(0x00, 0xff, 0x40);
		/** 坡度8%~15%时的图例颜色 */
		private final Color SLOPE_COLOR_15PERCENT = new Color(0x80, 0x80, 0xff);
		/** 坡度15%~25%时的图例颜色 */
		private final Color SLOPE_COLOR_25PERCENT = new Color(0xff, 0x80, 0x80);
		/** 坡度25%~40%时的图例颜色 */
		private final Color SLOPE_COLOR_40PERCENT = new Color(0xff, 0x00, 0x00);
		/** 坡度大于40%时的图例颜色 */
		private final Color SLOPE_COLOR_40PERCENT_ABOVE = new Color(0x80, 0x00,
				0xff);

		public SlopeColorLegend() {
			initLegendMap();
		}

		/** 初始化坡度-颜色表 */
		private void initLegendMap() {
			// Keys 0 to 40 are all filled, with 40 standing for 40% and above.
			maxSlope = 40;
			// 0%图例颜色
			legendMap.put(0, SLOPE_COLOR_1PERCENT);
			// 1%图例颜色
			legendMap.put(1, SLOPE_COLOR_2PERCENT);
			// 2%~5%图例颜色
			for (int i = 2; i < 5; i++)
				legendMap.put(i, SLOPE_COLOR_5PERCENT);
			// 5%~8%图例颜色
			for (int i = 5; i < 8; i++)
				legendMap.put(i, SLOPE_COLOR_8PERCENT);
			// 8%~15%图例颜色
			for (int i = 8; i < 15; i++)
				legendMap.put(i, SLOPE_COLOR_15PERCENT);
			// 15%~25%图例颜色
			for (int i = 15; i < 25; i++)
				legendMap.put(i, SLOPE_COLOR_25PERCENT);
			// 25%~40%图例颜色
			for (int i = 25; i < 40; i++)
				legendMap.put(i, SLOPE_COLOR_40PERCENT);
			// 40%以上图例颜色
			legendMap.put(40, SLOPE_COLOR_40PERCENT_ABOVE);
		}

		/**
		 * 得到坡度为slope时代表的图例对应颜色。
		 * 
		 * @param slope
		 *            坡度。 double 类型。
		 * @return Color 类型
		 */
		public Color getColorOf(double slope) {
			// Negative slopes take the 0 colour; ComputeSlope never yields one, since it returns a
			// square root times 100.
			if (slope < 0) {
				return legendMap.get(0);
			}
			// Slopes are floored to a key. Example: 12.7 gives key 12, the 8%~15% colour; a NaN
			// slope casts to 0 and gets the lowest colour.
			int inte = (int) Math.floor(slope);
			if (legendMap.containsKey(inte)) {
				return legendMap.get(inte);
			} else {
				// Any key missing from the map, such as 55 with the default table, falls to the
				// maxSlope colour.
				return legendMap.get(maxSlope);
			}
		}

		/**
		 * 设置坡度为slope时图例的对应颜色color，如果找不到slope对应的坡度那么就新增。
		 * 
		 * @param slope
		 *            坡度值
		 * @param color
		 *            颜色值
		 */
		public void setColorOf(int slope, Color color) {
			// Sets a single key; a negative slope is ignored.
			if (slope < 0) {
				return;
			} else if (!legendMap.containsKey(slope)) {
				if (slope > maxSlope) {
					// Raising the top copies the old top colour into every key from maxSlope up to
					// slope - 1 before slope becomes the new top. Example: top 40, slope 50 fills
					// keys 40 to 49 with the 40 colour.
					for (int i = maxSlope; i < slope; i++) {
						legendMap.put(i, legendMap.get(maxSlope));
					}
					maxSlope = slope;
				}
			}
			legendMap.put(slope, color);
		}

		/**
		 * 设置坡度值为之beginSlope和endSlope之间的坡度图例颜色为color，
		 * 如果在之间找不到对应的坡度则新增。
		 * 
		 * @param beginSlope
		 *            最低级
		 * @param endSlope
		 *            最高级
		 * @param color
		 *            颜色值
		 */
		public void setColorOf(int beginSlope, int endSlope, Color color) {
			// Colours the half-open range [beginSlope, endSlope); endSlope itself keeps its own
			// colour.
			if (beginSlope < 0) {
				beginSlope = 0;
			}
			// A new higher end moves the top colour to endSlope without filling the keys between.
			// Example: top 40 with (50, 60, c) leaves keys 41 to 49 unset, so those slopes fall
			// back to the key-60 colour.
			if (endSlope > maxSlope) {
				legendMap.put(endSlope, legendMap.get(maxSlope));
				maxSlope = endSlope;
			}
			for (int i = beginSlope; i < endSlope; i++)
				legendMap.put(i, color);
		}
	}
}
