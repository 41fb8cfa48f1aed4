package com.elnorio.mengmutong.pen;

import com.midera.tqlpencomm.Dot;

/**
 * Maps pen coordinates (dot grid units over a paper of paperWidth x paperHeight mm) onto the
 * drawing area of bgWidth x bgHeight px at (offsetX, offsetY) and feeds the StrokeRecorder.
 */
public class DotRenderer {
    private final StrokeRecorder recorder;
    private final int bgWidth, bgHeight, offsetX, offsetY;
    private final int dotMaxX, dotMaxY, paperWidth, paperHeight;

    public DotRenderer(StrokeRecorder recorder, int bgWidth, int bgHeight, int offsetX, int offsetY,
                       int dotMaxX, int dotMaxY, int paperWidth, int paperHeight) {
        this.recorder = recorder;
        this.bgWidth = bgWidth;
        this.bgHeight = bgHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.dotMaxX = dotMaxX;
        this.dotMaxY = dotMaxY;
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
    }

    public void handleDot(Dot dot) {
        // grid units -> millimetres on the paper -> pixels of the area
        float mmX = (dot.x + dot.fx / 100f) * paperWidth / dotMaxX;
        float mmY = (dot.y + dot.fy / 100f) * paperHeight / dotMaxY;
        float x = offsetX + mmX * bgWidth / paperWidth;
        float y = offsetY + mmY * bgHeight / paperHeight;
        if (dot.type == Dot.DotType.PEN_DOWN) {
            recorder.penDown(x, y);
        } else if (dot.type == Dot.DotType.PEN_UP) {
            recorder.penUp(x, y);
        } else {
            recorder.penMove(x, y);
        }
    }
}
