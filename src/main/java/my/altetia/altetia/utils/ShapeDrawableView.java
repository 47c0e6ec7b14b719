/*
 * Lets the user draw blue rectangles by dragging. The touch-down point and the touch-up point
 * become opposite corners. Every rectangle is kept in shapeDrawables and redrawn on each onDraw,
 * so the drawings build up and none are removed.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShapeDrawableView extends View {

    private List<ShapeDrawable> shapeDrawables = new ArrayList<ShapeDrawable>();
    /**
     * The touch-down coordinates stay in startX and startY until the matching touch-up reads them.
     * These fields hold state from one event to the next.
     */
    int startX;
    int startY;
    int endX;
    int endY;

    public ShapeDrawableView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rectangles are drawn in the order they were added, so newer ones paint over older ones
        // where they overlap.
        for(ShapeDrawable drawable : shapeDrawables){
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { //리턴값은 boolean
        if(event.getAction() == MotionEvent.ACTION_DOWN){ //ACTION_DOWN 클릭
            startX = (int)event.getX();
            startY = (int)event.getY();
            // Returning true on down is what makes the view receive the rest of the gesture,
            // including the up event.
            return true; //true면 계속해서 발생하는 event를 받아들임
        } else if(event.getAction() == MotionEvent.ACTION_UP) { //떼었을
            endX = (int)event.getX();
            endY = (int)event.getY();

            // After the swaps the bounds are ordered whichever way the user dragged. For example,
            // dragging from (200,50) to (100,150) gives left 100, top 50, right 200, bottom 150.
            if(startX > endX){ //큰 값을 endX로 주고 작은 값을 startX로 준다 (작은 값에서부터 큰 값으로 가야함 코드상)
                int temp = startX;
                startX = endX;
                endX = temp;
            }

            if(startY > endY){
                int temp = startY;
                startY = endY;
                endY = temp;
            }

            Shape shape = new RectShape();
            ShapeDrawable drawable = new ShapeDrawable(shape);
            drawable.setBounds(startX, startY, endX, endY); //왼쪽, 위, 오른쪽, 아래
            drawable.getPaint().setColor(Color.BLUE);
            // Each new rectangle gets its own ShapeDrawable and Paint colour, and it is added
            // after bounds are set so the next onDraw draws it.
            shapeDrawables.add(drawable);
            invalidate(); //화면을 다시 그린다 (onDraw 메서드를 다시 실행 해준다)
            return true;
        }
        // Move and other actions are left unhandled, so a rectangle is only added when the finger
        // lifts.
        return false;
    }
}
