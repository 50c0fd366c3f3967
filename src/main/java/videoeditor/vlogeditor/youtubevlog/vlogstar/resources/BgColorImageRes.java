/*
 * Solid-colour background resource that paints its image instead of loading a file, and saves and
 * restores its state through BgColorImageMemento. createMemento copies the name, type, display
 * name and colour, and restoreFromMemento copies the same four fields back.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

import videoeditor.vlogeditor.youtubevlog.vlogstar.mementos.BgColorImageMemento;

public class BgColorImageRes extends BgImageRes {

    protected int color;

    @Override
    public Bitmap getLocalImageBitmap() {
        // Every pixel gets the same colour, so a small bitmap is used; drawColor fills all 400
        // pixels of the 20 by 20 ARGB_8888 image.
        int width = 20;
        int height = 20;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return bitmap;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public ObjectMemento createMemento() {
        BgColorImageMemento memento = new BgColorImageMemento();
        memento.setName(getName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento m) {
        // Any other memento type is ignored, and the current fields stay unchanged.
        if (m instanceof BgColorImageMemento) {
            BgColorImageMemento memento = (BgColorImageMemento) m;
            setName(memento.getName());
            setBgType(memento.getBgType());
            setShowName(memento.getShowName());
            color = memento.getColor();
        }
    }
}
