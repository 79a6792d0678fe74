package ckxt.tomorrow.whiteboard;

import android.content.Context;

import ckxt.tomorrow.whiteboard.Painter.PainterBase;

/**
 * 
 *  提供SLATE给PainterBase使用的功能.
 *  
 * <pre>
 *  插件开放的半接口。
 *      主要用于画笔操作、
 * 	    间接实现事件消息传递
 *  
 *     @see PainterBase
 */
public interface ISlate {

    /** 
     * 删除当前画笔对应画布的所有绘制复原
     */
    void finishDraw();

    /** 
     * 删除当前画笔对应画布的id对应的绘制复原
     */
    void finishPaintDraw(int id);

    /** 
     * 当前画笔
     */
    Class<? extends PainterBase> getCurrentPainterClass();

    /** 
     * 当前画笔
     */
    PainterBase getCurrentPainter();

    /** 
     * 当前画笔
     */
    void setCurrentPainter(PainterBase painter);

    /** 
     * 当前画笔
     */
    void setCurrentPainterClass(Class<? extends PainterBase> painterClass);

    /** 
     * slateview 重绘
     */
    void postInvalidate();

    /** 
     * slateview 的context
     */
    Context getContext();

    /** 
    * 绘可绘制块
    * @param pointerId 	编号
    * @param x 			坐标
    * @param y 			坐标
    * @param size 		触控尺寸（原始数据）
    * @param pressure 	压力（原始数据，未归一化）
    * @param toolType 	事件种类
    */
    void drawSpot(int pointerId, float x, float y, float size, float pressure, int toolType);

}
