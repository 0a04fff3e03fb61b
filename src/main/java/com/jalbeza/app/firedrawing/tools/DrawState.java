/*
 * Serializes the drawing view to JSON and stores it in shared preferences. getJsonString copies
 * each brush into a SavedBrush, keeps at most the newest 4000 saved paints (5000 paints skip the
 * first 1000), and records the background and view size in a SavedChange. Gson then converts this
 * with null fields written out. saveState stores that string under the given tag and reads it back
 * only to log its length.
 */
package com.jalbeza.app.firedrawing.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalbeza.app.firedrawing.Const;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.undoredo.SavedBrush;
import com.jalbeza.app.firedrawing.undoredo.SavedChange;
import com.jalbeza.app.firedrawing.view.DrawingView;
import com.google.common.collect.FluentIterable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class DrawState implements Const {

    private DrawState() {
    }

    public static String getJsonString(DrawingView drawingView) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        SavedChange saveChange = new SavedChange();
        for (Brush brush : drawingView.getBrushes()) {
            saveChange.getBrushes().add(new SavedBrush(brush.x, brush.y, brush.scale, brush.selectedAnim, brush.width, brush.height, brush.getElapsedTime(), brush.getCurrentFrame()));
        }
        // Keep only the last 4000 paints
        saveChange.getPaints().addAll(
                FluentIterable.from(drawingView.getSavedPaints())
                        .skip(drawingView.getSavedPaints().size() - 4000 < 0 ? 0 : drawingView.getSavedPaints().size() - 4000)
                        .toList()
        );
        // Background
        saveChange.setBackgroundColor(drawingView.getSelectedBackgroundColor());
        // The color is always stored. Drawable, file and asset are each stored only when set, so
        // the rest stay null and show up as null in the JSON.
        if (drawingView.getSelectedBackground() != null) {
            if (drawingView.getSelectedBackground().drawableId != null) {
                saveChange.setBackgroundDrawable(drawingView.getSelectedBackground().drawableId);
            }
            if (drawingView.getSelectedBackground().filePath != null) {
                saveChange.setBackgroundFile(drawingView.getSelectedBackground().filePath);
            }
            if (drawingView.getSelectedBackground().assetPath != null) {
                saveChange.setBackgroundFileAsset(drawingView.getSelectedBackground().assetPath);
            }
        } else {
            saveChange.setBackgroundDrawable(null);
        }
        saveChange.setWidth(drawingView.getWidth());
        saveChange.setHeight(drawingView.getHeight());
        Log.i("drawanimated", "prepared state: " + saveChange.getBrushes().size());
        Log.i("drawanimated", "prepared state: " + saveChange.getPaints().size());

        String json = gson.toJson(saveChange);
        Log.i("drawanimated", "prepared state size: " + json.length());
        return json;
    }

    public static void saveState(DrawingView drawingView, Context context, String tag, int width, int height) {
        SharedPreferences sp = context.getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(tag, getJsonString(drawingView));
        // commit writes synchronously and returns whether the write succeeded.
        boolean res = editor.commit();
        String strState = sp.getString(tag, "");
        Log.i("drawanimated", "Saved wallpaper: " + strState.length() + " result: " + res);
    }
}
