/*
 * Lets the user pick one of three players for a title and hands the chosen player class back to
 * whatever opened the dialog. A movie screen opens it through the context-only constructor, and a
 * series row opens it through the view-holder constructor. The click handler closes the dialog and
 * calls fireIntent on whichever of the two references is set. It passes VLCPlay, VODPlay or
 * GStreamerPlayer, depending on the button pressed.
 */
package net.mivitia.smv.players.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.activities.MovieDetail;
import net.mivitia.smv.players.GStreamerPlayer;
import net.mivitia.smv.players.VLCPlay;
import net.mivitia.smv.players.VODPlay;
import net.mivitia.smv.series.adapters.SeriesDetailAdapter;
import net.mivitia.smv.utility.ButtonFocusAlpha;

//This class is used by VOD play: VLC, EXO, GStreamerPlayer
public class PlayerDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Set only by the context constructor; when non-null it takes precedence over seriesViewHolder
     * in every onClick branch.
     */
    public MovieDetail parentClass;
    /**
     * Set only by the view-holder constructor, and used in onClick only when parentClass is null.
     */
    public SeriesDetailAdapter.ViewHolder seriesViewHolder;
    public Class selectedClass;

    public PlayerDialog(SeriesDetailAdapter.ViewHolder seriesViewHolder, Context context) {
        super(context);
        this.seriesViewHolder = seriesViewHolder;
    }

    /**
     * The context must be a MovieDetail, or this cast throws ClassCastException while the dialog
     * is being built.
     */
    public PlayerDialog(Context context) {
        super(context);
        this.parentClass = (MovieDetail) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_dialog_layout);
        // A transparent window background leaves only the layout's own drawing visible around the
        // three buttons.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageButton button = (ImageButton) findViewById(R.id.button);
        // Each button shares the same focus handler, so D-pad focus is shown the same way on all
        // three.
        button.setOnFocusChangeListener(ButtonFocusAlpha.ImageButtonHandler);
        final ImageButton buttonexo = (ImageButton) findViewById(R.id.buttonexo);
        buttonexo.setOnFocusChangeListener(ButtonFocusAlpha.ImageButtonHandler);
        final ImageButton buttonijk = (ImageButton) findViewById(R.id.buttonijk);
        buttonijk.setOnFocusChangeListener(ButtonFocusAlpha.ImageButtonHandler);

        button.setOnClickListener(this);
        buttonexo.setOnClickListener(this);
        buttonijk.setOnClickListener(this);

        // D-pad focus starts on the VLC button when the dialog opens.
        button.requestFocus();
    }

    @SuppressWarnings("unchecked")
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button:
                dismiss();
                // The break inside this if means a movie caller never reaches the series holder,
                // even if both references were set.
                if (parentClass != null) {
                    parentClass.fireIntent(VLCPlay.class);
                    break;
                }
                if (seriesViewHolder != null) {
                    seriesViewHolder.fireIntent(VLCPlay.class);
                }
                break;
            case R.id.buttonexo:
                dismiss();
                if (parentClass != null) {
                    parentClass.fireIntent(VODPlay.class);
                    break;
                }
                if (seriesViewHolder != null) {
                    seriesViewHolder.fireIntent(VODPlay.class);
                }
                break;
            case R.id.buttonijk:
                dismiss();
                if (parentClass != null) {
                    parentClass.fireIntent(GStreamerPlayer.class);
                    break;
                }
                if (seriesViewHolder != null) {
                    seriesViewHolder.fireIntent(GStreamerPlayer.class);
                }
                break;
        }
        dismiss();
    }
}
