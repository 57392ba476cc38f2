/*
 * Supplies shared focus listeners that give widgets a distinct focused and unfocused look by
 * swapping their background. The first five build a GradientDrawable outline in code, varying
 * stroke width, corner radius and fill. The other six switch between a highlighted and a plain
 * drawable resource. Each listener casts the view to one widget type, so it must be attached only
 * to views of that type or a subclass, or a ClassCastException is thrown. The listeners keep no
 * state, so one instance can serve any number of views.
 */
package net.mivitia.smv.utility;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import net.mivitia.smv.R;

public class ButtonFocusAlpha {
    /**
     * Casts to TextView, which Buttons and other TextView subclasses also satisfy. Focused views
     * get an 8px white outline with 20px corners. Unfocused views keep an 8px outline in dark
     * grey, so only the colour changes.
     */
    public static View.OnFocusChangeListener MultiScreenViewHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            TextView v = (TextView) view;

            if (hasFocus) {
                // A fresh drawable per change means views sharing this listener never share one
                // background object.
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(8, Color.WHITE);  // set stroke width and stroke color
                gd.setCornerRadius(20);

                v.setBackground(gd);
            }
            else {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(8, Color.parseColor("#444444")); // set stroke width and stroke color
                gd.setCornerRadius(20);

                v.setBackground(gd);
            }
        }
    };

    /**
     * Same 8px white-to-grey outline, but with 40px corners and a fill kept in both states.
     * #66000000 is black with alpha 0x66, about 40% opacity, so the text sits on a translucent
     * dark panel.
     */
    public static View.OnFocusChangeListener TextViewHandler2 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            TextView v = (TextView) view;

            if (hasFocus) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.parseColor("#66000000"));
                gd.setStroke(8, Color.WHITE);  // set stroke width and stroke color
                gd.setCornerRadius(40);

                v.setBackground(gd);
            }
            else {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(8, Color.parseColor("#444444")); // set stroke width and stroke color
                gd.setCornerRadius(40);
                gd.setColor(Color.parseColor("#66000000"));

                v.setBackground(gd);
            }
        }
    };

    /**
     * The lightest outline: 2px white with 10px corners on focus, and a stroke width of 0 with the
     * same corners when focus leaves.
     */
    public static View.OnFocusChangeListener TextViewHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            TextView v = (TextView) view;

            if (hasFocus) {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(2, Color.WHITE);  // set stroke width and stroke color
                gd.setCornerRadius(10);

                v.setBackground(gd);
            }
            else {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(0, Color.WHITE); // set stroke width and stroke color
                gd.setCornerRadius(10);

                v.setBackground(gd);
            }
        }
    };

    /**
     * Casts to Switch and mirrors TextViewHandler's widths: 2px white on focus, width 0 in grey
     * otherwise, both with 10px corners.
     */
    public static View.OnFocusChangeListener SwitchHandler2 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Switch s = (Switch)view;

            if (hasFocus) {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(2, Color.WHITE);  // set stroke width and stroke color
                gd.setCornerRadius(10);

                s.setBackground(gd);
            }
            else {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(0, Color.parseColor("#444444")); // set stroke width and stroke color
                gd.setCornerRadius(10);

                s.setBackground(gd);
            }
        }
    };

    /**
     * A heavier switch style: 8px white when focused and 4px dark grey when not, both with 10px
     * corners.
     */
    public static View.OnFocusChangeListener SwitchHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Switch button = (Switch)view;

            if (hasFocus) {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(8, Color.WHITE);  // set stroke width and stroke color
                gd.setCornerRadius(10);

                button.setBackground(gd);
            }
            else {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(4, Color.parseColor("#444444")); // set stroke width and stroke color
                gd.setCornerRadius(10);

                button.setBackground(gd);
            }
        }
    };

    /**
     * Resource-based handlers pass a null theme to getDrawable, so theme attributes inside these
     * drawables are not resolved against any activity theme.
     */
    public static View.OnFocusChangeListener RadioButtonHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            RadioButton radioButton = (RadioButton)view;

            if (hasFocus) {
                radioButton.setBackground(view.getResources().getDrawable(R.drawable.radio_button_highlighted, null));
            }
            else {
                radioButton.setBackground(view.getResources().getDrawable(R.drawable.radio_button, null));
            }
        }
    };

    /**
     * ButtonHandler and ImageButtonHandler use the same pair of rounded_button drawables and
     * differ only in the widget type they cast to.
     */
    public static View.OnFocusChangeListener ButtonHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Button button = (Button)view;

            if (hasFocus) {
                button.setBackground(view.getResources().getDrawable(R.drawable.rounded_button_highlighted, null));
            }
            else {
                button.setBackground(view.getResources().getDrawable(R.drawable.rounded_button, null));
            }
        }
    };

    /**
     * Multi and floating image buttons each have their own round drawable pair but follow the same
     * highlighted-or-plain swap.
     */
    public static View.OnFocusChangeListener MultiImageButtonHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((ImageButton) view).setBackground(view.getResources().getDrawable(R.drawable.multi_round_button_highlighted, null));
            }
            else {
                ((ImageButton) view).setBackground(view.getResources().getDrawable(R.drawable.multi_round_button, null));
            }
        }
    };

    public static View.OnFocusChangeListener FloatingImageButtonHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((ImageButton) view).setBackground(view.getResources().getDrawable(R.drawable.round_button_highlighted, null));
            }
            else {
                ((ImageButton) view).setBackground(view.getResources().getDrawable(R.drawable.round_button, null));
            }
        }
    };



    public static View.OnFocusChangeListener ImageButtonHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((ImageButton) view).setBackground(view.getResources().getDrawable(R.drawable.rounded_button_highlighted, null));
            }
            else {
                ((ImageButton) view).setBackground(view.getResources().getDrawable(R.drawable.rounded_button, null));
            }
        }
    };

    /**
     * Casts to the Material TextInputEditText, so a plain EditText would fail the cast.
     */
    public static View.OnFocusChangeListener TextInputEditTextHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((TextInputEditText) view).setBackground(view.getResources().getDrawable(R.drawable.rounded_edittext_highlighted, null));
            }
            else {
                ((TextInputEditText) view).setBackground(view.getResources().getDrawable(R.drawable.rounded_edittext, null));
            }
        }
    };
}
