/*
 * Turns mouse input on the applet's WorldWindow into a two-point terrain profile line while armed.
 * The constructor registers the listeners once, and armed decides whether they act. A left press
 * without Ctrl starts a line at the cursor, and the next such press discards it; each mouse move
 * then replaces the end point and asks the terrain option to draw the profile between start and
 * end with the current size and color. A right click clears the points and shuts the profile down.
 * posArr holds the start and the moving end.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.geom.Position;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

/**
 * 类TerrainLineBuilder.java的实现描述：构建地形切割线
 */
public class TerrainLineBuilder {
    
    private EarthApplet          earthApplet;
    private Position             startPos   = null;
    private Position             endPos     = null;
    private String               graphSize  = "Medium";
    private String               color      = "yellow";
    /**
     * Through this class's own methods it holds either zero entries or two, start then end.
     */
    private ArrayList<Position>  posArr     = new ArrayList<Position>();
    private boolean              armed      = false;
    
    /**
     * The listeners are added here and never removed, so setArmed is the only switch; a null
     * applet throws IllegalArgumentException.
     */
    public TerrainLineBuilder(EarthApplet earthApplet){
        if (earthApplet != null) {
            this.earthApplet = earthApplet;
            appendMouseListener();
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /** 添加鼠标动作监听器 */
    private void appendMouseListener() {
        // #01 鼠标点击监听
        earthApplet.getCommonOption().getEW().getInputHandler().addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                // Ctrl-left presses pass through unconsumed and leave the line unchanged.
                if (armed && mouseEvent.getButton() == MouseEvent.BUTTON1 && !mouseEvent.isControlDown()) {
                    // 开始或结束地形剖面线
                    setLinePosition();
                    mouseEvent.consume();
                }
            }
            
            @Override
            public void mouseReleased(MouseEvent mouseEvent) {
                if (armed && mouseEvent.getButton() == MouseEvent.BUTTON1) {
                    // 保持选择地形剖面线
                    mouseEvent.consume();
                }
            }
            
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                // Left clicks are only consumed; a right click (BUTTON3) cancels the line.
                if (armed && mouseEvent.getButton() == MouseEvent.BUTTON1) {
                    mouseEvent.consume();
                    
                } else if(armed && mouseEvent.getButton() == MouseEvent.BUTTON3){
                    // 取消地图添加地形剖面线
                    clearPosList();
                    // Both points are reset so the next left press starts a new line.
                    startPos = null;
                    endPos = null;
                    earthApplet.getTerrainOption().shutdownTerrainProfile();
                    
                    // 消费事件
                    mouseEvent.consume();
                }
            }
        });
        
        // #02 鼠标移动监听
        earthApplet.getCommonOption().getEW().getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {
            
            @Override
            public void mouseDragged(MouseEvent e) {
            }
            
            @Override
            public void mouseMoved(MouseEvent e) {
                // Before the first press posArr is empty, so setEndPosition draws nothing.
                if (armed) {
                    setEndPosition();
                }
            }
        });
    }
    
    /** 添加/开始地形剖面线平面绘图 */
    private void setLinePosition() {
        // 参数校验
        Position curPos = earthApplet.getCommonOption().getEW().getCurrentPosition();
        if (curPos == null) {
            // Without a current position the press is ignored and the line state is unchanged.
            return;
        }
        
        // 处理地形剖面线平面绘图信息
        if (startPos == null) {
            // First press: start and end are the same position, so the line has zero length until
            // the mouse moves.
            startPos = curPos;
            endPos = startPos;
            posArr.add(startPos);
            posArr.add(endPos);
        } else {
            // Second press: the points are dropped, and moves draw nothing until a new start.
            clearPosList();
            startPos = null;
            endPos = null;
        }
    }
    
    /** 更新地形剖面线平面绘图位置 */
    private void setEndPosition() {
        // 不存在当前位置
        Position curPos = earthApplet.getCommonOption().getEW().getCurrentPosition();
        if (curPos == null) {
            return;
        }
        
        // 替换终点并重绘剖面
        if (posArr.size() > 0) {
            endPos = curPos;
            // The last entry is replaced rather than appended, so posArr keeps exactly start and
            // current end, e.g. [A, A] becomes [A, B].
            posArr.remove(posArr.size() - 1);
            posArr.add(endPos);
            // Arguments are start latitude, start longitude, end latitude, end longitude in
            // degrees, between graphSize and color.
            earthApplet.getTerrainOption().drawTerrainProfile(graphSize,startPos.getLatitude().getDegrees(), startPos.getLongitude().getDegrees(), endPos.getLatitude().getDegrees(), endPos.getLongitude().getDegrees(), color);
       }
    }

    /** 清除posArr */
    private void clearPosList() {
        // Empties the current list in place, so a list handed in through setPosArr is emptied and
        // not swapped.
        while (posArr.size() > 0) {
            posArr.remove(posArr.size() - 1);
        }
    }
    
    /** getter/setter */
    public boolean isArmed() {
        return armed;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }
    
    public ArrayList<Position> getPosArr() {
        // Returns the live list that the listeners modify, not a copy.
        return posArr;
    }

    public void setPosArr(ArrayList<Position> posArr) {
        this.posArr = posArr;
    }

    public void setGraphSize(String graphSize) {
        this.graphSize = graphSize;
    }
    
    public String getGraphSize() {
        return graphSize;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
