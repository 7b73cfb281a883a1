/*
 * Paints a blurred rounded-rectangle shadow around a view. draw first makes sure the parent uses a
 * software layer, builds the rounded outline, clips so paint lands only outside it, shifts by the
 * offset and draws the outline with a blur mask. The path, paint and rectangle are static and
 * reused by each call, so calls must not overlap.
 */
package com.evsania.industloan.utils.shanwUtil;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.View;

public class ShadowDrawer {
    private static Path shadowPath = new Path();

    private static Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static RectF tmpRect = new RectF();

    public static void draw(Canvas canvas, View view, ShadowParams params)
    {
        Preconditions.checkNotNull(canvas);
        Preconditions.checkNotNull(view);
        Preconditions.checkNotNull(params);

        //避免重复设置软件模式
        View parent = (View) view.getParent();
        // Until the parent has a software layer, a pass only switches the layer and draws nothing,
        // and the shadow first appears on a later draw pass.
        if (parent.getLayerType() != View.LAYER_TYPE_SOFTWARE){
            parent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            return;
        }

        int saveCount = canvas.save();

        int height = view.getHeight();

        int width = view.getWidth();

        //阴影外扩范围
        final float shadowSize = params.blurRadius * 1.5f;

        //阴影偏移
        int shadowOffsetLeft = params.offsetX;
        int shadowOffsetTop = params.offsetY;

        //构建圆角path
        buildShadowPath(width, height, params);
        //这一步是绘制阴影的关键
        try {
            // REPLACE sets the clip to the rounded outline alone and drops the view's own bounds,
            // so the shadow can spill past the view. If the canvas throws, the save is undone, the
            // params are recycled and nothing is drawn.
            canvas.clipPath(shadowPath, Region.Op.REPLACE);
        } catch (Exception e) {
            Log.e("shadow","不支持clipPath");
            e.printStackTrace();
            canvas.restoreToCount(saveCount);
            params.recycle();
            return;
        }

        // This is the view's box moved by the offset and grown by 1.5 times the blur radius.
        // Example: blur 24, offset (0, 1) and a 100x40 view give left -36, top -35, right 136 and
        // bottom 77.
        tmpRect.left = shadowOffsetLeft - shadowSize;
        tmpRect.top = shadowOffsetTop - shadowSize;
        tmpRect.right = width + shadowOffsetLeft + shadowSize;
        tmpRect.bottom = height + shadowOffsetTop + shadowSize;

        // REVERSE_DIFFERENCE keeps the rectangle minus the outline, so the blurred fill under the
        // shape is cut away and only the ring around it is painted.
        canvas.clipRect(tmpRect, Region.Op.REVERSE_DIFFERENCE);
        // Translating after clipping moves the drawn path but not the clip, which stays in view
        // coordinates.
        canvas.translate(shadowOffsetLeft, shadowOffsetTop);

        //画笔对准这个path放阴影
        shadowPaint.setColor(params.color);
        shadowPaint.setMaskFilter(new BlurMaskFilter(params.blurRadius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(shadowPath, shadowPaint);

        //恢复之前的所有操作
        canvas.restoreToCount(saveCount);
        params.recycle();
    }

    /**
     * Scales all four radii by one factor whenever two radii sharing a side exceed that side, then
     * traces the outline clockwise from the top-left arc; arcTo with forceMoveTo false joins the
     * arcs with straight edges. Example: in a 100x40 box with radii of 32, the top check passes
     * (64 ≤ 100) and the right check fails (64 > 40), so every radius becomes 20.
     */
    private static void buildShadowPath(int w, int h, ShadowParams params) {
        float shadowTopLeftR = params.topLeft;
        float shadowTopRightR = params.topRight;
        float shadowBottomRightR = params.bottomRight;
        float shadowBottomLeftR = params.bottomLeft;

        float v = shadowTopLeftR + shadowTopRightR;
        if (v > w) {
            float ratio = w / v;
            shadowTopLeftR *= ratio;
            shadowTopRightR *= ratio;
            shadowBottomLeftR *= ratio;
            shadowBottomRightR *= ratio;
        }

        v = shadowTopRightR + shadowBottomRightR;
        if (v > h) {
            float ratio = h / v;
            shadowTopLeftR *= ratio;
            shadowTopRightR *= ratio;
            shadowBottomLeftR *= ratio;
            shadowBottomRightR *= ratio;
        }

        v = shadowBottomRightR + shadowBottomLeftR;
        if (v > w) {
            float ratio = w / v;
            shadowTopLeftR *= ratio;
            shadowTopRightR *= ratio;
            shadowBottomLeftR *= ratio;
            shadowBottomRightR *= ratio;
        }

        v = shadowTopLeftR + shadowBottomLeftR;
        if (v > h) {
            float ratio = h / v;
            shadowTopLeftR *= ratio;
            shadowTopRightR *= ratio;
            shadowBottomLeftR *= ratio;
            shadowBottomRightR *= ratio;
        }

        shadowPath.reset();

        tmpRect.left = 0;
        tmpRect.top = 0;
        tmpRect.right = shadowTopLeftR * 2;
        tmpRect.bottom = shadowTopLeftR * 2;
        shadowPath.arcTo(tmpRect, 180, 90f, false);

        tmpRect.left = w - shadowTopRightR * 2;
        tmpRect.top = 0;
        tmpRect.right = w;
        tmpRect.bottom = shadowTopRightR * 2;
        shadowPath.arcTo(tmpRect, -90, 90f, false);

        tmpRect.left = w - shadowBottomRightR * 2;
        tmpRect.top = h - shadowBottomRightR * 2;
        tmpRect.right = w;
        tmpRect.bottom = h;
        shadowPath.arcTo(tmpRect, 0, 90f, false);

        tmpRect.left = 0;
        tmpRect.top = h - shadowBottomLeftR * 2;
        tmpRect.right = shadowBottomLeftR * 2;
        tmpRect.bottom = h;
        shadowPath.arcTo(tmpRect, 90f, 90f, false);

        shadowPath.close();
    }
}
