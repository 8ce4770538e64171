/*
 * Builds the parts of a custom button. These are a text color list keyed on view states,
 * rounded-rectangle shape drawables in an outlined or a filled style, and a state list that picks
 * one of three drawables. Every helper is static and needs no instance; the state sets come from
 * View.
 */
package net.pelmevel.bzkkay.offers.drawing;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class ButtonDrawables extends View {
    
    public ButtonDrawables(Context context) {
        super(context);
    }
    
    public static ColorStateList createTextColor(int colornormal, int colorpressed, int colorfocusedonly,
            int colorenabledfocused) {
        // Each color pairs by index with the row at the same position in states, so reordering
        // either array changes which color a state gets.
        int[] colorsenabled = {colorpressed, colorfocusedonly, colornormal, colorfocusedonly, colorenabledfocused,
                colornormal};
        
        // The first matching row wins, and the empty last row matches anything. Example: a
        // pressed, enabled view matches row one and gets colorpressed; an enabled, unfocused view
        // falls to row three and gets colornormal.
        int[][] states = new int[][] { new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
                new int[] { android.R.attr.state_enabled },
                new int[] { android.R.attr.state_focused },
                new int[] { android.R.attr.state_window_focused }, new int[] {} };
        
        return new ColorStateList(states, colorsenabled);
    }
    
    public static ShapeDrawable createStrokedDrawable() {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new RoundRectStrokeShape());
        return shapeDrawable;
    }
    
    /**
     * Needs at least three drawables: index 0 is the enabled look, 1 is used for focused and
     * default, and 2 is pressed. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static StateListDrawable createStateDrawable(Drawable[] drawables) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        
        Drawable normal = drawables[0];
        Drawable normalNoFilter = drawables[1];
        Drawable pressed = drawables[2];
        
        // A StateListDrawable uses the first added set that matches, so pressed must come before
        // the broader enabled set; the empty set added last catches every other state.
        stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
        stateListDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, normalNoFilter);
        stateListDrawable.addState(View.ENABLED_STATE_SET, normal);
        stateListDrawable.addState(View.FOCUSED_STATE_SET, normalNoFilter);
        stateListDrawable.addState(View.EMPTY_STATE_SET, normalNoFilter);
        return stateListDrawable;
    }
    
    public static ShapeDrawable createFilledDrawable() {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new RoundRectFillShape());
        return shapeDrawable;
    }
    
}
