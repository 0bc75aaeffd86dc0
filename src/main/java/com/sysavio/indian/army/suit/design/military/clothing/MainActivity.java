/*
 * Frames screen: onCreate sets the suit overlay from the overridable getSuitResource hook, starts
 * an async Picasso load of the photo named by the intent extra, and wires the save button. Saving
 * draws the whole flFrame view, photo plus suit, into a new bitmap at the view's laid-out size and
 * hands it to FileUtils for the gallery folder; the returned path, or null, picks the toast.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Frames screen for the male suit: shows the photo at "image_path" under the suit, whose face
 * area is open, and saves the framed picture as a PNG.
 */
public class MainActivity extends AppCompatActivity {

    View flFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        flFrame = findViewById(R.id.flFrame);
        ((ImageView) findViewById(R.id.ivSuit)).setImageResource(getSuitResource());
        // With no extra the photo view stays empty; the suit still shows and save still works.
        String path = getIntent().getStringExtra("image_path");
        if (path != null) {
            // Picasso decodes off the main thread, so the photo may appear after onCreate returns;
            // FramesTest waits for it before saving.
            Picasso.with(this).load(Uri.fromFile(new File(path))).into((ImageView) findViewById(R.id.ivPhoto));
        }
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFrame();
            }
        });
    }

    /**
     * Called from onCreate right after setContentView, so an override must not rely on fields set
     * later in onCreate.
     */
    protected int getSuitResource() {
        return R.drawable.suit_male;
    }

    private void saveFrame() {
        Bitmap bitmap = Bitmap.createBitmap(flFrame.getWidth(), flFrame.getHeight(), Bitmap.Config.ARGB_8888);
        // draw captures what the views show right now, so a photo still loading is left out of the
        // saved picture.
        flFrame.draw(new Canvas(bitmap));
        String savedPath = FileUtils.saveBitmapToLocal(DirType.GALLERY, bitmap, this);
        // A null path means the save failed; FramesTest gets it by turning the gallery folder into
        // a plain file.
        if (savedPath == null) {
            Toast.makeText(this, "Could not save the photo", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Saved to " + savedPath, Toast.LENGTH_LONG).show();
        }
    }
}
