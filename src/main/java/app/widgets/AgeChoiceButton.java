/*
 * The button uses the dialog's context. isRight fixes its colour once, at construction. Every tap,
 * repeated ones included, sets the tint and black text again and calls the dialog's showResult.
 */
package app.widgets;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import app.screens.NameAgeStatDialog;

/**
 * One answer of the age quiz. A tap colours it green when it is the right answer, red otherwise,
 * and makes the dialog show its result.
 */
public class AgeChoiceButton extends Button {

    public AgeChoiceButton(NameAgeStatDialog dialog, String label, boolean isRight) {
        super(dialog.getContext());
        setText(label);
        setOnClickListener((View v) -> {
            setBackgroundTintList(ColorStateList.valueOf(isRight ? Color.rgb(76, 175, 80) : Color.rgb(229, 57, 53)));
            setTextColor(Color.BLACK);
            dialog.showResult();
        });
    }
}
